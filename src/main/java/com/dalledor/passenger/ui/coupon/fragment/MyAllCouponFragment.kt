/*
 * Shows the passenger's available coupons, filtered by a city code. On first visibility the list
 * view and click handlers are set up, and then initData loads the selectable cities and works out
 * the code. It uses MyApplication.cityCode if it is set; otherwise it looks up MyApplication.city
 * with AMap district search, and falls back to null when that fails. Every path ends in
 * getCouponList, whose result replaces the adapter data when pageIndex is 1 and is appended
 * otherwise. Pull-to-refresh and picking a city from the dialog both request the list again, and
 * onRequestFinish stops the refresh indicator.
 */
package com.dalledor.passenger.ui.coupon.fragment

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import cn.velviren.amaplib.util.getCityLevel
import com.amap.api.services.core.AMapException
import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.cityselect.SelectAreaDialog
import com.dalledor.passenger.dialogs.cityselect.SelectBean
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.CouponInfoListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.activity.CouponInfoActivity
import com.dalledor.passenger.ui.coupon.adapter.MyCouponItemAdapter
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.toRequestBody
import kotlinx.android.synthetic.main.fragment_myglobal.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

class MyAllCouponFragment : BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    /**
     * City code sent as cityCode in the coupon request; null when no city could be resolved or the
     * picked entry has no id.
     */
    var selectAddrCode: String? = null
    var list: ArrayList<CouponInfoBean> = ArrayList()
    /**
     * The adapter is built lazily around list, so it must not be touched before list is assigned.
     */
    val adapter: MyCouponItemAdapter by lazy { MyCouponItemAdapter(list) }
    /**
     * initView attaches the adapter before initClick registers its listeners, and initData runs
     * last because its callbacks fill that adapter.
     */
    override fun onFirstVisibleToUser() {
        initView()
        initClick()
        initData()
    }

    fun getCouponList() {

        Api.get().post("passenger/coupon/selectPassengerAvailableCouponList",
            mapOf(
                "pageIndex" to pageIndex,
                "pageSize" to pageSize,
                "range" to "0",
                "cityCode" to selectAddrCode//城市编码
            ).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<CouponInfoListBean>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = ${code} , msg = ${msg} ")
                }

                override fun onSuccess(body: Resp<CouponInfoListBean>?, showText: String?) {
                    val listData = body?.data
                    // Page 1 replaces the shown coupons, as after a refresh; any other page is
                    // appended. With pageSize 1000 a single page normally holds every coupon.
                    if (pageIndex == 1) {
                        adapter.setData(listData?.content)
                    } else {
                        adapter.addData(listData?.content)
                    }
                }
            })
    }

    var cityList = ArrayList<SelectBean>()
    var pageIndex = 1
    var pageSize = 1000
    private fun initData() {
        // This runs independently of the coupon request. cityList stays empty until it succeeds,
        // so a dialog opened earlier gets an empty list.
        Api.get().post("passenger/coupon/selectUserCityList", emptyMap())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<SelectBean>>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = ${code} , msg = ${msg} ")
                }

                override fun onSuccess(body: Resp<java.util.ArrayList<SelectBean>>?, showText: String?) {

                    body?.data?.apply {
                        // The contents are swapped inside the same list instance, so the list
                        // reference handed to the dialog stays the one being updated.
                        cityList.clear()
                        cityList.addAll(this)
                    }
                }
            })


        if (MyApplication.cityCode.isNullOrEmpty()) {
            // Without an attached activity no coupon request is made at all.
            activity?.let { context ->
                val city = MyApplication.city
                if (!city.isNullOrEmpty()) {
                    DistrictSearch(context).run {
                        setOnDistrictSearchListener(object : DistrictSearch.OnDistrictSearchListener {
                            override fun onDistrictSearched(districts: DistrictResult) {
                                val amapException: AMapException = districts.aMapException
                                // Error code 1000 is the only case treated as a successful
                                // district lookup; every other code drops the city filter.
                                if (amapException.errorCode == 1000) {
                                    //获取到区域行政区信息
                                    val district = districts.district?.getOrNull(0)
                                    // A missing city-level adcode leaves selectAddrCode null, so
                                    // the request is sent without a city filter.
                                    var adCode = getCityLevel(context, district, "city")?.adcode
                                    selectAddrCode = adCode
                                    getCouponList()
                                } else {
                                    selectAddrCode = null
                                    getCouponList()
                                }
                            }


                        })

                        val query = DistrictSearchQuery()
                        query.keywords = city //传入关键字
                        query.setShowBoundary(true) //是否返回边界值
                        // Asks for three levels of subdistricts below the matched area, together
                        // with its boundary.
                        query.subDistrict = 3 //设置查询行政区级别
                        // The listener and query must both be set before searchDistrictAsyn; the
                        // result arrives later in onDistrictSearched.
                        setQuery(query)
                        //异步查询行政区
                        searchDistrictAsyn()
                    }
                } else {
                    selectAddrCode = null
                    getCouponList()
                }

            }
        } else {
            this.selectAddrCode = MyApplication.cityCode
            getCouponList()

        }

    }


    private fun initClick() {
        // The empty-state view follows the adapter's flag: it is shown when the data is empty and
        // hidden otherwise.
        adapter.isDataNull {
            if (it) visible(fragment_mygeneral_datanull) else gone(fragment_mygeneral_datanull)
        }
        adapter.setOnItemClickListener { view, position ->
            when (view?.id) {
                // The history button leaves for MainActivity and finishes the hosting activity
                // instead of opening a coupon.
                R.id.item_coupon_history_btn -> {
                    startActivity<MainActivity>()
                    requireActivity().finish()
                }
                else -> {
                    // Any other tap opens the coupon's details with request code 2000, passing
                    // isGet as false along with that item's Id and recordId.
                    startActivityForResult<CouponInfoActivity>(
                        2000,
                        "isGet" to false,
                        "Id" to adapter.getItemData(position)?.id,
                        "recordId" to adapter.getItemData(position)?.recordId
                    )
                }

            }

        }
        fragment_getarea_selectTdv.onClick {
            this@MyAllCouponFragment.showSelectCityDialog()
        }
    }

    private fun initView() {
        fragment_mygeneral_history.setLayoutManager(LinearLayoutManager(activity))
        // Only the top pull gesture is enabled, which triggers onRefresh.
        fragment_mygeneral_history.setMode(SwipeRefreshRecyclerLayout.Mode.Top)
        fragment_mygeneral_history.setOnRefreshListener(this)
        fragment_mygeneral_history.setAdapter(adapter)
        visible(fragment_getarea_selectLL)
        // The label stays blank when no city is known, e.g. when the location gave no city.
        fragment_getarea_city.text =
            if (!MyApplication.city.isNullOrEmpty()) "当前：${MyApplication.province + " " + MyApplication.city}" else ""
    }

    fun showSelectCityDialog() {
        // The dialog receives cityList as loaded so far and is told not to offer an "all" entry.
        val allArea = SelectAreaDialog().withArguments("title" to "切换省市", "data" to cityList, "isShowAll" to false)
        allArea.setDialogListener { type, data ->

            selectAddrCode = data?.id
            fragment_getarea_city.text = "当前: ${data?.provincesName + " " + data?.name}"
            // The chosen city code takes effect right away because the list is requested again.
            getCouponList()
        }
        allArea.show(childFragmentManager, "sad")
    }

    override fun onRefresh() {
        // Resetting to 1 makes onSuccess replace the list instead of appending.
        pageIndex = 1
        getCouponList()
    }

    override fun onLoadMore() {
        // pageIndex is raised before the request so that onSuccess appends the next page.
        pageIndex++
        getCouponList()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)

        // Stops the pull-to-refresh spinner once the base class has handled the finished request.
        fragment_mygeneral_history.setRefreshing(false)
    }

    override fun contentViewId(): Int = R.layout.fragment_myglobal
}
