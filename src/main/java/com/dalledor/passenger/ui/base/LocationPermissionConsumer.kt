/*
 * Handles the result of a location permission request for an AMap MapView. When permission is
 * granted, it builds a blue-dot location style with a transparent accuracy fill and no stroke, and
 * picks the dot's behaviour from locationType. It then hides the built-in location button and
 * turns the location layer on. When permission is refused, it shows a long toast whose text
 * depends on whether the system would still show a rationale.
 */
package com.dalledor.passenger.ui.base

import android.app.Activity
import android.widget.Toast

import cn.velviren.amaplib.R

import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MyLocationStyle
import com.tbruyelle.rxpermissions2.Permission

import io.reactivex.functions.Consumer

class LocationPermissionConsumer<T>(private val mapView: MapView, private val activity: Activity, private val locationType: Int) : Consumer<Permission> {
    override fun accept(permission: Permission) {
        if (permission.granted) {
            with(MyLocationStyle()) {
                myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot))
                radiusFillColor(activity.getColor(android.R.color.transparent))
                strokeWidth(0F)
                // 按传入的定位模式选择定位蓝点的展示方式
                mapView.map.myLocationStyle = when (locationType) {
                    // Codes outside 0..7 fall back to show-only, so 9 behaves like 0. The icon,
                    // fill and stroke set above apply in every branch.
                    0 -> myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW)
                    1 -> myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
                    2 -> myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW)
                    3 -> myLocationType(MyLocationStyle.LOCATION_TYPE_MAP_ROTATE)
                    4 -> myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE)
                    5 -> myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER)
                    6 -> myLocationType(MyLocationStyle.LOCATION_TYPE_MAP_ROTATE_NO_CENTER)
                    7 -> myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
                    else -> myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW)
                }
            }
            with(mapView.map.uiSettings) {
                isMyLocationButtonEnabled = false//是否显示定位按钮
            }
            mapView.map.isMyLocationEnabled = true//显示定位层并且可以触发定位
        } else if (permission.shouldShowRequestPermissionRationale) {
            // The rationale flag is true when the user denied the permission without choosing
            // never-ask-again, so a later request can still be granted.
            Toast.makeText(activity, "由于没有定位权限,地图无法展示位置信息", Toast.LENGTH_LONG).show()
        } else {
            // Reached on denial when no rationale would be shown, which is usually a permanent
            // refusal.
            Toast.makeText(activity, "由于拒绝访问定位权限,地图无法展示位置信息", Toast.LENGTH_LONG).show()
        }
    }

}
