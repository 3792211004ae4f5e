/*
 * Walks the redemption-code flow from MineFragment on the home screen. An all-blank code is
 * refused with a toast and no request is sent. A known code replaces CdkeyInputDialog with
 * CdkeyOkDialog. Closing that dialog opens CouponInfoActivity, and the history link lists the code
 * in CdkeyHistoryActivity. Redeeming the same code again shows the server's message while the
 * input dialog stays. Dialogs are found by tag in MineFragment's child fragment manager. Screens
 * are reached through follow(main), because the fragments live in MainActivity.
 */
package com.dalledor.passenger.dialogs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.coupon.activity.CdkeyHistoryActivity
import com.dalledor.passenger.ui.coupon.activity.CouponInfoActivity
import com.dalledor.passenger.ui.main.fragment.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.backend.Backend

/** Redeem a code from the side menu (MineFragment → CdkeyInputDialog → CdkeyOkDialog) and see the codes used. */
class CdkeyInputDialogTest : AppTest() {

    /**
     * waitFor { true } runs the main looper once after the click, so the handlers and fragment
     * transactions the click posted finish before anything is read.
     */
    private fun clicked(v: View) { v.performClick(); waitFor { true } }

    private fun text(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Each call taps the side-menu entry, which shows an input dialog under the tag "cdkey". The
     * test cancels the previous dialog before calling again, so the tag lookup finds the one this
     * tap opened.
     */
    private fun redeem(mine: MineFragment, code: String): CdkeyInputDialog {
        clicked(mine.requireView().findViewById(R.id.ac_mine_cdkey))
        val input = mine.childFragmentManager.findFragmentByTag("cdkey") as CdkeyInputDialog
        input.requireView().findViewById<EditText>(R.id.dialog_cdkey_input_edit).setText(code)
        clicked(input.requireView().findViewById(R.id.dialog_cdkey_input_ok))
        return input
    }

    @Test
    fun redeemACodeFromTheSideMenuAndSeeTheHistory() {
        loggedIn()
        val main = openHome()
        val mine = main.supportFragmentManager.findFragmentByTag("mine") as MineFragment
        // an empty code is refused before anything is sent
        val empty = redeem(mine, "  ")
        assertEquals("请输入兑换码", latestToast())
        assertTrue(Backend.calls.none { it.path == "passenger/coupon/saveRedemptionCode" })
        clicked(empty.requireView().findViewById(R.id.dialog_cdkey_input_cancel))
        // a code the server knows: the dialog gives way to what it granted
        redeem(mine, "welcome2024")
        waitFor { mine.childFragmentManager.findFragmentByTag("cdkeyOk") != null }
        // call gives the last request on this path; the code is sent lowercase, as typed.
        assertEquals("welcome2024", call("passenger/coupon/saveRedemptionCode").params["redemptionCode"].asString)
        assertEquals(null, mine.childFragmentManager.findFragmentByTag("cdkey"))
        val ok = mine.childFragmentManager.findFragmentByTag("cdkeyOk") as CdkeyOkDialog
        assertEquals("新人立减10元", text(ok, R.id.dialog_cdkeyok_info_title))
        assertEquals("减10.0元", text(ok, R.id.dialog_cdkeyok_info_strength))
        assertEquals("10.0元", text(ok, R.id.dialog_cdkeyok_info_money))
        assertEquals("通用优惠卷", text(ok, R.id.dialog_cdkeyok_info_type))
        assertTrue(text(ok, R.id.dialog_cdkeyok_info_time).endsWith("前使用"))
        // the granted coupon's details
        clicked(ok.requireView().findViewById(R.id.dialog_cdkey_cancel))
        val info = follow(main) as CouponInfoActivity
        // The coupon details load by request, so the text is read only once it is filled.
        waitFor { info.findViewById<TextView>(R.id.item_coupon_info).text.isNotEmpty() }
        assertFalse(info.isGet)
        assertEquals("减10.0元", info.findViewById<TextView>(R.id.item_coupon_info).text.toString())
        // the codes used, from the input dialog's history link
        clicked(mine.requireView().findViewById(R.id.ac_mine_cdkey))
        val input = mine.childFragmentManager.findFragmentByTag("cdkey") as CdkeyInputDialog
        clicked(input.requireView().findViewById(R.id.dialog_cdkey_input_history))
        val history = follow(main) as CdkeyHistoryActivity
        val list = history.findViewById<SwipeRefreshRecyclerLayout>(R.id.ac_cdkeys_recyclerlayout).recyclerView
        // The history rows arrive by request. rowView lays out the list first so that the view
        // holder for row 0 exists.
        waitFor { history.adapter.mData.isNotEmpty() }
        val row = rowView(list, 0)
        assertEquals("商品名称：新人立减10元", row.findViewById<TextView>(R.id.item_cdkey_history_title).text.toString())
        // The history shows the code uppercase. The retry below sends that uppercase form and is
        // refused as already used.
        assertEquals("兑换码：WELCOME2024", row.findViewById<TextView>(R.id.item_cdkey_history_key).text.toString())
        assertEquals(View.GONE, history.findViewById<View>(R.id.ac_cdkeys_datanull).visibility)
        // a code already used is refused by the server: its message shows and the input dialog stays
        clicked(input.requireView().findViewById(R.id.dialog_cdkey_input_cancel))
        redeem(mine, "WELCOME2024")
        waitFor { latestToast() == "兑换码已使用" }
        // The refused code leaves the input dialog attached and no "cdkeyOk" dialog shown.
        assertTrue(mine.childFragmentManager.findFragmentByTag("cdkey")!!.isAdded)
        assertEquals(null, mine.childFragmentManager.findFragmentByTag("cdkeyOk"))
    }
}
