/*
 * Seeds Backend's order stores before each test with one running in-city order and two inter-city
 * orders, one awaiting payment and one running, then drives `MyTripActivity` and
 * `TripListActivity`. `opened` waits until an activity start has been recorded and returns its
 * intent. `openList` builds the list screen from the intent an entry in `MyTripActivity` starts,
 * so its extras are the app's own. The tests cover the under-way rows and their count, paging by
 * ten behind a header row of unfinished orders, filtering by month, and which screen each row
 * opens, together with the order holders filled before it.
 */
package com.dalledor.passenger.ui.mine.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.OrderListBean
import com.dalledor.passenger.ui.innerOrder.run.RunOrderActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.ui.interOrder.activity.InterSelectSeatOkActivity
import com.dalledor.passenger.ui.interOrder.run.InterOrderBeanUtlis
import com.dalledor.passenger.ui.interOrder.run.RunInterOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend
import standin.backend.BusTripPaths

/**
 * My trips — MineFragment's "我的行程" starts MyTripActivity (no extras); its entries open TripListActivity for
 * in-city and inter-city orders (paged, 10 a page), and an unfinished order opens its running screen.
 */
class MyTripActivityTest : AppTest() {

    /** Orders still under way, kept where the order paths keep the orders the app created. */
    @Before
    fun ordersUnderWay() {
        // Logging in first means the seeded orders belong to a signed-in rider.
        loggedIn()
        val now = System.currentTimeMillis()
        BusTripPaths.orders("innerOrders")["in-run"] = mutableMapOf("id" to "in-run", "orderNo" to "NOin-run", "state" to 4,
            "createTime" to now, "depAddress" to "五一广场", "destAddress" to "太原南站", "money" to "32.00")
        // `createTime` is now minus the state, so it-pay (state 2) is 2 ms newer than it-run
        // (state 4) and comes first in newest-first order.
        for ((id, state) in listOf("it-pay" to 2, "it-run" to 4)) BusTripPaths.orders("interOrders")[id] = mutableMapOf("id" to id,
            "state" to state, "createTime" to now - state, "depCityName" to "太原市", "depAreaName" to "小店区", "depAddress" to "太原南站",
            "destCityName" to "晋中市", "destAreaName" to "榆次区", "destAddress" to "山西农大", "routerMoney" to "45.00", "count" to 1)
    }

    private fun opened(from: Activity): Intent {
        // Peeking leaves the intent in place for `started` to return; the wait covers starts that
        // happen after the click has returned.
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return started(from)!!
    }

    private fun list(trip: TripListActivity) = trip.findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_trip_recyclerlayout).recyclerView

    private fun openList(entry: Int): TripListActivity {
        val trip = start(MyTripActivity::class.java)
        trip.findViewById<View>(entry).performClick()
        val intent = opened(trip)
        // Reusing the started intent gives `TripListActivity` the extras, such as isInner, as the
        // app set them.
        return start(TripListActivity::class.java, intent)
    }

    @Test
    fun myTripsShowTheOrdersUnderWayAndOpenTheRunningOne() {
        val trip = start(MyTripActivity::class.java)
        val innerRun = trip.findViewById<View>(R.id.ac_trip_inner_run)
        val interHint = trip.findViewById<TextView>(R.id.ac_trip_inter_runhint)
        // Each row appears only after its own isOrdering query answers, so both are awaited
        // together.
        waitFor { innerRun.visibility == View.VISIBLE && interHint.visibility == View.VISIBLE }
        // The count 2 is the two seeded inter-city orders, it-pay and it-run.
        assertEquals("您有2笔订单正在进行中", interHint.text.toString())
        assertEquals("enterprise", call("passenger/order/inner/isOrdering").params["role"].asString)

        innerRun.performClick()
        assertEquals(RunOrderActivity::class.java.name, opened(trip).component?.className)
        // Before `RunOrderActivity` starts, the running order's id and state are put into
        // `RunOrderBeanUtils`.
        assertEquals("in-run" to 4, RunOrderBeanUtils.get().id to RunOrderBeanUtils.get().state)
        trip.findViewById<View>(R.id.ac_trip_inter_run).performClick()
        val inter = opened(trip)
        // The extra is read with a default of true, so false here shows that isInner was set
        // explicitly.
        assertEquals(TripListActivity::class.java.name to false, inter.component?.className to inter.getBooleanExtra("isInner", true))
        // The designated-driver row's visibility does not depend on the seeded orders.
        assertEquals(View.GONE, trip.findViewById<View>(R.id.ac_trip_ad_rl).visibility) // the designated-driver trips stay hidden

        // once the orders are over (or the query fails) the rows go
        BusTripPaths.orders("innerOrders")["in-run"]!!["state"] = 7
        Backend.handlers["passenger/order/inter/isOrdering"] = { Backend.error(500, "busy") }
        // Delivering request code 1001 with `RESULT_OK` makes the screen query both again; then
        // the finished order and the failed query hide both rows.
        shadowOf(trip).callOnActivityResult(1001, Activity.RESULT_OK, null)
        waitFor { innerRun.visibility == View.GONE && interHint.visibility == View.GONE }
    }

    @Test
    fun inCityTripsPageByTenAndByMonthAndOpenTheirRunningScreen() {
        val trip = openList(R.id.ac_trip_inner)
        assertEquals(true, trip.isInner)
        waitFor { trip.adapter.itemCount == 11 } // the order under way as header, then a page of 10
        val header = rowView(list(trip), 0)
        assertEquals("未完成订单", header.findViewById<TextView>(R.id.item_trip_title).text.toString())
        assertEquals("进行中", header.findViewById<TextView>(R.id.textDrabaleView5).text.toString())
        val sent = call("passenger/order/inner/list").params
        // The first request asks for page 1, ten a page, in states 7, 20, 21 and 22.
        assertEquals(listOf("1", "10", "7,20,21,22"), listOf("pageIndex", "pageSize", "state").map { sent[it].asString })

        trip.onLoadMore()
        // 13 rows are the header, the first ten orders and two more from page 2.
        waitFor { trip.adapter.itemCount == 13 }
        trip.onLoadMore()
        waitFor { latestToast() == "没有数据了" }
        // An empty third page only toasts; `pageIndex` stays at 2 and the list keeps its 13 rows.
        assertEquals(2, trip.pageIndex)
        assertEquals(13, trip.adapter.itemCount)
        // Choosing month 202404 restarts at page 1 and replaces the rows: the header plus in-09 to
        // in-12 make 5.
        trip.getDataList("202404")
        waitFor { trip.adapter.itemCount == 5 }
        // `getItemData` skips the header, so item i-1 is row i.
        assertEquals(listOf("in-09", "in-10", "in-11", "in-12"), (1..4).map { (trip.adapter.getItemData(it - 1) as OrderListBean.order).id })
        assertEquals("1" to "202404", call("passenger/order/inner/list").params.let { it["pageIndex"].asString to it["month"].asString })

        // Row 1 is in-09, a finished order, and it still opens `RunOrderActivity`.
        rowView(list(trip), 1).performClick()
        assertEquals(RunOrderActivity::class.java.name, opened(trip).component?.className)
        assertEquals("in-09" to 7, RunOrderBeanUtils.get().id to RunOrderBeanUtils.get().state)
    }

    @Test
    fun interCityTripsOpenTheSeatScreenToPayOrTheRunningScreen() {
        val trip = openList(R.id.ac_trip_inter)
        waitFor { trip.adapter.itemCount == 11 }
        val head = rowView(list(trip), 0).findViewById<android.widget.LinearLayout>(R.id.head_trip_head)
        // The header holds one child per unfinished inter-city order, in newest-first order.
        assertEquals(2, head.childCount)
        assertEquals(listOf("待支付", "进行中"), (0..1).map { head.getChildAt(it).findViewById<TextView>(R.id.textDrabaleView5).text.toString() })
        assertEquals("it-pay", (trip.adapter.getItemData(0) as InterOrderInfoBean).id) // the list holds every order, newest first
        trip.onLoadMore()
        // 11 rows become 14: the header, ten orders, then three from page 2.
        waitFor { trip.adapter.itemCount == 14 }

        head.getChildAt(0).performClick() // the order waiting for payment
        val pay = opened(trip)
        assertEquals(InterSelectSeatOkActivity::class.java.name to "it-pay", pay.component?.className to pay.getStringExtra("id"))
        // The pay screen is started for a result with request code 1001.
        assertEquals(1001, shadowOf(trip).nextStartedActivityForResult.requestCode)

        rowView(list(trip), 3).performClick() // a finished order
        assertEquals(RunInterOrderActivity::class.java.name, opened(trip).component?.className)
        // Row 3 is item 2 because row 0 is the header; it-01 comes after it-pay and it-run.
        val first = trip.adapter.getItemData(2) as InterOrderInfoBean
        assertEquals("it-01" to 7, first.id to first.state)
        // The clicked order is put into `InterOrderBeanUtlis` before the running screen starts.
        assertEquals(first.id to first.state, InterOrderBeanUtlis.get().id to InterOrderBeanUtlis.get().state)
        // the running screen opens even when the order cannot be fetched
        Backend.handlers["passenger/order/inter/order/info"] = { Backend.error(1003, "订单不存在") }
        // This header child is it-run, and the running screen opens even though its info query now
        // fails.
        head.getChildAt(1).performClick()
        assertEquals(RunInterOrderActivity::class.java.name, opened(trip).component?.className)
    }
}
