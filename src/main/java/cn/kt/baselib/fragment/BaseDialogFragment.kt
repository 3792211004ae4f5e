/*
 * Base for the app's dialogs. Subclasses report a choice through dialogListener as
 * onClick(which, data) (which is a button or item index, data the chosen value), set either as a
 * lambda (dialogListener = { which, data -> }) or with setDialogListener. Requests made through
 * RequestHelper are collected and disposed in onDestroy; the loading dialog is the host
 * BaseActivity's. initEventBus registers the dialog with EventBus until onDestroy.
 */
package cn.kt.baselib.fragment

import android.widget.Toast
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.net.RequestHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

abstract class BaseDialogFragment<T> : DialogFragment(), RequestHelper {
    private val compositeDisposable = CompositeDisposable()
    var isRegisterEventBus = false

    /**选择回调：which 为按钮或条目序号，data 为选择的内容*/
    @set:JvmName("assignDialogListener")
    var dialogListener: ((which: Int, data: T?) -> Unit)? = null

    fun setDialogListener(listener: (which: Int, data: T?) -> Unit) {
        dialogListener = listener
    }

    /**在子类中回调 dialogListener*/
    fun ((Int, T?) -> Unit).onClick(which: Int, data: T?) = invoke(which, data)

    fun initEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        isRegisterEventBus = true
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
        if (isRegisterEventBus) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBindHelper(disposable: Disposable, isShowLog: Boolean) {
        compositeDisposable.add(disposable)
        if (isShowLog) (activity as? BaseActivity)?.showDialog()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        if (isShowLog) (activity as? BaseActivity)?.dismissDialog()
    }

    override fun errorToast(msg: String?) {
        (activity as? BaseActivity)?.dismissDialog()
        val ctx = context ?: return
        Toast.makeText(ctx, msg.toString(), Toast.LENGTH_SHORT).show()
    }
}
