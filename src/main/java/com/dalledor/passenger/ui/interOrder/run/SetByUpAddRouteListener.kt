/*
 * Handles a driving route search result: on success it clears the map in view_mapview_top and
 * draws the first path as a DrivingRouteOverlay. It places a start icon plus start and end address
 * labels built from orderBeanUtils, then turns on the map's own location display with a custom
 * icon. The start icon marker is kept on the activity as location and the overlay as
 * showDrivingRoute, and setMapLineCamera is called last. The other three search callbacks are
 * empty, so only driving results are handled.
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
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.dalledor.passenger.R
import com.dalledor.passenger.models.MarkDataBean

/**
 * 路线规划回调：绘制路线、起终点标记并开启定位小蓝点
 */
class SetByUpAddRouteListener(private val activity: RunInterOrderActivity) : RouteSearch.OnRouteSearchListener {

    override fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {

        // Any code other than success does nothing at all. The markers and location style below do
        // not depend on the search result, so they are added even when no path came back.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {

            //清除地图并绘制驾车路线
            activity.findViewById<MapView>(R.id.view_mapview_top)?.apply {
                map.clear()
                log("showRouteResult  清除地图")
                // A null result skips drawing and shows no toast, unlike an empty or null path
                // list, which shows the toast below.
                if (result != null) {
                    // Only the first path is drawn; an empty or missing path list shows the toast
                    // below instead.
                    if (result.paths != null && result.paths.size > 0) {
                        val path = result.paths[0]
                        // With a null first path nothing is drawn and showDrivingRoute keeps its
                        // earlier value.
                        if (path != null) {
                            val overlay = DrivingRouteOverlay(activity, map, path, result.startPos, result.targetPos, null)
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
            activity.location = activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.addMarker(
                MarkDataBean(activity.orderBeanUtils).let { bean ->
                    MarkerOptions()
                        .position(LatLng(bean.lat, bean.lng))
                        .draggable(true)
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                View.inflate(activity, R.layout.view_orderrun_start, null).convertViewToBitmap()
                            )
                        )
                }
            )

            //设置起点地址弹窗
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.addMarker(
                MarkDataBean(activity.orderBeanUtils).let { bean ->
                    MarkerOptions()
                        .position(LatLng(bean.lat, bean.lng))
                        .draggable(true)
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                View.inflate(activity, R.layout.view_mark_start, null).apply {
                                    // The label text is set inside apply, before
                                    // convertViewToBitmap, so the address becomes part of the
                                    // bitmap the marker shows. This marker sits at the same
                                    // position as the start icon marker above, since both build
                                    // their bean the same way.
                                    val text = this.findViewById<TextView>(R.id.view_orderwindow_text)
                                    text.text = bean.address.toString()
                                }.convertViewToBitmap()
                            )
                        )
                }
            )

            //设置终点地址弹窗
            activity.findViewById<MapView>(R.id.view_mapview_top)?.map?.addMarker(
                MarkDataBean(activity.orderBeanUtils, false).let { bean ->
                    MarkerOptions()
                        .position(LatLng(bean.lat, bean.lng))
                        .draggable(true)
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                View.inflate(activity, R.layout.view_mark_end, null).apply {
                                    // Same as the start label, but the bean is built with the
                                    // extra false argument, and that bean's lat, lng and address
                                    // place and fill the end label.
                                    val text = this.findViewById<TextView>(R.id.view_orderwindow_text)
                                    text.text = bean.address.toString()
                                }.convertViewToBitmap()
                            )
                        )
                }
            )

            //准备定位数据
            val myLocationStyle = MyLocationStyle()
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot))// 设置小蓝点的图标
            // The interval is in milliseconds: 16 * 1000L is 16000 ms, so one location update
            // every 16 seconds; the L makes the product a Long.
            myLocationStyle.interval(16 * 1000L)
            myLocationStyle.myLocationType(5)

            //开启定位
            activity.findViewById<MapView>(R.id.view_mapview_top).map.apply {
                // A new style object is made on each successful callback and assigned here before
                // location display is switched on.
                this.myLocationStyle = myLocationStyle
                isMyLocationEnabled = true
            }
            myLocationStyle.showMyLocation(true)

            //显示全部路线
            activity.setMapLineCamera()

        }
    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

    }

    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {

    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

    }


}
