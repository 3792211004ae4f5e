/*
 * Shows a centred success dialog that can be left only through its two buttons. Each button
 * reports its code to dialogListener with an empty text and then closes the dialog. The style is
 * applied in onCreate, the window size and modality in onActivityCreated, and the button handlers
 * in onViewCreated.
 */
package com.dalledor.passenger.ui.coupon.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.screenWidth
import com.dalledor.passenger.R
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * 券包购买成功弹窗。The listener gets 0 for "back to home" and 1 for "view my coupons"; only these
 * two buttons close it.
 */
class CouponPPurchaseDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 85% of the screen width, e.g. a 1080-pixel screen gives a 918-pixel dialog; the height
        // follows the content.
        val width = (screenWidth() * 0.85).toInt()
        dialog?.window?.setLayout(width, wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Neither an outside tap nor the back key closes it, so the dialog ends only through a
        // button.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_couponp_purchase, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.dialog_couponp_purchase_home).onClick {
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_couponp_purchase_look).onClick {
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
    }

}
