/*
 * Draws a count-up clock of how long the driver has been waiting as a map marker at the order's
 * start point, built on Android's CountDownTimer. Each tick turns the remaining countdown into
 * elapsed time plus a fixed offset, renders the text into a bitmap, and then either creates the
 * marker or swaps its icon. The marker and the timers live on RunOrderActivity, so on finish this
 * timer cancels and nulls the activity's three timer fields and removes and nulls the marker.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.velviren.amaplib.util.convertViewToBitmap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MarkerOptions
import com.dalledor.passenger.R
import kotlin.jvm.internal.Ref

class DriverWaitTimer : CountDownTimer {
    /**
     * Milliseconds added to the elapsed time, so the clock can start partway through instead of at
     * zero.
     */
    private var rawTime: Long = 0//计时器开始时间
    /**
     * Length in ms from which onTick subtracts millisUntilFinished; the caller passes the same
     * value as millisInFuture, so the difference is the time run so far.
     */
    private var time: Long = 0//规定提示周期
    private var activity: RunOrderActivity//运行订单页面

    constructor(activity: RunOrderActivity, time: Long,rawTime1: Long, millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval) {
        this.activity = activity
        this.time = time

        this.rawTime = rawTime1
    }

    override fun onFinish() {
        this.activity.isStartTimer?.cancel()
        this.activity.downTimer?.cancel()
        this.activity.justTimer?.cancel()
        this.activity.driverWaite?.remove()
        this.activity.isStartTimer = null
        this.activity.downTimer = null
        this.activity.justTimer = null
        this.activity.driverWaite = null

    }

    /**
     * 开始计数的位置
     */

    override fun onTick(millisUntilFinished: Long) {

        // Example: time 3,600,000, millisUntilFinished 3,590,000 and rawTime 125,000 give 135 s,
        // so mi is 2, sandm 15 and hour 0, and the text is "02:15". At 3,725 s, hour is 1 and
        // minOfHour 2, which gives "1 :02:05".
        val laveTime = (this.time - millisUntilFinished + this.rawTime) / 1000//已计时的秒数
        val mi: Long = laveTime / 60//已计时的分钟
        val hour: Long = mi / 60//已计时的小时
        val sandm: Long = laveTime % 60//秒数
        val timeS: String = if (hour == 0L) {
            //正计时小于1小时
            "" + (if (mi < 10) "0$mi" else mi.toString()) + ":" + (if (sandm < 10) "0$sandm" else sandm.toString())
        } else {
            //正计时大于一小时
            val minOfHour = mi % 60
            hour.toString() + " :" + (if (minOfHour < 10) "0$minOfHour" else minOfHour.toString()) + ":" + (if (sandm < 10) "0$sandm" else sandm.toString())
        }
        val view_mark_driverwait_time = View.inflate(activity.act, R.layout.view_mark_driverwait_time, null)
        val tvCenter = view_mark_driverwait_time.findViewById<TextView>(R.id.view_mark_dw_time)
        tvCenter.text = timeS
        tvCenter.setTextColor(ContextCompat.getColor(activity.act, R.color.color_read))
        if (this.activity.driverWaite == null) {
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
