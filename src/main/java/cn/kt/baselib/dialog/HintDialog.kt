/*
 * Shows a fixed-width, centred prompt dialog with an optional title and message taken from the
 * arguments bundle, plus a close button. onCreate picks the frameless fade style,
 * onActivityCreated sizes the window and applies the "cancelable" argument, and onViewCreated
 * fills the texts and wires the close button.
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
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 *Describe:通用提示弹窗
 */
class HintDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, so it has to run in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog window exists by this point; its width is fixed at 300dp in pixels (600 px at
        // density 2.0), and its height wraps the content.
        dialog?.window?.setLayout(requireActivity().dip(300), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // If "cancelable" is present, it governs both back-key and outside-tap dismissal; if
        // absent, only outside taps are enabled and the back key keeps the dialog's default.
        val isCancel: Boolean = arguments != null && arguments!!.containsKey("cancelable")
        if (isCancel) {
            val cancelable = arguments?.getBoolean("cancelable") ?: true
            dialog?.setCanceledOnTouchOutside(cancelable)
            dialog?.setCancelable(cancelable)
        } else {
            dialog?.setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_hint, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null && arguments?.containsKey("title") == true) {
            requireView().findViewById<TextView>(R.id.dialog_hint_title).text =
                arguments?.getString("title")
        }
        if (arguments != null && arguments?.containsKey("msg") == true) {
            requireView().findViewById<TextView>(R.id.dialog_hint_text).text =
                arguments?.getString("msg")
        }
        // Closing only dismisses and tells no listener; the state-loss variant avoids an exception
        // if state was already saved.
        requireView().findViewById<TextView>(R.id.dialog_hint_close).onClick {
            dismissAllowingStateLoss()
        }
    }

}
