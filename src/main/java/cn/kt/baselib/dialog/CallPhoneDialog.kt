/*
 * Shows a centred, frameless dialog with two buttons whose labels, message and left-button
 * visibility come from its arguments bundle. onCreate picks the style, onActivityCreated sizes and
 * places the window and sets the cancel rules, and onViewCreated fills in the text and wires the
 * buttons. Either button reports to the listener from BaseDialogFragment, with index 0 for the
 * left button and 1 for the right, and then closes the dialog.
 */
package cn.kt.baselib.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.R
import cn.kt.baselib.fragment.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_callphone.view.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

class CallPhoneDialog:BaseDialogFragment<String>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is fixed at 300dp, converted to pixels for the screen density, and the height
        // follows the content.
        dialog?.window?.setLayout(requireActivity().dip(300),
            wrapContent
        )
        dialog?.window?.setGravity(Gravity.CENTER)
        // A "cancelable" value governs both outside touches and the back key. Without it, only
        // outside touches are set to cancel, and the back key keeps the dialog's default
        // behaviour.
        if (arguments != null && requireArguments().containsKey("cancelable")) {
            val cancelable = arguments?.getBoolean("cancelable") ?: true
            dialog?.setCanceledOnTouchOutside(cancelable)
            dialog?.setCancelable(cancelable)
            return
        }
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.dialog_callphone, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            if (requireArguments().containsKey("left")) {
                val left = requireArguments().getString("left", "")
                requireView().tv_left.text = left
            }
            if (requireArguments().containsKey("hideLeft")) {
                // hideLeft set to true hides the left button with GONE, and false shows it.
                requireView().tv_left.visibility = if (requireArguments().getBoolean("hideLeft", false))View.GONE else View.VISIBLE
            }
            if (requireArguments().containsKey("right")) {
                val right = requireArguments().getString("right", "")
                requireView().tv_right.text = right
            }
            if (requireArguments().containsKey("msg")) {
                val msg =
                    if (requireArguments() != null) requireArguments().getCharSequence("msg", "") else null
                requireView().tv_content.text = msg
            }
        }
        requireView().tv_left.setOnClickListener {
            dialogListener?.onClick(0, "")
            // dismissAllowingStateLoss still closes the dialog after the activity state has been
            // saved, a case in which a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
        requireView().tv_right.setOnClickListener {
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
    }
}
