/*
 * Shows the orders covered by one invoice record. It reads the InvoiceHistoryBean passed under the
 * extra "data", posts its id to the invoice order list endpoint, and fills a single list with the
 * reply. onCreate runs initView, then initClick, then initData, so the adapter is attached and its
 * empty-state callback is registered before any response can arrive. The same list instance is
 * shared by the adapter and the success handler. The refresh and load-more callbacks do nothing,
 * because the layout's mode is set to None.
 */
package com.dalledor.passenger.ui.invoice.activity

import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceHistoryBean
import com.dalledor.passenger.models.InvoiceOrderBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.invoice.adapter.InvoiceOrderAdapter
import com.dalledor.passenger.utils.toRequestBody
import kotlinx.android.synthetic.main.activity_invoiceorder.*

//发票订单详情
class InvoiceOrderActivity : TitleActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {
    // The adapter holds this same instance, so onSuccess refills it in place rather than replacing
    // it.
    var list = ArrayList<InvoiceOrderBean>()

    val adapter by lazy {
        InvoiceOrderAdapter(list)
    }

    val bean by lazy {
        intent.getParcelableExtra<InvoiceHistoryBean>("data")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoiceorder)
        initView()
        initClick()
        initData()
    }

    private fun initData() {
        // If no bean was passed, bean?.id is null and the map carries a null invoiceId.
        Api.get().post("passenger/invoice/record/getInvoiceOrderList", mapOf("invoiceId" to bean?.id).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<InvoiceOrderBean>>(this,true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<ArrayList<InvoiceOrderBean>>?, s: String?) {
                    // Clearing first makes each response replace the shown orders instead of
                    // appending to them. A null data field leaves the list empty before setData.
                    list.clear()
                    resp?.data?.let { list.addAll(it) }
                    adapter.setData(list)
                }
            })
    }

    private fun initClick() {
        // Shows the empty-data view when the adapter reports true and hides it otherwise.
        adapter.isDataNull {
            if (it) {
                activity_invoiceOrder_datanull.visible()
            } else {
                activity_invoiceOrder_datanull.gone()
            }
        }
    }

    override fun onLoadMore() {

    }

    override fun onRefresh() {

    }

    private fun initView() {
        tv_title.text = "发票详情"
        activity_invoice_order.setLayoutManager(LinearLayoutManager(this))
        activity_invoice_order.mode = SwipeRefreshRecyclerLayout.Mode.None
        activity_invoice_order.setOnRefreshListener(this)
        activity_invoice_order.setAdapter(adapter)
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // Stops the refresh indicator whenever a request finishes, whether it succeeded or failed.
        activity_invoice_order.setRefreshing(false)
    }
}
