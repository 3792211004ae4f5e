/*
 * Draws a finished driving route on the top map view when a route search returns, then adds the
 * order's start and end markers and calls setMapLineCamera. Only the drive callback does any work;
 * bus, ride and walk results are ignored. The map is cleared before anything is drawn, so the
 * markers added afterwards are the only ones left. The new overlay is stored in the activity's
 * showDrivingRoute, which the driver listeners remove before drawing their own.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.content.Context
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
 * Keeps the activity so it can find the map view by id and read the order's coordinates from
 * orderBeanUtils.
 */
class CancelOrderRouteListener(private val activity: RunInterOrderActivity):RouteSearch.OnRouteSearchListener {
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // Only errorCode 1000 is handled; for any other code nothing on the map changes, not even
        // the markers.
        if (errorCode == 1000) {
            activity.findViewById<MapView>(R.id.view_mapview_top)?.let {mapView->
                val context = activity as Context
                val baiduMap = mapView.map
                // clear() empties the whole map, including markers placed earlier, which is why
                // the start and end markers are added again below.
                baiduMap.clear()//清除所有覆盖物
                mapView.log("showRouteResult  清除地图")
                if (result?.paths != null) {
                    // A non-null but empty paths list shows the no-data toast below.
                    if (result.paths.size > 0) {
                        // Only the first path is drawn; any other paths in the result are ignored.
                        val drivePath = result.paths[0]
                        if (drivePath != null) {
                            val drivingRouteOverlay = DrivingRouteOverlay(context, baiduMap, drivePath, result.startPos, result.targetPos, null)
                            drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                            drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况
                            drivingRouteOverlay.addToMap() //把覆盖物添加至地图
                            // Only this listener zooms to the overlay; the driver listeners set
                            // the camera from bounds instead.
                            drivingRouteOverlay.zoomToSpan() //地图放缩至覆盖物大小
                            // Stored so the next listener to draw a route can remove this one
                            // first.
                            activity.showDrivingRoute = drivingRouteOverlay
                        }
                    } else {
                        ToastUtil.show(context, "对不起，没有搜索到相关数据！")
                    }
                }
            }
            // Departure marker at depLat/depLon, drawn with the start layout turned into a bitmap.
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.let {map->
                val markDataBean = MarkDataBean(activity.orderBeanUtils.depLat,activity.orderBeanUtils.depLon)
                map.addMarker(MarkerOptions()
                    .position(LatLng(markDataBean.lat, markDataBean.lng))
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(View.inflate(activity, R.layout.view_orderrun_start,null).convertViewToBitmap()))
                )
            }

            // Destination marker at destLat/destLon, drawn with the end layout.
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.let {map->
                val markDataBean = MarkDataBean(activity.orderBeanUtils.destLat,activity.orderBeanUtils.destLon)
                map.addMarker(MarkerOptions()
                    .position(LatLng(markDataBean.lat, markDataBean.lng))
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(View.inflate(activity, R.layout.view_orderrun_end,null).convertViewToBitmap()))
                )
            }
            // Called last, after the route and both markers are on the map.
            setMapLineCamera(activity)
        }

    }

    /**
     * The other route types are not used by this listener.
     */
    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
    }

}
