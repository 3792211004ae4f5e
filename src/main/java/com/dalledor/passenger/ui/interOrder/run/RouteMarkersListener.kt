/*
 * Redraws the top map of RunInterOrderActivity from a driving route search result. On result code
 * 1000 it clears the map, draws the first returned path as a traffic-colored overlay stored in
 * activity.showDrivingRoute, then places a location, a start and an end marker built from the
 * activity's order bean. The location marker is stored in activity.location, and the activity's
 * setMapLineCamera runs last. The my-location layer is not set up here, and walk, bus and ride
 * results are ignored.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.view.View
import android.widget.TextView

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
import com.dalledor.passenger.models.RunOrderBean

class RouteMarkersListener(private val activity: RunInterOrderActivity) : RouteSearch.OnRouteSearchListener {
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // Other codes skip everything, including the markers and the camera step.
        if (errorCode == 1000) {
            val mapView = activity.findViewById<MapView>(R.id.view_mapview_top)
            // Clearing first drops the overlays and markers of earlier searches, so repeated
            // searches do not pile them up.
            mapView?.let { view ->
                view.map.clear()// 清理地图上的所有覆盖物
                view.log("showRouteResult  清除地图")
                // With null paths nothing is drawn or shown; with an empty list a toast appears;
                // either way the markers below are still added.
                if (result?.paths != null) {
                    if (result.paths.size > 0) {
                        // Only the first path is drawn, even when alternatives are returned.
                        val drivePath = result.paths[0]
                        if (drivePath != null) {
                            val drivingRouteOverlay = DrivingRouteOverlay(
                                activity, view.map, drivePath,
                                result.startPos, result.targetPos, null
                            )
                            drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                            drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况
                            drivingRouteOverlay.addToMap()
                            drivingRouteOverlay.zoomToSpan()
                            // Overwritten on each successful search with a path; otherwise the
                            // previous reference stays although its lines were cleared from the
                            // map.
                            activity.showDrivingRoute = drivingRouteOverlay
                        }
                    } else {
                        ToastUtil.show(activity, "对不起，没有搜索到相关数据！")
                    }

                }
            }

            // 添加位置图标
            activity.location = activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.takeIf { it != null }
                ?.let {
                    // orderBeanUtils must be a RunOrderBean or null, otherwise this cast throws
                    // ClassCastException.
                    val bean = MarkDataBean(activity.orderBeanUtils as RunOrderBean?)
                    val view = View.inflate(activity, R.layout.view_orderrun_start, null)
                    val end = LatLng(bean.lat, bean.lng)
                    val bitmap = view.convertViewToBitmap()
                    val options = MarkerOptions()
                    options.position(end)
                        .draggable(true) //设置Marker可拖动
                        .icon(
                            BitmapDescriptorFactory
                                .fromBitmap(bitmap)
                        )
                    // The returned Marker becomes activity.location; with no map, location becomes
                    // null.
                    it.addMarker(options)
                }

            // 添加起点位置图标
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.takeIf { it != null }
                ?.let {
                    val bean = MarkDataBean(activity.orderBeanUtils as RunOrderBean?)
                    val view = View.inflate(activity, R.layout.view_mark_start, null)
                    // Text is set before the view is turned into a bitmap, since the icon is a
                    // snapshot of the view at that moment.
                    view.findViewById<TextView>(R.id.view_orderwindow_text).text = "${bean.address}"
                    val end = LatLng(bean.lat, bean.lng)
                    val bitmap = view.convertViewToBitmap()
                    val options = MarkerOptions()
                    options.position(end)
                        .draggable(true) //设置Marker可拖动
                        .icon(
                            BitmapDescriptorFactory
                                .fromBitmap(bitmap)
                        )
                    it.addMarker(options)
                }

            // 添加终点位置图标
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.takeIf { it != null }
                ?.let {
                    // The false flag is the only difference from the start bean and decides which
                    // position and address this marker shows.
                    val bean = MarkDataBean(activity.orderBeanUtils as RunOrderBean?, false)
                    val view = View.inflate(activity, R.layout.view_mark_end, null)
                    view.findViewById<TextView>(R.id.view_orderwindow_text).text = "${bean.address}"
                    val end = LatLng(bean.lat, bean.lng)
                    val bitmap = view.convertViewToBitmap()
                    val options = MarkerOptions()
                    options.position(end)
                        .draggable(true) //设置Marker可拖动
                        .icon(
                            BitmapDescriptorFactory
                                .fromBitmap(bitmap)
                        )
                    it.addMarker(options)
                }

            // Called after zoomToSpan, so any camera change it makes follows the overlay's own
            // zoom.
            activity.setMapLineCamera()// 地图展示
        }
    }

    /**
     * Results of the other route modes are dropped.
     */
    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {}
    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {}
    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {}
}
