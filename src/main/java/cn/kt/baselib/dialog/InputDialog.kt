/*
 * Shows a centred dialog with an editable text field and left and right buttons, configured from
 * string and char-sequence arguments. Lifecycle setup matches the hint dialog: style in onCreate,
 * window size and cancel rules in onActivityCreated. onViewCreated applies each argument only when
 * its key exists and otherwise keeps the layout's defaults. Each button reports to dialogListener
 * with an index, 0 for left and 1 for right, and then dismisses.
 */
package cn.kt.baselib.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.R
import cn.kt.baselib.fragment.BaseDialogFragment
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

class InputDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The 300dp width becomes 600 px at density 2.0; the window exists only now, which is why
        // sizing happens here and not in onCreate.
        dialog?.window?.setLayout(requireActivity().dip(300), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // When "cancelable" is present, false blocks both back-key and outside-tap dismissal; when
        // absent, only outside taps are enabled.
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
        return inflater.inflate(R.layout.dialog_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            if (arguments?.containsKey("left") == true) {
                // A key mapped to null yields the "" default, which blanks the button label.
                val left = arguments?.getString("left", "")
                requireView().findViewById<TextView>(R.id.tv_left).text = left
            }
            // "showLeft" set to true shows the left button; false hides it, and absent keeps it
            // visible.
            if (arguments?.containsKey("showLeft") == true) {
                val left = arguments?.getBoolean("showLeft", false)
                if (left == true) requireView().findViewById<TextView>(R.id.tv_left).visibility =
                    View.VISIBLE
                else requireView().findViewById<TextView>(R.id.tv_left).visibility = View.GONE
            }
            if (arguments?.containsKey("right") == true) {
                val right = arguments?.getString("right", "")
                requireView().findViewById<TextView>(R.id.tv_right).text = right
            }
            if (arguments?.containsKey("msg") == true) {
                // "msg" pre-fills the editable text, and "hint" only shows while that text is
                // empty; both accept styled char sequences.
                val msg = arguments?.getCharSequence("msg", "")
                requireView().findViewById<EditText>(R.id.tv_content).setText(msg)
            }
            if (arguments?.containsKey("hint") == true) {
                val hint = arguments?.getCharSequence("hint", "")
                requireView().findViewById<EditText>(R.id.tv_content).hint = hint
            }
            if (arguments?.containsKey("title") == true) {
                val title = arguments?.getCharSequence("title", "")
                requireView().findViewById<TextView>(R.id.tv_titleName).text = title
            }
        }
        requireView().findViewById<TextView>(R.id.tv_left)
            .setOnClickListener {
                // Left always reports index 0 with an empty string, whatever was typed, and the
                // listener is called before the dismiss.
                dialogListener?.onClick(0, "")
                dismissAllowingStateLoss()
            }
        requireView().findViewById<TextView>(R.id.tv_right)
            .setOnClickListener {
                // The text is read at click time, so the listener gets the user's current edit,
                // possibly empty, with index 1.
                dialogListener?.onClick(1, requireView().findViewById<EditText>(R.id.tv_content).text.toString())
                dismissAllowingStateLoss()
            }
    }

}
