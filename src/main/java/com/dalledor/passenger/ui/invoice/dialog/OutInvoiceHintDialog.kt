/*
 * Shows a bottom-anchored confirmation sheet of invoice details taken from the fragment's
 * arguments, and tells the listener when the user confirms. onCreate sets a frameless style,
 * onActivityCreated sizes the window to full width at the bottom and applies cancel behaviour, and
 * onViewCreated fills the rows from the "data" parcelable and the "type" int. The confirm button
 * calls dialogListener.onClick(0, "") and then dismisses; the other button only dismisses.
 */
package com.dalledor.passenger.ui.invoice.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.IItemTextLeftView
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceOutBean
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * 开票信息确认Dialog
 * @ClassName:      OutInvoiceHintDialog
 */

class OutInvoiceHintDialog : BaseDialogFragment<String>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here in onCreate, before the dialog is built, or the style is not
        // applied.
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(matchParent, wrapContent)

        dialog?.window?.setGravity(Gravity.BOTTOM)


        // A "cancelable" argument controls both outside-touch and back-key cancelling; without it,
        // only outside-touch cancelling is turned on and the back key keeps the dialog's default.
        if (arguments != null && arguments!!.containsKey("cancelable")) {
            val b = arguments!!.getBoolean("cancelable")
            dialog?.setCanceledOnTouchOutside(b)
            dialog?.setCancelable(b)
        } else {
            dialog?.setCanceledOnTouchOutside(true)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_outinvoice_hint, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val data = arguments?.getParcelable<InvoiceOutBean>("data")
        // A missing "type" key gives 2. With no arguments at all, type is null and falls to the
        // else branch below.
        val type = arguments?.getInt("type", 2)

        // notifyType 2 hides the tax row and its divider and labels the buyer as personal. Any
        // other value, including a null data, shows the company label and the tax code.
        if (data?.notifyType == 2) {
            requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_tax).gone()
            requireView().findViewById<View>(R.id.ac_outinvoice_more_l1).gone()
            requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_type).setText("个人")
        } else {
            requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_tax).visible()
            requireView().findViewById<View>(R.id.ac_outinvoice_more_l1).visible()
            requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_type).setText("企业单位")
            requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_tax).setText("${data?.buyerTaxCode}")
        }
        requireView().findViewById<TextView>(R.id.dialog_outinvoice_head).text = "${data?.buyerName}"
        requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_email).setText("${data?.notifyEMail}")
        // The count is the number of comma-separated ids: "a,b,c" gives 3, and a null orderIdArray
        // gives 1.
        val temp = data?.orderIdArray?.split(",")
        requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_istrip).setText("共计${temp?.size ?: 1}个行程")

        // Type 3 retitles the row and counts packages; every other type counts trips, as already
        // set above.
        when (type) {
            3 -> {//发套餐
                requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_istrip).setTitle("发送套餐清单")
                requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_istrip).setText("共计${temp?.size ?: 1}个套餐")
            }
            else -> {
                requireView().findViewById<IItemTextLeftView>(R.id.dialog_outinvoice_istrip).setText("共计${temp?.size ?: 1}个行程")
            }
        }

        requireView().findViewById<TextView>(R.id.ac_outinvoice_next).onClick {
            // The listener always gets position 0 and an empty string, and is called before the
            // dismiss.
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.textView30).onClick {
            dismissAllowingStateLoss()
        }

    }
}
