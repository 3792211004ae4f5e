/*
 * Reacts to a location permission result. If the permission is granted, it styles the my-location
 * marker with a blue dot, a transparent radius fill and a zero-width stroke. It then applies a
 * location mode derived from locationType, disables the map's own location button and enables the
 * location layer. If the permission is refused, it shows one of two long toasts, chosen by whether
 * a rationale should still be shown.
 */
package com.dalledor.passenger.ui.main.fragment

import android.app.Activity
import android.widget.Toast

import cn.velviren.amaplib.R

import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MyLocationStyle
import com.tbruyelle.rxpermissions2.Permission

import io.reactivex.functions.Consumer

class InitLocationConsumer2(private val mapView: MapView, private val activity: Activity, private val locationType: Int) : Consumer<Permission> {

    override fun accept(permission: Permission) {
        if (permission.granted) {
            val myLocationStyle1 = MyLocationStyle().run {
                myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot))
                radiusFillColor(activity.getColor(android.R.color.transparent))
                strokeWidth(0.0f)
            }
            // The mapping is identity for 0 to 4 and rotates the next three: 5 gives 6, 6 gives 7
            // and 7 gives 5. For example, locationType 7 yields mode 5, and anything outside 0 to
            // 7 yields 0.
            this.mapView.map.setMyLocationStyle(when (locationType) {
                0 -> myLocationStyle1.myLocationType(0)
                1 -> myLocationStyle1.myLocationType(1)
                2 -> myLocationStyle1.myLocationType(2)
                3 -> myLocationStyle1.myLocationType(3)
                4 -> myLocationStyle1.myLocationType(4)
                5 -> myLocationStyle1.myLocationType(6)
                6 -> myLocationStyle1.myLocationType(7)
                7 -> myLocationStyle1.myLocationType(5)
                else -> myLocationStyle1.myLocationType(0)
            })
            with(mapView.map.uiSettings) {
                isMyLocationButtonEnabled = false
            }
            //开启定位图层
            mapView.map.isMyLocationEnabled = true
        } else {
            // Permission is denied
            if (permission.shouldShowRequestPermissionRationale) {
                Toast.makeText(activity, "由于没有定位权限,地图无法展示位置信息", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(activity, "由于拒绝访问定位权限,地图无法展示位置信息", Toast.LENGTH_LONG).show()
            }
        }
    }

}
