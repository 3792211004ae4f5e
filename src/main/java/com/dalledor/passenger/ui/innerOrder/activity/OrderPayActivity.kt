/*
 * Runs the payment screen for the order held by RunOrderBeanUtils. onCreate registers a pay
 * listener with PayAndAuthUtils, shows the amount due and preselects the wx option. The submit
 * button posts the chosen payType to the pay endpoint. The reply either ends the screen at once or
 * hands the returned data to PayAndAuthUtils.weChatPay or aliPay. Completion comes back by three
 * routes: a "99" reply or error code 99, the listener's onPaySuccess, or a sticky WxPayResultBean
 * event. onDestroy undoes the listener registration made in onCreate.
 */
package com.dalledor.passenger.ui.innerOrder.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler

import com.dalledor.passenger.R
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.models.event.PayRefreshBean
import com.dalledor.passenger.models.event.WxPayResultBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.utils.pay.PayAndAuthUtils
import com.dalledor.passenger.utils.pay.PayListener
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.widget.TextRightSelectView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

class OrderPayActivity : TitleActivity() {

    /**
     * Created on first access from RunOrderBeanUtils.get(). The screen reads id, state, serviceFee
     * and payMoney from it.
     */
    val orderBeanUtils: RunOrderBeanUtils by lazy { RunOrderBeanUtils.get() }
    /**
     * Holds 0 when nothing is selected, 1 for zfb and 2 for wx. initView sets it to 2, and the
     * check listeners change it.
     */
    var payType = 0

    /**
     * Added in onCreate and removed in onDestroy, so callbacks only reach this activity while it
     * exists.
     */
    var listener: PayListener = object : PayListener {

        override fun onNoPay(msg: String?) {
        }

        override fun onPaySuccess() {
            val id = orderBeanUtils.id

            // With a null or empty order id, no request is sent and the screen stays open.
            if (id == null || id.isEmpty()) return

            // After a successful payment, fetches the order info again before closing the screen.
            Api.get().post("passenger/order/inner/info", mapOf("orderId" to id).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<RunOrderBean>(this@OrderPayActivity, true) {
                    override fun showToast(): Boolean = true

                    override fun onSuccess(resp: Resp<RunOrderBean>?, json: String?) {
                        // A reply without data returns silently, so the activity stays open.
                        if ((resp?.data) == null) return
                        val bean = resp.data!!
                        // Tells other EventBus subscribers which order to refresh. This happens
                        // before the screen finishes.
                        EventBus.getDefault().post(PayRefreshBean(orderBeanUtils.id))
                        orderBeanUtils.setData(bean)
                        finish()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                })
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orderpay)

        initEventBus()

        PayAndAuthUtils.initWeChatPay(this)
        PayAndAuthUtils.addPayListener(listener)

        initView()
        initClick()
    }


    private fun initClick() {
        // The two checks behave as a radio pair: checking one clears the other and sets payType.
        // For example, with wx checked, checking zfb clears wx and sets payType to 1. Unchecking a
        // box sets payType to 0.
        findViewById<TextRightSelectView>(R.id.activity_orderpay_wxCheck).setOnClickListener { _, _ ->
            if (findViewById<TextRightSelectView>(R.id.activity_orderpay_wxCheck).checked) {
                findViewById<TextRightSelectView>(R.id.activity_orderpay_zfbCheck).checked = false
                payType = 2
            } else {
                payType = 0
            }
        }
        findViewById<TextRightSelectView>(R.id.activity_orderpay_zfbCheck).setOnClickListener { _, _ ->
            if (findViewById<TextRightSelectView>(R.id.activity_orderpay_zfbCheck).checked) {
                findViewById<TextRightSelectView>(R.id.activity_orderpay_wxCheck).checked = false
                payType = 1
            } else {
                payType = 0
            }
        }

        findViewById<TextView>(R.id.activity_cancelok_next).onClick {
            // With 0, only a toast is shown. With 2, the wx pay request is sent only if
            // checkSupportWeChat passes here first.
            when (payType) {
                0 -> {
                    Toast.makeText(this@OrderPayActivity, "请选择支付方式!", Toast.LENGTH_SHORT).show()
                }
                1 -> {
                    zfbPay()
                }
                2 -> {
                    if (PayAndAuthUtils.checkSupportWeChat(baseContext)) {
                        wxPay()
                    } else {
                        Toast.makeText(this@OrderPayActivity, "请先安装最新版本微信", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    fun initView() {
        initLeft()
        tv_title.text = "支付方式"

        // States 15 and 16 show serviceFee, and every other state shows payMoney. For example,
        // state 16 with serviceFee 5 displays "￥5".
        val money:String = when (orderBeanUtils.state) {
            15, 16 -> "￥${orderBeanUtils.serviceFee}"
            else -> "￥${orderBeanUtils.payMoney}"
        }
        findViewById<TextView>(R.id.activity_cancelok_money).text = money
        findViewById<TextRightSelectView>(R.id.activity_orderpay_wxCheck).checked = true

        payType = 2
    }


    /**
     * 微信支付
     */
    fun wxPay() {
        // The order id is sent as stored, with payType as the string "2", matching the local
        // payType value.
        Api.get().post("passenger/order/inner/pay", mapOf("orderId" to orderBeanUtils.id, "payType" to "2").toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<PayResultBean>(this@OrderPayActivity, true) {
                // Returns false, while the info request in onPaySuccess returns true. Error text
                // here is shown by onError's own toast.
                override fun showToast(): Boolean = false

                override fun onSuccess(resp: Resp<PayResultBean>?, json: String?) {
                    val bean = resp?.data
                    if (bean == null) {
                        Toast.makeText(this@OrderPayActivity, "获取支付信息出错", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // A payType of "99" ends payment without launching wx: it sets RESULT_OK and
                    // finishes.
                    if (bean.payType == "99") {
                        Toast.makeText(this@OrderPayActivity, "支付成功", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        return
                    }

                    // Support is checked again, because the reply may come after the earlier
                    // check.
                    if (PayAndAuthUtils.checkSupportWeChat(this@OrderPayActivity)) {
                        PayAndAuthUtils.weChatPay(bean)
                    } else {
                        Toast.makeText(this@OrderPayActivity, "当前微信不支持支付", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    val errBean = PayResultBean()
                    errBean.msg = msg
                    // Code 99 is handled like the "99" reply: RESULT_OK and finish. Any other code
                    // toasts the server message.
                    if (code == 99) {
                        errBean.is0Pay = true
                    }

                    if (errBean.is0Pay) {
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        Toast.makeText(this@OrderPayActivity, errBean.msg.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    /**
     * 支付宝支付
     */
    fun zfbPay() {
        // Same flow as wxPay with payType "1". A reply without data shows an error toast.
        Api.get().post("passenger/order/inner/pay", mapOf("orderId" to orderBeanUtils.id, "payType" to "1").toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<PayResultBean>(this@OrderPayActivity, true) {
                override fun showToast(): Boolean = false

                override fun onSuccess(resp: Resp<PayResultBean>?, json: String?) {
                    val bean = resp?.data
                    if (bean == null) {
                        Toast.makeText(this@OrderPayActivity, "获取支付信息出错", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (bean?.payType == "99") {
                        Toast.makeText(this@OrderPayActivity, "支付成功", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        return
                    }

                    // Uses orderInfo from the reply, or "" when it is absent.
                    PayAndAuthUtils.aliPay(act, bean?.orderInfo ?: "")
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    val errBean = PayResultBean()
                    errBean.msg = msg
                    if (code == 99) {
                        errBean.is0Pay = true
                    }

                    if (errBean.is0Pay) {
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        Toast.makeText(this@OrderPayActivity, errBean.msg.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addPayListener and initWeChatPay calls in onCreate.
        PayAndAuthUtils.removePayListener(listener)
        PayAndAuthUtils.unregisterApp()
    }

    /**
     * Being sticky, it also receives the last WxPayResultBean posted before registration. It runs
     * on the main thread, so it can toast and finish. A type of "1" returns RESULT_OK; anything
     * else shows a failure toast and keeps the screen open.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun wxPaySuccess(bean: WxPayResultBean) {
        if (bean.type == "1") {
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
        }
    }

}
