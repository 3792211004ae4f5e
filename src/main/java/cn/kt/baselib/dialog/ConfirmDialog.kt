/*
 * Shows a centred, frameless confirm dialog with an optional title, message, button labels and
 * left-button visibility, all read from its arguments bundle. The lifecycle steps follow
 * CallPhoneDialog: the style is set in onCreate, the window size and cancel rules in
 * onActivityCreated, and the content and click handling in onViewCreated. The left button reports
 * index 0 and the right button index 1 to the listener before the dialog closes.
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
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import kotlinx.android.synthetic.main.dialog_confirm_msg.view.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

class ConfirmDialog : BaseDialogFragment<String>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is 300dp wide in pixels, its height wraps the content, and it sits in the
        // centre.
        dialog?.window?.setLayout(requireActivity().dip(300), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // With a "cancelable" argument of false, for example, neither outside touches nor the back
        // key close the dialog. Without the argument, only outside touches are set to cancel.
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
        val root: View = inflater.inflate(R.layout.dialog_confirm_msg, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when the dialog was shown without arguments, so this check first
        // confirms that an arguments bundle is set.
        if (arguments != null && requireArguments().containsKey("showLeft")){
            if(requireArguments().getBoolean("showLeft", true)){//默认显示
                requireView().tv_left.visible()
            }else{
                requireView().tv_left.gone()
            }
        }
        if (arguments != null) {
            if (requireArguments().containsKey("left")) {
                val left = requireArguments().getString("left", "")
                requireView().tv_left.text = left
            }
            // This checks showLeft again, this time with a false default. Both blocks run only
            // when the key exists, so the stored value decides the visibility and neither default
            // is ever used.
            if (requireArguments().containsKey("showLeft")) {
                requireView().tv_left.visibility =
                    if (requireArguments().getBoolean("showLeft", false)) View.VISIBLE else View.GONE
            }
            if (requireArguments().containsKey("right")) {
                val right = requireArguments().getString("right", "")
                requireView().tv_right.text = right
            }
            // A key that holds null still passes containsKey, and getCharSequence then returns the
            // "" default, so the content view is cleared.
            if (requireArguments().containsKey("msg")) {
                val msg =
                    if (requireArguments() != null) requireArguments().getCharSequence("msg", "") else null
                requireView().tv_content.text = msg
            }
            // Without a title key, the title view keeps whatever text the layout gives it.
            if (requireArguments().containsKey("title")) {
                val title =
                    if (requireArguments() != null) requireArguments().getCharSequence("title", "") else null
                requireView().tv_titleName.text = title
            }
        }
        requireView().tv_left.setOnClickListener {
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }
        requireView().tv_right.setOnClickListener {
            dialogListener?.onClick(1, "")
            // The listener is nullable, so when none is set a click still closes the dialog.
            dismissAllowingStateLoss()
        }
    }
}
