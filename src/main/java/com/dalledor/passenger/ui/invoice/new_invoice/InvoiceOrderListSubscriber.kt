/*
 * Handles the order-list response for NewInvoiceOrderActivity by writing straight into its
 * showList, selectList and pageIndex. When pageIndex is 1, showList is cleared before anything
 * else happens. A non-null page is reset to unselected, then re-flagged where its orderId is in
 * selectList, then appended, so selections survive reloads. The select-all checkbox is unticked
 * through the tag, which leaves selectList intact, and the adapter is given the whole list.
 */
package com.dalledor.passenger.ui.invoice.new_invoice

import android.util.Log
import android.widget.Toast

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.InvoiceListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

import kotlinx.android.synthetic.main.ac_invoice_order.*

class InvoiceOrderListSubscriber(
    isShowToast: Boolean,
    val helper: RequestHelper,
    isShowDialog: Boolean,
    helper1: RequestHelper,
    isShowLog: Boolean,
    val activity: NewInvoiceOrderActivity
) : RespSubscriber<InvoiceListBean>(helper1,isShowLog) {


    // Backs showToast and is taken from the first constructor argument.
    var isShowToast :Boolean = true
    init {
        this.isShowToast = isShowToast
    }

    override fun showToast() = isShowToast
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        if (activity.pageIndex > 1) activity.pageIndex--
    }


    override fun onSuccess(resp: Resp<InvoiceListBean>?, msg: String?) {

        if (activity.pageIndex == 1) activity.showList.clear()
        resp?.data?.data?.let {
            if (it.isEmpty()) {
                // An empty page moves pageIndex back by one, so the next load-more requests the
                // same page again. On page 1 this leaves pageIndex at 0.
                activity.pageIndex = activity.pageIndex.minus(1)
                Toast.makeText(activity, "没有数据了", Toast.LENGTH_SHORT).show()
            } else {
                val selectList = activity.selectList
                it.forEach {
                    it?.isSelect = false
                }
                if (selectList.isNotEmpty()) {
                    if (it.isNotEmpty()) {
                        it.forEach {
                            selectList.forEach { it1 ->
                                if (it1?.orderId == it?.orderId) {
                                    it?.isSelect = true
                                }
                            }
                        }
                    }
                }
                activity.showList.addAll(it)
            }
            if (activity.fragment_invoice_checkbox.isChecked) {
                activity.fragment_invoice_checkbox.tag =  true
                activity.fragment_invoice_checkbox.isChecked = false
            }
            activity.adapter.setData(activity.showList)
        }

    }

}
