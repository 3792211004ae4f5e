/*
 * Shows the coupons that can be claimed for one city and lets the user claim one coupon or all of
 * them. On first visibility it registers for EventBus, sets up the list and click handlers, then
 * finds a city code. The code comes from MyApplication, from an async AMap district search by city
 * name, or is left null, and coupons for it are then loaded. The selectable city list for the
 * picker is fetched at the same time. selectAddrCode is the shared state that every list and
 * claim-all request reads. pageIndex decides whether a response replaces or extends the adapter's
 * data.
 */
package com.dalledor.passenger.ui.coupon.fragment

import android.content.Intent
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.dialog.ConfirmDialog2
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout

import cn.velviren.amaplib.util.getCityLevel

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
import com.dalledor.passenger.models.event.GetCouponBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.activity.CouponInfoActivity
import com.dalledor.passenger.ui.coupon.adapter.GetCouponItemAdapter
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.fragment_getarea.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

class GetAreaFragment : BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {
    /**
     * City code sent with every list and claim-all request; null means no city was resolved, and
     * onVisibleToUser then runs the whole resolution again.
     */
    var selectAddrCode: String? = null
    /**
     * Filled from the selectCouponCityList response and handed to SelectAreaDialog; the picker
     * gets whatever this holds when it opens, which is empty before that response arrives.
     */
    var cityList = arrayListOf<SelectBean>()

    var pageIndex = 1
    /**
     * With pageIndex 1 this asks for up to 1000 coupons in one request.
     */
    var pageSize = 1000
    var cityCode = 140100
    var list: ArrayList<CouponInfoBean> = arrayListOf()
    val adapter by lazy { GetCouponItemAdapter(list) }
    override fun contentViewId(): Int = R.layout.fragment_getarea

    /**
     * Views and click handlers are set up before initData, so the adapter's empty-state listener
     * exists before any response arrives.
     */
    override fun onFirstVisibleToUser() {
        initEventBus()
        initView()
        initClick()
        initData()
    }

    /**
     * A known code only needs a reload; without one, initData retries the city lookup and also
     * fetches the city list again.
     */
    override fun onVisibleToUser() {
        if (selectAddrCode != null) {
            getCouponList()
        } else {
            initData()
        }

    }

    private fun initData() {
        // The lookup has three outcomes: use the stored code, search by the stored city name, or
        // load with a null code.
        if (MyApplication.cityCode.isNullOrEmpty()) {
            //城市code不存在
            activity?.let {
                if (!MyApplication.city.isNullOrEmpty()) {
                    //根据城市名称获取区域code
                    val districtSearch = DistrictSearch(it)
                    // 设置District搜索(异步)回调函数监听
                    districtSearch.setOnDistrictSearchListener(object :
                        DistrictSearch.OnDistrictSearchListener {
                        /**
                         * 行政区域查询回调函数
                         *
                         * @param districtResult  行政区查询结果类
                         */
                        override fun onDistrictSearched(districtResult: DistrictResult) {
                            // 1000 is the AMap success code; on any other code the list is still
                            // loaded, with a null city.
                            if (districtResult.aMapException.errorCode == 1000) {
                                //城市分析搜索结果列表
                                val district = districtResult.district
                                // Takes the "city" level of the first matched district; if nothing
                                // matches, city is null and so is selectAddrCode.
                                val city = getCityLevel(it, district?.firstOrNull(), "city")
                                selectAddrCode = city?.adcode
                                getCouponList()
                            } else {
                                selectAddrCode = null
                                getCouponList()
                            }

                        }
                    })
                    // 行政区域查询条件
                    val query = DistrictSearchQuery()
                    query.keywords = MyApplication.city //区域名称
                    query.isShowBoundary = true //是否返回边界值
                    // Asks for three levels of sub-districts under the match, so getCityLevel has
                    // the lower levels to search.
                    query.subDistrict = 3 //设置返回下级行政区的级数
                    // 设置查询条件
                    districtSearch.query = query
                    // 开始搜索行政区域
                    districtSearch.searchDistrictAsyn()
                } else {
                    selectAddrCode = null
                    getCouponList()
                }

            }
        } else {
            // A stored code skips the district search entirely.
            selectAddrCode = MyApplication.cityCode
            getCouponList()
        }

        //城市
        Api.get().post("passenger/coupon/selectCouponCityList",
            mapOf(Pair("type", 1)).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<SelectBean>>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                // The stored list is replaced only when data is non-null; a null body keeps the
                // previous cities.
                override fun onSuccess(t: Resp<ArrayList<SelectBean>>?, msg: String?) {
                    t?.data?.let {
                        cityList.clear()
                        cityList.addAll(it)
                    }

                }
            })
    }


    /**
     * Posts page, size, useType "2" and selectAddrCode; isShowDialog is passed to RespSubscriber
     * and is false for the silent reloads after a claim.
     */
    fun getCouponList(isShowDialog: Boolean = true) {
        Api.get().post("passenger/coupon/selectCouponsAvailableList", mapOf(
            Pair("pageIndex", pageIndex),
            Pair("pageSize", pageSize),
            Pair("useType", "2"),
            Pair("cityCode", selectAddrCode)
        ).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<CouponInfoListBean>(this, isShowDialog) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(t: Resp<CouponInfoListBean>?, msg: String?) {
                    // Page 1 replaces the adapter's data and later pages append; for example,
                    // onLoadMore sets pageIndex to 2 and the next response is added below.
                    if (pageIndex == 1) {
                        adapter.setData(t?.data?.content)
                    } else {
                        adapter.addData(t?.data?.content)
                    }

                }
            })
    }


    private fun initClick() {
        fragment_getarea_selectTdv.onClick {
            showSelectCityDialog()
        }
        // The adapter reports whether it has data, and this shows or hides the empty-state view to
        // match.
        adapter.isDataNull {
            if (it) {
                fragment_getarea_datanull.visible()
            } else {
                fragment_getarea_datanull.gone()
            }
        }
        adapter.setOnItemClickListener { v, pos ->
            val bean = adapter.getItemData(pos)
            // Items whose receiveNumber is "0" ignore clicks; a null item has a null receiveNumber
            // and passes this check.
            if (bean?.receiveNumber != "0") {
                when (v?.id) {
                    // Tapping the check view claims the coupon at once; any other view opens its
                    // details with isGet set and request code 2000.
                    R.id.owner_check -> {
                        getCouponList(adapter.getItemData(pos))
                    }
                    else -> {
                        startActivityForResult<CouponInfoActivity>(
                            2000,
                            "isGet" to true,
                            "Id" to adapter.getItemData(pos)?.id
                        )
                    }
                }
            }

        }
    }

    //弹窗
    fun showDialog(msg: String) {
        // The dialog cannot be cancelled and has only a right button; the empty listener means the
        // button just closes it.
        val dialog = ConfirmDialog2()
        dialog.withArguments(
            "cancelable" to false,
            "showLeft" to false,
            "title" to "通知",
            "msg" to msg,
            "right" to "确定"
        )
        dialog.setDialogListener { _, _ ->

        }
        // Shown on the parent fragment manager, and silently skipped when there is none.
        getFragmentManager()?.let { dialog.show(it, "showAreaHint") }
    }

    //优惠券领取
    fun getCouponList(bean: CouponInfoBean?) {
        Api.get().post(
            "passenger/coupon/passengerReceiveCoupons",
            mapOf(Pair("sysCouponId", bean?.id)).toRequestBody()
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

                override fun onSuccess(t: Resp<String>?, msg: String?) {

                    // Resetting to page 1 makes the reload replace the list, so the claimed
                    // coupon's new state is shown instead of being appended.
                    pageIndex = 1
                    getCouponList(false)
                    showDialog("领取成功")
                }
            })
    }


    //优惠券全部领取
    fun getCouponAll() {
        // Claims every coupon for the current city with the same useType as the list request.
        Api.get().post(
            "passenger/coupon/saveReceiveAll",
            mapOf(
                Pair("useType", "2"),
                Pair("cityCode", selectAddrCode)
            ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<String>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    // After a failed claim-all the list is reloaded from page 1.
                    onRefresh()
                }

                override fun onSuccess(t: Resp<String>?, msg: String?) {
                    pageIndex = 1
                    getCouponList(false)
                    showDialog("已全部领取")
                }
            })
    }

    private fun initView() {
        // The label stays empty when no city name is stored.
        fragment_getarea_city.text = if (MyApplication.city.isNullOrEmpty()) {
            ""
        } else {
            "当前：" + MyApplication.province + "  " + MyApplication.city
        }
        fragment_getarea_history.setLayoutManager(LinearLayoutManager(activity))
        // Only pull-down refresh is enabled on this layout.
        fragment_getarea_history.setMode(SwipeRefreshRecyclerLayout.Mode.Top)
        fragment_getarea_history.setOnRefreshListener(this)
        fragment_getarea_history.setAdapter(adapter)
    }

    //选择城市
    fun showSelectCityDialog() {
        val dialog = SelectAreaDialog()
        dialog.withArguments(
            "title" to "切换省市",
            "data" to cityList, "isShowAll" to false
        )
        // Picking a city replaces selectAddrCode and the label, then reloads at the current
        // pageIndex.
        dialog.setDialogListener { _, bean ->
            selectAddrCode = bean?.id
            fragment_getarea_city.text = "当前: ${bean?.name}"
            getCouponList()
        }
        dialog.show(childFragmentManager, "sad")
    }

    /**
     * Pull-to-refresh always starts again from page 1.
     */
    override fun onRefresh() {
        pageIndex = 1
        getCouponList()
    }

    /**
     * Moves to the next page, whose results getCouponList appends.
     */
    override fun onLoadMore() {
        pageIndex++
        getCouponList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Clears the refresh spinner each time the base class reports that a request has finished.
     */
    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        fragment_getarea_history.setRefreshing(false)
    }

    /**
     * Sticky delivery lets a GetCouponBean posted before initEventBus registered this fragment
     * still arrive; type 1 claims all coupons and other types are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun allCouponClick(bean: GetCouponBean) {
        when (bean.type) {
            1 -> getCouponAll()
        }
    }
}
