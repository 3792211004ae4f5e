/*
 * The seat map dialog is a full-width bottom dialog with a single role: it reads an
 * InterOrderInfoBean from the "bean" argument and hands its getSeatList result to the seat view.
 * The close button dismisses it. dialogListener is never called, so no choice is reported to the
 * caller.
 */
package com.dalledor.passenger.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.SeatDataBean
import com.example.chooseseatlibrary.widge.SeatView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * Bottom dialog showing the car's seat map of an inter-city order, read from the "bean"
 * argument; the order's own seats (state 9) keep their text, the rest are greyed and not
 * clickable (see InterOrderInfoBean.getSeatList).
 */
class InterSeatDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // Unlike the order dialogs, an outside tap closes this one, because it only displays and
        // asks for nothing.
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_inter_seat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives null here, and the seat view is then given no data.
        val bean = arguments?.getSerializable("bean") as InterOrderInfoBean?
        bean?.let {
            // The generic type on findViewById is only a cast. The layout decides what the view
            // really holds.
            requireView().findViewById<SeatView<SeatDataBean>>(R.id.dialog_interseat_seat).setData(it.getSeatList())
        }
        requireView().findViewById<TextView>(R.id.dialog_interseat_close).onClick {
            dismissAllowingStateLoss()
        }
    }

}
