/*
 * Shows the bus lines for one city in a list that can be refreshed and paged. On first display it
 * sets up the list, then posts a request for the city's lines and fills the adapter. The shared
 * pageNum decides whether a response replaces the list or is appended to it. Refresh resets the
 * page and load-more advances it, and both re-run the same request. When a request finishes, the
 * refresh indicator is stopped.
 */
package com.dalledor.passenger.ui.bus.fragment

import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout

import com.dalledor.passenger.R
import com.dalledor.passenger.models.BusLineBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SortBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.bus.adapter.AllBusAdapter
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.frawgment_allbus.*

class AllBusFragment : BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    // Read lazily from the "city" argument; if it is absent, cityCode is sent as null.
    val city: SortBean? by lazy {
        arguments?.getParcelable<SortBean>("city")
    }

    var adapterList = arrayListOf<BusLineBean>()
    val adapter by lazy {
        AllBusAdapter(adapterList)
    }

    //页数
    var pageSize = 1000
    // Page 1 means the response replaces the list; any later page appends to it.
    var pageNum = 1
    // initView runs first so the empty-view callback is registered before initData can fill the
    // adapter.
    override fun onFirstVisibleToUser() {
        initView()
        initData()
        initClick()
    }

    private fun initData() {
        Api.get().post("passenger/readTime/bus/carList", mapOf("cityCode" to city?.code,"pageSize" to pageSize,"pageNum" to pageNum).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<BusLineBean>>(this@AllBusFragment,true){
                override fun showToast(): Boolean = false
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils","code = $code , msg = $msg ")
                }
                override fun onSuccess(t: Resp<List<BusLineBean>>?, msg: String?) {
                    // After a refresh, pageNum is 1 and the list is replaced; on page 2 the rows
                    // are added after page 1's rows.
                    if (pageNum==1){
                        adapter.setData(t?.data)
                    }else{
                        adapter.addData(t?.data)
                    }

                }
            })
    }


    private fun initClick() {

    }

    private fun initView() {
        // The adapter reports whether it holds no data, which shows or hides the placeholder.
        adapter.isDataNull {
            if (it){
                ac_bus_datanull.visible()
            }else{
                ac_bus_datanull.gone()
            }
        }
        ac_bus_recyclerView.layoutManager = LinearLayoutManager(context)
        ac_bus_recyclerView.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        ac_bus_recyclerView.setOnRefreshListener(this)
        ac_bus_recyclerView.adapter = adapter
    }


    override fun contentViewId(): Int = R.layout.frawgment_allbus
    override fun onRefresh() {
        pageNum = 1
        initData()
    }

    override fun onLoadMore() {
        // The page is raised before the request, so the first load-more fetches page 2.
        pageNum++
        initData()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // Stops the refresh indicator once a request finishes.
        ac_bus_recyclerView.setRefreshing(false)
    }
}
