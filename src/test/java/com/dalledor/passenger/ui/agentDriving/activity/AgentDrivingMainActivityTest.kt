package com.dalledor.passenger.ui.agentDriving.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.CancelOrderDialog
import com.dalledor.passenger.models.event.AdcOrderCancelBean
import com.dalledor.passenger.ui.agentDriving.fragment.ADCancelFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend

/**
 * Designated driver, as far as the app's code carries it: HomeFragment's 代驾 tab (where the city offers
 * it, for a rider with a token) opens AgentDrivingMainActivity, its panel opens AgentDrivingRunActivity, and a cancel
 * request from the trip opens CancelOrderDialog, whose customer-service choice calls the service line.
 */
class AgentDrivingMainActivityTest : AppTest() {

    private fun <T : DialogFragment> AgentDrivingRunActivity.dialog(tag: String): T? {
        shadowOf(mainLooper).idle()
        @Suppress("UNCHECKED_CAST") return supportFragmentManager.findFragmentByTag(tag) as T?
    }

    @Test
    fun panelOpensTheTripWhoseCancelRequestAsksFirstAndCallsService() {
        loggedIn()
        // a city whose tabs offer the designated driver (appIsOpen 0); its tab opens the service instead of a page
        Backend.handlers["passenger/displayOrder/passengerSelectDisplayOrder"] = { Backend.ok(listOf(
            mapOf("displayOrderName" to "市内", "displayOrderType" to 2, "appIsOpen" to 0),
            mapOf("displayOrderName" to "代驾", "displayOrderType" to 5, "appIsOpen" to 0))) }
        val home = openHome()
        ((home.findViewById<ViewGroup>(R.id.home_bottom_tab).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        val main = follow(home) as AgentDrivingMainActivity
        assertEquals("代驾用车", main.findViewById<TextView>(R.id.tv_title).text.toString())
        main.findViewById<View>(R.id.home_bottom_end_bg).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val run = follow(main) as AgentDrivingRunActivity

        val state = run.supportFragmentManager.findFragmentByTag("PickUp") as ADCancelFragment
        assertEquals("订单已取消!", state.requireView().findViewById<TextView>(R.id.view_orderuppass_hint).text.toString())
        assertEquals("重新下单", state.requireView().findViewById<TextView>(R.id.view_oderBButton_text2).text.toString())

        // what ADRunFragment's cancel control posts
        EventBus.getDefault().post(AdcOrderCancelBean())
        val ask = run.dialog<CancelOrderDialog>("Canael")!!
        assertEquals("您已成功下单，如果取消订单需要重新寻找司机， 可能耽误您的行程，建议尽量不取消。",
            ask.requireView().findViewById<TextView>(R.id.dialog_cancelorder_content).text.toString())
        // the service line the app loaded at the start (stubs/backend/passenger/auth/dict.json), else service_phone
        val service = MyApplication.instance?.mAppBaseData?.customerService ?: run.getString(R.string.service_phone)
        ask.requireView().findViewById<View>(R.id.dialog_cancelorder_service).performClick()
        val call = run.dialog<DialogFragment>("callPhone")!!
        assertEquals("拨打平台客服电话\n$service",
            call.requireView().findViewById<TextView>(R.id.tv_content).text.toString())
        call.requireView().findViewById<View>(R.id.tv_right).performClick()
        val dial = shadowOf(run).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:$service", dial.action to dial.dataString)

        // confirming the cancel closes the dialog; the app's cancelOrder() sends nothing
        val calls = Backend.calls.size
        ask.requireView().findViewById<View>(R.id.dialog_cancelorder_right).performClick()
        assertNull(run.dialog<CancelOrderDialog>("Canael"))
        assertEquals(calls, Backend.calls.size)
    }
}
