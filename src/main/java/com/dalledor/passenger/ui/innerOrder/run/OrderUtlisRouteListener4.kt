/*
 * Draws a driving route result on the running order's map. On code 1000 it clears the map, draws
 * the first returned path with traffic colours and fits the camera to it. It then adds start and
 * end markers at the order's departure and destination coordinates. The markers are placed whether
 * or not a path was found, as long as the map view exists. Nothing is stored on the activity, and
 * other codes and non-driving results leave the map unchanged.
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
 * The activity provides the map view, found by R.id.view_mapview_top, and the order coordinates in
 * orderBeanUtils.
 */
class OrderUtlisRouteListener4(private val activity: RunOrderActivity):RouteSearch.OnRouteSearchListener{

    override  fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {
        if (rCode == 1000) {
            val mapView: MapView? = activity.findViewById(R.id.view_mapview_top)
            mapView?.let {
                var context = activity
                // Clears earlier overlays so repeated searches replace the drawn route and markers
                // rather than adding to them.
                mapView.map.clear()
                // A null result or path list skips both the route and the toast.
                if (result?.paths != null) {
                    // An empty path list skips drawing and shows the no-data toast.
                    if (result.paths.size > 0) {
                        // Only the first path is drawn.
                        val drivePath = result.paths[0]
                        // A null first path leaves the overlay null, so the calls below do
                        // nothing.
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
                        // Moves the camera to show the whole route.
                        drivingRouteOverlay?.zoomToSpan()

                    } else {
                        ToastUtil.show(context, "对不起，没有搜索到相关数据！")
                    }
                }
            }

            //以下添加标点======================================================================
            //添加起始点
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.apply {
                // The departure point is read back through MarkDataBean's lat and lng.
                var mPlanBeanUtils = MarkDataBean(
                    activity.orderBeanUtils.depLat,
                    activity.orderBeanUtils.depLon
                )
                // The inflated start layout, converted to a bitmap, becomes the icon, and the
                // marker can be dragged.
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
                // The destination point for the end marker, built the same way but with the end
                // layout.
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
     * Only driving searches produce any drawing, so these callbacks do nothing.
     */
    override fun onBusRouteSearched(result: BusRouteResult?, rCode: Int) {
    }

    override fun onRideRouteSearched(result: RideRouteResult?, rCode: Int) {
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, rCode: Int) {
    }
}
