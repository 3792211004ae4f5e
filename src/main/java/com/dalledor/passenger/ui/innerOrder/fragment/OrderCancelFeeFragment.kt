/*
 * Shows the cancellation-fee screen for an in-city order and lets the passenger pay the fee. It
 * reads the current order from the shared RunOrderBeanUtils holder, fills the route, fee, vehicle
 * and driver views, and wires the pay, rules and customer-service buttons. Payment goes one of two
 * ways: through a confirmation dialog that posts straight to the inner pay endpoint, or through
 * OrderPayActivity started for a result. When a started activity returns, the order is fetched
 * again, written back into the holder and the views are redrawn. Each pay request posts a
 * PayRefreshBean on the EventBus, whether it succeeds or fails.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.dialog.ConfirmNoTitleDialog
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.models.event.PayRefreshBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.innerOrder.activity.OrderPayActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.ui.mine.activity.CancelRulesActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.fragment_order_cancelfee.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

class OrderCancelFeeFragment : BaseFragment() {
    /**
     * Request code used to start OrderPayActivity; onActivityResult ignores it and refreshes for
     * any returning activity.
     */
    val START_ACTIVITY_PAY = 1001
    /**
     * Resolved on first use, so every handler and render in this fragment reads and writes the
     * same holder instance returned by RunOrderBeanUtils.get().
     */
    val orderBeanUtils by lazy { RunOrderBeanUtils.get() }

    /**
     * Renders from the holder's current data first, then attaches the click handlers.
     */
    override fun initAcCreated(savedInstanceState: Bundle?) {
        super.initAcCreated(savedInstanceState)
        initView()
        initClick()
    }

    private fun initClick() {
        fragment_cancelfee_next.onClick {
            // Only states 6, 15 and 16 lead to payment; for any other state, tapping the button
            // does nothing.
            when (orderBeanUtils.state) {
                6, 15, 16 -> {
                    // The role is compared as an exact string, so enterprise passengers get the
                    // in-app confirmation and every other role goes to OrderPayActivity.
                    if (orderBeanUtils.passengerRole == "enterprise") {
                        firmPayConfirm()
                    } else {
                        // The result of this activity comes back through onActivityResult, which
                        // reloads the order.
                        startActivityForResult<OrderPayActivity>(START_ACTIVITY_PAY)
                    }
                }
            }
        }

        view_orderuppass_rules.onClick {
            // Converted to a string once here so the InnerRulesActivity and CancelRulesActivity
            // branches can pass it as an extra.
            val cityCode = orderBeanUtils.cityCode.toString()
            activity?.apply {
                // rule page to open; 4 is the in-city cancellation rules
                val ruleType = 4
                when (ruleType) {
                    0 -> {
                        val url = MyApplication.instance?.mAppBaseData?.generalRules + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (url.isNotEmpty()) {
                            val token = MMKV.defaultMMKV().getString(Const.token, "") ?: ""
                            startActivity<WebViewActivity>("url" to url + (if (url.contains("?")) "&token=" else "?token=") + token)
                        } else {
                            Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        }
                    }
                    1 -> {
                        val url = MyApplication.instance?.mAppBaseData?.interPriceRule + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (url.isNotEmpty()) {
                            val token = MMKV.defaultMMKV().getString(Const.token, "") ?: ""
                            startActivity<WebViewActivity>("url" to url + (if (url.contains("?")) "&token=" else "?token=") + token)
                        } else {
                            Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        }
                    }
                    2 -> startActivity<InnerRulesActivity>("type" to 0, "cityCode" to cityCode)
                    3 -> {
                        val url = MyApplication.instance?.mAppBaseData?.interCancelRules + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (url.isNotEmpty()) {
                            val token = MMKV.defaultMMKV().getString(Const.token, "") ?: ""
                            startActivity<WebViewActivity>("url" to url + (if (url.contains("?")) "&token=" else "?token=") + token)
                        } else {
                            Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        }
                    }
                    // With ruleType 4, this branch opens InnerRulesActivity with type 1 and the
                    // order's city code.
                    4 -> startActivity<InnerRulesActivity>("type" to 1, "cityCode" to cityCode)
                    5 -> {
                        val url = MyApplication.instance?.mAppBaseData?.userAgree + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (url.isNotEmpty()) {
                            startActivity<WebViewActivity>("url" to url)
                        } else {
                            Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        }
                    }
                    6 -> {
                        val url = MyApplication.instance?.mAppBaseData?.passengerPrivacy + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (url.isNotEmpty()) {
                            startActivity<WebViewActivity>("url" to url)
                        } else {
                            Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        }
                    }
                    7 -> {
                        val url = MyApplication.instance?.mAppBaseData?.pssengerAgree + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (url.isNotEmpty()) {
                            startActivity<WebViewActivity>("url" to url)
                        } else {
                            Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        }
                    }
                    8 -> {
                        val url = MyApplication.instance?.mAppBaseData?.parnterInvite
                        if (!url.isNullOrEmpty()) {
                            startActivity<WebViewActivity>("url" to "$url")
                        } else {
                            Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        }
                    }
                    9 -> startActivity<CancelRulesActivity>("cityCode" to cityCode)
                }
            }
        }

        view_orderuppass_service.onClick {
            // Uses the customer-service number from the app base data when both the data and the
            // field are non-null, and otherwise falls back to the service_phone string resource.
            callPhone(MyApplication.instance?.mAppBaseData?.customerService ?: resources.getString(R.string.service_phone), true, PhoneBean(PhoneTypeEnum.SERVICE_PHONE))
        }
    }

    fun firmPayConfirm() {
        // The confirmation dialog gets its message and button labels through fragment arguments,
        // and it is shown under the tag "cd" in the child fragment manager.
        val cd = ConfirmNoTitleDialog().withArguments("msg" to "使用企业余额支付？", "right" to "确定", "left" to "取消")
        cd.setDialogListener { action, _ ->
            if (action == 1) {
                // Pays with payType 10, which is sent to the server as the string "10".
                orderPay(10)
            }
        }
        cd.show(childFragmentManager, "cd")
    }

    /**
     * Posts the order id from the holder and the pay type, converted to a string, as the request
     * body to the inner pay endpoint.
     */
    fun orderPay(payType: Int) {
        defaultScheduler(Api.get().post("passenger/order/inner/pay", mapOf("orderId" to orderBeanUtils.id, "payType" to payType.toString()).toRequestBody()))
                .subscribe(object : RespSubscriber<PayResultBean>(this, true) {
                    // Returning true lets the subscriber toast pay errors; the error is also
                    // logged here.
                    override fun showToast(): Boolean {
                        return true
                    }

                    // After the base error handling has run, the error is logged, and a refresh
                    // event is still posted so that listeners reload the order state even after a
                    // failed payment.
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        val p = PayResultBean()
                        p.msg = msg
                        if (code == 99) {
                            p.is0Pay = true
                        }
                        EventBus.getDefault().post(PayRefreshBean(orderBeanUtils.id))
                    }

                    // The response body is not read here; listeners of PayRefreshBean are expected
                    // to pull the updated order themselves.
                    override fun onSuccess(resp: Resp<PayResultBean>?, msg: String?) {
                        EventBus.getDefault().post(PayRefreshBean(orderBeanUtils.id))

                    }


                })

    }


    /**
     * Reloads the order from the server and redraws the screen with the result.
     */
    fun getOrder() {
        val orderId = orderBeanUtils.id
        // Without an order id there is nothing to fetch, so no request is sent.
        if (orderId.isNullOrEmpty()) return
        defaultScheduler(Api.get().post("passenger/order/inner/info", mapOf("orderId" to orderId).toRequestBody()))
                .subscribe(object : RespSubscriber<RunOrderBean>(this, true) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    override fun onSuccess(resp: Resp<RunOrderBean>?, msg: String?) {
                        // A response with null data leaves both the holder and the views
                        // unchanged.
                        if (resp?.data != null) {
                            // Writes the fresh order into the shared holder before initView,
                            // because initView reads only from the holder.
                            orderBeanUtils.setData(resp.data!!)
                            initView()
                        }

                    }
                })
    }

    /**
     * Fills every view from the holder's current values and can be called again after a refresh,
     * since it only sets text, images and visibility.
     */
    private fun initView() {
        visible(view_orderuppass_textLL)
        gone(view_orderuppass_orderType)
        view_cancelfee_startAdd.setText(orderBeanUtils.depAddress.toString())
        view_cancelfee_endAdd.setText(orderBeanUtils.destAddress.toString())
        // An isAppointmentOrder value of exactly 1 picks the appointment label; any other value,
        // including null, picks the real-time label.
        view_cancelfee_ordertype.text = if (orderBeanUtils.isAppointmentOrder == 1) "市内预约单" else "市内实时单"
        // A null cancelMoney is shown as 0.0 in the fee hint.
        view_orderuppass_hint.text = "需支付违约金${orderBeanUtils.cancelMoney ?: 0.0}元！"
        visible(view_orderuppass_rules)
        view_orderuppass_text.text = "我们将继续努力，为您创造更好的出行环境！"
        view_orderuppass_text2.text = ""


        //显示司机及车辆信息
        view_cancelfee_car_id.text = orderBeanUtils.vehicleNo.toString()
        // Model and colour are joined with a middle dot, and the driver name on the next line gets
        // a trailing dot before the order count.
        view_cancelfee_cartype.text = orderBeanUtils.vehicleModel + "·" + orderBeanUtils.vehicleColor
        view_cancelfee_name.text = orderBeanUtils.driverNickName + "·"
        // Falls back to "1" for the driver's order count and to a default fare-type label when
        // those fields are null.
        view_cancelfee_number.text = "${orderBeanUtils.driverOrderSum ?: "1"}单· ${orderBeanUtils.fareType ?: "经济型"}"
        // The avatar address is passed as a string URI to the image view.
        view_cancelfee_head.setImageURI(orderBeanUtils.driverAvatar.toString())
        view_cancelfee_ordertype.text = if (orderBeanUtils.isAppointmentOrder == 1) "市内预约单" else "市内实时单"
        visible(view_orderuppass_service)
    }

    /**
     * Refetches the order for any request code and any result code, so it also runs after a
     * cancelled payment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getOrder()
    }

    override fun onFirstVisibleToUser() {
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_order_cancelfee

    }

}
