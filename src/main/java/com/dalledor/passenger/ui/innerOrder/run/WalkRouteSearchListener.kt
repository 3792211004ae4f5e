/*
 * Draws a walking route on the run-order map when an AMap walk route search returns, then moves
 * the driver marker to the location in the DriverLocationBean it was built with. Unlike the
 * driving listener, it does not store the overlay on the activity, so this code never removes an
 * earlier walk route. Other route types are ignored.
 */
package com.dalledor.passenger.ui.innerOrder.run

import cn.velviren.amaplib.mapViewUtlis.WalkRouteOverlay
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

class WalkRouteSearchListener(private val activity: RunOrderActivity, private val bean: DriverLocationBean) : RouteSearch.OnRouteSearchListener {

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
        // Only a success code draws anything or moves the marker.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            val mMapView = activity.findViewById<MapView>(R.id.view_mapview_top)
            if (mMapView != null) {
                // A null result is dropped without a toast; only an empty path list shows the
                // no-data message.
                if (result != null && result.paths != null) {
                    if (result.paths.size > 0) {
                        val walkPath = result.paths[0]
                        walkPath?.let {
                            val walkRouteOverlay = WalkRouteOverlay(activity, mMapView.map, it, result.startPos,
                                    result.targetPos)
                            walkRouteOverlay.setNodeIconVisibility(false)//隐藏转弯的节点
                            walkRouteOverlay.addToMap()
                        }
                    } else {
                        ToastUtil.show(activity,"对不起，没有搜索到相关数据！")
                    }
                }
            }
            // This runs after any successful search, even when no route was drawn or the map view
            // was not found. Missing coordinates fall back to 0.0.
            activity.setDriverMarker(LatLng(bean.lat?.toDouble() ?: 0.0, bean.lon?.toDouble() ?: 0.0))
        }
    }

    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
    }

    override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) {
    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
    }
}
