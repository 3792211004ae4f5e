package com.dalledor.passenger.ui.bus

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.amap.api.maps.MapView
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.models.SortBean
import com.dalledor.passenger.ui.bus.fragment.AllBusFragment
import com.dalledor.passenger.ui.bus.fragment.NearbySiteFragment
import com.google.gson.stream.JsonReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.backend.Backend
import java.io.StringReader

/** Buses — a city, its lines, the stops near the rider, a line's stops and times, the lines at a stop. */
class BusSelectCityActivityTest : AppTest() {

    /** Follows the screen [from] starts once its (looper-posted) click handler has run. */
    private fun opened(from: Activity): Activity {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return follow(from)
    }

    /** The bus tab of the home screen (巴士, the third tab the stand-in offers) starts BusSelectCityActivity. */
    private fun fromHome(): BusSelectCityActivity {
        loggedIn()
        val home = openHome()
        ((home.findViewById<ViewGroup>(R.id.home_bottom_tab).getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
        return opened(home) as BusSelectCityActivity
    }

    /** Search a city and tap it. */
    private fun openCity(search: String, select: BusSelectCityActivity = start(BusSelectCityActivity::class.java)): BusMainActivity {
        waitFor { select.mListCity.size == 2 }
        select.findViewById<EditText>(R.id.view_addressinput_editText).setText(search)
        rowView(select.findViewById<RecyclerView>(R.id.recyclerView), 1).performClick() // row 0 is the header
        return opened(select) as BusMainActivity
    }

    private fun BusMainActivity.allLines(): List<String?> {
        findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        val all = supportFragmentManager.fragments.filterIsInstance<AllBusFragment>().single()
        waitFor { all.adapter.itemCount > 0 }
        return (0 until all.adapter.itemCount).map { all.adapter.getItemData(it)?.lineName }
    }

    @Test
    fun busesOfTwoCities() {
        val xiaoyi = openCity("孝义", fromHome())
        assertEquals("孝义市", xiaoyi.city?.name)
        assertEquals("孝义市", xiaoyi.findViewById<TextView>(R.id.tv_title).text.toString())
        // nearby: the stops within 1 km of the position sent, nearest first (on a test server the screens send
        // their sample point, not the device's fix)
        val nearby = xiaoyi.supportFragmentManager.fragments.filterIsInstance<NearbySiteFragment>().single()
        waitFor { nearby.adapterList.isNotEmpty() }
        assertEquals(listOf("府前街", "体育场", "新义街"), nearby.adapterList.map { it.title })
        assertEquals(37.135207, call("passenger/readTime/bus/find/lineSJ").params["lat"].asDouble, 1e-9)
        assertEquals(listOf("1路", "6路"), xiaoyi.allLines())
        assertEquals("141181", call("passenger/readTime/bus/carList").params["cityCode"].asString)

        // a line at the nearest stop opens the line, centred on that stop: buses 0 and 2 stops away, 4 stops on the map
        val list = nearby.requireView().findViewById<RecyclerView>(R.id.ac_bus_recyclerView)
        rowView(list, 0).findViewById<View>(R.id.item_bus_main_child_r).performClick()
        val info = opened(xiaoyi) as BusInfoActivity
        assertEquals("1路" to "府前街", info.bus to info.name)
        waitFor { info.adapterList.size == 4 }
        assertEquals(37.135207, call("passenger/readTime/bus/find/lineSJ").params["lat"].asDouble, 1e-9)
        assertEquals("火车站", info.findViewById<TextView>(R.id.ac_bus_info_start).text.toString())
        assertEquals("0分钟", info.findViewById<TextView>(R.id.ac_bus_info_lately_time).text.toString())
        assertEquals("6分钟", info.findViewById<TextView>(R.id.ac_bus_info_lately_time2).text.toString())
        assertEquals(2, info.adapter.select)
        assertEquals(4, info.findViewById<MapView>(R.id.mapView).map.mapScreenMarkers.size)
        info.findViewById<View>(R.id.ac_bus_info_change).performClick()
        waitFor { info.findViewById<TextView>(R.id.ac_bus_info_start).text.toString() == "新义街" }
        assertEquals(0, call("passenger/readTime/bus/find/lineSJ").params["lineType"].asInt)
        assertEquals(4, info.findViewById<MapView>(R.id.mapView).map.mapScreenMarkers.size)

        // the stop itself opens the lines at it; a line there opens that line
        rowView(list, 0).findViewById<View>(R.id.item_bus_main_root).performClick()
        val site = opened(xiaoyi) as BusSiteActivity
        waitFor { site.adapterList.size == 2 }
        assertEquals(listOf("1路", "6路"), site.adapterList.map { it.lineName })
        assertEquals("1", call("passenger/readTime/bus/find/lineSJ").params["queryMethod"].asString)
        site.findViewById<View>(R.id.ac_bussite_right).performClick()
        waitFor { call("passenger/readTime/bus/find/lineSJ").params["lineType"].asInt == 0 }

        val beijing = openCity("北京")
        assertEquals(listOf("52路", "特2路"), beijing.allLines())
        assertEquals("110100", call("passenger/readTime/bus/carList").params["cityCode"].asString)
    }

    @Test
    fun searchOpensALineOrShowsNothingFoundAndErrorsToast() {
        val main = start(BusMainActivity::class.java, Intent().putExtra("city", SortBean("孝义市", null).apply { code = "141181" }))
        val nearby = main.supportFragmentManager.fragments.filterIsInstance<NearbySiteFragment>().single()
        waitFor { nearby.adapterList.size == 3 }
        // a line's name opens that line at its stop nearest the rider
        main.findViewById<EditText>(R.id.ac_bus_inputText).setText("6路")
        main.findViewById<View>(R.id.ac_bus_search).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val opened = started(main)!!
        assertEquals(BusInfoActivity::class.java.name, opened.component?.className)
        assertEquals("6路" to "府前街", opened.getStringExtra("bus") to opened.getStringExtra("name"))
        // no stop of that name: the list empties and says the city is not open
        main.findViewById<EditText>(R.id.ac_bus_inputText).setText("无此站")
        main.findViewById<View>(R.id.ac_bus_search).performClick()
        waitFor { nearby.adapterList.isEmpty() }
        assertEquals(View.VISIBLE, nearby.requireView().findViewById<View>(R.id.ac_bus_datanull).visibility)
        assertEquals("当前城市暂未开通", nearby.requireView().findViewById<TextView>(R.id.data_null_text).text.toString())
        // the nearby and line screens show the server's message; the city list and the all-lines page only log it
        Backend.handlers["passenger/readTime/bus/find/lineSJ"] = { Backend.error(500, "实时公交服务繁忙") }
        main.findViewById<View>(R.id.ac_bus_search).performClick()
        waitFor { latestToast() == "实时公交服务繁忙" }
        ShadowToast.reset()
        val info = start(BusInfoActivity::class.java, Intent().putExtra("bus", "1路").putExtra("name", "府前街"))
        waitFor { latestToast() == "实时公交服务繁忙" }
        assertTrue(info.adapterList.isEmpty())
        Backend.handlers["passenger/readTime/bus/carList"] = { Backend.error(500, "线路服务繁忙") }
        Backend.handlers["passenger/readTime/bus/openCity"] = { Backend.error(500, "城市服务繁忙") }
        val select = start(BusSelectCityActivity::class.java)
        main.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        waitFor { listOf("线路服务繁忙", "城市服务繁忙").all { m -> ShadowLog.getLogsForTag("utils").any { it.msg.contains(m) } } }
        assertFalse(ShadowToast.showedToast("线路服务繁忙") || ShadowToast.showedToast("城市服务繁忙"))
        assertTrue(select.mListCity.isEmpty())
    }

    @Test
    fun allBusJsonParseReadsLinesAndTheirStopsInOrder() {
        val json = """[{"lineName":"1路","finalName":"柳巷","showLine":true,"busList":[
            {"stationId":"ty-1","name":"火车站","orderBy":1},{"stationId":"ty-4","name":"柳巷","orderBy":2}]},
            {"lineName":"6路","busList":[]},{}]"""
        val lines = AllBusJsonParse(JsonReader(StringReader(json))).parse()
        assertEquals(listOf("1路", "6路", null), lines.map { it.lineName })
        assertEquals("柳巷" to true, lines[0].finalName to lines[0].isShow)
        assertEquals(listOf("火车站" to 1, "柳巷" to 2), lines[0].busList!!.map { it.name to it.orderBy })
        assertEquals("ty-4", lines[0].busList!![1].stationId)
        assertTrue(lines[1].busList == null && !lines[1].isShow)
        assertNull(lines[2].finalName)
        assertTrue(AllBusJsonParse(JsonReader(StringReader("[]"))).parse().isEmpty())
    }
}
