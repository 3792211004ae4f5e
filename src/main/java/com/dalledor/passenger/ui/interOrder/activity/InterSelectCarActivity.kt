/*
 * Lets an intercity passenger pick a vehicle for a planned trip. On creation it reads the
 * departure time and the start and end addresses from CreateInterOrderUtils, then posts them to
 * resolve a line and stores the result in lineInfo. It then loads recommended cars for that line
 * id into the list, one page at a time. The exclusive switch, the refresh button, pull-up paging
 * and pull refresh all reuse the stored line id, and each resets or advances pageIndex before
 * calling getCar. Tapping a car fetches its route details and opens the seat screen, and a sticky
 * order-created event closes this screen.
 */
package com.dalledor.passenger.ui.interOrder.activity

import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.R
import com.dalledor.passenger.models.BasePagingBean
import com.dalledor.passenger.models.CarInfoBean
import com.dalledor.passenger.models.LineInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RouterInfo
import com.dalledor.passenger.models.event.InterCreateOrderOkBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.interOrder.adapter.InterSelectCaraAdapter
import com.dalledor.passenger.utils.createOrder.CreateInterOrderUtils
import com.dalledor.passenger.utils.toRequestBody
import kotlinx.android.synthetic.main.activity_selectcar.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 *  城际选择车辆页
 */
class InterSelectCarActivity : TitleActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    val isCallproxy by lazy { intent.getBooleanExtra("isCallproxy", false) }
    /**
     * Source of the trip's departure time and start and end address beans, which this screen reads
     * for display and for every request.
     */
    val utils: CreateInterOrderUtils by lazy { CreateInterOrderUtils.get() }
    /**
     * Starts empty and not in exclusive mode; its alone flag is later set from the switch or the
     * first page response, and is read back when opening the seat screen.
     */
    val adapter: InterSelectCaraAdapter by lazy {
        InterSelectCaraAdapter(arrayListOf(), false)
    }
    /**
     * One-based page number read by every car request; a value of 1 makes the response replace the
     * list instead of appending to it.
     */
    var pageIndex = 1   // 分页页码
    var pageSize = 10   // 分页长度
    /**
     * Stays null until loadLineInfo succeeds; every later car reload is skipped while it or its id
     * is null.
     */
    var lineInfo: LineInfoBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selectcar)
        initEventBus()
        initView()
        // initData starts the network chain, so the views and adapter must already be set up by
        // initView.
        initData()
        initClick()
    }

    private fun initClick() {
        // A tapped car is first sent for route details rather than opening the next screen
        // directly.
        adapter.setOnItemClickListener { view, position ->
            getCarSeat(adapter.getItemData(position))
        }

        // 独享开关监听
        ac_selectcar_alone_isopen.setClickListener { isOpen: Boolean ->
            if (isOpen) {
                ac_selectcar_car_hint.text = "请尽快下单,若他人选择拼车后,将无法独享"
                textView3.visible()
                ac_selectcar_alone_hint.visible()
                adapter.setIsAlone(true)
            } else {
                ac_selectcar_car_hint.text = "系统已为您推荐车辆"
                textView3.gone()
                ac_selectcar_alone_hint.gone()
                adapter.setIsAlone(false)
            }
            // Toggling reloads from page 1 with the default isCharter = true, so the request
            // carries the switch state as isCharter 1 or 0.
            lineInfo?.id?.let {
                pageIndex = 1
                getCar(it)
            }
        }

        ac_selectcar_car_refresh.onClick {
            lineInfo?.id?.let {
                pageIndex = 1
                getCar(it)
            }
        }
    }

    private fun initData() {
        //        获取路线
        loadLineInfo()
    }

    private fun initView() {
        initLeft()
        tv_title.text = "请选择车辆"

        //        出发时间
        ac_selectcar_start_time.text = utils.time?.time.parserTime("yyyy-MM-dd HH:mm").toTime("MM月dd日 HH:mm")

        //        起点地点
        ac_selectcar_start_name.text = "${utils.startAddressBean?.adName}·${utils.startAddressBean?.addressName}"

        //        终点地点
        ac_selectcar_end_name.text = "${utils.endAddressBean?.adName}·${utils.endAddressBean?.addressName}"

        ac_selectcar_alone_recyclerView.background = null
        val manager = LinearLayoutManager(this@InterSelectCarActivity).apply {
            this.reverseLayout = false
            this.stackFromEnd = false
        }
        ac_selectcar_alone_recyclerView.setLayoutManager(LinearLayoutManager(this@InterSelectCarActivity))
        // Bottom mode enables pull-up loading, which calls onLoadMore; getCar switches this to
        // None once the last page has arrived.
        ac_selectcar_alone_recyclerView.mode = SwipeRefreshRecyclerLayout.Mode.Bottom
        ac_selectcar_alone_recyclerView.setOnRefreshListener(this@InterSelectCarActivity)
        ac_selectcar_alone_recyclerView.setAdapter(adapter)
        ac_selectcar_alone_recyclerView.isNestedScrollingEnabled = false
        // The adapter reports whether it holds data, and the empty-state view is shown or hidden
        // to match.
        adapter.isDataNull { isNull ->
            if (isNull) {
                ac_selectcar_alone_data_null.visible()
            } else {
                ac_selectcar_alone_data_null.gone()
            }
        }
    }

    /**
     *  1.获取线路编号
     */
    fun loadLineInfo() {
        // City and area codes are sent as integers and coordinates as stored; the response to
        // sureLine becomes lineInfo.
        Api.get().run {
            val boldyJson = mapOf(
                "depCityCode" to utils.startAddressBean?.cityCode?.toInt(),
                "depAreaCode" to utils.startAddressBean?.adCode?.toInt(),
                "depLat" to utils.startAddressBean?.lat,
                "depLon" to utils.startAddressBean?.lng,
                "destCityCode" to utils.endAddressBean?.cityCode?.toInt(),
                "destAreaCode" to utils.endAddressBean?.adCode?.toInt(),
                "destLon" to utils.endAddressBean?.lng,
                "destLat" to utils.endAddressBean?.lat
            )
            post("passenger/order/inter/sureLine", boldyJson.toRequestBody())
        }.defaultScheduler().subscribe(object : RespSubscriber<LineInfoBean>(this@InterSelectCarActivity, true) {
            override fun showToast(): Boolean = true
            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                Log.e("utils","code = $code , msg = $msg ")
            }
            override fun onSuccess(resp: Resp<LineInfoBean>?, extra: String?) {
                this@InterSelectCarActivity.lineInfo = resp?.data
                // The first car page is requested with isCharter = false, so no isCharter field is
                // sent and the response's exclusive flag sets up the switch instead.
                resp?.data?.id?.let {
                    pageIndex = 1
                    getCar(it,false)
                }
            }
        })
    }

    /**
     *  1.获取推荐车辆
     */
    fun getCar(lineId: String,isCharter:Boolean = true) {
        // Both maps carry the same paging, line, city, day and area fields; only the charter map
        // adds isCharter.
        val f = if (!isCharter) {
                mapOf(
                    "pageIndex" to pageIndex,
                    "pageSize" to pageSize,
                    "lineId" to lineId,
                    "cityId" to lineInfo?.cityId,
                    "day" to utils.time?.time+":00",
                    "depAreaCode" to utils.startAddressBean?.adCode
                )
            } else {
                mapOf(
                    "pageIndex" to pageIndex,
                    "pageSize" to pageSize,
                    "lineId" to lineId,
                    "cityId" to lineInfo?.cityId,
                    "isCharter" to (if (ac_selectcar_alone_isopen.isOpen) 1 else 0),
                    "day" to utils.time?.time+":00",
                    "depAreaCode" to utils.startAddressBean?.adCode
                )
            }
        Api.get().run {
            post("passenger/order/inter/recommendNew", f.toRequestBody())
        }.defaultScheduler().subscribe(object : RespSubscriber<BasePagingBean<CarInfoBean>>(this@InterSelectCarActivity, true) {
            override fun showToast(): Boolean = true
            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                if (pageIndex > 1) pageIndex--
                Log.e("utils","code = $code , msg = $msg ")
            }
            override fun onSuccess(resp: Resp<BasePagingBean<CarInfoBean>>?, extra: String?) {
                // Only the first load lets the server set the mode: exclusive 1 gives
                // initTextView(false) and adapter alone true, while exclusive 0 gives
                // initTextView(true) and alone false.
                if (!isCharter) {
                    ac_selectcar_alone_isopen.initTextView(resp?.exclusive==0)
                    adapter.setIsAlone(resp?.exclusive==1)
                }

                val data = resp?.data
                // For example, a refresh sets pageIndex to 1 so ten new cars replace the list,
                // while loading page 2 appends its cars below the first ten.
                if (pageIndex == 1) {
                    adapter.setData(data?.content)
                } else {
                    adapter.addData(data?.content)
                }
                // On the last page with data, pull-up is switched off; with three or more items
                // the footer says there is no more, and with one or two it is hidden. Otherwise
                // paging stays on.
                if (resp?.data?.last == true && !adapter.mData.isNullOrEmpty()) {
                    ac_selectcar_alone_recyclerView.mode = SwipeRefreshRecyclerLayout.Mode.None
                    if (adapter.mData.size > 2){
                        ac_selectcar_alone_recyclerView.setLoadMoreText("没有更多了")
                    }else{
                        ac_selectcar_alone_recyclerView.hideLoadMore()
                    }
                } else {
                    ac_selectcar_alone_recyclerView.mode = SwipeRefreshRecyclerLayout.Mode.Bottom
                    ac_selectcar_alone_recyclerView.hideLoadMore()
                }
            }
        })
    }

    /**
     *  2.请求选定车辆详细数据
     */
    fun getCarSeat(carInfo: CarInfoBean?) {
        Api.get().run {
            val data = mapOf(
                "lineId" to lineInfo?.id.toString(),
                "routerId" to carInfo?.id.toString()
            )
            post("passenger/order/inter/router/infoNew", data.toRequestBody())
        }.defaultScheduler().subscribe(object : RespSubscriber<RouterInfo>(this@InterSelectCarActivity, true) {
            override fun showToast(): Boolean = true
            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                Log.e("utils","code = $code , msg = $msg ")
            }
            override fun onSuccess(resp: Resp<RouterInfo>?, extra: String?) {
                // The seat screen receives the route details, the adapter's current exclusive
                // mode, and the whole car bean under the key "price".
                startActivity<InterSelectSeatActivity>("RouterInfo" to resp?.data, "isAlone" to adapter.isAlone,"price" to carInfo)
            }
        })
    }

    /**
     * Because delivery is sticky, an order-created event posted before this subscriber existed
     * still finishes the screen; it runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun closeActivity(bean: InterCreateOrderOkBean) {
        this@InterSelectCarActivity.finish()
    }

    /**
     * Pull refresh restarts at page 1 and keeps the switch's current charter state.
     */
    override fun onRefresh() {
        lineInfo?.id?.let {
            pageIndex = 1
            getCar(it)
        }
    }

    override fun onLoadMore() {
        lineInfo?.id?.let {
            // The page number advances before the request, so the response is appended to the
            // list.
            pageIndex++
            getCar(it)
        }
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // Clears the refreshing indicator whenever the base class reports that a request has
        // finished.
        ac_selectcar_alone_recyclerView.isRefreshing = false
    }
}
