/*
 * Shows a centred, frameless two-button confirmation dialog whose text is set from the arguments
 * Bundle. Window size and cancel behaviour are applied in onActivityCreated, once the dialog
 * exists. Button text, visibility, message and title are applied to the inflated view in
 * onViewCreated. Any key left out keeps the layout's own value, and either button reports its
 * index to dialogListener before closing.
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
 * 确定 或 取消。 不定title
 */
class ConfirmDialog2 : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run in onCreate, before the dialog is built, or the frameless style and
        // FadeDialog theme are not applied.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 300dp converted for screen density (900px at 3x) and the height wraps the
        // content.
        dialog?.window?.setLayout(requireActivity().dip(300), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // If "cancelable" is given, it controls both outside taps and the back key. If it is
        // absent, only outside-tap cancelling is turned on and the back key keeps its default.
        if (arguments != null && arguments?.containsKey("cancelable") == true) {
            val cancelable = arguments?.getBoolean("cancelable") ?: true
            dialog?.setCanceledOnTouchOutside(cancelable)
            dialog?.setCancelable(cancelable)
        } else {
            dialog?.setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_confir_msg2, container, false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            if (arguments?.containsKey("left") == true) {
                val str = arguments?.getString("left", "") ?: ""
                view.findViewById<TextView>(R.id.tv_left).text = str
            }
            if (arguments?.containsKey("showLeft") == true) {
                // An explicit false hides both the left button and tv_bt_cen, and true shows both.
                // If the key is absent, neither view is changed.
                if (arguments?.getBoolean("showLeft", false) == false) {
                    view.findViewById<TextView>(R.id.tv_left).visibility = View.GONE
                    view.findViewById<View>(R.id.tv_bt_cen).visibility = View.GONE
                } else {
                    view.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
                    view.findViewById<View>(R.id.tv_bt_cen).visibility = View.VISIBLE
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
            if (arguments?.containsKey("title") == true) {
                // The key is known to exist, so the 通知 fallback is used only when the stored value
                // is null or not a CharSequence.
                val str1 = arguments?.getCharSequence("title", "通知")
                view.findViewById<TextView>(R.id.dialog_confir2_title).text = str1
            }
        }
        // 0 = left button, 1 = right button
        view.findViewById<TextView>(R.id.tv_left)
                .setOnClickListener {
                    // The listener is called before dismissal. With no listener, a click only
                    // closes the dialog. dismissAllowingStateLoss does not throw if the host has
                    // already saved its state.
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
