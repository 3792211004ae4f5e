/*
 * Shows a full-width confirmation sheet at the bottom of the screen, built from an
 * InvoiceHistoryBean passed in the arguments under "data", with its trip count and its amount in
 * yuan. Window size, position and cancel behaviour are set in onActivityCreated, once the dialog
 * exists. The text is filled in onViewCreated from the inflated layout. The confirm button reports
 * index 0 with an empty string to dialogListener and then closes the dialog; the other button only
 * closes it.
 */
package com.dalledor.passenger.ui.invoice.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.widget.IItemTextLeftView
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceHistoryBean
import java.math.BigDecimal
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class InvoiceInvalidHintDialog : BaseDialogFragment<String>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Stretches the window to the screen width and lets its height follow the content.
        if (dialog != null) {
            val dialogWin = dialog!!.window;
            dialogWin?.setLayout(matchParent, wrapContent)
        }

        if (dialog != null) {
            val dialogWin = dialog!!.window;
            dialogWin?.setGravity(Gravity.BOTTOM)
        }
        // A "cancelable" argument sets both touch-outside and back-key cancelling; without it only
        // touch-outside cancelling is turned on, and the back key keeps the dialog's default.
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
        val layout = inflater.inflate(R.layout.dialog_invoiceinvalid_hint, container, false)
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var data = arguments?.getParcelable<InvoiceHistoryBean>("data")

        this.requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_head)
            .setTitle("共${data?.orderCount}个行程")

        // amount is stored in cents
        var amount = BigDecimal(data?.amount ?: 0)
            .divide(BigDecimal(100))
            .setScale(2, BigDecimal.ROUND_HALF_UP).toString()

        // Shows the amount computed above. Dividing by 100 always ends in a finite decimal, so
        // divide needs no rounding mode. A missing bean or amount gives "0.00", and 12345 becomes
        // "123.45" after the half-up scale to two places.
        this.requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_head)
            .setText("金额 $amount 元")

        requireView().findViewById<TextView>(R.id.ac_outinvoice_next).onClick {
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.textView30).onClick {
            dismissAllowingStateLoss()
        }
    }

}
