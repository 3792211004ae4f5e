/*
 * Shows the confirmation screen after an invoice has been issued, with two actions. The first
 * action fetches the record for the current invoice and opens InvoiceInfoActivity with it. The
 * second opens the invoice history and closes this screen. The invoice id and car type come from
 * the launching intent and are read only when the request is built.
 */
package com.dalledor.passenger.ui.invoice.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceHistoryListBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.ui.invoice.new_invoice.NewInvoiceHistoryActivity
import com.dalledor.passenger.utils.toRequestBody
import kotlinx.android.synthetic.main.activity_invoice_out_ok.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class OutInvoiceOkActivity : TitleActivity() {

    /**
     * Read lazily on first use, after the intent is attached. It falls back to 0 when the extra is
     * absent and is sent as its string form, so 0 becomes "0".
     */
    val type : Int? by lazy { intent.getIntExtra("type",0) }

    /**
     * May be null when the launching intent carries no "id" extra, in which case it goes into the
     * request map as a null value.
     */
    val id : String? by lazy { intent.getStringExtra("id") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_out_ok)
        initVaie()
        initClick()
    }

    private fun initClick() {
        activity_invoice_outok_this.onClick {
            getData()
        }
        activity_invoice_outok_history.onClick {
            startActivity<NewInvoiceHistoryActivity>()
            // Finishing removes this confirmation screen from the back stack, so leaving the
            // history screen does not return here.
            finish()
        }
    }

    private fun initVaie() {
        tv_title.text = "开具发票"
    }

    @SuppressLint("CheckResult", "LogNotTimber")
    fun getData() {
        // Requests a one-item page (pageIndex 1, pageSize 1) filtered by invoiceId, so the list
        // should hold just this invoice's record.
        Api.get()
            .post(
                "passenger/invoice/record/getRecordList",
                mapOf(
                    "carType" to "$type",
                    "pageIndex" to 1,
                    "pageSize" to 1,
                    "invoiceId" to id
                ).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<InvoiceHistoryListBean>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                // Passes the first record of the nested list as the "data" extra. A null response
                // or null data yields a null extra.
                override fun onSuccess(resp: Resp<InvoiceHistoryListBean>?, s: String?) {
                    startActivity<InvoiceInfoActivity>(
                        "data" to resp?.data?.data?.get(0)
                    )
                }
            })
    }
}
