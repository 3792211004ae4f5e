/*
 * Shows a full-width dialog at the bottom of the screen while the user waits. Its five buttons
 * each pass a numeric code and a Chinese label to dialogListener, then close the dialog. The codes
 * are 1 to confirm the cancellation (two buttons), 0 to keep waiting, 2 to contact customer
 * service and 3 for the cancellation rules.
 */
package com.dalledor.passenger.ui.agentDriving.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.kt.baselib.fragment.BaseDialogFragment
import com.dalledor.passenger.R
import kotlinx.android.synthetic.main.dialog_ad_waitcance.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class ADCCancelWaitDialog : BaseDialogFragment<String>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Size and gravity are set here, once the dialog's window exists, so the dialog spans the
        // width and hugs the bottom.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)

        // Without a "cancelable" argument, only outside touches are blocked and back-press
        // cancelling keeps its default. With the argument, its value controls both; for example,
        // false blocks outside touches and back-press.
        if (arguments?.containsKey("cancelable") != true) {
            dialog?.setCanceledOnTouchOutside(false)
        } else {
            val cancelable = arguments?.getBoolean("cancelable") ?: true
            dialog?.setCanceledOnTouchOutside(cancelable)
            dialog?.setCancelable(cancelable)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_ad_waitcance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This button and dialog_cancel_left both report code 1, so the listener cannot tell them
        // apart. Each button notifies first and then dismisses, allowing state loss.
        dialog_adc_cance.onClick {
            dialogListener?.onClick(1, "确认取消")
            dismissAllowingStateLoss()
        }
        dialog_cancel_left.onClick {
            dialogListener?.onClick(1, "确认取消")
            dismissAllowingStateLoss()
        }
        dialog_cancel_right.onClick {
            dialogListener?.onClick(0, "继续等待")
            dismissAllowingStateLoss()
        }
        dialog_cancel_service.onClick {
            dialogListener?.onClick(2, "联系客服")
            dismissAllowingStateLoss()
        }
        dialog_cancel_rules.onClick {
            dialogListener?.onClick(3, "取消规则")
            dismissAllowingStateLoss()
        }
    }
}
