/*
 * Tests RunInterOrderActivity on orders made directly through the backend's handlers instead of
 * the booking screens. booked creates and pays an order. open fetches the order's info, loads it
 * into InterOrderBeanUtlis and only then starts the screen. move changes the backend state before
 * pushing the matching message through interUpAddr, so the screen's reaction can be awaited.
 * Panels and dialogs are looked up by fragment tag, and each check waits for the view it reads
 * before comparing on-screen text with the backend's order map: states, fee, reason and freed
 * seats.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.view.View
import android.widget.TextView
import com.amap.api.maps.MapView
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.application.interUpAddr
import com.dalledor.passenger.dialogs.CancelFeeOrderDialog
import com.dalledor.passenger.dialogs.CancelOrderDialog
import com.dalledor.passenger.dialogs.InterSeatDialog
import com.dalledor.passenger.dialogs.InviteCouponDialog
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.ui.interOrder.activity.InterCancelOkActivity
import com.dalledor.passenger.ui.interOrder.fragment.InterOrderArriveFragment
import com.dalledor.passenger.ui.interOrder.fragment.InterOrderCancelFragment
import com.dalledor.passenger.ui.interOrder.fragment.InterOrderPickUpPassengerFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend
import standin.backend.InterOrderPaths

/** The inter-city order under way — each state the backend moves it to, its route, and cancelling it. */
class RunInterOrderActivityTest : AppTest() {

    @Before
    fun rider() {
        loggedIn()
        // EventBus hands sticky events to every new subscriber, so clearing them keeps one left
        // over from an earlier test from reaching this test's screen.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /** A paid order for [seats] of the 太原-北京 car, as the rider leaves it after booking the inter-city ride. */
    private fun booked(seats: String = "2"): String {
        // The same fields a seat choice sends: line run-1, the seat list, the start city, and both
        // ends with their coordinates.
        val p = JsonObject().apply {
            addProperty("routerId", "run-1"); addProperty("seats", seats); addProperty("cityId", "c-140100")
            addProperty("depAddress", "五一广场"); addProperty("depLat", 37.865); addProperty("depLon", 112.563)
            addProperty("destAddress", "王府井"); addProperty("destLat", 39.914); addProperty("destLon", 116.411)
        }
        // Calls the chooseSeatNew handler directly, skipping the booking screens.
        Backend.handlers.getValue("passenger/order/inter/chooseSeatNew")(Backend.Call("passenger/order/inter/chooseSeatNew", p, emptyMap(), ""))
        // Takes the last key as the new order's id, which relies on orders() listing orders in the
        // order they were created.
        val id = InterOrderPaths.orders().keys.last()
        // Marked paid before open, so the screen starts from a paid order.
        InterOrderPaths.interOrderPaid(id)
        return id
    }

    /** Opens the run screen as the trip list and the order screen do: the order fetched, put in InterOrderBeanUtlis, then the screen. */
    private fun open(id: String): RunInterOrderActivity {
        // The same info response the app would get, as raw JSON from the handler.
        val info = Backend.handlers.getValue("passenger/order/inter/order/info")(
            Backend.Call("passenger/order/inter/order/info", JsonObject().apply { addProperty("orderId", id) }, emptyMap(), ""))
        // TypeToken keeps the generic Resp<InterOrderInfoBean> type for Gson, which a plain class
        // literal would erase; only data is kept.
        val order = Gson().fromJson<Resp<InterOrderInfoBean>>(info, object : TypeToken<Resp<InterOrderInfoBean>>() {}.type).data
        // Fails the test at once if InterOrderBeanUtlis refuses the order; startInterRun comes
        // after this step, in the order the app uses.
        assertTrue(InterOrderBeanUtlis.get().setData(order))
        return startInterRun()
    }

    /** The backend moves the order on and pushes the change, as the MQTT message (501–504) carries it. */
    private fun move(id: String, state: Int) {
        // The backend is updated first, so anything the screen fetches in response to the push
        // already sees the new state.
        InterOrderPaths.moveInterOrder(id, state)
        // The message code is 498 plus the state: state 4 sends 502 and state 7 sends 505, each
        // with the order id and state in data.
        interUpAddr("""{"code":${498 + state},"msg":"","data":{"orderId":"$id","state":$state,"message":""}}""")
    }

    /**
     * The nullable cast gives null while no PickUp panel exists, which the waits below rely on.
     */
    private fun pickUp(run: RunInterOrderActivity) = run.supportFragmentManager.findFragmentByTag("PickUp") as InterOrderPickUpPassengerFragment?

    private fun text(fragment: androidx.fragment.app.Fragment?, id: Int) = fragment!!.requireView().findViewById<TextView>(id).text.toString()

    private fun map(run: RunInterOrderActivity) = run.findViewById<MapView>(R.id.view_mapview_top).map

    @Test
    fun followsTheOrderAndCancelsWithTheFeeOnceTheDriverSetOut() {
        val id = booked()
        val run = open(id)
        // Both the PickUp panel and a drawn route are awaited before any text or marker is read.
        waitFor { pickUp(run) != null && map(run).polylines.isNotEmpty() }
        assertTrue(text(pickUp(run), R.id.view_orderuppass_hint).startsWith("行程将与"))
        assertTrue(map(run).mapScreenMarkers.isNotEmpty())
        // the car's seat map
        pickUp(run)!!.requireView().findViewById<View>(R.id.view_car_seat).performClick()
        // The seat map opens as a dialog in the panel's child fragment manager, not the
        // activity's.
        waitFor { pickUp(run)!!.childFragmentManager.findFragmentByTag("seat") is InterSeatDialog }

        // Each move is followed by a wait on the hint text, the sign that the push reached the
        // panel.
        move(id, 4)
        waitFor { text(pickUp(run), R.id.view_orderuppass_hint) == "司机正在前往上车点" }
        assertEquals("五一广场", text(pickUp(run), R.id.view_orderuppass_text1))
        move(id, 5)
        waitFor { text(pickUp(run), R.id.view_orderuppass_hint) == "司机已到达上车点" }

        // the driver set out: cancelling costs 20% of the 120.00 paid
        pickUp(run)!!.requireView().findViewById<View>(R.id.view_oderBButton_text2LL).performClick()
        // After state 5 the button opens CanaelFee, not the free Canael dialog that the unmoved
        // order in cancellingBeforeTheDriverSetsOutIsFree gets.
        waitFor { run.supportFragmentManager.findFragmentByTag("CanaelFee") != null }
        val fee = run.supportFragmentManager.findFragmentByTag("CanaelFee") as CancelFeeOrderDialog
        assertEquals("24.00 元", text(fee, R.id.dialog_cancel_money))
        // The left button accepts the fee: the backend order goes to state 15 and the reason
        // screen is started.
        fee.requireView().findViewById<View>(R.id.dialog_cancel_left).performClick()
        waitFor { shadowOf(run).peekNextStartedActivity() != null }
        assertEquals(15, InterOrderPaths.order(id)["state"])
        // The cancel panel can appear after the activity starts, so it gets its own wait.
        waitFor { run.supportFragmentManager.findFragmentByTag("cancel") != null }
        assertEquals("本次订单为有责取消，已支付违约金24.00元。",
            text(run.supportFragmentManager.findFragmentByTag("cancel"), R.id.view_orderuppass_money))

        // the reason screen tells the backend why
        val reason = follow(run) as InterCancelOkActivity
        // The reason screen carries the same order id.
        assertEquals(id, reason.id)
        reason.findViewById<View>(R.id.activity_cancelok_select).performClick()
        waitFor { reason.selectView != null }
        reason.findViewById<View>(R.id.activity_cancelok_next).performClick()
        waitFor { reason.isFinishing }
        // The backend stores the label of the selected reason.
        assertEquals(reason.selectView!!.text, InterOrderPaths.order(id)["reason"])
    }

    @Test
    fun eachStateHasItsPanel() {
        // Replaces the coupon handler for this test so that it answers with the activity flag set
        // and exactly one coupon.
        Backend.handlers["passenger/coupon/selectActivityList"] = {
            Backend.ok(mapOf("activity" to true, "coupon" to listOf(mapOf("id" to "c1", "couponTitle" to "邀请有礼5元", "couponType" to 2, "maxDeductionAmount" to 5.0))))
        }
        val id = booked()
        val run = open(id)
        // a booked order shows the invitation coupons once
        waitFor { run.supportFragmentManager.findFragmentByTag("InviteCoupon") is InviteCouponDialog }
        val invite = run.supportFragmentManager.findFragmentByTag("InviteCoupon") as InviteCouponDialog
        // One row for the single coupon returned above.
        assertEquals(1, invite.requireView().findViewById<android.widget.LinearLayout>(R.id.dialog_invite_coupon_list).childCount)
        invite.requireView().findViewById<View>(R.id.dialog_invite_coupon_look).performClick()
        // Tapping look closes the dialog; the wait holds until the tag no longer resolves.
        waitFor { run.supportFragmentManager.findFragmentByTag("InviteCoupon") == null }

        move(id, 6)
        waitFor { text(pickUp(run), R.id.view_orderuppass_hint) == "正在前往目的地" }
        // on the way it can no longer be cancelled; the 110 button shows
        assertEquals(View.GONE, pickUp(run)!!.requireView().findViewById<View>(R.id.view_oderBButton_text2LL).visibility)
        assertEquals(View.VISIBLE, pickUp(run)!!.requireView().findViewById<View>(R.id.view_oderBButton_text3LL).visibility)

        move(id, 7)
        // State 7 puts InterOrderArriveFragment under Arrive. Its view is awaited separately,
        // since the tag can resolve before the view exists.
        waitFor { run.supportFragmentManager.findFragmentByTag("Arrive") is InterOrderArriveFragment }
        val arrive = run.supportFragmentManager.findFragmentByTag("Arrive")
        waitFor { arrive!!.view != null }
        // The 120.00 paid for seat 2, shown as already paid.
        assertEquals("￥120.00", text(arrive, R.id.fragment_order_money))
        assertEquals("已支付", text(arrive, R.id.fragment_order_payType))
    }

    @Test
    fun cancellingBeforeTheDriverSetsOutIsFree() {
        val id = booked()
        val run = open(id)
        waitFor { pickUp(run) != null }
        pickUp(run)!!.requireView().findViewById<View>(R.id.view_oderBButton_text2LL).performClick()
        // No move has run, so the order is as booked and the button opens the free Canael dialog.
        waitFor { run.supportFragmentManager.findFragmentByTag("Canael") is CancelOrderDialog }
        (run.supportFragmentManager.findFragmentByTag("Canael") as CancelOrderDialog).requireView()
            .findViewById<View>(R.id.dialog_cancelorder_right).performClick()
        // Waits for the reason screen by its class, not for any started activity.
        waitFor { shadowOf(run).peekNextStartedActivity()?.component?.className == InterCancelOkActivity::class.java.name }
        // A free cancellation sets state 20, against 15 in the fee case.
        assertEquals(20, InterOrderPaths.order(id)["state"])
        waitFor { run.supportFragmentManager.findFragmentByTag("cancel") is InterOrderCancelFragment }
        val cancelled = run.supportFragmentManager.findFragmentByTag("cancel")
        waitFor { cancelled!!.view != null }
        assertEquals("订单已取消！", text(cancelled, R.id.view_orderuppass_hint))
        // No fee was charged, so the money line is empty.
        assertEquals("", text(cancelled, R.id.view_orderuppass_money))
        // the seats are free again
        @Suppress("UNCHECKED_CAST")
        assertEquals(0, (InterOrderPaths.runs().getValue("run-1")["rows"] as List<List<Map<String, Any?>>>)[1][0]["state"])
    }
}
