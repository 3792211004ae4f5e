/*
 * Checks the wallet and the personal and company bills. The first test goes from home to the
 * wallet, to the personal bill and on to its rows' fee and refund pages. Along the way it checks
 * that each balance stays masked until its toggle is tapped. The second test shows that the
 * company bill depends on a company token from the role switch: without one no bill request is
 * made; with one the token is stored in MMKV and sent as the authorization header. Rows are found
 * through list(), since a list id may name the RecyclerView or a view holding one.
 */
package com.dalledor.passenger.ui.mine.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.models.UserFeedetailBean
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.AccountPaths
import standin.backend.Backend

/** The wallet and the personal and company bills. */
class WalletActivityTest : AppTest() {
    /**
     * Formatted from the device clock as six digits, year then month, the form the bill request's
     * month parameter must have.
     */
    private val thisMonth = SimpleDateFormat("yyyyMM").format(Date())

    private fun list(activity: android.app.Activity, id: Int): RecyclerView =
        activity.findViewById<View>(id).let { it as? RecyclerView ?: (it as android.view.ViewGroup).findRecycler() }

    /**
     * Searches the children in order, going down into nested view groups, and takes the first
     * RecyclerView it meets.
     */
    private fun android.view.ViewGroup.findRecycler(): RecyclerView =
        (0 until childCount).map { getChildAt(it) }.firstNotNullOf { it as? RecyclerView ?: (it as? android.view.ViewGroup)?.findRecycler() }

    @Test
    fun walletFromTheMineMenuShowsTheBalancesAndThePersonalBill() {
        loggedIn(AccountPaths.firmRiders.first()) // a rider of the company account: the wallet shows its balance too
        val home = openHome()
        while (started(home) != null) Unit
        home.findViewById<View>(R.id.mine_walletLL).performClick()
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        val wallet = follow(home) as WalletActivity
        // Waits until myBalance differs from 0.00, so a balance has come in before the taps below.
        waitFor { wallet.myBalance != "0.00" }
        val mine = wallet.findViewById<TextView>(R.id.activity_wallet_my_balance)
        // Each tap on the own-account toggle flips this row between **** and the figure: ****,
        // 36.50, **** again.
        assertEquals("****", mine.text.toString())
        wallet.findViewById<View>(R.id.activity_wallet_my_ownaccount).performClick()
        waitFor { true }
        assertEquals("36.50", mine.text.toString())
        wallet.findViewById<View>(R.id.activity_wallet_my_ownaccount).performClick()
        waitFor { true }
        assertEquals("****", mine.text.toString())
        // The company balance shows 520.00 after one tap on its own toggle.
        wallet.findViewById<View>(R.id.activity_wallet_firm_ownaccount).performClick()
        waitFor { true }
        assertEquals("520.00", wallet.findViewById<TextView>(R.id.activity_wallet_firm_balance).text.toString())

        wallet.findViewById<View>(R.id.activity_wallet_my_bill).performClick()
        waitFor { shadowOf(wallet).peekNextStartedActivity() != null }
        val bill = follow(wallet) as MyBillActivity
        waitFor { bill.list.isNotEmpty() }
        // The bill request carries the current month.
        assertEquals(thisMonth, call(AccountPaths.BILLS).params["month"].asString)
        assertEquals(listOf("b-1", "b-2"), bill.list.map { it.id }) // this month's entries only
        val rows = list(bill, R.id.activity_mybill_RecyclerView)
        // Row 1 is the refund, and its sum is shown with a plus sign.
        assertEquals("+10.00元", rowView(rows, 1).findViewById<TextView>(R.id.iten_bill_ordermoney).text.toString())

        clickRow(rows, 0) // a ride's fee opens its fee detail, a refund its refund page
        waitFor { shadowOf(bill).peekNextStartedActivity() != null }
        // The fee detail gets the whole bill entry, as a Parcelable, under "data".
        val fee = started(bill)!!
        assertEquals(FeeDetailActivity::class.java.name, fee.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals("b-1", fee.getParcelableExtra<UserFeedetailBean>("data")!!.id)
        clickRow(rows, 1)
        waitFor { shadowOf(bill).peekNextStartedActivity() != null }
        val refund = follow(bill) // the refund of an inter-city order paid with Alipay (it-07)
        assertEquals(RefundFeeActivity::class.java, refund.javaClass)
        assertEquals("跨城订单", refund.findViewById<TextView>(R.id.ac_refund_orderType).text.toString())
        assertEquals("支付宝支付", refund.findViewById<TextView>(R.id.ac_refund_payType).text.toString())
    }

    @Test
    fun companyBillNeedsTheCompanyTokenAndShowsSpendingAndBalance() {
        loggedIn()
        // a passenger without a company account: the role switch gives no token and nothing is asked for
        start(FirmBillActivity::class.java)
        // The role switch is made first; for this passenger it gives no company token.
        waitFor { Backend.calls.any { it.path == AccountPaths.ROLE } }
        // About 300 ms of waits (30 rounds of 10 ms) give a follow-up request time to appear
        // before asserting that none did.
        repeat(30) { waitFor { true }; Thread.sleep(10) }
        assertFalse(Backend.calls.any { it.path == AccountPaths.FIRM_BILLS })

        val rider = AccountPaths.firmRiders.first()
        loggedIn(rider)
        val bill = start(FirmBillActivity::class.java)
        waitFor { bill.list.isNotEmpty() && Backend.calls.any { it.path == AccountPaths.BALANCE } }
        waitFor { bill.findViewById<TextView>(R.id.activity_firmbill_balance).text.toString() == "520.00" }
        // The token from the role switch is stored in MMKV and sent unchanged as the company
        // bill's authorization header.
        assertEquals("firm-token-$rider", MMKV.defaultMMKV().getString(Const.firmToken, ""))
        assertEquals("firm-token-$rider", call(AccountPaths.FIRM_BILLS).headers["authorization"])
        assertEquals(2, bill.list.size)
        assertEquals("75.40", bill.findViewById<TextView>(R.id.activity_firmbill_spending).text.toString())
        // Two entries came back, so the empty-list view stays hidden.
        assertTrue(bill.findViewById<View>(R.id.activity_firmbill_datanull).visibility != View.VISIBLE)

        // each row opens its order's fee detail: an in-city ride, an inter-city ride, both paid from the company wallet
        val rows = list(bill, R.id.activity_firmbill_RecyclerView)
        clickRow(rows, 0)
        waitFor { shadowOf(bill).peekNextStartedActivity() != null }
        val inner = started(bill)!!
        // Fully qualified because this package has its own FeeDetailActivity: company rows open
        // the one in ui.mine, personal bill rows the one in ui.mine.activity.
        assertEquals(com.dalledor.passenger.ui.mine.FeeDetailActivity::class.java.name, inner.component!!.className)
        // Company rows pass a Serializable RunOrderBean, not the personal bill's Parcelable
        // UserFeedetailBean.
        assertEquals("in-04", (inner.getSerializableExtra("data") as RunOrderBean).id)
        clickRow(rows, 1)
        waitFor { shadowOf(bill).peekNextStartedActivity() != null }
        val inter = started(bill)!!
        // Inter-city rows open InterFeeDetailActivity instead.
        assertEquals(InterFeeDetailActivity::class.java.name, inter.component!!.className)
        assertEquals("it-06", (inter.getSerializableExtra("data") as RunOrderBean).id)
    }
}
