/*
 * Lists the orders that can be invoiced for one car type, lets the user pick some of them, and
 * passes the picked orders and their total to OutInvoiceActivity. initData posts the month, car
 * type and page to the server, and InvoiceOrderListSubscriber fills showList and re-marks any
 * order already in selectList. selectList outlives paging and month changes, and money is adjusted
 * or recomputed with every change to it before setMineyText shows both. The select-all checkbox
 * uses its tag as a one-shot flag: code sets the tag to true before changing isChecked, so the
 * listener clears the tag instead of running isSelectAll.
 */
package com.dalledor.passenger.ui.invoice.new_invoice

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.dialog.ConfirmDialog2
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.SelectMonthDialog
import com.dalledor.passenger.models.InvoiceBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.invoice.activity.OutInvoiceActivity
import com.dalledor.passenger.ui.invoice.adapter.InvoiceCouponDataAdapter
import com.dalledor.passenger.ui.invoice.adapter.InvoiceDataAdapter
import com.dalledor.passenger.ui.invoice.dialog.InvoiceSelectListDialog
import com.dalledor.passenger.utils.toRequestBody

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.ac_invoice_order.*

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.withArguments

class NewInvoiceOrderActivity : TitleActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    /**
     * Read once from the intent, defaulting to 1. It picks the title, the adapter, the item label
     * and the carType request parameter.
     */
    val type by lazy {
        intent.getIntExtra("type", 1)
    }

    /**
     * Sum of payMoney over selectList, with a null payMoney counted as 0.0. Item clicks adjust it;
     * isSelectAll and the selection dialog recompute it from scratch.
     */
    var money=0.00
    /**
     * Orders from every page loaded so far for the current month. The list subscriber clears it
     * when page 1 arrives and appends later pages.
     */
    var showList = ArrayList<InvoiceBean?>()
    /**
     * Type 3 gets the coupon adapter and every other type gets the trip adapter. Both share
     * showList, so changes to showList reach the list after notifyDataSetChanged or setData.
     */
    val adapter: HFRecyclerAdapter<InvoiceBean> by lazy {
        if (type == 3)
            InvoiceCouponDataAdapter(showList, when (type) {
                1 -> "跨城"
                2 -> "市内"
                3 -> "套餐"
                4 -> "租赁"
                5 -> "代驾"
                else -> ""
            })
        else
            InvoiceDataAdapter(showList, when (type) {
                1 -> "跨城"
                2 -> "市内"
                3 -> "套餐"
                4 -> "租赁"
                5 -> "代驾"
                else -> ""
            })
    }
    /**
     * Selected orders across all loaded pages and months. Entries are matched to showList by
     * orderId rather than by identity, because a reload creates new bean objects.
     */
    var selectList = ArrayList<InvoiceBean?>()
    /**
     * Sent as the "month" parameter. It stays empty until the month dialog sets it, then holds the
     * dialog's parts joined with one-digit parts zero-padded, so a month part of "3" becomes "03".
     */
    var month: String? = ""
    var pageIndex: Int = 1
    var pageSize: Int = 10

    /**
     * initView attaches the adapter before initClick registers listeners on it, and data is
     * requested last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_invoice_order)
        initView()
        initClick()
        initData()
    }

    /**
     * Sends pageIndex and pageSize as strings. The subscriber writes the result back into showList
     * and pageIndex on this activity.
     */
    private fun initData() {
        defaultScheduler(Api.get().post("passenger/invoice/record/getOpenInvoiceOrderList", mapOf(
                "month" to month,
                "carType" to type as Any,
                "pageIndex" to  pageIndex.toString() as Any,
                "pageSize" to  pageSize.toString() as Any
        ).toRequestBody())).subscribe(
                InvoiceOrderListSubscriber(
                        true,
                        this,
                        true,
                        this,
                        true,
                        this
                )
        )
    }


    /**
     * Select-all adds only the shown orders whose orderId is not yet in selectList, so there are
     * no duplicates. Deselect-all removes only the shown orders, so selections from other months
     * stay. For example, with selectList {A,B} and showList {B,C}, select-all gives {A,B,C} and
     * deselect-all gives {A}.
     */
    fun isSelectAll(isAll: Boolean) {
        val list = ArrayList<InvoiceBean?>()

        if (isAll) {
            list.addAll(showList)
            selectList.forEach { it1 ->
                showList.forEach {
                    it?.isSelect = true
                    if (it1?.orderId == it?.orderId) {
                        list.remove(it)
                    }
                }
            }
            selectList.addAll(list)
        } else {
            selectList.forEach {
                it1 ->
                showList.forEach {
                    if (it1?.orderId == it?.orderId) {
                        it?.isSelect = false
                        list.add(it1)
                    }
                }
            }
            selectList.removeAll(list)
        }
        // The total is rebuilt from selectList rather than adjusted, and every selected bean is
        // re-flagged as selected.
        var d = 0.0
        selectList.forEach {
            d += it?.payMoney ?: 0.0
            it?.isSelect = true
        }
        money = d
        setMineyText()
        adapter.notifyDataSetChanged()
    }

    /**
     * Writes the selection count and the total, formatted to two decimals. Zero and what rounds to
     * it (the -0.000…1 that unpicking orders can leave) show as "0.00", and 12.5 shows as "12.50".
     */
    fun setMineyText() {
        fragment_invoice_number.text = selectList.size.toString()
        // This local string shadows the money field; the field itself is left unchanged.
        var money = money.toString()
        if (money == "null" || money.isEmpty() || money.toDouble() == 0.0 || Math.abs(money.toDouble()) < 0.005) {
            money = "0.00"
        } else {
            val decimalFormat = DecimalFormat("0.00")
            decimalFormat.roundingMode = RoundingMode.HALF_DOWN
            money = decimalFormat.format(money.toDouble())
        }
        fragment_invoice_money.text = money
    }

    private fun initView() {
        tv_title.text =
                when (type) {
                    1 -> "跨城出行"
                    2 -> "市内快车"
                    3 -> "套餐报销"
                    4 -> "租赁用车"
                    5 -> "代驾用车"
                    else -> ""
                }
        tv_right.text = "开票历史"
        setTitleBackground(R.color.white, R.color.color_33)
        showTips()
        initRecycle()
        // The count hint calls the items packages for type 3 and trips for every other type.
        fragment_invoice_number_hint.text = "个${if (type == 3) "套餐" else "行程"}，共"
    }

    fun initRecycle() {
        fragment_invoice_recycler.setLayoutManager(LinearLayoutManager(this))
        // Both mode enables pull-to-refresh and load-more, which reach onRefresh and onLoadMore
        // below.
        fragment_invoice_recycler.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        fragment_invoice_recycler.setOnRefreshListener(this)
        fragment_invoice_recycler.setAdapter(adapter)
    }

    private fun initClick() {
        //缺省页
        adapter.isDataNull { isNull ->
            if (isNull) {
                fragment_invoice_datanull.visible()
            } else {
                fragment_invoice_datanull.gone()
            }
        }
        //开票历史
        tv_right.onClick {
            startActivity<NewInvoiceHistoryActivity>("type" to type)
        }
        //列表点击
        adapter.setOnItemClickListener { _, position ->
            var money = money
            val bean = adapter.getItemData(position)
            if (bean != null) {
                if (bean.isSelect)
                    selectList.add(bean).apply {
                        money += bean.payMoney?:0.0
                    }
                else {
                    money -= bean.payMoney?:0.0
                    var delBean: InvoiceBean? = null
                    selectList.forEach {
                        if (it?.orderId == bean.orderId) {
                            delBean = it
                            bean.isSelect = false
                        }
                    }
                    selectList.remove(delBean)
                }
            }
            this@NewInvoiceOrderActivity.money = money
            //取消全选勾选，tag 标记让监听跳过全不选
            if (null != bean && !bean.isSelect) {
                if (fragment_invoice_checkbox.isChecked) {
                    fragment_invoice_checkbox.tag =  true
                    fragment_invoice_checkbox.isChecked = false
                }
            }
            setMineyText()
        }
        //设置下一步
        fragment_invoice_next.onClick {
            // Going on requires at least one selected order and a non-zero total.
            if (selectList.size == 0 || money == 0.0) {
                Toast.makeText(this@NewInvoiceOrderActivity, "请选择要开具的发票", Toast.LENGTH_SHORT).show()
            } else {
                next()
            }
        }
        //点击底部弹窗
        fr_in_bottom_hint_ll.onClick {
            // The selection dialog opens only when something is selected.
            if (selectList.isNotEmpty()) {
                showSelectDialog()
            }
        }
        //全选
        fragment_invoice_checkbox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                //tag 为 true 表示由代码改变勾选状态，只复位 tag
                if (fragment_invoice_checkbox.tag == null || fragment_invoice_checkbox.tag == false)
                    isSelectAll(isChecked)
                else
                    fragment_invoice_checkbox.tag =  false
            }
        })
        //选择月份
        ac_invoiceO_time.onClick {
            showMonthDialog()
        }
    }

    /**
     * The dialog receives both lists, the total and the type. It may return a replacement
     * selectList. which selects the action: 1 ticks select-all, 2 and 0 untick it, and 3 tries to
     * continue. Every checkbox change goes through the tag, so isSelectAll does not run.
     * Afterwards the total is recomputed and the showList flags are rebuilt from the new
     * selection.
     */
    private fun showSelectDialog() {
        val dialog = InvoiceSelectListDialog()
        dialog.withArguments(
                "selectList" to selectList,
                "allList" to showList,
                "money" to money,
                "type" to type
        )
        dialog.setDialogListener { which, list ->
            if (list != null) {
                selectList.clear()
                selectList.addAll(list)
            }
            when (which) {
                1 -> {
                    //全选
                    if (!fragment_invoice_checkbox.isChecked) {
                        fragment_invoice_checkbox.tag = true
                        fragment_invoice_checkbox.isChecked = true
                    }
                }
                2 -> {
                    //全不选
                    if (fragment_invoice_checkbox.isChecked) {
                        fragment_invoice_checkbox.tag = true
                        fragment_invoice_checkbox.isChecked = false
                    }
                }
                3 -> {
                    //现在开票
                    if (selectList.size == 0 || money == 0.0) {
                        Toast.makeText(this@NewInvoiceOrderActivity, "请选择要开具的发票", Toast.LENGTH_SHORT).show()
                    } else {
                        next()
                    }
                }
                0 -> {
                    if (fragment_invoice_checkbox.isChecked) {
                        fragment_invoice_checkbox.tag = true
                        fragment_invoice_checkbox.isChecked = false
                    }
                }
            }
            var d = 0.0
            selectList.forEach {
                d += it?.payMoney ?: 0.0
                it?.isSelect = true
            }
            money = d
            setMineyText()
            // Every shown flag is cleared and then set again only where the orderId matches a
            // selected order, so orders removed in the dialog show as unselected.
            showList.forEach {
                it?.isSelect = false
                if (selectList.isNotEmpty()) {
                    if (showList.isNotEmpty()) {
                        selectList.forEach { it1 ->
                            if (it1?.orderId == it?.orderId) {
                                it?.isSelect = true
                            }
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, "selectDialog")
    }

    /**
     * Formats the total the same way setMineyText does. It then sends the selected beans, the
     * total as a string and the type to OutInvoiceActivity.
     */
    fun next() {
        var m = money.toString()
        if (m == "null" || m.isEmpty() || m.toDouble() == 0.0 || m.toDouble() == -0.00) {
            m = "0.00"
        } else {
            val decimalFormat = DecimalFormat("0.00")
            decimalFormat.roundingMode = RoundingMode.HALF_DOWN
            m = decimalFormat.format(m.toDouble())
        }
            startActivity<OutInvoiceActivity>(
                    "data" to selectList,
                    "money" to m,
                    "type" to type
            )
    }

    /**
     * Picking a month updates the label and the month parameter, then reloads from page 1.
     * selectList is not cleared, so earlier picks still count toward the total.
     */
    fun showMonthDialog() {
        val std = SelectMonthDialog()
        std.setDialogListener { _, date: Array<String>? ->
            val time = "${date?.get(0)}年${date?.get(1)}月"
            var m = ""
            date?.forEach {
                val str = if (it.length == 1) "0$it" else it
                m += str
            }
            ac_invoiceO_time.text = time
            month = m
            pageIndex = 1
            initData()
        }
        std.show(supportFragmentManager, "std")
    }

    /**
     * A refresh restarts at page 1, and the subscriber then clears showList.
     */
    override fun onRefresh() {
        pageIndex = 1
        initData()
    }

    /**
     * The subscriber steps pageIndex back when this page comes back empty or fails, so the next load-more
     * asks for the same page again.
     */
    override fun onLoadMore() {
        pageIndex++
        initData()
    }

    /**
     * Stops the refresh or load-more indicator when any request finishes.
     */
    override fun onRequestFinish(isShowDialog: Boolean) {
        super.onRequestFinish(isShowDialog)
        fragment_invoice_recycler.setRefreshing(false)
    }

    /**
     * Shows the non-cancelable notice with a single button, but only when isTips runs its
     * callback.
     */
    fun showTips(){
        isTips{
            ConfirmDialog2().withArguments(
                    "cancelable" to false,
                    "showLeft" to false,
                    "title" to "通知",
                    "msg" to "因税务系统改革变更开票规则，2025年前暂不支持非工作日开具发票，请您于法定工作日内进行开票操作，感谢您的配合。",
                    "right" to "确定"
            ).show(supportFragmentManager, "showAreaHint")
        }
    }

    /**
     * Uses the value cached in MyApplication.isTips when there is one, and runs next only if that
     * value is true. While the cache is null, it asks the server, and TodayIsWorkSubscriber fills
     * the cache and decides whether to call next.
     */
    fun isTips(next: () -> Unit) {
        if (MyApplication.isTips != null) {
            if (MyApplication.isTips == true) {
                next.invoke()
            }
        } else {
            defaultScheduler(Api.get().post("passenger/invoice/isWork",mapOf<String,Any>().toRequestBody())).subscribe(
                    TodayIsWorkSubscriber(
                            false,
                            this,
                            true,
                            this,
                            true,
                            next
                    )
            )
        }

    }

    /**
     * Uses the same cache rule as isTips, but fills a null cache from an external holiday lookup
     * keyed by today's date in yyyyMMdd form. OkHttp's enqueue delivers the result to TipsCallback
     * on a background thread.
     */
    private fun isTips2(next: () -> Unit) {
        if (MyApplication.isTips != null) {
            if (MyApplication.isTips == true) {
                next.invoke()
            }
        } else {
            val client = OkHttpClient()
            val sdf = SimpleDateFormat("yyyyMMdd")
            val now = Calendar.getInstance()

            val url = HttpUrl.parse("http://tool.bitefu.net/jiari?d=${sdf.format(now.time)}&back=json&info=1")?.newBuilder()
            val request = Request.Builder().url(url!!.build()).build()
            client.newCall(request).enqueue(TipsCallback(next))
        }

    }
}
