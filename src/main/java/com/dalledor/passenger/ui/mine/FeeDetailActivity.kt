/*
 * Shows a ride order's fee breakdown, taken from a serialized order passed in the launching
 * intent. onCreate inflates the layout, then initView fills every fee, duration and payment row
 * from that one lazily loaded order, and initClick wires the coupon row to a dialog. Amounts go
 * through formatMoney for two decimals. Some rows are shown or hidden depending on the appointment
 * flag, the cancel fee and the payment type. The order is read once and never changed.
 */
package com.dalledor.passenger.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.dialog.HintDialog
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.IItemTextRightView
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.ui.coupon.dialog.OrderCouponListDialog
import java.math.RoundingMode
import java.text.DecimalFormat
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.withArguments

class FeeDetailActivity : TitleActivity() {
    /**
     * Read on first access, which happens in initView after setContentView. With no "data" extra
     * the value is null, so every safe-call read below yields null and rows fall back to defaults
     * such as "0.00".
     */
    val data: RunOrderBean? by lazy { intent.getSerializableExtra("data") as RunOrderBean? }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_feedetail)
        // initView must follow setContentView because each findViewById searches the inflated
        // layout.
        initView()
        initClick()
    }

    private fun initClick() {
        findViewById<IItemTextRightView>(R.id.activity_feedetail_coupon).onClick {
            showCouponDialog()
        }
    }

    /**
     * 支付优惠卷对话框
     */
    fun showCouponDialog() {
        // A null or empty coupon record gets only a short toast, so the dialog is never opened
        // without coupon data.
        if (data?.record.isNullOrEmpty()) {
            Toast.makeText(this, "未使用优惠卷", Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = OrderCouponListDialog()
        // The record goes to the dialog as its "data" argument before show is called.
        dialog.withArguments(
            "data" to data?.record
        )
        dialog.show(supportFragmentManager, "couponDialog")

    }

    /**
     * Formats an amount with two decimals; missing, "null" or zero values give "0.00".
     */
    private fun formatMoney(value: String?): String {
        if (value.isNullOrEmpty() || value == "null" || value.toDouble() == 0.0) return "0.00"
        val format = DecimalFormat("0.00")
        // Rounds to two places, with exact halves going toward zero.
        format.roundingMode = RoundingMode.HALF_DOWN
        return format.format(value.toDouble())
    }

    private fun initView() {
        initLeft()
        tv_title.text = "费用明细"
        // Tapping the payment title toggles the detail block and its divider together. It uses the
        // block's current visibility as the state and swaps the right-hand arrow icon to match.
        findViewById<TextDrabaleView>(R.id.activity_feedetail_payTitle).onClick {
            if (findViewById<LinearLayout>(R.id.activity_feedetail_detail).visibility == View.VISIBLE) {
                gone(findViewById<LinearLayout>(R.id.activity_feedetail_detail))
                gone(findViewById<View>(R.id.activity_feedetail_detailLine))
                findViewById<TextDrabaleView>(R.id.activity_feedetail_payTitle).setDrawable(
                    resources.getDrawable(R.mipmap.icon_to_left3),
                    TextDrabaleView.DrawablePlace.RIGHT
                )
            } else {
                visible(findViewById<LinearLayout>(R.id.activity_feedetail_detail))
                visible(findViewById<View>(R.id.activity_feedetail_detailLine))
                findViewById<TextDrabaleView>(R.id.activity_feedetail_payTitle).setDrawable(
                    resources.getDrawable(R.mipmap.icon_bottom3),
                    TextDrabaleView.DrawablePlace.RIGHT
                )

            }
        }
        // Only an appointment flag equal to 1 shows the base fee row and its hint icon. A null
        // order or any other flag hides the row and its divider.
        if (data?.isAppointmentOrder==1) {
            findViewById<TextView>(R.id.activity_feedetail_baseMoney).text =
                "${formatMoney(data?.money)}元"
            visible(findViewById<LinearLayout>(R.id.activity_feedetail_baseMonyHint))
            visible(findViewById<View>(R.id.activity_feedetail_baseMonyHintLine))
            visible(findViewById<View>(R.id.activity_feedetail_moneyhint))
            // The hint dialog explains that the base fee is the appointment minimum, charged
            // whenever the paid amount, excluding waiting fees, does not exceed it.
            findViewById<View>(R.id.activity_feedetail_moneyhint).onClick {
                val dialog = HintDialog()
                dialog.withArguments(
                    "title" to "费用说明",
                    "msg" to "基础费用为预约单最低消费，当支付金额（不包含超时等待费）大于基础费用时，按支付金额计费；当支付金额小于或等于基础费用时，按照基础费用计费。"
                )
                dialog.show(supportFragmentManager, "hint")
            }
        } else {
            gone(findViewById<LinearLayout>(R.id.activity_feedetail_baseMonyHint))
            gone(findViewById<View>(R.id.activity_feedetail_baseMonyHintLine))

        }
        when (data?.state) {
            1, 2, 3, 4, 5, 6 -> {
                data?.money
            }
            15, 16 -> {
                data?.cancelMoney
            }
            7 -> {
                data?.payMoney
            }
            20, 21, 22 -> {
                data?.money
            }
            else -> {
                data?.payMoney
            }
        }
        findViewById<TextView>(R.id.activity_feedetail_paymoney).text =
            "${formatMoney(data?.payMoney)}元"
        findViewById<IItemTextRightView>(R.id.activity_feedetail_startmoney).setText("${formatMoney(data?.startFee)}元")
        findViewById<IItemTextRightView>(R.id.activity_feedetail_startmoney).setTitle("起步价${data?.orderStartFeeInfo}")
        // couponMoney skips formatMoney, so it prints in raw form, and a null value shows "0.0元"
        // rather than "0.00元".
        findViewById<IItemTextRightView>(R.id.activity_feedetail_coupon).setText("${data?.couponMoney ?: 0.0}元")
        findViewById<IItemTextRightView>(R.id.activity_feedetail_mileagemoney).setText("${formatMoney(data?.orderFee)}元")
        findViewById<IItemTextRightView>(R.id.activity_feedetail_mileagemoney).setTitle(
            "里程费（${formatMoney(data?.orderKm)}公里）"
        )
        findViewById<IItemTextRightView>(R.id.activity_feedetail_timemoney).setText("${formatMoney(data?.orderTimeFee)}元")
        // orderTimeMin is split into whole hours and leftover minutes, so 135 gives h = 2 and m =
        // 15. If it is null, both stay null and the title prints the text null.
        val h = data?.orderTimeMin?.toInt()?.div(60)
        val m = data?.orderTimeMin?.toInt()?.rem(60)

        findViewById<IItemTextRightView>(R.id.activity_feedetail_timemoney).setTitle(
            "时间费（${h} 小时${m} 分钟）"
        )
        findViewById<IItemTextRightView>(R.id.activity_feedetail_waitmoney).setText("${formatMoney(data?.orderWaitFee)}元")
        // A missing waiting time shows as 0 minutes, while its fee still goes through formatMoney.
        findViewById<IItemTextRightView>(R.id.activity_feedetail_waitmoney).setTitle(
            "等待时长费（${data?.orderWaitMin ?: "0"}分钟）"
        )
        findViewById<IItemTextRightView>(R.id.activity_feedetail_long).setText("${formatMoney(data?.orderLongFee)}元")

        // The cancellation penalty row appears only when cancelMoney is non-empty text; otherwise
        // it is hidden.
        if (!data?.cancelMoney.isNullOrEmpty()) {
            findViewById<IItemTextRightView>(R.id.activity_feedetail_breach).setText("${formatMoney(data?.cancelMoney)}元")
            findViewById<IItemTextRightView>(R.id.activity_feedetail_breach).setTitle("取消违约金")
            visible(findViewById<IItemTextRightView>(R.id.activity_feedetail_breach))
        } else {
            gone(findViewById<IItemTextRightView>(R.id.activity_feedetail_breach))
        }
        findViewById<IItemTextRightView>(R.id.item_waitservice_orderType).setText(
            if (data?.isAppointmentOrder==1) "市内(预约单)" else "市内(实时单)"
        )
        // createTime is formatted by toTime; a null time prints as "null".
        findViewById<IItemTextRightView>(R.id.item_waitservice_orderTime).setText("${data?.createTime?.toTime()}")
        findViewById<IItemTextRightView>(R.id.item_waitservice_tradeNo).setText("${data?.tradeNo ?: "无"}")
        // Payment types -1, 1, 2 and 10 each set a label and a left icon, and unpaid clears the
        // icon. Any other value matches no branch and leaves the view as the layout defines it.
        when {
            data?.payType == -1 -> {
                findViewById<TextDrabaleView>(R.id.item_waitservice_payType).setDrawable(
                    null,
                    TextDrabaleView.DrawablePlace.LEFT
                )
                findViewById<TextDrabaleView>(R.id.item_waitservice_payType).text = "未支付"
            }
            data?.payType == 1 -> {
                findViewById<TextDrabaleView>(R.id.item_waitservice_payType).setDrawable(
                    resources.getDrawable(R.mipmap.icon_zfb),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                findViewById<TextDrabaleView>(R.id.item_waitservice_payType).text = "支付宝支付"
            }
            data?.payType == 2 -> {
                findViewById<TextDrabaleView>(R.id.item_waitservice_payType).setDrawable(
                    resources.getDrawable(R.mipmap.icon_wx),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                findViewById<TextDrabaleView>(R.id.item_waitservice_payType).text = "微信支付"
            }
            data?.payType == 10 -> {
                findViewById<TextDrabaleView>(R.id.item_waitservice_payType).setDrawable(
                    resources.getDrawable(R.mipmap.icon_firmwallet),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                findViewById<TextDrabaleView>(R.id.item_waitservice_payType).text = "企业钱包"
            }
        }
    }
}
