/*
 * Shows the details of one fee record that arrives in the intent under "data", filling the views
 * for amount, creation time, number, order type and payment method. onCreate inflates the layout.
 * initView then fills the amount, time and number straight from the record. initData calls
 * getOrder, which posts to a city or a cross-city order endpoint depending on moduleName. When the
 * response comes back, it overwrites the number, payment type and order type, and the cross-city
 * path also overwrites the amount. setPayType is shared by every branch and turns a numeric
 * payment type into an icon and a label.
 */
package com.dalledor.passenger.ui.mine

import android.os.Bundle
import android.util.Log

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.models.FirmBalanceDetailBean
import com.dalledor.passenger.models.InterOrderMoney
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.activity_breach.*

import java.math.RoundingMode
import java.text.DecimalFormat

class BreachFeeActivity :TitleActivity() {

    /**
     * Resolved on first use, and null if the extra is missing. Every read goes through safe calls,
     * so a missing record shows fallback text such as "0.00元" or "null" rather than stopping the
     * screen.
     */
    val data: FirmBalanceDetailBean.BalanceDetail? by lazy {
        intent.getParcelableExtra<FirmBalanceDetailBean.BalanceDetail>("data")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_breach)
        initView()
        initData()
    }

    private fun initData() {
        getOrder()

    }

    private fun initView() {
        tv_title.text = "费用明细"

        ac_breach_money.setText( (if(!data?.money.isNullOrEmpty() && !data?.money.equals("null") && data?.money?.toDouble()!=0.0){
            DecimalFormat("0.00").let {
                it.roundingMode = RoundingMode.HALF_DOWN
                it.format(data?.money!!.toDouble())
            }
        }else{
            "0.00"
        }   )+"元")


        // createTime is text, so it is parsed to Long before being formatted with the pattern. A
        // null record or a null time shows the text "null".
        ac_breach_createTime.setText(data?.createTime?.toLong()?.toTime("yyyy-MM-dd HH:mm").toString())

        // This value is only the first thing shown. getOrder later replaces this view with the
        // order's tradeNo or with "null".
        ac_breach_num.setText(data?.serialNumber.toString())

    }

    fun getOrder(){
        // moduleName 1 selects the city endpoint. Any other value, including a null record, takes
        // the cross-city branch.
        if (data?.moduleName==1){
            //市内
            val orderId = data?.orderId
            // With no order id, no request is made. The screen falls back to the appointment
            // label, and setPayType(null) leaves the payment view untouched.
            if (orderId.isNullOrEmpty()){
                setPayType(null)
                ac_breach_num.setText("null")
                ac_breach_orderType.setText("市内"+"(预约单)")
            }else{
                Api.get().post(
                    "passenger/order/inner/info",
                    mapOf("orderId" to orderId).toRequestBody()
                ).defaultScheduler().subscribe(
                    object : RespSubscriber<RunOrderBean>(this,true) {
                        override fun showToast(): Boolean {
                            return true
                        }
                        override fun onSuccess(resp: Resp<RunOrderBean>?, msg: String?) {
                            if (resp?.data!=null){
                                val data = resp?.data
                                setPayType(data?.payType)
                                ac_breach_num.setText(data?.tradeNo.toString())
                                // isAppointmentOrder 0 gives the real-time label. Any other value
                                // gives the appointment label.
                                ac_breach_orderType.setText("市内"+(if (data != null && data.isAppointmentOrder==0) "(实时单)"  else "(预约单)"))
                            }else{
                                setPayType(null)
                                ac_breach_num.setText("null")
                                ac_breach_orderType.setText("市内"+"(预约单)")
                            }
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = $code , msg = $msg ")
                        }
                    }
                )
            }

        }else{
            //跨城
            Api.get().post(
                "passenger/order/inter/order/free/detail",
                mapOf("orderId" to data?.orderId.toString()).toRequestBody()
            ).defaultScheduler().subscribe(
                object : RespSubscriber<InterOrderMoney>(this,true) {
                    override fun showToast(): Boolean {
                        return true
                    }
                    override fun onSuccess(resp: Resp<InterOrderMoney>?, msg: String?) {
                        if (resp?.data!=null){
                            val data = resp?.data

                            // cancelMoney replaces the amount from initView using the same
                            // two-decimal HALF_DOWN rules, but without the 元 suffix.
                            ac_breach_money.setText(if(!data?.cancelMoney.isNullOrEmpty() && !data?.cancelMoney.equals("null") && data?.cancelMoney?.toDouble()!=0.0){
                                DecimalFormat("0.00").let {
                                    it.roundingMode = RoundingMode.HALF_DOWN
                                    it.format(data?.cancelMoney!!.toDouble())
                                }
                            }else{
                                "0.00"
                            }   )

                            ac_breach_num.setText(data?.tradeNo.toString())
                            setPayType(data?.payType)
                            ac_breach_orderType.setText("跨城单")
                        }else{
                            // In this branch resp.data is null, so every safe call yields null.
                            // The result is "0.00", the text "null" for the number, an unchanged
                            // payment view and the cross-city label.
                            val data = resp?.data

                            ac_breach_money.setText(if(!data?.cancelMoney.isNullOrEmpty() && !data?.cancelMoney.equals("null") && data?.cancelMoney?.toDouble()!=0.0){
                                DecimalFormat("0.00").let {
                                    it.roundingMode = RoundingMode.HALF_DOWN
                                    it.format(data?.cancelMoney!!.toDouble())
                                }
                            }else{
                                "0.00"
                            }   )

                            ac_breach_num.setText(data?.tradeNo.toString())
                            setPayType(data?.payType)
                            ac_breach_orderType.setText("跨城单")
                        }


                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        // A failed cross-city request shows the same fallback values as an empty
                        // response.
                        ac_breach_money.setText("0.00")
                        ac_breach_num.setText("null")
                        setPayType(null)
                        ac_breach_orderType.setText("跨城单")
                    }
                }
            )
        }
    }

    /**
     * Maps 1 to Alipay, 2 or 3 to WeChat, 10 to the company wallet, and -1 to an unpaid label with
     * the icon cleared. Null or any other value matches no branch, so the view keeps whatever it
     * already shows.
     */
    fun setPayType(payType : Int?){
        when(payType){
            1->{
                ac_breach_payType.setDrawable(resources.getDrawable(R.mipmap.icon_zfb), TextDrabaleView.DrawablePlace.LEFT)
                ac_breach_payType.setText("支付宝支付")
            }
            2,3->{
                ac_breach_payType.setDrawable(resources.getDrawable(R.mipmap.icon_wx), TextDrabaleView.DrawablePlace.LEFT)
                ac_breach_payType.setText("微信支付")
            }
            10->{
                ac_breach_payType.setDrawable(resources.getDrawable(R.mipmap.icon_firmwallet), TextDrabaleView.DrawablePlace.LEFT)
                ac_breach_payType.setText("企业钱包")
            }
            -1->{
                ac_breach_payType.setDrawable(null,TextDrabaleView.DrawablePlace.LEFT)
                ac_breach_payType.setText("未支付")
            }
        }
    }
}
