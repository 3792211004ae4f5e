/*
 * Builds `RunOrderBean` objects from Backend's stored in-city order list, opens
 * `FeeDetailActivity` with one under "data", and reads the rows it fills. `text` reads either the
 * value or the caption of an `IItemTextRightView` row, or falls back to the view itself as a
 * `TextView`. The first test follows a real-time order through its fee rows, the coupon list
 * dialog and the collapsing of the detail. The second checks a booked order's base fee, the toast
 * when no coupon was used, and the cancel-fee row of an order given a `cancelMoney`.
 */
package com.dalledor.passenger.ui.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.ui.coupon.dialog.OrderCouponListDialog
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend

/**
 * The fee detail of a finished in-city order — ui/mine/FeeDetailActivity, which the app starts as
 * InnerFeeDetailActivity with the order (RunOrderBean from passenger/order/inner/info) under "data".
 */
class FeeDetailActivityTest : AppTest() {

    /**
     * Picks the entry with the matching id from data.list of the stored response; `first` throws
     * `NoSuchElementException` if no entry matches.
     */
    private fun order(id: String): RunOrderBean = Gson().fromJson(
        JsonParser.parseString(Backend.file("passenger/order/inner/list")!!).asJsonObject["data"].asJsonObject["list"].asJsonArray
            .first { it.asJsonObject["id"].asString == id }, RunOrderBean::class.java)

    private fun open(order: RunOrderBean) = start(FeeDetailActivity::class.java, Intent().putExtra("data", order))

    /** The value (or, with title, the caption) of an IItemTextRightView row, or a plain text view's text. */
    private fun FeeDetailActivity.text(id: Int, title: Boolean = false): String {
        val v = findViewById<View>(id)
        // A plain `TextView` has no view_item_text child, so the lookup returns null and the view
        // itself is cast and read.
        return (v.findViewById<TextView>(if (title) R.id.view_item_title else R.id.view_item_text) ?: v as TextView).text.toString()
    }

    @Test
    fun showsTheFeesOfARideAndTheCouponsItUsed() {
        val fee = open(order("in-01"))
        assertEquals("费用明细", fee.text(R.id.tv_title))
        // 16.10 matches start 8.00 + mileage 5.60 + time 6.00 + wait 1.50 = 21.10, less the 5.00
        // coupon.
        assertEquals("16.10元", fee.text(R.id.activity_feedetail_paymoney))
        assertEquals("8.00元" to "起步价（3公里/10分钟）", fee.text(R.id.activity_feedetail_startmoney) to fee.text(R.id.activity_feedetail_startmoney, true))
        assertEquals("5.60元" to "里程费（3.50公里）", fee.text(R.id.activity_feedetail_mileagemoney) to fee.text(R.id.activity_feedetail_mileagemoney, true))
        // The time caption spells out hours and minutes, here 0 and 20.
        assertEquals("6.00元" to "时间费（0 小时20 分钟）", fee.text(R.id.activity_feedetail_timemoney) to fee.text(R.id.activity_feedetail_timemoney, true))
        assertEquals("1.50元" to "等待时长费（5分钟）", fee.text(R.id.activity_feedetail_waitmoney) to fee.text(R.id.activity_feedetail_waitmoney, true))
        assertEquals("5.00元", fee.text(R.id.activity_feedetail_coupon))
        assertEquals(listOf("市内(实时单)", "T0000001000", "微信支付"),
            listOf(R.id.item_waitservice_orderType, R.id.item_waitservice_tradeNo, R.id.item_waitservice_payType).map { fee.text(it) })
        // For a real-time order with no cancel fee, both the base-fee hint and the cancel-fee row
        // stay hidden.
        assertEquals(View.GONE, fee.findViewById<View>(R.id.activity_feedetail_baseMonyHint).visibility)
        assertEquals(View.GONE, fee.findViewById<View>(R.id.activity_feedetail_breach).visibility)

        fee.findViewById<View>(R.id.activity_feedetail_coupon).performClick()
        // Idling the main looper runs whatever the click posted before the dialog is looked up.
        shadowOf(fee.mainLooper).idle()
        val coupons = fee.supportFragmentManager.findFragmentByTag("couponDialog") as OrderCouponListDialog
        // The dialog gets the used coupons as a serializable list under "data"; this order used
        // exactly one.
        assertEquals("新人立减券", (coupons.requireArguments().getSerializable("data") as List<*>).map { (it as com.dalledor.passenger.models.OrderCouponBean).couponTitle }.single())

        fee.findViewById<View>(R.id.activity_feedetail_payTitle).performClick()
        shadowOf(fee.mainLooper).idle()
        // Clicking the pay title collapses the fee detail.
        assertEquals(View.GONE, fee.findViewById<View>(R.id.activity_feedetail_detail).visibility)
    }

    @Test
    fun bookedRideShowsItsBaseFeeACancelFeeShowsAndNoCouponOnlyToasts() {
        val booked = open(order("in-02"))
        // A booked order shows the base-fee hint with its own amount.
        assertEquals(View.VISIBLE, booked.findViewById<View>(R.id.activity_feedetail_baseMonyHint).visibility)
        assertEquals("22.70元", booked.text(R.id.activity_feedetail_baseMoney))
        assertEquals("市内(预约单)" to "支付宝支付", booked.text(R.id.item_waitservice_orderType) to booked.text(R.id.item_waitservice_payType))
        booked.findViewById<View>(R.id.activity_feedetail_coupon).performClick()
        shadowOf(booked.mainLooper).idle()
        // With no coupon used, the coupon row only shows a toast and adds no dialog.
        assertEquals("未使用优惠卷", latestToast())
        assertNull(booked.supportFragmentManager.findFragmentByTag("couponDialog"))

        // Only `cancelMoney` is changed on the parsed order before the screen opens.
        val cancelled = open(order("in-12").apply { cancelMoney = "3.125" })
        assertEquals(View.VISIBLE, cancelled.findViewById<View>(R.id.activity_feedetail_breach).visibility)
        // 3.125 is shown as 3.12, so the amount is not rounded half up to two decimals.
        assertEquals("3.12元" to "取消违约金", cancelled.text(R.id.activity_feedetail_breach) to cancelled.text(R.id.activity_feedetail_breach, true))
        // For in-12, the time caption reads 1 hour 15 minutes.
        assertEquals("时间费（1 小时15 分钟）", cancelled.text(R.id.activity_feedetail_timemoney, true))
        assertEquals("企业钱包", cancelled.text(R.id.item_waitservice_payType))
    }
}
