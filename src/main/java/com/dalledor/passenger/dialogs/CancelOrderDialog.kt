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
 * Bottom dialog asking whether to cancel the order. The listener gets 0 for confirm cancel, 1 for
 * keep the order, 2 for the cancel rules and 3 for customer service. An optional "content"
 * argument replaces the hint text.
 */
class CancelOrderDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // Only the buttons close it, so every choice reaches the listener.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_cancel_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments?.containsKey("content") == true) {
            requireView().findViewById<TextView>(R.id.dialog_cancelorder_content).text =
                    arguments?.getString("content") ?: ""
        }
        requireView().findViewById<TextView>(R.id.dialog_cancelorder_right).onClick {
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_cancelorder_left).onClick {
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
        // The rules page and the service call leave the dialog open, so the passenger can still
        // decide afterwards.
        requireView().findViewById<TextView>(R.id.dialog_cancelorder_rules).onClick {
            dialogListener?.onClick(2, "")
        }
        requireView().findViewById<TextView>(R.id.dialog_cancelorder_service).onClick {
            dialogListener?.onClick(3, "")
        }
    }

}
