/*
 * Shows the passenger's trip list in one of two modes, chosen by the isInner extra, and each mode
 * has its own adapter, endpoints and order-detail flow. All loading goes through initData. It
 * first asks the server whether an order is in progress and, if so, fills a header view above the
 * list, and then it calls getDataList for one page of orders. pageIndex and selectMonth are shared
 * by the swipe refresh and load-more callbacks, the month picker and the paging code. The adapter
 * casts in the success handlers rely on isInner never changing. Tapping a row or a header entry
 * fetches that order's details and opens either a running-order screen or, for one inter state, a
 * seat screen whose result triggers a reload.
 */
package com.dalledor.passenger.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.toWeek
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.dialogs.SelectMonthDialog
import com.dalledor.passenger.models.BasePagingBean
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.IsOrderingBean
import com.dalledor.passenger.models.OrderListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.models.event.ReOrderBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.interOrder.activity.InterSelectSeatOkActivity
import com.dalledor.passenger.ui.interOrder.run.InterOrderBeanUtlis
import com.dalledor.passenger.ui.interOrder.run.RunInterOrderActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.ui.invoice.new_invoice.NewInvoiceOrderActivity
import com.dalledor.passenger.ui.mine.adapter.TripAdapter
import com.dalledor.passenger.ui.mine.adapter.TripInterAdapter
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.activity_firmtrip.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The activity is the swipe layout's refresh listener, so pull-down and pull-up both reach
 * initData after pageIndex has been set for them.
 */
class TripListActivity : TitleActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    /**
     * getInterFree passes this request code when it opens the seat screen. onActivityResult
     * reloads for any code, so this value is not checked when that screen returns.
     */
    val START_ACTIVITY_PAY = 1001
    /**
     * Read once from the launching intent. A missing extra gives false, which selects the inter
     * mode, and every branch in this class and the adapter type depend on it.
     */
    val isInner: Boolean by lazy {
        intent.getBooleanExtra("isInner", false)
    }
    /**
     * The recycler layout is the parent here only so the header gets layout params (attachToRoot
     * is false). The header is added to the adapter only while an order is in progress, and its
     * inner container is cleared and refilled on each load.
     */
    val adapterHeadView: View by lazy {
        layoutInflater.inflate(
            R.layout.item_trip_head,
            activity_trip_recyclerlayout,
            false
        )
    }
    /**
     * Created on first access and fixed after that. The casts to TripAdapter or TripInterAdapter
     * in the success callbacks hold only because both read the same isInner value.
     */
    val adapter: HFRecyclerAdapter<*> by lazy {
        if (isInner) {
            TripAdapter(arrayListOf())
        } else {
            TripInterAdapter(arrayListOf())
        }
    }
    /**
     * The page sent with each list request counts from 1. Refresh and month selection reset it to
     * 1, load-more raises it, and an empty later page lowers it again.
     */
    var pageIndex: Int = 1
    /**
     * Sent as the month filter with every list request. It stays empty until the picker is used,
     * and getDataList overwrites it only with a non-empty value.
     */
    var selectMonth = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firmtrip)

        initEventBus()
        // initData starts its requests before initView attaches the adapter. The adapter and
        // header view are lazy, so whichever code touches them first creates them.
        initData()
        initView()
        initClick()
    }


    private fun initClick() {
        // The adapter reports whether it holds data, and the empty-state view is shown or hidden
        // to match.
        adapter.isDataNull {
            if (it) {
                activity_trip_datanull.visible()
            } else {
                activity_trip_datanull.gone()
            }
        }
        // Rows are dispatched by the runtime type of their data. Inner rows carry
        // OrderListBean.order and inter rows carry InterOrderInfoBean, matching the adapter that
        // isInner chose, and any other type is ignored.
        adapter.setOnItemClickListener { _, position ->
            val order: Any? = adapter.getItemData(position)
            if (order is OrderListBean.order) {
                getInnerOrderInfo("${order.id}")
            } else if (order is InterOrderInfoBean) {
                getInterOrderInfo("${order.id}")
            }
        }
        // The month dialog returns its parts as strings. They are shown as the button label and
        // also joined into the month filter.
        activity_muBill_time.onClick {
            val dialog = SelectMonthDialog()
            dialog.setDialogListener { dialog, data ->
                val time = "${data?.get(0)}年${data?.get(1)}月"
                var month = ""
                // A part of length one gets a leading zero and then all parts are concatenated, so
                // a four-digit year followed by "5" yields the year and then "05".
                data?.forEach {
                    month += if (it.length == 1) {
                        "0${it}"
                    } else {
                        "$it"
                    }
                }
                activity_muBill_time.setText(time)
                // A non-empty month makes getDataList reset pageIndex to 1, so the list is
                // replaced rather than appended. Only the list reloads here; the in-progress
                // header is left as it is.
                getDataList(month)
            }
            dialog.show(supportFragmentManager, "std")
        }
        // Opens the invoice screen with type 2 for inner mode and 1 for inter mode, then closes
        // this screen.
        activity_trip_invoice.onClick {
            val type = if (isInner) {
                2
            } else {
                1
            }
            startActivity<NewInvoiceOrderActivity>("type" to type)
            finish()
        }
    }


    /**
     * This is the single load entry point: refresh, load-more, returning from another activity and
     * restart all call it. Each call re-requests the header and then the list at the current
     * pageIndex.
     */
    private fun initData() {
        if (isInner) {
            geyInnerData()
        } else {
            geyInterData()
        }

    }

    /**
     * Inner mode asks, with an enterprise role in the body, whether an inner order is in progress,
     * and builds a single header entry from orderInnerOT. getDataList is called right after
     * subscribing rather than from the callback, so the list request does not wait for the header
     * result.
     */
    fun geyInnerData() {
        Api.get()
            .run {
                post(
                    "passenger/order/inner/isOrdering",
                    mapOf(
                        "role" to "enterprise"
                    ).toRequestBody()
                )
            }
            .defaultScheduler()
            .subscribe(object : RespSubscriber<IsOrderingBean>(
                this@TripListActivity,
                true
            ) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = ${code} , msg = ${msg} ")
                    val data: IsOrderingBean? = null
                    if (data?.ordering == true) {
                        adapterHeadView.findViewById<LinearLayout>(R.id.head_trip_head).run {
                            removeAllViews()

                            layoutInflater
                                .inflate(R.layout.item_trip, this, false).run {
                                    val orderTitle = findViewById<TextView>(R.id.item_trip_title)
                                    val orderTime =
                                        findViewById<TextDrabaleView>(R.id.item_trip_time)
                                    val orderStart =
                                        findViewById<TextDrabaleView>(R.id.item_trip_start)
                                    val orderEnd = findViewById<TextDrabaleView>(R.id.item_trip_end)
                                    val orderMoneyUnit =
                                        findViewById<TextView>(R.id.item_trip_moneyUnit)
                                    val actionStateText = findViewById<TextView>(
                                        R.id.textDrabaleView5
                                    )
                                    actionStateText.setText("进行中")
                                    orderMoneyUnit.gone()

                                    orderTitle.setText("未完成订单")

                                    val time = data?.orderInnerOT?.createTime?.toTime("yyyy.MM.dd")
                                    val time1 = data?.orderInnerOT?.createTime?.toTime("HH:mm")
                                    val week = data?.orderInnerOT?.createTime?.toWeek()

                                    orderTime.setText("$time $week $time1")
                                    orderStart.setText("${data?.orderInnerOT?.depAddress}")
                                    orderEnd.setText("${data?.orderInnerOT?.destAddress}")

                                    addView(this)

                                    adapter.setHeaderView(adapterHeadView)

                                    adapterHeadView.onClick {
                                        getInnerOrderInfo("${data?.orderInnerOT?.id}")
                                    }
                                }
                        }
                    } else {
                        adapter.removeHeaderView(adapterHeadView)
                    }
                }

                // The header is shown only when ordering is true. A null response or null data
                // counts as false and removes the header.
                override fun onSuccess(respOBJ: Resp<IsOrderingBean>?, msg: String?) {
                    val data: IsOrderingBean? = respOBJ?.data
                    if (data?.ordering == true) {
                        adapterHeadView.findViewById<LinearLayout>(R.id.head_trip_head).run {
                            // Clearing the container first stops repeated loads, such as refresh
                            // or restart, from stacking duplicate entries in the header.
                            removeAllViews()

                            // A new item_trip row is inflated for each load. Its title is fixed
                            // text, and only the status label depends on the order.
                            layoutInflater
                                .inflate(R.layout.item_trip, this, false).run {
                                    val orderTitle = findViewById<TextView>(R.id.item_trip_title)
                                    val orderTime =
                                        findViewById<TextDrabaleView>(R.id.item_trip_time)
                                    val orderStart =
                                        findViewById<TextDrabaleView>(R.id.item_trip_start)
                                    val orderEnd = findViewById<TextDrabaleView>(R.id.item_trip_end)
                                    val orderMoneyUnit =
                                        findViewById<TextView>(R.id.item_trip_moneyUnit)
                                    val actionStateText = findViewById<TextView>(
                                        R.id.textDrabaleView5
                                    )

                                    // State 6 selects the first status label. Every other state,
                                    // including a null orderInnerOT, selects the second.
                                    when (data?.orderInnerOT?.state) {
                                        6 -> {
                                            actionStateText.setText("待支付")
                                        }

                                        else -> {
                                            actionStateText.setText("进行中")
                                        }
                                    }
                                    // The money unit is hidden because the header entry shows no
                                    // fare.
                                    orderMoneyUnit.gone()

                                    orderTitle.setText("未完成订单")

                                    // createTime is formatted three ways (date, weekday, hour and
                                    // minute) and joined with spaces. Through the string
                                    // templates, a null value appears as the text "null" in each
                                    // slot.
                                    val time = data?.orderInnerOT?.createTime?.toTime("yyyy.MM.dd")
                                    val time1 = data?.orderInnerOT?.createTime?.toTime("HH:mm")
                                    val week = data?.orderInnerOT?.createTime?.toWeek()

                                    orderTime.setText("$time $week $time1")
                                    orderStart.setText("${data?.orderInnerOT?.depAddress}")
                                    orderEnd.setText("${data?.orderInnerOT?.destAddress}")

                                    addView(this)

                                    adapter.setHeaderView(adapterHeadView)

                                    // Tapping anywhere on the header opens the in-progress order's
                                    // details through getInnerOrderInfo.
                                    adapterHeadView.onClick {
                                        getInnerOrderInfo("${data?.orderInnerOT?.id}")
                                    }
                                }
                        }
                    } else {
                        adapter.removeHeaderView(adapterHeadView)
                    }
                }
            })

        getDataList()
    }

    /**
     * The default "" keeps the current pageIndex and selectMonth; only a non-empty month resets
     * paging and changes the filter. For example, load-more with pageIndex 2 calls getDataList()
     * and fetches page 2 of the stored month.
     */
    fun getDataList(month: String? = "") {
        if (!month.isNullOrEmpty()) {
            pageIndex = 1
            selectMonth = month
        }
        if (isInner) {
            Api.get()
                .run {
                    // The inner list requests 10 rows per page for the stored month, together with
                    // a fixed state filter string.
                    post(
                        "passenger/order/inner/list",
                        mapOf(
                            "pageIndex" to pageIndex,
                            "pageSize" to 10,
                            "month" to selectMonth,
                            "state" to "7,20,21,22"
                        ).toRequestBody()
                    )
                }
                .defaultScheduler()
                .subscribe(object : RespSubscriber<OrderListBean>(
                    this@TripListActivity,
                    true
                ) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = ${code} , msg = ${msg} ")
                        if (pageIndex > 1) {
                            pageIndex--
                        }
                        if (isInner) {

                        } else {

                        }
                    }

                    // Page 1 replaces the adapter's data and later pages append to it. Null data
                    // leaves the list untouched.
                    override fun onSuccess(respOBJ: Resp<OrderListBean>?, msg: String?) {
                        val data = respOBJ?.data
                        if (isInner) {
                            if (data != null) {
                                if (pageIndex == 1) {
                                    (adapter as TripAdapter).setData(data.list)
                                } else {
                                    // An empty later page rolls pageIndex back and a toast says
                                    // there is no more data. If page 3 comes back empty, pageIndex
                                    // returns to 2, so the next load-more asks for page 3 again.
                                    if (data.list.isNullOrEmpty()) {
                                        pageIndex--
                                        Toast.makeText(
                                            this@TripListActivity,
                                            "没有数据了",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } else {
                                        (adapter as TripAdapter).addData(data.list)
                                    }
                                }
                            }
                        }
                    }

                })
        } else {
            // The inter list uses the same paging and month but a different endpoint and no state
            // filter. Its rows come from the paging bean's content list.
            Api.get()
                .run {
                    post(
                        "passenger/order/inter/getPassengerOrderPage",
                        mapOf(
                            "pageIndex" to pageIndex,
                            "pageSize" to 10,
                            "month" to selectMonth
                        ).toRequestBody()
                    )
                }
                .defaultScheduler()
                .subscribe(object : RespSubscriber<BasePagingBean<InterOrderInfoBean>>(
                    this@TripListActivity,
                    true
                ) {
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = ${code} , msg = ${msg} ")
                        if (pageIndex > 1) {
                            pageIndex--
                        }
                        if (isInner) {

                        } else {

                        }
                    }

                    override fun onSuccess(
                        respOBJ: Resp<BasePagingBean<InterOrderInfoBean>>?, msg: String?
                    ) {
                        // This is null when the response, its data or the content is missing, and
                        // then nothing changes.
                        val data: MutableList<InterOrderInfoBean>? = respOBJ?.data?.content

                        if (!isInner) {
                            if (data != null) {
                                // Page 1 uses setData and later pages use addData, as in the inner
                                // branch.
                                if (pageIndex == 1) {
                                    (adapter as TripInterAdapter).setData(data)
                                } else {
                                    // The same roll-back rule as the inner list: an empty later
                                    // page undoes the increment and shows the toast.
                                    if (data.isEmpty()) {
                                        pageIndex--
                                        Toast.makeText(
                                            this@TripListActivity,
                                            "没有数据了",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } else {
                                        (adapter as TripInterAdapter).addData(data)
                                    }
                                }
                            }
                        }
                    }

                })
        }
    }

    /**
     * Inter mode sends an empty map and may get several in-progress orders in listOrder. Each
     * order becomes its own header entry, and the list page is requested right after subscribing.
     */
    fun geyInterData() {
        Api.get()
            .run {
                post(
                    "passenger/order/inter/isOrdering",
                    emptyMap()
                )
            }
            .defaultScheduler()
            .subscribe(object : RespSubscriber<IsOrderingBean>(
                this@TripListActivity,
                true
            ) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = ${code} , msg = ${msg} ")
                    val data: IsOrderingBean? = null
                    if (data?.ordering == true) {
                        adapterHeadView.findViewById<LinearLayout>(R.id.head_trip_head).run {
                            removeAllViews()
                            data?.listOrder?.withIndex()?.forEach { (i, bean) ->
                                layoutInflater
                                    .inflate(R.layout.item_trip, this, false).run {
                                        val orderTitle = findViewById<TextView>(R.id.item_trip_title)
                                        val orderTime =
                                            findViewById<TextDrabaleView>(R.id.item_trip_time)
                                        val orderStart =
                                            findViewById<TextDrabaleView>(R.id.item_trip_start)
                                        val orderEnd =
                                            findViewById<TextDrabaleView>(R.id.item_trip_end)
                                        val orderMoneyNumix =
                                            findViewById<TextView>(R.id.item_trip_moneyUnit)
                                        val orderMoneyNum =
                                            findViewById<TextView>(R.id.item_trip_money)
                                        val actionStateText = findViewById<TextView>(
                                            R.id.textDrabaleView5
                                        )
                                        when (bean?.state) {
                                            2 -> {
                                                actionStateText.setText("待支付")
                                            }

                                            else -> {
                                                actionStateText.setText("进行中")
                                            }
                                        }
                                        orderMoneyNumix.gone()
                                        orderMoneyNum.gone()

                                        orderTitle.setText("未完成订单")
                                        if (i != 0) {
                                            orderTitle.gone()
                                        }
                                        val time = bean?.createTime?.toTime("yyyy.MM.dd")
                                        val time1 = bean?.createTime?.toTime("HH:mm")
                                        val week = bean?.createTime?.toWeek()

                                        orderTime.setText("$time $week $time1")
                                        orderStart.setText("${bean?.depCityName}-${bean?.depAreaName}-${bean?.depAddress}")
                                        orderEnd.setText("${bean?.destCityName}-${bean?.destAreaName}-${bean?.destAddress}")
                                        onClick {
                                            getInterOrderInfo(bean?.id ?: "")
                                        }
                                        addView(this)
                                    }
                            }
                            adapter.setHeaderView(adapterHeadView)
                        }
                    } else {
                        adapter.removeHeaderView(adapterHeadView)
                    }
                }

                // Null data or a false ordering flag removes the header from the adapter.
                override fun onSuccess(respOBJ: Resp<IsOrderingBean>?, msg: String?) {
                    val data: IsOrderingBean? = respOBJ?.data
                    if (data?.ordering == true) {
                        adapterHeadView.findViewById<LinearLayout>(R.id.head_trip_head).run {
                            removeAllViews()
                            // withIndex gives each entry its position so only the first keeps its
                            // title. With three orders in progress, entries 1 and 2 hide their
                            // titles and appear as a continuation under one heading.
                            data?.listOrder?.withIndex()?.forEach { (i, bean) ->
                                layoutInflater
                                    .inflate(R.layout.item_trip, this, false).run {
                                        val orderTitle = findViewById<TextView>(R.id.item_trip_title)
                                        val orderTime =
                                            findViewById<TextDrabaleView>(R.id.item_trip_time)
                                        val orderStart =
                                            findViewById<TextDrabaleView>(R.id.item_trip_start)
                                        val orderEnd =
                                            findViewById<TextDrabaleView>(R.id.item_trip_end)
                                        val orderMoneyNumix =
                                            findViewById<TextView>(R.id.item_trip_moneyUnit)
                                        val orderMoneyNum =
                                            findViewById<TextView>(R.id.item_trip_money)
                                        val actionStateText = findViewById<TextView>(
                                            R.id.textDrabaleView5
                                        )
                                        // For inter orders, state 2 selects the first status
                                        // label. getInterOrderInfo routes the same state to the
                                        // seat screen.
                                        when (bean?.state) {
                                            2 -> {
                                                actionStateText.setText("待支付")
                                            }

                                            else -> {
                                                actionStateText.setText("进行中")
                                            }

                                        }
                                        // Both the fare unit and the fare amount are hidden in
                                        // header entries.
                                        orderMoneyNumix.gone()
                                        orderMoneyNum.gone()

                                        orderTitle.setText("未完成订单")
                                        if (i != 0) {
                                            orderTitle.gone()
                                        }
                                        val time = bean?.createTime?.toTime("yyyy.MM.dd")
                                        val time1 = bean?.createTime?.toTime("HH:mm")
                                        val week = bean?.createTime?.toWeek()

                                        orderTime.setText("$time $week $time1")

                                        // Departure and destination are each shown as city, area
                                        // and address joined by hyphens.
                                        orderStart.setText("${bean?.depCityName}-${bean?.depAreaName}-${bean?.depAddress}")
                                        orderEnd.setText("${bean?.destCityName}-${bean?.destAreaName}-${bean?.destAddress}")

                                        // Each entry gets its own click handler bound to its own
                                        // order id, with an empty string when the id is null.
                                        onClick {
                                            getInterOrderInfo(bean?.id ?: "")
                                        }

                                        addView(this)
                                    }
                            }
                            // The header is attached to the adapter only after all entries have
                            // been added to its container.
                            adapter.setHeaderView(adapterHeadView)
                        }
                    } else {
                        adapter.removeHeaderView(adapterHeadView)
                    }
                }
            })

        getDataList()
    }

    /**
     * Opens the seat screen for a result, passing START_ACTIVITY_PAY and the order id. An empty id
     * only shows an error toast, and when the seat screen returns, onActivityResult reloads this
     * screen.
     */
    fun getInterFree(orderId: String) {
        if (orderId.isNullOrEmpty()) {
            Toast.makeText(
                this@TripListActivity,
                "订单出错",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            startActivityForResult<InterSelectSeatOkActivity>(
                START_ACTIVITY_PAY, "id" to orderId
            )
        }
    }


    /**
     * Sets the title text and the bar colours, then sets up the recycler.
     */
    private fun initView() {
        tv_title.setText("我的行程")
        setTitleBackground(R.color.white, R.color.color_33)
        initRecycle()
    }

    /**
     * Both modes allow pull-to-refresh and load-more. This is where the lazily created adapter is
     * attached to the layout.
     */
    fun initRecycle() {
        activity_trip_recyclerlayout.setLayoutManager(
            LinearLayoutManager(
                this@TripListActivity
            )
        )
        activity_trip_recyclerlayout.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        activity_trip_recyclerlayout.setOnRefreshListener(this)
        activity_trip_recyclerlayout.setAdapter(adapter)
    }

    /**
     * Resetting to page 1 makes the list replace its data, and the header is reloaded as well.
     */
    override fun onRefresh() {
        pageIndex = 1
        initData()
    }

    /**
     * The page is advanced before loading, and initData also re-requests the header each time.
     */
    override fun onLoadMore() {
        pageIndex += 1
        initData()
    }

    /**
     * Stops the swipe layout's refresh indicator whenever the base class reports that a request
     * has finished.
     */
    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        activity_trip_recyclerlayout.setRefreshing(false)
    }


    /**
     * Any returning result, whatever its request or result code, triggers a reload with the
     * current pageIndex.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initData()
    }

    /**
     * Coming back to this screen from another activity reloads both the header and the list.
     */
    override fun onRestart() {
        super.onRestart()
        pageIndex = 1
        initData()
    }

    /**
     * 结束当前界面
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun userLogout(bean: ReOrderBean) {
        // Delivered on the main thread. Because the subscription is sticky, a ReOrderBean posted
        // before this screen registered still closes it once delivered.
        finish()
    }

    /**
     * An empty id returns without any request. Otherwise the inner detail endpoint is asked for
     * the full order.
     */
    fun getInnerOrderInfo(orderId: String) {
        if (orderId.isNullOrEmpty()) {
            return

        }
        Api.get()
            .run {
                post(
                    "passenger/order/inner/info",
                    mapOf(
                        "orderId" to orderId
                    ).toRequestBody()
                )
            }
            .defaultScheduler()
            .subscribe(object : RespSubscriber<RunOrderBean>(
                this@TripListActivity,
                true
            ) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = ${code} , msg = ${msg} ")
                }

                override fun onSuccess(respOBJ: Resp<RunOrderBean>?, msg: String?) {
                    val data = respOBJ?.data

                    if (data != null) {
                        // The Boolean returned by RunOrderBeanUtils.get().setData decides the
                        // outcome: only true opens RunOrderActivity, and false does nothing.
                        when (RunOrderBeanUtils.get().setData(data)) {
                            true -> {
                                startActivity<RunOrderActivity>()
                            }
                            false -> {
                            }
                        }
                    }
                }

            })
    }

    /**
     * Unlike the inner version, this sends the id with no emptiness check.
     */
    fun getInterOrderInfo(orderId: String) {
        Api.get()
            .run {
                post(
                    "passenger/order/inter/order/info",
                    mapOf(
                        "orderId" to orderId
                    ).toRequestBody()
                )
            }
            .defaultScheduler()
            .subscribe(object : RespSubscriber<InterOrderInfoBean>(
                this@TripListActivity,
                true
            ) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = ${code} , msg = ${msg} ")
                    // On error the shared InterOrderBeanUtlis holder is set to null, and
                    // RunInterOrderActivity is still opened.
                    InterOrderBeanUtlis.get().setData(null)
                    startActivity<RunInterOrderActivity>()
                }

                override fun onSuccess(respOBJ: Resp<InterOrderInfoBean>?, msg: String?) {
                    val data = respOBJ?.data

                    // State 2 goes to getInterFree with the same order id. Any other state,
                    // including a null response, first puts the data into InterOrderBeanUtlis and
                    // only then starts RunInterOrderActivity.
                    when (data?.state) {
                        2 -> {
                            this@TripListActivity.getInterFree(orderId)
                        }

                        else -> {
                            InterOrderBeanUtlis.get().setData(data)
                            startActivity<RunInterOrderActivity>()
                        }
                    }
                }

            })
    }
}
