package com.dalledor.passenger.ui.interOrder.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend
import standin.backend.InterOrderPaths

/** Paying, inter-city part: the held seats of an order are paid on InterOrderPayActivity, opened from the order screen. */
class InterOrderPayActivityTest : AppTest() {

    @Before
    fun rider() = loggedIn()

    /** An order holding seat 2 of the 太原-北京 car (120.00), not paid yet. */
    private fun held(): String {
        val p = JsonObject().apply {
            addProperty("routerId", "run-1"); addProperty("seats", "2")
            addProperty("depAddress", "五一广场"); addProperty("depLat", 37.865); addProperty("depLon", 112.563)
            addProperty("destAddress", "王府井"); addProperty("destLat", 39.914); addProperty("destLon", 116.411)
        }
        Backend.handlers.getValue("passenger/order/inter/chooseSeatNew")(Backend.Call("passenger/order/inter/chooseSeatNew", p, emptyMap(), ""))
        return InterOrderPaths.orders().keys.last()
    }

    /** The order screen as the trip list opens an unpaid order ("id"), then its pay button. */
    private fun payScreen(id: String): Pair<InterSelectSeatOkActivity, InterOrderPayActivity> {
        val ok = start(InterSelectSeatOkActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), InterSelectSeatOkActivity::class.java).putExtra("id", id))
        waitFor { ok.orderMoney != null }
        ok.findViewById<View>(R.id.ac_selectok_next).performClick()
        waitFor { shadowOf(ok).peekNextStartedActivity() != null }
        return ok to follow(ok) as InterOrderPayActivity
    }

    @Test
    fun paysWhatTheOrderCostsOrTellsWhyNot() {
        val id = held()
        val (_, pay) = payScreen(id)
        assertEquals("￥120.0", pay.findViewById<TextView>(R.id.activity_cancelok_money).text.toString())
        // WeChat is chosen first, and this device has no WeChat: nothing is asked of the backend
        pay.findViewById<View>(R.id.activity_cancelok_next).performClick()
        waitFor { latestToast() == "请先安装最新版本微信" }
        assertFalse(Backend.calls.any { it.path == "passenger/order/inter/pay" })
        // Alipay: the pay app answers cancelled, the screen stays and the order stays unpaid
        pay.findViewById<View>(R.id.activity_orderpay_zfbCheck).performClick()
        waitFor { pay.payType == 1 }
        pay.findViewById<View>(R.id.activity_cancelok_next).performClick()
        waitFor { latestToast() == "支付取消" }
        assertEquals("1", call("passenger/order/inter/pay").params["payType"].asString)
        assertEquals(id, call("passenger/order/inter/pay").params["orderId"].asString)
        assertFalse(pay.isFinishing)
        assertEquals(2, InterOrderPaths.order(id)["state"])
        // an order paid meanwhile cannot be paid again
        InterOrderPaths.interOrderPaid(id)
        pay.findViewById<View>(R.id.activity_cancelok_next).performClick()
        waitFor { latestToast() == "获取支付信息出错" }
        assertFalse(pay.isFinishing)
    }

    @Test
    fun anOrderCouponsMadeFreeIsDoneAtOnce() {
        val id = held()
        InterOrderPaths.order(id)["totalMoney"] = "0.00"
        val (_, pay) = payScreen(id)
        pay.findViewById<View>(R.id.activity_orderpay_zfbCheck).performClick()
        waitFor { pay.payType == 1 }
        pay.findViewById<View>(R.id.activity_cancelok_next).performClick()
        waitFor { pay.isFinishing }
        assertEquals("支付成功", latestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
        assertEquals(3, InterOrderPaths.order(id)["state"])
    }
}
