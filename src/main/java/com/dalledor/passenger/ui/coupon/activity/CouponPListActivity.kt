/*
 * Shows a paged list of coupon packages for one city, and lets the user switch city, open a
 * package's details or open the purchase record. On creation it builds the view, wires the clicks,
 * then requests the city list for the picker and the first page of packages. getCouponP is the
 * single package loader: page 1 replaces the adapter's data, later pages append, and the
 * response's last flag either keeps load-more on or stops it. Picking a city resets the page and
 * reloads, and scrolling to the end advances the page. An EventBus event closes the screen.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.cityselect.SelectAreaDialog
import com.dalledor.passenger.dialogs.cityselect.SelectBean
import com.dalledor.passenger.models.BasePagingBean
import com.dalledor.passenger.models.CouponPackageListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.CouponPListFinsh
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.adapter.CouponPListAdapter
import com.dalledor.passenger.utils.toRequestBody
import kotlinx.android.synthetic.main.ac_couponpackger_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments

/**
 *功能描述：套餐列表
 */
class CouponPListActivity : TitleActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    /**
     * Page 1 is the case getCouponP treats as a full replacement of the list, so any reload from
     * scratch must set this back to 1 first.
     */
    var pageIndex = 1
    var pageSize = 10
    val adapter: CouponPListAdapter by lazy { CouponPListAdapter(arrayListOf()) }
    /**
     * Read from MyApplication once at construction; afterwards only the city dialog changes it.
     */
    var cityCode  = MyApplication.cityCode
    /**
     * Filled asynchronously by initData; the dialog is handed whatever this holds at the moment it
     * opens.
     */
    var cityList = arrayListOf<SelectBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_couponpackger_list)
        initView()
        initClick()
        // initView runs first so the adapter is attached and the EventBus subscriber is set up
        // before any request can answer.
        initData()
    }

    private fun initData() {
        Api.get().post("passenger/coupon/selectCouponCityList",
                mapOf("type" to 2)
                        .toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<ArrayList<SelectBean>>(this, true) {
                    override fun showToast(): Boolean = true

                    override fun onSuccess(t: Resp<ArrayList<SelectBean>>?, msg: String?) {
                        t?.data?.let {
                            // Clearing before adding makes a repeated response replace the list
                            // rather than duplicate its cities.
                            cityList.clear()
                            cityList.addAll(it)
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                })
        // Sent right away, without waiting for the city list; the two requests complete
        // independently.
        getCouponP()
    }


    private fun initClick() {
        // The adapter reports whether it holds no data, which toggles the empty-state view.
        adapter.isDataNull {
            if (it) visible(ac_couponpackger_data_null)
            else gone(ac_couponpackger_data_null)
        }

        ac_couponpackger_city.onClick {
            showSelectCityDialog()
        }

        ac_couponpackger_record.onClick {
            startActivity<CouponPPurchaseRecordActivity>()
        }

        adapter.setOnItemClickListener { _, position ->
            startActivity<CouponPInfoActivity>("data" to adapter.getItemData(position))
        }
    }

    private fun initView() {
        tv_title.text = "套餐列表"
        initLeft()
        initEventBus()
        ac_couponpackger_city.text = MyApplication.province + " " + MyApplication.city
        initRecycle()
    }

    fun initRecycle() {
        ac_couponpackger_recyclerView.layoutManager = LinearLayoutManager(this)
        // Bottom mode drives paging through onLoadMore; onRefresh is empty, so pull-to-refresh
        // does nothing here.
        ac_couponpackger_recyclerView.mode = SwipeRefreshRecyclerLayout.Mode.Bottom
        ac_couponpackger_recyclerView.setOnRefreshListener(this)
        ac_couponpackger_recyclerView.adapter = adapter

    }

    fun showSelectCityDialog() {
        SelectAreaDialog().apply {
            withArguments("title" to "切换省市",
                    "data" to  cityList,
                    "isShowAll" to false)
            setDialogListener { _, bean ->
                bean?.let {
                    ac_couponpackger_city.text = "${bean.provincesName}  ${bean.name}"
                    // pageIndex returns to 1 before the reload so the response replaces the
                    // previous city's items instead of being appended to them.
                    this@CouponPListActivity.cityCode = bean.id
                    this@CouponPListActivity.pageIndex = 1
                    getCouponP()
                }

            }
        }.also { it.show(supportFragmentManager, "sad") }
    }

    fun getCouponP() {
        Api.get().post("passenger/sysCouponPackage/getSysCouponPackagePassengerList",
                mapOf("cityCode" to cityCode,
                        "pageIndex" to pageIndex,
                        "pageSize" to pageSize).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<BasePagingBean<CouponPackageListBean>>(this, true) {
                    override fun showToast(): Boolean = true

                    override fun onSuccess(t: Resp<BasePagingBean<CouponPackageListBean>>?, msg: String?) {
                        t?.data?.let {
                            // Example: right after a city switch pageIndex is 1, so setData runs;
                            // after two load-mores it is 3, so addData appends.
                            if (pageIndex == 1) {
                                adapter.setData(it.content)
                            } else {
                                adapter.addData(it.content)
                            }
                            if (it.last) {
                                setMode(false)
                                // On the last page a short list of three or fewer items hides the
                                // footer entirely; a longer one keeps it and shows the no-more
                                // text.
                                if (adapter.mData.isNullOrEmpty() || adapter.mData.size <= 3) {
                                    ac_couponpackger_recyclerView.hideLoadMore()
                                } else {
                                    ac_couponpackger_recyclerView.loadMoreText = "没有更多了"
                                }
                            } else {
                                setMode(true)
                            }
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        if (pageIndex > 1) pageIndex--
                    }
                })
    }

    /**
     * true keeps load-more available with the footer hidden until the next scroll; false switches
     * to Mode.None so no further pages are requested.
     */
    fun setMode(isBotton: Boolean) {
        if (isBotton) {
            ac_couponpackger_recyclerView.mode = SwipeRefreshRecyclerLayout.Mode.Bottom
            ac_couponpackger_recyclerView.hideLoadMore()
        } else {
            ac_couponpackger_recyclerView.mode = SwipeRefreshRecyclerLayout.Mode.None
        }
    }

    override fun onRefresh() {
    }

    override fun onLoadMore() {
        // The page is advanced before the request, so with pageSize 10 the second call sends
        // pageIndex 2.
        pageIndex++
        getCouponP()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // Runs when either request finishes, so the list's loading indicator is cleared after both
        // city and package loads.
        ac_couponpackger_recyclerView.isRefreshing = false
    }

    /**
     * Runs on the main thread, so finish() is called there; registration happens through
     * initEventBus in initView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finshL(bean: CouponPListFinsh) {
        log("关闭页面 , CouponPListActivity")
        this@CouponPListActivity.finish()
    }
}
