/*
 * Collects the buyer and contact details for an electronic invoice covering the orders passed in
 * by intent, then submits it to the server. On start it fetches saved contact details for the
 * selected buyer type and fills the form. Typing a company title of three or more characters runs
 * a fuzzy search whose results fill the hint list, and picking a result fills the title and tax
 * code. Extra company details come back from OutInvoiceMoreActivity through onActivityResult and
 * are held in parcelableExtra until submission. On the next click, setDataToBean reads the form, a
 * confirmation dialog is shown, and next posts the order and opens the success screen.
 */
package com.dalledor.passenger.ui.invoice.activity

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
     * Request code for OutInvoiceMoreActivity; onActivityResult only accepts results carrying this
     * value.
     */
    val START_MORE_CODE = 1001
    /**
     * Stays null until OutInvoiceMoreActivity returns data, and is only read when the firm type is
     * checked.
     */
    var parcelableExtra: InvoiceMoreBean? = null

    /**
     * Orders to invoice, read once from the intent; null if the extra is missing, which leads to
     * an empty order id string.
     */
    val selectList: ArrayList<InvoiceBean>? by lazy {
        intent.getParcelableArrayListExtra<InvoiceBean>("data")
    }
    val money: String? by lazy {
        intent.getStringExtra("money")
    }

    /**
     * Starts empty; getFrim fills it and the close button empties it again.
     */
    val adapter: OutInvoiceFrimAdapter by lazy {
        OutInvoiceFrimAdapter(ArrayList<InvoiceFrimBean>())
    }
    /**
     * getIntExtra defaults to 0, so the value is never actually null despite the nullable type.
     */
    val type: Int? by lazy {
        intent.getIntExtra("type", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_out_pers)
        // Runs before the listeners are set up; the request is asynchronous, so its result fills
        // the views later.
        initData()

        initView()
        initClick()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val lm = LinearLayoutManager(this)
        lm.reverseLayout = false
        //列表再底部开始展示，反转后由上面开始展示
        lm.stackFromEnd = false
        ac_outinvoice_head_hintList.layoutManager = lm
        ac_outinvoice_head_hintList.adapter = adapter
        ac_outinvoice_head_hintList.isNestedScrollingEnabled = false
        // frimToText changes the title text, which fires the title watcher, so the hint is hidden
        // after that step.
        adapter.setOnItemClickListener { _, position ->
            frimToText(adapter.getItemData(position))
            // Must follow frimToText, because the watcher can make the hint visible again when the
            // title has more than two characters.
            ac_outinvoice_head_hint.gone()
        }
    }

    private fun initClick() {
        // Acts as a radio pair with the personal label: it always unchecks personal, and shows the
        // tax and more sections only when switching over. Contact info is fetched again on every
        // click, even if firm was already checked.
        ac_outinvoice_type_frimT.onClick {
            ac_outinvoice_type_pers.isChecked = false
            if (!ac_outinvoice_type_frim.isChecked) {
                ac_outinvoice_type_frim.isChecked = !ac_outinvoice_type_frim.isChecked
                ac_outinvoice_tax.visible()
                ac_outinvoice_tax_ll.visible()
                ac_outinvoice_more.visible()
                ac_outinvoice_more_ll.visible()
            }
            getOutInvoiceInfo()
        }
        ac_outinvoice_type_persT.onClick {
            ac_outinvoice_type_frim.isChecked = false
            if (!ac_outinvoice_type_pers.isChecked) {
                ac_outinvoice_type_pers.isChecked = !ac_outinvoice_type_pers.isChecked
                ac_outinvoice_tax.gone()
                ac_outinvoice_tax_ll.gone()
                ac_outinvoice_more.gone()
                ac_outinvoice_more_ll.gone()
            }
            getOutInvoiceInfo()
        }
        ac_outinvoice_next.onClick {
            isNext()
        }
        // Only afterTextChanged does any work; the other two callbacks are empty.
        ac_outinvoice_type_frim_head.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (s.isEmpty()) {
                        return
                    }
                    // A query is sent only from the third character on, so "ab" sends nothing and
                    // "abc" starts a search.
                    if (s.length > 2) {
                        getFrim(s.toString())
                        // The search still runs for the personal type, but its hint list is only
                        // shown when firm is checked.
                        if (ac_outinvoice_type_frim.isChecked) {
                            ac_outinvoice_head_hint.visible()
                        }
                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Hides the hint and empties the adapter, so an old result list is not shown again.
        ac_outinvoice_head_hintclose.onClick {
            ac_outinvoice_head_hint.gone()
            adapter.setData(ArrayList())
        }
        ac_outinvoice_more.onClick {
            startActivityForResult<OutInvoiceMoreActivity>(START_MORE_CODE)
        }
    }

    fun getFrim(qureStr: String) {
        Api.get().post("passenger/invoice/third/getQueryFuzzyTitleResultList"
                , toRequestBody(mapOf("name" to qureStr)))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<InvoiceQureFrimBean>(this@OutInvoiceActivity, false) {

                    override fun showToast() = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    // An empty or missing titleList leaves the adapter unchanged, so earlier
                    // results stay.
                    override fun onSuccess(t: Resp<InvoiceQureFrimBean>?, oString: String?) {
                        t?.data?.titleList?.let {
                            if (it.isNotEmpty()) {
                                adapter.setData(it)
                            }
                        }
                    }
                })
    }

    /**
     * A null pick, or null fields, clear both inputs to empty text.
     */
    fun frimToText(frim: InvoiceFrimBean?) {
        ac_outinvoice_type_frim_head.setText(frim?.name ?: "")
        ac_outinvoice_type_frim_tax.setText(frim?.taxCode ?: "")
    }

    /**
     * Reads the form first. The dialog, and then submission, happen only when isDataNull is true;
     * otherwise the click does nothing. Submission runs only from the dialog's listener.
     */
    fun isNext() {
        val outInvoiceBean = setDataToBean()
        if (outInvoiceBean.isDataNull()) {
            val dialog = OutInvoiceHintDialog().withArguments("data" to outInvoiceBean, "type" to type)
            dialog.dialogListener = { _, _ ->
                next(outInvoiceBean)
            }
            dialog.show(supportFragmentManager, "cd")
        }
    }


    /**
     * Posts the bean as form fields. carType comes from the activity's type property, so type 3 is
     * sent as "3".
     */
    fun next(bean: InvoiceOutBean) {
        Api.get().post("passenger/invoice/record/addOpenInvoiceOrder"
                , toRequestBody(mapOf("orderIdArray" to bean.orderIdArray.toString(),
                "carType" to "${type}",
                "buyerName" to bean.buyerName.toString(),
                // 企业税号
                "buyerTaxCode" to bean.buyerTaxCode.toString(),
                "buyerTelephone" to bean.buyerTelephone.toString(),
                "buyerAccount" to bean.buyerAccount.toString(),
                "buyerAddress" to bean.buyerAddress.toString(),
                "buyerBank" to bean.buyerBank.toString(),
                "notifyName" to bean.notifyName.toString(),
                "notifyEMail" to bean.notifyEMail.toString(),
                "notifyMobileNo" to bean.notifyMobileNo.toString(),
                "identityId" to bean.identityId.toString(),
                "notifyType" to bean.notifyType.toString(),
                "remark" to bean.remark.toString(),
                "isNotify" to bean.isNotify.toString())))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<String>(this@OutInvoiceActivity, true) {

                    override fun showToast() = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    // The server's data string is passed on as "id". finish removes the form, so
                    // back does not return to a submitted invoice.
                    override fun onSuccess(t: Resp<String>?, oString: String?) {
                        startActivity<OutInvoiceOkActivity>("id" to t?.data, "type" to type)
                        finish()
                    }
                })
    }

    /**
     * Builds a new bean from the current views on each call, so it reflects the latest edits.
     */
    fun setDataToBean(): InvoiceOutBean {
        val invoiceOutBean = InvoiceOutBean()
        invoiceOutBean.carType = type
        invoiceOutBean.buyerName = ac_outinvoice_type_frim_head.text.toString()
        invoiceOutBean.notifyName = ac_outinvoice_linkman.text.toString()
        invoiceOutBean.notifyEMail = ac_outinvoice_linkemail.text.toString()
        invoiceOutBean.notifyMobileNo = ac_outinvoice_linkphone.text.toString()
        invoiceOutBean.identityId = ac_outinvoice_IdCard.text.toString()
        // 1 = firm, 2 = personal
        invoiceOutBean.notifyType = if (ac_outinvoice_type_frim.isChecked) 1 else 2
        // Checking the send box gives 0, and leaving it unchecked gives 1.
        invoiceOutBean.isNotify = if (ac_outinvoice_isSend.isChecked) 0 else 1
        if (ac_outinvoice_type_frim.isChecked) {
            invoiceOutBean.remark = ac_outinvoice_remark.text.toString()
            invoiceOutBean.buyerTaxCode = ac_outinvoice_type_frim_tax.text.toString()
            // Once "more" data has come back, a non-empty remark from it overrides the remark
            // typed on this screen.
            if (parcelableExtra != null) {
                invoiceOutBean.buyerAccount = parcelableExtra?.bankNum
                invoiceOutBean.buyerAddress = parcelableExtra?.firmAddress
                invoiceOutBean.buyerBank = parcelableExtra?.bankAddress
                invoiceOutBean.buyerTelephone = parcelableExtra?.firmPhone
                if (!parcelableExtra?.remark.isNullOrEmpty()) invoiceOutBean.remark = parcelableExtra?.remark
            }
        }
        // Joins order ids with commas, with no spaces: orders 11, 12 and 13 give "11,12,13". A
        // null or empty list gives an empty string.
        var id = ""
        selectList?.let {
            for (item in it) {
                if (id.isEmpty()) {
                    id = item.orderId.toString()
                } else {
                    id = id + "," + item.orderId
                }
            }
        }
        invoiceOutBean.orderIdArray = id
        return invoiceOutBean
    }

    private fun initView() {
        tv_title.text = "开具电子发票"
        ac_outinvoice_money.text = money
        // Only type 3 changes the send label; other types keep the layout's text.
        if (type == 3) {
            ac_outinvoice_send.text = "发送套餐清单"
        }

    }

    private fun initData() {
        //默认请求
        getOutInvoiceInfo()
    }

    /**
     * Asks the server for saved contact details of the checked type and overwrites the title, tax,
     * contact and ID fields with them.
     */
    fun getOutInvoiceInfo() {
        // This local shadows the activity's type property. It is derived from the radio state, not
        // from the intent.
        val type = if (ac_outinvoice_type_frim.isChecked) 1 else 2
        Api.get().post("passenger/invoice/record/getInvoiceNotifyDetails"
                , toRequestBody(mapOf("notifyType" to type)))
                .defaultScheduler()
                .subscribe(object : RespSubscriber<InvoiceLinkInfoBean>(this@OutInvoiceActivity, false) {

                    override fun showToast() = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    override fun onSuccess(t: Resp<InvoiceLinkInfoBean>?, oString: String?) {
                        // A null data field leaves the form as it is; null values inside it clear
                        // the matching inputs.
                        t?.data?.apply {
                            ac_outinvoice_type_frim_head.setText(this.firmName ?: "")
                            ac_outinvoice_type_frim_tax.setText(this.firmCode ?: "")
                            ac_outinvoice_linkman.setText(this.notifyName ?: "")
                            ac_outinvoice_linkphone.setText(this.notifyPhone ?: "")
                            ac_outinvoice_linkemail.setText(this.notifyEmail ?: "")
                            ac_outinvoice_IdCard.setText(this.identityId ?: "")
                            // Writing the title fires the watcher, which can show the hint, so the
                            // hint is hidden again after filling.
                            ac_outinvoice_head_hint.gone()
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, a cancelled result or missing data leaves the earlier
        // parcelableExtra in place.
        if (resultCode == RESULT_OK && requestCode == START_MORE_CODE && data != null) {
            parcelableExtra = data.getParcelableExtra<InvoiceMoreBean>("data")
        }
    }
}
