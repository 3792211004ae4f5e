/*
 * Shows the refund details for one balance entry handed over through the launching intent. It
 * reads the entry, then picks one of two backend endpoints by its module code and fills the refund
 * amount, penalty amount, refund number and payment method views from the reply. Amounts are
 * normalised to two decimals, and missing or zero values show as "0.00". The network callbacks
 * write straight into the layout's synthetic views, so they rely on this activity's content view
 * having been set in onCreate before getOrder runs.
 */
package com.dalledor.passenger.ui.mine

import android.os.Bundle
import android.util.Log

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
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

import kotlinx.android.synthetic.main.activity_refund.*

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Screen that only displays data. Nothing here posts a refund or changes the order.
 */
class RefundFeeActivity : TitleActivity() {
    /**
     * Read lazily on first access, so the intent extra is parsed once and every later read in the
     * callbacks sees the same object. It is null when the extra is absent, and every use goes
     * through safe calls.
     */
    val data:FirmBalanceDetailBean.BalanceDetail? by lazy { intent.getParcelableExtra<FirmBalanceDetailBean.BalanceDetail>("data") }
    /**
     * The content view must be set before initView and initData, because both touch the synthetic
     * view properties of activity_refund.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund)
        initView()
        initData()
    }

    private fun initView() {
        tv_title.text = "退款明细"
    }

    private fun initData() {

        getOrder()
    }

    /**
     * Picks the request by data.moduleName: module 1 uses the inner-order endpoint and any other
     * value, including a null entry, uses the free-detail endpoint. Both paths end by calling
     * setPayType with whatever pay type is known.
     */
    fun getOrder() {
        if(data?.moduleName == 1){
            // A null orderId becomes the literal text "null" here. The check below keeps that text
            // from being sent on this path.
            val orderId = data?.orderId.toString()
            // Without an order id there is nothing to query, so the views get zero amounts and no
            // payment method.
            if(data?.orderId.isNullOrEmpty()){
                if (null == "0.0") {
                    ac_refund_breachMoney.gone()
                } else {
                    ac_refund_refundMoney.setText("0.00")
                    ac_refund_num.text = null.toString()
                    ac_refund_breachMoney.setText("0.00")
                    setPayType(null)
                }
            }else{
                // The order id goes as a request body built from a one-entry map. The reply is
                // parsed as RunOrderBean.
                Api.get().post("passenger/order/inner/info", mapOf("orderId" to orderId).toRequestBody())
                    .defaultScheduler()
                    .subscribe(object : RespSubscriber<RunOrderBean>(this, true) {
                        override fun showToast(): Boolean {
                            return true
                        }
                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = ${code} , msg = ${msg} ")
                        }
                        override fun onSuccess(resp: Resp<RunOrderBean>?, msg: String?) {
                            // A reply with no data body takes the same zero-filled display as a
                            // missing order id.
                            if (resp?.data !=null){
                                if (resp?.data?.cancelMoney?.length ?: 0 == 0 && resp?.data?.cancelMoney == "0.0" ) {
                                    ac_refund_breachMoney.gone()
                                } else {
                                    // Null, the text "null", an empty string or a numeric zero all
                                    // show "0.00". Other values go through DecimalFormat "0.00"
                                    // with HALF_DOWN. For example, "3" shows "3.00" and "0.125"
                                    // shows "0.12", because an exact tie rounds toward zero.
                                    ac_refund_refundMoney.setText(if (resp?.data?.refundMoney == null || resp?.data?.refundMoney == "null" || resp?.data?.refundMoney?.length == 0 || resp?.data?.refundMoney?.toDouble() == 0.0) "0.00" else run { var df = DecimalFormat("0.00");df.roundingMode = RoundingMode.HALF_DOWN;df.format(resp?.data?.refundMoney?.toDouble()) })
                                    // When refundNo is absent, toString shows the text "null".
                                    ac_refund_num.text = resp?.data?.refundNo.toString()
                                    ac_refund_breachMoney.setText(if (resp?.data?.cancelMoney == null || resp?.data?.cancelMoney == "null" || resp?.data?.cancelMoney?.length == 0 || resp?.data?.cancelMoney?.toDouble() == 0.0) "0.00" else run { var df = DecimalFormat("0.00");df.roundingMode = RoundingMode.HALF_DOWN;df.format(resp?.data?.cancelMoney?.toDouble()) })
                                    setPayType(resp?.data?.payType)
                                }

                            }else{
                                if (null == "0.0") {
                                    ac_refund_breachMoney.gone()
                                } else {
                                    ac_refund_refundMoney.setText("0.00")
                                    ac_refund_num.text = null.toString()
                                    ac_refund_breachMoney.setText("0.00")
                                    setPayType(null)
                                }
                            }


                        }
                    })
            }
        }else{
            // This branch does not check the id for emptiness. A null orderId is sent as the text
            // "null".
            val orderId = data?.orderId.toString()
            Api.get().post("passenger/order/inter/order/free/detail", mapOf("orderId" to orderId).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<InterOrderMoney>(this, true) {
                    override fun showToast(): Boolean {
                        return true
                    }
                    // On failure the screen still fills every field. Amounts show "0.00", and
                    // order type and creation time come from the intent entry, since no response
                    // exists.
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = ${code} , msg = ${msg} ")
                        ac_refund_breachMoney.setText(if ("0.00" == "null" || "0.00" == "null" || "0.00".length == 0 || "0.00".toDouble() == 0.0) "0.00" else run { var df = DecimalFormat("0.00");df.roundingMode = RoundingMode.HALF_DOWN;df.format("0.00".toDouble()) })
                        ac_refund_num.text =  "null"
                        ac_refund_refundMoney.setText(if ("null" == "null" || "null" == "null" || "null".length == 0 || "null".toDouble() == 0.0) "0.00" else run { var df = DecimalFormat("0.00");df.roundingMode = RoundingMode.HALF_DOWN;df.format("null".toDouble()) })
                        ac_refund_orderType.setText(data?.orderTypeText.toString())
                        // createTime is converted to Long and formatted as year-month-day
                        // hour:minute. A null createTime shows "null".
                        ac_refund_createTime.setText(data?.createTime?.toLong()?.toTime("yyyy-MM-dd HH:mm").toString())
                        ac_refund_num.text = null.toString()
                        setPayType(null)
                    }

                    // Order type and creation time always come from the intent entry, not from the
                    // response. Only the amounts, refund number and pay type come from
                    // InterOrderMoney.
                    override fun onSuccess(resp: Resp<InterOrderMoney>?, msg: String?) {
                        if (resp?.data !=null){
                            ac_refund_breachMoney.setText(if (resp?.data?.cancelMoney == null || resp?.data?.cancelMoney == "null" || resp?.data?.cancelMoney?.length == 0 || resp?.data?.cancelMoney?.toDouble() == 0.0) "0.00" else run { var df = DecimalFormat("0.00");df.roundingMode = RoundingMode.HALF_DOWN;df.format(resp?.data?.cancelMoney?.toDouble()) })
                            ac_refund_num.text = resp?.data?.refundNo.toString()
                            // refundMoney is turned into text before the checks, so a null value
                            // becomes "null" and matches the second test, showing "0.00".
                            ac_refund_refundMoney.setText(if (resp?.data?.refundMoney.toString() == null || resp?.data?.refundMoney.toString() == "null" || resp?.data?.refundMoney.toString().length == 0 || resp?.data?.refundMoney.toString().toDouble() == 0.0) "0.00" else run { var df = DecimalFormat("0.00");df.roundingMode = RoundingMode.HALF_DOWN;df.format(resp?.data?.refundMoney.toString().toDouble()) })
                            ac_refund_orderType.setText(data?.orderTypeText.toString())
                            ac_refund_createTime.setText(data?.createTime?.toLong()?.toTime("yyyy-MM-dd HH:mm").toString())
                            ac_refund_num.text = resp?.data?.refundNo.toString()
                            setPayType(resp?.data?.payType)
                        }else{
                            ac_refund_breachMoney.setText(if (resp?.data?.cancelMoney == null || resp?.data?.cancelMoney == "null" || resp?.data?.cancelMoney?.length == 0 || resp?.data?.cancelMoney?.toDouble() == 0.0) "0.00" else run { var df = DecimalFormat("0.00");df.roundingMode = RoundingMode.HALF_DOWN;df.format(resp?.data?.cancelMoney?.toDouble()) })
                            ac_refund_num.text = resp?.data?.refundNo.toString()
                            ac_refund_refundMoney.setText(if (resp?.data?.refundMoney.toString() == null || resp?.data?.refundMoney.toString() == "null" || resp?.data?.refundMoney.toString().length == 0 || resp?.data?.refundMoney.toString().toDouble() == 0.0) "0.00" else run { var df = DecimalFormat("0.00");df.roundingMode = RoundingMode.HALF_DOWN;df.format(resp?.data?.refundMoney.toString().toDouble()) })
                            ac_refund_orderType.setText(data?.orderTypeText.toString())
                            ac_refund_createTime.setText(data?.createTime?.toLong()?.toTime("yyyy-MM-dd HH:mm").toString())
                            ac_refund_num.text = resp?.data?.refundNo.toString()
                            setPayType(resp?.data?.payType)
                        }

                    }

                })
        }
    }

    /**
     * Maps pay type codes to an icon and label: 1 and 2 are the two mobile wallets, 10 is the
     * enterprise wallet, and -1 is unpaid. Any other value, including null, matches no branch and
     * leaves the view exactly as it was.
     */
    fun setPayType(payType: Int?) {
        when (payType) {
            1 -> {
                ac_refund_payType.setDrawable(
                    resources.getDrawable(R.mipmap.icon_zfb),
                    TextDrabaleView.DrawablePlace.LEFT)
                ac_refund_payType.text = "支付宝支付"
            }
            2 -> {
                ac_refund_payType.setDrawable(
                    resources.getDrawable(R.mipmap.icon_wx),
                    TextDrabaleView.DrawablePlace.LEFT)
                ac_refund_payType.text = "微信支付"
            }
            10 -> {
                ac_refund_payType.setDrawable(
                    resources.getDrawable(R.mipmap.icon_firmwallet),
                    TextDrabaleView.DrawablePlace.LEFT)
                ac_refund_payType.text = "企业钱包"
            }
            -1 -> {
                // A null drawable removes any icon left from an earlier call, so the unpaid label
                // shows without one.
                ac_refund_payType.setDrawable(
                    null,
                    TextDrabaleView.DrawablePlace.LEFT)
                ac_refund_payType.text = "未支付"
            }
        }

    }
}
