/*
 * Drives the countdown for waiting on the passenger on the run-order screen. While it runs, each
 * tick redraws a wait marker at the order's start point. When it ends on an order in state 4, it
 * hands over to ShowTimeTimer if the free waiting period has more than a second left. Otherwise it
 * cancels every timer and marker held by the activity and starts DriverWaitTimer, which counts the
 * waiting time past the free period. The activity fields isStartTimer, downTimer, justTimer and
 * driverWaite are shared with those timers and replaced here.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.os.CountDownTimer
import android.view.View
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.velviren.amaplib.util.convertViewToBitmap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MarkerOptions
import com.dalledor.passenger.R
import kotlin.jvm.internal.Ref

class OrderCountdownTimer(private val activity: RunOrderActivity, private val waitShowTime: Long, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        // In any other order state the countdown ends with no follow-up timer.
        if (activity.orderBeanUtils.state == 4) {
            // This is the free-wait deadline in milliseconds: ridingTime plus the free minutes
            // times 60,000. With ridingTime 1,000,000 and 5 free minutes it is 1,300,000. At a
            // current time of 1,200,000, 100,000 ms remain and ShowTimeTimer runs for 99,999 ms.
            var rawTime = activity.orderBeanUtils.ridingTime + activity.orderBeanUtils.orderWaitFreeMin * 60_000
            val tempTimeLong = Ref.LongRef()
            tempTimeLong.element = System.currentTimeMillis()
            activity.driverWaite?.remove()
            // More than one second must remain; at 1000 ms or less the count-up branch runs
            // instead.
            if (rawTime - tempTimeLong.element > 1000) {
                activity.downTimer = ShowTimeTimer(activity, rawTime, tempTimeLong.element, rawTime - tempTimeLong.element - 1, 1000)
                activity.downTimer?.start()
            } else {
                activity.isStartTimer?.cancel()
                activity.downTimer?.cancel()
                activity.justTimer?.cancel()
                activity.driverWaite?.remove()
                activity.apply {
                    isStartTimer = null
                    downTimer = null
                    justTimer = null
                    driverWaite = null
                }
                activity.log("正计时器")
                val maxTimeLong = Ref.LongRef()
                // The count-up limit is 3,600,000 ms, one hour.
                maxTimeLong.element = 60 * 1000 * 60L
                val curTime = System.currentTimeMillis()
                // For appointment orders, the later of waitTimeDriver and ridingTime marks where
                // free waiting began. Other orders always use waitTimeDriver.
                rawTime = if (activity.orderBeanUtils.isAppointmentOrder == 1) {
                    if (activity.orderBeanUtils.waitTimeDriver < activity.orderBeanUtils.ridingTime) {
                        activity.orderBeanUtils.ridingTime + activity.orderBeanUtils.orderWaitFreeMin * 60_000
                    } else {
                        activity.orderBeanUtils.waitTimeDriver + activity.orderBeanUtils.orderWaitFreeMin * 60_000
                    }
                } else {
                    activity.orderBeanUtils.waitTimeDriver + activity.orderBeanUtils.orderWaitFreeMin * 60_000
                }
                activity.log("正计时器 rawTime = $rawTime")
                val tempTimeLong = Ref.LongRef()
                // This is the time already spent past the free period, passed to DriverWaitTimer
                // as its starting offset. For example, a deadline of 1,300,000 at a current time
                // of 1,360,000 gives 60,000.
                tempTimeLong.element = curTime - rawTime
                activity.driverWaite?.remove()
                activity.justTimer = DriverWaitTimer(activity, maxTimeLong.element, tempTimeLong.element, maxTimeLong.element, 1000)
                activity.justTimer?.start()
            }
        }
    }

    override fun onTick(p0: Long) {
        // The marker bitmap is rebuilt from the layout on every tick with its top section hidden.
        // The previous marker is removed first, so only one wait marker stays on the map.
        val v = View.inflate(activity.act, R.layout.view_mark_driverwait_time, null)
        v.findViewById<View>(R.id.view_mark_dw_top).gone()
        val bitmap = v.convertViewToBitmap()

        val centerPointF = activity.orderBeanUtils.startLatLng
        activity.driverWaite?.remove()
        activity.driverWaite = activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.addMarker(MarkerOptions().position(centerPointF).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).apply {
            // The negative vertical anchor shifts the icon downward from the start point.
            anchor(0.5f, -0.5f)
        })
    }
}
