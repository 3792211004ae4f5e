/*
 * Checks MyApplication.startLocation with the fix read from a key=value file named by the
 * "amap.location.file" system property. The sticky LocationBean on EventBus must carry the type
 * registered through addLocationEvent, along with the fix's city. MyApplication.cityCode comes
 * from the district search, falling back to "140100" when the search finds nothing. The @Before
 * and @After methods reset the static location fields and sticky events, so no earlier fix is
 * read.
 */
package com.dalledor.passenger.application

import com.dalledor.passenger.AppTest
import com.dalledor.passenger.models.event.LocationBean
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** MyApplication.startLocation: the fix of the AMap stand-in, its city code looked up through DistrictSearch. */
class StartLocationTest : AppTest() {
    @get:Rule
    val dir = TemporaryFolder()

    @Before
    fun noFixYet() {
        MyApplication.isStartLocation = false
        MyApplication.city = ""
        MyApplication.cityCode = ""
        EventBus.getDefault().removeAllStickyEvents()
    }

    @After
    fun deviceBack() {
        System.clearProperty("amap.location.file")
        MyApplication.isStartLocation = false
        EventBus.getDefault().removeAllStickyEvents()
    }

    /** Puts the device in [city] and lets the app locate it, as MainActivity does once it may. */
    private fun locateIn(city: String, adCode: String, lat: Double, lon: Double): LocationBean {
        val file = dir.newFile()
        file.writeText("latitude=$lat\nlongitude=$lon\ncity=$city\nadCode=$adCode\naddress=$city center\nerrorCode=0\n")
        System.setProperty("amap.location.file", file.path)
        MyApplication.instance!!.addLocationEvent("home")
        MyApplication.instance!!.startLocation()
        // The fix answers asynchronously, so the looper runs until the sticky event exists before
        // it is read.
        waitFor { EventBus.getDefault().getStickyEvent(LocationBean::class.java) != null }
        return EventBus.getDefault().getStickyEvent(LocationBean::class.java)
    }

    @Test
    fun postsTheCityCodeTheDistrictSearchFinds() {
        val bean = locateIn("北京市", "110101", 39.9288, 116.4160)
        assertEquals("home", bean.type)
        assertEquals("北京市", bean.location?.city)
        // The district search turns the fix's adCode 110101 into the city code 110100.
        assertEquals("110100", MyApplication.cityCode)
        // adCody keeps the fix's own adCode unchanged.
        assertEquals("110101", MyApplication.adCody)
    }

    @Test
    fun fallsBackToTheDefaultCodeWhenTheSearchFindsNothing() {
        locateIn("上海市", "310101", 31.2304, 121.4737)
        assertEquals("140100", MyApplication.cityCode)
    }
}
