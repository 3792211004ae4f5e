/*
 * Shows the passenger's invoice history as a paged list, with pull-to-refresh, load-more, an
 * empty-state placeholder, a detail screen on tap and a dialog for resending an invoice. The first
 * time the fragment becomes visible it sets up the list view and click handlers and loads page 1.
 * Later visibility, refresh and load-more all go through initData and share pageIndex, which
 * decides whether the response replaces or extends list. list is the same instance the adapter was
 * built with.
 */
package com.dalledor.passenger.ui.invoice.fragment

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceHistoryBean
import com.dalledor.passenger.models.InvoiceHistoryListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.invoice.activity.InvoiceInfoActivity
import com.dalledor.passenger.ui.invoice.adapter.InvoiceHistoryAdapter
import com.dalledor.passenger.ui.invoice.dialog.InvoiceResendDialog
import com.dalledor.passenger.utils.toRequestBody
import kotlinx.android.synthetic.main.fragemnt_history.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments
import org.jetbrains.anko.toast

class HistoryInnerFragment : BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {
    /**
     * Shared with the adapter: initData clears and appends this instance, then passes it back
     * through setData.
     */
    var list = arrayListOf<InvoiceHistoryBean>()
    val adapter by lazy { InvoiceHistoryAdapter(list) }
    /**
     * One-based page number. It is reset to 1 on refresh and on each later visibility, and raised
     * by load-more.
     */
    var pageIndex = 1
    var pageSize = 20

    override fun onFirstVisibleToUser() {
        initView()
        initClick()
        initData()
    }

    /**
     * Each later visibility reloads from the first page, so the list is replaced rather than
     * extended.
     */
    override fun onVisibleToUser() {
        pageIndex = 1
        initData()
    }

    private fun initData() {
        // carType is always sent as 2. The page fields come from the current pageIndex and
        // pageSize.
        Api.get().post("passenger/invoice/record/getRecordList", toRequestBody(mapOf("carType" to 2, "pageIndex" to pageIndex, "pageSize" to pageSize)))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<InvoiceHistoryListBean?>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    // Rolls back a failed load-more so that the same page is requested next time;
                    // page 1 is never lowered.
                    if (pageIndex > 1) {
                        pageIndex--
                    }
                }
                override fun onSuccess(resp: Resp<InvoiceHistoryListBean?>?, json: String?) {
                    // Page 1 replaces the contents, later pages append. For example, page 1 with
                    // 20 rows and page 2 with 5 rows leave 25 rows.
                    if (pageIndex == 1) {
                        list.clear()
                    }
                    // A null response or payload adds nothing, but setData still runs with the
                    // current list.
                    resp?.data?.data?.let {
                        list.addAll(it)
                    }
                    adapter.setData(list)
                }
            })
    }

    private fun initClick() {
        // The adapter reports whether it has no data; true shows the placeholder and false hides
        // it.
        adapter.isDataNull {
            if (it) {
                visible(fragment_invoice_datanull)
            } else {
                gone(fragment_invoice_datanull)
            }
        }
        adapter.setOnItemClickListener {
            v, position ->
            when (v?.id) {
                R.id.item_invoicehistory_resend -> {
                    resendDialog(adapter.getItemData(position))
                }
                else -> {
                    requireActivity().startActivity<InvoiceInfoActivity>("data" to adapter.getItemData(position))
                }
            }
        }
    }

    private fun initView() {
        fragment_invoice_history.setLayoutManager(LinearLayoutManager(activity))
        // Both enables pull-to-refresh and load-more, which reach onRefresh and onLoadMore through
        // the listener set next.
        fragment_invoice_history.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        fragment_invoice_history.setOnRefreshListener(this)
        fragment_invoice_history.setAdapter(adapter)
    }

    /**
     * 重发对话框
     * */
    fun resendDialog(data: InvoiceHistoryBean?) {
        if (data == null) {
            return
        }
        val dialog = InvoiceResendDialog()
        dialog.withArguments("data" to data)
        // The dialog's position argument is ignored; the original item and the dialog's value go
        // to resebd.
        dialog.setDialogListener { position,value ->
            resebd(data,value)
        }
        dialog.show(childFragmentManager, "cd")
    }
    /**
     * 重发
     * */
    fun resebd(data: InvoiceHistoryBean?,sendData: InvoiceResendDialog.ResendDialogData?) {
        Api.get().post(
            "passenger/invoice/record/anewNotifyInvoiceRecord", toRequestBody(mapOf(
                "invoiceId" to  data?.id,
                "notityEmail" to (sendData?.eml),
                "isNotify" to ((if (sendData?.isSend==true) 0 else 1))
                )))
            .defaultScheduler()
            .subscribe(object :RespSubscriber<String?>(this, true){
                override fun showToast(): Boolean {
                    return true
                }
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }
                override fun onSuccess(resp: Resp<String?>?, json: String?) {
                    // Only a toast is shown; the history list is not reloaded after a resend.
                    requireActivity().toast("发票已重新发送，请注意查收")
                }
            })
    }
    override fun contentViewId(): Int {
        return R.layout.fragemnt_history
    }

    override fun onRefresh() {
        pageIndex = 1
        initData()
    }

    override fun onLoadMore() {
        // pageIndex is raised before the request and lowered again when the request fails, so the
        // next load-more asks for the same page.
        pageIndex ++
        initData()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // Stops the swipe layout's refreshing indicator each time the base class reports a
        // finished request.
        fragment_invoice_history.setRefreshing(false)
    }
}
