/*
 * Covers claiming coupons on GetCouponActivity and its detail screen, the claims the server
 * refuses, and the rider's own coupons on MyGlobalActivity. Small helpers find a fragment page by
 * type, its SwipeRefreshRecyclerLayout list, a tab view by index and a row's text. titles() reads
 * coupon titles from a list's adapter. Each test waits for adapter data before reading rows, and
 * picks up detail screens opened by a tap with follow(). CouponInvoicePaths reports the coupons
 * held on the backend, which confirms that claims took effect.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.dialog.ConfirmDialog2
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.ui.coupon.fragment.GetAllFragment
import com.dalledor.passenger.ui.coupon.fragment.GetAreaFragment
import com.dalledor.passenger.ui.coupon.fragment.GetGeneralFragment
import com.dalledor.passenger.ui.coupon.fragment.MyAllCouponFragment
import com.dalledor.passenger.ui.coupon.fragment.MyGlobalCouponFragment
import com.dalledor.passenger.ui.coupon.fragment.MyInnerCouponFragment
import com.dalledor.passenger.ui.coupon.fragment.MyInterCouponFragment
import com.dalledor.passenger.ui.main.MainActivity
import org.jetbrains.anko.internals.AnkoInternals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.backend.CouponInvoicePaths

/** Coupons — claim one on the coupon screen (it turns to received), my coupons by tab, a coupon's details. */
class GetCouponActivityTest : AppTest() {

    /**
     * Expects exactly one fragment of type F in the activity; single() throws if there is none or
     * more than one.
     */
    private inline fun <reified F : Fragment> FragmentActivity.page(): F =
        supportFragmentManager.fragments.filterIsInstance<F>().single()

    private fun Fragment.list(id: Int): RecyclerView = requireView().findViewById<SwipeRefreshRecyclerLayout>(id).recyclerView

    /**
     * Returns an empty list while the adapter or its data is still null, so waitFor can poll it
     * before the page loads.
     */
    @Suppress("UNCHECKED_CAST")
    private fun titles(list: RecyclerView) =
        (list.adapter as cn.kt.baselib.adapter.HFRecyclerAdapter<CouponInfoBean>?)?.mData?.map { it.couponTitle }.orEmpty()

    /**
     * Tab views sit inside the first child of the tab bar, so index i picks the i-th tab.
     */
    private fun tab(a: Activity, id: Int, i: Int) = (a.findViewById<ViewGroup>(id).getChildAt(0) as ViewGroup).getChildAt(i)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Clicks, then runs waitFor with a condition already true before the test goes on.
     */
    private fun clicked(v: View) { v.performClick(); waitFor { true } }

    @Test
    fun claimACouponFromHomeAndItTurnsReceived() {
        loggedIn()
        val main = openHome()
        clicked(main.findViewById(R.id.home_icon_coupons))
        // nextStartedActivity consumes the intent. The screen is then built from it by hand, so
        // the test keeps the controller it needs to pause and resume later.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(GetCouponActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(GetCouponActivity::class.java, intent).setup()
        val get = screen.get()
        // the all tab: general coupons and those of the rider's city
        val all = get.page<GetAllFragment>().list(R.id.fragment_getgeneral_history)
        waitFor { titles(all).isNotEmpty() }
        assertEquals("140100", call("passenger/coupon/selectCouponsAvailableList").params["cityCode"].asString)
        // The all tab lists the general coupon first, then the two city coupons; the area and
        // general tabs below split these same three.
        assertEquals(listOf("全场通用满20减5元", "太原市内立减3元", "太原跨城满50享8折"), titles(all))
        assertEquals("通用　可领取1张", text(rowView(all, 0), R.id.item_coupon_type))
        // its details, then claim it there
        clicked(rowView(all, 0).findViewById(R.id.item_coupon_open_use))
        val info = follow(get)
        waitFor { text(info.window.decorView, R.id.item_coupon_info).isNotEmpty() }
        // The detail line shows amounts with one decimal, 20.0 and 5.0.
        assertEquals("满20.0元减5.0元", text(info.window.decorView, R.id.item_coupon_info))
        assertEquals("通用", text(info.window.decorView, R.id.view_coupon_info_content_scope))
        assertEquals("领取后30天内有效", text(info.window.decorView, R.id.view_coupon_info_content_date))
        // Each rule ends with \r\n, the last one included.
        assertEquals("订单满20元可用\r\n每单限用一张\r\n", text(info.window.decorView, R.id.view_coupon_info_content_rules))
        assertEquals("立即领取", text(info.window.decorView, R.id.item_coupon_get))
        clicked(info.findViewById(R.id.item_coupon_get))
        // A successful claim toasts and closes the detail screen.
        waitFor { info.isFinishing }
        assertEquals("领取成功", latestToast())
        assertEquals("sc-g1", call("passenger/coupon/passengerReceiveCoupons").params["sysCouponId"].asString)
        // back on the list the coupon shows as received, and a tap on it does nothing
        screen.pause().resume()
        waitFor { text(rowView(all, 0), R.id.item_coupon_open_use) == "已领取" }
        assertEquals(View.VISIBLE, rowView(all, 0).findViewById<View>(R.id.item_coupon_have_get).visibility)
        clicked(rowView(all, 0).findViewById(R.id.item_coupon_open_use))
        // A received coupon's button starts no screen.
        assertEquals(null, shadowOf(get).nextStartedActivity)
        // the area and general tabs hold their own coupons
        clicked(tab(get, R.id.ac_getcoupon_tab, 1))
        val area = get.page<GetAreaFragment>().list(R.id.fragment_getarea_history)
        waitFor { titles(area).isNotEmpty() }
        assertEquals(listOf("太原市内立减3元", "太原跨城满50享8折"), titles(area))
        clicked(tab(get, R.id.ac_getcoupon_tab, 2))
        val general = get.page<GetGeneralFragment>().list(R.id.fragment_getgeneral_history)
        waitFor { titles(general).isNotEmpty() }
        assertEquals(listOf("全场通用满20减5元"), titles(general))
    }

    @Test
    fun claimsTheServerRefuses() {
        loggedIn()
        MyApplication.cityCode = "140100"
        // two detail screens of one coupon, built as the coupon list builds them: the second claim goes past the limit
        val detail = { AnkoInternals.createIntent(context(), CouponInfoActivity::class.java, arrayOf("isGet" to true, "Id" to "sc-a1")) }
        val first = start(CouponInfoActivity::class.java, detail())
        val second = start(CouponInfoActivity::class.java, detail())
        clicked(first.findViewById(R.id.item_coupon_get))
        waitFor { first.isFinishing }
        clicked(second.findViewById(R.id.item_coupon_get))
        // The second claim is refused with the limit toast, and its screen stays open.
        waitFor { latestToast() == "已达领取上限" }
        assertFalse(second.isFinishing)
        // claim all on the coupon screen, then once more when nothing is left
        val get = start(GetCouponActivity::class.java)
        val all = get.page<GetAllFragment>().list(R.id.fragment_getgeneral_history)
        waitFor { titles(all).isNotEmpty() }
        // The right title button claims every coupon at once; a ConfirmDialog2 appears and every
        // row turns received.
        clicked(get.findViewById(R.id.tv_right))
        waitFor { get.supportFragmentManager.fragments.any { it is ConfirmDialog2 } }
        waitFor { (0 until titles(all).size).all { text(rowView(all, it), R.id.item_coupon_open_use) == "已领取" } }
        // Claiming all leaves six held coupons. A second claim-all only toasts that none are left
        // and adds nothing.
        assertEquals(6, CouponInvoicePaths.heldCoupons().size)
        clicked(get.findViewById(R.id.tv_right))
        waitFor { latestToast() == "暂无可领取的优惠券" }
        assertEquals(6, CouponInvoicePaths.heldCoupons().size)
    }

    @Test
    fun myCouponsByTabAndUsingOne() {
        loggedIn()
        val my = start(MyGlobalActivity::class.java)
        val all = my.page<MyAllCouponFragment>().list(R.id.fragment_mygeneral_history)
        waitFor { titles(all).isNotEmpty() }
        // My coupons opens on the all tab with both held coupons; tabs 1 to 3 then each show a
        // subset.
        assertEquals(listOf("老用户9折券", "跨城立减8元"), titles(all))
        clicked(tab(my, R.id.ac_mycoupon_tab, 1))
        val general = my.page<MyGlobalCouponFragment>().list(R.id.fragment_mygeneral_history)
        waitFor { titles(general).isNotEmpty() }
        assertEquals(listOf("老用户9折券"), titles(general))
        clicked(tab(my, R.id.ac_mycoupon_tab, 2))
        val inner = my.page<MyInnerCouponFragment>()
        // The third tab sends range 2 and, holding no coupon in that range, shows its empty view
        // instead of rows.
        waitFor { call("passenger/coupon/selectPassengerAvailableCouponList").params["range"].asString == "2" }
        waitFor { inner.requireView().findViewById<View>(R.id.fragment_mygeneral_datanull).visibility == View.VISIBLE }
        clicked(tab(my, R.id.ac_mycoupon_tab, 3))
        val inter = my.page<MyInterCouponFragment>().list(R.id.fragment_mygeneral_history)
        waitFor { titles(inter).isNotEmpty() }
        assertEquals(listOf("跨城立减8元"), titles(inter))
        assertEquals("2100-01-01前使用", text(rowView(inter, 0), R.id.tv_data))
        // a held coupon's details; using it goes home and closes my coupons
        clicked(rowView(inter, 0).findViewById(R.id.item_coupon_open_use))
        val info = follow(my)
        waitFor { text(info.window.decorView, R.id.item_coupon_info).isNotEmpty() }
        // A held coupon's details are requested by its record id, rec-h2.
        assertEquals("rec-h2", call("passenger/coupon/selectSysCouponUseInfo").params["recordId"].asString)
        assertEquals("减8.0元", text(info.window.decorView, R.id.item_coupon_info))
        assertEquals("跨城", text(info.window.decorView, R.id.item_coupon_scope))
        assertEquals("使用日期", text(info.window.decorView, R.id.view_coupon_info_title_date))
        assertEquals("2100-01-01前使用", text(info.window.decorView, R.id.item_coupon_valid))
        assertEquals("立即使用", text(info.window.decorView, R.id.item_coupon_get))
        // Using a coupon starts MainActivity and finishes both the detail screen and my coupons.
        clicked(info.findViewById(R.id.item_coupon_get))
        assertEquals(MainActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
        assertTrue(info.isFinishing && my.isFinishing)
    }

    /**
     * The Robolectric application, used as the context for AnkoInternals.createIntent.
     */
    private fun context() = org.robolectric.RuntimeEnvironment.getApplication()
}
