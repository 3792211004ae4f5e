/*
 * Exercises `MainActivity` after login against Backend. The tab query carries the device's area
 * code, `HomeFragment` builds one page per offered service, and later the city-coded notices,
 * dialogs, marquee and coupon packages appear. `locateIn` writes a location file and points the
 * "amap.location.file" property at it; `deviceBack` clears that property after each test so the
 * next test starts from the default position. The drawer test steps the `DrawerLayout` animation
 * with `clock` and `computeScroll`. The signed-out test checks that the message and drawer buttons
 * lead to `LoginActivity`.
 */
package com.dalledor.passenger.ui.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.dialogs.banner.MyBannerDialog
import com.dalledor.passenger.dialogs.imagesMsgDialog.ImgListMsgDialog
import com.dalledor.passenger.ui.bus.BusSelectCityActivity
import com.dalledor.passenger.ui.login.LoginActivity
import com.dalledor.passenger.ui.main.fragment.HomeFragment
import com.dalledor.passenger.ui.main.fragment.home.InnerFragment
import com.dalledor.passenger.ui.main.fragment.home.InterFragment
import com.dalledor.passenger.ui.main.fragment.home.NoDataFragment
import com.dalledor.passenger.ui.mine.activity.MyTripActivity
import com.dalledor.passenger.widget.HomeSecurityView
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import standin.backend.HomePaths

/** The home screen after login — the city's services as tabs, notices, adverts, marquee, drawer, messages. */
class MainActivityTest : AppTest() {
    /**
     * The folder and the location files written into it are removed after each test.
     */
    @get:Rule
    val dir = TemporaryFolder()

    @After
    fun deviceBack() {
        System.clearProperty("amap.location.file")
    }

    /**
     * `HomeFragment` is added under the tag "content".
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("content") as HomeFragment

    /**
     * The bottom bar's first child holds the tab views, so `i` picks the i-th tab: 0 and 1 turn
     * pages, and 2 is the bus entry.
     */
    private fun tab(main: MainActivity, i: Int) =
        (main.findViewById<ViewGroup>(R.id.home_bottom_tab).getChildAt(0) as ViewGroup).getChildAt(i)

    /** Puts the device in another city (the AMap stand-in's fix). */
    private fun locateIn(city: String, adCode: String, lat: Double, lon: Double) {
        val file = dir.newFile()
        file.writeText("latitude=$lat\nlongitude=$lon\ncity=$city\nadCode=$adCode\naddress=$city\nerrorCode=0\n")
        // The position is read through this property, so a test that never calls `locateIn` keeps
        // the default fix, whose area code is 140106 in the first test.
        System.setProperty("amap.location.file", file.path)
    }

    @Test
    fun homeShowsWhatTheCityOffers() {
        loggedIn()
        val main = openHome()
        val home = home(main)
        // 140106 is the area code sent with the tab query; the notice and coupon queries below
        // send the city code 140100 instead.
        assertEquals("140106", call(HomePaths.TABS).params["areaCode"].asString)
        assertEquals(listOf("市内", "跨城", "巴士"), home.tabListStr)
        val pager = main.findViewById<ViewPager>(R.id.mViewPager)
        assertTrue(pager.adapter!!.let { it === home.pageAdapter && it.count == 3 })
        assertTrue(home.pageAdapter!!.getItem(0) is InnerFragment)
        assertTrue(home.pageAdapter!!.getItem(1) is InterFragment)
        // The bus tab has a `NoDataFragment` behind it, but clicking the tab starts an activity
        // rather than showing that page.
        assertTrue(home.pageAdapter!!.getItem(2) is NoDataFragment)
        assertEquals(View.GONE, main.findViewById<View>(R.id.home_bottom_datanull).visibility)
        // notices of the city, the announcements, the safety marquee, the coupons on offer (once the next fix came)
        clock(5)
        waitFor { main.findViewById<TextView>(R.id.ac_main_announcement_text).text.isNotEmpty() }
        assertEquals("春运期间跨城班次加密。请系好安全带。", main.findViewById<TextView>(R.id.ac_main_announcement_text).text.toString())
        assertEquals("140100", call("passenger/announcement/show/popWindow").params["cityCode"].asString)
        waitFor { main.supportFragmentManager.fragments.any { it is ImgListMsgDialog } }
        waitFor { main.supportFragmentManager.fragments.any { it is MyBannerDialog } }
        assertEquals("140100", call("passenger/coupon/selectCouponsAvailableShowList").params["cityCode"].asString)
        waitFor { main.findViewById<HomeSecurityView>(R.id.hone_security_text).visibility == View.VISIBLE }
        // and the city's coupon packages on the ride page
        waitFor { main.findViewById<View>(R.id.home_coupon_package).visibility == View.VISIBLE }
        // Two coupon packages come back for this city, one row each.
        assertEquals(2, main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.view_home_coupon_package_recycler).adapter!!.itemCount)
        // the bus tab opens the bus screens instead of a page
        tab(main, 2).performClick()
        assertEquals(BusSelectCityActivity::class.java.name, started(main)?.component?.className)
        // The bus tab starts `BusSelectCityActivity` without turning the pager, so it stays on
        // page 0 until tab 1 is clicked.
        assertEquals(0, pager.currentItem)
        tab(main, 1).performClick()
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun drawerShowsTheRiderAndOpensTheirScreens() {
        loggedIn()
        val main = openHome()
        main.findViewById<View>(R.id.item_adc_icon).performClick()
        waitFor { true }
        val drawer = main.findViewById<DrawerLayout>(R.id.ac_main_drawer)
        // Moving the clock one step and calling `computeScroll` applies the drawer's next slide
        // frame; without both, `isDrawerOpen` never turns true.
        clock(1)
        drawer.computeScroll()  // the drawer's slide-in frame
        waitFor { drawer.isDrawerOpen(main.findViewById<View>(R.id.mine_frame)) }
        // The drawer shows the name of the logged-in account.
        assertEquals("Rider", main.findViewById<TextView>(R.id.ac_mine_name).text.toString())
        main.findViewById<View>(R.id.mine_tripLL).performClick()
        waitFor { started(main)?.component?.className == MyTripActivity::class.java.name }
        clock(1)
        drawer.computeScroll()
        // Starting a screen from the drawer also closes the drawer, again once a frame has been
        // applied.
        waitFor { !drawer.isDrawerOpen(main.findViewById<View>(R.id.mine_frame)) }
        main.findViewById<View>(R.id.ac_home_message).performClick()
        waitFor { true }
        val messages = follow(main)
        assertTrue(messages is MessageActivity)
        assertEquals("消息中心", messages.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun cityOfferingNothingShowsTheNotOpenNotice() {
        // This fix puts the device in area 140202, for which the tab query offers nothing.
        locateIn("大同市", "140202", 40.0768, 113.3001)
        loggedIn()
        val main = openHome()
        assertEquals("140202", call(HomePaths.TABS).params["areaCode"].asString)
        // With zero pages, the pager is left without any adapter rather than given an empty one.
        assertEquals(0, home(main).pageAdapter!!.count)
        assertNull(main.findViewById<ViewPager>(R.id.mViewPager).adapter)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.home_bottom_datanull).visibility)
    }

    @Test
    fun signedOutRiderIsSentToLogin() {
        // Only the agreement flag is stored and `loggedIn` is not called, so the home screen opens
        // signed out; both buttons then start `LoginActivity` instead of their own screens.
        MMKV.defaultMMKV().encode("isAgreement", true)
        val main = openHome()
        main.findViewById<View>(R.id.ac_home_message).performClick()
        waitFor { started(main)?.component?.className == LoginActivity::class.java.name }
        main.findViewById<View>(R.id.item_adc_icon).performClick()
        waitFor { started(main)?.component?.className == LoginActivity::class.java.name }
    }
}
