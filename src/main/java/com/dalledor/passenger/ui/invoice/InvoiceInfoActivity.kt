/*
 * Shows the details of one invoice record passed in through the launching Intent, and lets the
 * user reverse it. onCreate inflates the layout, then initView fills the rows and calls initType
 * to style the status badge and hint, and initClic wires the buttons after that. The right title
 * button opens a confirmation dialog only for status 2, and the dialog's callback calls
 * invoiceInvalid. invoiceInvalid posts the reversal and closes the screen on success. The order
 * row opens InvoiceOrderActivity with the same record.
 */
package com.dalledor.passenger.ui.invoice

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.IItemTextRightView
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceHistoryBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.invoice.activity.InvoiceOrderActivity
import com.dalledor.passenger.ui.invoice.dialog.InvoiceInvalidHintDialog
import com.dalledor.passenger.utils.toRequestBody
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.math.BigDecimal

/*
 * 发票详情
 */
class InvoiceInfoActivity : TitleActivity() {

    /**
     * Read lazily from the "data" Parcelable extra on first use. It is null when the extra is
     * missing, and every reader goes through ?., so a null record gives empty or default text
     * instead of a crash.
     */
    val bean: InvoiceHistoryBean? by lazy { intent.getParcelableExtra<InvoiceHistoryBean>("data") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoiceinfo)
        initView()
        initClic()
    }

    private fun initClic() {
        // The listener is always attached, but it acts only for status 2. initType gives this
        // button its label only in that same case.
        tv_right.onClick {
            if (bean?.status == 2) run {
                val dialog = InvoiceInvalidHintDialog()
                // The dialog gets the whole record under the same "data" key the Activity was
                // started with.
                dialog.withArguments("data" to bean)
                // Both callback arguments are ignored, so any listener event from the dialog
                // triggers the reversal request.
                dialog.setDialogListener { v, any -> invoiceInvalid() }
                dialog.show(supportFragmentManager, "cd")
            }

        }
        // Forwards the same record under "data" to the order list screen.
        findViewById<TextDrabaleView>(R.id.activity_invoiceinfo_orders).onClick {
            startActivity<InvoiceOrderActivity>(
                "data" to bean
            )
        }
    }

    fun invoiceInvalid() {
        // Sends the record id as invoiceId in the request body. On success only finish() runs, so
        // the returned string is not used.
        Api.get().post("passenger/invoice/record/reverseInvoiceRecord", toRequestBody( mapOf("invoiceId" to bean?.id)))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<String>(this,true) {
                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    // The base handler runs first, with toasts enabled by showToast, and then the
                    // code and message are also logged.
                    super.onError(code, msg)
                    Log.e("utils", "code = " + code + " , msg = " + msg + " ")
                }

                override fun onSuccess(resp: Resp<String>?, data: String?) {
                    finish()
                }
            })
    }

    private fun initView() {
        tv_title.setText("发票详情")
        findViewById<TextView>(R.id.activity_invoiceinfo_head).setText(bean?.buyerName ?: "")
        // notifyType 1 picks the first label, and any other value, including null, picks the
        // second.
        findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_type1).setText(if (bean?.notifyType == 1) "企业" else "个人")
        // The amount is divided by 100 and rounded half-up to two places. For example, 1234 gives
        // 12.34元 and 150 gives 1.50元, while a null amount shows 0.00元.
        findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_money).setText(
            BigDecimal(bean?.amount ?: 0).divide(
                BigDecimal(100)
            ).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "元"
        )

        findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_time).setText(bean?.addTime ?: "")
        findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_linkName).setText(bean?.notifyName?.toString() ?: "")
        findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_linkPhone).setText(bean?.notifyMobileNo?.toString() ?: "")
        findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_linkEml).setText(bean?.notifyEmail?.toString() ?: "")
        findViewById<TextDrabaleView>(R.id.activity_invoiceinfo_orders).setText("1张发票，含" + (bean?.orderCount?.toString() ?: "") + "个行程")
        // The tax, address/phone and bank rows are filled and made visible only for notifyType 1.
        // Otherwise they keep the visibility the layout gives them.
        if (bean?.notifyType == 1) {
            findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_tax).setText(
                bean?.buyerTaxCode ?: ""
            )
            // Address and phone are joined with a slash and a space, so "A" and "123" give "A/
            // 123". An empty address leaves " 123", and a null phone is dropped.
            findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_adAndPhone).setText(
                ((if (bean?.buyerAddress.isNullOrEmpty())
                    ""
                else
                    bean?.buyerAddress + "/" ) + " " + (bean?.buyerTelephone ?: ""))
            )
            // Same pattern as the address row: bank "B" with account "9" shows "B/ 9".
            findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_bank).setText(
                ((if (bean?.buyerBank.isNullOrEmpty())
                    ""
                else
                    bean?.buyerBank + "/" ) + " " + (bean?.buyerAccount ?: ""))
            )
            visible(findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_tax))
            visible(findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_adAndPhone))
            visible(findViewById<IItemTextRightView>(R.id.activity_invoiceinfo_bank))
        }
        initType()
    }

    private fun initType() {
        val type = bean?.status
        // typeText is set as the badge text first, and the branch below then restyles the badge or
        // hides it.
        findViewById<TextView>(R.id.activity_invoiceinfo_type).setText(bean?.typeText)
        when (type) {
            1 -> run {
                findViewById<TextView>(R.id.activity_invoiceinfo_type).setTextColor(ContextCompat.getColor(this, R.color.color_66))
                findViewById<TextView>(R.id.activity_invoiceinfo_type).background =
                        ContextCompat.getDrawable(this, R.drawable.shape_6r_e4e_bg)
                findViewById<TextView>(R.id.activity_invoiceinfo_hint).setText("发票开具中，请耐心等待")
            }
            // Only this branch labels the right title button, which matches the status check in
            // initClic.
            2 -> run {
                findViewById<TextView>(R.id.activity_invoiceinfo_type).setTextColor(ContextCompat.getColor(this, R.color.color_22b))
                findViewById<TextView>(R.id.activity_invoiceinfo_type).background =
                        ContextCompat.getDrawable(this, R.drawable.shape_6r_e4f_bg)
                findViewById<TextView>(R.id.activity_invoiceinfo_hint).setText("")
                tv_right.setText("发票作废")
            }

            3 -> run {
                findViewById<TextView>(R.id.activity_invoiceinfo_type).setTextColor(ContextCompat.getColor(this, R.color.color_FF7))
                findViewById<TextView>(R.id.activity_invoiceinfo_type).background =
                        ContextCompat.getDrawable(this, R.drawable.shape_6r_fbe_bg)
                findViewById<TextView>(R.id.activity_invoiceinfo_hint).setText("")
            }
            4 -> run {
                findViewById<TextView>(R.id.activity_invoiceinfo_type).setTextColor(ContextCompat.getColor(this, R.color.color_040))
                findViewById<TextView>(R.id.activity_invoiceinfo_type).background =
                        ContextCompat.getDrawable(this, R.drawable.shape_6r_dfe_bg)
                findViewById<TextView>(R.id.activity_invoiceinfo_hint).setText("发票申请中，请耐心等待")
            }
            6 -> run {
                findViewById<TextView>(R.id.activity_invoiceinfo_type).setTextColor(ContextCompat.getColor(this, R.color.color_read))
                findViewById<TextView>(R.id.activity_invoiceinfo_type).background =
                        ContextCompat.getDrawable(this, R.drawable.shape_6r_fd9_bg)
                findViewById<TextView>(R.id.activity_invoiceinfo_hint).setText("")
            }
            // Statuses 5, 7 and 8 use the same color and background as status 1 but clear the
            // hint.
            5, 7, 8 -> run {
                findViewById<TextView>(R.id.activity_invoiceinfo_type).setTextColor(ContextCompat.getColor(this, R.color.color_66))
                findViewById<TextView>(R.id.activity_invoiceinfo_type).background =
                        ContextCompat.getDrawable(this, R.drawable.shape_6r_e4e_bg)
                findViewById<TextView>(R.id.activity_invoiceinfo_hint).setText("")
            }
            else -> run {
                // Any other status, including a null record or status, hides both the badge and
                // the hint.
                gone(findViewById<TextView>(R.id.activity_invoiceinfo_type))
                gone(findViewById<TextView>(R.id.activity_invoiceinfo_hint))
            }

        }
    }
}
