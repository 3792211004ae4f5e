/*
 * Draws a driving route search result onto the running order's map view. When a drive search
 * returns with code 1000, the handler clears the map and draws the first returned path as a
 * traffic-coloured overlay. It then fits the camera to that route and adds start and end markers
 * at the order's departure and destination coordinates. The markers are added after the clear and
 * outside the route branch, so they appear even when no path was found. Any other code leaves the
 * map as it was, and bus, ride and walk results are ignored.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.view.View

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
 * The activity supplies the map view, looked up by R.id.view_mapview_top at each use, and
 * orderBeanUtils, whose coordinates place the markers.
 */
class OrderUtlisRouteListener1(private val activity: RunOrderActivity):RouteSearch.OnRouteSearchListener{
    override fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {
        if (rCode == 1000) {
            val mapView: MapView? = activity.findViewById(R.id.view_mapview_top)
            mapView?.let {
                var context = activity
                // Clearing first removes what an earlier callback drew, so repeated searches
                // replace the route and markers rather than stacking them.
                mapView.map.clear()
                if (result != null) {
                    // An empty or missing path list draws no route and shows the no-data toast
                    // below instead.
                    if (result.paths != null && result.paths.size > 0) {
                        // Only the first path is drawn, and any alternatives in the list are
                        // ignored.
                        val drivePath = result.paths[0]
                        // A null first path leaves the overlay null, so the calls below are
                        // skipped and no toast is shown.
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
                        // Moves the camera so the whole drawn route is in view.
                        drivingRouteOverlay?.zoomToSpan()

                    } else {
                        ToastUtil.show(context, "对不起，没有搜索到相关数据！")
                    }
                }
            }

            //以下添加标点======================================================================
            //添加起始点
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.apply {
                // Departure coordinates from the activity's order, read back through
                // MarkDataBean's lat and lng.
                var mPlanBeanUtils = MarkDataBean(
                    activity.orderBeanUtils.depLat,
                    activity.orderBeanUtils.depLon
                )
                // The inflated start layout, turned into a bitmap, becomes the icon, and
                // draggable(true) lets the marker be dragged.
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
                // Built the same way as the start marker, but at the destination coordinates and
                // with the end layout.
                var mPlanBeanUtils = MarkDataBean(
                    activity.orderBeanUtils.destLat,
                    activity.orderBeanUtils.destLon
                )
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
     * Only driving searches are drawn, so this listener does nothing for the other search kinds.
     */
    override fun onBusRouteSearched(result: BusRouteResult?, rCode: Int) {
    }

    override fun onRideRouteSearched(result: RideRouteResult?, rCode: Int) {
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, rCode: Int) {
    }
}
