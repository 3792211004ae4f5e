/*
 * Shows one CouponInfoBean in an inflated coupon layout. setData fills the title, a rule line
 * chosen by couponType, a validity line, a range label and the amount field. Nothing is kept
 * between calls, so setData can be called again to show another coupon.
 */
package com.dalledor.passenger.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import cn.kt.baselib.utils.toTime

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean

import kotlinx.android.synthetic.main.widget_coupon.view.*

//优惠券
class CouponView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    // Each constructor calls this. It attaches the layout to this view so the synthetic view
    // references used in setData resolve.
    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_coupon, this, true)
    }

    fun setData(data: CouponInfoBean) {
        dialog_view_coupon_title.text = data.couponTitle
        // Types 1 and 3 use useLimitAmount as a spend threshold, and types 3 and 4 add discount
        // with maxDeductionAmount as the cap. For example, type 1 with 50 and 10 gives "满50元减10元".
        // Unknown types show an empty line.
        dialog_view_coupon_info.text = when (data.couponType) {
            1 -> "满" + data.useLimitAmount + "元减" + data.maxDeductionAmount + "元"
            2 -> "减" + data.maxDeductionAmount + "元"
            3 -> "满" + data.useLimitAmount + "元享" + data.discount + "折（最高减" + data.maxDeductionAmount + "元）"
            4 -> "享" + data.discount + "折（最高减" + data.maxDeductionAmount + "元）"
            5 -> "最高减免" + data.maxDeductionAmount
            else -> ""
        }
        // A null useEndTime falls back to the remaining-days count in useValidDate; otherwise the
        // end time is formatted as yyyy-MM-dd, followed by a suffix.
        dialog_view_coupon_time.text = if (data.useEndTime == null) {
            "有效期剩余" + data.useValidDate + "天"
        } else {
            "${data.useEndTime?.toTime("yyyy-MM-dd")}" + "前使用"
        }
        // Any range other than 2 or 3 shows the same label as 1.
        dialog_view_coupon_type.text = when (data.couponRange) {
            1 -> "通用"
            2 -> "市内"
            3 -> "跨城"
            else -> "通用"
        }
        // Shows maxDeductionAmount for every coupon type, including the rate-based types where it
        // is only the cap.
        dialog_view_coupon_moeny.text = data.maxDeductionAmount.toString()
    }
}
