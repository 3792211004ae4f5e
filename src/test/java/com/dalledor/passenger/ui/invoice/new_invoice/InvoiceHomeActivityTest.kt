/*
 * Drives the invoice screens end to end under Robolectric. The first path runs from the in-city
 * order list through the invoice form, its confirm dialog and the success screen. The second runs
 * through the history list, its resend dialog and the void dialog on the details screen. Each test
 * taps views and hands control from one activity to the next with follow or opened. It checks what
 * the screens show and the parameters recorded for each request path. inCityOrders and history
 * need a logged-in rider, and inCityOrders expects exactly two orders on offer.
 */
package com.dalledor.passenger.ui.invoice.new_invoice

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.invoice.activity.InvoiceInfoActivity
import com.dalledor.passenger.ui.invoice.activity.OutInvoiceActivity
import com.dalledor.passenger.ui.invoice.activity.OutInvoiceMoreActivity
import com.dalledor.passenger.ui.invoice.activity.OutInvoiceOkActivity
import com.dalledor.passenger.ui.invoice.dialog.InvoiceInvalidHintDialog
import com.dalledor.passenger.ui.invoice.dialog.InvoiceResendDialog
import com.dalledor.passenger.ui.invoice.dialog.OutInvoiceHintDialog
import com.dalledor.passenger.ui.invoice.fragment.HistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend
import standin.backend.CouponInvoicePaths

/** Invoices — pick finished orders, issue an invoice, its details; the history, resend and void. */
class InvoiceHomeActivityTest : AppTest() {

    /**
     * performClick runs the listener at once. The trailing waitFor, whose condition is already
     * true, gives whatever waitFor runs while waiting one turn before the caller reads the screen.
     */
    private fun clicked(v: View) { v.performClick(); waitFor { true } }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The value shown by one of the app's labelled rows (IItemTextLeftView / IItemTextRightView). */
    private fun item(v: View) = v.findViewById<TextView>(R.id.view_item_text).text.toString()

    /**
     * Sets the text directly, so any text watcher the screen attaches fires just as it would for
     * typed input.
     */
    private fun type(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

    /**
     * The order list sits inside a SwipeRefreshRecyclerLayout, so clickRow and the row checks need
     * its inner RecyclerView.
     */
    private fun list(a: Activity): RecyclerView = a.findViewById<SwipeRefreshRecyclerLayout>(R.id.fragment_invoice_recycler).recyclerView

    /** Waits for the screen [from] opens once its request answered, and opens it. */
    private fun opened(from: Activity): Activity {
        // peekNextStartedActivity only looks, leaving the queued intent for follow. Waiting on it
        // covers screens that start only after a network answer arrives.
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return follow(from)
    }

    /**
     * Returns the first attached fragment of type D from the activity's own fragment manager, or
     * null when none is shown. This lets a test assert that a check stopped the form before its
     * confirm dialog.
     */
    private inline fun <reified D : DialogFragment> FragmentActivity.dialog(): D? =
        supportFragmentManager.fragments.filterIsInstance<D>().firstOrNull()

    /** The in-city orders not yet invoiced, as InvoiceHomeActivity's in-city tile opens them. */
    private fun inCityOrders(home: InvoiceHomeActivity): NewInvoiceOrderActivity {
        clicked(home.findViewById(R.id.ac_invoice1_inner))
        val orders = follow(home) as NewInvoiceOrderActivity
        // Waiting for exactly two rows means the order list has answered; with any other count the
        // wait does not end.
        waitFor { orders.adapter.mData.size == 2 }
        return orders
    }

    /** The invoice history of a logged-in rider, as InvoiceHomeActivity's history tile opens it. */
    private fun history(): NewInvoiceHistoryActivity {
        loggedIn()
        val home = start(InvoiceHomeActivity::class.java)
        clicked(home.findViewById(R.id.ac_invoice1_history))
        return follow(home) as NewInvoiceHistoryActivity
    }

    @Test
    fun issueAnInvoiceFromTheSideMenu() {
        loggedIn()
        val main = openHome()
        clicked(main.findViewById(R.id.mine_invoice))
        val orders = inCityOrders(follow(main) as InvoiceHomeActivity)
        // The in-city tile asks for orders with carType 2. The history tab in
        // aPickedMonthHoldsForATabOpenedAfterIt is told apart by carType 1.
        assertEquals("2", call("passenger/invoice/record/getOpenInvoiceOrderList").params["carType"].asString)
        clickRow(list(orders), 0)
        clickRow(list(orders), 1)
        // Picking both rows makes the footer count 2 and sum their fares to 36.30, and that amount
        // is carried unchanged onto the form.
        assertEquals("2", text(orders, R.id.fragment_invoice_number))
        assertEquals("36.30", text(orders, R.id.fragment_invoice_money))
        clicked(orders.findViewById(R.id.fragment_invoice_next))
        val out = follow(orders) as OutInvoiceActivity
        assertEquals("36.30", text(out, R.id.ac_outinvoice_money))
        // a company title: the title search fills name and tax number
        clicked(out.findViewById(R.id.ac_outinvoice_type_frimT))
        type(out, R.id.ac_outinvoice_type_frim_head, "太原星辰")
        // Typing into the title field starts a title search. Its results fill the form's adapter
        // and show the hint list, and picking row 0 copies the name and tax number into the form.
        waitFor { out.adapter.mData.isNotEmpty() }
        assertEquals(View.VISIBLE, out.findViewById<View>(R.id.ac_outinvoice_head_hint).visibility)
        clickRow(out.findViewById(R.id.ac_outinvoice_head_hintList), 0)
        assertEquals("太原星辰科技有限公司", text(out, R.id.ac_outinvoice_type_frim_head))
        assertEquals("91140100MA0K12345X", text(out, R.id.ac_outinvoice_type_frim_tax))
        type(out, R.id.ac_outinvoice_linkman, "张三")
        type(out, R.id.ac_outinvoice_linkphone, "13800000000")
        type(out, R.id.ac_outinvoice_linkemail, "zhangsan@example.com")
        type(out, R.id.ac_outinvoice_IdCard, "140105199001011234")
        // the company's bank and address on the "more" screen
        clicked(out.findViewById(R.id.ac_outinvoice_more))
        val more = follow(out) as OutInvoiceMoreActivity
        type(more, R.id.activity_invoicemore_bankname, "晋商银行")
        type(more, R.id.activity_invoicemore_bankcode, "6200123456")
        clicked(more.findViewById(R.id.activity_invoicemore_next))
        // Robolectric does not pass a finished activity's result back to the one that started it,
        // so the more screen's result is handed to the form by hand. Without it, the bank fields
        // would not reach the request checked below.
        shadowOf(out).receiveResult(more.intent, shadowOf(more).resultCode, shadowOf(more).resultIntent)
        // confirm what is sent, then send it
        clicked(out.findViewById(R.id.ac_outinvoice_next))
        // The !! fails the test if tapping next showed no confirm dialog. The dialog's rows repeat
        // the title type, tax number and trip count before anything is sent.
        val hint = out.dialog<OutInvoiceHintDialog>()!!.requireView()
        assertEquals("企业单位", item(hint.findViewById(R.id.dialog_outinvoice_type)))
        assertEquals("91140100MA0K12345X", item(hint.findViewById(R.id.dialog_outinvoice_tax)))
        assertEquals("共计2个行程", item(hint.findViewById(R.id.dialog_outinvoice_istrip)))
        clicked(hint.findViewById(R.id.ac_outinvoice_next))
        // The request is sent only after the dialog's confirm. The success screen starts once it
        // answers, and the form finishes.
        val ok = opened(out) as OutInvoiceOkActivity
        assertTrue(out.isFinishing)
        val sent = call("passenger/invoice/record/addOpenInvoiceOrder").params
        // The two picked orders go as one comma-joined string in list order. The bank fields from
        // the more screen travel in the same request.
        assertEquals("o-101,o-102", sent["orderIdArray"].asString)
        assertEquals("1", sent["notifyType"].asString)
        assertEquals("晋商银行", sent["buyerBank"].asString)
        assertEquals("6200123456", sent["buyerAccount"].asString)
        // the invoice just asked for: still being made out
        clicked(ok.findViewById(R.id.activity_invoice_outok_this))
        val info = opened(ok) as InvoiceInfoActivity
        assertEquals("太原星辰科技有限公司", text(info, R.id.activity_invoiceinfo_head))
        assertEquals("发票开具中，请耐心等待", text(info, R.id.activity_invoiceinfo_hint))
        assertEquals("36.30元", item(info.findViewById(R.id.activity_invoiceinfo_money)))
        assertEquals("1张发票，含2个行程", text(info, R.id.activity_invoiceinfo_orders))
        assertEquals("91140100MA0K12345X", item(info.findViewById(R.id.activity_invoiceinfo_tax)))
        // An invoice still being issued shows no action in the title bar's right text. In
        // historyResendAndVoid, an issued invoice shows the void label here.
        assertEquals("", text(info, R.id.tv_right))
        // the orders invoiced are no longer offered
        assertTrue(CouponInvoicePaths.invoiceOrders().filter { it["orderId"] in listOf("o-101", "o-102") }.all { it["invoiced"] == true })
    }

    @Test
    fun historyResendAndVoid() {
        val history = history()
        // The history screen holds one HistoryFragment per tab. Type "" is the tab that lists
        // every invoice, and its first row is the issued invoice checked here.
        val all = history.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().first { it.type == "" }
        waitFor { all.adapter.mData.isNotEmpty() }
        val row = rowView(all.requireView().findViewById<SwipeRefreshRecyclerLayout>(R.id.fragment_invoice_history).recyclerView, 0)
        assertEquals("开票成功", row.findViewById<TextView>(R.id.item_invoicehistory_status).text.toString())
        assertEquals("36.50", row.findViewById<TextView>(R.id.item_invoicehistory_money).text.toString())
        assertEquals("市内订单", row.findViewById<TextView>(R.id.item_invoicehistory_type).text.toString())
        // resend it: an address is required
        clicked(row.findViewById(R.id.item_invoicehistory_resend))
        // The resend dialog is shown from the fragment's child fragment manager, so it is looked
        // for there rather than on the activity. single fails if none or more than one is open.
        val resend = all.childFragmentManager.fragments.filterIsInstance<InvoiceResendDialog>().single().requireView()
        // The first tap, with the email still empty, is refused with a toast.
        clicked(resend.findViewById(R.id.dialog_invoice_resend_next))
        assertEquals("请输入邮箱地址", latestToast())
        resend.findViewById<EditText>(R.id.dialog_invoice_resend_eml).setText("li@example.com")
        resend.findViewById<CheckBox>(R.id.dialog_invoice_resend_issend).isChecked = true
        clicked(resend.findViewById(R.id.dialog_invoice_resend_next))
        // Success shows only as a toast, so the test waits for that text before reading the
        // recorded request.
        waitFor { latestToast() == "发票已重新发送，请注意查收" }
        val sent = call("passenger/invoice/record/anewNotifyInvoiceRecord").params
        assertEquals("li@example.com", sent["notityEmail"].asString)
        assertEquals("0", sent["isNotify"].asString)
        // its details, where an issued invoice can be voided
        clicked(row)
        val info = follow(history) as InvoiceInfoActivity
        // An issued invoice offers the void action in the title bar's right text, unlike the
        // pending one in the first test.
        assertEquals("发票作废", text(info, R.id.tv_right))
        clicked(info.findViewById(R.id.tv_right))
        val void = info.dialog<InvoiceInvalidHintDialog>()!!.requireView()
        assertEquals("金额 36.50 元", item(void.findViewById(R.id.dialog_outinvoice_head)))
        clicked(void.findViewById(R.id.ac_outinvoice_next))
        // Confirming closes the details screen. The request then carries invoiceId 1, and the
        // single stored invoice moves to status 3.
        waitFor { info.isFinishing }
        assertEquals("1", call("passenger/invoice/record/reverseInvoiceRecord").params["invoiceId"].asString)
        assertEquals(3, (CouponInvoicePaths.invoices().single()["status"] as Number).toInt())
    }

    @Test
    fun aPickedMonthHoldsForATabOpenedAfterIt() {
        val history = history()
        // A sticky post stays in EventBus, so a HistoryFragment that registers later still
        // receives the month.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(com.dalledor.passenger.models.event.InvoiceHistoryBean("202401"))
        // Moving the pager to page 2 brings up the tab with type 1 after the month was posted,
        // which is the case the test name describes.
        history.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mViewPager).currentItem = 2
        val inter = history.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().first { it.type == "1" }
        // The wait ends on that tab's own request, told apart from the other tabs' by carType 1,
        // so the month it sent can be checked.
        waitFor { Backend.calls.any { it.path == "passenger/invoice/record/getRecordList" && it.params["carType"].asString == "1" } }
        assertEquals("202401", inter.month)
        assertEquals("202401", call("passenger/invoice/record/getRecordList").params["month"].asString)
    }

    @Test
    fun checksBeforeAnInvoiceIsIssued() {
        loggedIn()
        val orders = inCityOrders(start(InvoiceHomeActivity::class.java))
        // nothing picked
        clicked(orders.findViewById(R.id.fragment_invoice_next))
        // With nothing picked, next only toasts and no activity starts.
        assertEquals("请选择要开具的发票", latestToast())
        assertNull(shadowOf(orders).nextStartedActivity)
        // all picked, then one and the other dropped again: the total follows
        orders.findViewById<CheckBox>(R.id.fragment_invoice_checkbox).isChecked = true
        assertEquals("2", text(orders, R.id.fragment_invoice_number))
        assertEquals("36.30", text(orders, R.id.fragment_invoice_money))
        // Unpicking row 0 leaves count 1 and 12.80, so row 0's fare is 36.30 − 12.80 = 23.50. The
        // select-all box also clears itself.
        clickRow(list(orders), 0)
        assertEquals("1", text(orders, R.id.fragment_invoice_number))
        assertEquals("12.80", text(orders, R.id.fragment_invoice_money))
        assertTrue(!orders.findViewById<CheckBox>(R.id.fragment_invoice_checkbox).isChecked)
        clickRow(list(orders), 1)
        // Unpicking row 1 as well leaves 0.00, and next again starts nothing.
        assertEquals("0.00", text(orders, R.id.fragment_invoice_money))
        clicked(orders.findViewById(R.id.fragment_invoice_next))
        assertNull(shadowOf(orders).nextStartedActivity)
        // Picking row 1 again restores 12.80, the amount carried to the form.
        clickRow(list(orders), 1)
        clicked(orders.findViewById(R.id.fragment_invoice_next))
        val out = follow(orders) as OutInvoiceActivity
        assertEquals("12.80", text(out, R.id.ac_outinvoice_money))
        // the form: a title, the contact's details and an 18-digit ID number, and a company's tax number
        clicked(out.findViewById(R.id.ac_outinvoice_next))
        // The form checks the title first and stops at the first empty field with a toast.
        assertEquals("请填写发票抬头", latestToast())
        type(out, R.id.ac_outinvoice_type_frim_head, "李四")
        type(out, R.id.ac_outinvoice_linkman, "李四")
        type(out, R.id.ac_outinvoice_linkphone, "13900000000")
        type(out, R.id.ac_outinvoice_linkemail, "li@example.com")
        // This ID has 17 digits, one short of the 18 the form needs, so the ID check toasts even
        // though every other field is filled.
        type(out, R.id.ac_outinvoice_IdCard, "14010519900101123")
        clicked(out.findViewById(R.id.ac_outinvoice_next))
        assertEquals("请填写身份证号码", latestToast())
        type(out, R.id.ac_outinvoice_IdCard, "140105199001011234")
        // Switching to a company title makes the tax number required. With it empty, the confirm
        // dialog is not shown.
        clicked(out.findViewById(R.id.ac_outinvoice_type_frimT))
        clicked(out.findViewById(R.id.ac_outinvoice_next))
        assertEquals("请填写纳税人识别号", latestToast())
        assertNull(out.dialog<OutInvoiceHintDialog>())
        // a personal invoice needs no tax number
        clicked(out.findViewById(R.id.ac_outinvoice_type_persT))
        clicked(out.findViewById(R.id.ac_outinvoice_next))
        val hint = out.dialog<OutInvoiceHintDialog>()!!.requireView()
        assertEquals("个人", item(hint.findViewById(R.id.dialog_outinvoice_type)))
        assertEquals(View.GONE, hint.findViewById<View>(R.id.dialog_outinvoice_tax).visibility)
        assertEquals("共计1个行程", item(hint.findViewById(R.id.dialog_outinvoice_istrip)))
    }
}
