/*
 * Shows the fee breakdown of an inter-city order. onCreate inflates the layout, sets the fixed
 * order-type label and calls initData. initData posts the order id taken from the launching intent
 * and, on success, hands the returned InterOrderMoney to initView. initView fills every price row
 * through formatPrice, wires the expand/collapse toggle, and opens the coupon list through
 * showCouponDialog.
 */
package com.dalledor.passenger.ui.mine

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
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

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.withArguments

import java.math.RoundingMode
import java.text.DecimalFormat

/*
跨城订单的费用明细
 */
class InterFeeDetailActivity : TitleActivity() {
    /**
     * Read lazily from the intent extra "data" and cast to the inter-city order type; if the extra
     * is absent this is null.
     */
    val data: RunOrderBean? by lazy {
        intent.getSerializableExtra("data") as InterOrderInfoBean?
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below, or those lookups return null.
        this.setContentView(R.layout.activity_mine_interfeedetail)
        initLeft()

        val serviceType = findViewById<IItemTextRightView>(R.id.item_waitservice_orderType)
        serviceType.setText("跨城单")
        // Runs last, so the views exist when the asynchronous response later reaches initView.
        initData()
    }

    private fun initData() {
        // If data is null, data?.id.toString() yields the text "null", and that is what the
        // request sends as orderId.
        val data = data
        Api.get().post(
            "passenger/order/inter/order/free/detail",
            mapOf("orderId" to data?.id.toString()).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<InterOrderMoney>(this,true){
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils","code = ${code} , msg = ${msg} ")
                }

                // let runs even when data is null, so the inner null check ensures initView only
                // runs with a real InterOrderMoney.
                override fun onSuccess(t: Resp<InterOrderMoney>?, msg: String?) {
                    t?.data.let {
                        if (it != null) {
                            initView(it)
                        }
                    }
                }
            })

    }
    /**
     * A null or empty coupon list shows a short toast and returns without creating a dialog.
     */
    fun showCouponDialog(orderMoney: InterOrderMoney) {
        if (orderMoney.listCouponDetail.isNullOrEmpty()){
            Toast.makeText(this,"未使用优惠卷",Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = OrderCouponListDialog()
        // The dialog reads the coupon list from its arguments under the key "data".
        dialog.withArguments(
            "data" to orderMoney.listCouponDetail
        )
        val fragmentManager = supportFragmentManager
        dialog.show(fragmentManager,"couponDialog")
    }

    // 为空、"null" 或 0 时显示 0.00，否则保留两位小数
    private fun formatPrice(price: String?): String {
        // The "null" check matters because callers pass values through toString(), which turns a
        // null into "null". For example, null or "0" gives "0.00", and "3.5" gives "3.50".
        if (price != null && price != "null" && price.isNotEmpty() && price.toDouble() != 0.0) {
            val format = DecimalFormat("0.00")
            // HALF_DOWN rounds an exact tie at the third decimal toward zero.
            format.roundingMode = RoundingMode.HALF_DOWN
            return format.format(price.toDouble())
        }
        return "0.00"
    }

    fun initView(orderMoney:InterOrderMoney?){
        tv_title.text = "费用明细"
        val payTitle = findViewById<TextDrabaleView>(R.id.activity_feedetail_payTitle)
        // Each tap flips the detail section between visible and gone and swaps the right-hand
        // arrow icon to match.
        payTitle.onClick {
            val feeDetail = findViewById<LinearLayout>(R.id.activity_feedetail_detail)
            if (feeDetail.visibility == View.VISIBLE) {
                gone(findViewById<LinearLayout>(R.id.activity_feedetail_detail))
                findViewById<TextDrabaleView>(R.id.activity_feedetail_payTitle)
                    .setDrawable(
                        resources.getDrawable(R.mipmap.icon_to_left3),
                        TextDrabaleView.DrawablePlace.RIGHT
                    )
            } else {
                visible(findViewById<LinearLayout>(R.id.activity_feedetail_detail))
                findViewById<TextDrabaleView>(R.id.activity_feedetail_payTitle)
                    .setDrawable(
                        resources.getDrawable(R.mipmap.icon_bottom3),
                        TextDrabaleView.DrawablePlace.RIGHT
                    )
            }
        }
        val payMoney = findViewById<TextView>(R.id.activity_feedetail_paymoney)
        // The total is formatted after toString(), so a null total still shows as 0.00.
        payMoney.text = "${formatPrice(orderMoney?.totalMoney.toString())}元"
        val charterPrice = findViewById<IItemTextRightView>(R.id.activity_feedetail_startmoney)
        // Only isCharter == 0 picks the first label; any other value, including null, picks the
        // second.
        charterPrice.setText("${if(orderMoney?.isCharter == 0){"拼车"} else {"包车"}}")
        val passengerCount = findViewById<IItemTextRightView>(R.id.activity_feedetail_mileagemoney)
        passengerCount.setText("${orderMoney?.count}人")
        val weightMoney= findViewById<IItemTextRightView>(R.id.activity_feedetail_timemoney)
        weightMoney.setText("${formatPrice(orderMoney?.routerMoney.toString())}元")
        val waitMoney = findViewById<IItemTextRightView>(R.id.activity_feedetail_waitmoney)
        waitMoney.setText("${formatPrice(orderMoney?.seatMoney.toString())}元")
        val pickRetatePrice = findViewById<IItemTextRightView>(R.id.item_waitservice_tradeNo)
        pickRetatePrice.setText("${orderMoney?.orderNo}")
        val disconnectPrice = findViewById<IItemTextRightView>(R.id.item_waitservice_orderTime)
        // createTime is forced non-null here before toTime formats it.
        disconnectPrice.setText("${toTime(orderMoney?.createTime!!)}")
        val couponMoney = findViewById<IItemTextRightView>(R.id.activity_feedetail_coupon)
        // couponAllMoney is passed without toString(), so a real null reaches formatPrice's null
        // check directly.
        couponMoney.setText("${formatPrice(orderMoney?.couponAllMoney)}元")
        // Tapping the coupon row opens the coupon dialog, or only the toast when no coupons were
        // used.
        couponMoney.onClick {
            showCouponDialog(orderMoney!!)
        }
        // Each known payType sets both an icon and a label; -1 also removes any left icon. A value
        // outside -1, 1, 2 and 10 leaves this view as the layout defines it.
        if (orderMoney?.payType == -1) {
            findViewById<TextDrabaleView>(R.id.item_waitservice_payType).setDrawable(
                null,
                TextDrabaleView.DrawablePlace.LEFT
            )
            findViewById<TextDrabaleView>(R.id.item_waitservice_payType).text = "未支付"
        } else if (orderMoney?.payType == 1) {
            findViewById<TextDrabaleView>(R.id.item_waitservice_payType).setDrawable(
                resources.getDrawable(R.mipmap.icon_zfb),
                TextDrabaleView.DrawablePlace.LEFT
            )
            findViewById<TextDrabaleView>(R.id.item_waitservice_payType).text = "支付宝支付"
        } else if (orderMoney?.payType == 2) {
            findViewById<TextDrabaleView>(R.id.item_waitservice_payType).setDrawable(
                resources.getDrawable(R.mipmap.icon_wx),
                TextDrabaleView.DrawablePlace.LEFT
            )
            findViewById<TextDrabaleView>(R.id.item_waitservice_payType).text = "微信支付"
        }else if (orderMoney?.payType == 10) {
            findViewById<TextDrabaleView>(R.id.item_waitservice_payType).setDrawable(
                resources.getDrawable(R.mipmap.icon_firmwallet),
                TextDrabaleView.DrawablePlace.LEFT
            )
            findViewById<TextDrabaleView>(R.id.item_waitservice_payType).text = "企业钱包"
        }
    }
}
