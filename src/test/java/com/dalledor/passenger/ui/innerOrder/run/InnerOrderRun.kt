package com.dalledor.passenger.ui.innerOrder.run

import android.view.View
import android.widget.TextView
import com.dalledor.passenger.models.RunOrderBean
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import standin.backend.Backend
import standin.backend.InnerOrderPaths

/**
 * The run screen of an in-city order as CreateOrderFragment leaves it: the order the backend created from the
 * posted ride held in RunOrderBeanUtils, then RunOrderActivity started without extras. [poll] is the screen coming
 * back to the front (onResume asks the backend for the order again).
 */
class InnerOrderRun(val waitFor: (() -> Boolean) -> Unit, role: String = "passenger") {
    val id: String
    val controller: ActivityController<RunOrderActivity>
    val run: RunOrderActivity get() = controller.get()

    init {
        EventBus.getDefault().removeAllStickyEvents()
        val sent = JsonParser.parseString("""{"vehicleTypeIds":"1","passengerRole":"$role","cityId":"c-140100",
            "cityCode":"140100","cityName":"太原市","depAddress":"五一广场","depLat":"37.865","depLon":"112.563",
            "destAddress":"太原南站","destLat":"37.769","destLon":"112.612","ridingTime":"","isAppointmentOrder":"0"}""")
        val answer = Backend.handlers["passenger/order/inner/create"]!!(
            Backend.Call("passenger/order/inner/create", sent.asJsonObject, emptyMap(), ""))
        val order = Gson().fromJson(JsonParser.parseString(answer).asJsonObject["data"], RunOrderBean::class.java)
        id = order.id
        InnerOrderPaths.order(id)["createTime"] = System.currentTimeMillis() - 60_000 // past the create animation
        RunOrderBeanUtils.get().setData(order)
        controller = Robolectric.buildActivity(RunOrderActivity::class.java).setup()
        waitFor { panel("Wait") != null }
    }

    fun panel(tag: String) = run.supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isAdded && it.view != null }

    fun text(tag: String, viewId: Int) = panel(tag)!!.requireView().findViewById<TextView>(viewId).text.toString()

    fun infoCalls() = Backend.calls.count { it.path == "passenger/order/inner/info" }

    /** The backend moves the order to [state]; the rider comes back to the screen, which shows panel [tag]. */
    fun moveTo(state: Int, tag: String) {
        InnerOrderPaths.moveInnerOrder(id, state)
        poll()
        waitFor { panel(tag) != null && RunOrderBeanUtils.get().state == state }
    }

    fun poll() {
        val before = infoCalls()
        controller.pause().resume()
        waitFor { infoCalls() > before }
    }

    fun click(tag: String, viewId: Int) {
        panel(tag)!!.requireView().findViewById<View>(viewId).performClick()
        waitFor { true } // the tap's handler is posted to the main looper
    }
}
