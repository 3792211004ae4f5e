/*
 * Shows the passenger's available coupons in a pull-to-refresh list, loaded from the coupon list
 * endpoint with range "3". When the fragment first becomes visible it sets up the list view, then
 * the adapter's empty-state and click callbacks, then requests page 1. Refresh resets pageIndex to
 * 1 and load-more increments it, and onSuccess uses that index to decide whether to replace or
 * append the adapter data. Tapping an item either returns to MainActivity or opens
 * CouponInfoActivity for a result with request code 2000.
 */
package com.dalledor.passenger.ui.coupon.fragment

import android.annotation.SuppressLint
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.CouponInfoListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.activity.CouponInfoActivity
import com.dalledor.passenger.ui.coupon.adapter.MyCouponItemAdapter
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.fragment_myglobal.view.*

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity

/**
 *
 * 优惠卷列表
 *
 */
@SuppressLint("CheckResult")
class MyInterCouponFragment : BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    override fun contentViewId(): Int = R.layout.fragment_myglobal

    /**
     * Backing list handed to the adapter; the adapter is only built on first access, which happens
     * in initView.
     */
    var list: ArrayList<CouponInfoBean> = ArrayList()
    val adapter: MyCouponItemAdapter by lazy { MyCouponItemAdapter(list) }

    var pageIndex: Int = 1
    /**
     * Sent unchanged with every request; only pageIndex changes between pages.
     */
    var pageSize: Int = 1000

    /**
     * initView must run first because the later steps use the adapter and the views it has already
     * bound.
     */
    override fun onFirstVisibleToUser() {
        initView()
        initClick()
        initData()
    }

    /**
     * pageIndex is read again when the response arrives, not when the request is sent, so a
     * refresh made mid-request changes how the result is merged.
     */
    private fun initData() {
        Api.get().post(
            "passenger/coupon/selectPassengerAvailableCouponList",
            mapOf(
                "pageIndex" to pageIndex,
                "pageSize" to pageSize,
                "range" to "3"
            ).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<CouponInfoListBean>(this, true) {

                override fun showToast(): Boolean = true

                // Base handling runs first, then the code and message are logged.
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<CouponInfoListBean>?, msg: String?) {
                    val couponInfoListBean = resp?.data
                    // Page 1 replaces the shown coupons, and later pages append to them; content
                    // may be null and is passed through as is.
                    if (pageIndex == 1) {
                        adapter.setData(couponInfoListBean?.content)
                    } else {
                        adapter.addData(couponInfoListBean?.content)
                    }
                }
            })
    }

    private fun initClick() {
        // The adapter reports whether its data is empty, and the placeholder view is shown or
        // hidden to match.
        adapter.isDataNull {
            if (it) {
                view!!.fragment_mygeneral_datanull.visible()
            } else {
                view!!.fragment_mygeneral_datanull.gone()
            }
        }
        // The id of the clicked child view picks the action; any id other than the select button
        // opens the coupon detail with isGet false and the item's id and recordId.
        adapter.setOnItemClickListener { view, position ->
            when (view?.id) {
                // The select button goes to the main screen and finishes the hosting activity.
                R.id.item_mycoupon_select -> {
                    requireActivity().startActivity<MainActivity>()
                    requireActivity().finish()
                }
                else -> {
                    // Started from the fragment so the result comes back here
                    startActivityForResult(
                        AnkoInternals.createIntent(
                            requireActivity(),
                            CouponInfoActivity::class.java,
                            arrayOf(
                                "isGet" to false,
                                "Id" to adapter.getItemData(position)?.id,
                                "recordId" to adapter.getItemData(position)?.recordId
                            )
                        ),
                        2000
                    )
                }
            }
        }
    }

    private fun initView() {
        with(view!!.fragment_mygeneral_history) {
            setLayoutManager(LinearLayoutManager(activity))
            setMode(SwipeRefreshRecyclerLayout.Mode.Top)
            setOnRefreshListener(this@MyInterCouponFragment)
            setAdapter(this@MyInterCouponFragment.adapter)
        }
    }

    /**
     * Resetting to page 1 makes onSuccess replace the list instead of appending to it.
     */
    override fun onRefresh() {
        pageIndex = 1
        initData()
    }

    /**
     * Advances to the next page, whose result onSuccess appends.
     */
    override fun onLoadMore() {
        pageIndex += 1
        initData()
    }

    /**
     * Hook from the base fragment; here it stops the swipe-refresh spinner.
     */
    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        with(view!!.fragment_mygeneral_history) {
            setRefreshing(false)
        }
    }

}
