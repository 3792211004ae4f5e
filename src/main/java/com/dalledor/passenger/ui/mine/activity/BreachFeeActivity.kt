/*
 * Shows the fee details of one UserFeedetailBean passed as the intent extra "data". onCreate runs
 * initView first, which writes the formatted amount and the creation time. It then runs initData,
 * which calls getOrder to fill the trade number and order type, and setPayType to show the payment
 * method.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.models.UserFeedetailBean

import kotlinx.android.synthetic.main.activity_breach.*

import java.math.RoundingMode
import java.text.DecimalFormat

class BreachFeeActivity : TitleActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_breach)
        initView()
        initData()
    }

    /**
     * Read lazily on first use in initView, after setContentView; null when the extra is absent,
     * so every read below goes through ?.
     */
    val data: UserFeedetailBean? by lazy {
        intent.getParcelableExtra<UserFeedetailBean>("data")
    }
    private fun initData() {
        getOrder()
    }

    private fun initView() {
        tv_title.text = "费用明细"

        // A missing money, the text "null", an empty string or a zero value shows 0.00; otherwise
        // two decimals with HALF_DOWN, e.g. "3.125" gives 3.12 and "3.126" gives 3.13, then 元 is
        // appended.
        ac_breach_money.setText(StringBuilder(data?.money?.run {
            var money = this
            if (money == "null" || money.isEmpty() || money.toDouble() == 0.0 || money.toDouble() == -0.0) {
                money = "0.00"
            } else {
                val df = DecimalFormat("0.00")
                df.roundingMode = RoundingMode.HALF_DOWN
                money = df.format(money.toDouble())
            }
            money
        } ?: "0.00").append("元").toString())
        ac_breach_createTime.setText(data?.createTime?.toTime("yyyy-MM-dd HH:mm").toString())

    }

    fun getOrder() {
        setPayType(data?.payType)
        // A null tradeNo is shown as the text "null".
        ac_breach_num.setText(data?.tradeNo.toString())
        val type = data?.orderType
        // Defaults to the city-order label, so a null or unknown orderType (anything but 1, 2 or
        // 3) still shows it.
        var ordertype = "市内订单"
        if (type!=null&&type==1)
            ordertype = "市内订单"
        else if (type!=null&&type==2)
            ordertype = "跨城订单"
        else if (type!=null&&type==3)
            ordertype = "租赁"
        ac_breach_orderType.setText(ordertype)
    }

    /**
     * -1 means unpaid with no icon, 1 Alipay, 2 or 3 WeChat and 10 enterprise wallet; null or any
     * other value leaves the view unchanged.
     */
    fun setPayType(payType: Int?){
        if (payType!=null&&payType==-1){
            ac_breach_payType.setDrawable(null, TextDrabaleView.DrawablePlace.LEFT)
            ac_breach_payType.text = "未支付"
        }
        else if (payType!=null&&payType==1){
            ac_breach_payType.setDrawable(resources.getDrawable(R.mipmap.icon_zfb), TextDrabaleView.DrawablePlace.LEFT)
            ac_breach_payType.text = "支付宝支付"
        }
        else if (payType!=null&&(payType==2||payType==3)){
            ac_breach_payType.setDrawable(resources.getDrawable(R.mipmap.icon_wx), TextDrabaleView.DrawablePlace.LEFT)
            ac_breach_payType.text = "微信支付"
        }
        else if (payType!=null&&payType==10){
            ac_breach_payType.setDrawable(resources.getDrawable(R.mipmap.icon_firmwallet), TextDrabaleView.DrawablePlace.LEFT)
            ac_breach_payType.text = "企业钱包"
        }
    }
}
