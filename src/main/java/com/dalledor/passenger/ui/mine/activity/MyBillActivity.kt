/*
 * Shows a passenger's personal bill for one month. On creation it sets the title bar, labels the
 * month picker with the current month, attaches BillAdapter to the swipe-refresh list, then
 * requests that month's balance details. Picking a month in SelectMonthDialog relabels the picker
 * and requests that month instead. Every response clears and refills the one shared list in place
 * and redraws the adapter, whose empty-state callback toggles a placeholder. Tapping a row fetches
 * that entry's detail and opens a fee or refund screen chosen by its cost type.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import com.dalledor.passenger.dialogs.SelectMonthDialog
import com.dalledor.passenger.models.FirmBalanceDetailBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.UserFeedetailBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.invoice.new_invoice.InvoiceHomeActivity
import com.dalledor.passenger.ui.mine.adapter.BillAdapter
import com.dalledor.passenger.utils.toRequestBody
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 个人账单
 */
class MyBillActivity : TitleActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {
    /**
     * Being lazy, the adapter is only built on first access in initRecycle, after construction, so
     * the list it wraps is already set.
     */
    val adapter: BillAdapter by lazy { BillAdapter(list) }
    /**
     * Both request callbacks clear and refill this same instance, so the adapter and the activity
     * always share one buffer.
     */
    var list: ArrayList<FirmBalanceDetailBean.BalanceDetail> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_mybill)
        // initView runs first so the adapter is attached and its empty-state callback registered
        // before initData's first response arrives.
        initView()
        initData()
        initClick()
    }


    private fun initClick() {
        adapter.setOnItemClickListener { view, i ->
            getOrder(adapter.getItemData(i))
        }
        findViewById<TextDrabaleView>(R.id.activity_muBill_time).onClick {
            val instance = SelectMonthDialog()
            instance.setDialogListener { position, date ->
                val s = "${date?.get(0)}" +
                        "年" +
                        "${date?.get(1)}" +
                        "月"
                // Month parameter for the request: parts joined, single digits zero-padded
                var path: String = ""
                // Each part is zero-padded to two characters and concatenated, so a four-digit
                // year followed by "7" yields the year then "07". A null selection leaves path
                // empty, so getDetailDat falls back to the current month.
                date?.forEach {
                    var month = it
                    if (month.length == 1) {
                        month = "0$month"
                    }
                    path = path.plus(month)
                }
                findViewById<TextDrabaleView>(R.id.activity_muBill_time).text = s
                getDetailDat(path)
            }
            instance.show(supportFragmentManager, "std")
        }
    }

    /**
     * Sends the tapped entry's id. A null item sends a null id.
     */
    fun getOrder(itemData: FirmBalanceDetailBean.BalanceDetail?) {
        Api.get()
                .post("passenger/wallet/personal/balance/detail/infoNew", mapOf("id" to itemData?.id).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<UserFeedetailBean>(this, true) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    override fun onSuccess(t: Resp<UserFeedetailBean?>?, message: String?) {
                        val data = t?.data
                        // Cost types 1–4 open FeeDetailActivity and 5, 6, 10 and 11 open
                        // RefundFeeActivity, both receiving the response data. Any other or null
                        // type opens nothing.
                        when (data?.costType) {
                            in listOf(1, 2, 3, 4) -> startActivity<FeeDetailActivity>("data" to t?.data)
                            in listOf(5, 6, 10, 11) -> startActivity<RefundFeeActivity>("data" to t?.data)
                        }
                    }
                })
    }

    private fun initData() {
        getDetailDat()
    }

    private fun initRecycle() {
        // Sets mode Top and registers this activity as the refresh listener. The adapter is
        // attached last.
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_mybill_RecyclerView).setLayoutManager(LinearLayoutManager(this@MyBillActivity))
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_mybill_RecyclerView).setMode(SwipeRefreshRecyclerLayout.Mode.Top)
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_mybill_RecyclerView).setOnRefreshListener(this)
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_mybill_RecyclerView).setAdapter(adapter)
    }

    private fun initView() {
        tv_title.text = "个人账单"
        tv_right.text = "开具发票"
        tv_right.onClick {
            startActivity<InvoiceHomeActivity>()
            finish()
        }
        initLeft()
        // The initial label uses a pattern that zero-pads the month, while a dialog selection
        // labels the unpadded parts as given.
        val format = SimpleDateFormat("yyyy年MM月")
        val millis = System.currentTimeMillis()
        val date = Date(millis)
        val format1 = format.format(date)
        findViewById<TextDrabaleView>(R.id.activity_muBill_time).text = format1
        initRecycle()
        // When the callback reports true, the no-data placeholder is shown. Otherwise it is
        // hidden.
        adapter.isDataNull {
            if (it) findViewById<View>(R.id.activity_mybill_datanull).visible()
            else findViewById<View>(R.id.activity_mybill_datanull).gone()

        }
    }


    /**
     * Pulling to refresh only stops the spinner; nothing is requested again.
     */
    override fun onRefresh() {
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_mybill_RecyclerView).setRefreshing(false)

    }

    override fun onLoadMore() {
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_mybill_RecyclerView).setRefreshing(false)
    }


    /**
     * Also stops the refresh spinner whenever the base class reports a finished request.
     */
    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_mybill_RecyclerView).setRefreshing(false)
    }


    /**
     * A null or empty time sends the current month formatted as yyyyMM. Only page 1 is requested,
     * with up to 500 rows, so later rows of a larger month never appear.
     */
    fun getDetailDat(time: String? = "") {
        Api.get()
                .post("passenger/wallet/personal/balance/detail",
                        mapOf("month" to if (time == null || time.isEmpty()) SimpleDateFormat("yyyyMM").format(Calendar.getInstance().time) else time,
                                "pageIndex" to "1",
                                "pageSize" to "500").toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<FirmBalanceDetailBean>(this, true) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        // On failure the list is emptied, so entries from the previously shown
                        // month do not stay under the new label.
                        list.clear()
                        adapter.setData(list)
                        adapter.notifyDataSetChanged()
                    }

                    override fun onSuccess(t: Resp<FirmBalanceDetailBean?>?, message: String?) {
                        val data = t?.data
                        list.clear()
                        // A missing body or list leaves the list empty, which the adapter's
                        // empty-state callback can then report.
                        data?.list?.let { list.addAll(it) }
                        adapter.setData(list)
                        adapter.notifyDataSetChanged()
                    }
                })
    }

}
