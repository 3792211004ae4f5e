package com.dalledor.passenger.ui.interOrder.activity

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alipay.sdk.app.PayTask
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.selectTime.SelectTimeDialog
import com.dalledor.passenger.models.SeatDataBean
import com.dalledor.passenger.ui.coupon.dialog.CouponInterSelectDialog
import com.dalledor.passenger.ui.interOrder.run.InterOrderBeanUtlis
import com.dalledor.passenger.ui.interOrder.run.RunInterOrderActivity
import com.dalledor.passenger.ui.main.fragment.home.InterFragment
import com.dalledor.passenger.utils.createOrder.CreateInterOrderUtils
import com.dalledor.passenger.widget.AddressInputLayout
import com.example.chooseseatlibrary.widge.SeatView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.InterOrderPaths

/** Inter-city ride from the home screen's inter-city tab: cities, addresses, car, seats, the order, paid, under way. */
class InterRideTest : AppTest() {

    @Before
    fun freshDraft() {
        loggedIn()
        // the app has located the device (the AMap stand-in's fix, in Taiyuan), as after the start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        MyApplication.isStartLocation = false
        MyApplication.instance!!.startLocation()
        waitFor { MyApplication.lat != 0.0 }
        CreateInterOrderUtils.get().apply { homeSetStartAddress(null); time = null }
        MyApplication.interCityList = null
    }

    @After
    fun payAppBack() {
        PayTask.testResult = null
    }

    /** The home screen's inter-city tab (InterFragment), shown in a host of its own. */
    private fun interTab(): Pair<FragmentActivity, InterFragment> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val inter = InterFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, inter).commitNow()
        waitFor { inter.view != null }
        return host to inter
    }

    /** Picks the city [city], then its district [district] (its place in the city's row of districts). */
    private fun pickCity(screen: InterSelectCityActivity, city: String, district: Int): InterSelectAddressActivity {
        waitFor { screen.mListCity.any { it.name == city } }
        val row = rowView(screen.findViewById(R.id.recyclerView), 1 + screen.mListCity.indexOfFirst { it.name == city })
        val cells = listOf(R.id.item_intercity_child_text, R.id.item_intercity_child_text1, R.id.item_intercity_child_text2)
        row.findViewById<View>(cells[district]).performClick()
        waitFor { screen.isFinishing }
        return follow(screen) as InterSelectAddressActivity
    }

    /** Takes [place] in [city] on the address screen, found by the search box ([at] null) or by dragging the map to [at], and confirms it. */
    private fun pickPlace(screen: InterSelectAddressActivity, city: String, place: String, at: LatLng? = null) {
        // the map has settled where the screen put it (the lookup at the map's first camera runs beside the screen's own)
        lookedUp(screen) { screen.cityDistrict?.name == city }
        if (at == null) {
            screen.findViewById<AddressInputLayout>(R.id.baseac_amap_title_search).setText(place)
            waitFor { screen.mListAddress.any { it.addressName == place } }
            clickRow(screen.findViewById(R.id.baseac_amap_bottom_recyclerView), 1 + screen.mListAddress.indexOfFirst { it.addressName == place })
        } else {
            screen.findViewById<MapView>(R.id.mapView).map.animateCamera(CameraUpdateFactory.changeLatLng(at))
        }
        confirmPlace(screen, place)
    }

    private fun seatView(screen: InterSelectSeatActivity) = screen.head_seat

    /** Taps the seat numbered [seat] on the seat map. */
    private fun tapSeat(map: SeatView<SeatDataBean>, seat: String) {
        val row = map.rowList.first { r -> r.data!!.any { it.seat == seat } }
        row.viewList[row.data!!.indexOfFirst { it.seat == seat }]!!.performClick()
        waitFor { true }
    }

    /** From the home screen to the seat screen: time, start city and place, end city and place, the first car. */
    private fun toSeats(startCity: String, startDistrict: Int, startPlace: String, startAt: LatLng?,
                        endCity: String, endDistrict: Int, endPlace: String, endAt: LatLng?): InterSelectSeatActivity {
        val (main, inter) = interTab()
        inter.requireView().findViewById<View>(R.id.home_BI_titme).performClick()
        waitFor { inter.childFragmentManager.findFragmentByTag("std") != null }
        (inter.childFragmentManager.findFragmentByTag("std") as SelectTimeDialog).requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(CreateInterOrderUtils.get().time != null)

        inter.requireView().findViewById<View>(R.id.home_BI_star).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val startCities = follow(main) as InterSelectCityActivity
        val startScreen = pickCity(startCities, startCity, startDistrict)
        pickPlace(startScreen, startCity, startPlace, startAt)
        assertEquals(Activity.RESULT_OK, shadowOf(startScreen).resultCode)

        inter.requireView().findViewById<View>(R.id.home_BI_end).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val endCities = follow(main) as InterSelectCityActivity
        val endScreen = pickCity(endCities, endCity, endDistrict)
        waitFor { endScreen.mListAreaCode.isNotEmpty() }
        pickPlace(endScreen, endCity, endPlace, endAt)

        val cars = follow(endScreen) as InterSelectCarActivity
        waitFor { cars.adapter.mData.isNotEmpty() }
        rowView(cars.findViewById<cn.kt.baselib.view.SwipeRefreshRecyclerLayout>(R.id.ac_selectcar_alone_recyclerView).recyclerView, 0)
            .findViewById<View>(R.id.view_inter_selectcar).performClick()
        waitFor { shadowOf(cars).peekNextStartedActivity() != null }
        return follow(cars) as InterSelectSeatActivity
    }

    /** The order screen: pays by Alipay (the test makes the pay app pay), the payment server tells the backend, then the run screen. */
    private fun payAndRun(ok: InterSelectSeatOkActivity): RunInterOrderActivity {
        waitFor { ok.orderMoney != null && ok.orderBean != null }
        ok.findViewById<View>(R.id.ac_selectok_next).performClick()
        waitFor { shadowOf(ok).peekNextStartedActivity() != null }
        val payIntent = shadowOf(ok).peekNextStartedActivity()
        val pay = follow(ok) as InterOrderPayActivity
        pay.findViewById<View>(R.id.activity_orderpay_zfbCheck).performClick()
        waitFor { pay.payType == 1 }
        PayTask.testResult = mapOf("resultStatus" to "9000", "result" to "")
        pay.findViewById<View>(R.id.activity_cancelok_next).performClick()
        waitFor { pay.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
        InterOrderPaths.interOrderPaid(ok.id!!)
        shadowOf(ok).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).resultIntent)
        waitFor { ok.isFinishing }
        return follow(ok) as RunInterOrderActivity
    }

    /** Confirms the seats chosen and opens the order screen the app goes to. */
    private fun confirmSeats(seats: InterSelectSeatActivity): InterSelectSeatOkActivity {
        seats.findViewById<View>(R.id.activity_selectshort_next).performClick()
        waitFor { shadowOf(seats).peekNextStartedActivity() != null }
        val ok = follow(seats) as InterSelectSeatOkActivity
        waitFor { ok.orderMoney != null && ok.orderBean != null }
        return ok
    }

    private fun money(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun ridesTaiyuanToBeijing() {
        // the end screen centres on 东城区 (found by its name) and searches 王府井 there, as a rider types it
        val seats = toSeats("太原市", 2, "五一广场", null, "北京城区", 1, "王府井", null)
        val line = call("passenger/order/inter/sureLine").params
        assertEquals("140100", line["depCityCode"].asString)
        assertEquals("140106", line["depAreaCode"].asString)
        assertEquals("110101", line["destAreaCode"].asString)
        assertEquals("line-1", call("passenger/order/inter/recommendNew").params["lineId"].asString)
        tapSeat(seatView(seats), "1")
        tapSeat(seatView(seats), "3")
        val ok = confirmSeats(seats)
        val order = call("passenger/order/inter/chooseSeatNew").params
        assertEquals("五一广场", order["depAddress"].asString)
        assertEquals("王府井", order["destAddress"].asString)
        assertEquals("1,3", order["seats"].asString)
        assertEquals("245.00", money(ok, R.id.ac_selectok_money))
        val run = payAndRun(ok)
        waitFor { run.supportFragmentManager.findFragmentByTag("PickUp") != null }
        assertEquals(ok.id, InterOrderBeanUtlis.get().id)
        assertEquals(3, InterOrderBeanUtlis.get().state)
        waitFor { run.findViewById<MapView>(R.id.view_mapview_top).map.polylines.isNotEmpty() }
    }

    @Test
    fun ridesBeijingToTaiyuanOnItsOwnLine() {
        val seats = toSeats("北京城区", 2, "天安门", LatLng(39.9087, 116.3975), "太原市", 1, "太原南站", LatLng(37.769, 112.612))
        assertEquals("110100", call("passenger/order/inter/sureLine").params["depCityCode"].asString)
        assertEquals("140105", call("passenger/order/inter/sureLine").params["destAreaCode"].asString)
        assertEquals("line-2", call("passenger/order/inter/recommendNew").params["lineId"].asString)
        assertEquals("京B24680", money(seats, R.id.activity_selectshort_carid))
        tapSeat(seatView(seats), "2")
        val ok = confirmSeats(seats)
        assertEquals("天安门", call("passenger/order/inter/chooseSeatNew").params["depAddress"].asString)
        assertEquals("100.00", money(ok, R.id.ac_selectok_money))
        val run = payAndRun(ok)
        waitFor { run.supportFragmentManager.findFragmentByTag("PickUp") != null }
        assertEquals("京B24680", InterOrderBeanUtlis.get().vehicleNo)
    }

    @Test
    fun seatsSumTheirPricesAndACouponLowersTheTotal() {
        val seats = toSeats("太原市", 2, "五一广场", null, "北京城区", 1, "王府井", LatLng(39.914, 116.411))
        val map = seatView(seats)
        // seat 4 is taken: tapping it selects nothing
        tapSeat(map, "4")
        assertEquals("", seats.seat)
        // base 120: seat 1 costs 10 more, seat 3 costs 5 less, seat 2 the base price
        tapSeat(map, "1")
        waitFor { money(seats, R.id.activity_selectshort_money) == "130.00" }
        tapSeat(map, "3")
        waitFor { money(seats, R.id.activity_selectshort_money) == "245.00" }
        tapSeat(map, "1")
        waitFor { money(seats, R.id.activity_selectshort_money) == "115.00" }
        tapSeat(map, "2")
        waitFor { money(seats, R.id.activity_selectshort_money) == "235.00" }
        assertEquals("3,2", seats.seat)
        // the rider's coupons for these seats: the platform's 满100减10 applied in the coupon dialog
        assertEquals(View.VISIBLE, seats.findViewById<View>(R.id.activity_selectshort_selectCoupon).visibility)
        seats.findViewById<View>(R.id.activity_selectshort_selectCoupon).performClick()
        waitFor { seats.supportFragmentManager.findFragmentByTag("couponDialog") != null }
        val dialog = seats.supportFragmentManager.findFragmentByTag("couponDialog") as CouponInterSelectDialog
        // the dialog's first check (no coupon) has answered, as the rider sees the total before tapping
        waitFor { dialog.countMoney == "235.00" }
        clickRow(dialog.requireView().findViewById(R.id.dialog_coupon_inter_select_platform_recycle), 0)
        waitFor { dialog.countMoney == "225.00" }
        dialog.requireView().findViewById<View>(R.id.activity_selectshort_next).performClick()
        waitFor { money(seats, R.id.activity_selectshort_money) == "225.00" }
        assertEquals("已优惠10.00元", money(seats, R.id.activity_selectshort_couponPrice))
        val ok = confirmSeats(seats)
        assertEquals("isc-1", call("passenger/order/inter/chooseSeatNew").params["listCoupon"].asJsonArray[0].asString)
        assertEquals("225.00", money(ok, R.id.ac_selectok_money))
        assertEquals("优惠券-10.00元", money(ok, R.id.ac_selectok_coupon))
    }

    @Test
    fun aSeatTakenMeanwhileIsRefusedAndAFullCarCannotBeChosen() {
        val seats = toSeats("太原市", 2, "五一广场", null, "北京城区", 1, "王府井", LatLng(39.914, 116.411))
        tapSeat(seatView(seats), "1")
        @Suppress("UNCHECKED_CAST")
        (InterOrderPaths.runs().getValue("run-1")["rows"] as List<List<MutableMap<String, Any?>>>)[0][1]["state"] = 1 // another rider took it
        seats.findViewById<View>(R.id.activity_selectshort_next).performClick()
        waitFor { latestToast() == "座位已被占用，请重新选择" }
        assertTrue(InterOrderPaths.orders().isEmpty())
        assertFalse(seats.isFinishing)
        // no seat chosen: the screen asks for one and sends nothing
        tapSeat(seatView(seats), "1")
        seats.findViewById<View>(R.id.activity_selectshort_next).performClick()
        waitFor { latestToast() == "请选择座位" }
        // the second car of the line is full: its button says so and does nothing (it has no colour of its own)
        InterOrderPaths.runs().getValue("run-2")["showColor"] = null
        val cars = start(InterSelectCarActivity::class.java)
        waitFor { cars.adapter.mData.size == 2 }
        val full = rowView(cars.findViewById<cn.kt.baselib.view.SwipeRefreshRecyclerLayout>(R.id.ac_selectcar_alone_recyclerView).recyclerView, 1)
        assertEquals("  已满  ", full.findViewById<TextView>(R.id.view_inter_selectcar).text.toString())
        full.findViewById<View>(R.id.view_inter_selectcar).performClick()
        clock(1)
        assertEquals(null, shadowOf(cars).peekNextStartedActivity())
    }
}
