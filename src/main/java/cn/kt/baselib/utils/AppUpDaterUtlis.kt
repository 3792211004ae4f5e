/*
 * Checks an AppUpdaterBean against the installed version code and runs the in-app update flow.
 * upDater shows a PassengerAppUpDaterDialog, and confirming it hands the URL to getData. getData
 * starts an AppUpdater download and reports each stage as a sticky DownloadProgressEventBean on
 * the default EventBus. The activity and bean are kept in nullable fields set by the constructor.
 * delayDismissDialog separately closes the AppDialog singleton after a delay.
 */
package cn.kt.baselib.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cn.kt.baselib.dialog.msgAndUpdate.PassengerAppUpDaterDialog
import cn.kt.baselib.models.AppUpdaterBean
import cn.kt.baselib.models.DownloadProgressEventBean
import com.king.app.dialog.AppDialog
import com.king.app.updater.AppUpdater
import com.king.app.updater.callback.AppUpdateCallback
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.support.v4.withArguments

class AppUpDaterUtlis {
    var mContext: AppCompatActivity? = null
    var appUpdaterBean: AppUpdaterBean? = null

    constructor(mContext: AppCompatActivity, appUpdaterBean: AppUpdaterBean) {
        this.mContext = mContext
        this.appUpdaterBean = appUpdaterBean
    }


    val isAppUpDater: Boolean
        get() {
            val packageInfo = mContext?.packageManager
                ?.getPackageInfo(
                    mContext?.packageName ?: "com.dalledor.passenger",
                    PackageManager.GET_ACTIVITIES
                )
            val VersionCode = packageInfo?.versionCode
            // An update is offered only when the bean flags updateApp and its version code differs
            // from the installed one, so a lower server code also counts.
            return if (appUpdaterBean != null && appUpdaterBean?.updateApp == true) {
                appUpdaterBean?.versionCode != VersionCode
            } else {
                false
            }
        }


    /**
     * The URL and message default to the bean's values, and an empty URL reports false at once
     * without showing a dialog.
     */
    fun upDater(mUrl: String? = appUpdaterBean?.downloadUrl, message: String? = appUpdaterBean?.versionDescribe, next: (isLoad: Boolean) -> Unit) {
        if (mUrl.isNullOrEmpty()) {
            next.invoke(false)
            return
        }
        mContext?.let {
            val mDialog = PassengerAppUpDaterDialog().apply {
                withArguments(
                    "updateText" to message.toString(), "updateTime" to 5,
                    "updateType" to (appUpdaterBean?.updateType == 1)
                )
                setDialogListener { position, data ->
                    when (position) {
                        // Choosing position 1 starts the download and never calls next, while
                        // every other position reports false.
                        1 -> {
                            getData(it, mUrl)
                        }
                        else -> next.invoke(false)
                    }
                }

            }
            mDialog.show(it.supportFragmentManager, "AppUpDater")
        }

    }

    fun getData(mContext: Context, mUrl: String? = appUpdaterBean?.downloadUrl) {
        AppUpdater.Builder().setUrl(mUrl ?: "")
            .build(mContext)
            .setUpdateCallback(object : AppUpdateCallback() {
                override fun onStart(url: String?) {
                    super.onStart(url)
                    // Event codes are 0 for start, 1 for progress and 2 for finish with the file,
                    // and sticky posting lets later subscribers get the last state.
                    EventBus.getDefault().postSticky(DownloadProgressEventBean(0, 100.0))

                }

                override fun onProgress(progress: Long, total: Long, isChange: Boolean) {
                    // Progress is scaled to three decimals before dividing and then turned into a
                    // percentage, so 512 of 2048 gives 0.250, then 25.0.
                    val d = BigDecimal.valueOf(progress).setScale(3)
                        .divide(BigDecimal.valueOf(total), RoundingMode.HALF_EVEN)
                        .multiply(BigDecimal.valueOf(100)).toDouble()
                    Log.d("AppUpDaterUtlis", "onProgress:%d/%d  $d".format(progress, total))
                    EventBus.getDefault().postSticky(DownloadProgressEventBean(1, d))
                }

                @SuppressLint("ShowToast")
                override fun onFinish(file: File) {
                    Toast.makeText(mContext, "下载完成", Toast.LENGTH_LONG).show()
                    EventBus.getDefault().postSticky(DownloadProgressEventBean(2, 100.0, file))
                }
            })
            .start()
    }

    fun delayDismissDialog() {
        // The ticks are ignored, and the dialog closes once 1500 ms pass.
        val timer: CountDownTimer = object : CountDownTimer(1500, 500) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                AppDialog.INSTANCE.dismissDialog()
            }
        }
        timer.start()
    }


}
