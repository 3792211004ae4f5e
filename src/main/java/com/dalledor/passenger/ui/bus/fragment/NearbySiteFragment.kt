/*
 * Shows bus stations near the user in a list and opens line or station screens from it. On first
 * display the fragment wires the adapter's empty-state and click callbacks, sets up the
 * RecyclerView, and posts a location query. The response either rebuilds the shared adapterList,
 * one row per station with its lines, or jumps straight to a single line's details. A
 * BusSearchBean event repeats the query with a bus name.
 */
package com.dalledor.passenger.ui.bus.fragment

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible
import cn.kt.baselib.utils.defaultScheduler

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.BusMainBean
import com.dalledor.passenger.models.BusMainListAdapterBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SortBean
import com.dalledor.passenger.models.event.BusSearchBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.bus.BusInfoActivity
import com.dalledor.passenger.ui.bus.BusSiteActivity
import com.dalledor.passenger.ui.bus.adapter.BusMainAdapter
import com.dalledor.passenger.utils.toRequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class NearbySiteFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read once from the fragment arguments under "city"; null when there are no arguments or no
     * such key.
     */
    val city: SortBean? by lazy { arguments?.getParcelable<SortBean>("city") }
    var adapterList: ArrayList<BusMainListAdapterBean> = arrayListOf()
    /**
     * Built over the same adapterList instance that onSuccess clears and refills in place.
     */
    val adapter: BusMainAdapter by lazy { BusMainAdapter(adapterList) }
    override fun contentViewId(): Int {
        return R.layout.fragment_nearbysite
    }

    /**
     * initData must run after initView, because its success callback fills the adapter whose
     * callbacks and RecyclerView are set up there.
     */
    override fun onFirstVisibleToUser() {
        initEventBus()
        initView()
        initData()
    }

    private fun initView() {
        adapter.isDataNull { i ->
            requireView().findViewById<LinearLayout>(R.id.ac_bus_datanull).visibility = if (i) View.VISIBLE else View.GONE
        }
        // A tap on item_bus_main_child_r opens line details from the tapped line and its row
        // title. Any other tap, including a null view, opens the station screen with the whole
        // row.
        adapter.setClickListener { v, position, bean ->
            if (v != null && v.id == R.id.item_bus_main_child_r) {
                val itemData = adapter.getItemData(position)
                requireActivity().startActivity<BusInfoActivity>(
                    "bus" to bean.lineName,
                    "name" to itemData?.title
                )
            } else {
                requireActivity().startActivity<BusSiteActivity>(
                    "data" to adapter.getItemData(position)
                )
            }

        }
        initRecyclerView()
    }

    /**
     * Defaults to an empty busName, so the first load sends "" for that field.
     */
    private fun initData(busName: String = "") {
        // When isBaseUrl is 0 the app's stored location is used; any other value sends the fixed
        // coordinates below.
        val lat = if (MyApplication.isBaseUrl == 0) MyApplication.lat else 37.135207
        val lon = if (MyApplication.isBaseUrl == 0) MyApplication.lon else 111.774435
        Api.get().post(
            "passenger/readTime/bus/find/lineSJ",
            mapOf(
                "lon" to lon,
                "lat" to lat,
                "busName" to busName,
                "lineType" to 1
            ).toRequestBody()
        ).defaultScheduler().subscribe(object : RespSubscriber<BusMainBean>(this, true) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {

                // Runs the base error handling first, then logs the code and message.
                super.onError(code, msg)
                Log.e("utils", "code = $code , msg = $msg ")
            }

            override fun onSuccess(resp: Resp<BusMainBean>?, msg: String?) {
                resp?.data?.let { bus ->
                    when (bus.type) {
                        // Type 0 replaces every row. Each station becomes one row, and each line
                        // gets its bus field filled from getBusInfos() before it is added.
                        0 -> {
                            adapterList.clear()
                            bus.list?.forEach {
                                val bean = BusMainListAdapterBean(it.stationName)
                                bean.clearLineBean()
                                it.lineList?.forEach { b ->
                                    b.bus = b.getBusInfos()
                                    bean.addLineBean(b)
                                }
                                adapterList.add(bean)
                            }
                        }
                        // Type 1 skips the list and opens line details for the first entry, named
                        // by annexStation. Nothing happens if the list is empty.
                        1 -> {
                            if (!bus.list.isNullOrEmpty()) {
                                requireActivity().startActivity<BusInfoActivity>(
                                    "bus" to bus.list?.get(0)?.lineName,
                                    "name" to resp?.data?.annexStation?.name
                                )
                            }
                        }
                    }
                    // Ending the lambda with Unit keeps the when a statement, so it needs no else
                    // branch.
                    Unit
                }
                this@NearbySiteFragment.log(adapterList.toString())
                // Runs for every response type and for null data. After type 1 or null data the
                // rows from the previous load stay in place.
                adapter.setData(adapterList)

            }

        })
    }


    fun initRecyclerView(){
        adapter.isDataNull { b ->
            if (b){
                requireView().findViewById<LinearLayout>(R.id.ac_bus_datanull).visible()
            }else{
                requireView().findViewById<LinearLayout>(R.id.ac_bus_datanull).gone()
            }
        }
        requireView().findViewById<TextView>(R.id.data_null_text).text = "当前城市暂未开通"
        val layoutManager = LinearLayoutManager(context)
        layoutManager.reverseLayout = false //列表翻转
        layoutManager.stackFromEnd = false  //从列表末尾开始堆积
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.ac_bus_recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // With nested scrolling off, the list does not pass its scrolls to a scrolling parent.
        requireView().findViewById<RecyclerView>(R.id.ac_bus_recyclerView).isNestedScrollingEnabled = false

    }

    override fun onRefresh() {

    }


    /**
     * Called on the main thread for each posted BusSearchBean. Because it is not sticky, events
     * posted before registration are not delivered. The search text becomes busName for a new
     * query.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun setSearch(bean : BusSearchBean){
        initData(bean.search)
    }


}
