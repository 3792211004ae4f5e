/*
 * Shows an app-update prompt as a centered dialog fragment whose text, countdown length and forced
 * or optional mode come from fragment arguments. onViewCreated first copies the arguments into
 * updateTime and updateType, then builds the view for the chosen mode, then wires the buttons. In
 * optional mode a bottom row with a cancel button is shown, and when a countdown length is given
 * that button stays disabled until the timer finishes. In forced mode only a single download
 * button remains. Either download button reports code 1 through dialogListener and then closes the
 * dialog.
 */
package cn.kt.baselib.dialog.msgAndUpdate

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.kt.baselib.R
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.screenWidth
import cn.kt.baselib.utils.visible

import org.jetbrains.anko.wrapContent

/**
 * App更新 Dialog
 * updateTime 停留多久
 * updateText 更新内容
 * updateType false 非强制更新 、true 强制更新
 * dialogListener 点击下载
 */
class DriverAppUpDaterDialog : BaseDialogFragment<String>() {

    /**
     * Countdown length read from the "updateTime" argument; while it stays null no timer runs and
     * the cancel button is usable at once.
     */
    var updateTime: Int? = null
    /**
     * True means a forced update: the bottom row is hidden and the dialog cannot be dismissed with
     * the back key.
     */
    var updateType: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 85% of the screen width; for example, 1080 px gives 918 px, and the height
        // wraps the content.
        val dialogWidth = (screenWidth() * 0.85).toInt()
        dialog?.window?.setLayout(dialogWidth, wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        //点击dialog之外不消失
        dialog?.setCanceledOnTouchOutside(false)
        // The fragment lifecycle calls onActivityCreated after onViewCreated, so updateType
        // already holds the argument value here.
        if (updateType) isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_driver_appupdater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initView branches on the fields that initData fills from the
        // arguments.
        initData()
        initView()
        initClick()
    }

    private fun initData() {
        if (arguments != null && arguments?.containsKey("updateText") == true)
            requireView().findViewById<TextView>(R.id.dialog_appupdater_text).text = arguments?.getString("updateText")
        if (arguments != null && arguments?.containsKey("updateTime") == true)
            this.updateTime = arguments?.getInt("updateTime")
        if (arguments != null && arguments?.containsKey("updateType") == true)
            // This line only runs when the key exists, so getBoolean's value is used; the true
            // fallback applies only when arguments is null.
            this.updateType = arguments?.getBoolean("updateType") ?: true
    }

    private fun initView() {
        if (!updateType) {
            requireView().findViewById<View>(R.id.dialog_appupdater_line_h).visible()
            requireView().findViewById<LinearLayout>(R.id.dialog_appupdater_bottom).visible()
            requireView().findViewById<TextView>(R.id.dialog_appupdater_next1).gone()
            // The cancel button starts grey and disabled, and the timer callback gives it the dark
            // colour and enables it when the countdown finishes.
            if (updateTime != null) {
                val downTimer = getDownTimer(updateTime ?: 5) { finish, unm ->
                    if (finish) {
                        requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).text = "我知道了"
                        requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_33))
                        requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).isEnabled = true
                    } else {
                        // The remaining count is integer-divided by 1000 and then one is added, so
                        // 4200 shows 5S and 999 shows 1S.
                        requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).text = "我知道了(" + (unm / 1000 + 1) + "S)"
                    }
                }
                requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_99))
                requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).isEnabled = false
                downTimer?.start()
            }
        } else {
            requireView().findViewById<View>(R.id.dialog_appupdater_line_h).gone()
            requireView().findViewById<LinearLayout>(R.id.dialog_appupdater_bottom).gone()
            requireView().findViewById<TextView>(R.id.dialog_appupdater_next1).visible()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initClick() {
        requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).setOnClickListener {
            // Allowing state loss means a click after the host has saved its state does not throw.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_appupdater_next).setOnClickListener {
            // Both download buttons send the same code 1 with an empty payload; initView makes
            // only one of them visible in each mode.
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_appupdater_next1).setOnClickListener {
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
    }
}
