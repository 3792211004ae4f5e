/*
 * Receives AMap route-search callbacks for the running order screen, and only the driving result
 * changes the map. On a successful driving search it clears every overlay on the top map view. It
 * then draws the first returned path with traffic colouring and keeps that overlay on the
 * activity. Next it adds start and end markers built from the activity's order coordinates. Last,
 * it asks the activity to set the camera.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.view.View

import cn.kt.baselib.utils.log
import cn.velviren.amaplib.mapViewUtlis.DrivingRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.util.ToastUtil
import cn.velviren.amaplib.util.convertViewToBitmap

import com.amap.api.maps.MapView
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
 * 计算路线的监听器
 */
class RouteSearchListener(private  val activity: RunInterOrderActivity): RouteSearch.OnRouteSearchListener{

    /**
     * Walk, bus and ride callbacks are required by the interface but do nothing, so only driving
     * searches change the map.
     */
    override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, i: Int) {
    }

    override fun onBusRouteSearched(busRouteResult: BusRouteResult?, i: Int) {
    }

    override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, i: Int) {
    }

    /**
     * On any code other than AMap's success code nothing happens at all: the map is not cleared,
     * no toast is shown and the camera call is skipped.
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            val mapView = activity.findViewById<MapView>(R.id.view_mapview_top)
            mapView?.let { view ->
                val context = activity
                // Clearing first removes the route and markers of an earlier search. The start and
                // end markers below are added after this clear, so they remain on the map.
                view.map.clear()// 清理地图上的所有覆盖物
                view.log("showRouteResult  清除地图")
                // A null result or a null path list skips drawing without any message. Only an
                // empty, non-null list shows the no-data toast.
                if (result?.paths != null) {
                    if (result.paths.size > 0) {
                        // Only the first path is drawn. With three alternative paths, indices 1
                        // and 2 are ignored.
                        val drivePath = result.paths[0]
                        drivePath?.let {
                            val drivingRouteOverlay = DrivingRouteOverlay(
                                    context, view.map, drivePath,
                                    result.startPos,
                                    result.targetPos, null)
                            drivingRouteOverlay.setNodeIconVisibility(false)//设置节点marker是否显示
                            drivingRouteOverlay.setIsColorfulline(true)//是否用颜色展示交通拥堵情况
                            drivingRouteOverlay.addToMap()
                            drivingRouteOverlay.zoomToSpan()
                            // The activity's reference is replaced only when a path is drawn.
                            // After an empty result the map has been cleared, but the activity
                            // still holds the previous overlay.
                            activity.showDrivingRoute = drivingRouteOverlay
                        }
                    } else {
                        ToastUtil.show(context, "对不起，没有搜索到相关数据！")
                    }

                }
            }

            // The start marker is added whenever the map view exists, even if no path was drawn.
            // Its icon is the start layout inflated and rendered to a bitmap at the order's
            // departure coordinates.
            val mapviewTop = activity.findViewById<MapView>(R.id.view_mapview_top)
            mapviewTop?.let {
                val map = mapviewTop.map
                map?.let {
                    val context = activity
                    val data = MarkDataBean(activity.orderBeanUtils.depLat, activity.orderBeanUtils.depLon)
                    val view = View.inflate(context, R.layout.view_orderrun_start, null)
                    val position = LatLng(data.lat, data.lng)
                    val descriptor = convertViewToBitmap(view)

                    val options = MarkerOptions().position(position).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(descriptor))
                    map.addMarker(options)
                }
            }

            // The end marker is built the same way from the destination coordinates and the end
            // layout, and both markers are draggable.
            val mapviewEnd = activity.findViewById<MapView>(R.id.view_mapview_top)
            mapviewEnd?.let {
                val map = mapviewEnd.map
                map?.let {
                    val context = activity
                    val data = MarkDataBean(activity.orderBeanUtils.destLat, activity.orderBeanUtils.destLon)
                    val view = View.inflate(context, R.layout.view_orderrun_end, null)
                    val position = LatLng(data.lat, data.lng)
                    val descriptor = convertViewToBitmap(view)

                    val options = MarkerOptions().position(position).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(descriptor))
                    map.addMarker(options)
                }
            }
            // This runs last, after zoomToSpan and after both markers are on the map.
            activity.setMapLineCamera()
        }

    }
}
