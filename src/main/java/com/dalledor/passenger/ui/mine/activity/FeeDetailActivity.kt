/*
 * Fills the fee detail screen from a UserFeedetailBean passed as the intent extra "data", all
 * inside initView, which onCreate calls after setContentView. It sets the title, hides the
 * payment-title arrow and base-fare hints, and formats the paid amount. It then writes the order
 * type, creation time, trade number and payment method, reading every field null-safely.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.models.UserFeedetailBean

import kotlinx.android.synthetic.main.activity_mine_feedetail.*

import java.math.RoundingMode
import java.text.DecimalFormat

class FeeDetailActivity : TitleActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_feedetail)
        initView()
        initClick()
    }

    val data: UserFeedetailBean? by lazy {
        intent.getParcelableExtra<UserFeedetailBean>("data")
    }

    private fun initView() {
        initLeft()
        tv_title.text = "费用明细"
        // Clears the right icon of the payment title and hides the hint rows, so the screen shows
        // only the paid total.
        activity_feedetail_payTitle.setDrawable(null, TextDrabaleView.DrawablePlace.RIGHT)
        invisible(activity_feedetail_moneyhint)
        gone(activity_feedetail_baseMonyHint)
        gone(activity_feedetail_baseMonyHintLine)
        // Same rule as BreachFeeActivity: a missing, "null", empty or zero amount shows 0.00;
        // otherwise two decimals with HALF_DOWN, e.g. "3.125" gives 3.12, then 元 is appended.
        activity_feedetail_paymoney.text = StringBuilder(data?.money?.run {
            var money = this
            if (money == "null" || money.isEmpty() || money.toDouble() == 0.0 || money.toDouble() == -0.0) {
                money = "0.00"
            } else {
                val df = DecimalFormat("0.00")
                df.roundingMode = RoundingMode.HALF_DOWN
                money = df.format(money.toDouble())
            }
            money
        } ?: "0.00").append("元").toString()
        val type = data?.orderType
        var ordertype = "市内订单"
        // Only city orders (type 1) fill and reveal the fareType row; other types leave it as the
        // layout sets it.
        if (type!=null&&type==1){
            ordertype = "市内订单"
            item_waitservice_carType.setText(data?.fareType.toString())
            visible(item_waitservice_carType)
        }
        else if (type!=null&&type==2)
            ordertype = "跨城订单"
        else if (type!=null&&type==3)
            ordertype = "租赁"
        item_waitservice_orderType.setText(ordertype)
        // Here toTime uses its default pattern; a null createTime shows the text "null".
        item_waitservice_orderTime.setText(data?.createTime?.toTime().toString())
        // A null trade number shows 无 instead of "null".
        item_waitservice_tradeNo.setText(data?.tradeNo ?: "无")
        // Same mapping as BreachFeeActivity.setPayType: -1 unpaid, 1 Alipay, 2 or 3 WeChat, 10
        // enterprise wallet; null or other values leave the view unchanged.
        if (data?.payType != null&&data?.payType== -1){
            item_waitservice_payType.setDrawable(null, TextDrabaleView.DrawablePlace.LEFT)
            item_waitservice_payType.text = "未支付"
        }else if (data?.payType != null&&data?.payType== 1){
            item_waitservice_payType.setDrawable(resources.getDrawable(R.mipmap.icon_zfb), TextDrabaleView.DrawablePlace.LEFT)
            item_waitservice_payType.text = "支付宝支付"
        }else if (data?.payType != null&&(data?.payType== 2||data?.payType== 3)){
            item_waitservice_payType.setDrawable(resources.getDrawable(R.mipmap.icon_wx), TextDrabaleView.DrawablePlace.LEFT)
            item_waitservice_payType.text = "微信支付"
        }else if (data?.payType != null&&data?.payType== 10){
            item_waitservice_payType.setDrawable(resources.getDrawable(R.mipmap.icon_firmwallet), TextDrabaleView.DrawablePlace.LEFT)
            item_waitservice_payType.text = "企业钱包"
        }
    }

    private fun initClick() {

    }
}
