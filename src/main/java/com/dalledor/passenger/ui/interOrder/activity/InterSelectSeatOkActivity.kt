/*
 * Shows the confirmation screen for an inter-city order whose seat was just reserved. It loads the
 * order and its fare from the server, and lets the passenger pay, cancel or open the fee
 * breakdown. On creation it posts an InterCreateOrderOkBean event. initData then sends two
 * independent requests: the order info fills the route, driver and passenger views and starts a
 * five-minute payment countdown, and the fee detail fills the price and coupon lines. Every
 * request uses the "id" extra from the launching intent. After a successful payment the order is
 * fetched again, passed to InterOrderBeanUtlis, and the screen switches to RunInterOrderActivity.
 */
package com.dalledor.passenger.ui.interOrder.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.TextView

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView

import com.facebook.drawee.view.SimpleDraweeView
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.InterOrderMoney
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.InterCreateOrderOkBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.interOrder.run.InterOrderBeanUtlis
import com.dalledor.passenger.ui.interOrder.run.RunInterOrderActivity
import com.dalledor.passenger.ui.mine.activity.InterFeeDetailActivity
import com.dalledor.passenger.utils.toRequestBody

import java.math.RoundingMode
import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast

class InterSelectSeatOkActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interseatok)
        // Posted before any data loads, so subscribers hear about the order as soon as this screen
        // opens, whether or not the later requests succeed.
        EventBus.getDefault().post(InterCreateOrderOkBean())
        tv_title.text = "占座成功"
        tv_right.text = "取消订单"
        // initData runs before initClick, but its results arrive asynchronously. A tap on pay
        // before the fee request returns passes a null orderMoney as "bean".
        initData()
        initClick()
     }

    private fun initClick() {
        findViewById<TextView>(R.id.ac_selectok_next).onClick {
            // START_ACTIVITY_PAY tags this launch so onActivityResult can recognise the return
            // from payment.
            startActivityForResult<InterOrderPayActivity>(START_ACTIVITY_PAY,"bean" to orderMoney)
        }
        tv_right.onClick {
            // On a successful cancel the passenger moves to InterCancelOkActivity with the same
            // order id and this screen closes. On failure the base error handling runs, the error
            // is logged and the screen stays open.
            val orderId = id.toString()
            if (orderId.isNotEmpty()){  //调用取消订单接口
                Api.get().post(
                        "passenger/order/inter/cancel",
                        mapOf(
                                "orderId" to orderId,
                                "reason" to "Android"
                        ).toRequestBody()
                )
                        .defaultScheduler()
                        .subscribe(object : RespSubscriber<InterOrderInfoBean?>(this@InterSelectSeatOkActivity, true) {
                            override fun showToast() = true
                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                Log.e("utils", "code = $code , msg = $msg ")
                            }
                            override fun onSuccess(resp: Resp<InterOrderInfoBean?>?, message: String?) {
                                startActivity<InterCancelOkActivity>("orderId" to id)
                                finish()
                            }
                        })
            }else if (false){
                startActivity<InterCancelOkActivity>("orderId" to id)
                finish()
            }
         }
        findViewById<TextView>(R.id.ac_selectok_money_info).onClick {
            getOrderInfo()
        }
    }

    /**
     * Fetches the order info again each time the fee link is tapped, then opens
     * InterFeeDetailActivity with the result under "data". An empty id shows a toast and still
     * sends the request, with "" as orderId.
     */
    fun getOrderInfo(){
        if (id.isNullOrEmpty()) toast("未获取到订单数据")
        Api.get().post(
                "passenger/order/inter/order/info",
                mapOf(
                        "orderId" to (id?:"")
                ).toRequestBody()
        )
                .defaultScheduler()
                .subscribe(object : RespSubscriber<InterOrderInfoBean?>(this, true) {
                    override fun showToast() = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        // The fee detail screen opens even when the request fails, with a null
                        // "data" extra.
                        startActivity<InterFeeDetailActivity>("data" to null)
                    }
                    override fun onSuccess(resp: Resp<InterOrderInfoBean?>?, message: String?) {
                        if (resp?.data != null) {
                            startActivity<InterFeeDetailActivity>("data" to resp?.data)
                        } else {
                            startActivity<InterFeeDetailActivity>("data" to resp?.data)
                        }
                    }
                })
    }

    /**
     * Read lazily on first use, which is after onCreate, so the intent is available. It is null
     * when the launching intent carries no "id" extra.
     */
    val id by lazy { intent.getStringExtra("id") }
    /**
     * Set only when initData's order request returns data. setOrderView and setCountdown read it.
     */
    var orderBean: InterOrderInfoBean? = null
        /**
         * Set only when the fee detail request returns data. Until then the pay button passes
         * null.
         */
        var orderMoney:InterOrderMoney?=null
    /**
     * The two requests may complete in either order, and each updates only its own field and
     * views. A failed or empty order response shows a toast and closes the screen. A failed or
     * empty fee response only shows a toast, so the page stays without a price.
     */
    private fun initData() {
        Api.get().post(
                "passenger/order/inter/order/info",
                mapOf(
                        "orderId" to id.toString()
                ).toRequestBody()
        )
                .defaultScheduler()
                .subscribe(object : RespSubscriber<InterOrderInfoBean?>(this, true) {
                    override fun showToast() = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        toast("获取订单数据出错")
                        finish()
                    }
                    override fun onSuccess(resp: Resp<InterOrderInfoBean?>?, message: String?) {
                        if (resp?.data != null) {
                            orderBean = resp?.data
                            setOrderView()
                        } else {
                            val mm = resp?.data
                            toast("获取订单数据出错")
                            finish()
                        }
                    }
                })


        Api.get().post(
                "passenger/order/inter/order/free/detail",
                mapOf(
                        "orderId" to id.toString()
                ).toRequestBody()
        )
                .defaultScheduler()
                .subscribe(object : RespSubscriber<InterOrderMoney?>(this, true) {
                    override fun showToast() = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        toast("获取订单金额出错")
                    }
                    override fun onSuccess(resp: Resp<InterOrderMoney?>?, message: String?) {
                        if (resp?.data != null) {
                            orderMoney = resp?.data
                            setOrderMoneyView()
                        } else {
                            val mm = resp?.data
                            toast("获取订单金额出错")
                        }
                    }
                })


    }

    /**
     * Must run after orderBean is set. Only useCarType 1 touches the contact name and phone views,
     * and each is shown only when its value is non-empty. The countdown starts here, so it runs
     * only once the order info has arrived.
     */
    fun  setOrderView(){
        findViewById<TextDrabaleView>(R.id.ac_selectok_start_name).text = orderBean?.depAddress.toString()
         findViewById<TextDrabaleView>(R.id.ac_selectok_end_name).text = orderBean?.destAddress.toString()
         findViewById<TextView>(R.id.view_selectok_carId).text = orderBean?.vehicleNo.toString()
         findViewById<TextView>(R.id.view_selectok_carName).text = "${orderBean?.driverName}|${orderBean?.color}| ${orderBean?.model}"
         findViewById<TextView>(R.id.view_selectok_time).text = "出发时间 : ${orderBean?.ridingTime?.toTime("MM月dd日 HH:mm")}"
         findViewById<TextView>(R.id.view_selectok_num).text = "乘车人数 : ${orderBean?.count} 人"
         findViewById<SimpleDraweeView>(R.id.view_selectok_head).setImageURI(orderBean?.avatar)
        when(orderBean?.useCarType){
            1->{ //代人
                if (orderBean?.linkMan.isNullOrEmpty())findViewById<TextView>(R.id.view_selectok_link_name).gone() else {
                    findViewById<TextView>(R.id.view_selectok_link_name).visible()
                    findViewById<TextView>(R.id.view_selectok_link_name).text = "乘车人 ${orderBean?.linkMan}"
                }
                if (orderBean?.linkPhone.isNullOrEmpty())findViewById<TextView>(R.id.view_selectok_link_phone).gone() else {
                    findViewById<TextView>(R.id.view_selectok_link_phone).visible()
                    findViewById<TextView>(R.id.view_selectok_link_phone).text = "乘车人电话 ${orderBean?.linkPhone}"
                }
            }
        }
        setCountdown()
    }

    fun  setOrderMoneyView(){
        findViewById<TextView>(R.id.ac_selectok_money).text = run {
            val age = orderMoney?.totalMoney.toString()
            val rel = when (age) {
                "null", null -> {
                    "0.00"
                }
                "" -> {
                    "0.00"
                }
                else -> {
                    // Zero prints as "0.00" without formatting. The second test also matches 0.0,
                    // and -0.0 equals 0.0 in this comparison, so both zeros take this branch.
                    if ((age.toDouble() == 0.toDouble()) || (age.toDouble() == -0.toDouble())) {
                        "0.00"
                    } else {
                        val df = DecimalFormat("0.00")
                        // HALF_DOWN rounds exact ties toward zero. For example, 0.125 becomes
                        // "0.12", while 7 becomes "7.00" and 12.5 becomes "12.50".
                        df.roundingMode = RoundingMode.HALF_DOWN
                        df.format(
                                age.toDouble()
                        )
                    }
                }
            }
            rel
        }
        // The coupon line and fee-detail link appear only when listCouponDetail has entries.
        // Otherwise they keep the visibility set in the layout.
        if(!orderMoney?.listCouponDetail.isNullOrEmpty()){
            findViewById<TextView>(R.id.ac_selectok_money_info).visible()
            findViewById<TextView>(R.id.ac_selectok_coupon).visible()
            findViewById<TextView>(R.id.ac_selectok_coupon).text = "优惠券-${orderMoney?.couponAllMoney}元"
        }
    }
    /**
     * The deadline is createTime plus 300000 ms, or now plus five minutes when createTime is null.
     * For example, an order created two minutes ago gives a 179999 ms timer, whose first tick
     * shows 179 s as "02:59". When the deadline has already passed, no timer starts and the label
     * is left unchanged.
     */
    fun setCountdown(){
        val nowMmillis = System.currentTimeMillis()
        val overTime = (orderBean?.createTime ?: nowMmillis) + 5 * 60 * 1000
        val countduwn = object : CountDownTimer(overTime - nowMmillis - 1, 1000) {
            override fun onFinish() {
                // Closes the screen when the payment window runs out.
                finish()
            }
            override fun onTick(millisUntilFinished: Long) {
                val m = millisUntilFinished / 1000
                val minutes = m / 60
                // Whole seconds are split for display. For example, 179 gives minutes 2 and
                // seconds 59.
                val seconds = m % 60
                "${setTimeStr(minutes)}:${setTimeStr(seconds)}".also { findViewById<TextView>(R.id.ac_selectok_paytime).text = it }
            }
        }
        if (overTime-nowMmillis>0){
            countDownTimer?.cancel()
            countDownTimer = countduwn
            countduwn.start()
        }

    }
    /**
     * Pads values below 10 to two digits, so 5 becomes "05" and 12 stays "12". The countdown only
     * passes non-negative values.
     */
    fun setTimeStr(num:Long):String{
        return if (num<10)"0$num" else "$num"
    }
    private var countDownTimer: CountDownTimer? = null
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }
    val START_ACTIVITY_PAY :Int =1001
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            START_ACTIVITY_PAY -> {
                // Only a successful payment result refetches the order. Cancelled or failed
                // payment leaves this screen and its countdown running.
                if (resultCode == RESULT_OK) {
                    getOrder()
                }
            }
        }
    }
    /**
     * Called after payment to load the order's current state. It moves on only when the response
     * has data and InterOrderBeanUtlis accepts it, since setData returns a Boolean.
     * RunInterOrderActivity starts with no extras, so it depends on the order stored in
     * InterOrderBeanUtlis. When the condition fails, or the request errors, this screen stays
     * open.
     */
    fun  getOrder() {
        Api.get().post(
                "passenger/order/inter/order/info",
                mapOf(
                        "orderId" to (id?:"")
                ).toRequestBody()
        )
                .defaultScheduler()
                .subscribe(object : RespSubscriber<InterOrderInfoBean?>(this, true) {
                    override fun showToast() = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                    override fun onSuccess(resp: Resp<InterOrderInfoBean?>?, message: String?) {
                        if (resp?.data != null) {
                            val mData = resp?.data
                            if (mData != null && InterOrderBeanUtlis.get().setData(mData)) {
                                InterOrderBeanUtlis.get().setData(mData)
                                startActivity<RunInterOrderActivity>()
                                finish()
                            }
                        } else {
                            val mData = resp?.data
                            if (mData != null && InterOrderBeanUtlis.get().setData(mData)) {
                                InterOrderBeanUtlis.get().setData(mData)
                                startActivity<RunInterOrderActivity>()
                                finish()
                            }
                        }
                    }

                })

    }
}
