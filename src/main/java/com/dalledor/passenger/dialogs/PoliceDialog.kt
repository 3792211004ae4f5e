/*
 * Shows a bottom-anchored confirmation dialog with two buttons. The left button only closes it.
 * The right button passes code 0 and a fixed text to dialogListener, then closes it. The style is
 * set in onCreate, the window layout in onActivityCreated, and the clicks in onViewCreated.
 */
package com.dalledor.passenger.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.kt.baselib.fragment.BaseDialogFragment
import com.dalledor.passenger.R
import kotlinx.android.synthetic.main.dialog_police.view.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class PoliceDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // Outside touches are ignored, so only the two buttons close it.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_police, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().dialog_police_left.onClick {
            dismissAllowingStateLoss()
        }
        
        requireView().dialog_police_right.onClick {
            // dismissAllowingStateLoss lets the dialog close even after the host's state has been
            // saved, where a plain dismiss would throw.
            dialogListener?.onClick(0, "报警")
            dismissAllowingStateLoss()
        }
    }

}
