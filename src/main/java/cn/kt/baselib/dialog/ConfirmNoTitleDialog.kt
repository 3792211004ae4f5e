/*
 * Shows a centred, frameless confirmation dialog with a message and left and right buttons, but no
 * title. onActivityCreated sizes and centres the window once the dialog exists. onViewCreated then
 * copies the optional Bundle values onto the inflated layout, and any missing key leaves the
 * layout default in place. A click on either button sends its index to dialogListener and then
 * dismisses the dialog.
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
 * 确定 或 取消。
 */
class ConfirmNoTitleDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it is called here.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 300dp in pixels (600px at 2x density) and the height wraps the content.
        dialog?.window?.setLayout(requireActivity().dip(300), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // When "cancelable" is absent, only outside-tap cancelling is enabled and back-key
        // behaviour is left unchanged.
        if (arguments != null && arguments?.containsKey("cancelable") == true) {
            val cancelable = arguments?.getBoolean("cancelable") ?: true
            dialog?.setCanceledOnTouchOutside(cancelable)
            dialog?.setCancelable(cancelable)
        } else {
            dialog?.setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_confirmnotitle_msg, container, false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            if (arguments?.containsKey("left") == true) {
                val str = arguments?.getString("left", "") ?: ""
                view.findViewById<TextView>(R.id.tv_left).text = str
            }
            if (arguments?.containsKey("showLeft") == true) {
                // Unlike ConfirmDialog2, only tv_left is toggled here. The true default is never
                // reached because the key is known to exist.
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
                val str1 = arguments?.getCharSequence("msg", "") ?: ""
                view.findViewById<TextView>(R.id.tv_content).text = str1
            }
        }
        // 0 = left button, 1 = right button
        view.findViewById<TextView>(R.id.tv_left)
                .setOnClickListener {
                    // Index 0 means left and 1 means right, and the string payload is always
                    // empty. dismissAllowingStateLoss avoids an exception when the click arrives
                    // after state saving.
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
