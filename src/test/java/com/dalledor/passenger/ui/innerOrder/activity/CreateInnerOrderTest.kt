/*
 * Drives the in-city ride flow from address choice to the run screen, with Robolectric and a
 * Backend whose handlers and state each test can replace. Some tests pick start and end through
 * the city list and the map or search screens, each follow call taking the test to the screen the
 * previous one opened. Others put both places straight into the CreateOrderUtils draft and start
 * CreateOrderActivity themselves. Each test then checks what the CreateOrderFragment shows and the
 * parameters or headers recorded in Backend.calls. The draft, the open city list and sticky
 * EventBus events are shared by every test, so they are cleared before each one.
 */
package com.dalledor.passenger.ui.innerOrder.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.SelectPayTypeDialog
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.ui.callproxy.AddPassengersActivity
import com.dalledor.passenger.ui.innerOrder.fragment.CreateOrderFragment
import com.dalledor.passenger.ui.innerOrder.run.RunOrderActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.utils.createOrder.CreateOrderUtils
import com.dalledor.passenger.widget.AddressInputLayout
import com.dalledor.passenger.widget.PhoneEditText
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.AccountPaths
import standin.backend.Backend

/** In-city ride — start and end on the map (city list, POI search), price list, create, then the run screen. */
class CreateInnerOrderTest : AppTest() {

    @Before
    fun freshOrder() {
        loggedIn()
        // Sticky events, the draft's start, end and time, and the open city list outlive a test,
        // so a previous test's values would otherwise carry into this one.
        EventBus.getDefault().removeAllStickyEvents()
        CreateOrderUtils.get().apply { startAddressBean = null; endAddressBean = null; time = null }
        MyApplication.openCityList = null
        // Location permissions are granted before any screen starts, so the map screens open with
        // location access already given.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** The Intent InnerFragment.setStarSelectAc starts the address screen with. */
    private fun addressScreen(isStart: Boolean) = start(InnerSelectAddressActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), InnerSelectAddressActivity::class.java)
            .putExtra("isReturn", true).putExtra("isStart", isStart).putExtra("isCallproxy", false))

    /** Drags the map to [to] and confirms the place the screen settles on. */
    private fun confirmAt(screen: InnerSelectAddressActivity, to: LatLng, place: String) {
        screen.findViewById<MapView>(R.id.mapView).map.animateCamera(CameraUpdateFactory.changeLatLng(to))
        confirmPlace(screen, place)
    }

    /**
     * Start: no start yet, so the city list first; then the place, found by a POI search in that city ([search]) or by
     * dragging the map to it; then the end, on the map.
     */
    private fun chooseRide(city: String, start: String, startAt: LatLng, search: Boolean, end: String, endAt: LatLng): CreateOrderActivity {
        val first = addressScreen(isStart = true)
        val cities = follow(first) as InnerSelectCityActivity
        // The city list fills asynchronously, and searching it before then would find nothing.
        waitFor { cities.mListCity.isNotEmpty() }
        // The RecyclerView has a header at row 0, so list index i is row i + 1. If the city is
        // missing, indexOfFirst gives -1 and the click lands on row 0, the header.
        clickRow(cities.findViewById(R.id.recyclerView), 1 + cities.mListCity.indexOfFirst { it.name == city }) // row 0 is the header
        val startScreen = follow(cities) as InnerSelectAddressActivity
        if (search) {
            // Typing into the title search runs a POI search in the chosen city, and its hits land
            // in mListAddress.
            startScreen.findViewById<AddressInputLayout>(R.id.baseac_amap_title_search).setText(start)
            waitFor { startScreen.mListAddress.isNotEmpty() }
            clickRow(startScreen.findViewById(R.id.baseac_amap_bottom_recyclerView), 1) // the search hit, under the header
            confirmPlace(startScreen, start)
        } else {
            confirmAt(startScreen, startAt, start)
        }
        // The start screen must end with RESULT_OK, which is the check that the chosen place was
        // taken before the end is chosen.
        assertEquals(Activity.RESULT_OK, shadowOf(startScreen).resultCode)

        // The end screen is started afresh, not followed from the start screen.
        val endScreen = addressScreen(isStart = false)
        // The drag waits until more than 8 cities have loaded on the end screen, so it comes after
        // the screen's own loading.
        waitFor { endScreen.mListCity.size > 8 }
        confirmAt(endScreen, endAt, end)
        // Confirming the end leads to CreateOrderActivity, the screen this helper returns.
        return follow(endScreen) as CreateOrderActivity
    }

    /**
     * The form is found by the tag "mine", and the cast fails if another fragment holds that tag.
     */
    private fun fragment(screen: CreateOrderActivity) =
        screen.supportFragmentManager.findFragmentByTag("mine") as CreateOrderFragment

    private fun createAndRun(screen: CreateOrderActivity): RunOrderActivity {
        val form = fragment(screen)
        // Two rows mean both car types from the price list have arrived, and clicking row 0 ticks
        // the first before Next is tapped.
        waitFor { form.adapter.itemCount == 2 }
        clickRow(form.requireView().findViewById(R.id.fm_createO_list), 0)
        form.requireView().findViewById<View>(R.id.fm_createO_next).performClick()
        // The run screen starts asynchronously after Next, so the test waits for it before
        // checking that the create screen finished and what it started.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        assertTrue(screen.isFinishing)
        assertEquals(RunOrderActivity::class.java.name, shadowOf(screen).peekNextStartedActivity().component!!.className)
        return follow(screen) as RunOrderActivity
    }

    @Test
    fun ridesFromChosenStartAndEndToTheRunScreen() {
        // Because search is true, startAt is not used: the start comes from the search hit.
        val create = chooseRide("太原市", "五一广场", LatLng(37.8650, 112.5630), true, "太原南站", LatLng(37.7690, 112.6120))
        // The price query carries the id of the city picked from the list and the start's
        // latitude.
        val sent = call("passenger/order/inner/price/list").params
        assertEquals("c-140100", sent["cityId"].asString)
        assertEquals(37.865, sent["depLat"].asDouble, 1e-6)
        val form = fragment(create)
        waitFor { form.adapter.itemCount == 2 }
        val run = createAndRun(create)
        val order = call("passenger/order/inner/create").params
        assertEquals("五一广场", order["depAddress"].asString)
        assertEquals("太原南站", order["destAddress"].asString)
        // vehicleTypeIds "1" is the row that createAndRun ticked, and isAppointmentOrder is "0"
        // because no departure time was set.
        assertEquals("1", order["vehicleTypeIds"].asString)
        assertEquals("0", order["isAppointmentOrder"].asString)
        // The run screen reads the new order from RunOrderBeanUtils and then asks for that order's
        // info by its id.
        waitFor { RunOrderBeanUtils.get().id == "inner-1" && Backend.calls.any { it.path == "passenger/order/inner/info" } }
        assertEquals("inner-1", call("passenger/order/inner/info").params["orderId"].asString)
        // the new order plays the create animation (once the order's info has answered), then waits for a driver
        waitFor { clock(1); run.supportFragmentManager.findFragmentByTag("Wait") != null }
        // the draft keeps its start for the next ride and drops the end
        assertNull(CreateOrderUtils.get().endAddressBean)
    }

    @Test
    fun anotherPairInAnotherCityIsPricedByItsDistance() {
        // Here search is false, so the start is set by dragging the map to its coordinates.
        val create = chooseRide("北京市", "天安门", LatLng(39.9087, 116.3975), false, "三里屯", LatLng(39.9360, 116.4550))
        val form = fragment(create)
        waitFor { form.adapter.itemCount == 2 }
        assertEquals("c-110100", call("passenger/order/inner/price/list").params["cityId"].asString)
        // 天安门 → 三里屯 is about 5.77 km: 8 + 2/km and 12 + 3/km
        assertEquals("19.53", form.adapter.getItemData(0)!!.price)
        // Taking the distance as 5.765 km gives 8 + 2 × 5.765 = 19.53, and 12 + 3 × 5.765 =
        // 29.295, shown rounded as 29.30.
        assertEquals("29.30", form.adapter.getItemData(1)!!.price)
        // the rider's coupon shows under the prices
        assertEquals("市内专车满10减5元", form.requireView().findViewById<TextView>(R.id.fm_createO_coupon).text.toString())
        createAndRun(create)
        assertEquals("天安门", call("passenger/order/inner/create").params["depAddress"].asString)
    }

    @Test
    fun aCityFoundBySearchIsTheOneTaken() {
        // With an empty draft the start screen leads to the city list, where a search narrows the
        // list to one hit.
        val cities = follow(addressScreen(isStart = true)) as InnerSelectCityActivity
        waitFor { cities.mListCity.isNotEmpty() }
        cities.findViewById<AddressInputLayout>(R.id.ac_inter_address_search).setText("太原")
        clickRow(cities.findViewById(R.id.recyclerView), 1) // the one hit, under the header
        // Picking a city puts it in the draft's start before any place is chosen, and the city
        // list then opens the address screen.
        assertEquals("太原市", CreateOrderUtils.get().startAddressBean?.cityName)
        assertEquals(InnerSelectAddressActivity::class.java.name, started(cities)!!.component!!.className)
    }

    /** A place as the address screen leaves it in the draft. */
    private fun place(name: String, lat: Double, lng: Double) = SearchAddressBean().apply {
        // Both places are put in one city, cityId c-140100, so the price query for them names that
        // city.
        addressName = name; detailName = "太原市迎泽区$name"; cityName = "太原市"; adName = "迎泽区"
        adCode = "140100"; cityId = "c-140100"; this.lat = lat; this.lng = lng
    }

    /** CreateOrderActivity as InnerSelectAddressActivity.endNext starts it once start and end are in the draft. */
    private fun createScreen(): CreateOrderActivity {
        CreateOrderUtils.get().apply {
            startAddressBean = place("五一广场", 37.8650, 112.5630); endAddressBean = place("太原站", 37.8560, 112.5800)
            isCreateDataNull()
        }
        // isCallproxy false opens the form for a ride of the rider's own.
        return start(CreateOrderActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CreateOrderActivity::class.java)
            .putExtra("isCallproxy", false))
    }

    @Test
    fun anEndWithNoPlaceNearIsNotTaken() {
        CreateOrderUtils.get().startAddressBean = place("五一广场", 37.8650, 112.5630)
        val endScreen = addressScreen(isStart = false)
        // No place is found near 38.5, 113.5, so the bottom line reads 暂无位置信息.
        endScreen.findViewById<MapView>(R.id.mapView).map.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(38.5, 113.5)))
        waitFor { endScreen.findViewById<TextView>(R.id.baseac_amap_bottom_address).text.toString() == "暂无位置信息" }
        endScreen.findViewById<View>(R.id.baseac_amap_bottom_next).performClick()
        // Next with no place only shows a toast. The screen does not finish, starts nothing and
        // leaves the draft's end empty.
        waitFor { latestToast() == "请选择位置地点" }
        assertFalse(endScreen.isFinishing)
        assertNull(started(endScreen))
        assertNull(CreateOrderUtils.get().endAddressBean)
    }

    @Test
    fun aRefusedPriceQueryLeavesNothingToOrder() {
        // The price handler now answers with an error, so the form shows its message and keeps an
        // empty list.
        Backend.handlers["passenger/order/inner/price/list"] = { Backend.error(1001, "当前城市暂未开通") }
        val form = fragment(createScreen())
        waitFor { latestToast() == "当前城市暂未开通" }
        assertEquals(0, form.adapter.itemCount)
        form.requireView().findViewById<View>(R.id.fm_createO_next).performClick()
        // With no car type to tick, Next stops at a toast and no create call is sent.
        waitFor { latestToast() == "请选择您所要乘坐车的类型" }
        assertFalse(Backend.calls.any { it.path == "passenger/order/inner/create" })
    }

    @Test
    fun withoutACouponThePricesShowAloneAndTwoCarTypesGiveARange() {
        // With no coupons on record for the rider, the coupon line under the prices stays hidden.
        Backend.state["innerCoupons"] = emptyList<Any>()
        val form = fragment(createScreen())
        waitFor { form.adapter.itemCount == 2 }
        assertEquals(View.GONE, form.requireView().findViewById<View>(R.id.fm_createO_coupon).visibility)
        val list = form.requireView().findViewById<RecyclerView>(R.id.fm_createO_list)
        clickRow(list, 0)
        clickRow(list, 1)
        // Ticking both rows counts two car types. With the distance 1.795 km the range runs from 8
        // + 2 × 1.795 = 11.59 to 12 + 3 × 1.795 = 17.385, shown as 17.39.
        assertEquals("2", form.requireView().findViewById<TextView>(R.id.fm_createO_size).text.toString())
        // 五一广场 → 太原站 is about 1.80 km: 8 + 2/km and 12 + 3/km
        assertEquals("11.59~17.39", form.requireView().findViewById<TextView>(R.id.fm_createO_money).text.toString())
        form.requireView().findViewById<View>(R.id.fm_createO_next).performClick()
        waitFor { shadowOf(form.requireActivity()).peekNextStartedActivity() != null }
        // Both ticked ids go to the create call, joined by a comma in row order.
        assertEquals("1,2", call("passenger/order/inner/create").params["vehicleTypeIds"].asString)
    }

    @Test
    fun aLaterDepartureMakesAnAppointmentWithItsTime() {
        val screen = createScreen()
        val form = fragment(screen)
        waitFor { form.adapter.itemCount == 2 }
        form.requireView().findViewById<View>(R.id.fm_createO_time).performClick()
        // The time picker sits in the form's child fragments under the tag "std", and its view
        // must exist before its wheels can be touched.
        waitFor { form.childFragmentManager.findFragmentByTag("std")?.view != null }
        val times = form.childFragmentManager.findFragmentByTag("std")!!.requireView()
        // drag the day wheel up to its last day
        val day = times.findViewById<View>(R.id.wv_day)
        // A down at y 2000 and an up at y 0, ten milliseconds later, make a fast upward fling that
        // carries the day wheel to its last entry.
        day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 2000f, 0))
        day.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10f, 0f, 0))
        times.findViewById<View>(R.id.tv_confirm).performClick()
        // The time row ends in 出发> once a time is set, which shows the picker's choice reached the
        // form.
        waitFor { form.requireView().findViewById<TextView>(R.id.fm_createO_time).text.endsWith("出发>") }
        val run = createAndRun(screen)
        val sent = call("passenger/order/inner/create").params
        assertEquals("1", sent["isAppointmentOrder"].asString)
        // the last day offered is the day after tomorrow
        assertTrue(sent["ridingTime"].asLong > System.currentTimeMillis() + 24 * 3600_000L)
        waitFor { clock(1); run.supportFragmentManager.findFragmentByTag("Wait")?.view != null } // after the create animation
        assertTrue((run.supportFragmentManager.findFragmentByTag("Wait")!!.requireView()
            .findViewById<TextView>(R.id.fragment_wait_countdown).text).startsWith("预约"))
    }

    @Test
    fun aRideForSomeoneElseGoesWithTheirPhoneAndName() {
        // a rider this passenger ordered for before
        Backend.state["callProxies"] = mutableListOf(mapOf("linkMan" to "王五", "linkPhone" to "13911112222"))
        val screen = createScreen()
        val form = fragment(screen)
        waitFor { form.adapter.itemCount == 2 }
        val link = form.requireView().findViewById<TextView>(R.id.fm_createO_link)
        // Before any pick, the link row shows the logged-in rider's own phone followed by >.
        assertEquals("13800000000>", link.text.toString())
        link.performClick()
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        val asked = shadowOf(screen).peekNextStartedActivity()
        val pick = follow(screen) as AddPassengersActivity
        waitFor { pick.adapter.getItemData(0) != null }
        val phone = pick.findViewById<PhoneEditText>(R.id.ac_proxycall_addpassenger_phone)
        val confirm = pick.findViewById<View>(R.id.ac_proxycall_addpassenger_button)
        // A number of only seven digits is refused with a toast, and the pick screen stays open.
        phone.setText("1391111")
        confirm.performClick()
        waitFor { latestToast() == "请输入正确的乘车人号码" }
        assertFalse(pick.isFinishing)
        // Tapping the saved rider fills the phone field, which shows it in groups of 3, 4 and 4
        // digits.
        clickRow(pick.findViewById(R.id.ac_proxycall_addpassenger_phone_recyler), 0)
        assertEquals("139 1111 2222", phone.text.toString())
        confirm.performClick()
        waitFor { pick.isFinishing }
        // Robolectric does not deliver the pick screen's result by itself, so the test hands its
        // result code and intent to the create screen.
        shadowOf(screen).receiveResult(asked, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        waitFor { link.text.toString() == "13911112222>" }
        createAndRun(screen)
        val sent = call("passenger/order/inner/create").params
        assertEquals("13911112222", sent["linkPhone"].asString)
        assertEquals("王五", sent["linkMan"].asString)
    }

    @Test
    fun companyPayGoesWithTheCompanyToken() {
        // without a company account the role switch gives no token: company pay is not offered
        val own = fragment(createScreen())
        // isOpenFirm turns false when the role switch gives no company token, and tapping pay then
        // only shows a toast.
        waitFor { own.isOpenFirm == false }
        own.requireView().findViewById<View>(R.id.fm_createO_pay).performClick()
        waitFor { latestToast() == "当前账号暂未开通企业支付" }

        val rider = AccountPaths.firmRiders.first() // a rider of the company account
        // Logging in as a company rider lets the next create screen get a company token.
        loggedIn(rider)
        val screen = createScreen()
        val form = fragment(screen)
        waitFor { form.isOpenFirm == true && form.adapter.itemCount == 2 }
        val pay = form.requireView().findViewById<TextView>(R.id.fm_createO_pay)
        // The choose helper opens the pay dialog, taps the given row if there is one, then closes
        // the dialog. It waits until the dialog has left the child fragments, so the next call
        // starts clean.
        val choose = { row: Int? ->
            pay.performClick()
            waitFor { form.childFragmentManager.findFragmentByTag("std")?.view != null }
            val dialog = form.childFragmentManager.findFragmentByTag("std") as SelectPayTypeDialog
            row?.let { dialog.requireView().findViewById<View>(it).performClick(); waitFor { true } }
            dialog.requireView().findViewById<View>(R.id.dialog_select_paytype_close).performClick()
            waitFor { form.childFragmentManager.findFragmentByTag("std") == null }
        }
        choose(null) // closed without a choice: the rider pays
        assertEquals("个人支付>", pay.text.toString())
        choose(R.id.dialog_select_paytype_frim)
        assertEquals("企业支付>", pay.text.toString())
        createAndRun(screen)
        val order = call("passenger/order/inner/create")
        assertEquals("enterprise", order.params["passengerRole"].asString)
        // Only the create call carries the company token. The price query before it went out with
        // the rider's own token.
        assertEquals("firm-token-$rider", order.headers["authorization"])
        assertEquals("token-$rider", call("passenger/order/inner/price/list").headers["authorization"])
    }
}
