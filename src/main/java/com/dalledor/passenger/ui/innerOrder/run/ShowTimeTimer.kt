/*
 * Counts down the driver's remaining free wait as a mm:ss label on a map marker at the order's
 * start point, then hands over to a count-up DriverWaitTimer. Each tick re-renders the label into
 * a bitmap and creates the marker if it is missing or removed, or otherwise replaces its icon. On
 * finish, and only when the order state is 4, the activity's three timers and its marker are
 * cleared. A one-hour DriverWaitTimer then starts, offset by how long ago the free wait ended.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import cn.kt.baselib.utils.log
import cn.velviren.amaplib.util.convertViewToBitmap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MarkerOptions
import com.dalledor.passenger.R
import kotlin.jvm.internal.Ref

class ShowTimeTimer : CountDownTimer {
    private var rawTime: Long = 0L//显示在地图上的时长
    private var thisTime: Long//显示在地图上的时长
    private var activity: RunOrderActivity//运行订单页面

    constructor(activity: RunOrderActivity, rawTime: Long, thisTime: Long, millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval) {
        this.activity = activity
        this.thisTime = thisTime
        this.rawTime = rawTime
    }

    override fun onFinish() {
        log(this, "显示倒计时 onFinish orderBeanUtils.state == ${activity.orderBeanUtils.state}")
        if (activity.orderBeanUtils.state == 4) {
            //马上倒计时
            this.activity.isStartTimer?.cancel()
            this.activity.downTimer?.cancel()
            this.activity.justTimer?.cancel()
            this.activity.driverWaite?.remove()
            this.activity.isStartTimer = null
            this.activity.downTimer = null
            this.activity.justTimer = null
            this.activity.driverWaite = null

            log(activity,"正计时器")
            //启动正计时
            var justTime = Ref.LongRef()//定义指示器，显示在地图上的时长
            justTime.element = 60 * 60 * 1000.toLong()//显示一小时则执行 正计时
            var nowTime = System.currentTimeMillis()
            var rawTime: Long = 0//计时器开始时间
            // The free period ends orderWaitFreeMin minutes after waitTimeDriver, or, for
            // appointment orders (isAppointmentOrder 1), after the later of waitTimeDriver and
            // ridingTime. These values are treated as epoch milliseconds, since the result is
            // subtracted from System.currentTimeMillis().
            rawTime = if (activity.orderBeanUtils.isAppointmentOrder == 1) {
                //是预约 如果司机等待小于乘车
                if (activity.orderBeanUtils.waitTimeDriver < activity.orderBeanUtils.ridingTime) {
                    activity.orderBeanUtils.ridingTime + activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000
                } else {
                    activity.orderBeanUtils.waitTimeDriver + activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000
                }
            } else {
                //不是预约
                activity.orderBeanUtils.waitTimeDriver + activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000
            }
            log(activity,"正计时器 rawTime = $rawTime")
            val nowRawTime = Ref.LongRef()
            // Example: if the free wait ended at waitTimeDriver + 300,000 and now is
            // waitTimeDriver + 360,000, the offset is 60,000, so the count-up's first label reads
            // about "01:00".
            nowRawTime.element = nowTime - rawTime//我得到开始计时的原始时区
            this.activity.driverWaite?.remove()
            this.activity.justTimer = DriverWaitTimer(this.activity, justTime.element, nowRawTime.element, justTime.element, 1000)
            this.activity.justTimer?.start()
        }

    }

    override fun onTick(millisUntilFinished: Long) {

        // hour holds whole minutes and mi the leftover seconds: 125,500 ms gives 125 s, so the
        // label is "02:05", and 100 minutes or more show three digits.
        val hour: Long = (millisUntilFinished / 1000) / 60//剩余分钟
        val mi: Long = (millisUntilFinished / 1000) % 60//剩余秒数
        val timeS: String = "" + (if (hour < 10) "0$hour" else hour.toString()) + ":" + (if (mi < 10) "0$mi" else mi.toString())
        val view_mark_driverwait_time = View.inflate(activity.act, R.layout.view_mark_driverwait_time, null)
        val tvCenter = view_mark_driverwait_time.findViewById<TextView>(R.id.view_mark_dw_time)
        tvCenter.text = timeS
        if (this.activity.driverWaite == null || this.activity.driverWaite?.isRemoved == true) {
            val startLatLng = this.activity.orderBeanUtils.startLatLng
            val bitmap = convertViewToBitmap(view_mark_driverwait_time)
            val markerOption: MarkerOptions = MarkerOptions().position(startLatLng).draggable(true).apply {
                icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            }
            markerOption.anchor(0.5f, -0.5f)
            this.activity.driverWaite = this.activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.addMarker(markerOption)
        } else {
            this.activity.runOnUiThread {
                val bitmap = convertViewToBitmap(view_mark_driverwait_time)
                this.activity.driverWaite?.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
            }
        }
    }
}
