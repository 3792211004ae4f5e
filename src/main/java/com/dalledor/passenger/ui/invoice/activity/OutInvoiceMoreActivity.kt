/*
 * Collects optional invoice details from text fields: company address and phone, bank name and
 * account, and a remark. It hands them back to the calling screen as an InvoiceMoreBean under
 * "data" with RESULT_OK. No field is validated, so an empty input is returned as an empty string.
 */
package com.dalledor.passenger.ui.invoice.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceMoreBean
import kotlinx.android.synthetic.main.activity_outinvoicemore.*
import org.jetbrains.anko.sdk27.coroutines.onClick

//更多信息
class OutInvoiceMoreActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outinvoicemore)
        initView()
        initClick()
    }

    private fun initView() {
        tv_title.text = "更多信息"
    }

    private fun initClick() {
        activity_invoicemore_next.onClick {
            next()
        }
    }

    /**
     * The caller only receives this result if it started the screen for a result. Calling
     * setResult before finish is what delivers the bean.
     */
    fun next(){
        val bean = InvoiceMoreBean()
        bean.firmAddress = activity_invoicemore_frimaddress.text.toString()
        //公司地址,
        bean.firmPhone = activity_invoicemore_frimphon.text.toString()
        //公司电话,
        bean.bankAddress = activity_invoicemore_bankname.text.toString()
        //银行名称,
        bean.bankNum = activity_invoicemore_bankcode.text.toString()
        //银行账号,
        bean.remark= activity_invoicemore_remark.text.toString()

        val data=Intent()
        // The caller must read the bean back under this same key "data".
        data.putExtra("data", bean)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
