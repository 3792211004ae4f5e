/*
 * Shows the coupons a passenger can still claim and lets them claim one or all of them. On first
 * visibility it calls initEventBus, sets up the swipe-refresh list, wires the click handlers and
 * loads data. Each later visibility reloads with the current pageIndex. Every load posts
 * pageIndex, pageSize and useType "1". The result replaces the adapter's data when pageIndex is 1
 * and is appended otherwise. A successful single or bulk claim resets pageIndex to 1, reloads
 * without a progress dialog and shows a notice dialog.
 */
package com.dalledor.passenger.ui.coupon.fragment

import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.dialog.ConfirmDialog2
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.CouponInfoListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.GetCouponBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.activity.CouponInfoActivity
import com.dalledor.passenger.ui.coupon.adapter.GetCouponItemAdapter
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.fragment_getgeneral.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.support.v4.withArguments

class GetGeneralFragment : BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    var list = ArrayList<CouponInfoBean>()
    /**
     * Lazy, so the adapter is built once around the same list instance, whichever of initView or
     * initClick touches it first.
     */
    val adapter by lazy {
        GetCouponItemAdapter(list)
    }
    var pageIndex = 1
    /**
     * With 1000 per page, one request normally returns the whole list. onLoadMore still raises
     * pageIndex, and that later response is appended.
     */
    var pageSize = 1000

    override fun contentViewId() = R.layout.fragment_getgeneral

    /**
     * initClick runs before initData, so the empty-state callback is registered before the first
     * response reaches the adapter.
     */
    override fun onFirstVisibleToUser() {
        initEventBus()
        initView()
        initClick()
        initData()
    }

    /**
     * This does not reset pageIndex. If a load-more had raised it to 2, returning to this fragment
     * appends page 2 again instead of replacing the list.
     */
    override fun onVisibleToUser() {
        initData()
    }

    /**
     * 可领取
     */
    fun initData(isShowDialog: Boolean = true) {
        val map = mapOf(
            "pageIndex" to pageIndex,
            "pageSize" to pageSize,
            "useType" to "1"
        )
        Api.get().post("passenger/coupon/selectCouponsAvailableList", map.toRequestBody()).defaultScheduler().subscribe(
            object : RespSubscriber<CouponInfoListBean>(this, isShowDialog) {
                override fun showToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<CouponInfoListBean>?, msg: String?) {
                    val listBean = resp?.data
                    // For example, onRefresh sets pageIndex to 1 and the list is replaced, while
                    // onLoadMore from 1 to 2 adds items after the existing ones. A null response
                    // passes null content to either call.
                    if (pageIndex == 1) {
                        adapter.setData(listBean?.content)
                    } else {
                        adapter.addData(listBean?.content)
                    }
                }
            })
    }

    private fun initClick() {
        // Toggles the placeholder view, shown when the adapter reports no data and hidden
        // otherwise.
        adapter.isDataNull {
            if (it) fragment_getgeneral_datanull.visible() else fragment_getgeneral_datanull.gone()
        }
        adapter.setOnItemClickListener { view, position ->
            if (adapter.getItemData(position)?.receiveNumber == "0") {
                return@setOnItemClickListener
            }
            when (view?.id) {
                R.id.coupon_info_item_get -> getCoupon(adapter.getItemData(position))
                else -> {
                    // Any click other than the claim button opens the detail screen with isGet
                    // true and the coupon id, using request code 2000.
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
        val dialog = ConfirmDialog2().withArguments(
            "cancelable" to false,
            "showLeft" to false,
            "title" to "通知",
            "msg" to msg,
            "right" to "确定"
        )

        dialog.setDialogListener { leftOrRight, msg ->

        }

        // Without a fragment manager, for instance when detached, the notice dialog is silently
        // skipped.
        fragmentManager?.let { dialog.show(it, "showAreaHint") }


    }

    /**
     * 领取
     */

    fun getCoupon(bean: CouponInfoBean?) {
        // A null bean still sends the request, with a null sysCouponId.
        val map = mapOf("sysCouponId" to bean?.id)

        Api.get().post("passenger/coupon/passengerReceiveCoupons", map.toRequestBody()).defaultScheduler().subscribe(
            object : RespSubscriber<String>(this, true) {
                override fun showToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")

                }

                override fun onSuccess(resp: Resp<String>?, msg: String?) {
                    // Resetting to 1 makes the quiet reload replace the list, so the claimed
                    // coupon's new state is shown in place of stale rows.
                    pageIndex = 1
                    initData(false)
                    showDialog("领取成功")
                }
            })
    }

    /**
     * 全部领取
     */
    fun getCouponAll() {
        val map = mapOf("useType" to "1")

        Api.get().post("passenger/coupon/saveReceiveAll", map.toRequestBody()).defaultScheduler().subscribe(
            object : RespSubscriber<String>(this, true) {
                override fun showToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    // After a failed bulk claim, the list is refreshed from page 1 with the
                    // progress dialog, so it shows whatever the server now holds.
                    onRefresh()
                }

                override fun onSuccess(resp: Resp<String>?, msg: String?) {
                    pageIndex = 1
                    initData(false)
                    showDialog("已全部领取")
                }
            })
    }


    private fun initView() {
        fragment_getgeneral_history.layoutManager = LinearLayoutManager(activity)
        fragment_getgeneral_history.mode = SwipeRefreshRecyclerLayout.Mode.Top
        fragment_getgeneral_history.setOnRefreshListener(this)
        fragment_getgeneral_history.adapter = adapter
    }

    override fun onRefresh() {
        pageIndex = 1
        initData()
    }

    override fun onLoadMore() {
        pageIndex++
        initData()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // Adds stopping the swipe-refresh spinner to the base handling of a finished request.
        fragment_getgeneral_history.setRefreshing(false)
    }

    /**
     * Being sticky, an event posted before this fragment registered is still delivered. Only type
     * 2 starts the bulk claim, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun allCouponClick(bean: GetCouponBean) {
        if (bean.type == 2) {
            getCouponAll()
        }
    }
}
