/*
 * Opens the refund, fee and breach fee screens on a hand-built fee record, then checks each
 * label's text and which rows are visible. record() fills the bean and open() passes it under the
 * "data" extra. text() and shown() read the views back, so each assertion maps its list of view
 * ids, in the same order as the expected list.
 */
package com.dalledor.passenger.ui.mine.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.models.UserFeedetailBean
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The fee screens of a fee record (UserFeedetailBean under "data", as MyBillActivity starts FeeDetailActivity for
 * cost types 1-4 and RefundFeeActivity for 5, 6, 10, 11): the refund, its breach fee, the breach fee screen.
 */
class RefundFeeActivityTest : AppTest() {

    /**
     * Only the type codes and sums vary between cases; refundNo and tradeNo stay fixed so the
     * number rows read R001 and T001, and cancelMoney defaults to empty.
     */
    private fun record(costType: Int, orderType: Int, payType: Int, money: String, cancelMoney: String = "") = UserFeedetailBean().also {
        it.costType = costType; it.orderType = orderType; it.payType = payType; it.money = money; it.cancelMoney = cancelMoney
        it.refundNo = "R001"; it.tradeNo = "T001"; it.fareType = "舒适型"; it.createTime = 1716253200000
    }

    private fun <T : Activity> open(cls: Class<T>, bean: UserFeedetailBean) = start(cls, Intent().putExtra("data", bean))

    private fun Activity.text(id: Int): String {
        val v = findViewById<View>(id)
        // A row built from an item layout keeps its label in a child view_item_text; a plain
        // TextView has no such child, so the lookup gives null and the view itself is cast.
        return (v.findViewById<TextView>(R.id.view_item_text) ?: v as TextView).text.toString()
    }

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun refundShowsItsSumAndTheBreachFeeOnlyForCancelledOrders() {
        // Cost type 5, order type 1, pay type 2: 12.5 shows as 12.50元 and the breach fee 3.125 as
        // 3.12元, not 3.13元.
        val cancelled = open(RefundFeeActivity::class.java, record(5, 1, 2, "12.5", "3.125"))
        assertEquals(listOf("退款明细", "R001", "12.50元", "3.12元", "市内订单", "舒适型", "微信支付"),
            listOf(R.id.tv_title, R.id.ac_refund_num, R.id.ac_refund_refundMoney, R.id.ac_refund_breachMoney,
                R.id.ac_refund_orderType, R.id.ac_refund_carType, R.id.ac_refund_payType).map { cancelled.text(it) })
        assertEquals(listOf(true, true, true), listOf(R.id.ac_refund_breachMoney, R.id.ac_refund_breachMoney_line, R.id.ac_refund_carType).map { cancelled.shown(it) })

        // Cost type 6, order type 2, pay type 10: the breach fee row, its line and the car type
        // row are all hidden, though the record still has a fare type.
        val refund = open(RefundFeeActivity::class.java, record(6, 2, 10, "0"))
        assertEquals(listOf("0.00元", "跨城订单", "企业钱包"),
            listOf(R.id.ac_refund_refundMoney, R.id.ac_refund_orderType, R.id.ac_refund_payType).map { refund.text(it) })
        assertEquals(listOf(false, false, false), listOf(R.id.ac_refund_breachMoney, R.id.ac_refund_breachMoney_line, R.id.ac_refund_carType).map { refund.shown(it) })
    }

    @Test
    fun feeAndBreachScreensFormatTheSumAndNameTheOrderAndPayment() {
        val fee = open(FeeDetailActivity::class.java, record(1, 1, 1, "25.5"))
        assertEquals(listOf("费用明细", "25.50元", "市内订单", "舒适型", "T001", "支付宝支付"),
            listOf(R.id.tv_title, R.id.activity_feedetail_paymoney, R.id.item_waitservice_orderType, R.id.item_waitservice_carType,
                R.id.item_waitservice_tradeNo, R.id.item_waitservice_payType).map { fee.text(it) })
        // Order type 3 and pay type -1 give the rental and unpaid labels, and the money text
        // "null" shows as 0.00元.
        val rental = open(FeeDetailActivity::class.java, record(2, 3, -1, "null"))
        assertEquals(listOf("0.00元", "租赁", "未支付"),
            listOf(R.id.activity_feedetail_paymoney, R.id.item_waitservice_orderType, R.id.item_waitservice_payType).map { rental.text(it) })
        assertEquals(true to false, fee.shown(R.id.item_waitservice_carType) to rental.shown(R.id.item_waitservice_carType))

        // Here pay type 3 reads 微信支付, the label the refund screen gives pay type 2, and 8.125
        // again shows as 8.12元.
        val breach = open(BreachFeeActivity::class.java, record(5, 2, 3, "8.125"))
        assertEquals(listOf("费用明细", "8.12元", "跨城订单", "T001", "微信支付"),
            listOf(R.id.tv_title, R.id.ac_breach_money, R.id.ac_breach_orderType, R.id.ac_breach_num, R.id.ac_breach_payType).map { breach.text(it) })
    }
}
