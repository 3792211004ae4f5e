/*
 * Shows a pageable, pull-to-refresh list of orders that can be invoiced, lets the user pick orders
 * singly or all at once, and passes the picks to the invoice screen. Each page is fetched from the
 * server and appended to one list that the adapter shares. Every change to the selection updates
 * `selectList` and the running `money` total, and `setMineyText` then writes the count and total
 * to the screen. Loading page 1, by refresh or on return from the invoice screen, clears the
 * selection.
 */
package com.dalledor.passenger.ui.invoice.fragment

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.fragment.BaseFragment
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
 * 发票 - 跨城
 */
class InterInvoiceFragment : BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    /**
     * Backing list, handed by reference to the adapter when it is first built; pages are appended
     * to it.
     */
    var list = ArrayList<InvoiceBean>()
    /**
     * Orders the user has picked; this is what gets sent to the invoice screen.
     */
    var selectList = ArrayList<InvoiceBean>()

    val adapter by lazy { InvoiceDataAdapter(list, "跨城") }

    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        // Stops the pull-to-refresh spinner once any request ends, whether it succeeded or failed.
        fragment_invoice_recycler.isRefreshing = false
    }


    override fun contentViewId(): Int {
        return R.layout.fragment_invoice_inner
    }

    override
    fun onFirstVisibleToUser() {
        initView()
        initData()
        initClick()
    }

    private fun initView() {

        // Refresh and load-more both go through this fragment's `onRefresh`/`onLoadMore`.
        fragment_invoice_recycler.setLayoutManager(LinearLayoutManager(context))
        fragment_invoice_recycler.mode = SwipeRefreshRecyclerLayout.Mode.Both
        fragment_invoice_recycler.setOnRefreshListener(this)
        fragment_invoice_recycler.setAdapter(adapter)

    }

    /**
     * Running sum of `payMoney` over `selectList`; a null `payMoney` counts as 0.
     */
    var money = 0.0
    /**
     * 1-based page number; it is 1 after a refresh and grows by one on each load-more.
     */
    var pageIndex = 1
    var pageSize = 20
    private fun initData() {
        Api.get().post(
                "passenger/invoice/record/getOpenInvoiceOrderList",
                mapOf(
                        "carType" to "1",
                        "pageIndex" to pageIndex.toString(),
                        "pageSize" to pageSize.toString()
                ).toRequestBody()
        )
                .defaultScheduler()
                .subscribe(object : RespSubscriber<InvoiceListBean>(this, true) {
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        // Undoes the increment from `onLoadMore`, so the next load-more asks for
                        // the same page again.
                        if (pageIndex > 1) pageIndex--
                    }

                    override fun onSuccess(resp: Resp<InvoiceListBean>?, msg: String?) {
                        // A page-1 result replaces the list, and `setMineyText(true)` also drops
                        // the old selection and total.
                        if (pageIndex == 1) {
                            list.clear()
                            setMineyText(true)
                        }
                        resp?.data?.data?.let {
                            list.addAll(it)
                            // With select-all on, newly loaded rows are selected too, and the
                            // total is recomputed over the whole list.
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
        adapter.setOnItemClickListener { view, position ->

            val bean = adapter.getItemData(position)
            // The listener takes `isSelect` as the row's state after the click: selected rows are
            // added and counted, unselected ones are removed and subtracted.
            if (bean?.isSelect == true) {
                selectList.add(bean)
                money += bean.payMoney ?: 0.toDouble()
            } else {
                selectList.remove(bean)
                money -= bean?.payMoney ?: 0.toDouble()
            }


            setMineyText()
        }


        fragment_invoice_next.onClick {
            // Blocks going on when nothing is picked or the picked orders add up to 0.
            if (selectList.size == 0 || money == 0.toDouble()) {
                Toast.makeText(requireActivity(), "请选择要开具的发票", Toast.LENGTH_SHORT).show()
                return@onClick
            }
            next()
        }
        fragment_invoice_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            isSelectAll(isChecked)
        }


    }

    //全选
    fun isSelectAll(isAll: Boolean) {
        // The total is rebuilt from 0 here rather than adjusted, so it matches the full list. For
        // example, two rows of 10.5 and 4.0 give 14.5.
        if (isAll) {
            selectList.clear()
            selectList.addAll(list)
            money = 0.0
            list.forEach {
                money += it?.payMoney ?: 0.toDouble()
                it?.isSelect = true
            }
        } else {
            selectList.clear()
            money = 0.toDouble()
            list.forEach { it?.isSelect = false }
        }
        setMineyText()
        adapter.notifyDataSetChanged()
    }

    /**
     * With `isClear` true the selection and total are reset before the display is updated.
     */
    fun setMineyText(isClear: Boolean = false) {
        if (isClear) {
            selectList.clear()
            money = 0.toDouble()
        }
        fragment_invoice_number.text = selectList.size.toString()
        val moneyStr = money.toString()
        // Zero, including -0.0, shows as "0.00". Any other value is formatted with two decimals,
        // so 14.5 becomes "14.50" and 3.456 becomes "3.46".
        val money01: String = if (moneyStr == null || moneyStr == "null" || moneyStr.isEmpty()
                || moneyStr.toDouble() == 0.toDouble()
                || moneyStr.toDouble() == (-0.toDouble())) {
            "0.00"
        } else {
            val df = DecimalFormat("0.00")//格式化小数，不足的补0
            df.roundingMode = RoundingMode.HALF_DOWN
            df.format(moneyStr.toDouble()).toString()//返回的是String类型
        }
        fragment_invoice_money.text = money01
    }

    fun next() {
        val moneyStr = money.toString()
        val money01: String = if (moneyStr == null || moneyStr == "null" || moneyStr.isEmpty()
                || moneyStr.toDouble() == 0.toDouble()
                || moneyStr.toDouble() == (-0.toDouble())) {
            "0.00"
        } else {
            val df = DecimalFormat("0.00")//格式化小数，不足的补0
            df.roundingMode = RoundingMode.HALF_DOWN
            df.format(moneyStr.toDouble()).toString()//返回的是String类型
        }

        // Request code 0. The invoice screen gets type 1, the selected orders and the total as a
        // two-decimal string.
        startActivityForResult<OutInvoiceActivity>(
                0,
                "type" to 1,
                "data" to selectList,
                "money" to money01
        )
    }

    override fun onRefresh() {
        pageIndex = 1
        initData()
    }

    override fun onLoadMore() {
        pageIndex++
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the invoice screen reloads page 1, whatever its result code, and this
        // clears the current selection.
        pageIndex = 1
        initData()
    }
}
