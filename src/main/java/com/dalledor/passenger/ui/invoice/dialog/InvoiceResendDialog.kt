/*
 * Shows a centred dialog, 350 dp wide, that asks for an email address and a yes/no choice, and
 * hands both back through dialogListener. Window size, gravity and cancel behaviour are set in
 * onActivityCreated after the dialog exists, and clicks are wired in onViewCreated on the inflated
 * layout. The next button rejects an empty address with a toast. Otherwise it wraps the typed text
 * and the checkbox state in ResendDialogData, reports them with index 0 and closes the dialog; the
 * close button only dismisses.
 */
package com.dalledor.passenger.ui.invoice.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.fragment.BaseDialogFragment
import com.dalledor.passenger.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class InvoiceResendDialog : BaseDialogFragment<InvoiceResendDialog.ResendDialogData>() {

    /**
     * Result handed to the listener: eml is the field text exactly as typed, untrimmed, and isSend
     * is the checkbox state at the moment of the click.
     */
    class ResendDialogData(
        var eml: String,
        var isSend: Boolean
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (dialog != null) {
            val dialogWin = dialog!!.window;
            // dip converts dp to pixels by screen density, so 350 dp is 700 px on a density-2.0
            // screen.
            dialogWin?.setLayout(requireActivity().dip(350), wrapContent)
        }

        if (dialog != null) {
            val dialogWin = dialog!!.window;
            dialogWin?.setGravity(Gravity.CENTER)
        }
        if (arguments != null && arguments!!.containsKey("cancelable")) {
            val cancel: Boolean = arguments!!.getBoolean("cancelable")
            dialog?.setCanceledOnTouchOutside(cancel)
            dialog?.setCancelable(cancel)
        } else {
            dialog?.setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.dialog_invoice_resend, container, false)
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping this text flips the checkbox, so the label works as a second toggle for it.
        requireView().findViewById<TextView>(R.id.textView39).onClick {
            requireView().findViewById<CheckBox>(R.id.dialog_invoice_resend_issend).isChecked =
                !requireView().findViewById<CheckBox>(R.id.dialog_invoice_resend_issend).isChecked
        }

        requireView().findViewById<TextView>(R.id.dialog_invoice_resend_next).onClick {
            // isNullOrEmpty does not trim, so an address made only of spaces passes this check and
            // reaches the listener.
            if (requireView().findViewById<EditText>(R.id.dialog_invoice_resend_eml).text.isNullOrEmpty()) {
                Toast.makeText(requireActivity(), "请输入邮箱地址", Toast.LENGTH_SHORT).show()
                return@onClick
            }

            var eml = requireView().findViewById<EditText>(R.id.dialog_invoice_resend_eml).text.toString()
            var isSend =
                requireView().findViewById<CheckBox>(R.id.dialog_invoice_resend_issend).isChecked

            dialogListener?.onClick(0,
                ResendDialogData(
                    eml,
                    isSend
                )
            )

            dismissAllowingStateLoss()
        }


        requireView().findViewById<TextView>(R.id.dialog_invoice_resend_close).onClick {
            dismissAllowingStateLoss()
        }
    }
}
