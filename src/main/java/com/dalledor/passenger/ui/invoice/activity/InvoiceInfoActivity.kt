/*
 * Shows the details of one invoice record received through the launching intent, and lets the
 * passenger void it or open its list of orders. The record is read lazily into the bean property,
 * and every other method reads that same object. onCreate inflates the layout, then fills the
 * views, then wires the click handlers. Voiding goes through a confirmation dialog, then a POST in
 * invoiceInvalid that closes the screen on success.
 */
package com.dalledor.passenger.ui.invoice.activity

import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.isShow
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceHistoryBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.invoice.dialog.InvoiceInvalidHintDialog
import com.dalledor.passenger.utils.toRequestBody
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_invoiceinfo.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments

class InvoiceInfoActivity: TitleActivity() {
    /**
     * Read once on first access from the "data" extra. It may be null, so every use below goes
     * through safe calls and falls back to defaults.
     */
    val bean : InvoiceHistoryBean? by lazy {
        intent.getParcelableExtra<InvoiceHistoryBean>("data")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initView and initClic, because the synthetic view
        // properties they touch are resolved from it.
        setContentView(R.layout.activity_invoiceinfo)
        initView()
        initClic()
    }


    private fun initClic() {
        tv_right.onClick {
            // 仅状态 2 的发票可作废
            if (bean?.status == 2)
            {
                // The dialog receives the same bean under "data". Its listener ignores both
                // callback arguments and always starts the void request.
                val dialog = InvoiceInvalidHintDialog().withArguments("data" to bean).apply {
                    setDialogListener { _, _ -> invoiceInvalid() }
                }
                dialog.show(supportFragmentManager, "cd")

            }
        }

        activity_invoiceinfo_orders.onClick {
            // Forwards the bean to the order list under the same "data" key.
            startActivity<InvoiceOrderActivity>(*arrayOf("data" to bean))
        }
    }

    /**
     * Sends the record id to the void endpoint. If the bean is null, the id is sent as null. On
     * success the activity finishes, so the caller sees the screen close. On error the base
     * subscriber handles it first, then the code and message are logged.
     */
    fun invoiceInvalid() {
        val params = mapOf<String,Any?>("invoiceId" to bean?.id )
        Api.get().post("passenger/invoice/record/reverseInvoiceRecord",params.toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<String>(this@InvoiceInfoActivity,true){
                    override fun showToast(): Boolean { return true }
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                    override fun onSuccess(code: Resp<String>?, msg: String?) {
                        finish()
                    }

                })
    }

    private fun initView() {
        tv_title.text = "发票详情"
        activity_invoiceinfo_head.text = bean?.buyerName ?: ""
        activity_invoiceinfo_type1.setText(if (bean?.notifyType == 1)"企业" else "个人")
        // The amount is divided by 100 and rounded half-up (mode 4) to two decimals. For example,
        // 12345 becomes "123.45", and a missing amount becomes "0.00".
        val amountString = BigDecimal(bean?.amount ?: 0).divide(BigDecimal(100)).setScale(2, 4).toString()
        activity_invoiceinfo_money.setText(amountString + "元")
        activity_invoiceinfo_time.setText(bean?.addTime ?: "")

        activity_invoiceinfo_linkName.setText(bean?.notifyName?.toString() ?: "")
        activity_invoiceinfo_linkPhone.setText(bean?.notifyMobileNo?.toString() ?: "")
        activity_invoiceinfo_linkEml.setText(bean?.notifyEmail?.toString() ?: "")
        activity_invoiceinfo_idCard.setText(bean?.identityId?.toString() ?: "")

        // The ID-card row is visible only when identityId is neither null nor empty.
        activity_invoiceinfo_idCard.isShow(!bean?.identityId.isNullOrEmpty())

        // carType 3 switches the noun from trips to packages. The count is interpolated as is.
        activity_invoiceinfo_orders.setText("1张发票，含${bean?.orderCount ?: ""}个${if(bean?.carType == 3)"套餐" else "行程"}")
                // Only notifyType 1, which is labelled as a company above, fills and shows the tax
                // code, address/phone and bank rows. Other types leave those rows at their
                // layout-defined visibility. A present address gets a trailing slash before the
                // phone, so "A" and "B" render as "A/ B".
                if (bean?.notifyType == 1){
            activity_invoiceinfo_tax.setText(bean?.buyerTaxCode ?: "")
            val address = if (!bean?.buyerAddress.isNullOrEmpty())"${bean?.buyerAddress}/" else ""
            activity_invoiceinfo_adAndPhone.setText("$address ${bean?.buyerTelephone ?: ""}")
            val bank = if (!bean?.buyerBank.isNullOrEmpty())"${bean?.buyerBank}/" else ""
            activity_invoiceinfo_bank.setText("$bank ${bean?.buyerAccount ?: ""}")
            activity_invoiceinfo_tax.visible()
            activity_invoiceinfo_adAndPhone.visible()
            activity_invoiceinfo_bank.visible()
        }

        initType()
    }

    /**
     * Colours the status badge and sets the hint text per status. Only status 2 labels the right
     * title button for voiding, which matches the check in initClic. A null bean or any unlisted
     * status falls into else and hides both the badge and the hint.
     */
    private fun initType() {
        activity_invoiceinfo_type.text = bean?.typeText

        when(bean?.status){
            1->{
                activity_invoiceinfo_type.setTextColor(ContextCompat.getColor(this,R.color.color_66))
                activity_invoiceinfo_type.background = ContextCompat.getDrawable(this,R.drawable.shape_6r_e4e_bg)
                activity_invoiceinfo_hint.text = "发票开具中，请耐心等待"
            }
            2->{
                activity_invoiceinfo_type.setTextColor(ContextCompat.getColor(this,R.color.color_22b))
                activity_invoiceinfo_type.background = ContextCompat.getDrawable(this,R.drawable.shape_6r_e4f_bg)
                activity_invoiceinfo_hint.text = ""
                tv_right.text = "发票作废"
            }
            3->{
                activity_invoiceinfo_type.setTextColor(ContextCompat.getColor(this,R.color.color_FF7))
                activity_invoiceinfo_type.background = ContextCompat.getDrawable(this,R.drawable.shape_6r_fbe_bg)
                activity_invoiceinfo_hint.text = ""
            }
            4->{
                activity_invoiceinfo_type.setTextColor(ContextCompat.getColor(this,R.color.color_040))
                activity_invoiceinfo_type.background = ContextCompat.getDrawable(this,R.drawable.shape_6r_dfe_bg)
                activity_invoiceinfo_hint.text = "发票申请中，请耐心等待"
            }
            5,7,8->{
                activity_invoiceinfo_type.setTextColor(ContextCompat.getColor(this,R.color.color_66))
                activity_invoiceinfo_type.background = ContextCompat.getDrawable(this,R.drawable.shape_6r_e4e_bg)
                activity_invoiceinfo_hint.text = ""
            }
            6->{
                activity_invoiceinfo_type.setTextColor(ContextCompat.getColor(this,R.color.color_read))
                activity_invoiceinfo_type.background = ContextCompat.getDrawable(this,R.drawable.shape_6r_fd9_bg)
                activity_invoiceinfo_hint.text = ""
            }
            else->{
                activity_invoiceinfo_type.gone()
                activity_invoiceinfo_hint.gone()
            }
        }
    }
}
