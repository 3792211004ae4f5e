/*
 * Handles a driving route search result: on success it clears the map in view_mapview_top, draws
 * the first returned path as a DrivingRouteOverlay stored in showDrivingRoute, and adds draggable
 * start and end markers at the order's departure and destination coordinates. The activity's
 * setMapLineCamera is called last. Only the driving callback does any work.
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
 * 取消订单时的路线规划回调：绘制路线及起终点标记
 */
class SetCancelOrderRouteListener(private val activity: RunInterOrderActivity) : RouteSearch.OnRouteSearchListener {

    override fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {

        // Nothing happens unless the search succeeded. Markers are placed from orderBeanUtils
        // depLat/depLon and destLat/destLon, so they appear whether or not a path was found.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {

            //清除地图并绘制驾车路线
            activity.findViewById<MapView>(R.id.view_mapview_top)?.apply {
                // Everything drawn earlier on this map, including old markers and overlays, is
                // removed here, so the new route and markers must come after it.
                map.clear()
                log("showRouteResult  清除地图")
                // A null result or null path list skips drawing without any toast; only an empty
                // list shows the message.
                if (result?.paths != null) {
                    // Only the first path is used; with an empty list no route is drawn and a
                    // toast tells the user that no data was found.
                    if (result.paths.size > 0) {
                        val path = result.paths[0]
                        // A null first path draws nothing and leaves showDrivingRoute as it was.
                        if (path != null) {
                            val overlay = DrivingRouteOverlay(activity, map, path, result.startPos, result.targetPos, null)
                            // Node icons are turned off and setIsColorfulline is enabled before
                            // addToMap draws the overlay; zoomToSpan then fits the camera to the
                            // path.
                            overlay.setNodeIconVisibility(false)
                            overlay.setIsColorfulline(true)
                            overlay.addToMap()
                            overlay.zoomToSpan()
                            activity.showDrivingRoute = overlay
                        }
                    } else {
                        ToastUtil.show(activity, "对不起，没有搜索到相关数据！")
                    }
                }
            }

            //设置起始点
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.addMarker(
                MarkerOptions()
                    .position(
                        MarkDataBean(
                            activity.orderBeanUtils.depLat,
                            activity.orderBeanUtils.depLon
                        ).let { LatLng(it.lat, it.lng) }
                    )
                    .draggable(true)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            View.inflate(activity, R.layout.view_orderrun_start, null).convertViewToBitmap()
                        )
                    )
            )

            //设置终点
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.addMarker(
                MarkerOptions()
                    .position(
                        MarkDataBean(
                            activity.orderBeanUtils.destLat,
                            activity.orderBeanUtils.destLon
                        ).let { LatLng(it.lat, it.lng) }
                    )
                    .draggable(true)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            View.inflate(activity, R.layout.view_orderrun_end, null).convertViewToBitmap()
                        )
                    )
            )

            //显示全部路线
            activity.setMapLineCamera()
        }
    }

    /**
     * Riding, bus and walking results are ignored.
     */
    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

    }

    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {

    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

    }


}
