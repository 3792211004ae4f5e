/*
 * Shows a centred, frameless passenger message dialog filled from its arguments. onViewCreated
 * runs initData, which sets the title, the text, updateTime and closeTime, then initView, which
 * starts a timer for each field that is set, then wires the click. The update timer keeps the
 * confirm button disabled, with a seconds label, until it ends; the close timer counts down a
 * label and then dismisses the dialog. Each view teardown calls dialogListener with 0 and an empty
 * string.
 */
package cn.kt.baselib.dialog.msgAndUpdate

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.R
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.screenWidth
import cn.kt.baselib.utils.visible
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * @DESCRIBE:乘客消息弹窗，可选确认按钮倒计时与自动关闭倒计时
 */
class PassengerTextMsgDialog : BaseDialogFragment<String>() {
    /**
     * Seconds the confirm button stays disabled; null skips that countdown, and an "updateTime"
     * argument overrides any value set before showing.
     */
    var updateTime: Int? = null
    /**
     * Seconds until the dialog dismisses itself; null disables this, and a "closeTime" argument
     * likewise overrides it.
     */
    var closeTime: Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Width is 85% of the screen, e.g. 1080 px gives 918 px; height wraps content.
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(false)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_passenger_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run first, since initView reads the fields it fills.
        initData()
        initView()
        initClick()
    }

    private fun initClick() {
        // While the update countdown keeps this button disabled, taps do not reach this listener.
        requireView().findViewById<TextView>(R.id.dialog_appupdater_next).onClick {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        // Runs on any teardown, whether by this button, the close timer or another dismissal.
        dialogListener?.onClick(0, "")
        super.onDestroyView()
    }

    private fun initView() {
        updateTime?.let {
            // Example: 3 ticks as 3S, 2S, 1S, then the end branch enables the button with its
            // plain label and the other background.
            getDownTimer(it) { isEnd, millisUntilFinished ->
                if (isEnd) {
                    requireView().findViewById<TextView>(R.id.dialog_appupdater_next).text =
                        "我知道了"
                    requireView().findViewById<TextView>(R.id.dialog_appupdater_next).background =
                        context?.getDrawable(R.drawable.shape_10r_7f_bg)
                    requireView().findViewById<TextView>(R.id.dialog_appupdater_next).isEnabled =
                        true
                } else {
                    requireView().findViewById<TextView>(R.id.dialog_appupdater_next).text =
                        "我知道了(${millisUntilFinished / 1000 + 1}S)"
                }
            }.apply {
                // apply runs before start, so the button is already disabled, with this
                // background, before the first tick.
                requireView().findViewById<TextView>(R.id.dialog_appupdater_next).background =
                    context?.getDrawable(R.drawable.shape_10r_ce_bg)
                requireView().findViewById<TextView>(R.id.dialog_appupdater_next).isEnabled = false
                start()
            }
        }
        closeTime?.let {
            getDownTimer(it) { isEnd, millisUntilFinished ->
                try {
                    if (isEnd) {
                        requireView().findViewById<TextView>(R.id.dialog_passenger_message_top_close).gone()
                        dismissAllowingStateLoss()
                    } else {
                        // While the close countdown runs, each tick also resets the confirm
                        // button's background once it is enabled, keeping the disabled look set
                        // by the update countdown.
                        if (requireView().findViewById<TextView>(R.id.dialog_appupdater_next).isEnabled)
                            requireView().findViewById<TextView>(R.id.dialog_appupdater_next).background =
                                context?.getDrawable(R.drawable.shape_10r_7f_bg)
                        requireView().findViewById<TextView>(R.id.dialog_passenger_message_top_close).text =
                            "${millisUntilFinished / 1000 + 1}S后自动关闭"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }.apply {
                requireView().findViewById<TextView>(R.id.dialog_passenger_message_top_close)
                    .visible()
                // Seeds the label with the full value before the first tick, which shows the same
                // number.
                requireView().findViewById<TextView>(R.id.dialog_passenger_message_top_close).text =
                    "${closeTime}S后自动关闭"
                start()
            }
        }

    }

    private fun initData() {
        // The null check comes first because requireArguments throws when there are no arguments.
        if (arguments != null && requireArguments().containsKey("titleText")) {
            requireView().findViewById<TextView>(R.id.dialog_passenger_passenger_title).text =
                requireArguments().getString("titleText")
        }

        if (arguments != null && requireArguments().containsKey("text")) {
            requireView().findViewById<TextView>(R.id.dialog_passenger_message_text).text =
                requireArguments().getString("text")
        }

        // containsKey guards getInt, which would otherwise return 0; a 0 would give a -1 ms timer
        // that ends at once.
        if (arguments != null && requireArguments().containsKey("updateTime")) {
            updateTime = requireArguments().getInt("updateTime")
        }
        if (arguments != null && requireArguments().containsKey("closeTime")) {
            closeTime = requireArguments().getInt("closeTime")
        }
    }


}
