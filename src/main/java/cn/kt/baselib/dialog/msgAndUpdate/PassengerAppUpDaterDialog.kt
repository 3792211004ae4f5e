/*
 * Shows a centred, non-cancellable app-update prompt and then follows the download of the update
 * until it can be installed. Arguments read in initData set the message text, updateTime and
 * updateType, and initView uses them to pick the bottom buttons: a single next button, or a cancel
 * button that stays disabled behind a countdown. Tapping next reports code 1 to dialogListener and
 * swaps the buttons for a progress area. From then on, DownloadProgressEventBean events update
 * that area, and a finished download with an existing file turns it into an install button.
 */
package cn.kt.baselib.dialog.msgAndUpdate

import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import cn.kt.baselib.R
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.models.DownloadProgressEventBean
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.screenWidth
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.DownloadProgressView

import com.king.app.updater.util.AppUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk27.coroutines.onClick

class PassengerAppUpDaterDialog : BaseDialogFragment<String>() {
    /**
     * Seconds for the cancel countdown; when the argument is absent it stays null and no countdown
     * runs.
     */
    var updateTime: Int? = null
    /**
     * Defaults to true, which means a single next button with no cancel option unless the
     * arguments say false.
     */
    var updateType = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
        initEventBus()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Width is 85% of the screen, e.g. a 1080 px screen gives 918 px, with the height wrapping
        // the content.
        val width = (screenWidth(this) * 0.85).toInt()
        val height = wrapContent
        dialog?.window?.setLayout(width, height)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Neither an outside touch nor back closes the dialog, so it only goes away through the
        // cancel button.
        dialog?.setCanceledOnTouchOutside(false)
        this.isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_passenger_appupdater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run before initView because initView branches on the updateType and
        // updateTime it sets.
        initData()
        initView()
        initClick()
    }

    var mCountDownTimer: CountDownTimer? = null

    /**
     * Cancelling here stops countdown callbacks from calling requireView after the view is gone,
     * which would throw.
     */
    override fun onDestroyView() {
        mCountDownTimer?.cancel()
        mCountDownTimer = null
        super.onDestroyView()
    }

    private fun initData() {
        // Message text is applied straight to the view, so this must run after onCreateView has
        // inflated the layout.
        if (null != arguments && arguments!!.containsKey("updateText")) {
            val updateText = arguments?.getString("updateText")
            val tvContent = requireView().findViewById<TextView>(R.id.dialog_appupdater_text)
            tvContent.text = updateText
        }
        if (arguments != null && arguments!!.containsKey("updateTime")) {
            updateTime = arguments?.getInt("updateTime")
        }
        if (arguments != null && arguments!!.containsKey("updateType")) {
            updateType = arguments?.getBoolean("updateType") ?: true
        }
    }
    private fun initView() {
        if(updateType){
            gone(requireView().findViewById(R.id.dialog_appupdater_cancel))
            requireView().findViewById<TextView>(R.id.dialog_appupdater_next).background = context?.getDrawable(R.drawable.shape_bottom_10r_7f_bg)
        }else{
            if (updateTime != null) {
                // The callback gets the remaining time in milliseconds; e.g. 4500 ms shows
                // 4500/1000+1 = 5 seconds on the cancel label.
                mCountDownTimer = getDownTimer(updateTime ?: 5) { finished, times ->
                    if (finished == true) {
                        requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).text = "我知道了"
                        requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).textColor = ContextCompat.getColor(context!!,R.color.color_33)
                        requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).isEnabled = true
                    } else {
                        try {
                            requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).text =
                                "我知道了(${times /1000+1}S)"
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Cancel starts greyed and disabled; the finished branch re-enables it and gives
                // it a darker colour.
                requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).textColor = ContextCompat.getColor(context!!,R.color.color_99)
                requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).isEnabled = false
                mCountDownTimer?.start()
            }
        }
    }

    private fun initClick() {
        requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).setOnClickListener {
            // Code 0 means cancel; the listener is told before the dialog is dismissed.
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_appupdater_next).setOnClickListener {
            // Code 1 means go ahead with the update; the dialog stays open and shows progress from
            // here on.
            dialogListener?.onClick(1, "")
            visible(requireView().findViewById(R.id.dialog_appupdater_progress_ll))
            gone(requireView().findViewById(R.id.dialog_appupdater_bottom))
        }
    }

    //接收数据
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun setAdvertising(bean: DownloadProgressEventBean) {
        log(this,bean)
        // type 0 means the download started, 1 is a progress update and 2 means it finished; any
        // other type is ignored.
        if(bean.type == 1){
            requireView().findViewById<DownloadProgressView>(R.id.dialog_appupdater_progress).setProgress(bean.progress)
        }else if(bean.type == 2){
            requireActivity().toast("下载完成,准备安装")
            // The countdown is stopped so it no longer changes the cancel label once the download
            // is done.
            mCountDownTimer?.cancel()
            if (bean.file?.exists() == true){
                requireView().findViewById<DownloadProgressView>(R.id.dialog_appupdater_progress).setProgressText("安   装")
                requireView().findViewById<LinearLayout>(R.id.dialog_appupdater_progress_ll).onClick {
                    // The FileProvider authority is the app's package name plus ".fileProvider",
                    // so it must match the provider declared for the app.
                    AppUtils.installApk(context, bean.file, "${context?.packageName}.fileProvider")
                }
            }
        }else if(bean.type == 0){
            requireActivity().toast("开始下载")
        }
    }
}
