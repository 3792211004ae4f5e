/*
 * Base activity that hides the title bar, locks portrait unless overridden, and joins an in-app
 * local broadcast that finishes every registered activity when closeAll is called. Requests made
 * through RequestHelper pass their Disposable to onBindHelper, which collects it in
 * compositeDisposable and, when isShowLog is set, shows the shared progress dialog.
 * onRequestFinish and errorToast dismiss that dialog again. onDestroy disposes every collected
 * request, then unregisters EventBus (only if initEventBus was called) and the close receiver.
 */
package cn.kt.baselib.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.kt.baselib.R
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.widget.ProgressDialog
import com.gyf.immersionbar.ImmersionBar
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : AppCompatActivity(), AnkoLogger, RequestHelper {
    var act: AppCompatActivity = this
    private val compositeDisposable = CompositeDisposable()
    private val dialog: ProgressDialog by lazy { ProgressDialog(this, R.style.Theme_ProgressDialog) }
    protected val immersionBar: ImmersionBar by lazy { ImmersionBar.with(this) }
    var isRegisterEventBus = false
    var isDestroy = false
    private lateinit var actionClose: String
    /**收到广播 销毁*/
    private val closeAllReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && TextUtils.equals(intent.action, actionClose)) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before content is added, so subclasses call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (portrait()) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (isRegisterCloseBroadReceiver()) {//finishAll
            // The action embeds packageName: for package a.b it becomes cn.base.a.b.all.close, and
            // every activity of the app registered in onCreate listens for it.
            actionClose = String.format("cn.base.%s.all.close", packageName)
            LocalBroadcastManager.getInstance(this@BaseActivity).registerReceiver(closeAllReceiver, IntentFilter(actionClose))
        }
    }

    fun init() {
        immersionBar?.init()
    }

    protected open fun isRegisterCloseBroadReceiver(): Boolean {
        return true
    }

    /**作为基础类用的都是了是竖屏 需要别写*/
    protected open fun portrait(): Boolean {
        return true
    }

    /**finish all Activity*/
    fun closeAll() {
        // actionClose is only assigned in onCreate, so this must run after it; the sender is
        // registered too and finishes as well.
        val intent = Intent(actionClose)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun initEventBus() {
        EventBus.getDefault().register(this)
        isRegisterEventBus = true
    }

    override fun onDestroy() {
        isDestroy = true
        // Disposing the composite cancels every request still running, so no callback reaches a
        // destroyed activity.
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
        try {
            if (isRegisterEventBus) EventBus.getDefault().unregister(this)
            // Uses the same flag as registration in onCreate, so only a receiver that was
            // registered gets unregistered.
            if (isRegisterCloseBroadReceiver()) LocalBroadcastManager.getInstance(this@BaseActivity).unregisterReceiver(closeAllReceiver)
            dismissDialog()
            super.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**对话框被取消时 是否销毁当前Activity*/
    protected open fun finishWhenCancelDialog() = true

    fun showDialog(msg: String = "加载中...", canCancel: Boolean = false) {
        if (!canCancel) {
            // Cancelling the dialog ends the activity when finishWhenCancelDialog returns true.
            dialog.setOnCancelListener {
                if (finishWhenCancelDialog()) finish()
            }
        } else dialog.setOnCancelListener(null)//可取消 所以不用执行监听
        dialog.setCanceledOnTouchOutside(canCancel)
        dialog.setCancelable(canCancel)
        dialog.setMessage(msg)
        // The lazy dialog is a single instance, so repeated calls only update its message and
        // cancel settings instead of stacking dialogs.
        if (!dialog.isShowing) dialog.show()
    }

    open fun dismissDialog() {
        if (dialog.isShowing) dialog.dismiss()
    }

    /**请求回调方法*/
    override fun onBindHelper(disposable: Disposable, isShowLog: Boolean) {
        compositeDisposable.add(disposable)
        // isShowLog doubles as the flag that shows the loading dialog.
        if (isShowLog) showDialog()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        if (isShowLog) dismissDialog()
    }

    override fun errorToast(msg: String?) {
        dismissDialog()
        // A null msg is shown as the text "null", because toString on a null Kotlin reference
        // returns that string.
        val toast = Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT)
        toast.show()
    }
}
