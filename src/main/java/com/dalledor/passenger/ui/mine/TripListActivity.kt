/*
 * Shows the passenger's trips one month at a time, for either inner or inter orders depending on
 * the isInner intent extra, which fixes the adapter type for the whole activity. Every load runs
 * two requests side by side. One is an isOrdering call that fills or removes a reusable header
 * listing unfinished orders; the other is a list call for the month picked by the month offset.
 * Tapping the bottom button moves one month back, and pull-to-refresh moves one month forward
 * until it reaches the current month, each time reloading both. Tapping a row or header item
 * fetches that order's details, stores them in a shared holder and opens the matching order
 * screen.
 */
package com.dalledor.passenger.ui.mine

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.toWeek
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.IsOrderingBean
import com.dalledor.passenger.models.OrderListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.run.RunOrderActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.ui.interOrder.activity.InterSelectSeatOkActivity
import com.dalledor.passenger.ui.interOrder.run.InterOrderBeanUtlis
import com.dalledor.passenger.ui.interOrder.run.RunInterOrderActivity
import com.dalledor.passenger.ui.mine.adapter.TripAdapter
import com.dalledor.passenger.ui.mine.adapter.TripInterAdapter
import com.dalledor.passenger.utils.toRequestBody
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_firmtrip.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * Acts as its own refresh listener so pull-down on the list reloads data. The layout is set to top
 * mode and onLoadMore does nothing, since each month is fetched in a single page of up to 1000
 * rows.
 */
class TripListActivity : TitleActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {
    /**
     * Read once from the launching intent. It defaults to false, which selects the inter endpoints
     * and TripInterAdapter.
     */
    val isInner: Boolean by lazy { intent.getBooleanExtra("isInner", false) }
    /**
     * Request code passed to InterSelectSeatOkActivity; onActivityResult ignores it and reloads
     * for any result.
     */
    val START_ACTIVITY_PAY = 1001

    /**
     * Inflated once against the recycler layout without being attached, then reused by both header
     * loaders. Each load empties its head_trip_head container before adding rows, so repeated
     * refreshes don't stack duplicate rows.
     */
    val adapterHeadView: View by lazy {
        layoutInflater.inflate(
            R.layout.item_trip_head,
            activity_trip_recyclerlayout,
            false
        )
    }

    // Offset in months relative to the current month
    var month = 0
    /**
     * Chosen once by isInner. The casts to TripAdapter and TripInterAdapter in getDataList depend
     * on this choice never changing during the activity's life.
     */
    val adapter: HFRecyclerAdapter<out Any> by lazy {
        if (isInner) TripAdapter(arrayListOf()) else TripInterAdapter(
            arrayListOf()
        )
    }

    /**
     * initData starts requests whose callbacks touch adapter and adapterHeadView, and initRecycle
     * later binds the adapter to the list; the lazy properties make both steps use the same
     * instances.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firmtrip)
        initData()
        initView()
        initClick()
    }

    private fun initClick() {
        // Rows are told apart by their data type rather than by isInner, so each row opens the
        // detail flow that matches its own bean.
        adapter.setOnItemClickListener { _, i ->
            val data = adapter.getItemData(i)
            if (data is OrderListBean.order) {
                getInnerOrderInfo(data.id.toString())
            } else if (data is InterOrderInfoBean) {
                getInterOrderInfo(data.id.toString())
            }
        }
        // Steps one month further back and reloads, then relabels the button with the month a
        // further tap would load. Example: in June with month 0 the label reads 5; one tap sets
        // month to -1, loads May and relabels to 4.
        activity_trip_bottom.onClick {
            month--
            initData()
            val c = Calendar.getInstance()
            c.add(Calendar.MONTH, month - 1)
            val mMonth = c.get(Calendar.MONTH) + 1
            activity_trip_bottom.text = "点击显示${mMonth}月份行程"

        }

    }

    /**
     * Both loaders also call getDataList, so this single call refreshes the header and the month
     * list together.
     */
    private fun initData() {
        if (isInner)
            geyInnerData()
        else
            geyInterData()
    }

    /**
     * Asks whether an inner order is in progress, sending the enterprise role, then starts the
     * month list request at once, so the two responses can arrive in either order.
     */
    fun geyInnerData() {
        Api.get().post("passenger/order/inner/isOrdering", mapOf("role" to "enterprise").toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<IsOrderingBean>(this@TripListActivity, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(data: Resp<IsOrderingBean>?, msg: String?) {
                    // Show the unfinished order as the list header
                    if (data?.data?.ordering == true) {
                        // Cleared before inflating so the header always holds exactly one row,
                        // even when called again by refresh or a month change.
                        adapterHeadView.findViewById<LinearLayout>(R.id.head_trip_head)
                            .removeAllViews()
                        var v =
                            layoutInflater.inflate(
                                R.layout.item_trip,
                                adapterHeadView.findViewById<LinearLayout>(R.id.head_trip_head),
                                false
                            )
                        // The header row shows no price, so the money unit is hidden.
                        v.find<TextView>(R.id.item_trip_moneyUnit).gone()
                        v.find<TextView>(R.id.item_trip_title).text = "未完成订单"
                        // Builds one line from three formatted pieces of createTime: the
                        // yyyy.MM.dd date, the weekday from toWeek and the HH:mm time, separated
                        // by spaces.
                        v.find<TextDrabaleView>(R.id.item_trip_time).text =
                            "${data?.data?.orderInnerOT?.createTime?.toTime("yyyy.MM.dd")} ${data?.data?.orderInnerOT?.createTime?.toWeek()} ${data?.data?.orderInnerOT?.createTime?.toTime(
                                "HH:mm"
                            )}"
                        v.find<TextDrabaleView>(R.id.item_trip_start).text =
                            "${data?.data?.orderInnerOT?.depAddress}"
                        v.find<TextDrabaleView>(R.id.item_trip_end).text =
                            "${data?.data?.orderInnerOT?.destAddress}"
                        adapterHeadView.findViewById<LinearLayout>(R.id.head_trip_head).addView(v)
                        // Called after the row is added so the adapter receives a filled header;
                        // the same view instance is passed on every load.
                        adapter.setHeaderView(adapterHeadView)
                        // Reassigned on each successful load, so a click always uses the latest
                        // unfinished order's id.
                        adapterHeadView.onClick {
                            getInnerOrderInfo(data?.data?.orderInnerOT?.id.toString())
                        }
                    } else {
                        // When nothing is ordering, and also on error below, the header is removed
                        // so a stale unfinished order does not stay visible.
                        adapter.removeHeaderView(adapterHeadView)
                    }

                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    adapter.removeHeaderView(adapterHeadView)
                }
            })
        getDataList()
    }

    /**
     * Builds the month key from today plus the month offset, formatted as yyyyMM, and asks for
     * page 1 with 1000 rows so the whole month arrives at once. Example: month -2 in March gives
     * January of the same year, and Calendar rolls the year back when the offset crosses January.
     */
    fun getDataList() {
        val c = Calendar.getInstance()
        c.add(Calendar.MONTH, month)
        // Only the inner list is filtered by the fixed state codes sent here; the inter request
        // sends no state filter.
        if (isInner) {
            Api.get().post(
                "passenger/order/inner/list",
                mapOf(
                    "pageIndex" to 1,
                    "pageSize" to 1000,
                    "month" to SimpleDateFormat("yyyyMM").format(c.time),
                    "state" to "7,20,21,22"
                ).toRequestBody()
            )
                .defaultScheduler()
                .subscribe(object : RespSubscriber<OrderListBean>(this@TripListActivity, true) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(data: Resp<OrderListBean>?, msg: String?) {
                        // A null body leaves the current list unchanged rather than clearing it.
                        if (isInner && data?.data != null) {
                            (adapter as TripAdapter).setData(data?.data?.list)
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                })
        } else {
            Api.get().post(
                "passenger/order/inter/getPassengerOrder",
                mapOf(
                    "pageIndex" to 1,
                    "pageSize" to 1000,
                    "month" to SimpleDateFormat("yyyyMM").format(c.time)
                ).toRequestBody()
            )
                .defaultScheduler()
                .subscribe(object : RespSubscriber<List<InterOrderInfoBean>>(this@TripListActivity, true) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(data: Resp<List<InterOrderInfoBean>>?, msg: String?) {
                        // The isInner check keeps the cast consistent with the adapter built by
                        // the lazy property; a null body keeps the previous list.
                        if (!isInner && data?.data != null) {
                            (adapter as TripInterAdapter).setData(data?.data)
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                })
        }
    }

    /**
     * Same flow as geyInnerData but for inter orders, which may return several unfinished orders
     * in listOrder. The request body here is an empty map.
     */
    fun geyInterData() {
        Api.get().post("passenger/order/inter/isOrdering", emptyMap())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<IsOrderingBean>(this@TripListActivity, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(data: Resp<IsOrderingBean>?, msg: String?) {
                    // Show every unfinished order in the list header
                    if (data?.data?.ordering == true) {
                        adapterHeadView.findViewById<LinearLayout>(R.id.head_trip_head)
                            .removeAllViews()
                        // Adds one row per unfinished order. If listOrder is null or empty, the
                        // container stays empty but the header is still set below.
                        data.data?.listOrder?.forEachIndexed { index, bean ->
                            val v =
                                layoutInflater.inflate(
                                    R.layout.item_trip,
                                    adapterHeadView.findViewById<LinearLayout>(R.id.head_trip_head),
                                    false
                                )
                            val itemTrip = v.find<TextView>(R.id.item_trip_title)
                            val itemTripTime = v.find<TextDrabaleView>(R.id.item_trip_time)
                            val itemTripStart = v.find<TextDrabaleView>(R.id.item_trip_start)
                            val itemTripEnd = v.find<TextDrabaleView>(R.id.item_trip_end)
                            // The money unit and amount are both hidden because header rows show
                            // no price.
                            val itemTripMoneyUnit = v.find<TextView>(R.id.item_trip_moneyUnit)
                            val itemTripMoney = v.find<TextView>(R.id.item_trip_money)
                            itemTripMoneyUnit.gone()
                            itemTripMoney.gone()
                            itemTrip.text = "未完成订单"
                            // Only the first row keeps the title, so the group of rows reads under
                            // a single heading.
                            if (index != 0)
                                itemTrip.gone()
                            itemTripTime.text =
                                "${bean?.createTime?.toTime("yyyy.MM.dd")} ${bean?.createTime?.toWeek()} ${bean?.createTime?.toTime(
                                    "HH:mm"
                                )}"
                            itemTripStart.text =
                                "${bean?.depAddress}"
                            itemTripEnd.text =
                                "${bean?.destAddress}"
                            // A null id becomes an empty string before getInterOrderInfo is
                            // called.
                            v.onClick {
                                getInterOrderInfo(bean?.id ?: "")
                            }
                            adapterHeadView.findViewById<LinearLayout>(R.id.head_trip_head)
                                .addView(v)
                        }

                        adapter.setHeaderView(adapterHeadView)
                    } else {
                        adapter.removeHeaderView(adapterHeadView)
                    }
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    adapter.removeHeaderView(adapterHeadView)
                }
            })

        getDataList()
    }

    /**
     * With a non-empty id, opens the seat screen for a result; that result comes back to
     * onActivityResult, which reloads the trips. An empty id shows a toast instead.
     */
    fun getInterFree(orderId: String) {
        if (orderId.isNotEmpty())
            this.startActivityForResult<InterSelectSeatOkActivity>(
                START_ACTIVITY_PAY,
                "id" to orderId
            )
        else
            toast("订单出错")
    }

    /**
     * The label uses month - 1, so at startup it names the month before the current one, which is
     * what the first bottom tap loads.
     */
    private fun initView() {
        tv_title.text = "我的行程"
        tv_right.text = "开具发票"
        val c = Calendar.getInstance()
        c.add(Calendar.MONTH, month - 1)
        val mMonth = c.get(Calendar.MONTH) + 1
        activity_trip_bottom.text = "点击显示${mMonth}月份行程"
        initLeft()
        initRecycle()


    }

    /**
     * Top mode with this activity as listener means a pull-down calls onRefresh.
     */
    fun initRecycle() {

        activity_trip_recyclerlayout.setLayoutManager(LinearLayoutManager(this@TripListActivity))
        activity_trip_recyclerlayout.setMode(SwipeRefreshRecyclerLayout.Mode.Top)
        activity_trip_recyclerlayout.setOnRefreshListener(this@TripListActivity)
        activity_trip_recyclerlayout.setAdapter(adapter)
    }

    override fun onLoadMore() {
    }

    /**
     * A pull-down moves one month forward while the view is in the past and updates the label; at
     * month 0 it stays put and only reloads. Example: at month -2 a pull sets -1, and the label
     * then shows the month two before now.
     */
    override fun onRefresh() {
        if (month < 0) {
            month++
            val c = Calendar.getInstance()
            c.add(Calendar.MONTH, month - 1)
            val mMonth = c.get(Calendar.MONTH) + 1
            activity_trip_bottom.text = "点击显示${mMonth}月份行程"
        }
        initData()
    }

    /**
     * Runs the base handling, then stops the pull-to-refresh spinner that onRefresh left showing.
     */
    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        activity_trip_recyclerlayout.setRefreshing(false)
    }

    /**
     * Reloads on every result, whatever requestCode or resultCode is, so returning from the seat
     * screen refreshes both the header and the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initData()
    }

    /**
     * An empty id skips the request. On success the details go into the shared RunOrderBeanUtils
     * holder first, and RunOrderActivity opens only if setData returns true.
     */
    fun getInnerOrderInfo(orderId: String) {
        if (orderId.isNotEmpty())
            Api.get().post("passenger/order/inner/info", mapOf("orderId" to orderId).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<RunOrderBean>(this@TripListActivity, true) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(data: Resp<RunOrderBean>?, msg: String?) {
                        if (data?.data != null) {
                            if (RunOrderBeanUtils.get().setData(data?.data))
                                startActivity<RunOrderActivity>()
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                })
    }

    /**
     * State 2 sends the order through getInterFree to the seat screen. Any other state stores the
     * details in InterOrderBeanUtlis and opens RunInterOrderActivity, which reads them from that
     * holder.
     */
    fun getInterOrderInfo(orderId: String) {
        Api.get().post("passenger/order/inter/order/info", mapOf("orderId" to orderId).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<InterOrderInfoBean>(this@TripListActivity, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(data: Resp<InterOrderInfoBean>?, msg: String?) {
                    if (data?.data?.state == 2) {
                        getInterFree(orderId)
                    } else {
                        InterOrderBeanUtlis.get().setData(data?.data)
                        startActivity<RunInterOrderActivity>()
                    }
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    InterOrderBeanUtlis.get().setData(null)
                    startActivity<RunInterOrderActivity>()
                }
            })
    }


}
