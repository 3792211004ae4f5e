/*
 * Lists the coupons that can be claimed in the current city and lets the passenger claim one
 * coupon or all of them. Becoming visible and pull-to-refresh both lead to initData. initData
 * finds selectAddrCode from MyApplication.cityCode or from an asynchronous AMap district search on
 * MyApplication.city, then calls getCouponList. getCouponList replaces the adapter data when
 * pageIndex is 1 and appends it otherwise. A successful claim sets pageIndex back to 1, reloads
 * the list and shows a confirmation dialog; a sticky GetCouponBean event with type 0 starts the
 * claim-all request.
 */
package com.dalledor.passenger.ui.coupon.fragment

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.dialog.ConfirmDialog2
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
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.CouponInfoListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.GetCouponBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.activity.CouponInfoActivity
import com.dalledor.passenger.ui.coupon.adapter.GetCouponItemAdapter
import com.dalledor.passenger.utils.toRequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.support.v4.withArguments

class GetAllFragment : BaseFragment(),SwipeRefreshRecyclerLayout.OnRefreshListener {
    /**
     * Region code sent as cityCode in the list and claim-all requests; set to null when no city
     * could be found.
     */
    var selectAddrCode : String ?= null
    var list : ArrayList<CouponInfoBean> =ArrayList()

    /**
     * Built lazily around the same list instance, so the adapter starts from this field's
     * contents.
     */
    val adapter by lazy { GetCouponItemAdapter(list) }
    var pageIndex : Int = 1
    /**
     * With pageIndex 1, one request can return up to 1000 coupons.
     */
    var pageSize : Int = 1000
    override fun contentViewId(): Int {
        return R.layout.fragment_getgeneral
    }


    /**
     * Event bus, views and click handlers are set up before the first load, so the adapter's
     * empty-state callback is registered before any data arrives.
     */
    override fun onFirstVisibleToUser() {
        initEventBus()
        initView()
        initClick()
        initData()
    }

    /**
     * Reloads on each later return to view, using whatever pageIndex currently holds.
     */
    override fun onVisibleToUser() {
        initData()
    }
    private fun initData() {
        // A cached city code is used directly and skips the district lookup.
        if (!MyApplication.cityCode.isNullOrEmpty()){
            selectAddrCode = MyApplication.cityCode
            getCouponList()
        } else {
            activity?.let {
                val city = MyApplication.city
                if (city.isNotEmpty()) {
                    // Without a cached code, the city name is looked up through AMap; subDistrict
                    // 3 asks for up to three levels of child districts. The result arrives in the
                    // callback, so the list loads later.
                    val search = DistrictSearch(it)
                    val query = DistrictSearchQuery()
                    query.keywords = city
                    query.isShowBoundary = true
                    query.subDistrict = 3
                    search.query = query
                    search.setOnDistrictSearchListener(object : DistrictSearch.OnDistrictSearchListener {
                        override fun onDistrictSearched(result: DistrictResult) {
                            result.run {
                                // On success the first returned district is passed to getCityLevel
                                // with "city" to pick its city-level adcode; if none is found the
                                // code becomes null.
                                if (this.aMapException.errorCode == AMapException.CODE_AMAP_SUCCESS) {

                                    val districtList = this.district
                                    val provinceItem = districtList?.firstOrNull()
                                    selectAddrCode = it.getCityLevel(provinceItem, "city")?.adcode

                                    getCouponList()

                                } else {
                                    // A failed search still loads the list, only without a city
                                    // code.
                                    selectAddrCode = null
                                    getCouponList()
                                }
                            }
                        }
                    })
                    search.searchDistrictAsyn()
                } else {
                    // With no city name either, the list loads without a code. If activity is
                    // null, nothing is loaded at all.
                    selectAddrCode = null
                    getCouponList()
                }
            }
        }
    }



    fun getCouponList(isShowDialog: Boolean = true) {
        // Sends the current page, page size, useType "0" and selectAddrCode.
        Api.get()
            .post(
                "passenger/coupon/selectCouponsAvailableList",
                toRequestBody(
                    mapOf(
                        "pageIndex" to pageIndex,
                        "pageSize" to pageSize,
                        "useType" to "0",
                        "cityCode" to selectAddrCode
                    )
                )
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<CouponInfoListBean>(this, false) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils","code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<CouponInfoListBean>?, data: String?) {
                    var data = resp?.data
                    // Page 1 replaces the items; for example, after onLoadMore sets pageIndex to
                    // 2, the results are appended instead.
                    if (pageIndex == 1) {
                        adapter.setData(data?.content)

                    } else {
                        adapter.addData(data?.content)
                    }
                }
            })
    }
    private fun initClick() {
        // Shows the empty-state view when the adapter reports no data and hides it otherwise.
        adapter.isDataNull {
            if (it) {
                requireView().findViewById<View>(
                    R.id.fragment_getgeneral_datanull
                ).visible()
            } else {
                requireView().findViewById<View>(
                    R.id.fragment_getgeneral_datanull
                ).gone()
            }
        }
        // Taps on items whose receiveNumber is "0" are ignored. The claim button claims that
        // coupon, and any other tap opens its details with isGet true under request code 2000.
        adapter.setOnItemClickListener { view, position ->

            if(adapter.getItemData(position)?.receiveNumber != "0"){
                if (view?.id == R.id.item_coupon_getone) {

                    getCoupon(adapter.getItemData(position))
                } else {
                    startActivityForResult(
                        AnkoInternals.createIntent(
                            requireActivity(), CouponInfoActivity::class.java, arrayOf(
                                "isGet" to true,
                                "Id" to adapter.getItemData(position)?.id
                            )
                        ), 2000
                    )
                }
            }

        }
    }

    fun showDialog(msg: String) {
        // A dialog that cannot be cancelled, with only the right-hand button shown.
        val dialog = ConfirmDialog2().withArguments(
            "cancelable" to false,
            "showLeft" to false,
            "title" to "通知",
            "msg" to msg,
            "right" to "确定"
        )
        // The empty listener adds no action when the button is pressed.
        dialog.setDialogListener { _, _ ->
        }
        // The dialog is shown only while a fragment manager is available.
        fragmentManager?.run {
            dialog.show(this, "showAreaHint")
        }
    }
    /**
     * 领取优惠券
     * */
    fun getCoupon(bean: CouponInfoBean?) {
        // Claims one coupon by its id as sysCouponId; this subscriber is created with true, where
        // the list request uses false.
        Api.get()
            .post(
                "passenger/coupon/passengerReceiveCoupons",
                toRequestBody(
                    mapOf(
                        "sysCouponId" to bean?.id
                    )
                )
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<String>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<String>?, data: String?) {
                    // Back to page 1, so the reload replaces the whole list with the claimed
                    // state.
                    pageIndex = 1
                    getCouponList(false)
                    showDialog("领取成功")
                }
            })
    }
    /**
     * 领取全部
     * */
    fun getCouponAll() {
        // Claims every coupon with the same useType "0" and cityCode filter that the list uses.
        Api.get()
            .post("passenger/coupon/saveReceiveAll",
                toRequestBody(
                    mapOf(
                        "useType" to "0",
                        "cityCode" to selectAddrCode
                    )
                ))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<String>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils","code = $code , msg = $msg ")
                    // On failure the list is still refreshed through onRefresh, which also
                    // resolves the city code again.
                    onRefresh()
                }

                override fun onSuccess(resp: Resp<String>?, data: String?) {
                    pageIndex = 1
                    getCouponList(false)
                    showDialog("已全部领取")

                }
            })
    }
    private fun initView() {
        // Sets up the swipe-refresh list in top mode, with this fragment as its refresh listener.
        requireView().findViewById<SwipeRefreshRecyclerLayout>(R.id.fragment_getgeneral_history).run {
            setLayoutManager(LinearLayoutManager(activity))
            setMode(SwipeRefreshRecyclerLayout.Mode.Top)
            setOnRefreshListener(this@GetAllFragment)
            setAdapter(this@GetAllFragment.adapter)
        }
    }

    override fun onRefresh() {
        // Starts again at page 1 and repeats the city lookup before loading.
        pageIndex = 1
        initData()
    }

    override fun onLoadMore() {
        // For example, pageIndex goes from 1 to 2, and the next result is appended rather than
        // replacing the list.
        pageIndex += 1
        initData()
    }

    /**
     * Stops the refresh spinner after each request finishes, whether it succeeded or failed.
     */
    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        requireView().findViewById<SwipeRefreshRecyclerLayout>(R.id.fragment_getgeneral_history).run { isRefreshing = false }
    }

    /**
     * Because the subscription is sticky, an event posted before registration is still delivered,
     * on the main thread. Only type 0 starts a claim-all.
     */
    @Subscribe(sticky = true ,threadMode = ThreadMode.MAIN)
    fun allCouponClick(bean : GetCouponBean) {
        if (bean.type == 0) {
            getCouponAll()
        }
    }


}
