/*
 * Pays for an arrived in-city order and rates the trip. The arrived helper builds an
 * InnerOrderRun, moves the order to state 6 and waits for the Arrive panel, whose buttons the
 * tests then tap. Payment goes either through OrderPayActivity, where PayTask.testResult sets the
 * Alipay outcome, or through a confirm dialog for the company balance. Each test checks the
 * panel's text and the order the backend keeps in InnerOrderPaths. Tests replace Backend handlers
 * and state, and PayTask.testResult is reset after each test so one outcome does not carry into
 * the next.
 */
package com.dalledor.passenger.ui.innerOrder.activity

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.alipay.sdk.app.PayTask
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.innerOrder.run.InnerOrderRun
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import standin.backend.Backend
import standin.backend.InnerOrderPaths

/** Pay the arrived in-city order (Alipay / WeChat stand-ins, company balance), coupons on it, then rate the trip. */
class OrderPayActivityTest : AppTest() {
    /**
     * Set by arrived, so every test must call arrived before using it.
     */
    private lateinit var o: InnerOrderRun

    private fun arrived(role: String = "passenger") {
        loggedIn()
        // InnerOrderRun waits through this test's waitFor, and role goes into the posted ride as
        // passengerRole.
        o = InnerOrderRun({ done -> waitFor(done = done) }, role)
        o.moveTo(6, "Arrive")
    }

    @After
    fun unpaid() {
        PayTask.testResult = null
    }

    /**
     * Gives back the dialog only once its view exists, so a dialog still being shown reads as
     * null.
     */
    private fun dialog(host: Fragment, tag: String) =
        (host.childFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.view != null }

    /**
     * Paid means the Arrive panel is shown and its pay-type line reads 已支付.
     */
    private fun paid() = o.panel("Arrive") != null && o.text("Arrive", R.id.fragment_order_payType) == "已支付"

    @Test
    fun paysWithAlipayOnceTheAppPaysAndRatesTheTrip() {
        arrived()
        o.click("Arrive", R.id.fragment_order_pay)
        val pay = follow(o.run) as OrderPayActivity
        assertEquals("￥31.02", pay.findViewById<TextView>(R.id.activity_cancelok_money).text.toString())
        // WeChat is chosen first, but this machine has no WeChat
        pay.findViewById<View>(R.id.activity_cancelok_next).performClick()
        waitFor { latestToast() == "请先安装最新版本微信" }
        // with WeChat unticked no way to pay is chosen
        pay.findViewById<View>(R.id.activity_orderpay_wxCheck).performClick()
        pay.findViewById<View>(R.id.activity_cancelok_next).performClick()
        waitFor { latestToast() == "请选择支付方式!" }
        pay.findViewById<View>(R.id.activity_orderpay_zfbCheck).performClick()
        // Ticking Alipay sets payType to 1, the value the pay call then sends.
        waitFor { pay.payType == 1 }
        // the Alipay app answers "cancelled": unpaid, the rider may choose again
        pay.findViewById<View>(R.id.activity_cancelok_next).performClick()
        waitFor { latestToast() == "支付取消" }
        assertEquals("1", call("passenger/order/inner/pay").params["payType"].asString)
        assertFalse(pay.isFinishing)
        // After a cancel the order is still in state 6, so it still waits to be paid.
        assertEquals(6, InnerOrderPaths.order(o.id)["state"])
        // now Alipay pays, and its server tells the backend
        PayTask.testResult = mapOf("resultStatus" to "9000")
        val answer = Backend.handlers["passenger/order/inner/pay"]!!
        // Wrapping the handler marks the order paid on the backend right after the app's pay call,
        // as the payment server's notice would.
        Backend.handlers["passenger/order/inner/pay"] = { answer(it).also { InnerOrderPaths.innerOrderPaid(o.id) } }
        pay.findViewById<View>(R.id.activity_cancelok_next).performClick()
        waitFor { pay.isFinishing }
        // When the pay screen finishes, the run screen's order holds the backend's new state.
        assertEquals(InnerOrderPaths.order(o.id)["state"], com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils.get().state)
        waitFor { paid() }

        // rate it: five stars, one tag
        o.click("Arrive", R.id.view_order_evaluation)
        waitFor { dialog(o.panel("Arrive")!!, "std") != null }
        val rate = dialog(o.panel("Arrive")!!, "std")!! as com.dalledor.passenger.dialogs.OrderEvaluationDialog
        waitFor { Backend.calls.any { it.path == "passenger/orderInner/admin/selectStarLevelListApp" } }
        clickRow(rate.requireView().findViewById(R.id.dialog_order_evaluation_list), 0)
        rate.requireView().findViewById<View>(R.id.dialog_order_evaluation_next).performClick()
        waitFor { o.text("Arrive", R.id.fragment_order_comment_text) == "已匿名评价完成！" }
        val sent = call("passenger/orderInner/admin/createComment").params
        assertEquals("五颗星", sent["starRating"].asString)
        assertEquals("驾驶平稳", sent["evaluationContent"].asString)
    }

    private fun payFromCompanyBalance() {
        o.click("Arrive", R.id.fragment_order_pay)
        waitFor { dialog(o.panel("Arrive")!!, "cd") != null }
        val payType = o.panel("Arrive")!!.requireView().findViewById<TextView>(R.id.fragment_order_payType)
        payType.text = "" // the screen fills it again when it reloads the order after paying
        dialog(o.panel("Arrive")!!, "cd")!!.requireView().findViewById<View>(R.id.tv_right).performClick()
        // The line filling again shows the order was reloaded after the pay call.
        waitFor { o.panel("Arrive")!!.requireView().findViewById<TextView>(R.id.fragment_order_payType).text.isNotEmpty() }
        assertEquals("10", call("passenger/order/inner/pay").params["payType"].asString)
    }

    @Test
    fun payingFromTheCompanyBalanceNeedsEnoughOfIt() {
        arrived(role = "enterprise")
        // a company ride takes no coupon
        assertEquals(View.GONE, o.panel("Arrive")!!.requireView().findViewById<View>(R.id.fragment_order_coupon).visibility)
        Backend.state["firmBalance"] = 10.0
        payFromCompanyBalance()
        // A balance of 10 is below the 31.02 fare, so the backend refuses, the line stays 待支付 and
        // nothing is taken from the balance.
        assertEquals("企业余额不足", latestToast())
        assertEquals("待支付", o.text("Arrive", R.id.fragment_order_payType))
        assertEquals(10.0, Backend.state["firmBalance"])

        Backend.state["firmBalance"] = 100.0
        payFromCompanyBalance()
        assertEquals("已支付", o.text("Arrive", R.id.fragment_order_payType))
        // With 100 in the balance the fare is taken off, and 100 − 31.02 = 68.98 remains.
        assertEquals(100.0 - 31.02, Backend.state["firmBalance"] as Double, 1e-9)
    }

    @Test
    fun aChosenCouponIsTakenOffTheFare() {
        arrived()
        val arrive = o.panel("Arrive")!!
        waitFor { arrive.requireView().findViewById<View>(R.id.fragment_order_coupon).visibility == View.VISIBLE }
        o.click("Arrive", R.id.fragment_order_coupon)
        waitFor { dialog(arrive, "selectCoupon") != null }
        val coupons = dialog(arrive, "selectCoupon")!!
        clickRow(coupons.requireView().findViewById(R.id.dialog_order_coupon_recycle), 0)
        // Picking the coupon asks the backend for the price it leaves on the full fare of 31.02.
        waitFor { Backend.calls.any { it.path == "passenger/order/inner/calculation/cupon/amounts" && it.params["amount"]?.asString == "31.02" } }
        coupons.requireView().findViewById<View>(R.id.dialog_coupon_inner_select_next).performClick()
        // The 5.00 coupon leaves 31.02 − 5.00 = 26.02, which the panel shows and the backend keeps
        // as payMoney.
        waitFor { arrive.requireView().findViewById<TextView>(R.id.fragment_order_money).text.toString() == "26.02" }
        assertEquals("订单金额：31.02元 优惠券已抵扣5.00元",
            arrive.requireView().findViewById<TextView>(R.id.fragment_order_couponInfo).text.toString())
        assertEquals("26.02", InnerOrderPaths.order(o.id)["payMoney"])
    }
}
