/*
 * Shows a paged list of the user's coupon-package purchase records. onCreate builds the view,
 * registers the empty-state listener and fetches page 1. initData posts pageIndex and pageSize.
 * Page 1 replaces the adapter's data and later pages append to it. When the server's last flag is
 * true, further loading is switched off. Otherwise bottom mode is turned on, so onLoadMore bumps
 * pageIndex and fetches the next page.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout.Mode

import com.dalledor.passenger.R
import com.dalledor.passenger.models.BasePagingBean
import com.dalledor.passenger.models.CouponPPurchaseRecordBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.adapter.CouponPPurchaseRecordAdapter
import com.dalledor.passenger.utils.toRequestBody

/**
 * 描述:购买记录
 */
class CouponPPurchaseRecordActivity : TitleActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {


    /**
     * This 1-based page number goes into each request, and onSuccess also uses it to choose
     * between replacing and appending.
     */
    var pageIndex = 1
    var pageSize = 10
    val adapter: CouponPPurchaseRecordAdapter by
     lazy {
        CouponPPurchaseRecordAdapter(arrayListOf())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_couponpackger_record)
        initView()
        initClck()
        initData()
    }

    private fun initData() {
        Api.get().post(
            "passenger/sysCouponPackage/selectSysCouponPackagePurchaseRecord",
            mapOf("pageIndex" to pageIndex, "pageSize" to pageSize).toRequestBody()
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<BasePagingBean<CouponPPurchaseRecordBean>>(
                this, true
            ) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    if (pageIndex > 1) {
                        pageIndex -= 1
                    }
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(t: Resp<BasePagingBean<CouponPPurchaseRecordBean>>?, msg: String?) {
                    val bean = t?.data
                    // For example, the first load with pageIndex 1 replaces the list. After one
                    // onLoadMore, pageIndex is 2 and the 10 new rows are appended.
                    if (pageIndex == 1) {
                        adapter.setData(bean?.content)
                    } else {
                        adapter.addData(bean?.content)
                    }
                    // A null response or a null last flag counts as "not last", which keeps bottom
                    // loading on.
                    if (bean?.last == true) {
                        setMode(false)
                        // With no records at all, the footer is hidden instead of showing the
                        // end-of-list text.
                        if (adapter.mData.isNullOrEmpty()) {
                            findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_couponpackger_record_recyclerView)
                                .hideLoadMore()
                        } else {
                            findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_couponpackger_record_recyclerView)
                                .setLoadMoreText("没有更多了")
                        }
                    } else {
                        setMode(true)
                    }
                }
            })
    }

    private fun initClck() {
        // The adapter calls back with a flag: true shows the empty-state view and false hides it.
        adapter.isDataNull {
            if (it) {
                findViewById<View>(R.id.ac_couponpackger_record_data_null).visible()
            } else {
                findViewById<View>(R.id.ac_couponpackger_record_data_null).gone()
            }
        }
    }

    private fun initView() {
        tv_title.text = "购买记录"
        initLeft()
        initRecycle()

    }

    override fun onRefresh() {
    }

    /**
     * true enables bottom load-more and hides the footer for now. false sets Mode.None, which
     * replaces the Top mode set in initRecycle.
     */
    fun setMode(isBotton:Boolean) {
        if (isBotton) {
            findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_couponpackger_record_recyclerView)
                .setMode(Mode.Bottom)
            findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_couponpackger_record_recyclerView)
                .hideLoadMore()
        } else {
            findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_couponpackger_record_recyclerView)
                .setMode(Mode.None)
        }

    }


    /**
     * The page number is advanced before the fetch, so initData requests the next page and
     * onSuccess appends it.
     */
    override fun onLoadMore() {
        pageIndex += 1
        initData()
    }

    /**
     * The layout manager, the Top mode and this activity as the refresh/load-more listener are set
     * before the adapter is attached.
     */
    fun initRecycle() {
        findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_couponpackger_record_recyclerView)
            .setLayoutManager(LinearLayoutManager(this))
        findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_couponpackger_record_recyclerView)
            .setMode(Mode.Top)
        findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_couponpackger_record_recyclerView)
            .setOnRefreshListener(this)
        findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_couponpackger_record_recyclerView)
            .setAdapter(adapter)
    }


}
