/*
 * Does the same work as DriverToStartingRouteListener: it draws the driver's route to the pickup
 * point, the departure marker and the car marker, then fits the camera to the driver and the
 * departure point. The difference is that this listener keeps its own departure marker and removes
 * it before adding a new one, so repeated callbacks on one instance do not stack departure
 * markers. The route overlay lives in activity.showDrivingRoute and the car marker in
 * activity.driverMarker, both shared with other listeners, while the departure marker belongs only
 * to this instance. A new instance starts with no marker, so it cannot remove one that an earlier
 * instance added.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.velviren.amaplib.mapViewUtlis.DrivingRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.util.ToastUtil
import cn.velviren.amaplib.util.convertViewToBitmap

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.dalledor.passenger.R
import com.dalledor.passenger.models.MarkDataBean
import com.dalledor.passenger.models.RunOrderBean

/**
 * lat and lon are the driver's position as strings, parsed on each use.
 */
class DriverToStartingRouteListenerAlt(private val activity: RunInterOrderActivity, private val lat: String?, private val lon: String?):RouteSearch.OnRouteSearchListener {

    /**
     * Null until the first successful callback; holds only the marker this instance added.
     */
    private var departureMarker: Marker? = null

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        if (errorCode == 1000) {
            // The stored route overlay is removed here; the previous departure marker is
            // removed before a new one is added.
            activity.showDrivingRoute?.removeFromMap() //把覆盖物从地图上移除掉
            activity.findViewById<MapView>(R.id.view_mapview_top)?.let {mapView->
                val context = activity as Context
                val baiduMap = mapView.map
                if (result?.paths != null) {
                    // An empty paths list draws nothing and shows the no-data toast.
                    if (result.paths.size > 0) {
                        // Only the first path is drawn.
                        val drivePath = result.paths[0]
                        if (drivePath != null) {
                            val drivingRouteOverlay = DrivingRouteOverlay(context, baiduMap, drivePath, result.startPos, result.targetPos, null)
                            drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                            drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况
                            drivingRouteOverlay.addToMap() //把覆盖物添加至地图
                            activity.showDrivingRoute = drivingRouteOverlay
                        }
                    } else {
                        ToastUtil.show(context, "对不起，没有搜索到相关数据！")
                    }
                }
            }

            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.let {map->
                val markDataBean = MarkDataBean(activity.orderBeanUtils as RunOrderBean)
                val view = View.inflate(activity, R.layout.view_mark_start,null)
                val textView = view.findViewById<TextView>(R.id.view_orderwindow_text)
                textView.text = markDataBean.address.toString()

                // On the first callback this is null and nothing is removed.
                departureMarker?.remove()
                departureMarker = map.addMarker(MarkerOptions()
                        .position(LatLng(markDataBean.lat, markDataBean.lng))
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(view.convertViewToBitmap()))
                )
            }


            // Move the existing car marker if it is still on the map and visible; otherwise add a
            // new one and store it in the activity.
            if (activity.driverMarker != null && activity.driverMarker?.isRemoved == false && activity.driverMarker?.isVisible == true){
                activity.carMove(activity.driverMarker, LatLng(lat?.toDouble() ?: 0.0, lon?.toDouble() ?: 0.0))
            }else{
                activity.driverMarker = activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.addMarker(MarkerOptions()
                    .position(LatLng( lat?.toDouble() ?: 0.0, lon?.toDouble() ?: 0.0))
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(View.inflate(activity, R.layout.view_orderrun_driver,null).convertViewToBitmap()))
                )
                // Keeps the car drawn above the route and the departure marker.
                activity.driverMarker?.setToTop()
            }

            // If lat or lon is null, 0.0 is used, so the bounds stretch out to that coordinate.
            val b: LatLngBounds = LatLngBounds.builder()
                .include(LatLng(lat?.toDouble() ?: 0.0, lon?.toDouble() ?: 0.0))
                .include(LatLng(activity.orderBeanUtils.depLat, activity.orderBeanUtils.depLon))
                .build()
            // Fits both points on screen with 380 pixels of padding.
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(b, 380))
        }
    }

    /**
     * Only drive results are handled; these callbacks do nothing.
     */
    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
    }

}
