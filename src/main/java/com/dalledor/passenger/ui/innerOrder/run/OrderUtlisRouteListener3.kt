/*
 * Draws a driving route result on the running order's map and keeps the overlay on the activity.
 * On code 1000 it clears the map, draws the first returned path with traffic colours, fits the
 * camera to it and stores it in activity.showDrivingRoute. It then sets activity.driverMarker to
 * null and adds start and end markers at the order's departure and destination, even when no path
 * was drawn. Other codes change nothing, and non-driving results are ignored.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.view.View

import cn.kt.baselib.utils.log
import cn.velviren.amaplib.mapViewUtlis.DrivingRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.util.ToastUtil
import cn.velviren.amaplib.util.convertViewToBitmap

import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.dalledor.passenger.R
import com.dalledor.passenger.models.MarkDataBean

/**
 * Each map lookup goes through the activity's R.id.view_mapview_top, and if the view is absent,
 * the safe calls skip that drawing block.
 */
class OrderUtlisRouteListener3(private val activity: RunOrderActivity):RouteSearch.OnRouteSearchListener{
    override fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {
        if (rCode == 1000) {
            val mapView: MapView? = activity.findViewById(R.id.view_mapview_top)
            mapView?.let {
                var context = activity
                // The clear wipes earlier drawing, so the route and markers added below replace
                // those from any earlier search.
                mapView.map.clear()
                mapView.log("showRouteResult  清除地图")
                // A null result or path list draws nothing and shows no toast, while an empty list
                // shows the no-data toast.
                if (result?.paths != null) {
                    if (result.paths.size > 0) {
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
                        // Fits the camera to the drawn route before the overlay is stored.
                        drivingRouteOverlay?.zoomToSpan()
                        // The field changes only when an overlay was built.
                        drivingRouteOverlay?.let { activity.showDrivingRoute = it }

                    } else {
                        ToastUtil.show(context, "对不起，没有搜索到相关数据！")
                    }
                }
            }

            // Set to null on each code-1000 callback, after the map clear and regardless of
            // whether a path was found.
            activity.driverMarker = null
            //以下添加标点======================================================================
            //添加起始点
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.apply {
                var mPlanBeanUtils = MarkDataBean(
                    activity.orderBeanUtils.depLat,
                    activity.orderBeanUtils.depLon
                )
                // The start marker sits at the departure coordinates, can be dragged and uses the
                // start layout, inflated and converted to a bitmap, as its icon.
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
                // The end marker is built the same way from the destination coordinates and the
                // end layout.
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
        }


    }

    /**
     * Only driving results are handled.
     */
    override fun onBusRouteSearched(result: BusRouteResult?, rCode: Int) {
    }

    override fun onRideRouteSearched(result: RideRouteResult?, rCode: Int) {
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, rCode: Int) {
    }
}
