package com.dalledor.passenger.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import com.dalledor.passenger.R
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * Bottom dialog shown when the driver cannot serve the order. The listener gets the choice as
 * both index and data: 0 cancels the order, 1 asks for another driver, 2 calls customer service.
 * Arguments: "hintText" (the reason, shown when present) and "isAppointment" (an appointment
 * order is re-dispatched, a real-time one called again).
 */
class DriverNoServicerDialog : BaseDialogFragment<Int>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // The passenger has to choose, so neither back nor an outside touch closes it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_driver_noservice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hintText = arguments?.getString("hintText")
        if (!hintText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.dialog_noservice_hint).text = hintText
        }
        if (arguments?.getBoolean("isAppointment", false) == true) {
            requireView().findViewById<TextView>(R.id.dialog_noservice_again).text = "重新派单"
        }
        requireView().findViewById<TextView>(R.id.dialog_noservice_cancel).onClick {
            dialogListener?.onClick(0, 0)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_noservice_again).onClick {
            dialogListener?.onClick(1, 1)
            dismissAllowingStateLoss()
        }
        // Calling service keeps the dialog, so the order still needs a choice afterwards.
        requireView().findViewById<TextView>(R.id.dialog_noservice_service).onClick {
            dialogListener?.onClick(2, 2)
        }
    }

}
