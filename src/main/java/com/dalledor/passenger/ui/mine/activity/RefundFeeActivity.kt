/*
 * Shows the refund details of one fee record passed in the launching intent under "data". onCreate
 * sets the layout, then initView sets the title and initData fills in the refund number, refunded
 * amount, order type, creation time and payment method, and shows the breach amount only for some
 * cost types. Money fields become two-decimal text with a "元" suffix.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle
import android.text.TextUtils

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.IItemTextRightView
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.models.UserFeedetailBean

import kotlinx.android.synthetic.main.activity_refund.*

import java.math.RoundingMode
import java.text.DecimalFormat

class RefundFeeActivity : TitleActivity() {
    /**
     * Read on first access in initData; it is null when the extra is absent, so every later read
     * goes through a safe call.
     */
    val data by lazy {
        intent.getParcelableExtra<UserFeedetailBean>("data")
    }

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

        ac_refund_num.setText(data?.refundNo ?: "")
        ac_refund_refundMoney.setText(
            data?.money.let {
                when {
                    it == "null" -> "0.00"
                    TextUtils.isEmpty(it ?: "") -> "0.00"
                    (it ?: "").toDouble() == 0.toDouble() -> "0.00"
                    (it ?: "").toDouble() == -0.toDouble() -> "0.00"
                    else -> {
                        DecimalFormat("0.00").let { format ->
                            format.roundingMode = RoundingMode.HALF_DOWN
                            format.format((it ?: "").toDouble()).toString()

                        }
                    }
                }

            } + "元"
        )
        // Default label, kept for type 1, null and any value not matched below; only type 1
        // reveals the car-type row, falling back to "特惠型" when fareType is null.
        var orderType = "市内订单"
        when (data?.orderType) {
            1 -> {
                ac_refund_carType.setText(data?.fareType ?: "特惠型")
                ac_refund_carType.visible()
                ac_refund_carType_h.visible()
            }

            2 -> {
                orderType = "跨城订单"
            }

            3 -> {
                orderType = "租赁"
            }
        }

        ac_refund_orderType.setText(orderType)
        // A null createTime makes the safe call chain yield null, which toString shows as the text
        // "null".
        ac_refund_createTime.setText(
            data?.createTime?.toTime(
                "yyyy-MM-dd HH:mm"
            ).toString()
        )
        setPayType(data?.payType ?: null)
        getOrder()

    }

    /**
     * 判断 违约金
     */
    fun getOrder() {
        // The breach row is shown only for cost types 5 and 10; for all others both the amount and
        // its divider line are hidden and the method returns before formatting cancelMoney.
        if (data?.costType != 5 && data?.costType != 10) {
            ac_refund_breachMoney.gone()
            ac_refund_breachMoney_line.gone()
            return
        }
        ac_refund_breachMoney.setText(
            data?.cancelMoney.let {
                when {
                    it == "null" -> "0.00"
                    TextUtils.isEmpty(it ?: "") -> "0.00"
                    (it ?: "").toDouble() == 0.toDouble() -> "0.00"
                    (it ?: "").toDouble() == -0.toDouble() -> "0.00"
                    else -> {
                        DecimalFormat("0.00").let { format ->
                            format.roundingMode = RoundingMode.HALF_DOWN
                            format.format((it ?: "").toDouble()).toString()

                        }
                    }

                }
            } + "元"
        )
        ac_refund_breachMoney.visible()
        ac_refund_breachMoney_line.visible()
    }

    /**
     * 付款方式  1支付宝，2、3微信，10企业钱包
     *           -1: 未支付
     */
    fun setPayType(payType: Int?) {
        // A null or unlisted payType matches no branch, so the view keeps its layout text and
        // drawable; -1 removes the left icon before showing "未支付".
        when (payType) {
            -1 -> {
                ac_refund_payType.setDrawable(null, TextDrabaleView.DrawablePlace.LEFT)
                ac_refund_payType.text = "未支付"
            }
            1 -> {
                ac_refund_payType.setDrawable(
                    resources.getDrawable(R.mipmap.icon_zfb),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                ac_refund_payType.text = "支付宝支付"
            }
            // Types 2 and 3 both show the same WeChat icon and label.
            2, 3 -> {
                ac_refund_payType.setDrawable(
                    resources.getDrawable(R.mipmap.icon_wx),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                ac_refund_payType.text = "微信支付"
            }
            10 -> {
                ac_refund_payType.setDrawable(
                    resources.getDrawable(R.mipmap.icon_firmwallet),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                ac_refund_payType.text = "企业钱包"
            }
        }
    }


}
