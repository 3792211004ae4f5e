/*
 * Runs the map and bottom panel of the order-in-progress screen through extension functions on
 * RunOrderActivity. Each state entry point (setCreateAnimation, setWaitView, setByUpAdd,
 * setArriveOrder, setCancelOrder, setCancelFeeOrder) does the same kind of work. It locks or
 * unlocks the map and clears it. It re-centres the camera from activity.orderBeanUtils. It may
 * start an asynchronous AMap route search whose callback redraws routes and markers. Then it swaps
 * the fragment shown in activity_runo_fragment. The activity fields isStartTimer, downTimer,
 * justTimer, driverWaite, driverMarker and showDrivingRoute are shared between these functions, so
 * each state switch assumes the previous one left them in a consistent state. waitRoute is the
 * per-location update for the driver, and setSecurity fills the scrolling safety-tips strip.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible
import cn.velviren.amaplib.mapViewUtlis.DrivingRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.WalkRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.util.AMapUtil
import cn.velviren.amaplib.mapViewUtlis.util.ToastUtil
import cn.velviren.amaplib.util.convertViewToBitmap

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.ClickEventBean
import com.dalledor.passenger.models.DriverLocationBean
import com.dalledor.passenger.models.MarkDataBean
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.innerOrder.fragment.OrderArriveFragment
import com.dalledor.passenger.ui.innerOrder.fragment.OrderCancelFeeFragment
import com.dalledor.passenger.ui.innerOrder.fragment.OrderCancelFragment
import com.dalledor.passenger.ui.innerOrder.fragment.OrderPickUpPassengerFragment
import com.dalledor.passenger.ui.innerOrder.fragment.OrderWaitFragment
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.SecurityTextUtils
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.utils.isOwnServer
import com.tencent.mmkv.MMKV
import com.xj.marqueeview.base.MultiItemTypeAdapter

import kotlinx.android.synthetic.main.activity_run_order.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import pl.droidsonroids.gif.GifDrawable

/**
 * 生成状态订单 动画过度
 */
fun RunOrderActivity.setCreateAnimation() {
    // Switches to the order-creation animation. The animation container replaces the bottom panel,
    // map gestures are locked, and the map is emptied and centred on the departure point. Then two
    // one-shot GIFs start, and their listeners take over when playback finishes.
    val activity = this
    activity.activity_run_bottom_crwateAni.visible()//过度动画视图
    activity.activity_runo_botton_ll.gone()//底部视图
    //地图关闭手势
    activity.view_mapview_top?.map?.uiSettings?.apply {
        isScrollGesturesEnabled = false //滚动手势关闭
        isZoomGesturesEnabled = false//缩放是否可用
        isTiltGesturesEnabled = false//倾斜手势，关闭手势操作，则地图俯仰角为默认值，倾斜功能不可用
        isRotateGesturesEnabled = false//旋转手势
    }
    //清除地图上所有覆盖物
    activity.view_mapview_top?.map?.clear()
    //设置地图中心为起始点
    activity.view_mapview_top?.let {
        // CameraPosition takes target, zoom, tilt and bearing in that order. This frames
        // depLat/depLon at zoom 16 with a 30 degree tilt and a 30 degree bearing, the same framing
        // that setWaitView and setByUpAdd use.
        it.map.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    LatLng(
                        activity.orderBeanUtils.depLat,
                        activity.orderBeanUtils.depLon
                    ), 16f, 30f, 30f
                )
            )
        )
    }
    //动画
    val drawableContrl =
        GifDrawable(activity.assets, "icon_carprogress.gif")
    val drawableFrom =
        GifDrawable(activity.assets, "icon_addressconfirm.gif")
    // drawableFrom1 and drawableFrom2 are never placed on a view in this function. They are only
    // handed to ConfirmAnimationListener together with the activity.
    var drawableFrom1 = GifDrawable(activity.assets, "icon_addressconfirm1.gif")
    var drawableFrom2 = GifDrawable(activity.assets, "icon_addressconfirm2.gif")
    // With loopCount set to 1, each GIF plays a single pass. That gives the completion listeners
    // registered below one definite end point instead of an endlessly looping animation.
    drawableContrl.loopCount = 1
    drawableFrom.loopCount = 1
    drawableFrom1.loopCount = 1
    drawableFrom2.loopCount = 1
    // Only drawableContrl and drawableFrom are shown, on ac_create_ta_gif and ac_create_ta_gif1
    // respectively, and both start from the asset files loaded above.
    activity.ac_create_ta_gif.setImageDrawable(drawableContrl)
    activity.ac_create_ta_gif1.setImageDrawable(drawableFrom)
    //动画播放结束事件
    drawableContrl.addAnimationListener(CreateAnimationListener(activity))
    drawableFrom.addAnimationListener(
        ConfirmAnimationListener(
            activity,
            drawableFrom1,
            drawableFrom2
        )
    )

}

/**
 * 等待视图
 */
fun RunOrderActivity.setWaitView() {
    // Shows the waiting state. The animation container is hidden and the bottom panel returns, and
    // the map stays locked and is cleared. A radar effect starts over the departure point, and
    // OrderWaitFragment fills the panel.
    val activity = this
    activity.activity_run_bottom_crwateAni.gone()
    activity.activity_runo_botton_ll.visible()
    //地图关闭手势
    activity.view_mapview_top?.map?.uiSettings?.apply {
        isScrollGesturesEnabled = false //滚动手势关闭
        isZoomGesturesEnabled = false//缩放是否可用
        isTiltGesturesEnabled = false//倾斜手势，关闭手势操作，则地图俯仰角为默认值，倾斜功能不可用
        isRotateGesturesEnabled = false//旋转手势
    }
    //清除地图上所有覆盖物
    activity.view_mapview_top?.map?.clear()
    activity.activity_runo_arrive_title.gone()
    // The colour and the ring count of 3 are applied before start(), so the radar begins with them
    // rather than with its defaults.
    activity.activity_runo_radar.setColor(activity.resources.getColor(R.color.color_main))
    activity.activity_runo_radar.setCount(3)
    activity.activity_runo_radar.start()
    // activity_runo_locmarkerLL is the pin overlay shown only in this state. setByUpAdd,
    // setArriveOrder, setCancelOrder and setCancelFeeOrder each hide it again.
    activity.activity_runo_locmarkerLL.visible()
    activity.view_mapview_top?.let {
        it.map.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    LatLng(
                        activity.orderBeanUtils.depLat,
                        activity.orderBeanUtils.depLon
                    ), 16f, 30f, 30f
                )
            )
        )
    }
    // replace() with tag "Wait" removes whatever fragment currently sits in
    // activity_runo_fragment. commitAllowingStateLoss lets the switch happen even after the
    // activity has saved its state; in that case the change is not restored if the activity is
    // recreated.
    activity.supportFragmentManager.beginTransaction()
        .replace(R.id.activity_runo_fragment, OrderWaitFragment(), "Wait")
        .commitAllowingStateLoss()
}

/**
 * 显示规划路线(司机位置算路)
 */
fun RunOrderActivity.waitRoute(bean: DriverLocationBean) {
    val activity = this
    if (activity.orderBeanUtils.state == 3) {
        // From is the driver and to is the order's start point, so the drawn line is the driver's
        // approach to the pickup.
        val fromAndTo =
            RouteSearch.FromAndTo(
                LatLonPoint(bean.lat?.toDouble() ?: 0.0, bean.lon?.toDouble() ?: 0.0),//司机位置
                AMapUtil.convertToLatLonPoint(activity.orderBeanUtils.startLatLng)//起点位置
            )
        // A new RouteSearch is created on every call, so several updates in flight can each
        // deliver a callback. Each callback replaces showDrivingRoute, so the overlay from the
        // last callback to arrive is the one left on the map.
        val routeSearch = RouteSearch(activity)
        routeSearch.setRouteSearchListener(object :
            RouteSearch.OnRouteSearchListener {
            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {

            }

            override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

            }

            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
            }

            override fun onDriveRouteSearched(result: DriveRouteResult?, p1: Int) {
                // Only result code 1000 is acted on. Any other code leaves the current route and
                // the driver marker exactly as they were.
                if (p1 == 1000) {
                    activity.view_mapview_top?.let {
                        if (result?.paths != null) {
                            if (result.paths.size > 0) {
                                val drivePath = result.paths[0]
                                // A null first path returns early, so neither the route nor the
                                // driver marker changes for this location update.
                                if (drivePath == null) {
                                    return
                                }
                                val drivingRouteOverlay = DrivingRouteOverlay(
                                    activity, it.map, drivePath,
                                    result.startPos,
                                    result.targetPos, null
                                )
                                drivingRouteOverlay.setNodeIconVisibility(false)//是否显示路径信息
                                drivingRouteOverlay.setIsColorfulline(true)//是否用颜色渲染线
                                // The new overlay is added before the previous showDrivingRoute is
                                // removed, so a route stays drawn between the two steps. The field
                                // is then pointed at the new overlay so the next update can remove
                                // it.
                                drivingRouteOverlay.addToMap()//添加
                                activity.showDrivingRoute?.removeFromMap()
                                activity.showDrivingRoute = drivingRouteOverlay
                                // The driver marker moves only after a usable path has been drawn,
                                // which keeps the marker and the route from the same location
                                // update together.
                                activity.setDriverMarker(LatLng(bean.lat?.toDouble() ?: 0.0, bean.lon?.toDouble() ?: 0.0))
                            } else {
                                // An empty paths list shows a toast and skips the marker update. A
                                // null paths list does nothing at all.
                                ToastUtil.show(
                                    activity,
                                    "对不起，没有搜索到相关数据！"
                                )
                            }
                        }

                    }
                }
            }
        })
        // Waypoints and avoid areas are null and the avoid-road string is empty; the mode value 5
        // is passed through unchanged.
        val query = RouteSearch.DriveRouteQuery(
            fromAndTo,
            5,
            null,
            null,
            ""
        )// 第一个参数表示路径规划的起点和终点， 第二个参数表示驾车模式 第三个参数表示途经点， 第四个参数表示避让区域；第五个参数表示避让道路
        activity.log("算路 ${fromAndTo.from}  ${fromAndTo.to} null")
        // The search is asynchronous. waitRoute returns straight away, and all drawing happens
        // later in onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(query)
    } else if (activity.orderBeanUtils.state == 4 && !activity.isShowRouteResult) {
        //算步行路线
        activity.isShowRouteResult = true
        // From is the passenger's last position held in MyApplication and to is the driver's
        // reported position.
        val fromAndTo =
            RouteSearch.FromAndTo(
                LatLonPoint(
                    MyApplication.lat,
                    MyApplication.lon
                ),//乘客位置
                LatLonPoint(bean.lat?.toDouble() ?: 0.0, bean.lon?.toDouble() ?: 0.0)//司机位置
            )
        val routeSearch = RouteSearch(activity)
        routeSearch.setRouteSearchListener(object :
            RouteSearch.OnRouteSearchListener {
            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {

            }

            override fun onWalkRouteSearched(walk: WalkRouteResult?, p1: Int) {
                if (p1 == 1000) {
                    activity.view_mapview_top?.let { map ->
                        if (walk?.paths != null) {
                            if (walk.paths.size > 0) {
                                val walkPath = walk.paths[0]
                                if (walkPath != null) {
                                    // Earlier walking overlays are not removed here, because the
                                    // isShowRouteResult guard limits this branch to one search.
                                    val walkRouteOverlay = WalkRouteOverlay(
                                        activity, map.map, walkPath,
                                        walk.startPos,
                                        walk.targetPos
                                    )
                                    walkRouteOverlay.setNodeIconVisibility(false)//是否显示路径信息
                                    walkRouteOverlay.addToMap()
                                }
                            } else {
                                ToastUtil.show(
                                    activity,
                                    "对不起，没有搜索到相关数据！"
                                )
                            }
                        }
                    }
                    // Unlike the driving branch, the driver marker is updated for every 1000
                    // result, even when no walking path came back.
                    activity.setDriverMarker(
                        LatLng(
                            bean.lat?.toDouble() ?: 0.0,
                            bean.lon?.toDouble() ?: 0.0
                        )
                    )
                }
            }

            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
            }

            override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) {

            }
        })
        // A walking query with mode value 5; its result arrives in onWalkRouteSearched above.
        val query = RouteSearch.WalkRouteQuery(
            fromAndTo,
            5
        )
        activity.log("算路 ${fromAndTo.from}  ${fromAndTo.to} null")
        routeSearch.calculateWalkRouteAsyn(query)
    } else {
        // States other than 3 and 4, and state 4 once the walking route has been requested, only
        // reposition the driver marker at the reported coordinates.
        activity.setDriverMarker(
            LatLng(
                bean.lat?.toDouble() ?: 0.0,
                bean.lon?.toDouble() ?: 0.0
            )
        )
    }
}


/**
 * 开始等待接上乘客
 */
fun RunOrderActivity.setByUpAdd() {
    // Builds the pickup-and-trip view for the current order state. It re-enables gestures, clears
    // overlays and puts the camera on the departure point. A per-state branch then draws markers,
    // lines and routes and sets up timers. Finally the "PickUp" fragment is refreshed, or
    // installed if it is missing.
    val activity = this
    activity.activity_runo_locmarkerLL.gone()
    activity.activity_runo_arrive_title.gone()
    //地图开启手势
    activity.view_mapview_top?.map?.uiSettings?.apply {
        isScrollGesturesEnabled = true //滚动手势
        isZoomGesturesEnabled = true//缩放手势
        isTiltGesturesEnabled = true//倾斜手势
        isRotateGesturesEnabled = true//旋转手势
    }
    //清除地图上所有覆盖物
    activity.view_mapview_top?.map?.clear()
    // clear() has just removed every overlay, including the marker driverMarker pointed at. The
    // reference is dropped so that nothing keeps using a marker that is no longer on the map.
    activity.driverMarker = null
    //设置为起始点
    activity.view_mapview_top?.let {
        it.map.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    LatLng(
                        activity.orderBeanUtils.depLat,
                        activity.orderBeanUtils.depLon
                    ), 16f, 30f, 30f
                )
            )
        )
    }
    // Only states -3, 3, 4 and 5 have branches. Any other state gets the cleared map, the camera
    // move and the fragment update only.
    when (activity.orderBeanUtils.state) {
        -3 -> {
            // Each timer is cancelled before its field is nulled, because nulling first would
            // leave a running timer that nothing could reach to stop. driverWaite, the marker
            // holding the wait bubble, is removed from the map for the same reason.
            if (activity.isStartTimer != null) activity.isStartTimer!!.cancel()
            if (activity.downTimer != null) activity.downTimer!!.cancel()
            if (activity.justTimer != null) activity.justTimer!!.cancel()
            if (activity.driverWaite != null) {
                activity.driverWaite!!.remove()
            }
            activity.isStartTimer = null
            activity.downTimer = null
            activity.justTimer = null
            activity.driverWaite = null
            //可能存在map为空
            activity.view_mapview_top?.let {
                // The departure marker is drawn from the view_orderwindow_icon layout. The view is
                // converted to a bitmap because a marker icon needs a BitmapDescriptor, not a live
                // View.
                it.map?.let { map ->
                    val bean = MarkDataBean(activity.orderBeanUtils.depLat, activity.orderBeanUtils.depLon)
                    val inflate =
                        View.inflate(activity, R.layout.view_orderwindow_icon, null)
                    val addMarker = MarkerOptions()
                        .position(LatLng(bean.lat, bean.lng))
                        .draggable(true)
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                inflate.convertViewToBitmap()
                            )//自定义图片集合
                        )
                    map.addMarker(addMarker)
                }
            }
            // A dotted black line of width 7 runs from the passenger's current position in
            // MyApplication straight to the order's start point. It is a single straight segment,
            // not a computed route.
            activity.view_mapview_top.map.addPolyline(
                PolylineOptions()
                    .add(
                        LatLng(MyApplication.lat, MyApplication.lon),
                        activity.orderBeanUtils.startLatLng
                    )
                    .width(7f)              //线的宽度
                    .setDottedLine(true)     //是否虚线
                    .color(Color.argb(255, 1, 1, 1))
            )
            //上车时间提示气泡
            val waitView = View.inflate(activity.act, R.layout.view_mark_wait_time, null)
            val time = waitView.findViewById<TextView>(R.id.view_mark_wait_time)
            time.text = "${activity.orderBeanUtils.ridingTime.toTime("MM月dd日 HH:mm")}前往上车点"
            val waitMarker = MarkerOptions()
                .position(activity.orderBeanUtils.startLatLng)
                .draggable(true)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        waitView.convertViewToBitmap()
                    )
                )
            // Anchor (0.5, 2) puts the anchor point one icon height below the icon's bottom edge.
            // The bubble is centred horizontally and drawn above the start point instead of
            // covering it.
            waitMarker.anchor(0.5f, 2f)
            // The bubble marker is kept in driverWaite so that cancelTImer and the other timer
            // resets can remove it later.
            activity.driverWaite = activity.view_mapview_top?.map?.addMarker(waitMarker)
            // Sets up the blue location dot. LOCATION_TYPE_LOCATION_ROTATE rotates it with the
            // device and also moves the camera to the location. The 5000 ms interval sets how
            // often the position refreshes, and the transparent radius fill hides the accuracy
            // circle.
            val locationStyle = MyLocationStyle()
            locationStyle.apply {
                myLocationIcon(
                    BitmapDescriptorFactory.fromResource(
                        R.mipmap.icon_blue_dot
                    )
                )
                myLocationType(
                    MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE
                )
                interval(5000)
                radiusFillColor(this@setByUpAdd.getColor(android.R.color.transparent))
            }
            activity.view_mapview_top.map
                .setMyLocationStyle(locationStyle) //设置定位蓝点的Style
            activity.view_mapview_top.map
                .isMyLocationEnabled = true //定位图层可见
            // showMyLocation(true) is set on the same style object that was handed to the map on
            // the lines above.
            locationStyle.showMyLocation(true)
        }
        3 -> {
            // The order's start and end points are converted to LatLonPoint, because RouteSearch
            // works with the search SDK's point type rather than with map LatLng.
            val point1 = AMapUtil.convertToLatLonPoint(
                activity.orderBeanUtils.startLatLng
            )
            val point2 = AMapUtil.convertToLatLonPoint(
                activity.orderBeanUtils.endLatLng
            )
            val fromAndTo =
                RouteSearch.FromAndTo(
                    point1,
                    point2
                )
            val routeSearch = RouteSearch(activity)
            routeSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                override fun onBusRouteSearched(result: BusRouteResult?, p1: Int) {

                }

                override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

                }

                override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

                }

                override fun onDriveRouteSearched(result: DriveRouteResult?, p1: Int) {
                    if (p1 == 1000) {
                        activity.view_mapview_top?.let {
                            // The map is cleared again inside the callback. Anything drawn between
                            // the search call and its result, such as a driver marker from
                            // waitRoute, is wiped before the trip route is drawn.
                            it.map.clear()
                            it.log("showRouteResult  清除地图")

                            if (result?.paths != null) {
                                if (result.paths.size > 0) {
                                    val drivePath = result.paths[0]
                                    if (drivePath != null) {
                                        val drivingRouteOverlay = DrivingRouteOverlay(
                                            activity, it.map, drivePath,
                                            result.startPos,
                                            result.targetPos, null
                                        )
                                        drivingRouteOverlay.setNodeIconVisibility(false)//是否显示路径信息
                                        drivingRouteOverlay.setIsColorfulline(true)//是否用颜色渲染线
                                        drivingRouteOverlay.addToMap()
                                        // showDrivingRoute now points at this overlay, so a later
                                        // waitRoute call can remove it before drawing its own
                                        // route.
                                        activity.showDrivingRoute = drivingRouteOverlay
                                    }
                                } else {
                                    ToastUtil.show(
                                        activity,
                                        "对不起，没有搜索到相关数据！"
                                    )
                                }
                            }
                        }
                        // After the clear, the start and end markers, the dotted line and the
                        // location style are all redrawn. They sit inside the 1000 check, so a
                        // result with any other code leaves the map as it was before the search.
                        activity.driverMarker = null
                        //可能存在map为空
                        activity.view_mapview_top?.let {
                            it.map?.let { map ->
                                val bean = MarkDataBean(activity.orderBeanUtils.depLat, activity.orderBeanUtils.depLon)
                                val inflate =
                                    View.inflate(activity, R.layout.view_orderrun_start, null)
                                val addMarker = MarkerOptions()
                                    .position(LatLng(bean.lat, bean.lng))
                                    .draggable(true)
                                    .icon(
                                        BitmapDescriptorFactory.fromBitmap(
                                            inflate.convertViewToBitmap()
                                        )//自定义图片集合
                                    )
                                map.addMarker(addMarker)
                            }
                        }
                        activity.view_mapview_top?.let {
                            it.map?.let { map ->
                                val bean = MarkDataBean(activity.orderBeanUtils.destLat, activity.orderBeanUtils.destLon)
                                val inflate =
                                    View.inflate(activity, R.layout.view_orderrun_end, null)
                                val addMarker = MarkerOptions()
                                    .position(LatLng(bean.lat, bean.lng))
                                    .draggable(true)
                                    .icon(
                                        BitmapDescriptorFactory.fromBitmap(
                                            inflate.convertViewToBitmap()
                                        )//自定义图片集合
                                    )
                                map.addMarker(addMarker)
                            }
                        }
                        // The dotted passenger-to-start line is drawn again because the clear at
                        // the top of this callback removed the one drawn earlier.
                        activity.view_mapview_top.map.addPolyline(
                            PolylineOptions()
                                .add(
                                    LatLng(MyApplication.lat, MyApplication.lon),
                                    activity.orderBeanUtils.startLatLng
                                )
                                .width(7f)              //线的宽度
                                .setDottedLine(true)     //是否虚线
                                .color(Color.argb(255, 1, 1, 1))
                        )
                        // The blue-dot style is applied again after clear(), with the same
                        // rotate-and-centre settings as the -3 branch.
                        val locationStyle = MyLocationStyle()
                        locationStyle.apply {
                            myLocationIcon(
                                BitmapDescriptorFactory.fromResource(
                                    R.mipmap.icon_blue_dot
                                )
                            )
                            myLocationType(
                                MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE
                            )
                            interval(5000)
                            radiusFillColor(activity.getColor(android.R.color.transparent))
                        }
                        activity.view_mapview_top.map
                            .setMyLocationStyle(locationStyle) //设置定位蓝点的Style
                        activity.view_mapview_top.map
                            .isMyLocationEnabled = true //定位图层可见
                        locationStyle.showMyLocation(true)
                    }
                }
            })
            activity.log("算路 $point1  $point2 null")
            routeSearch.calculateDriveRouteAsyn(
                RouteSearch.DriveRouteQuery(
                    fromAndTo,
                    5,
                    null,
                    null,
                    ""
                )
            )// 第一个参数表示路径规划的起点和终点， 第二个参数表示驾车模式 第三个参数表示途经点， 第四个参数表示避让区域；第五个参数表示避让道路
        }
        4 -> {//到达起点
            // The start marker is stored in activity.location. The lambda yields the Marker
            // returned by addMarker, or null when the map itself is null.
            activity.location = activity.view_mapview_top?.map?.let { map ->
                val bean = MarkDataBean(activity.orderBeanUtils)
                val inflate =
                    View.inflate(activity, R.layout.view_orderrun_start, null)
                val addMarker = MarkerOptions()
                    .position(
                        LatLng(
                            bean.lat,
                            bean.lng
                        )
                    )
                    .draggable(true)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            inflate.convertViewToBitmap()
                        )//自定义图片集合
                    )
                map.addMarker(addMarker)
            }
            val bean = activity.orderBeanUtils
            activity.view_mapview_top.map.addPolyline(
                PolylineOptions()
                    .add(
                        LatLng(MyApplication.lat, MyApplication.lon),
                        bean.startLatLng
                    )
                    .width(7f)              //线的宽度
                    .setDottedLine(true)     //是否虚线
                    .color(Color.argb(255, 1, 1, 1))
            )
            // All timers and the bubble marker are reset before a new wait timer is chosen below.
            // This is the same reset as in setCountdown.
            if (activity.isStartTimer != null) activity.isStartTimer!!.cancel()
            if (activity.downTimer != null) activity.downTimer!!.cancel()
            if (activity.justTimer != null) activity.justTimer!!.cancel()
            if (activity.driverWaite != null) {
                activity.driverWaite!!.remove()
            }
            activity.isStartTimer = null
            activity.downTimer = null
            activity.justTimer = null
            activity.driverWaite = null
            //-1 表示预约单尚未到用车时间
            val waitTime: Long = if (activity.orderBeanUtils.isAppointmentOrder == 1) {
                if (activity.orderBeanUtils.waitTimeDriver < activity.orderBeanUtils.ridingTime) {
                    -1
                } else {
                    activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
                }
            } else {
                activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
            }
            //免费等待 正计时
            if (waitTime != -1L) {
                val startTime = System.currentTimeMillis()//开始时间
                //比对当前时间与下发时间,
                if (activity.driverWaite != null) activity.driverWaite?.remove()
                // When more than one second of free waiting remains, ShowTimeTimer counts down to
                // waitTime. With waitTime 1,180,000 and now 1,100,000, the difference of 80,000
                // exceeds 1000, so the timer is given 79,999 ms and a 1000 ms step.
                if (waitTime - startTime > 1000) {
                    activity.downTimer =
                        ShowTimeTimer(activity, waitTime, startTime, waitTime - startTime - 1, 1000)
                    if (activity.downTimer != null) activity.downTimer!!.start()
                } else {
                    // The free wait has ended, or less than a second of it remains. Timers are
                    // reset again, and a count-up measured from the end of the free wait is
                    // started.
                    if (activity.isStartTimer != null) activity.isStartTimer!!.cancel()
                    if (activity.downTimer != null) activity.downTimer!!.cancel()
                    if (activity.justTimer != null) activity.justTimer!!.cancel()
                    if (activity.driverWaite != null) {
                        activity.driverWaite!!.remove()
                    }
                    activity.isStartTimer = null
                    activity.downTimer = null
                    activity.justTimer = null
                    activity.driverWaite = null
                    activity.log("正计时器")

                    //                                    秒：1000 分：60*1000 时：3600*1000 天：86400000   月：:2592000000   年：31536000000
                    val rawTime: Long =
                        if (activity.orderBeanUtils.isAppointmentOrder == 1) {
                            if (activity.orderBeanUtils.waitTimeDriver < activity.orderBeanUtils.ridingTime) {
                                // For an appointment whose driver time is before the ride time,
                                // the free wait is counted from ridingTime; otherwise it is
                                // counted from waitTimeDriver. In both cases the free minutes are
                                // converted to milliseconds and added.
                                activity.orderBeanUtils.ridingTime + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
                            } else {
                                activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
                            }
                        } else {
                            activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
                        }
                    activity.log("正计时器 rawTime = $rawTime")


                    val endTime = 3600000L     //结束时间
                    val bullTime = System.currentTimeMillis()
                    // totalTime is how long ago the free wait ended. Example: rawTime 1,180,000
                    // and now 1,300,000 give 120,000 ms. When the end is still up to a second
                    // away, the value is slightly negative, for example -500.
                    val totalTime = bullTime - rawTime

                    if (activity.driverWaite != null) activity.driverWaite!!.remove()
                    // DriverWaitTimer gets endTime, 3,600,000 ms, as its first and third
                    // arguments, totalTime as the second, and 1000 as the fourth.
                    activity.justTimer =
                        DriverWaitTimer(
                            activity,
                            endTime, totalTime, endTime, 1000
                        )
                    if (activity.justTimer != null) activity.justTimer!!.start()
                }
            } else {
                val startTime = System.currentTimeMillis()//开始时间
                // The appointment is not yet due, so OrderCountdownTimer is built with the time
                // left until ridingTime. Example: ridingTime 600,000 ms from now gives 600,000,
                // then 599,999 for both remaining arguments. If ridingTime has already passed,
                // these values are zero or negative.
                val endTime = activity.orderBeanUtils.ridingTime - startTime
                activity.isStartTimer = OrderCountdownTimer(
                    activity,
                    endTime,
                    endTime - 1,
                    endTime - 1
                )
                if (activity.isStartTimer != null) activity.isStartTimer!!.start()
            }
            val locationStyle = MyLocationStyle()
            locationStyle.apply {
                myLocationIcon(
                    BitmapDescriptorFactory.fromResource(
                        R.mipmap.icon_blue_dot
                    )
                )
                // NO_CENTER keeps the dot rotating without pulling the camera to it, so the
                // departure-point camera set earlier stays in place while the passenger waits.
                myLocationType(
                    MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER
                )
                interval(5000)
                radiusFillColor(this@setByUpAdd.getColor(android.R.color.transparent))
            }
            activity.view_mapview_top.map
                .setMyLocationStyle(locationStyle) //设置定位蓝点的Style
            activity.view_mapview_top.map
                .isMyLocationEnabled = true //定位图层可见
            locationStyle.showMyLocation(true)
        }
        5 -> {
            val myLocationStyle = MyLocationStyle()
            myLocationStyle.apply {
                // LOCATION_TYPE_SHOW locates once. Together with showMyLocation(false) below, the
                // location layer is enabled but the dot is not drawn during this state.
                myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW)
                //自定义定位蓝点图标
                myLocationIcon(
                    BitmapDescriptorFactory.fromResource(
                        R.mipmap.icon_blue_dot
                    )
                )
                interval(6000)
            }
            //设置定位蓝点的Style
            activity.view_mapview_top.map.myLocationStyle = myLocationStyle
            activity.view_mapview_top.map.isMyLocationEnabled = true //定位图层可见
            myLocationStyle.showMyLocation(false)
            //有当前定位时从当前位置算路，否则从起点算路
            val point1 = if (MyApplication.lat != 0.0 && MyApplication.lon != 0.0) {
                LatLonPoint(MyApplication.lat, MyApplication.lon)
            } else {
                AMapUtil.convertToLatLonPoint(
                    activity.orderBeanUtils.startLatLng
                )
            }
            val point2 = AMapUtil.convertToLatLonPoint(
                activity.orderBeanUtils.endLatLng
            )
            val fromAndTo =
                RouteSearch.FromAndTo(
                    point1,
                    point2
                )
            val routeSearch = RouteSearch(activity)
            routeSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                override fun onBusRouteSearched(result: BusRouteResult?, p1: Int) {

                }

                override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

                }

                override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

                }

                override fun onDriveRouteSearched(result: DriveRouteResult?, p1: Int) {
                    if (p1 == 1000) {
                        activity.view_mapview_top?.let {
                            // As in state 3, the map is wiped inside the callback so stale
                            // overlays do not stay under the new route.
                            it.map.clear()
                            it.log("showRouteResult  清除地图")

                            if (result?.paths != null) {
                                if (result.paths.size > 0) {
                                    val drivePath = result.paths[0]
                                    if (drivePath != null) {
                                        val drivingRouteOverlay = DrivingRouteOverlay(
                                            activity, it.map, drivePath,
                                            result.startPos,
                                            result.targetPos, null
                                        )
                                        drivingRouteOverlay.setNodeIconVisibility(false)//是否显示路径信息
                                        drivingRouteOverlay.setIsColorfulline(true)//是否用颜色渲染线
                                        drivingRouteOverlay.addToMap()
                                        // zoomToSpan fits the camera to the whole route, replacing
                                        // the departure-point framing set before this when block.
                                        drivingRouteOverlay.zoomToSpan()
                                        activity.showDrivingRoute = drivingRouteOverlay
                                    }
                                } else {
                                    ToastUtil.show(
                                        activity,
                                        "对不起，没有搜索到相关数据！"
                                    )
                                }
                            }
                        }
                        // Only the start and end markers follow. This branch draws no dotted line
                        // and does not reapply the location style after its clear().
                        activity.driverMarker = null
                        //可能存在map为空
                        activity.view_mapview_top?.let {
                            it.map?.let { map ->
                                val bean = MarkDataBean(activity.orderBeanUtils.depLat, activity.orderBeanUtils.depLon)
                                val inflate =
                                    View.inflate(activity, R.layout.view_orderrun_start, null)
                                val addMarker = MarkerOptions()
                                    .position(LatLng(bean.lat, bean.lng))
                                    .draggable(true)
                                    .icon(
                                        BitmapDescriptorFactory.fromBitmap(
                                            inflate.convertViewToBitmap()
                                        )//自定义图片集合
                                    )
                                map.addMarker(addMarker)
                            }
                        }
                        activity.view_mapview_top?.let {
                            it.map?.let { map ->
                                val bean = MarkDataBean(activity.orderBeanUtils.destLat, activity.orderBeanUtils.destLon)
                                val inflate =
                                    View.inflate(activity, R.layout.view_orderrun_end, null)
                                val addMarker = MarkerOptions()
                                    .position(LatLng(bean.lat, bean.lng))
                                    .draggable(true)
                                    .icon(
                                        BitmapDescriptorFactory.fromBitmap(
                                            inflate.convertViewToBitmap()
                                        )//自定义图片集合
                                    )
                                map.addMarker(addMarker)
                            }
                        }
                    }
                }
            })
            activity.log("算路 $point1  $point2 null")
            routeSearch.calculateDriveRouteAsyn(
                RouteSearch.DriveRouteQuery(
                    fromAndTo,
                    5,
                    null,
                    null,
                    ""
                )
            )// 第一个参数表示路径规划的起点和终点， 第二个参数表示驾车模式 第三个参数表示途经点， 第四个参数表示避让区域；第五个参数表示避让道路
        }
    }
    //初始化订单中的view
    val orderPickUpPassengerFragment = activity.supportFragmentManager.findFragmentByTag("PickUp")
    // An existing "PickUp" fragment is kept and only re-initialised, so repeated state changes do
    // not rebuild it. findFragmentByTag returns null when the tag is absent, which fails the
    // is-check and installs a new fragment instead.
    if(orderPickUpPassengerFragment is OrderPickUpPassengerFragment){
        orderPickUpPassengerFragment.initView()
    }else{
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.activity_runo_fragment, OrderPickUpPassengerFragment(), "PickUp")
            .commitAllowingStateLoss()
    }
}


/**
 * 未到点预约时计时,即当前时间距离预约点之前的时间
 */
fun RunOrderActivity.setCountdown() {
    // Chooses and starts the pickup-wait timer using the same rules as the state-4 branch of
    // setByUpAdd. It counts down to the ride time for an appointment not yet due, counts down the
    // remaining free wait, or counts up once the free wait is over. All existing timers and the
    // bubble marker are cleared first.
    val activity = this
    if (activity.isStartTimer != null) activity.isStartTimer!!.cancel()
    if (activity.downTimer != null) activity.downTimer!!.cancel()
    if (activity.justTimer != null) activity.justTimer!!.cancel()
    if (activity.driverWaite != null) {
        activity.driverWaite!!.remove()
    }
    activity.isStartTimer = null
    activity.downTimer = null
    activity.justTimer = null
    activity.driverWaite = null
    //-1 表示预约单尚未到用车时间
    val waitTime: Long = if (activity.orderBeanUtils.isAppointmentOrder == 1) {
        if (activity.orderBeanUtils.waitTimeDriver < activity.orderBeanUtils.ridingTime) {
            -1
        } else {
            activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
        }
    } else {
        activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
    }
    //免费等待 正计时
    if (waitTime != -1L) {
        val startTime = System.currentTimeMillis()//开始时间
        //比对当前时间与下发时间,
        if (activity.driverWaite != null) activity.driverWaite?.remove()
        // The one-second threshold decides between countdown and count-up. With waitTime 2,300,000
        // and now 2,299,500, the difference is 500, so the count-up branch runs even though the
        // free wait has not quite ended.
        if (waitTime - startTime > 1000) {
            activity.downTimer =
                ShowTimeTimer(
                    activity, waitTime,
                    startTime, waitTime - startTime - 1, 1000
                )
            if (activity.downTimer != null) activity.downTimer!!.start()
        } else {
            if (activity.isStartTimer != null) activity.isStartTimer!!.cancel()
            if (activity.downTimer != null) activity.downTimer!!.cancel()
            if (activity.justTimer != null) activity.justTimer!!.cancel()
            if (activity.driverWaite != null) {
                activity.driverWaite!!.remove()
            }
            activity.isStartTimer = null
            activity.downTimer = null
            activity.justTimer = null
            activity.driverWaite = null
            activity.log("正计时器")

            //                                    秒：1000 分：60*1000 时：3600*1000 天：86400000   月：:2592000000   年：31536000000
            val rawTime: Long =
                if (activity.orderBeanUtils.isAppointmentOrder == 1) {
                    if (activity.orderBeanUtils.waitTimeDriver < activity.orderBeanUtils.ridingTime) {
                        activity.orderBeanUtils.ridingTime + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
                    } else {
                        activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
                    }
                } else {
                    activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
                }
            activity.log("正计时器 rawTime = $rawTime")


            val endTime = 3600000L     //结束时间
            val bullTime = System.currentTimeMillis()
            // Measured from rawTime, so a count-up started just before the free wait ends begins
            // from a small negative value.
            val totalTime = bullTime - rawTime

            if (activity.driverWaite != null) activity.driverWaite!!.remove()
            activity.justTimer =
                DriverWaitTimer(
                    activity,
                    endTime, totalTime, endTime, 1000
                )
            if (activity.justTimer != null) activity.justTimer!!.start()
        }
    } else {
        // Countdown to the ride time. endTime is the remaining milliseconds, and the two following
        // arguments are one millisecond less.
        val startTime = System.currentTimeMillis()//开始时间
        val endTime = activity.orderBeanUtils.ridingTime - startTime
        activity.isStartTimer = OrderCountdownTimer(
            activity,
            endTime,
            endTime - 1,
            endTime - 1
        )
        if (activity.isStartTimer != null) activity.isStartTimer!!.start()
    }
}

/**
 * 显示计时
 */
fun RunOrderActivity.showTime(rawTime: Long) {
    // Starts the wait display for a given deadline rawTime in milliseconds. If the deadline is
    // more than one second away, ShowTimeTimer counts down to it. Otherwise every timer is reset
    // and the count-up from the order's free-wait end begins.
    val activity = this
    val startTime = System.currentTimeMillis()//开始时间
    //比对当前时间与下发时间,
    if (activity.driverWaite != null) activity.driverWaite?.remove()
    // Example: rawTime 5,000,000 and now 4,990,000 give 10,000 > 1000, so the countdown runs for
    // 9,999 ms in 1000 ms steps.
    if (rawTime - startTime > 1000) {
        activity.downTimer =
            ShowTimeTimer(
                activity, (rawTime),
                startTime, rawTime - startTime - 1, 1000
            )
        if (activity.downTimer != null) activity.downTimer!!.start()
    } else {
        if (activity.isStartTimer != null) activity.isStartTimer!!.cancel()
        if (activity.downTimer != null) activity.downTimer!!.cancel()
        if (activity.justTimer != null) activity.justTimer!!.cancel()
        if (activity.driverWaite != null) {
            activity.driverWaite!!.remove()
        }
        activity.isStartTimer = null
        activity.downTimer = null
        activity.justTimer = null
        activity.driverWaite = null
        activity.log("正计时器")

        //                                    秒：1000 分：60*1000 时：3600*1000 天：86400000   月：:2592000000   年：31536000000
        val rawTime: Long =
            if (activity.orderBeanUtils.isAppointmentOrder == 1) {
                if (activity.orderBeanUtils.waitTimeDriver < activity.orderBeanUtils.ridingTime) {
                    activity.orderBeanUtils.ridingTime + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
                } else {
                    activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
                }
            } else {
                activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
            }
        activity.log("正计时器 rawTime = $rawTime")


        val endTime = 3600000L     //结束时间
        val bullTime = System.currentTimeMillis()
        // Elapsed time since the free wait ended, computed from the recomputed local rawTime and a
        // fresh reading of the clock.
        val totalTime = bullTime - rawTime

        if (activity.driverWaite != null) activity.driverWaite!!.remove()
        activity.justTimer =
            DriverWaitTimer(
                activity,
                endTime, totalTime, endTime, 1000
            )
        if (activity.justTimer != null) activity.justTimer!!.start()
    }
}


/**
 * 清除定时器
 */
fun RunOrderActivity.cancelTImer() {
    // Stops all three timers and removes the bubble marker, then nulls every field. Calling it
    // again when all four are already null does nothing.
    val activity = this
    if (activity.isStartTimer != null) activity.isStartTimer!!.cancel()
    if (activity.downTimer != null) activity.downTimer!!.cancel()
    if (activity.justTimer != null) activity.justTimer!!.cancel()
    if (activity.driverWaite != null) {
        activity.driverWaite!!.remove()
    }
    activity.isStartTimer = null
    activity.downTimer = null
    activity.justTimer = null
    activity.driverWaite = null
}

/**
 * 直接启动正计时器
 */
fun RunOrderActivity.setTimer() {
    // Skips the free-wait check and goes straight to the count-up measured from the end of the
    // free wait, after resetting every timer and the bubble marker.
    val activity = this
    if (activity.isStartTimer != null) activity.isStartTimer!!.cancel()
    if (activity.downTimer != null) activity.downTimer!!.cancel()
    if (activity.justTimer != null) activity.justTimer!!.cancel()
    if (activity.driverWaite != null) {
        activity.driverWaite!!.remove()
    }
    activity.isStartTimer = null
    activity.downTimer = null
    activity.justTimer = null
    activity.driverWaite = null
    activity.log("正计时器")

    //                                    秒：1000 分：60*1000 时：3600*1000 天：86400000   月：:2592000000   年：31536000000
    val rawTime: Long =
        if (activity.orderBeanUtils.isAppointmentOrder == 1) {
            // For an appointment whose driver time is before ridingTime, the free wait is counted
            // from ridingTime; otherwise from waitTimeDriver. Example: ridingTime 2,000,000 with 5
            // free minutes gives rawTime 2,300,000.
            if (activity.orderBeanUtils.waitTimeDriver < activity.orderBeanUtils.ridingTime) {
                activity.orderBeanUtils.ridingTime + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
            } else {
                activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
            }
        } else {
            activity.orderBeanUtils.waitTimeDriver + (activity.orderBeanUtils.orderWaitFreeMin * 60 * 1000)
        }
    activity.log("正计时器 rawTime = $rawTime")


    val endTime = 3600000L     //结束时间

    val bullTime = System.currentTimeMillis()
    // Example: rawTime 2,300,000 and now 2,360,000 give totalTime 60,000. If now is still before
    // rawTime, totalTime is negative and is passed on unchanged.
    val totalTime = bullTime - rawTime

    if (activity.driverWaite != null) activity.driverWaite!!.remove()
    activity.justTimer =
        DriverWaitTimer(
            activity,
            endTime, totalTime, endTime, 1000
        )
    if (activity.justTimer != null) activity.justTimer!!.start()
}

/**
 * 订单到达终点视图
 */
fun RunOrderActivity.setArriveOrder() {
    // Shows the end-of-trip view. The pin is hidden, the map is cleared and the camera moves to
    // the end point. A start-to-end driving route with start and end markers is drawn when the
    // search returns, and OrderArriveFragment fills the panel.
    val activity = this
    activity.activity_runo_locmarkerLL.gone()
    // The arrival title is made visible only for state 6. It is never hidden here, so for any
    // other state it keeps whatever visibility it already had.
    if (activity.orderBeanUtils.state == 6) {
        activity.activity_runo_arrive_title.visible()
    }
    if (activity.view_mapview_top != null) {
        //可能存在map为null
        activity.view_mapview_top?.let {
            it.map?.clear()
        }
    }
    // clear() above removed the driver marker, so the stale reference is dropped as in setByUpAdd.
    activity.driverMarker = null
    activity.view_mapview_top?.let {
        // This end-point framing lasts only until the route callback calls zoomToSpan.
        it.map.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    activity.orderBeanUtils.endLatLng,
                    16f,
                    30f,
                    30f
                )
            )
        )
    }


    val point1 = AMapUtil.convertToLatLonPoint(
        activity.orderBeanUtils.startLatLng
    )
    val point2 = AMapUtil.convertToLatLonPoint(
        activity.orderBeanUtils.endLatLng
    )
    val fromAndTo =
        RouteSearch.FromAndTo(
            point1,
            point2
        )
    val routeSearch = RouteSearch(activity)
    routeSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
        override fun onBusRouteSearched(result: BusRouteResult?, p1: Int) {

        }

        override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

        }

        override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

        }

        override fun onDriveRouteSearched(result: DriveRouteResult?, p1: Int) {
            if (p1 == 1000) {
                activity.view_mapview_top?.let {
                    // Cleared again inside the callback, so a driver marker or route drawn while
                    // the search was running does not stay under the final route.
                    it.map.clear()
                    if (result?.paths != null) {
                        if (result.paths.size > 0) {
                            val drivePath = result.paths[0]
                            if (drivePath != null) {
                                val drivingRouteOverlay = DrivingRouteOverlay(
                                    activity, it.map, drivePath,
                                    result.startPos,
                                    result.targetPos, null
                                )
                                drivingRouteOverlay.setNodeIconVisibility(false)//是否显示路径信息
                                drivingRouteOverlay.setIsColorfulline(true)//是否用颜色渲染线
                                drivingRouteOverlay.addToMap()
                                // zoomToSpan replaces the end-point camera with one that fits the
                                // whole route. showDrivingRoute is not updated here, so a later
                                // waitRoute call does not remove this overlay through that field.
                                drivingRouteOverlay.zoomToSpan()
                            }
                        } else {
                            ToastUtil.show(activity, "对不起，没有搜索到相关数据！")
                        }
                    }
                }
                //可能存在map为空
                activity.view_mapview_top?.let {
                    it.map?.let { map ->
                        val bean = MarkDataBean(activity.orderBeanUtils.depLat, activity.orderBeanUtils.depLon)
                        val inflate =
                            View.inflate(activity, R.layout.view_orderrun_start, null)
                        val addMarker = MarkerOptions()
                            .position(LatLng(bean.lat, bean.lng))
                            .draggable(true)
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    inflate.convertViewToBitmap()
                                )//自定义图片集合
                            )
                        map.addMarker(addMarker)
                    }
                }

                //可能存在map为空
                activity.view_mapview_top?.let {
                    it.map?.let { map ->
                        val bean = MarkDataBean(activity.orderBeanUtils.destLat, activity.orderBeanUtils.destLon)
                        val inflate =
                            View.inflate(activity, R.layout.view_orderrun_end, null)
                        val addMarker = MarkerOptions()
                            .position(LatLng(bean.lat, bean.lng))
                            .draggable(true)
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    inflate.convertViewToBitmap()
                                )//自定义图片集合
                            )
                        map.addMarker(addMarker)
                    }
                }

            }
        }
    })
    activity.log("算路 $point1  $point2 null")
    routeSearch.calculateDriveRouteAsyn(
        RouteSearch.DriveRouteQuery(
            fromAndTo,
            5,
            null,
            null,
            ""
        )
    )// 第一个参数表示路径规划的起点和终点， 第二个参数表示驾车模式 第三个参数表示途经点， 第四个参数表示避让区域；第五个参数表示避让道路
    // The arrival fragment replaces the pickup fragment under tag "Arrive", using the same
    // state-loss-tolerant commit as the other views.
    activity.supportFragmentManager.beginTransaction()
        .replace(R.id.activity_runo_fragment, OrderArriveFragment(), "Arrive")
        .commitAllowingStateLoss()

}

/**
 * 订单取消视图
 */
fun RunOrderActivity.setCancelOrder() {
    // Same map handling as setArriveOrder, except that the camera starts on the order's start
    // point and the arrival title is left untouched. OrderCancelFragment is installed under tag
    // "cancel".
    val activity = this
    activity.activity_runo_locmarkerLL.gone()
    //可能存在map为空
    activity.view_mapview_top?.let {
        it.map?.clear()
    }
    // The reference is dropped because clear() has just removed the marker it pointed at.
    activity.driverMarker = null
    activity.view_mapview_top?.let {
        it.map.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    activity.orderBeanUtils.startLatLng,
                    16f,
                    30f,
                    30f
                )
            )
        )
    }


    val point1 = AMapUtil.convertToLatLonPoint(
        activity.orderBeanUtils.startLatLng
    )
    val point2 = AMapUtil.convertToLatLonPoint(
        activity.orderBeanUtils.endLatLng
    )
    val fromAndTo =
        RouteSearch.FromAndTo(
            point1,
            point2
        )

    val routeSearch = RouteSearch(activity)
    routeSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
        override fun onBusRouteSearched(result: BusRouteResult?, p1: Int) {

        }

        override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

        }

        override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

        }

        override fun onDriveRouteSearched(result: DriveRouteResult?, p1: Int) {
            if (p1 == 1000) {
                activity.view_mapview_top?.let {
                    // The callback clears the map again before drawing, so the final picture is
                    // only the start-to-end route plus the two markers.
                    it.map.clear()
                    if (result?.paths != null) {
                        if (result.paths.size > 0) {
                            val drivePath = result.paths[0]
                            if (drivePath != null) {
                                val drivingRouteOverlay = DrivingRouteOverlay(
                                    activity, it.map, drivePath,
                                    result.startPos,
                                    result.targetPos, null
                                )
                                drivingRouteOverlay.setNodeIconVisibility(false)//是否显示路径信息
                                drivingRouteOverlay.setIsColorfulline(true)//是否用颜色渲染线
                                drivingRouteOverlay.addToMap()
                                // The camera is fitted to the route, replacing the start-point
                                // framing set before the search.
                                drivingRouteOverlay.zoomToSpan()
                            }
                        } else {
                            ToastUtil.show(activity, "对不起，没有搜索到相关数据！")
                        }
                    }
                }
                //可能存在map为空
                activity.view_mapview_top?.let {
                    it.map?.let { map ->
                        val bean = MarkDataBean(activity.orderBeanUtils.depLat, activity.orderBeanUtils.depLon)
                        val inflate =
                            View.inflate(activity, R.layout.view_orderrun_start, null)
                        val addMarker = MarkerOptions()
                            .position(LatLng(bean.lat, bean.lng))
                            .draggable(true)
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    inflate.convertViewToBitmap()
                                )//自定义图片集合
                            )
                        map.addMarker(addMarker)
                    }
                }

                //可能存在map为空
                activity.view_mapview_top?.let {
                    it.map?.let { map ->
                        val bean = MarkDataBean(activity.orderBeanUtils.destLat, activity.orderBeanUtils.destLon)
                        val inflate =
                            View.inflate(activity, R.layout.view_orderrun_end, null)
                        val addMarker = MarkerOptions()
                            .position(LatLng(bean.lat, bean.lng))
                            .draggable(true)
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    inflate.convertViewToBitmap()
                                )//自定义图片集合
                            )
                        map.addMarker(addMarker)
                    }
                }
            }
        }
    })
    activity.log("算路 $point1  $point2 null")
    routeSearch.calculateDriveRouteAsyn(
        RouteSearch.DriveRouteQuery(
            fromAndTo,
            5,
            null,
            null,
            ""
        )
    )// 第一个参数表示路径规划的起点和终点， 第二个参数表示驾车模式 第三个参数表示途经点， 第四个参数表示避让区域；第五个参数表示避让道路


    // Tag "cancel" is also used by setCancelFeeOrder, so a lookup by that tag finds whichever
    // cancel fragment was installed last.
    activity.supportFragmentManager.beginTransaction()
        .replace(R.id.activity_runo_fragment, OrderCancelFragment(), "cancel")
        .commitAllowingStateLoss()

}

/**
 * 订单有违约金费消视图
 */
fun RunOrderActivity.setCancelFeeOrder() {
    // Map handling identical to setCancelOrder; only the fragment differs. OrderCancelFeeFragment
    // is registered under the same "cancel" tag.
    val activity = this
    activity.activity_runo_locmarkerLL.gone()
    //可能存在map为空
    activity.view_mapview_top?.map?.clear()
    activity.driverMarker = null
    activity.view_mapview_top?.let {
        it.map.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    activity.orderBeanUtils.startLatLng,
                    16f,
                    30f,
                    30f
                )
            )
        )
    }

    val point1 = AMapUtil.convertToLatLonPoint(
        activity.orderBeanUtils.startLatLng
    )
    val point2 = AMapUtil.convertToLatLonPoint(
        activity.orderBeanUtils.endLatLng
    )
    val fromAndTo =
        RouteSearch.FromAndTo(
            point1,
            point2
        )
    val routeSearch = RouteSearch(activity)
    routeSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
        override fun onBusRouteSearched(result: BusRouteResult?, p1: Int) {

        }

        override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

        }

        override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

        }

        override fun onDriveRouteSearched(result: DriveRouteResult?, p1: Int) {
            if (p1 == 1000) {
                //可能存在map为空
                activity.view_mapview_top?.let {
                    // As in the other cancel view, the map is wiped before the route is drawn, so
                    // overlays from earlier states do not remain.
                    it.map.clear()
                    if (result?.paths != null) {
                        if (result.paths.size > 0) {
                            val drivePath = result.paths[0]
                            if (drivePath != null) {
                                val drivingRouteOverlay = DrivingRouteOverlay(
                                    activity, it.map, drivePath,
                                    result.startPos,
                                    result.targetPos, null
                                )
                                drivingRouteOverlay.setNodeIconVisibility(false)//是否显示路径信息
                                drivingRouteOverlay.setIsColorfulline(true)//是否用颜色渲染线
                                drivingRouteOverlay.addToMap()
                                drivingRouteOverlay.zoomToSpan()
                            }
                        } else {
                            ToastUtil.show(activity, "对不起，没有搜索到相关数据！")
                        }
                    }
                }
                //可能存在map为空
                activity.view_mapview_top?.let {
                    it.map?.let { map ->
                        val bean = MarkDataBean(activity.orderBeanUtils.depLat, activity.orderBeanUtils.depLon)
                        val inflate =
                            View.inflate(activity, R.layout.view_orderrun_start, null)
                        val addMarker = MarkerOptions()
                            .position(LatLng(bean.lat, bean.lng))
                            .draggable(true)
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    inflate.convertViewToBitmap()
                                )//自定义图片集合
                            )

                        map.addMarker(addMarker)
                    }
                }
                //可能存在map为空
                activity.view_mapview_top?.let {
                    it.map?.let { map ->
                        val bean = MarkDataBean(activity.orderBeanUtils.destLat, activity.orderBeanUtils.destLon)
                        val inflate =
                            View.inflate(activity, R.layout.view_orderrun_end, null)
                        val addMarker = MarkerOptions()
                            .position(LatLng(bean.lat, bean.lng))
                            .draggable(true)
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    inflate.convertViewToBitmap()
                                )//自定义图片集合
                            )

                        map.addMarker(addMarker)
                    }
                }
            }
        }
    })
    activity.log("算路 $point1  $point2 null")
    routeSearch.calculateDriveRouteAsyn(
        RouteSearch.DriveRouteQuery(
            fromAndTo,
            5,
            null,
            null,
            ""
        )
    )// 第一个参数表示路径规划的起点和终点， 第二个参数表示驾车模式 第三个参数表示途经点， 第四个参数表示避让区域；第五个参数表示避让道路
    // Installing this fragment replaces any earlier cancel fragment in activity_runo_fragment,
    // even though both use the same tag.
    activity.supportFragmentManager.beginTransaction()
        .replace(R.id.activity_runo_fragment, OrderCancelFeeFragment(), "cancel")
        .commitAllowingStateLoss()
}

/**
 * 设置安全驾驶提示
 */
fun RunOrderActivity.setSecurity() {
    // Fills view_security_text with safety messages. When SecurityTextUtils already holds entries,
    // they are used directly. Otherwise the messages are requested from
    // passenger/message/customer/show, and SecurityTextSubscriber handles the response.
    val activity = this
    val safetyMessageBeanList = ArrayList<SafetyMessageBean>()     //数据实体类
    val parameters = HashMap<String, String?>()  //参数集合
    // The request body sends station as the literal "2" and cityCode from MyApplication. The map
    // allows a null value for cityCode.
    parameters["station"] = "2"
    parameters["cityCode"] = MyApplication.cityCode
    if (SecurityTextUtils.get().mSecurityTextList.isNullOrEmpty()) {
        // The subscriber is handed the activity in several roles, one of them cast to
        // RequestHelper, together with the still-empty safetyMessageBeanList. The cast throws if
        // RunOrderActivity is not a RequestHelper.
        Api.get().post(
            "passenger/message/customer/show",
            parameters.toRequestBody()
        )
            .defaultScheduler()
            .subscribe(
                SecurityTextSubscriber(
                    false, activity as RequestHelper,
                    true, activity, true,
                    activity, safetyMessageBeanList, activity = activity
                )
            )
    } else {
        // Cached messages are copied into the new list, so the adapter holds its own list rather
        // than the cache's.
        SecurityTextUtils.get().mSecurityTextList?.forEach {
            safetyMessageBeanList.add(it)
        }
        val isEmpty = safetyMessageBeanList.isNullOrEmpty()
        val adapter = SortMarqueeAdapter(activity, safetyMessageBeanList)
        // An adapter is attached only when the copied list has entries; an empty list hides the
        // strip instead.
        if (!isEmpty) {
            activity.view_security_text.apply {
                setAdapter(adapter)
                // The click listener is set on the adapter after it is attached. Taps split on
                // whether the item's toString() contains 认证: those items open the certification
                // page, and all others open a link or dial a number.
                adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {

                    override fun onItemClick(i: Int, view: View?) {
                        val data = adapter.getItemData(i)
                        // A null item stringifies to "null", which is non-empty and does not
                        // contain the marker text. It takes this branch and is then stopped by the
                        // null check below.
                        if (data.toString().isNullOrEmpty() || !data.toString().contains("认证")) {//非认证条目
                            if (data != null) {
                                val act = activity.act
                                if (act != null) {
                                    // The cast requires every non-certification item to be a
                                    // ClickEventBean; any other type throws ClassCastException at
                                    // this point.
                                    val skip = data as ClickEventBean
                                    val url = skip.activeLink
                                    // With no link, the handler falls back to activePhone and does
                                    // nothing when that is also null or empty.
                                    if (url.isNullOrEmpty()) {
                                        val phoneNum: String? = skip.activePhone//跳转拨打电话
                                        if (!phoneNum.isNullOrEmpty()) {
                                            act.callPhone(
                                                phoneNum,
                                                true,
                                                PhoneBean(PhoneTypeEnum.OTHER_PHONE)
                                            )
                                        }
                                    } else {
                                        val url2 = StringBuilder(url)
                                        // The token is added only to URLs that pass isOwnServer;
                                        // other links open unchanged. The separator depends on an
                                        // existing query: "page?a=1" becomes "page?a=1&token=T"
                                        // and "page" becomes "page?token=T".
                                        if (url.isOwnServer()) if (url.contains("?")) {
                                            url2.append("&token=").append(
                                                MMKV.defaultMMKV().getString(
                                                    Const.token,
                                                    ""
                                                ) ?: ""
                                            )
                                        } else {
                                            url2.append("?token=").append(
                                                MMKV.defaultMMKV().getString(
                                                    Const.token,
                                                    ""
                                                ) ?: ""
                                            )
                                        }
                                        // Started for a result with request code 3001, unlike the
                                        // certification page below, which is started without
                                        // expecting a result.
                                        act.startActivityForResult<WebViewActivity>(
                                            3001,
                                            "url" to url2.toString()
                                        )

                                    }
                                }
                            }
                        } else {
                            //认证跳转
                            val url = MyApplication.instance?.mAppBaseData?.userCertification
                            // When the app base data holds no certification URL, a short toast
                            // with R.string.html_hint is shown instead of opening a page.
                            if (url.isNullOrEmpty()) {
                                //提示没有获取到详情
                                val toast = Toast.makeText(
                                    activity, if ("".isEmpty()) activity.resources.getString(
                                        R.string.html_hint
                                    ) else "",
                                    Toast.LENGTH_SHORT
                                )
                                toast.show()
                            } else {
                                // Here the token is appended with no isOwnServer check, using the
                                // same rule of "&" when a "?" is already present and "?"
                                // otherwise.
                                val url2 = StringBuilder(url)
                                if (url.contains("?")) {
                                    url2.append("&token=").append(
                                        MMKV.defaultMMKV().getString(
                                            Const.token,
                                            ""
                                        ) ?: ""
                                    )
                                } else {
                                    url2.append("?token=").append(
                                        MMKV.defaultMMKV().getString(
                                            Const.token,
                                            ""
                                        ) ?: ""
                                    )
                                }
                                activity.startActivity<WebViewActivity>(
                                    "url" to url2.toString()
                                )
                            }
                        }
                    }

                })
            }
        } else {
            // Hiding the strip keeps an empty marquee from taking space in the layout.
            activity.view_security_text.gone()
        }
    }
}

/**
 * 初始化地图定位蓝点
 * [isLocaticonShow] 是否显示定位小蓝点
 * [isToLocation] 是否将视角移动到定位点
 */
fun RunOrderActivity.initLocationView(isLocaticonShow: Boolean=true, isToLocation: Boolean=false) {
    //设置为蓝点
    val myLocationStyle = MyLocationStyle()
    // Both branches set the style on the map before the layer is enabled below. When the dot is
    // shown it rotates with the device, refreshes every 5000 ms and has a transparent accuracy
    // fill. When it is not shown, LOCATION_TYPE_SHOW locates once and the dot is hidden.
    myLocationStyle.apply {
        if (isLocaticonShow) {
            myLocationIcon(
                BitmapDescriptorFactory.fromResource(
                    R.mipmap.icon_blue_dot
                )
            )
            // LOCATION_TYPE_LOCATION_ROTATE moves the camera to each location fix. The NO_CENTER
            // variant keeps the dot rotating but leaves the camera wherever it is.
            if (isToLocation) {
                myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE)
            } else {
                myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
            }
            interval(5000)
            radiusFillColor(this@initLocationView.getColor(android.R.color.transparent))
            //设置定位蓝点的Style
            view_mapview_top.map
                .setMyLocationStyle(this)
        } else {
            myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW)
            //自定义定位蓝点图标
            myLocationIcon(
                BitmapDescriptorFactory.fromResource(
                    R.mipmap.icon_blue_dot
                )
            )
            interval(6000)
            view_mapview_top.map
                .setMyLocationStyle(this)
        }
    }
    view_mapview_top.map
        .isMyLocationEnabled = true //定位图层可见
    // The flag is applied to the style object after it was given to the map. With the defaults
    // (true, false) the dot is shown and the camera is not moved.
    myLocationStyle.showMyLocation(isLocaticonShow)
}
