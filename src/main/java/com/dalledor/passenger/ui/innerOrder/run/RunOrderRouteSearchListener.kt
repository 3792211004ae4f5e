/*
 * Draws the planned driving route for a running order on the top map view of RunOrderActivity when
 * the AMap route search reports back. Only driving results are handled; the bus, ride and walk
 * callbacks do nothing. On a success code, the map is cleared and the first returned path is drawn
 * as a traffic-coloured overlay, with the camera fitted to it. Start and end markers are then
 * placed at the order's departure and destination coordinates from activity.orderBeanUtils. Any
 * other error code leaves the map unchanged and shows no message.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.view.View
import cn.velviren.amaplib.mapViewUtlis.DrivingRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.util.ToastUtil
import cn.velviren.amaplib.util.convertViewToBitmap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.dalledor.passenger.R
import com.dalledor.passenger.models.MarkDataBean

/**
 * 功能介绍：路线规划监听
 */
class RunOrderRouteSearchListener(private val activity: RunOrderActivity) : RouteSearch.OnRouteSearchListener {

    /**
     * Bus results are not used, so this callback does nothing.
     */
    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // Everything below depends on this check. On failure, no overlay is cleared, no route is
        // drawn and no marker is added.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            // If the map view is not found, the route step is skipped, but the marker blocks still
            // look it up again on their own.
            activity.findViewById<com.amap.api.maps.MapView>(R.id.view_mapview_top)?.apply {
                // Inside apply, this is the MapView, so the activity is captured by name to serve
                // as the Context for the overlay and the toast.
                val context = this@RunOrderRouteSearchListener.activity
                // Clearing first removes the previous route and markers, so repeated searches do
                // not stack. For the same reason, the markers must be added after this step.
                map.clear()// 清理地图上的所有覆盖物
                // When paths is null, nothing is drawn and no toast appears; only the markers
                // follow.
                if (result?.paths != null) {
                    if (result.paths?.size ?: 0 > 0) {
                        // Only the first path is drawn, and any alternative paths in the result
                        // are ignored.
                        val drivePath = result.paths[0]
                        if (drivePath != null) {
                            // The overlay draws between the result's start and target positions.
                            // The last argument is null.
                            val drivingRouteOverlay = DrivingRouteOverlay(
                                    context, map,
                                    drivePath,
                                    result.startPos,
                                    result.targetPos,
                                    null)
                            drivingRouteOverlay.setNodeIconVisibility(false)//设置节点marker是否显示
                            drivingRouteOverlay.setIsColorfulline(true)//是否用颜色展示交通拥堵情况
                            // The route is drawn first and then zoomToSpan fits the camera to it,
                            // so the view frames the whole route.
                            drivingRouteOverlay.addToMap()
                            drivingRouteOverlay.zoomToSpan()
                        }
                    } else {
                        // This toast shows only for a non-null but empty path list.
                        ToastUtil.show(context, "对不起，没有搜索到相关数据！")
                    }
                }
            }

            // The departure marker is added even when no path was drawn, as long as the search
            // code was success.
            activity.findViewById<com.amap.api.maps.MapView>(R.id.view_mapview_top)?.apply {
                // Coordinates come from the activity's order data, not from the search result, so
                // the markers can differ from the overlay's end points.
                val markData = MarkDataBean(activity.orderBeanUtils.depLat, activity.orderBeanUtils.depLon)
                val markerOption = MarkerOptions()
                val latLng = LatLng(markData.lat, markData.lng)
                // The marker icon comes from the view_orderrun_start layout, which is inflated and
                // turned into a bitmap.
                val view = View.inflate(activity, R.layout.view_orderrun_start, null)
                val markerBitmap = markerOption
                        .position(latLng)
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(view?.convertViewToBitmap()))
                this?.map?.addMarker(markerBitmap)
            }
            // The destination marker is built the same way as the departure marker, using the
            // order's destination coordinates.
            activity.findViewById<com.amap.api.maps.MapView>(R.id.view_mapview_top)?.apply {

                val markData = MarkDataBean(activity.orderBeanUtils.destLat, activity.orderBeanUtils.destLon)
                val markerOption = MarkerOptions()
                val latLng = LatLng(markData.lat, markData.lng)
                // The end icon comes from the view_orderrun_end layout.
                val view = View.inflate(activity, R.layout.view_orderrun_end, null)
                val markerBitmap = markerOption
                        .position(latLng)
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(view?.convertViewToBitmap()))
                // The marker is draggable, just like the start marker.
                this?.map?.addMarker(markerBitmap)
            }
        }
    }

    /**
     * Ride results are not used, so this callback does nothing.
     */
    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
    }

    /**
     * Walk results are not used, so this callback does nothing.
     */
    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
    }
}
