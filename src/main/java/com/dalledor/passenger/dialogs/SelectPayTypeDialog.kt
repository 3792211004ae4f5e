/*
 * Shows a bottom sheet with two mutually exclusive checkbox options and a close control, and
 * reports which option is checked when the view is torn down. The "isPass" argument sets the
 * starting choice before the click handlers are attached. There is no confirm step: any dismissal,
 * through the close control or a touch outside, sends the current state of the pas checkbox
 * through dialogListener.
 */
package com.dalledor.passenger.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.kt.baselib.fragment.BaseDialogFragment
import com.dalledor.passenger.R
import kotlinx.android.synthetic.main.dialog_select_pay_type.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class SelectPayTypeDialog : BaseDialogFragment<Boolean>() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_pay_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initClick()
    }

    private fun initClick() {
        // Only an explicit false switches the selection to the frim option; a missing argument or
        // true leaves the checkboxes as the layout declares them.
        if (arguments != null && arguments?.containsKey("isPass") == true) {
            if (arguments?.getBoolean("isPass") == false) {
                dialog_select_paytype_pas_cb.isChecked=false
                dialog_select_paytype_frim_cb.isChecked=true
            }
        }
        dialog_select_paytype_close.onClick {
            dismissAllowingStateLoss()
        }
        // Each row click sets both checkboxes, so exactly one of them stays checked.
        dialog_select_paytype_pas.onClick {
            dialog_select_paytype_pas_cb.isChecked = true
            dialog_select_paytype_frim_cb.isChecked = false
        }
        dialog_select_paytype_frim.onClick {
            dialog_select_paytype_pas_cb.isChecked = false
            dialog_select_paytype_frim_cb.isChecked = true
        }
    }

    override fun onDestroyView() {
        // Sends code 0 with true when the pas option is checked and false otherwise; it runs
        // before the base class teardown, while the checkbox view can still be read.
        dialogListener?.onClick(0, dialog_select_paytype_pas_cb.isChecked)
        super.onDestroyView()
    }

}
