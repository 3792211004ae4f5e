/*
 * Walks the coupon-package purchase from the list screen through details, the pay screen and
 * purchase records, with Alipay's PayTask answering from a preset test result. details() is the
 * shared way into a package's details; it waits until both the list and the purchase cap have
 * loaded. One test buys two of package 0 and checks the record and the held coupons. The other
 * hits the quantity limits of package 1, then cancels payment and leaves no record.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.alipay.sdk.app.PayTask
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.ui.coupon.dialog.CouponPPurchaseDialog
import com.dalledor.passenger.ui.mine.activity.WelfareActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.CouponInvoicePaths

/** Coupon packages — list, details, buy through a payment app, purchase records. */
class CouponPListActivityTest : AppTest() {

    /**
     * Clears the preset payment result after every test, so a test that sets none sees the payment
     * app cancel, as the second test expects.
     */
    @After
    fun payAppBack() {
        PayTask.testResult = null
    }

    /**
     * Clicks, then runs waitFor with a condition already met before the next step.
     */
    private fun clicked(v: View) { v.performClick(); waitFor { true } }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The list screens wrap their RecyclerView in SwipeRefreshRecyclerLayout, so rows are found
     * through its recyclerView.
     */
    private fun list(a: Activity, id: Int): RecyclerView = a.findViewById<SwipeRefreshRecyclerLayout>(id).recyclerView

    /** Opens package [position] of the list as its buy button does, with the cap of what may be bought loaded. */
    private fun details(list: CouponPListActivity, position: Int): CouponPInfoActivity {
        // Rows can only be clicked once the adapter has data.
        waitFor { list.adapter.mData.isNotEmpty() }
        clicked(rowView(list(list, R.id.ac_couponpackger_recyclerView), position).findViewById(R.id.item_coupon_packge_buy))
        val info = follow(list) as CouponPInfoActivity
        // The quantity checks depend on this cap, so it must be loaded before the caller taps add.
        waitFor { info.maxNumber > 0 }
        return info
    }

    @Test
    fun buyAPackageFromTheWelfareScreen() {
        loggedIn()
        val main = openHome()
        clicked(main.findViewById(R.id.mine_welfare))
        val welfare = follow(main) as WelfareActivity
        clicked(welfare.findViewById(R.id.ac_welfare_CouponP))
        val list = follow(welfare) as CouponPListActivity
        // The list holds two packages; index 0 is bought here and index 1 in the next test.
        waitFor { list.adapter.mData.size == 2 }
        val card = rowView(list(list, R.id.ac_couponpackger_recyclerView), 0)
        assertEquals("太原出行畅享包", card.findViewById<TextView>(R.id.item_coupon_packge_title).text.toString())
        assertEquals("满20减5元券 ×2", card.findViewById<TextView>(R.id.item_coupon_packge_leve1).text.toString())
        // This package has no third line item, so that row is hidden.
        assertEquals(View.GONE, card.findViewById<View>(R.id.item_coupon_packge_leve3).visibility)
        // its details: at most what may still be bought today
        val info = details(list, 0)
        assertEquals("cp-1", call("passenger/sysCouponPackage/getSysCouponPackageInfo").params["sysCouponPackageId"].asString)
        assertEquals("（每日可购买2 份）", text(info, R.id.ac_couponp_info_purchases))
        // Three taps on add stop at 2, the daily cap shown above. The price follows the count: 2 ×
        // 19.9 = 39.8.
        repeat(3) { clicked(info.findViewById(R.id.ac_couponp_info_number_add)) }
        assertEquals("2", text(info, R.id.ac_couponp_info_number))
        assertEquals("39.8", text(info, R.id.ac_couponp_info_price))
        clicked(info.findViewById(R.id.ac_couponp_info_next))
        waitFor { shadowOf(info).peekNextStartedActivity() != null }
        val pay = follow(info) as CouponPPayActivity
        // Tapping next saves a purchase record with the chosen count, sent as the string "2".
        assertEquals("2", call("passenger/sysCouponPackage/saveSysCouponPackagePurchaseRecord").params["buyNumber"].asString)
        // The pay screen shows the same amount with two decimals, 39.80, where details showed
        // 39.8.
        assertEquals("39.80", text(pay, R.id.activity_cancelok_money))
        // pays through Alipay, which the test lets pay
        clicked(pay.findViewById(R.id.activity_orderpay_zfbCheck))
        // Set after choosing Alipay and before tapping pay, so PayTask returns status 9000 and the
        // pay screen finishes with RESULT_OK.
        PayTask.testResult = mapOf("resultStatus" to "9000", "result" to "")
        clicked(pay.findViewById(R.id.activity_cancelok_next))
        waitFor { pay.isFinishing }
        assertEquals("1", call("passenger/sysCouponPackage/saveSysCouponPackagePurchaseRecordPay").params["payType"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
        // The pay result is handed back to the details screen by hand, and that is what makes it
        // show the purchase dialog tagged cg.
        shadowOf(info).receiveResult(pay.intent, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        waitFor { info.supportFragmentManager.findFragmentByTag("cg") is CouponPPurchaseDialog }
        // once Alipay's server told the backend, the purchase is on record and its coupons are the rider's
        CouponInvoicePaths.couponPackagePaid(CouponInvoicePaths.packageRecords().single()["id"] as String)
        assertEquals(6, CouponInvoicePaths.heldCoupons().count { it["via"] == "package" })
        clicked(list.findViewById(R.id.ac_couponpackger_record))
        val records = follow(list) as CouponPPurchaseRecordActivity
        waitFor { records.adapter.mData.isNotEmpty() }
        val record = rowView(list(records, R.id.ac_couponpackger_record_recyclerView), 0)
        assertEquals("太原出行畅享包", record.findViewById<TextView>(R.id.item_couponp_p_r_title).text.toString())
        assertEquals("共2件", record.findViewById<TextView>(R.id.item_couponp_p_r_number).text.toString())
        assertEquals("39.80", record.findViewById<TextView>(R.id.item_couponp_p_r_price).text.toString())
        // the dialog leads to my coupons and closes the package screens
        val dialog = info.supportFragmentManager.findFragmentByTag("cg") as CouponPPurchaseDialog
        // The dialog's look button opens my coupons and finishes both the details and list
        // screens.
        clicked(dialog.requireView().findViewById(R.id.dialog_couponp_purchase_look))
        assertEquals(MyGlobalActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
        assertTrue(info.isFinishing && list.isFinishing)
    }

    @Test
    fun quantityRulesAndAnUnpaidPackage() {
        loggedIn()
        MyApplication.cityCode = "140100"
        val list = start(CouponPListActivity::class.java)
        val info = details(list, 1)
        // nothing picked: nothing to buy; the cap is what the server allows (1)
        clicked(info.findViewById(R.id.ac_couponp_info_number_sub))
        assertEquals("0", text(info, R.id.ac_couponp_info_number))
        assertFalse(info.findViewById<View>(R.id.ac_couponp_info_next).isEnabled)
        // Two taps still give 1 because this package's cap is 1; 29.9 is the price of one.
        repeat(2) { clicked(info.findViewById(R.id.ac_couponp_info_number_add)) }
        assertEquals("1", text(info, R.id.ac_couponp_info_number))
        assertTrue(info.findViewById<View>(R.id.ac_couponp_info_next).isEnabled)
        assertEquals("29.9", text(info, R.id.ac_couponp_info_price))
        // the payment app cancels: no result, nothing bought
        clicked(info.findViewById(R.id.ac_couponp_info_next))
        waitFor { shadowOf(info).peekNextStartedActivity() != null }
        val pay = follow(info) as CouponPPayActivity
        clicked(pay.findViewById(R.id.activity_orderpay_zfbCheck))
        // No testResult is set, so the payment reports cancel: the toast shows and the pay screen
        // stays open.
        clicked(pay.findViewById(R.id.activity_cancelok_next))
        waitFor { latestToast() == "支付取消" }
        assertFalse(pay.isFinishing)
        // Leaving by back sets RESULT_CANCELED, and the details screen shows no purchase dialog.
        pay.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
        assertNull(info.supportFragmentManager.findFragmentByTag("cg"))
        clicked(list.findViewById(R.id.ac_couponpackger_record))
        val records = follow(list) as CouponPPurchaseRecordActivity
        // With nothing paid, the records list stays empty and shows its empty-state view.
        waitFor { records.findViewById<View>(R.id.ac_couponpackger_record_data_null).visibility == View.VISIBLE }
        assertTrue(records.adapter.mData.isEmpty())
    }
}
