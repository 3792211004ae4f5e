/*
 * Shows the user's invoice history as a paged pull-to-refresh list, opens a record's details and
 * resends an invoice by email. On first visibility the list view, click handlers and first request
 * are set up in that order. Later visibility and pull-to-refresh reset to page 1, while load-more
 * moves to the next page. initData posts the page request and fills the shared list that the
 * adapter draws. A tap on an item's resend view opens a dialog, and its answer is posted by
 * resebd.
 */
package com.dalledor.passenger.ui.invoice.fragment

import android.util.Log
import android.widget.Toast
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

class HistoryInterFragment : BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    override fun contentViewId(): Int {
        return R.layout.fragemnt_history
    }

    override fun onFirstVisibleToUser() {
        // The adapter and empty-view callback are bound before the first request, so the first
        // result has a view to fill.
        initView()
        initClick()
        initData()
    }

    override fun onVisibleToUser() {
        // Reloads from page 1 each time the fragment is shown again, replacing the list rather
        // than appending.
        pageIndex = 1
        initData()
    }

    var list = arrayListOf<InvoiceHistoryBean>()
    /**
     * Built lazily around the same list that initData changes, so both always hold the same
     * records.
     */
    val adapter by lazy { InvoiceHistoryAdapter(list) }

    var pageIndex: Int = 1
    var pageSize: Int = 20

    private fun initData() {
        defaultScheduler(
                Api.get().post("passenger/invoice/record/getRecordList", mapOf(
                        "carType" to 1, "pageIndex" to pageIndex, "pageSize" to pageSize
                ).toRequestBody())
        ).subscribe(object : RespSubscriber<InvoiceHistoryListBean>(this@HistoryInterFragment, true) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                Log.e("utils","code = $code , msg = $msg ")
                // A failed page-1 request leaves the index at 1. A failed load-more from 2 to 3
                // drops it back to 2.
                if (pageIndex > 1) pageIndex--
            }

            override fun onSuccess(t: Resp<InvoiceHistoryListBean>?, json: String?) {
                // Page 1 replaces the list and later pages append. Two pages of 20 give 40 rows,
                // and a refresh drops back to the first 20.
                if (pageIndex == 1) {
                    list.clear()
                }
                // A null payload adds nothing, but setData still runs, so an empty page 1 clears
                // the list.
                t?.data?.data?.let {
                    list.addAll(it)
                }
                adapter.setData(list)
            }

        })
    }

    private fun initClick() {
        // The adapter reports whether it holds no data, and this callback shows or hides the
        // empty-state view to match.
        adapter.isDataNull {
            if (it) {
                fragment_invoice_datanull.visible()
            } else {
                fragment_invoice_datanull.gone()
            }
        }

        // Only the resend view opens the dialog. A tap anywhere else opens InvoiceInfoActivity
        // with the record under "data".
        adapter.setOnItemClickListener { view, i ->
            if (view?.id == R.id.item_invoicehistory_resend) {
                resendDialog(adapter.getItemData(i))
            } else {
                requireActivity().startActivity<InvoiceInfoActivity>("data" to adapter.getItemData(i))
            }
        }
    }

    private fun initView() {
        fragment_invoice_history.layoutManager = LinearLayoutManager(activity)
        fragment_invoice_history.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        fragment_invoice_history.setOnRefreshListener(this@HistoryInterFragment)
        fragment_invoice_history.adapter = adapter
    }

    fun resendDialog(data: InvoiceHistoryBean?) {
        // Null records are ignored and no dialog opens.
        data ?: return
        val dialog = InvoiceResendDialog()
        dialog.withArguments("data" to data)
        // The dialog's first value is unused. The record comes from this method's own argument.
        dialog.setDialogListener { i, resendData ->
            resebd(data, resendData)
        }
        dialog.show(childFragmentManager, "cd")
    }

    /**
     * isNotify is 0 when the dialog's isSend is true, and 1 otherwise, including when sendData is
     * null.
     */
    fun resebd(data: InvoiceHistoryBean?, sendData: InvoiceResendDialog.ResendDialogData?) {
        defaultScheduler(
                Api.get().post("passenger/invoice/record/anewNotifyInvoiceRecord", mapOf(
                        "invoiceId" to data?.id, "notityEmail" to sendData?.eml, "isNotify" to if(sendData?.isSend == true) 0 else 1
                ).toRequestBody())
        ).subscribe(object : RespSubscriber<String>(this@HistoryInterFragment, true) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                Log.e("utils","code = $code , msg = $msg ")
            }

            override fun onSuccess(t: Resp<String>?, json: String?) {
                // Only a toast is shown, and the history list is not reloaded.
                Toast.makeText(requireActivity(),"发票已重新发送，请注意查收",Toast.LENGTH_SHORT).show()
            }

        })
    }


    override fun onRefresh() {
        pageIndex = 1
        initData()
    }

    override fun onLoadMore() {
        // The page number is raised before the request and is lowered again if the request fails,
        // so the next load-more asks for that page again.
        pageIndex++
        initData()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // Turns off the refresh indicator once a request finishes.
        fragment_invoice_history.refreshing = false
    }
}
