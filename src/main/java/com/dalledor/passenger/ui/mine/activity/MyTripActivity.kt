/*
 * Shows the passenger's trip hub: three entries open trip lists, and two status queries decide
 * whether "in progress" rows for inner and inter orders appear. initData posts both isOrdering
 * requests on create, on every resume and after any returned activity result. Each callback stores
 * its IsOrderingBean in runOrder or runInterOrder, or null, and shows or hides the matching views.
 * It attaches this activity as click listener only while an order is active. Tapping the inner row
 * fetches full order info before opening RunOrderActivity, and a sticky ReOrderBean event closes
 * the screen.
 */
package com.dalledor.passenger.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.models.IsOrderingBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.models.event.ReOrderBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.run.RunOrderActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.ui.interOrder.activity.InterSelectSeatOkActivity
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.activity_mine_trip.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MyTripActivity : TitleActivity(), View.OnClickListener {


    /**
     * Latest inner isOrdering result, kept only while its ordering flag is true and null
     * otherwise; onClick reads the order id from its orderInnerOT.
     */
    var runOrder: IsOrderingBean? = null
    /**
     * Inter counterpart of runOrder, set and cleared by the same rules in the second initData
     * callback.
     */
    var runInterOrder: IsOrderingBean? = null
    /**
     * Request code used by getInterFree; onActivityResult does not check it and refreshes on any
     * result.
     */
    val START_ACTIVITY_PAY = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_trip)
        initEventBus()
        initView()
        initClick()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Re-querying here keeps the in-progress rows current after returning from the list, run
        // or seat screens.
        initData()
    }

    private fun initClick() {
        this.ac_trip_inner.onClick {
            // The isInner extra picks the inner list when true and the inter list when false.
            startActivity<TripListActivity>("isInner" to true)
        }
        this.ac_trip_inter.onClick {
            startActivity<TripListActivity>("isInner" to false)
        }
        this.ac_trip_ad.onClick {
            startActivity<ADTripListActivity>("isInner" to false)
        }
    }

    private fun initView() {
        tv_title.text = "我的行程"
        immersionBar.statusBarColor(R.color.white).statusBarDarkFont(true).transparentStatusBar().init()
        tv_left.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_to_left1, 0, 0, 0)
        tv_left.setOnClickListener { finish() }
        // The ad entry starts hidden, so its click handler is reachable only if this row is shown
        // again.
        ac_trip_ad_rl.gone()
    }

    /**
     * The run rows get this listener only from initData callbacks, and only while an order is
     * active.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ac_trip_inner_runhint, R.id.ac_trip_inner_run ->
                if (!runOrder?.orderInnerOT?.id.isNullOrEmpty()) {
                    // The check above guarantees a non-null, non-empty order id in this request
                    // body.
                    val idParams = mapOf("orderId" to runOrder?.orderInnerOT?.id).toRequestBody()
                    Api.get()
                        .post("passenger/order/inner/info", idParams)
                        .defaultScheduler()
                        .subscribe(object : RespSubscriber<RunOrderBean>(this@MyTripActivity, true) {
                            override fun showToast() = true
                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                Log.e("utils", "code = $code , msg = $msg ")
                            }

                            override fun onSuccess(t: Resp<RunOrderBean>?, msg: String?) {
                                // A response without data ends here without navigating.
                                val runOrderBean = t?.data ?: return
                                // RunOrderActivity is opened only when setData returns true, after
                                // the order has been stored in RunOrderBeanUtils.
                                if (RunOrderBeanUtils.get().setData(runOrderBean)) {
                                    startActivity<RunOrderActivity>()
                                }
                            }
                        })
                }
            // The inter row makes no request and just opens the inter trip list.
            R.id.ac_trip_inter_runhint, R.id.ac_trip_inter_run ->
                startActivity<TripListActivity>("isInner" to false)
        }
    }

    /**
     * A non-empty id opens the seat screen for a result, which later triggers a refresh; an empty
     * id only shows a toast.
     */
    fun getInterFree(orderId: String) {
        if (orderId.isNotEmpty()) {
            startActivityForResult<InterSelectSeatOkActivity>(START_ACTIVITY_PAY, "id" to orderId)
        } else {
            Toast.makeText(this, "订单出错", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, including a cancel, re-runs both status queries.
        initData()
    }

    /**
     * Because the subscription is sticky, a ReOrderBean posted before this screen registered is
     * still delivered and closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun userLogout(bean: ReOrderBean) {
        finish()
    }

    private fun initData() {
        // The inner query sends role "enterprise"; the inter query below sends an empty map.
        val idParams = mapOf("role" to "enterprise").toRequestBody()
        Api.get()
            .post("passenger/order/inner/isOrdering", idParams)
            .defaultScheduler()
            .subscribe(object : RespSubscriber<IsOrderingBean>(this@MyTripActivity, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(t: Resp<IsOrderingBean>?, msg: String?) {
                    val data = t?.data
                    // A null bean or a null or false ordering flag takes the else branch.
                    if (data?.ordering == true) {
                        runOrder = data
                        this@MyTripActivity.ac_trip_inner_run.visible()
                        this@MyTripActivity.ac_trip_inner_runhint.visible()
                        this@MyTripActivity.ac_trip_inner_run.setOnClickListener(this@MyTripActivity)
                    } else {
                        runOrder = null
                        this@MyTripActivity.ac_trip_inner_run.gone()
                        this@MyTripActivity.ac_trip_inner_runhint.gone()
                    }
                }

                // On failure the row is hidden and runOrder cleared, so no earlier result remains
                // shown.
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    runOrder = null
                    this@MyTripActivity.ac_trip_inner_run.gone()
                    this@MyTripActivity.ac_trip_inner_runhint.gone()
                }
            })
        // Both requests run independently, and each callback touches only its own field and views,
        // so their completion order does not matter.
        Api.get()
            .post("passenger/order/inter/isOrdering", mapOf())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<IsOrderingBean>(this@MyTripActivity, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(t: Resp<IsOrderingBean>?, msg: String?) {
                    val data = t?.data
                    if (data?.ordering == true) {
                        runInterOrder = data
                        // For example, a listOrder of three entries shows a count of 3, and a null
                        // listOrder falls back to 1.
                        ac_trip_inter_runhint.text = "您有" + (data.listOrder?.size ?: 1) + "笔订单正在进行中"
                        this@MyTripActivity.ac_trip_inter_runhint.visible()
                        this@MyTripActivity.ac_trip_inter_run.visible()
                        this@MyTripActivity.ac_trip_inter_run.setOnClickListener(this@MyTripActivity)
                    } else {
                        runInterOrder = null
                        this@MyTripActivity.ac_trip_inter_runhint.gone()
                        this@MyTripActivity.ac_trip_inter_run.gone()
                    }
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    runInterOrder = null
                    this@MyTripActivity.ac_trip_inter_runhint.gone()
                    this@MyTripActivity.ac_trip_inter_run.gone()
                }
            })
    }
}
