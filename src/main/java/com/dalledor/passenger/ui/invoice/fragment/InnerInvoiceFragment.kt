/*
 * Shows a paged list of invoiceable orders fetched with carType "2", lets the user pick orders one
 * by one or all at once, and sends the picked orders and their total to OutInvoiceActivity.
 * Pull-to-refresh, load-more and a return from that activity all re-run initData, which either
 * replaces the list (page 1) or appends to it. The selection lives in selectList and money, which
 * the click handler, isSelectAll and setMineyText each change and which must stay in step with the
 * items' isSelect flags.
 */
package com.dalledor.passenger.ui.invoice.fragment

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceBean
import com.dalledor.passenger.models.InvoiceListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.invoice.activity.OutInvoiceActivity
import com.dalledor.passenger.ui.invoice.adapter.InvoiceDataAdapter
import com.dalledor.passenger.utils.toRequestBody
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.fragment_invoice_inner.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * effect : 市内开票
 */
class InnerInvoiceFragment : BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    /**
     * Running total of payMoney over the selected items; a null payMoney counts as 0.
     */
    var money: Double = 0.0
    var list = ArrayList<InvoiceBean?>()
    /**
     * The adapter is built on this same list instance, so items added to list appear once setData
     * or notifyDataSetChanged runs.
     */
    val adapter: InvoiceDataAdapter by lazy { InvoiceDataAdapter(list, "市内") }
    var selectList = ArrayList<InvoiceBean?>()

    var pageIndex = 1
    var pageSize = 10

    /**
     * initView must attach the adapter before initData's response can reach it.
     */
    override fun onFirstVisibleToUser() {
        initView()
        initData()
        initClick()
    }

    private fun initView() {
        fragment_invoice_recycler.layoutManager = LinearLayoutManager(context)
        fragment_invoice_recycler.mode = SwipeRefreshRecyclerLayout.Mode.Both
        fragment_invoice_recycler.setOnRefreshListener(this)
        fragment_invoice_recycler.adapter = adapter
    }

    private fun initData() {
        Api.get().post("passenger/invoice/record/getOpenInvoiceOrderList", mapOf(
                "carType" to "2",
                "pageIndex" to pageIndex.toString(),
                "pageSize" to pageSize
        ).toRequestBody()).defaultScheduler().subscribe(object : RespSubscriber<InvoiceListBean>(this as RequestHelper, true) {
            override fun showToast(): Boolean = true

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                Log.e("utils", "code = $code , msg = $msg ")
                // Failure leaves list and selection unchanged.
                if (pageIndex > 1) pageIndex--
            }

            override fun onSuccess(resp: Resp<InvoiceListBean>?, msg: String?) {
                // Only a first-page response clears the list, the selection and the total; later
                // pages append.
                if (pageIndex == 1) {
                    list.clear()
                    setMineyText(true)
                }
                resp?.data?.data?.apply {
                    list.addAll(this)
                    // With select-all checked, newly loaded items are selected too, and the total
                    // is recomputed over the whole list.
                    if (fragment_invoice_checkbox.isChecked) {
                        isSelectAll(fragment_invoice_checkbox.isChecked)
                    } else {
                        adapter.setData(list)
                    }
                }
            }
        })
    }

    private fun initClick() {
        adapter.isDataNull {
            if (it) {
                fragment_invoice_datanull.visible()
            } else {
                fragment_invoice_datanull.gone()
            }
        }
        adapter.setOnItemClickListener { _, position ->
            val itemData = adapter.getItemData(position)
            // The branch follows the item's isSelect flag at the moment the listener runs; a null
            // item takes the remove branch and subtracts 0.
            if (itemData != null && itemData.isSelect) {
                selectList.add(itemData)
                money += itemData.payMoney ?: 0.0
            } else {
                selectList.remove(itemData)
                money -= itemData?.payMoney ?: 0.0
            }
            setMineyText()
        }
        fragment_invoice_next.onClick {
            // A non-empty selection whose total is exactly 0.0 is still rejected.
            if (selectList.size == 0 || money == 0.0) {
                Toast.makeText(requireActivity(), "请选择要开具的发票", Toast.LENGTH_SHORT).show()
            } else {
                next()
            }
        }
        // Unchecking clears every selection, including items picked one by one.
        fragment_invoice_checkbox.setOnCheckedChangeListener { _, isChecked -> isSelectAll(isChecked) }
    }

    /**
     * Rebuilds the selection and total from scratch instead of adjusting them; e.g. payMoney
     * values 12.5, null and 7 give money 19.5, and addAll also copies null entries, so they count
     * in the shown number.
     */
    fun isSelectAll(isAll: Boolean) {
        if (isAll) {
            selectList.clear()
            selectList.addAll(list)
            money = 0.0
            list.forEach { bean ->
                money += bean?.payMoney ?: 0.0
                bean?.apply { isSelect = true }
            }
        } else {
            selectList.clear()
            money = 0.0
            list.forEach { bean -> bean?.apply { isSelect = false } }
        }
        setMineyText()
        adapter.notifyDataSetChanged()
    }

    /**
     * isClear = true resets the selection before the labels are redrawn.
     */
    fun setMineyText(isClear: Boolean = false) {
        if (isClear) {
            selectList.clear()
            money = 0.0
        }
        fragment_invoice_number.text = selectList.size.toString()
        val strMoney = money.toString()
        // Zero and negative zero show "0.00"; other values show two decimals, e.g. 19.5 shows
        // "19.50".
        fragment_invoice_money.text = if (strMoney == "null" || strMoney.isEmpty() || strMoney.toDouble() == 0.0 || strMoney.toDouble() == -0.0) {
            "0.00"
        } else {
            DecimalFormat("0.00").apply { roundingMode = RoundingMode.HALF_DOWN }.format(strMoney.toDouble())
        }
    }

    fun next() {
        val strMoney = money.toString()
        val showMoney = if (strMoney == "null" || strMoney.isEmpty() || strMoney.toDouble() == 0.0 || strMoney.toDouble() == -0.0) {
            "0.00"
        } else {
            DecimalFormat("0.00").apply { roundingMode = RoundingMode.HALF_DOWN }.format(strMoney.toDouble())
        }
        // Passes the selection list, the formatted total and type 0; request code 0 is not checked
        // when the result comes back.
        startActivityForResult<OutInvoiceActivity>(0, "data" to selectList, "money" to showMoney, "type" to 0)
    }

    override fun onRefresh() {
        pageIndex = 1
        initData()
    }

    /**
     * The page index is advanced before the request and is rolled back if the request fails.
     */
    override fun onLoadMore() {
        pageIndex += 1
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the invoice screen, whatever resultCode is, reloads page 1, which also
        // clears the selection on success.
        pageIndex = 1
        initData()
    }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // Stops the refresh indicator after each request, whether it succeeded or failed.
        fragment_invoice_recycler.setRefreshing(false)
    }

    override fun contentViewId() = R.layout.fragment_invoice_inner
}
