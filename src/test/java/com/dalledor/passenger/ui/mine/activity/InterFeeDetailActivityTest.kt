/*
 * Opens `InterFeeDetailActivity` the way the arrive screen does: the order from Backend's stored
 * page is put into the `InterOrderBeanUtlis` holder, and that holder goes under "data". `open`
 * waits until the title is set, which only happens once the fee query has answered, then checks
 * that the query named this order's id. The tests read the filled rows, open the coupon dialog,
 * and show that a failed fee query leaves the screen unfilled while its message is toasted.
 */
package com.dalledor.passenger.ui.mine.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.OrderCouponBean
import com.dalledor.passenger.ui.coupon.dialog.OrderCouponListDialog
import com.dalledor.passenger.ui.interOrder.run.InterOrderBeanUtlis
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend

/**
 * The fee detail of an inter-city order, started as InterOrderArriveFragment starts it: the order kept in
 * InterOrderBeanUtlis under "data"; the screen asks passenger/order/inter/order/free/detail for the sums.
 */
class InterFeeDetailActivityTest : AppTest() {

    private fun open(id: String): InterFeeDetailActivity {
        // Takes the order with this id from data.content of the stored page response; `first`
        // throws if it is missing.
        val order = Gson().fromJson(JsonParser.parseString(Backend.file("passenger/order/inter/getPassengerOrderPage")!!)
            .asJsonObject["data"].asJsonObject["content"].asJsonArray.first { it.asJsonObject["id"].asString == id }, InterOrderInfoBean::class.java)
        // The activity is given the shared holder, so it shows the order last set here; the
        // failure case relies on it still holding it-04.
        InterOrderBeanUtlis.get().setData(order)
        val fee = start(InterFeeDetailActivity::class.java, Intent().putExtra("data", InterOrderBeanUtlis.get()))
        waitFor { fee.text(R.id.tv_title) == "费用明细" }
        assertEquals(id, call("passenger/order/inter/order/free/detail").params["orderId"].asString)
        return fee
    }

    /**
     * Unlike the in-city fee test's helper, this one reads only row values, never captions.
     */
    private fun Activity.text(id: Int): String {
        val v = findViewById<View>(id)
        return (v.findViewById<TextView>(R.id.view_item_text) ?: v as TextView).text.toString()
    }

    @Test
    fun showsRouteAndSeatMoneyLessTheCouponsUsed() {
        val fee = open("it-01")
        assertEquals("43.50元", fee.text(R.id.activity_feedetail_paymoney)) // 40.00 + 10.00 - 6.50
        // The in-city row layout is reused: the start row holds the ride type, mileage the seat
        // count, time the route money, wait the seat money, and the coupon row the discount.
        assertEquals(listOf("拼车", "1人", "40.00元", "10.00元", "6.50元", "CT00000500", "支付宝支付", "跨城单"),
            listOf(R.id.activity_feedetail_startmoney, R.id.activity_feedetail_mileagemoney, R.id.activity_feedetail_timemoney,
                R.id.activity_feedetail_waitmoney, R.id.activity_feedetail_coupon, R.id.item_waitservice_tradeNo,
                R.id.item_waitservice_payType, R.id.item_waitservice_orderType).map { fee.text(it) })
        fee.findViewById<View>(R.id.activity_feedetail_coupon).performClick()
        shadowOf(fee.mainLooper).idle()
        val dialog = fee.supportFragmentManager.findFragmentByTag("couponDialog") as OrderCouponListDialog
        // The coupon dialog receives the used coupons under "data"; it-01 used exactly one.
        assertEquals("跨城满减券", (dialog.requireArguments().getSerializable("data") as List<*>).map { (it as OrderCouponBean).couponTitle }.single())
        fee.findViewById<View>(R.id.activity_feedetail_payTitle).performClick()
        shadowOf(fee.mainLooper).idle()
        assertEquals(View.GONE, fee.findViewById<View>(R.id.activity_feedetail_detail).visibility)
    }

    @Test
    fun charterWithoutCouponsAndAFailedAnswer() {
        val charter = open("it-04")
        assertEquals(listOf("包车", "1人", "43.00元", "0.00元", "0.00元", "支付宝支付"),
            listOf(R.id.activity_feedetail_startmoney, R.id.activity_feedetail_mileagemoney, R.id.activity_feedetail_timemoney,
                R.id.activity_feedetail_waitmoney, R.id.activity_feedetail_coupon, R.id.item_waitservice_payType).map { charter.text(it) })
        // With no seat money and no coupon, the total equals the route money: 43.00 + 0.00 - 0.00.
        assertEquals("43.00元", charter.text(R.id.activity_feedetail_paymoney))
        charter.findViewById<View>(R.id.activity_feedetail_coupon).performClick()
        shadowOf(charter.mainLooper).idle()
        assertEquals("未使用优惠卷", latestToast())
        assertNull(charter.supportFragmentManager.findFragmentByTag("couponDialog"))

        // Replacing the handler makes the fee query answer with error 1003 and its message, which
        // the screen shows as a toast.
        Backend.handlers["passenger/order/inter/order/free/detail"] = { Backend.error(1003, "订单不存在") }
        val failed = start(InterFeeDetailActivity::class.java, Intent().putExtra("data", InterOrderBeanUtlis.get()))
        waitFor { latestToast() == "订单不存在" }
        // The order type is still filled in the failed screen, while the rows from the fee answer
        // are not.
        assertEquals("跨城单", failed.text(R.id.item_waitservice_orderType))
        assertNotEquals("费用明细", failed.text(R.id.tv_title)) // nothing is filled in
    }
}
