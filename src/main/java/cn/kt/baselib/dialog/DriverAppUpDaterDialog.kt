/*
 * Shows an update prompt as a dialog, 85% of the screen wide, with its title and body text taken
 * from the fragment arguments. The caller must set updateType, and optionally updateTime or an
 * "updateTime" argument, before the view is created, because onViewCreated reads them once to
 * choose the layout. When updateType is true, the cancel button stays disabled and grey while a
 * countdown from getDownTimer relabels it each second, and it is re-enabled when the countdown
 * ends. Otherwise the divider and bottom bar are hidden and the single next1 button is shown. Both
 * next buttons report onClick(1, "") to dialogListener and then dismiss.
 */
package cn.kt.baselib.dialog

import android.os.Bundle
import android.os.CountDownTimer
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

import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class DriverAppUpDaterDialog : BaseDialogFragment<String>() {

    /**
     * Read only in onViewCreated, so setting it after the view exists has no effect; true selects
     * the countdown layout.
     */
    var updateType = false
    /**
     * Countdown length in seconds; an "updateTime" argument replaces it when that key is present.
     */
    var updateTime: Int = 5
    private var downTimer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // For example, a 1080 px wide screen gives 918 px; the height wraps the content.
        val width = (this.screenWidth().toDouble() * 0.85).toInt()
        dialog?.window?.setLayout(width, wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Touching outside does not close the dialog, so it closes only through the button
        // listeners below.
        dialog?.setCanceledOnTouchOutside(false)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_appupdater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null && arguments!!.containsKey("updateTitle")) {
            requireView().findViewById<TextView>(R.id.dialog_appupdater_title).text = arguments?.getString("updateTitle")
        }
        if (arguments != null && arguments!!.containsKey("updateText")) {
            requireView().findViewById<TextView>(R.id.dialog_appupdater_text).text = arguments?.getString("updateText")
        }
        // A missing key keeps the current field value, which defaults to 5.
        updateTime = if (arguments != null && arguments!!.containsKey("updateTime")) arguments?.getInt("updateTime")!! else updateTime
        if (updateType) {
            val dataTimer = getDownTimer { isFinish, millisUntilFinished ->
                if (isFinish) {
                    // Runs from onFinish: it restores the normal label and colour and re-enables
                    // the button.
                    requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).text = "我知道了"
                    requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).textColor = ContextCompat.getColor(
                        context!!,
                        R.color.color_33
                    )
                    requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).setEnabled(true)
                } else {
                    // Integer division plus one rounds the remaining time up, so 4999 ms shows 5
                    // and 999 ms shows 1.
                    requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).text = "我知道了(${millisUntilFinished / 1000 + 1}S)"
                }
            }

            // The button is greyed and disabled before the timer starts, so it cannot be tapped
            // until the finish callback re-enables it.
            requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).textColor = ContextCompat.getColor(context!!, R.color.color_99)
            requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).setEnabled(false)
            downTimer = dataTimer
            dataTimer?.start()
        } else {
            requireView().findViewById<View>(R.id.dialog_appupdater_line_h).gone()
            requireView().findViewById<LinearLayout>(R.id.dialog_appupdater_bottom).gone()
            requireView().findViewById<TextView>(R.id.dialog_appupdater_next1).visible()
        }
        requireView().findViewById<TextView>(R.id.dialog_appupdater_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_appupdater_next).setOnClickListener {
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_appupdater_next1).setOnClickListener {
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        downTimer?.cancel()
        downTimer = null
        super.onDestroyView()
    }

    fun getDownTimer(next: (isFinish: Boolean, millisUntilFinished: Long) -> Unit): CountDownTimer {
        // The duration is one millisecond short of updateTime seconds. With 5 it is 4999 ms, so
        // the first tick shows 5 rather than 6 (5000 / 1000 + 1), and the ticks near 4999, 3999 …
        // 999 count 5 down to 1.
        return object : CountDownTimer((updateTime * 1000 - 1).toLong(), 1000) {
            override fun onFinish() {
                next(true, 0)
            }

            override fun onTick(millisUntilFinished: Long) {
                next(false, millisUntilFinished)
            }
        }
    }
}
