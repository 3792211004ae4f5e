/*
 * Shows a paged list of redemption-code history records fetched by POST, with pull-to-refresh and
 * load-more in a swipe layout. onCreate requests page one before wiring the views. A refresh
 * resets pageIndex to 1, and load-more increments it while isLoad is true. Each response replaces
 * the adapter's data when it is page one and appends to it otherwise. The empty-state view follows
 * the adapter's isDataNull callback, and the refresh spinner stops when a request finishes.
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
import com.dalledor.passenger.R
import com.dalledor.passenger.models.BasePagingBean
import com.dalledor.passenger.models.CdkeyhistoryBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.dialog.CdkeyHistoryAdapter
import com.dalledor.passenger.utils.toRequestBody

class CdkeyHistoryActivity:TitleActivity() ,SwipeRefreshRecyclerLayout.OnRefreshListener{
    val adapter:CdkeyHistoryAdapter by lazy {CdkeyHistoryAdapter(ArrayList())  }
    /**
     * Cleared when a response reports the last page; load-more only advances pageIndex while this
     * is true.
     */
    var isLoad = true
    /**
     * One-based page number sent to the server; page 1 means the adapter is cleared before results
     * are added.
     */
    var pageIndex = 1
    var pageSize = 20
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_cdkeyhistory)
        // initData runs before initView attaches the adapter to the layout. The adapter is a lazy
        // val, so the response fills the same instance that initView later attaches.
        initData()
        initView()
        initClick()
    }
    private fun initClick(){
        adapter.isDataNull{
            if (it) {
                visible(findViewById<View>(R.id.ac_cdkeys_datanull))
            }else{
                gone(findViewById<View>(R.id.ac_cdkeys_datanull))
            }
        }
    }
    private fun initData() {
        val param = mapOf(
            "pageIndex" to pageIndex,
            "pageSize" to pageSize
        )
        Api.get()
            .post("passenger/coupon/getRedemptionCodeList", param.toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<BasePagingBean<CdkeyhistoryBean>>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    if (this@CdkeyHistoryActivity.pageIndex > 1) {
                        this@CdkeyHistoryActivity.pageIndex--
                    }
                }
                override fun onSuccess(t: Resp<BasePagingBean<CdkeyhistoryBean>>?, msg: String?) {
                    t?.data?.let { data->
                        if (data.last) {
                            this@CdkeyHistoryActivity.isLoad = false
                        }
                        // Page one replaces rather than appends. For example, after pages 1 and 2
                        // are loaded, a refresh resets pageIndex to 1, so the 40 old rows are
                        // cleared before the 20 new ones are added.
                        if (this@CdkeyHistoryActivity.pageIndex == 1) {
                            this@CdkeyHistoryActivity.adapter.setDataNull()
                        }
                        adapter.addData(data.content)
                    }

                }
            })
    }
    private fun initView() {
        tv_title.setText("兑换记录")
        initLeft()
        setTitleBackground(R.color.white,R.color.color_33)
        findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_cdkeys_recyclerlayout).setLayoutManager(LinearLayoutManager(this))
        findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_cdkeys_recyclerlayout).setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_cdkeys_recyclerlayout).setOnRefreshListener(this)
        findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_cdkeys_recyclerlayout).setAdapter(adapter)
    }

    override fun onRefresh() {
        pageIndex = 1
        isLoad = true
        initData()
    }

    override fun onLoadMore() {
        // Stops the refresh indicator at once; if no more pages remain, no request is made.
        findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_cdkeys_recyclerlayout).setRefreshing(false)
        if (isLoad){
            pageIndex ++
            initData()
        }
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_cdkeys_recyclerlayout).setRefreshing(false)
    }
}
