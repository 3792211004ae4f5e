/*
 * Loads the bus lines for the route named in the launching intent's "data" extra, around a
 * location, and lets the user flip the direction. onCreate wires the views, then the click
 * handlers, then the request, so the adapter's empty-state callback is registered before any data
 * arrives. Each request posts the coordinates, route title and direction flag. On success the list
 * is rebuilt from the response and handed to the adapter, and tapping a row opens BusInfoActivity
 * with that line's name and the route title.
 */
package com.dalledor.passenger.ui.bus

import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.BusLineBean
import com.dalledor.passenger.models.BusMainBean
import com.dalledor.passenger.models.BusMainListAdapterBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.bus.adapter.BusSiteAdapter
import com.dalledor.passenger.utils.toRequestBody
import kotlinx.android.synthetic.main.ac_bus_site.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class BusSiteActivity : TitleActivity() {

    /**
     * Direction flag, sent as lineType 1 when true and 0 when false. The right header control
     * toggles it and reloads.
     */
    var lineType = true

    /**
     * Null when the intent carries no "data" extra; the title is then null in both the request and
     * the title views.
     */
    val bean by lazy { intent.getParcelableExtra<BusMainListAdapterBean>("data") }

    /**
     * Reused buffer that is cleared at the start of every successful response, so a reload
     * replaces the rows rather than appending to them.
     */
    var adapterList = ArrayList<BusLineBean>()

    val adapter by lazy { BusSiteAdapter(arrayListOf<BusLineBean>()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_bus_site)
        initView()
        initClick()
        initData()
    }

    private fun initData() {
        // When isBaseUrl() returns anything other than 0, fixed coordinates replace the stored
        // position; lon on the next line uses the same test.
        val lat = if (MyApplication.isBaseUrl == 0) MyApplication.lat else 37.135207
        val lon = if (MyApplication.isBaseUrl == 0) MyApplication.lon else 111.774435
        Api.get().post(
            "passenger/readTime/bus/find/lineSJ",
            toRequestBody(
                mapOf(
                    "lon" to lon,
                    "lat" to lat,
                    "busName" to bean?.title,
                    "lineType" to if (lineType) 1 else 0,
                    "queryMethod" to 1
                )
            )
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<BusMainBean>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    // Keeps the base error handling, then logs the code and message under the
                    // "utils" tag.
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<BusMainBean>?, msg: String?) {
                    adapterList.clear()
                    // only the lines of the first entry are shown
                    resp?.data?.list?.forEachIndexed { index, it ->
                        if (index == 0) {
                            it.lineList?.forEach {
                                adapterList.add(it)
                            }
                        }
                    }
                    // Runs even when the response has no entries, so the adapter is emptied rather
                    // than left showing the previous direction's rows.
                    adapter.setData(adapterList)
                }
            })
    }

    private fun initClick() {
        ac_bussite_right.onClick {
            lineType = !lineType
            initData()
        }
        // Shows the placeholder view when the adapter reports no data, and hides it otherwise.
        adapter.isDataNull {
            if (it) {
                visible(ac_bussite_data_null)
            } else {
                gone(ac_bussite_data_null)
            }
        }

        // If getItemData returns null for pos, "bus" is passed on as null.
        adapter.setOnItemClickListener { view, pos ->
            startActivity<BusInfoActivity>("bus" to adapter.getItemData(pos)?.lineName, "name" to bean?.title)
        }
    }

    private fun initView() {
        tv_title.text = bean?.title
        initLeft()
        setTitleBackground(R.color.white, R.color.color_33)
        ac_bussite_title.text = bean?.title
        ac_bussite_recycle.setLayoutManager(LinearLayoutManager(this))
        // Mode.None is set on the list, so new data comes only from the direction toggle.
        ac_bussite_recycle.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        ac_bussite_recycle.setAdapter(adapter)
    }
}
