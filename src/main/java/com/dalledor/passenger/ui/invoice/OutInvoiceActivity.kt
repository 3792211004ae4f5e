/*
 * Collects buyer and contact details for an electronic invoice covering the orders passed in
 * through the launching Intent, then posts them to the invoice record endpoint. Two toggle labels
 * switch between firm and personal buyer, and show or hide the tax and extra-detail sections.
 * Typing a title longer than two characters queries fuzzy-matched firm titles into a suggestion
 * list, and picking one fills the title and tax fields. Bank and address details come back from
 * OutInvoiceMoreActivity through onActivityResult and stay in parcelableExtra until setDataToBean
 * reads them. Pressing next builds an InvoiceOutBean and shows a confirmation dialog, and only
 * that dialog's listener submits the request.
 */
package com.dalledor.passenger.ui.invoice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceBean
import com.dalledor.passenger.models.InvoiceFrimBean
import com.dalledor.passenger.models.InvoiceLinkInfoBean
import com.dalledor.passenger.models.InvoiceMoreBean
import com.dalledor.passenger.models.InvoiceOutBean
import com.dalledor.passenger.models.InvoiceQureFrimBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.invoice.activity.OutInvoiceMoreActivity
import com.dalledor.passenger.ui.invoice.activity.OutInvoiceOkActivity
import com.dalledor.passenger.ui.invoice.adapter.OutInvoiceFrimAdapter
import com.dalledor.passenger.ui.invoice.dialog.OutInvoiceHintDialog
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.activity_invoice_out_pers.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

class OutInvoiceActivity : TitleActivity() {
    /**
     * Request code used both to launch the extra-details screen and to filter results in
     * onActivityResult.
     */
    val START_MORE_CODE = 1001
    /**
     * Stays null until the extra-details screen returns RESULT_OK with data, and setDataToBean
     * reads it only while the firm type is checked.
     */
    var parcelableExtra: InvoiceMoreBean? = null
    /**
     * Selected orders whose orderId values setDataToBean joins into orderIdArray; this is null
     * when the Intent carries no "data" extra.
     */
    val selectList by lazy {
        intent.getParcelableArrayListExtra<InvoiceBean>("data")
    }
    val money by lazy {
        intent.getStringExtra("money")
    }
    val adapter by lazy {
        OutInvoiceFrimAdapter(ArrayList())
    }
    /**
     * A missing extra reads as 0, and 0 maps to carType 2 while any other value maps to 1, both in
     * the bean and in the request map; the same value is forwarded to the success screen.
     */
    val type: Int? by lazy {
        intent.getIntExtra("type", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_out_pers)
        initData()
        initView()
        initClick()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val manager = androidx.recyclerview.widget.LinearLayoutManager(this)
        manager.reverseLayout = false
        manager.stackFromEnd = false
        ac_outinvoice_head_hintList.layoutManager = manager
        ac_outinvoice_head_hintList.adapter = adapter
        ac_outinvoice_head_hintList.isNestedScrollingEnabled = false
        // frimToText sets the title, which fires the text watcher and may show the panel again, so
        // hiding the panel has to come after the fields are filled.
        adapter.setOnItemClickListener { _, position ->
            frimToText(adapter.getItemData(position))
            (ac_outinvoice_head_hint).gone()
        }
    }

    private fun initClick() {
        // The two checkboxes act as a radio pair: a label tap always clears the other box and
        // checks its own only when it is unchecked, so a second tap never switches a type off.
        ac_outinvoice_type_frimT.onClick {
            ac_outinvoice_type_pers.isChecked = false
            if (!ac_outinvoice_type_frim.isChecked) {
                ac_outinvoice_type_frim.isChecked = !ac_outinvoice_type_frim.isChecked
                (ac_outinvoice_tax).visible()
                (ac_outinvoice_tax_ll).visible()
                (ac_outinvoice_more).visible()
                (ac_outinvoice_more_ll).visible()
            }
        }
        // Hiding the tax and extra sections matters for submission because setDataToBean only
        // reads the tax code, remark and bank details while the firm box is checked.
        ac_outinvoice_type_persT.onClick {
            ac_outinvoice_type_frim.isChecked = false
            if (!ac_outinvoice_type_pers.isChecked) {
                ac_outinvoice_type_pers.isChecked = !ac_outinvoice_type_pers.isChecked
                (ac_outinvoice_tax).gone()
                (ac_outinvoice_tax_ll).gone()
                (ac_outinvoice_more).gone()
                (ac_outinvoice_more_ll).gone()
            }
        }
        ac_outinvoice_next.onClick {
            isNext()
        }
        ac_outinvoice_type_frim_head.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Look up matching firm titles once more than two characters are typed
                if (!p0.isNullOrEmpty() && p0.length > 2) {
                    getFrim(p0.toString())
                    // The lookup runs for either type, but the suggestion panel only appears while
                    // the firm type is checked.
                    if (ac_outinvoice_type_frim.isChecked) {
                        ac_outinvoice_head_hint.visible()
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        ac_outinvoice_head_hintclose.onClick {
            (ac_outinvoice_head_hint).gone()
            // Clearing the adapter keeps old suggestions from showing when the panel is shown
            // again before a new response arrives.
            adapter.setData(ArrayList())
        }
        ac_outinvoice_more.onClick {
            // The returned details are handled in onActivityResult under START_MORE_CODE.
            startActivityForResult<OutInvoiceMoreActivity>(
                START_MORE_CODE
            )
        }

    }

    fun getFrim(qureStr: String) {
        Api.get()
            .get(
                "passenger/invoice/third/getQueryFuzzyTitleResultList",
                mapOf("name" to qureStr)
            )
            .defaultScheduler()
            .subscribe(object :
                RespSubscriber<InvoiceQureFrimBean>(this@OutInvoiceActivity, false) {
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)

                    Log.e(
                        "utils",
                        "code = $code , msg = $msg "
                    )
                }

                override fun onSuccess(
                    resp: Resp<InvoiceQureFrimBean>?,
                    msg: String?
                ) {
                    // A null or empty titleList leaves the previous suggestions in the adapter
                    // unchanged.
                    resp?.data?.titleList?.let {
                        if (it.isNotEmpty()) {
                            adapter.setData(it)
                        }
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }

            })
    }

    fun frimToText(frim: InvoiceFrimBean?) {
        // A null firm clears both fields instead of leaving stale values.
        ac_outinvoice_type_frim_head.setText(frim?.name ?: "")
        ac_outinvoice_type_frim_tax.setText(frim?.taxCode ?: "")
    }

    /**
     * The form is submitted only when isDataNull() returns true and the user confirms the dialog;
     * otherwise this method does nothing.
     */
    fun isNext() {
        val bean = setDataToBean()
        if (bean.isDataNull()) {
            val dialog = OutInvoiceHintDialog()
            // The dialog receives the bean under "data", and its listener calls next with that
            // same bean.
            dialog.withArguments("data" to bean)
            dialog.setDialogListener { _, _ ->
                next(bean)
            }
            dialog.show(supportFragmentManager, "cd")
        }
    }

    fun next(bean: InvoiceOutBean) {
        // carType is worked out again from type rather than taken from the bean, with the same 0
        // to "2" rule that setDataToBean uses.
        val datamap = mapOf(
            "orderIdArray" to bean.orderIdArray.toString(),
            "carType" to if (type == 0) "2" else "1",
            "buyerName" to bean.buyerName.toString(),
            "buyerTaxCode" to bean.buyerTaxCode.toString(),
            "buyerTelephone" to bean.buyerTelephone.toString(),
            "buyerAccount" to bean.buyerAccount.toString(),
            "buyerAddress" to bean.buyerAddress.toString(),
            "buyerBank" to bean.buyerBank.toString(),
            "notifyName" to bean.notifyName.toString(),
            "notifyEMail" to bean.notifyEMail.toString(),
            "notifyMobileNo" to bean.notifyMobileNo.toString(),
            "notifyType" to bean.notifyType.toString(),
            "remark" to bean.remark.toString(),
            "isNotify" to bean.isNotify.toString()
        )
        Api.get()
            .post(
                "passenger/invoice/record/addOpenInvoiceOrder",
                datamap.toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<String>(this, true) {
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)

                    Log.e(
                        "utils",
                        "code = $code , msg = $msg "
                    )
                }

                // The success screen gets the returned data as "id" together with the same type,
                // and this form finishes so that Back does not return to it.
                override fun onSuccess(resp: Resp<String>?, msg: String?) {
                    startActivity<OutInvoiceOkActivity>(Pair("id", resp?.data), Pair("type", type))
                    this@OutInvoiceActivity.finish()
                }

                override fun showToast(): Boolean {
                    return true
                }

            })
    }

    /**
     * Builds the bean from whatever the views hold at call time; for a personal buyer, tax, bank,
     * address, phone and remark are left unset.
     */
    fun setDataToBean(): InvoiceOutBean {
        val bean = InvoiceOutBean()
        bean.carType = if (type == 0) 2 else 1
        bean.buyerName = ac_outinvoice_type_frim_head.text.toString()
        bean.notifyName = ac_outinvoice_linkman.text.toString()
        bean.notifyEMail = ac_outinvoice_linkemail.text.toString()
        bean.notifyMobileNo = ac_outinvoice_linkphone.text.toString()
        // 1 means firm and 2 means personal, the same mapping that getOutInvoiceInfo sends as
        // notifyType.
        bean.notifyType = if (ac_outinvoice_type_frim.isChecked) 1 else 2
        // The mapping is inverted: a checked send box gives isNotify 0 and an unchecked one gives
        // 1.
        bean.isNotify = if (ac_outinvoice_isSend.isChecked) 0 else 1
        if (ac_outinvoice_type_frim.isChecked) {
            bean.remark = ac_outinvoice_remark.text.toString()
            bean.buyerTaxCode = ac_outinvoice_type_frim_tax.text.toString()
            // When extra details are present, a non-empty remark from them replaces the one just
            // read from the remark view.
            parcelableExtra?.let {
                bean.buyerAccount = it.bankNum
                bean.buyerAddress = it.firmAddress
                bean.buyerBank = it.bankAddress
                bean.buyerTelephone = it.firmPhone
                if (!it.remark.isNullOrEmpty()) bean.remark = it.remark
            }
        }
        // Comma-separated order ids of the selected orders
        var str = ""
        // Orders with ids 5 and 7 give "5,7"; a null or empty list leaves the string empty.
        selectList?.forEach {
            str = if (str.isEmpty()) {
                it?.orderId.toString()
            } else {
                "$str,${it?.orderId}"
            }
        }
        bean.orderIdArray = str
        return bean
    }

    private fun initView() {
        tv_title.text = "开具电子发票"
        // The money extra is shown exactly as passed, with no formatting.
        ac_outinvoice_money.text = money
    }

    private fun initData() {
    }

    /**
     * Loads the saved notify details for the checked type (1 firm, 2 personal) and fills the
     * title, tax and contact fields.
     */
    fun getOutInvoiceInfo() {
        val type = if (ac_outinvoice_type_frim.isChecked) {
            1
        } else 2
        Api.get()
            .get(
                "passenger/invoice/record/getInvoiceNotifyDetails",
                mapOf(
                    "notifyType" to type
                )
            )
            .defaultScheduler()
            .subscribe(object :
                RespSubscriber<InvoiceLinkInfoBean>(this@OutInvoiceActivity, false) {
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)

                    Log.e(
                        "utils",
                        "code = $code , msg = $msg "
                    )
                }

                override fun onSuccess(
                    resp: Resp<InvoiceLinkInfoBean>?,
                    msg: String?
                ) {
                    resp?.data?.let {
                        ac_outinvoice_type_frim_head.setText(it.firmName ?: "")
                        ac_outinvoice_type_frim_tax.setText(it.firmCode ?: "")
                        ac_outinvoice_linkman.setText(it.notifyName ?: "")
                        ac_outinvoice_linkphone.setText(it.notifyPhone ?: "")
                        ac_outinvoice_linkemail.setText(it.notifyEmail ?: "")
                        // Setting the title above may start a lookup and reveal the suggestion
                        // panel through the watcher, so the panel is hidden again after all the
                        // fields are filled.
                        ac_outinvoice_head_hint.gone()
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for START_MORE_CODE that carries data is used, and it replaces any
        // details returned earlier.
        if (resultCode == Activity.RESULT_OK && requestCode == START_MORE_CODE && data != null) {
            parcelableExtra = data.getParcelableExtra("data")
            parcelableExtra?.remark?.let {
                // An empty or null remark leaves the remark view's current text as it is.
                if (it.isNotEmpty())
                    ac_outinvoice_remark.text = it
            }
        }
    }
}
