/*
 * Drives RunOrderActivity through the InnerOrderRun helper held in o, which is built fresh before
 * each test once a rider is logged in. moveTo takes a state number and the tag of the panel
 * expected for it. text, panel and click then reach into a panel by that tag, and dialogs are
 * found the same way through the activity's fragment manager. Each test checks the screen, then
 * the backend's order map or the calls the app made, and every check runs only after the waitFor
 * for the view or call it reads.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.amap.api.maps.MapView
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.models.DriverLocationBean
import com.dalledor.passenger.ui.innerOrder.activity.InnerCancelOkActivity
import com.dalledor.passenger.widget.TextRightSelectView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.InnerOrderPaths

/** The order under way, and cancelling it (free or with a fee), on RunOrderActivity. */
class RunOrderActivityTest : AppTest() {
    private lateinit var o: InnerOrderRun

    @Before
    fun order() {
        // Runs first, so InnerOrderRun is built with a rider already logged in.
        loggedIn()
        // The lambda lets InnerOrderRun wait on conditions of its own through AppTest's waitFor.
        o = InnerOrderRun({ done -> waitFor(done = done) })
    }

    private fun map() = o.run.findViewById<MapView>(R.id.view_mapview_top).map

    /**
     * Gives null both when no fragment carries the tag and when the dialog has no view yet, so
     * waitFor on it holds until requireView can be used; the nullable cast turns a missing tag
     * into null instead of throwing.
     */
    private fun dialog(tag: String) =
        (o.run.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.view != null }

    @Test
    fun followsTheOrderFromWaitingToArrived() {
        // waiting for a driver: radar over the pickup, the addresses, the time since the order was made
        assertEquals(View.VISIBLE, o.run.findViewById<View>(R.id.activity_runo_locmarkerLL).visibility)
        // No moveTo has run yet, so this reads the Wait panel a new order starts on.
        assertEquals("五一广场", o.text("Wait", R.id.fragment_wait_startAdd))
        assertEquals("太原南站", o.text("Wait", R.id.fragment_wait_endAdd))

        o.moveTo(3, "PickUp")
        assertEquals("司机正在前往您的上车点", o.text("PickUp", R.id.view_orderuppass_hint))
        assertEquals("晋A12345", o.text("PickUp", R.id.view_cancelfee_car_id))
        waitFor { map().polylines.isNotEmpty() } // the trip's drive route
        // Counted before the driver's position is posted, so the next wait passes only when a
        // polyline is added on top of the trip route already drawn; with 1 route before, it waits
        // for 2.
        val routes = map().polylines.size
        EventBus.getDefault().post(DriverLocationBean().apply { lat = "37.8800"; lon = "112.5700" })
        waitFor { map().polylines.size > routes } // the driver's way to the pickup

        o.moveTo(4, "PickUp")
        assertEquals("司机已到达上车点", o.text("PickUp", R.id.view_orderuppass_hint))
        assertNotNull(o.run.downTimer) // free waiting counts down

        o.moveTo(5, "PickUp")
        assertEquals("正在前往目的地", o.text("PickUp", R.id.view_orderuppass_hint))
        // By state 5 the cancel button, the one the cancel tests click, is hidden.
        assertEquals(View.GONE, o.panel("PickUp")!!.requireView().findViewById<View>(R.id.view_oderBButton_text2LL).visibility)

        o.moveTo(6, "Arrive")
        assertEquals("待支付", o.text("Arrive", R.id.fragment_order_payType))
        assertEquals("￥31.02", o.text("Arrive", R.id.fragment_order_money))
        // State 6 replaces PickUp with Arrive, so the PickUp tag no longer resolves.
        assertNull(o.panel("PickUp"))
    }

    @Test
    fun aStateTheScreenDoesNotKnowKeepsTheLastPanel() {
        o.moveTo(3, "PickUp")
        // Only the backend's copy changes. poll makes the screen fetch it, and the wait on
        // RunOrderBeanUtils confirms the screen received 30 before the panel is checked.
        InnerOrderPaths.order(o.id)["state"] = 30
        o.poll()
        waitFor { RunOrderBeanUtils.get().state == 30 }
        // With no panel for 30, the screen keeps PickUp and its state-3 hint.
        assertNotNull(o.panel("PickUp"))
        assertEquals("司机正在前往您的上车点", o.text("PickUp", R.id.view_orderuppass_hint))
    }

    @Test
    fun cancelsFreeBeforeADriverAcceptsAndSendsTheReason() {
        o.click("Wait", R.id.view_oderBButton_text2LL)
        // Before a driver accepts, the plain Canael dialog opens, and by then the app has sent
        // money/cancel with this order id.
        waitFor { dialog("Canael") != null }
        assertEquals(o.id, call("passenger/order/inner/money/cancel").params["orderId"].asString)
        dialog("Canael")!!.requireView().findViewById<View>(R.id.dialog_cancelorder_right).performClick()
        // Confirming starts the reason screen and also swaps in the cancel panel; waiting on both
        // keeps the next checks from racing either one.
        waitFor { shadowOf(o.run).peekNextStartedActivity() != null && o.panel("cancel") != null }
        assertEquals("订单已取消！", o.text("cancel", R.id.view_orderuppass_hint))
        val reasons = follow(o.run) as InnerCancelOkActivity
        reasons.findViewById<View>(R.id.activity_cancelok_next).performClick()
        // Pressing next with nothing selected is refused with a toast, and the screen stays open.
        waitFor { latestToast() == "请选择取单原因" }
        val reason = reasons.findViewById<TextRightSelectView>(R.id.activity_cancelok_select1)
        reason.performClick()
        waitFor { reasons.selectView != null }
        reasons.findViewById<View>(R.id.activity_cancelok_next).performClick()
        waitFor { reasons.isFinishing }
        // The chosen reason's label is sent in the request and stored on the backend order.
        assertEquals(reason.text, call("passenger/order/inner/cancel/reason").params["reason"].asString)
        assertEquals(reason.text, InnerOrderPaths.order(o.id)["reason"])
    }

    @Test
    fun cancellingAfterTheDriverAcceptedShowsTheFeeAndLeavesItToPay() {
        o.moveTo(3, "PickUp")
        o.click("PickUp", R.id.view_oderBButton_text2LL)
        // After acceptance (state 3), the same button opens CanaelFee instead of Canael.
        waitFor { dialog("CanaelFee") != null }
        // the fee the backend computed: the car type's start fee, 8 yuan
        assertEquals("8.00 元", dialog("CanaelFee")!!.requireView().findViewById<TextView>(R.id.dialog_cancel_money).text.toString())
        // The left button accepts the fee: the backend order moves to state 15, the cancel panel
        // becomes OrderCancelFeeFragment naming the fee, and the reason screen is started.
        dialog("CanaelFee")!!.requireView().findViewById<View>(R.id.dialog_cancel_left).performClick()
        waitFor { o.panel("cancel") is com.dalledor.passenger.ui.innerOrder.fragment.OrderCancelFeeFragment }
        assertEquals(15, InnerOrderPaths.order(o.id)["state"])
        assertEquals("需支付违约金8.00元！", o.text("cancel", R.id.view_orderuppass_hint))
        assertEquals(InnerCancelOkActivity::class.java.name, started(o.run)!!.component!!.className)
    }

    @Test
    fun aRefusedCancelCheckOnlyTellsTheRider() {
        o.moveTo(4, "PickUp")
        // The backend is now ahead of the screen, which still shows state 4.
        InnerOrderPaths.order(o.id)["state"] = 5 // the trip started meanwhile
        o.click("PickUp", R.id.view_oderBButton_text2LL)
        // The cancel check fails and only a toast follows: no dialog is added and no screen is
        // started.
        waitFor { latestToast() == "获取订单信息失败" }
        assertTrue(o.run.supportFragmentManager.fragments.none { it is DialogFragment })
        assertNull(started(o.run))
    }
}
