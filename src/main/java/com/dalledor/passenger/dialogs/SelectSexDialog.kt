/*
 * Shows a full-width sheet pinned to the bottom of the screen and reports the tapped choice to
 * dialogListener. The style is set in onCreate, before the dialog is built. The window is sized
 * and placed in onActivityCreated, once the dialog exists. The buttons are wired in onViewCreated.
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
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * Bottom dialog for choosing the gender. The listener gets 1 with "男" or 2 with "女"; cancel only
 * closes.
 */
class SelectSexDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog and its window are read with ?., so a fragment shown without a dialog skips
        // the sizing. The width fills the screen and the height follows the content.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_sex, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.dialog_sex_man).onClick {
            dialogListener?.onClick(1, "男")
            // dismissAllowingStateLoss closes the dialog even after the host has saved its state,
            // where plain dismiss would throw.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_sex_woman).onClick {
            dialogListener?.onClick(2, "女")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_sex_cancel).onClick {
            dismissAllowingStateLoss()
        }
    }

}
