/*
 * Shows a paged, pull-to-refresh list of invoice history records fetched for one car type and
 * month, and lets the user open a record or resend its invoice. On first visibility it registers
 * for events, wires the list and click handlers, then loads; later visibility, refresh and month
 * events all reset to page 1 and reload, while load-more moves to the next page. The fields
 * pageIndex, month and list are shared between these entry points and the request callbacks.
 * Resending goes through a dialog whose result triggers a second request.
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
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.withArguments
import java.text.SimpleDateFormat
import java.util.Calendar

class HistoryFragment : BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {
    override fun contentViewId(): Int = R.layout.fragemnt_history

    /**
     * Read once from the arguments, empty when absent, and sent as carType on every list request.
     */
    val type by lazy {
        arguments?.getString("type") ?: ""
    }

    /**
     * Sent unchanged in the list request; the resend request substitutes the current month when
     * this is null or empty.
     */
    var month: String? = ""

    /**
     * The same list instance is given to the adapter and is changed in place by the success
     * handler before setData is called.
     */
    var list = arrayListOf<InvoiceHistoryBean>()
    val adapter by lazy { InvoiceHistoryAdapter(list) }
    var pageIndex = 1
    var pageSize = 10
    override fun onFirstVisibleToUser() {
        initEventBus()//注册EventBus
        initView()
        initClick()
        initData()
    }

    override fun onVisibleToUser() {
        // Resetting to page 1 makes the success handler replace the list instead of appending to
        // it.
        pageIndex = 1
        initData()
    }

    private fun initData() {
        Api.get().post(
            "passenger/invoice/record/getRecordList",
            mapOf(
                "month" to month,
                "carType" to type,
                "pageIndex" to pageIndex,
                "pageSize" to pageSize
            ).toRequestBody()
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<InvoiceHistoryListBean>(this, true) {
                override fun showToast(): Boolean = true
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    // A failed load-more is rolled back, so from page 3 a failure returns to 2 and
                    // the next load-more asks for 3 again; page 1 is never lowered to 0.
                    if (pageIndex > 1) pageIndex--
                }

                override fun onSuccess(resp: Resp<InvoiceHistoryListBean>?, msg: String?) {
                    // Page 1 replaces the list and later pages append, so a second page of 10
                    // after a first of 10 shows 20 rows.
                    if (pageIndex == 1) {
                        list.clear()
                    }
                    // A response with no data adds nothing, so a page-1 response without data
                    // leaves the list empty.
                    resp?.data?.data?.let {
                        list.addAll(it)
                    }
                    adapter.setData(list)
                }

            })
    }

    private fun initClick() {
        // Shows the empty-state view when the adapter reports no data and hides it otherwise.
        adapter.isDataNull {
            if (it) {
                visible(fragment_invoice_datanull)
            } else {
                gone(fragment_invoice_datanull)
            }
        }
        // Only the resend button opens the dialog; a click anywhere else on the row opens the
        // record's detail screen.
        adapter.setOnItemClickListener { view, position ->
            if (view?.id == R.id.item_invoicehistory_resend) {
                resendDialog(adapter.getItemData(position))
            } else {
                startActivity<InvoiceInfoActivity>("data" to adapter.getItemData(position))
            }
        }
    }

    private fun initView() {
        // The month is taken from the arguments on first view unless a month event, delivered on
        // registration, already set it; later changes arrive through the event handler.
        if (month.isNullOrEmpty()) month = arguments?.getString("month") ?: ""
        fragment_invoice_history.setLayoutManager(LinearLayoutManager(activity))
        fragment_invoice_history.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        fragment_invoice_history.setOnRefreshListener(this)
        fragment_invoice_history.setAdapter(adapter)
    }

    fun resendDialog(data: InvoiceHistoryBean?) {
        // A missing record opens no dialog.
        data ?: return
        val dialog = InvoiceResendDialog().withArguments("data" to data)
        dialog.setDialogListener { which, sendData ->
            resebd(data, sendData)
        }
        dialog.show(childFragmentManager, "cd")

    }

    fun resebd(data: InvoiceHistoryBean?, sendData: InvoiceResendDialog.ResendDialogData?) {
        Api.get().post(
            "passenger/invoice/record/anewNotifyInvoiceRecord", mapOf(
                "month" to if (month.isNullOrEmpty()) SimpleDateFormat("yyyyMM").format(Calendar.getInstance().time) else month,
                "invoiceId" to data?.id,
                "notityEmail" to sendData?.eml,
                "isNotify" to if (sendData?.isSend == true) 0 else 1
            ).toRequestBody()
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<String>(this, true) {
                override fun showToast(): Boolean = true
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<String>?, msg: String?) {
                    Toast.makeText(requireActivity(), "发票已重新发送，请注意查收", Toast.LENGTH_SHORT).show()
                }

            })
    }

    override fun onRefresh() {
        pageIndex = 1
        initData()
    }

    /**
     * The page number goes up before the request, and the request's error handler steps it back
     * if that request fails.
     */
    override fun onLoadMore() {
        ++pageIndex
        initData()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // Stops the refresh indicator once a request finishes.
        fragment_invoice_history.setRefreshing(false)
    }

    /**
     * Being sticky, the last posted month event is also delivered when the fragment registers; it
     * resets to page 1, takes the event's month and reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setCouponPackage(bean: com.dalledor.passenger.models.event.InvoiceHistoryBean) {
        pageIndex = 1
        if (month != bean.month) {
            month = bean.month
        }
        initData()
    }

}
