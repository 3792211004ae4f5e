/*
 * Shows an enterprise account's spending records and balance for one month, with pull-to-refresh
 * and a month picker. onCreate first builds the views, then initData asks the server to switch the
 * role to enterprise and stores the returned token in MMKV under Const.firmToken. The detail list
 * and the balance are requested only after that token has been stored. The month the user picks is
 * kept in selectTime, so a later refresh asks for the same month. Tapping a record opens a fee
 * detail screen; getOrder picks which screen from the record's moduleName.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.R
import com.dalledor.passenger.dialogs.SelectMonthDialog
import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.FirmBalanceDetailBean
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.mine.FeeDetailActivity as InnerFeeDetailActivity
import com.dalledor.passenger.ui.mine.adapter.BillAdapter
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class FirmBillActivity : TitleActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {
    /**
     * Backing list handed to BillAdapter; it is cleared and refilled in place, and the same
     * instance is passed back through setData.
     */
    var list = ArrayList<FirmBalanceDetailBean.BalanceDetail>()
    val adapter: BillAdapter by lazy { BillAdapter(
        list) }
    /**
     * Last month chosen in the picker as a yyyyMM string; empty until the user picks one, which
     * makes getDetailDat use the current month.
     */
    var selectTime: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_firmbill)
        initView()
        initData()
        initClick()

    }

    private fun initClick() {

        // Only records whose costType is "1", "2" or "4" open a detail screen; any other value,
        // including null, does nothing on tap.
        adapter.setOnItemClickListener { view, position ->
            var data = adapter.getItemData(position)
            when(data?.costType)
            {
                "1"->{getOrder(data)}
                "2"->{getOrder(data)}
                "4"->{getOrder(data)}

            }



        }

        this.findViewById<View>(R.id.activity_firmBill_time).onClick {
            var dialog = SelectMonthDialog()
            dialog.setDialogListener { which, type ->
                var dialogdata = type?.get(0).toString() + "年" +type?.get(1).toString() + "月"
                var s = ""
                // Joins the parts into the query string and pads each one-character part with a
                // leading zero, so month "5" becomes "05" and the result has the six-digit yyyyMM
                // form getDetailDat expects.
                type?.forEach {
                    var temp = it
                    if (temp.length == 1) {
                        temp = "0$temp"
                    }
                    s += temp
                }
                findViewById<TextView>(R.id.activity_firmBill_time).text = dialogdata
                getDetailDat(s)


            }
            dialog.show(supportFragmentManager, "std")

        }

    }


    /**
     * Routes by module: moduleName 1 loads inner-order info, and every other value, including a
     * null record, loads inter-order info.
     */
    fun getOrder(data: FirmBalanceDetailBean.BalanceDetail?) {
        if (data != null && data.moduleName == 1) {
            var orderId = data.orderId
            // An empty or null orderId in the inner branch sends no request, so the tap does
            // nothing.
            if (!orderId.isNullOrEmpty()) {
                Api.get().post(
                    "passenger/order/inner/info",
                    mapOf("orderId" to orderId).toRequestBody()
                )
                    .defaultScheduler()
                    .subscribe(object : RespSubscriber<RunOrderBean>(
                        this, true
                    ) {
                        override fun showToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = $code , msg = $msg ")
                        }

                        override fun onSuccess(result: Resp<RunOrderBean>?, msg: String?) {
                            // InnerFeeDetailActivity opens only when the response carries data;
                            // otherwise nothing opens.
                            if (result != null && result.data != null) {
                                val data = result.data
                                this@FirmBillActivity.startActivity<InnerFeeDetailActivity>("data" to data)
                            }

                        }

                    })

            }
        } else {
            var orderId = data?.orderId.toString()
            Api.get().post(
                "passenger/order/inter/order/info",
                mapOf("orderId" to orderId).toRequestBody()
            )
                .defaultScheduler()
                .subscribe(object : RespSubscriber<InterOrderInfoBean>(
                    this, true
                ) {
                    override fun showToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        // The inter detail screen still opens on failure, with null data, so it
                        // must handle a missing order.
                        this@FirmBillActivity.startActivity<InterFeeDetailActivity>("data" to null)
                    }

                    override fun onSuccess(result: Resp<InterOrderInfoBean>?, msg: String?) {
                        val data = result?.data

                        // Opens even when result or its data is null, passing null through.
                        this@FirmBillActivity.startActivity<InterFeeDetailActivity>("data" to data)
                    }

                })
        }
    }


    /**
     * An empty or null time keeps the month already stored in selectTime, which is how onRefresh
     * and initData reload the current selection.
     */
    fun getDetailDat(time: String? = "") {
        if (!time.isNullOrEmpty()) {
            selectTime = time
        }
        var month = selectTime
        // With no month ever chosen, falls back to the current month as yyyyMM, which matches the
        // label initView set.
        if (month.isNullOrEmpty()) {
            val formatter = SimpleDateFormat("yyyyMM")
            val calendar = Calendar.getInstance()
            var date = formatter.format(calendar.getTime())
            month = date
        }
        Api.get().postFirm(
            "passenger/wallet/balance/detail",
            mapOf("month" to month.toString(), "pageIndex" to "1", "pageSize" to "500")
                .toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<FirmBalanceDetailBean>(
                this, true
            ) {
                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)

                    Log.e("utils", "code = $code , msg = $msg ")
                    // A failed load empties the list and sets spending to zero, so figures from
                    // the previous month are not left on screen.
                    list.clear()
                    adapter.setData(list)
                    adapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.activity_firmbill_spending).text =
                        0.0.toString()
                }

                override fun onSuccess(result: Resp<FirmBalanceDetailBean>?, msg: String?) {
                    val data = result?.data
                    // Clearing before adding replaces the old rows instead of appending; a null
                    // body or a null list leaves the list empty.
                    list.clear()
                    if (data != null) {
                        data.list?.let { list.addAll(it) }
                    }
                    adapter.setData(list)

                    adapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.activity_firmbill_spending).text =
                        (data?.total ?: 0.0).toString()
                }

            })
    }

    private fun initView() {
        initTitle()
        initRecycle()


        var view = findViewById<TextView>(R.id.activity_firmBill_time)
        // Shows the current month at start, matching the month getDetailDat queries before any
        // pick is made.
        val formatter = SimpleDateFormat("yyyy年MM月")
        val date = Date(System.currentTimeMillis())
        view.text = formatter.format(date)
        // The adapter reports through this callback whether it has rows, and the empty-state view
        // is shown or hidden to match.
        adapter.isDataNull {
            if (it) {
                findViewById<View>(R.id.activity_firmbill_datanull).visible()
            } else {
                findViewById<View>(R.id.activity_firmbill_datanull).gone()
            }
        }

    }

    private fun initRecycle() {
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_firmbill_RecyclerView).setLayoutManager(
            LinearLayoutManager(this)
        )
        // Mode.Top turns on pull-to-refresh only, which fits the single-page load.
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_firmbill_RecyclerView).setMode(
            SwipeRefreshRecyclerLayout.Mode.Top
        )
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_firmbill_RecyclerView).setOnRefreshListener(
            this
        )
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_firmbill_RecyclerView).setAdapter(
            adapter
        )
    }

    fun initTitle() {
        tv_title.text = "消费账单"
        setTitleBackground(R.color.color_firm_title, R.color.white)
        tv_left.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_to_left_white, 0, 0, 0)
        tv_left.setOnClickListener { finish() }
    }

    /**
     * Reloads using the stored selectTime, because no argument is passed.
     */
    override fun onRefresh() {
        getDetailDat()
    }

    override fun onLoadMore() {

    }

    /**
     * After the base handling runs, the pull-to-refresh spinner is turned off so it does not stay
     * visible.
     */
    override fun onRequestFinish(isShowLog: Boolean) {
        super.onRequestFinish(isShowLog)
        findViewById<SwipeRefreshRecyclerLayout>(R.id.activity_firmbill_RecyclerView).setRefreshing(
            false
        )

    }

    private fun initData() {
        //选择角色
        Api.get().post(
            "passenger/passenger/role/choose",
            mapOf("role" to "enterprise").toRequestBody()
        ).defaultScheduler()
            .subscribe(object : RespSubscriber<String>(
                this, true
            ) {
                // Toasts are off for the role switch, so a failure here only shows in the log and
                // the list and balance are never requested.
                override fun showToast(): Boolean = false

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(result: Resp<String>?, msg: String?) {
                    val token = result?.data

                    // The detail and balance requests are sent only after the token is stored; a
                    // null token leaves the screen unloaded.
                    if (token != null) {
                        MMKV.defaultMMKV().encode(Const.firmToken, token)
                        getDetailDat()
                        //获取账户

                        Api.get().postFirm(
                            "passenger/wallet/balance/get",
                            mapOf("role" to "enterprise").toRequestBody()
                        )
                            .defaultScheduler()
                            .subscribe(object : RespSubscriber<BalanceBean>(
                                this@FirmBillActivity, true
                            ) {
                                override fun showToast(): Boolean = true

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    Log.e("utils", "code = $code , msg = $msg ")
                                    if (null == "1") {
                                        var view = findViewById<TextView>(R.id.activity_firmbill_balance)
                                        view.text = "0.00"
                                    }
                                }

                                override fun onSuccess(result: Resp<BalanceBean>?, msg: String?) {
                                    val balanceBean = result?.data

                                    // The balance text is written only when role is "1"; for any
                                    // other role the label keeps its layout value, and a null
                                    // balance shows "0.00".
                                    if (balanceBean?.role == "1") {
                                        var view = findViewById<TextView>(R.id.activity_firmbill_balance)
                                        view.text = balanceBean?.balance ?: "0.00"
                                    }
                                }

                            })
                    }
                }
            })

    }

}
