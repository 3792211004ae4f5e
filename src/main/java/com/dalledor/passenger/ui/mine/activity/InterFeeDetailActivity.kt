/*
 * Shows the fee breakdown of an intercity order. The activity reads the order from its launch
 * intent and posts the order id to the fee-detail endpoint. On a successful response that carries
 * data, initView fills the layout; otherwise nothing is drawn. Every amount goes through
 * formatMoney for two-decimal display. Tapping the pay title collapses or expands the detail
 * section, and tapping the coupon row opens the list of coupons used, or shows a toast when there
 * were none.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.IItemTextRightView
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.InterOrderMoney
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.dialog.OrderCouponListDialog
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.activity_mine_interfeedetail.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.withArguments

import java.math.RoundingMode
import java.text.DecimalFormat

class InterFeeDetailActivity : TitleActivity() {
    /**
     * The extra "data" is cast to InterOrderInfoBean but exposed as RunOrderBean. Because it is
     * lazy, the cast first runs when initData builds its params. A missing extra leaves data null.
     */
    val data: RunOrderBean? by lazy { intent.getSerializableExtra("data") as InterOrderInfoBean? }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_interfeedetail)

        initLeft()

        item_waitservice_orderType.setText("跨城单")
        initData()
    }

    /**
     * 显示优惠卷使用的dialog
     */
    fun showCouponDialog(orderMoney: InterOrderMoney) {
        // isNullOrEmpty treats a null list and an empty list the same way, so both show the toast
        // instead of an empty dialog.
        if (orderMoney.listCouponDetail.isNullOrEmpty()) {
            val toast = Toast.makeText(this, "未使用优惠卷", Toast.LENGTH_SHORT)
            toast.show()
        } else {
            val dialog = OrderCouponListDialog()
            // The coupon list is handed to the dialog through its arguments bundle under the key
            // "data".
            dialog.withArguments("data" to orderMoney.listCouponDetail)
            dialog.show(supportFragmentManager, "couponDialog")
        }
    }


    private fun initData() {
        // When data is null, data?.id.toString() yields the string "null", so the request is still
        // sent with orderId "null".
        val params = mapOf<String, Any?>("orderId" to data?.id.toString())
        Api.get().post(
            "passenger/order/inter/order/free/detail",
            params.toRequestBody()
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<InterOrderMoney>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    // Logs under the tag "utils" after the base class has handled the error.
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(t: Resp<InterOrderMoney>?, msg: String?) {
                    // A null response or null data only evaluates t?.data, which has no effect.
                    // The title and all fee rows then keep their layout defaults.
                    if (t?.data == null) {
                        t?.data
                    } else initView(t.data!!)
                }
            })
    }

    /**
     * Called only from onSuccess with non-null data. After the !! on the total, the smart cast
     * lets later lines use orderMoney without further checks.
     */
    fun initView(orderMoney: InterOrderMoney?) {
        tv_title.text = "费用明细"
        val activity_feedetail_payTitle = findViewById<TextDrabaleView>(R.id.activity_feedetail_payTitle)
        // The toggle is driven by the detail view's current visibility. A visible section is
        // hidden and given the left arrow; a hidden one is shown and given the down arrow.
        activity_feedetail_payTitle.onClick {
            if (activity_feedetail_detail.visibility == View.VISIBLE) {
                gone(activity_feedetail_detail)
                findViewById<TextDrabaleView>(R.id.activity_feedetail_payTitle).setDrawable(
                    resources.getDrawable(R.mipmap.icon_to_left3),
                    TextDrabaleView.DrawablePlace.RIGHT
                )
            } else {
                visible(activity_feedetail_detail)
                findViewById<TextDrabaleView>(R.id.activity_feedetail_payTitle).setDrawable(
                    resources.getDrawable(R.mipmap.icon_bottom3),
                    TextDrabaleView.DrawablePlace.RIGHT
                )
            }
        }

        findViewById<TextView>(R.id.activity_feedetail_paymoney).text =
            "${formatMoney(orderMoney!!.totalMoney.toString())}元"

        val activity_feedetail_startmoney = findViewById<IItemTextRightView>(R.id.activity_feedetail_startmoney)
        // isCharter 0 shows carpool; any other value shows charter.
        activity_feedetail_startmoney
            .setText(if (orderMoney.isCharter == 0) "拼车" else "包车")


        val activity_feedetail_mileagemoney =
            findViewById<IItemTextRightView>(R.id.activity_feedetail_mileagemoney)
        // This row shows the passenger count followed by 人, not an amount.
        activity_feedetail_mileagemoney.setText("${orderMoney.count}人")


        val activity_feedetail_timemoney = findViewById<IItemTextRightView>(R.id.activity_feedetail_timemoney)
        // This row shows routerMoney, and the next one shows seatMoney.
        activity_feedetail_timemoney.setText("${formatMoney(orderMoney.routerMoney.toString())}元")


        val activity_feedetail_waitmoney = findViewById<IItemTextRightView>(R.id.activity_feedetail_waitmoney)
        activity_feedetail_waitmoney.setText("${formatMoney(orderMoney.seatMoney.toString())}元")


        val item_waitservice_tradeNo = findViewById<IItemTextRightView>(R.id.item_waitservice_tradeNo)
        // A null or empty tradeNo is shown as an empty string.
        item_waitservice_tradeNo.setText(
            (if (orderMoney.tradeNo.isNullOrEmpty()) "" else orderMoney.tradeNo).toString()
        )


        val item_waitservice_orderTime = findViewById<IItemTextRightView>(R.id.item_waitservice_orderTime)
        item_waitservice_orderTime.setText("${orderMoney.createTime.toTime()}")

        //优惠券
        val activity_feedetail_coupon = findViewById<IItemTextRightView>(R.id.activity_feedetail_coupon)
        // A missing or zero coupon total shows as "0.00元".
        activity_feedetail_coupon.setText("${formatMoney(orderMoney.couponAllMoney)}元")
        // The click handler captures this response's orderMoney, so the dialog always lists the
        // coupons from the data currently shown.
        activity_feedetail_coupon.onClick { showCouponDialog(orderMoney) }

        // payType -1 clears the icon and shows unpaid, 1 shows Alipay, 2 WeChat Pay and 10 the
        // enterprise wallet. Any other value leaves the layout's label and icon unchanged.
        if (orderMoney.payType == -1) {
            item_waitservice_payType.setDrawable(null, TextDrabaleView.DrawablePlace.LEFT)
            item_waitservice_payType.text = "未支付"
        } else if (orderMoney.payType == 1) {
            item_waitservice_payType.setDrawable(
                resources.getDrawable(R.mipmap.icon_zfb),
                TextDrabaleView.DrawablePlace.LEFT
            )
            item_waitservice_payType.text = "支付宝支付"
        } else if (orderMoney.payType == 2) {
            item_waitservice_payType.setDrawable(
                resources.getDrawable(R.mipmap.icon_wx),
                TextDrabaleView.DrawablePlace.LEFT
            )
            item_waitservice_payType.text = "微信支付"
        } else if (orderMoney.payType == 10) {
            item_waitservice_payType.setDrawable(
                resources.getDrawable(R.mipmap.icon_firmwallet),
                TextDrabaleView.DrawablePlace.LEFT
            )
            item_waitservice_payType.text = "企业钱包"
        }
    }
}

/**
 * Formats an amount with two decimals; null, "null", empty or zero gives "0.00".
 */
private fun formatMoney(value: String?): String {
    if (value != null && value != "null" && value.isNotEmpty()
        && value.toDouble() != 0.0 && value.toDouble() != -0.0
    ) {
        val format = DecimalFormat("0.00")
        // HALF_DOWN rounds an exact tie at the third decimal toward zero. Values off the tie round
        // to the nearest cent as usual.
        format.roundingMode = RoundingMode.HALF_DOWN
        return format.format(value.toDouble())
    }
    return "0.00"
}
