/*
 * Shows a centred, frameless message dialog built on its own layout, where the left button can be
 * hidden to leave a single confirm or close action. onActivityCreated sizes and centres the window
 * after the dialog exists. onViewCreated applies the optional button texts, left-button visibility
 * and message from the arguments Bundle, and missing keys keep the layout's values. Each button
 * reports 0 or 1 to dialogListener, then dismisses.
 */
package cn.kt.baselib.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.R
import cn.kt.baselib.fragment.BaseDialogFragment
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

/**
 * 单个确定or关闭
 */
class ConfirmNoTitleDialog2 : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before the dialog is created for the no-frame style and FadeDialog theme
        // to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is fixed at 300dp, about 1050px at 3.5x density, and the height follows the
        // content.
        dialog?.window?.setLayout(requireActivity().dip(300), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // A given "cancelable" value drives both outside-tap and back-key cancelling. Without it,
        // only outside taps are enabled.
        if (arguments != null && arguments?.containsKey("cancelable") == true) {
            val cancelable = arguments?.getBoolean("cancelable") ?: true
            dialog?.setCanceledOnTouchOutside(cancelable)
            dialog?.setCancelable(cancelable)
        } else {
            dialog?.setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_confirmnotitle_msg2, container, false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            if (arguments?.containsKey("left") == true) {
                val str = arguments?.getString("left", "") ?: ""
                view.findViewById<TextView>(R.id.tv_left).text = str
            }
            if (arguments?.containsKey("showLeft") == true) {
                // Setting showLeft to false collapses the left button with GONE, leaving only the
                // right one.
                if (arguments?.getBoolean("showLeft", true) == true) {
                    view.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(R.id.tv_left).visibility = View.GONE
                }
            }
            if (arguments?.containsKey("right") == true) {
                val str = arguments?.getString("right", "") ?: ""
                view.findViewById<TextView>(R.id.tv_right).text = str
            }
            if (arguments?.containsKey("msg") == true) {
                val str1 = arguments?.getCharSequence("msg", "")
                view.findViewById<TextView>(R.id.tv_content).text = str1
            }
        }
        // 0 = left button, 1 = right button
        view.findViewById<TextView>(R.id.tv_left)
                .setOnClickListener {
                    // The listener is notified before dismissal. If dialogListener is null, the
                    // click just closes the dialog without reporting.
                    dialogListener?.onClick(0, "")
                    dismissAllowingStateLoss()
                }
        view.findViewById<TextView>(R.id.tv_right)
                .setOnClickListener {
                    dialogListener?.onClick(1, "")
                    dismissAllowingStateLoss()
                }
    }
}
