/*
 * Shows the passenger's available coupons for range "2", reusing the fragment_myglobal layout and
 * its view ids. When the fragment first becomes visible, it attaches the list, registers the click
 * and empty-state callbacks, and then requests data. Refresh and load-more change pageIndex and
 * call initData again. MyInnerCouponInitDataSubscriber reads pageIndex and adapter from this
 * fragment to replace or append results, so pageIndex must change before each request.
 */
package com.dalledor.passenger.ui.coupon.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.coupon.activity.CouponInfoActivity
import com.dalledor.passenger.ui.coupon.adapter.MyCouponItemAdapter
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.toRequestBody
import kotlinx.android.synthetic.main.fragment_myglobal.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class MyInnerCouponFragment: BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    /**
     * The page number sent with each request. The subscriber reads it when the response arrives,
     * and 1 makes it replace the adapter data rather than append.
     */
    var pageIndex = 1
    var pageSize = 1000
    var list = arrayListOf<CouponInfoBean>()
    /**
     * Created on first access and backed by list; the subscriber fills it through setData and
     * addData.
     */
    val adapter by lazy { MyCouponItemAdapter(list) }

    override fun contentViewId(): Int {
       return R.layout.fragment_myglobal
    }

    /**
     * initView attaches the adapter before initData starts the request whose results go into it.
     */
    override fun onFirstVisibleToUser() {
        initView()
        initClick()
        initData()
    }

    private fun initData(){
        // Posts the paging values and range "2" as the body; the fragment serves as both
        // RequestHelper arguments, and the first true becomes the subscriber's showToast result.
        Api.get()
            .post("passenger/coupon/selectPassengerAvailableCouponList",
                mapOf(
                    "pageIndex" to pageIndex,
                    "pageSize" to pageSize,
                    "range" to "2"
                ).toRequestBody())
            .defaultScheduler()
            .subscribe(MyInnerCouponInitDataSubscriber(true, this, true, this, true, this))
    }

    private fun initClick() {
        // Shows the empty-state view when the adapter reports no data and hides it otherwise.
        adapter.isDataNull{
            if (it) {
                fragment_mygeneral_datanull.visible()
            } else {
                fragment_mygeneral_datanull.gone()
            }
        }
        // Views other than the get-coupon button open CouponInfoActivity with request code 2000,
        // isGet false, and the item's id and recordId, which are null if getItemData returns null.
        adapter.setOnItemClickListener { v, position ->
            when(v?.id){
                // The get-coupon button opens MainActivity and finishes the hosting activity.
                R.id.item_getcouponbtn -> {
                    startActivity<MainActivity>()
                    requireActivity().finish()
                }
                else ->{startActivityForResult<CouponInfoActivity>(2000,
                    "isGet" to false,"Id" to adapter.getItemData(position)?.id,"recordId" to adapter.getItemData(position)?.recordId)}
            }
        }
    }

    private fun initView() {
        fragment_mygeneral_history.setLayoutManager(LinearLayoutManager(activity))
        fragment_mygeneral_history.setMode(SwipeRefreshRecyclerLayout.Mode.Top)
        fragment_mygeneral_history.setOnRefreshListener(this)
        fragment_mygeneral_history.setAdapter(adapter)
    }

    /**
     * Resets to page 1 so the next response replaces the list.
     */
    override fun onRefresh() {
        pageIndex = 1
        initData()
    }

    /**
     * Example: from page 1 this requests page 2, and the response is appended.
     */
    override fun onLoadMore() {
        pageIndex += 1
        initData()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // Stops the refresh indicator after the base handling of the finished request.
        fragment_mygeneral_history.isRefreshing = false
    }


}
