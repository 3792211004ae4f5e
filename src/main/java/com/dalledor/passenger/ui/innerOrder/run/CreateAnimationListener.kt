/*
 * Reacts to the end of GIF animations on the run-order screen. When the creation GIF finishes,
 * CreateAnimationListener swaps the bottom area from the animation to a frame that hosts
 * OrderWaitFragment. It also freezes and clears the top map, starts the radar rings and centres
 * the camera on the order's departure point. ConfirmAnimationListener chains the confirm GIFs so
 * each one starts only when the previous one completes; the second listener is attached from
 * inside the first callback.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.innerOrder.fragment.OrderWaitFragment
import com.dalledor.passenger.widget.RadarLayout
import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Holds the activity only to reach its views, order data and fragment manager. Several lookups are
 * not null-checked, so the layout must contain these ids when the callback fires.
 */
class CreateAnimationListener(private val activity: RunOrderActivity) : AnimationListener {
    override fun onAnimationCompleted(p0: Int) {

        activity.findViewById<View>(R.id.activity_run_bottom_crwateAni).gone()
        activity.findViewById<FrameLayout>(R.id.activity_runo_botton_ll).visible()
        // All four gesture types are switched off so the passenger cannot pan, zoom, tilt or
        // rotate away from the departure view set below. The ?. calls skip this step when the map
        // view is absent.
        activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.apply {
            with(uiSettings) {
                isScrollGesturesEnabled = false
                isZoomGesturesEnabled = false
                isTiltGesturesEnabled = false
                isRotateGesturesEnabled = false
            }
        }
        // Clearing removes every marker and overlay drawn earlier, before the radar and the
        // location marker layout take over.
        activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.clear()

        activity.findViewById<View>(R.id.activity_runo_arrive_title).gone()
        // The radar is given the main theme colour and three rings, and is started only after both
        // are set.
        activity.findViewById<RadarLayout>(R.id.activity_runo_radar).setColor(activity.resources.getColor(R.color.color_main))
        activity.findViewById<RadarLayout>(R.id.activity_runo_radar).setCount(3)
        activity.findViewById<RadarLayout>(R.id.activity_runo_radar).start()

        activity.findViewById<RelativeLayout>(R.id.activity_runo_locmarkerLL).visible()

        activity.findViewById<MapView>(R.id.view_mapview_top)?.apply {
            val lastD = LatLng(activity.orderBeanUtils.depLat, activity.orderBeanUtils.depLon)
            // The camera is placed at zoom 16, tilt 30 and bearing 30 over depLat/depLon.
            this.map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(lastD, 16f, 30f, 30f)))
        }

        // commitAllowingStateLoss lets the fragment swap go through even if the callback arrives
        // after the activity has saved its state.
        activity.supportFragmentManager.beginTransaction().replace(R.id.activity_runo_botton_ll, OrderWaitFragment(), "Wait").commitAllowingStateLoss()
    }

}

/**
 * Plays the address-confirm GIFs in turn: when the first ends, the second is shown on
 * ac_create_ta_gif2, and when that ends, the third on ac_create_ta_gif3.
 */
class ConfirmAnimationListener(
    private val activity: RunOrderActivity,
    private val gifDrawable2: GifDrawable,
    private val gifDrawable3: GifDrawable
) : AnimationListener {

    override fun onAnimationCompleted(loopNumber: Int) {
        // reset() rewinds the drawable so the next GIF starts from its first frame.
        gifDrawable2.reset()
        activity.findViewById<GifImageView>(R.id.ac_create_ta_gif2)
                .setImageDrawable(gifDrawable2)
        gifDrawable2.addAnimationListener(object : AnimationListener {
            override fun onAnimationCompleted(loopNumber: Int) {
                gifDrawable3.reset()
                activity.findViewById<GifImageView>(R.id.ac_create_ta_gif3)
                        .setImageDrawable(gifDrawable3)
            }
        })
    }
}
