/*
 * Handles a finished AMap drive-route search by drawing the first returned path and refreshing the
 * markers and camera of the top map. The route overlay is stored in
 * RunInterOrderActivity.showDrivingRoute, so each callback replaces the previous one. Next it adds
 * a labeled start marker from the order data, then moves or recreates the driver marker at the
 * given coordinates. Last, it fits the camera around the driver and the departure point. Null
 * coordinate strings fall back to 0.0. Bus, ride and walk results are ignored.
 */
package com.dalledor.passenger.ui.interOrder.run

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
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.dalledor.passenger.R
import com.dalledor.passenger.models.MarkDataBean

// 设置驾驶员到起点
class SetDriverToStartingRouteSearchListener(private val activity: RunInterOrderActivity, private val lat: String?, private val lon: String?) : RouteSearch.OnRouteSearchListener {
    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
    }

    override fun onDriveRouteSearched(res: DriveRouteResult?, errorCode: Int) {
        // Any code other than 1000 leaves the route, markers and camera unchanged.
        if(errorCode == 1000){
            // The old overlay is removed before drawing, so repeated searches do not stack routes
            // on the map.
            activity.showDrivingRoute?.removeFromMap()

            activity.findViewById<MapView>(R.id.view_mapview_top)?.also {
                if(res != null && res.paths != null){
                    if(res.paths.size > 0){
                        // Only the first path is drawn. An empty path list shows a toast, and the
                        // markers and camera below are still updated.
                        val drivePath = res.paths[0]
                        if(drivePath != null){
                            //构造DrivingRouteOverlay对象
                            DrivingRouteOverlay(activity, it.map, drivePath,
                                    res.startPos,  res.targetPos, null).apply {
                                setNodeIconVisibility(false)
                                setIsColorfulline(true)
                                addToMap() //地图上添加路线
                            }.also { drawOver ->
                                activity.showDrivingRoute = drawOver
                            }
                        }
                    }
                    else {
                        ToastUtil.show(activity, "对不起，没有搜索到相关数据！")
                    }
                }
            }

            activity.findViewById<MapView>(R.id.view_mapview_top)?.let{
                it.map?.also {
                    // The position and address label come from activity.orderBeanUtils. The
                    // inflated layout is turned into a bitmap, which then serves as the marker
                    // icon.
                    val markData = MarkDataBean(activity.orderBeanUtils)
                    val view = View.inflate(activity, R.layout.view_mark_start, null).also {
                        it.findViewById<TextView>(R.id.view_orderwindow_text).text = markData.address.toString()
                    }

                    MarkerOptions()
                            .position(LatLng(markData.lat, markData.lng))
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view))).also { place ->
                                it.addMarker(place)
                            }
                }
            }

            // A driver marker that still exists and is visible is animated to the new point with
            // carMove. A removed or hidden marker is replaced by a new one.
            if(activity.driverMarker != null && activity.driverMarker?.isRemoved == false && activity.driverMarker?.isVisible == true){
                activity.carMove(activity.driverMarker,  LatLng(lat?.toDouble() ?: 0.0, lon?.toDouble() ?: 0.0))
            } else {
                val driverMarker = activity.findViewById<MapView>(R.id.view_mapview_top)?.let{
                    it.map?.let {
                        val markData = MarkDataBean(lat?.toDouble() ?: 0.0, lon?.toDouble() ?: 0.0)
                        val view = View.inflate(activity, R.layout.view_orderrun_driver, null)

                        MarkerOptions()
                            .position(LatLng(markData.lat, markData.lng))
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view))).let {  place ->
                                it.addMarker(place)
                            }
                    }
                }
                // When the MapView or its map is missing, the stored marker becomes null. The next
                // callback then creates the marker again.
                activity.driverMarker = driverMarker
                activity.driverMarker?.setToTop()
            }

            //构建包含所有标记点坐标范围的对象
            LatLngBounds.Builder().apply {
                // The bounds span the driver and the departure point, e.g. a driver at (30.1,
                // 120.2) and a departure at (30.0, 120.0) give a box between those corners.
                include(LatLng(lat?.toDouble() ?: 0.0, lon?.toDouble() ?: 0.0))
                include(LatLng(activity.orderBeanUtils.depLat, activity.orderBeanUtils.depLon))
            }.also { boundsBuilder ->
                activity.findViewById<MapView>(R.id.view_mapview_top)?.let{
                    // newLatLngBounds adds 380 pixels of padding on each side, so both points stay
                    // away from the view edges.
                    it.map?.also {
                        //移动地图中心点，最大缩小级别以包含全部标记
                        it.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 380))
                    }
                }
            }
        }
    }

    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
    }
}
