/*
 * Draws the driver's driving route on the run-order map when an AMap drive route search returns.
 * The first path of a successful result becomes a DrivingRouteOverlay, which replaces the one kept
 * in activity.showDrivingRoute. The driver marker is then moved to the position in the
 * DriverLocationBean given at construction. Bus, ride and walk results are ignored.
 */
package com.dalledor.passenger.ui.innerOrder.run

import cn.velviren.amaplib.mapViewUtlis.DrivingRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.util.ToastUtil
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.dalledor.passenger.R
import com.dalledor.passenger.models.DriverLocationBean

class DriveRouteSearchListener(private val activity: RunOrderActivity, private val bean: DriverLocationBean) : RouteSearch.OnRouteSearchListener {

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // On any error code nothing is drawn, no toast is shown and the driver marker stays where
        // it was.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            val mMapView = activity.findViewById<MapView>(R.id.view_mapview_top)
            if (mMapView != null) {
                // A null result or path list is dropped silently; only an empty path list produces
                // the no-data toast.
                if (result != null && result.paths != null) {
                    if (result.paths.size > 0) {
                        val drivePath = result.paths[0]
                        drivePath?.let {
                            val drivingRouteOverlay = DrivingRouteOverlay(activity, mMapView.map, it, result.startPos,
                                result.targetPos, null)
                            drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                            drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况
                            drivingRouteOverlay.addToMap()
                            // The old overlay is removed only after the new one is on the map. The
                            // field then points at the new overlay, so the next result can remove
                            // it in turn.
                            activity.showDrivingRoute?.removeFromMap()
                            activity.showDrivingRoute = drivingRouteOverlay
                            // A missing latitude or longitude becomes 0.0, so a bean without
                            // coordinates places the marker at 0,0.
                            activity.setDriverMarker(LatLng(bean.lat?.toDouble() ?: 0.0, bean.lon?.toDouble() ?: 0.0))
                        }
                    } else {
                        ToastUtil.show(activity,"对不起，没有搜索到相关数据！")
                    }
                }
            }
        }
    }

    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
    }
}
