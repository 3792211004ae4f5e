/*
 * Shows a centred, fade-styled dialog 85% of the screen wide. It builds one CouponView per
 * CouponInfoBean in the "data" parcelable list and appends them to the list layout. Both buttons
 * report their index to dialogListener and then dismiss, and outside touches are ignored so that
 * one of them must be pressed.
 */
package com.dalledor.passenger.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.screenWidth
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.widget.CouponView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * Shows the coupons an invitation earned, one CouponView each, from the "data" argument. The
 * listener gets 0 for "view my coupons" and 1 for "got it".
 */
class InviteCouponDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val width = (screenWidth() * 0.85).toInt()
        dialog?.window?.setLayout(width, wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_invite_coupon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = requireView().findViewById<LinearLayout>(R.id.dialog_invite_coupon_list)
        // A missing list adds no coupon views. Coupons are appended in list order after any
        // children the layout already has.
        arguments?.getParcelableArrayList<CouponInfoBean>("data")?.forEach {
            val couponView = CouponView(requireContext())
            couponView.setData(it)
            list.addView(couponView)
        }
        requireView().findViewById<TextView>(R.id.dialog_invite_coupon_look).onClick {
            // The listener runs before the dismiss, while the dialog is still attached. With no
            // listener set, the dialog still closes.
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_invite_coupon_close).onClick {
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }
    }

}
