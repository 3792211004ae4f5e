/*
 * Shows the invoicing home screen, where each of seven tiles either opens NewInvoiceOrderActivity
 * with an integer "type" extra, opens the invoice history, or dials customer service. onCreate
 * inflates the layout, sets the title and then registers this activity as the single click
 * listener for every tile. onClick works out which tile was tapped by comparing view ids.
 */
package com.dalledor.passenger.ui.invoice.new_invoice

import android.os.Bundle
import android.view.View
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import org.jetbrains.anko.startActivity

class InvoiceHomeActivity : TitleActivity(),View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_invoice1)
        initView()
        initClick()
    }


    /**
     * Every tile shares this activity as its listener, so a tile added to the layout needs a
     * registration here and a matching branch in onClick.
     */
    private fun initClick() {
        findViewById<TextDrabaleView>(R.id.ac_invoice1_inner).setOnClickListener(this)
        findViewById<TextDrabaleView >(R.id.ac_invoice1_inter).setOnClickListener(this)
        findViewById<TextDrabaleView >(R.id.ac_invoice1_lease).setOnClickListener(this)
        findViewById<TextDrabaleView >(R.id.ac_invoice1_agent).setOnClickListener(this)
        findViewById<TextDrabaleView >(R.id.ac_invoice1_coupon).setOnClickListener(this)
        findViewById<TextDrabaleView >(R.id.ac_invoice1_history).setOnClickListener(this)
        findViewById<TextDrabaleView >(R.id.ac_invoice1_service).setOnClickListener(this)
    }

    private fun initView() {
        tv_title.text = "开具发票"
    }

    /**
     * A null view gives a null id, which matches no branch, so nothing happens; each branch looks
     * the tile up again only to read its id.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if(id == findViewById<TextDrabaleView>(R.id.ac_invoice1_inner).id){
            // Order-type codes sent per tile: inner 2, inter 1, lease 3, agent 5, coupon 6; the
            // history screen's tab codes "2", "1" and "3" use the same numbers.
            startActivity<NewInvoiceOrderActivity>("type" to 2)
        }else if(id == findViewById<TextDrabaleView>(R.id.ac_invoice1_inter).id){
            startActivity<NewInvoiceOrderActivity>("type" to 1)
        }
       else if(id == findViewById<TextDrabaleView>(R.id.ac_invoice1_lease).id){
            startActivity<NewInvoiceOrderActivity>("type" to 3)
        }
        else if(id == findViewById<TextDrabaleView>(R.id.ac_invoice1_agent).id){
            startActivity<NewInvoiceOrderActivity>("type" to 5)
        }
        else if(id == findViewById<TextDrabaleView>(R.id.ac_invoice1_coupon).id){
            startActivity<NewInvoiceOrderActivity>("type" to 6)
        }
        else if(id == findViewById<TextDrabaleView>(R.id.ac_invoice1_history).id){
            startActivity<NewInvoiceHistoryActivity>()
        }
        else if(id == findViewById<TextDrabaleView>(R.id.ac_invoice1_service).id){
            // Uses the string resource when the application instance, its base data or
            // customerService is null.
            val serverPhone = MyApplication.instance?.mAppBaseData?.customerService ?: resources.getString(R.string.service_phone)
            callPhone(serverPhone, true, PhoneBean(PhoneTypeEnum.SERVICE_PHONE))
        }
    }

}
