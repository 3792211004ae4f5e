/*
 * Draws a driving route result on the running order's map, keeps the overlay on the activity and
 * turns on the map's own-location display. On code 1000 it clears the map, draws the first path
 * with traffic colours, stores that overlay in activity.showDrivingRoute and sets
 * activity.driverMarker to null. It then adds start and end markers at the order's departure and
 * destination. After the markers it draws a dashed line from the app's stored position to the
 * order's start point and applies a location style with a blue dot icon. Unlike the other
 * listeners it does not move the camera to fit the route.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.graphics.Color
import android.view.View

import cn.kt.baselib.utils.log
import cn.velviren.amaplib.mapViewUtlis.DrivingRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.util.ToastUtil
import cn.velviren.amaplib.util.convertViewToBitmap

import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.MarkDataBean

/**
 * Takes its map view and order data from the activity, and the map is looked up again by
 * R.id.view_mapview_top for each drawing stage.
 */
class OrderUtlisRouteListener2(private val activity: RunOrderActivity):RouteSearch.OnRouteSearchListener{
    override fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {
        if (rCode == 1000) {
            val mapView: MapView? = activity.findViewById(R.id.view_mapview_top)
            mapView?.let {
                var context = activity
                // Clearing removes the previous route, markers and dashed line, so each search
                // returning code 1000 redraws from scratch.
                mapView.map.clear()
                mapView.log("showRouteResult  清除地图")
                // A null result or null path list skips the route without any toast, and only an
                // empty list reaches the no-data toast.
                if (result?.paths != null) {
                    if (result.paths.size > 0) {
                        // Only the first path is used.
                        val drivePath = result.paths[0]
                        var drivingRouteOverlay = drivePath?.let {
                            DrivingRouteOverlay(
                                context,
                                mapView.map,
                                it,
                                result.startPos,
                                result.targetPos,
                                null
                            )
                        }
                        drivingRouteOverlay?.setNodeIconVisibility(false) //设置节点marker是否显示
                        drivingRouteOverlay?.setIsColorfulline(true) //是否用颜色展示交通拥堵情况
                        drivingRouteOverlay?.addToMap()
                        // Stored only when an overlay was built, so a search with no path keeps
                        // whatever the activity held before.
                        drivingRouteOverlay?.let { activity.showDrivingRoute = it }

                    } else {
                        ToastUtil.show(context, "对不起，没有搜索到相关数据！")
                    }
                }
            }

            // Set to null whenever the code is 1000, after the clear and whether or not a path was
            // drawn.
            activity.driverMarker = null
            //以下添加标点======================================================================
            //添加起始点
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.apply {
                var mPlanBeanUtils = MarkDataBean(
                    activity.orderBeanUtils.depLat,
                    activity.orderBeanUtils.depLon
                )
                // The start marker uses the inflated start layout as its bitmap icon and can be
                // dragged.
                val markerOption = MarkerOptions()
                    .position(LatLng(mPlanBeanUtils.lat, mPlanBeanUtils.lng))
                    .draggable(true)
                    .icon(
                        BitmapDescriptorFactory
                            .fromBitmap(
                                View.inflate(
                                    activity,
                                    R.layout.view_orderrun_start,
                                    null
                                ).convertViewToBitmap()
                            )
                    )
                addMarker(markerOption)
            }

            //添加结束点
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.apply {
                var mPlanBeanUtils = MarkDataBean(
                    activity.orderBeanUtils.destLat,
                    activity.orderBeanUtils.destLon
                )
                // The end marker is built the same way, at the destination and with the end
                // layout.
                val markerOption = MarkerOptions()
                    .position(LatLng(mPlanBeanUtils.lat, mPlanBeanUtils.lng))
                    .draggable(true)
                    .icon(
                        BitmapDescriptorFactory
                            .fromBitmap(
                                View.inflate(
                                    activity,
                                    R.layout.view_orderrun_end,
                                    null
                                ).convertViewToBitmap()
                            )
                    )
                addMarker(markerOption)
            }

            //画一条线
            activity.findViewById<MapView>(R.id.view_mapview_top).map.apply {
                // The dashed line is 7 wide and opaque near-black (alpha 255, RGB 1, 1, 1), and it
                // runs from MyApplication.lat and lon to orderBeanUtils.startLatLng rather than
                // from the departure coordinates used for the start marker.
                addPolyline(
                    PolylineOptions()
                        .add(LatLng(MyApplication.lat, MyApplication.lon), activity.orderBeanUtils.startLatLng)
                        .width(7f)
                        .setDottedLine(true) //设置虚线
                        .color(Color.argb(255, 1, 1, 1))
                )
            }
            //展示自己位置
            val myStyle = MyLocationStyle().apply {
                // The blue dot resource replaces the default location icon.
                myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot))
                myLocationType(4)
                // 5 * 1000L gives 5000 milliseconds between location updates.
                interval(5 * 1000L)
                // A transparent fill leaves the inside of the accuracy circle unpainted.
                radiusFillColor(activity.getColor(android.R.color.transparent))
            }
            // The style is handed to the map before location display is enabled on the next line.
            activity.findViewById<MapView>(R.id.view_mapview_top).map.setMyLocationStyle(myStyle)
            activity.findViewById<MapView>(R.id.view_mapview_top).map.setMyLocationEnabled(true)
            myStyle.showMyLocation(true)
        }
    }

    /**
     * Non-driving search results are ignored.
     */
    override fun onBusRouteSearched(result: BusRouteResult?, rCode: Int) {
    }

    override fun onRideRouteSearched(result: RideRouteResult?, rCode: Int) {
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, rCode: Int) {
    }
}
