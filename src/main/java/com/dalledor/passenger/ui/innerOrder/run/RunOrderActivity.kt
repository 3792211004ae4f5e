/*
 * Runs the passenger's screen for an order in progress: a map on top and a bottom fragment chosen
 * by the order's state, both rebuilt from the order held in orderBeanUtils. Data arrives through
 * onResume and sticky EventBus events, which call setNewData to post the order-info request.
 * Location events instead move the driver marker and redraw routes. initBottom is the hub: it
 * reads the state, clears the map, moves the camera, draws markers, dotted lines or driving
 * routes, and swaps the bottom fragment. Three CountDownTimers and the marker fields are shared
 * state that initBottom cancels and resets and that onDestroy cancels. The map view must receive
 * the activity lifecycle calls in order, starting with onCreate in initTopView.
 */
package com.dalledor.passenger.ui.innerOrder.run

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.dialog.ConfirmDialog
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import cn.velviren.amaplib.mapViewUtlis.DrivingRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.util.AMapUtil
import cn.velviren.amaplib.mapViewUtlis.util.ToastUtil
import cn.velviren.amaplib.util.convertViewToBitmap
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.CancelFeeOrderDialog
import com.dalledor.passenger.dialogs.CancelOrderDialog
import com.dalledor.passenger.dialogs.DriverNoServicerDialog
import com.dalledor.passenger.models.CancelIsMoneyBean
import com.dalledor.passenger.models.DriverLocationBean
import com.dalledor.passenger.models.MarkDataBean
import com.dalledor.passenger.models.OrderAcceptedBean
import com.dalledor.passenger.models.OrderRunBean
import com.dalledor.passenger.models.OrderUpAddressBean
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.models.event.CancelOrderBean
import com.dalledor.passenger.models.event.ChangeDriverBean
import com.dalledor.passenger.models.event.OrderCancelBean
import com.dalledor.passenger.models.event.PayRefreshBean
import com.dalledor.passenger.models.event.UpdateAddressBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.innerOrder.fragment.OrderArriveFragment
import com.dalledor.passenger.ui.innerOrder.fragment.OrderCancelFeeFragment
import com.dalledor.passenger.ui.innerOrder.fragment.OrderCancelFragment
import com.dalledor.passenger.ui.innerOrder.fragment.OrderPickUpPassengerFragment
import com.dalledor.passenger.ui.innerOrder.fragment.OrderWaitFragment
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import com.dalledor.passenger.ui.mine.activity.CancelRulesActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.SecurityTextUtils
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV
import kotlin.jvm.Throws
import kotlinx.android.synthetic.main.activity_runorder.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments
import pl.droidsonroids.gif.GifDrawable

class RunOrderActivity : BaseActivity() {
    /**
     * Single holder of the order being shown. Every branch of initBottom, the click handlers and
     * the event filters read its state, coordinates and times, and runOrder writes its state
     * directly.
     */
    val orderBeanUtils: RunOrderBeanUtils by lazy {
        RunOrderBeanUtils.get()
    }

    /**
     * Driver position marker. It is set to null whenever the map is cleared, so that
     * setDriverMarker creates a fresh marker instead of moving one that was removed.
     */
    var driverMarker: Marker? = null
    /**
     * Pickup-point marker, added in state 4 from the view_orderrun_start layout.
     */
    var location: Marker? = null
    /**
     * Time-label marker near the start point. It is removed and nulled together with the timers
     * before a new one is made.
     */
    var driverWaite: Marker? = null
    /**
     * Forwards the saved state to the map view before any map use, sets a normal map without zoom
     * buttons and wires the clicks. It then fills the safety marquee either from the cached list
     * or from a server request.
     */
    private fun initTopView(savedInstanceState: Bundle?) {
        view_mapview_top?.onCreate(savedInstanceState)
        view_mapview_top?.apply {
            map.mapType = AMap.MAP_TYPE_NORMAL
            map.uiSettings.isZoomControlsEnabled = false
            // zoomBy is relative, so the starting zoom is the map default plus 6 levels; the
            // camera moves in initBottom later set an absolute zoom of 16.
            map.moveCamera(CameraUpdateFactory.zoomBy(6f))
        }
        initClick()


        /*****************
         *  安全提示滚动
         ****************/

        val mSecurityList = ArrayList<SafetyMessageBean>()
        val mSecurityMarqueetxt = SecurityTextUtils.get().mSecurityTextList

        // With no cached messages, mSecurityList is still empty here and is handed to
        // messageSubscriber along with the request for station 2 and the current city code, so
        // filling the marquee rests with that subscriber.
        if (mSecurityMarqueetxt.isNullOrEmpty()) {
            Api.get().post("passenger/message/customer/show", mapOf(
                    "station" to "2",
                    "cityCode" to MyApplication.cityCode
            ).toRequestBody()).defaultScheduler().subscribe(SecurityTextSubscriber(false, this@RunOrderActivity, true, this@RunOrderActivity, true, this, mSecurityList, this))

        } else {


            // Copies the cached entries into a new list, so the adapter does not hold the cached
            // list itself.
            for (secuBean in SecurityTextUtils.get().mSecurityTextList) {
                mSecurityList.add(secuBean)
            }

            val isMessages = mSecurityList.isNotEmpty()
            val adapterSecurity = SortMarqueeAdapter(this, mSecurityList)

            // Binds the adapter and its item click listener when there are messages; otherwise the
            // marquee view is hidden.
            if (isMessages) {

                view_security_text.setAdapter(adapterSecurity)
                adapterSecurity.setOnItemClickListener(OrderItemClickListener(adapterSecurity, this))

            } else {
                view_security_text.gone()
            }
        }


    }

    private fun initClick() {
        activity_create_black.onClick {
            finish()
        }
        view_icon_location.onClick {
            // Picks the camera move by state: 1 and 2 do nothing, 3 to 5 pan to the passenger's
            // last known position and keep the zoom, and every other state frames both departure
            // and destination.
            when (orderBeanUtils.state) {
                1, 2 -> {
                }
                3, 4, 5 -> {
                    view_mapview_top?.apply {
                        map?.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(MyApplication.lat, MyApplication.lon)))

                    }
                }
                else -> {
                    // The bounds hold exactly the departure and destination points, and 380 is the
                    // padding in pixels kept around them.
                    val temp = LatLngBounds.builder()
                    temp.include(LatLng(orderBeanUtils.depLat, orderBeanUtils.depLon))
                    temp.include(LatLng(orderBeanUtils.destLat, orderBeanUtils.destLon))
                    view_mapview_top?.let {
                        it.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(temp.build(), 380))
                    }
                }
            }


        }
        // Goes through orderCancel, which posts to the cancel-fee endpoint rather than cancelling
        // the order directly.
        ac_create_ta_cancel.onClick {
            orderCancel(OrderCancelBean())
        }

    }

    /**
     * Wait timers used in state 4. isStartTimer is built by setCountdownTimer toward the ride
     * time, downTimer by showTimeTimer toward the end of free waiting, and justTimer by
     * setTimerTimer in the remaining branch. Each start first cancels and nulls all three, so at
     * most one runs.
     */
    var isStartTimer: CountDownTimer? = null
    var downTimer: CountDownTimer? = null
    var justTimer: CountDownTimer? = null
    /**
     * Route overlay currently on the map. Each new driving result removes it before taking its
     * place, so only the latest route stays drawn.
     */
    var showDrivingRoute: DrivingRouteOverlay? = null
    var showRouteResult: DrivingRouteOverlay? = null

    /**
     * Rebuilds the map and bottom panel for orderBeanUtils.state. States 15 and 16, 0 to 2, 6 and
     * 7, and 20 to 22 return early with their own fragment, and unknown states return after only
     * the first two view changes. States -3, 3, 4 and 5 fall through to the shared pickup layout
     * below.
     */
    fun initBottom() {
        activity_run_bottom_crwateAni.gone()
        activity_runo_botton_ll.visible()
        // Listener used only by searchDriveRoute below; only the driving callback does any work.
        fun createRouteListener() = object : RouteSearch.OnRouteSearchListener {
            override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
            }

            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
            }

            override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
                // Only a success code draws anything; any other code is dropped without a message.
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) { // 行车路径规划页面

                    view_mapview_top?.let {
                        if (result?.paths != null) {
                            if (result.paths.size > 0) {
                                // Only the first returned path is drawn, and a null first path
                                // ends the callback.
                                val drivePath = result.paths[0] ?: return

                                val drivingRouteOverlay = DrivingRouteOverlay(
                                        this@RunOrderActivity, it.map, drivePath,
                                        result.startPos,
                                        result.targetPos, null)
                                drivingRouteOverlay.setNodeIconVisibility(false) // 不显示节点
                                drivingRouteOverlay.setIsColorfulline(true)
                                drivingRouteOverlay.addToMap()
                                // zoomToSpan moves the camera to frame this route. Because the
                                // result arrives asynchronously, this replaces the camera position
                                // initBottom set earlier.
                                drivingRouteOverlay.zoomToSpan()
                                showDrivingRoute?.removeFromMap()
                                showDrivingRoute = drivingRouteOverlay
                            }
                        } else if (result != null) {
                            ToastUtil.show(this@RunOrderActivity, "对不起，没有搜索到相关数据！")
                        }
                    }

                }
            }

            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
            }
        }

        // Starts an asynchronous driving query on a fresh RouteSearch, with mode 5 passed as given
        // and no waypoints, avoid areas or avoid road. The result comes back through
        // createRouteListener after initBottom has returned.
        fun searchDriveRoute(startPoint: LatLonPoint?, endPoint: LatLonPoint?) {
            RouteSearch(this).let {
                it.setRouteSearchListener(createRouteListener())
                val query = RouteSearch.DriveRouteQuery(RouteSearch.FromAndTo(startPoint, endPoint), 5, null, null, "")
                log("算路 $startPoint  $endPoint null")
                it.calculateDriveRouteAsyn(query)// 异步路径规划驾车模式查询
            }
        }

        // The state is read once, so every branch below acts on the same value even if
        // orderBeanUtils changes meanwhile.
        val state = orderBeanUtils.state
        if (state != -3) {
            // States 15 and 16 frame the start point, route from start to end and show the
            // cancel-fee fragment. The map is cleared and driverMarker nulled, so a later driver
            // update builds a new marker.
            if (state == 15 || state == 16) {
                activity_runo_locmarkerLL.gone()
                view_mapview_top?.map?.clear()
                driverMarker = null
                view_mapview_top?.apply {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(orderBeanUtils.startLatLng, 16f, 30f, 30f)))
                }
                searchDriveRoute(AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng), AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng))
                supportFragmentManager.beginTransaction()
                        .replace(R.id.activity_runo_bottom_fl, OrderCancelFeeFragment(), "cancel")
                        .commitAllowingStateLoss()
                return
            }
            when (state) {
                0, 1, 2 -> {
                    // 订单刚创建时播放下单动画
                    if (System.currentTimeMillis() - orderBeanUtils.createTime < 6000) {
                        // Example: an order created 4000 ms ago still plays the animation, while
                        // one created 7000 ms ago goes straight to the waiting layout below.
                        activity_run_bottom_crwateAni.visible()
                        activity_runo_botton_ll.gone()
                        view_mapview_top?.apply {
                            // All map gestures are locked while the camera sits on the departure
                            // point.
                            map.uiSettings.isScrollGesturesEnabled = false
                            map.uiSettings.isZoomGesturesEnabled = false
                            map.uiSettings.isTiltGesturesEnabled = false
                            map.uiSettings.isRotateGesturesEnabled = false
                        }
                        view_mapview_top?.map?.clear()
                        view_mapview_top?.apply {
                            map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(orderBeanUtils.depLat, orderBeanUtils.depLon), 16f, 30f, 30f)))
                        }
                        // Each GIF is loaded from the app assets and set to play once. Listeners
                        // on the first two react when they finish, and the last two are only
                        // handed to confirmAnimationListener here.
                        val carProgress = GifDrawable(assets, "icon_carprogress.gif")
                        val addressConfirm = GifDrawable(assets, "icon_addressconfirm.gif")
                        val addressConfirm1 = GifDrawable(assets, "icon_addressconfirm1.gif")
                        val addressConfirm2 = GifDrawable(assets, "icon_addressconfirm2.gif")
                        carProgress.loopCount = 1
                        addressConfirm.loopCount = 1
                        addressConfirm1.loopCount = 1
                        addressConfirm2.loopCount = 1
                        ac_create_ta_gif.setImageDrawable(carProgress)
                        ac_create_ta_gif1.setImageDrawable(addressConfirm)
                        carProgress.addAnimationListener(CreateAnimationListener(this))
                        addressConfirm.addAnimationListener(ConfirmAnimationListener(this, addressConfirm1, addressConfirm2))
                        // Returns without adding a fragment; the bottom panel stays hidden while
                        // the animation plays.
                        return
                    }
                    // Once the animation window has passed, the departure point gets the radar
                    // (main color, count 3) and the waiting fragment, with map gestures still off.
                    activity_run_bottom_crwateAni.gone()
                    activity_runo_botton_ll.visible()
                    view_mapview_top?.apply {
                        map.uiSettings.isScrollGesturesEnabled = false
                        map.uiSettings.isZoomGesturesEnabled = false
                        map.uiSettings.isTiltGesturesEnabled = false
                        map.uiSettings.isRotateGesturesEnabled = false
                    }
                    view_mapview_top?.map?.clear()
                    activity_runo_arrive_title.gone()
                    activity_runo_radar.setColor(resources.getColor(R.color.color_main))
                    activity_runo_radar.count = 3
                    activity_runo_radar.start()
                    activity_runo_locmarkerLL.visible()
                    view_mapview_top?.apply {
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(orderBeanUtils.depLat, orderBeanUtils.depLon), 16f, 30f, 30f)))
                    }
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.activity_runo_bottom_fl, OrderWaitFragment(), "Wait")
                            .commitAllowingStateLoss()
                    return
                }
                // No work here; these states fall through to the shared layout after this when.
                3, 4, 5 -> {
                }
                // States 6 and 7 center on the destination, route from start to end and show the
                // arrive fragment. Only state 6 shows the arrive title.
                6, 7 -> {
                    activity_runo_locmarkerLL.gone()
                    if (orderBeanUtils.state == 6) {
                        activity_runo_arrive_title.visible()
                    }
                    view_mapview_top?.map?.clear()
                    driverMarker = null
                    view_mapview_top?.apply {
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(orderBeanUtils.endLatLng, 16f, 30f, 30f)))
                    }
                    // When the route result arrives, its zoomToSpan replaces the
                    // destination-centered camera set just above.
                    searchDriveRoute(AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng), AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng))
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.activity_runo_bottom_fl, OrderArriveFragment(), "Arrive")
                            .commitAllowingStateLoss()
                    return
                }
                // States 20 to 22 handle the map like 15 and 16 but show OrderCancelFragment.
                20, 21, 22 -> {
                    activity_runo_locmarkerLL.gone()
                    view_mapview_top?.map?.clear()
                    driverMarker = null
                    view_mapview_top?.apply {
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(orderBeanUtils.startLatLng, 16f, 30f, 30f)))
                    }
                    searchDriveRoute(AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng), AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng))
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.activity_runo_bottom_fl, OrderCancelFragment(), "cancel")
                            .commitAllowingStateLoss()
                    return
                }
                else -> return
            }
        }

        // Shared layout for -3, 3, 4 and 5. Gestures are turned back on, the map is cleared and
        // the camera is centered on departure before each state adds its own markers and lines.
        activity_runo_locmarkerLL.gone()
        activity_runo_arrive_title.gone()
        view_mapview_top?.apply {
            map.uiSettings.isScrollGesturesEnabled = true
            map.uiSettings.isZoomGesturesEnabled = true
            map.uiSettings.isTiltGesturesEnabled = true
            map.uiSettings.isRotateGesturesEnabled = true
        }
        view_mapview_top?.map?.clear()
        driverMarker = null
        view_mapview_top?.apply {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(orderBeanUtils.depLat, orderBeanUtils.depLon), 16f, 30f, 30f)))
        }

        when (orderBeanUtils.state) {

            -3 -> {
                // Cancels and drops every timer and the old time label, so nothing from a previous
                // state keeps ticking or stays on the map.
                isStartTimer?.cancel()
                downTimer?.cancel()
                justTimer?.cancel()
                driverWaite?.remove()

                isStartTimer = null
                downTimer = null
                justTimer = null
                driverWaite = null
                // The departure marker icon is the view_orderwindow_icon layout drawn into a
                // bitmap.
                view_mapview_top?.map?.let {
                    val info = MarkDataBean(orderBeanUtils.depLat, orderBeanUtils.depLon)
                    val v: View = View.inflate(this, R.layout.view_orderwindow_icon, null)
                    it.addMarker(MarkerOptions()
                            .position(LatLng(info.lat, info.lng))
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(v.convertViewToBitmap())))
                }
                // Dotted line from the passenger's last known position to the order's start point.
                view_mapview_top.map.addPolyline(PolylineOptions()
                        .add(LatLng(MyApplication.lat, MyApplication.lon), orderBeanUtils.startLatLng)
                        .width(7f)
                        .setDottedLine(true) //设置虚线
                        .color(Color.argb(255, 1, 1, 1)))


                // The label text is the ride time formatted as month, day, hour and minute,
                // followed by the fixed suffix. The inflated layout is then drawn into the marker
                // bitmap.
                val inflater = View.inflate(act, R.layout.view_mark_wait_time, null)
                inflater.findViewById<TextView>(R.id.view_mark_wait_time).text = "${orderBeanUtils.ridingTime.toTime("MM月dd日 HH:mm")}前往上车点"
                val options = MarkerOptions()
                        .position(orderBeanUtils.startLatLng)
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(inflater.convertViewToBitmap()))
                // A vertical anchor of 2 puts the point one icon height below the icon's bottom
                // edge, so the label floats above the start point instead of covering it.
                options.anchor(0.5f, 2f)
                driverWaite = view_mapview_top?.map?.addMarker(options)


                // Location type 4 with a 5000 ms interval and a transparent accuracy fill. The
                // style is assigned before the location layer is enabled.
                val myLocationStyle = MyLocationStyle()
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot))
                myLocationStyle.myLocationType(4)
                myLocationStyle.interval(5000)
                myLocationStyle.radiusFillColor(getColor(android.R.color.transparent))
                view_mapview_top.map.myLocationStyle = myLocationStyle
                view_mapview_top.map.isMyLocationEnabled = true//设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
                myLocationStyle.showMyLocation(true)

            }
            // State 3 only draws the trip route here; lines from the driver come later from
            // driverLocation.
            3 -> {
                searchDriveRoute(AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng), AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng))
            }
            4 -> {
                // The pickup marker position comes from a MarkDataBean built from the whole order
                // bean.
                location = view_mapview_top?.map?.let {
                    val info = MarkDataBean(orderBeanUtils)
                    val v: View = View.inflate(this, R.layout.view_orderrun_start, null)
                    it.addMarker(MarkerOptions()
                            .position(LatLng(info.lat, info.lng))
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(v.convertViewToBitmap())))
                }

                view_mapview_top.map.addPolyline(PolylineOptions()
                        .add(LatLng(MyApplication.lat, MyApplication.lon), orderBeanUtils.startLatLng)
                        .width(7f)
                        .setDottedLine(true) //设置虚线
                        .color(Color.argb(255, 1, 1, 1)))


                isStartTimer?.cancel()
                downTimer?.cancel()
                justTimer?.cancel()
                driverWaite?.remove()

                isStartTimer = null
                downTimer = null
                justTimer = null
                driverWaite = null

                // 预约单在出发时间前到达时为 -1，改为出发倒计时
                val targetTime = if (orderBeanUtils.isAppointmentOrder == 1) {
                    // Example: 5 free minutes add 5 * 60 * 1000 = 300000 ms, so a driver arrival
                    // at 1,000,000 gives a target of 1,300,000. An appointment whose arrival is
                    // earlier than the ride time gets -1 instead.
                    if (orderBeanUtils.waitTimeDriver < orderBeanUtils.ridingTime) {
                        -1L
                    } else {
                        orderBeanUtils.waitTimeDriver + orderBeanUtils.orderWaitFreeMin * 60 * 1000
                    }
                } else {
                    orderBeanUtils.waitTimeDriver + orderBeanUtils.orderWaitFreeMin * 60 * 1000
                }
                // A value of -1 means the wait is measured to the ride time, which the else branch
                // counts down.
                if (targetTime != -1L) {

                    val nowTime = System.currentTimeMillis()
                    driverWaite?.remove()

                    // More than 1000 ms left until the target starts downTimer for target minus
                    // now minus 1 ms, ticking every 1000 ms. With now at 1,000,000 and target
                    // 1,300,000, that is 299,999 ms.
                    if (targetTime - nowTime > 1000) {
                        downTimer = ShowTimeTimer(this@RunOrderActivity, targetTime, nowTime, (targetTime - nowTime - 1), 1000)
                        downTimer?.start()

                    } else {
                        isStartTimer?.cancel()
                        downTimer?.cancel()
                        justTimer?.cancel()
                        driverWaite?.remove()

                        isStartTimer = null
                        downTimer = null
                        justTimer = null
                        driverWaite = null

                        log("正计时器")
                        // justTimer gets one hour as its span plus the time already passed since
                        // free waiting ended. For appointments reached early, that end is measured
                        // from the ride time instead of the driver's arrival.
                        val hour = 3600000L
                        val currentTime = System.currentTimeMillis()
                        val timerTime = if (orderBeanUtils.isAppointmentOrder == 1) {
                            if (orderBeanUtils.waitTimeDriver < orderBeanUtils.ridingTime) {
                                orderBeanUtils.ridingTime + orderBeanUtils.orderWaitFreeMin * 60 * 1000
                            } else {
                                orderBeanUtils.waitTimeDriver + orderBeanUtils.orderWaitFreeMin * 60 * 1000
                            }
                        } else {
                            orderBeanUtils.waitTimeDriver + orderBeanUtils.orderWaitFreeMin * 60 * 1000
                        }

                        log("正计时器 rawTime = $timerTime")
                        // passedTime is negative when the end of free waiting is still ahead of
                        // now.
                        val passedTime = currentTime - timerTime
                        driverWaite?.remove()

                        justTimer = DriverWaitTimer(this@RunOrderActivity, hour, passedTime, hour, 1000)
                        justTimer?.start()

                    }
                } else {
                    // The countdown length is the time left until the ride time; it is also
                    // passed, less 1 ms, as the second and third arguments.
                    val mOrderTime = orderBeanUtils.ridingTime - System.currentTimeMillis()

                    isStartTimer = OrderCountdownTimer(this@RunOrderActivity, mOrderTime, mOrderTime - 1, mOrderTime - 1)

                    isStartTimer?.start()
                }

                // Location type 5 with a 5000 ms interval and a transparent accuracy fill,
                // assigned before the layer is enabled.
                val myLocationStyle = MyLocationStyle()
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot))
                myLocationStyle.myLocationType(5)
                myLocationStyle.interval(5000)
                myLocationStyle.radiusFillColor(getColor(android.R.color.transparent))
                view_mapview_top.map.myLocationStyle = myLocationStyle
                view_mapview_top.map.isMyLocationEnabled = true//设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
                myLocationStyle.showMyLocation(true)
            }
            5 -> {
                // State 5 turns on the location layer with type 0 and a 6000 ms interval, hides
                // the blue dot, and then routes toward the destination.
                val myLocationStyle = MyLocationStyle()
                myLocationStyle.myLocationType(0)
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot))//设置定位蓝点的Style
                myLocationStyle.interval(6000)

                view_mapview_top.map.myLocationStyle = myLocationStyle//设置定位蓝点的Style
                view_mapview_top.map.isMyLocationEnabled = true// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
                myLocationStyle.showMyLocation(false)

                // Uses the passenger's last known position unless either coordinate is exactly
                // 0.0; in that case the route starts from the order's start point.
                val startPoint: LatLonPoint? = if (MyApplication.lat != 0.0 && MyApplication.lon != 0.0) {
                    LatLonPoint(MyApplication.lat, MyApplication.lon)
                } else {
                    AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng)
                }

                searchDriveRoute(startPoint, AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng))
            }
        }

        // Reuses an existing PickUp fragment by calling initView so it refreshes in place;
        // otherwise the panel is replaced with a new one under that tag.
        val fragment = supportFragmentManager.findFragmentByTag("PickUp")
        if (fragment is OrderPickUpPassengerFragment) {
            fragment.initView()
        } else {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.activity_runo_bottom_fl, OrderPickUpPassengerFragment(), "PickUp")
                    .commitAllowingStateLoss()
        }
    }


    /**
     * Set once the state-4 walking route has been requested in driverLocation. Nothing here resets
     * it, so that request happens at most once per activity instance.
     */
    var isShowRouteResult = false

    private var driverRouteLine: Polyline? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set first because initTopView uses the synthetic view references
        // from this layout.
        setContentView(R.layout.activity_runorder)
        immersionBar.run {
            statusBarDarkFont(true)
            transparentStatusBar()
            init()
        }
        initEventBus()
        initTopView(savedInstanceState)
    }

    /**
     * The dialog receives whether the order is an appointment and the hint text. Choices 0 and 1
     * post seekDriver with selectType 2 and 1 respectively, and choice 2 calls customer service.
     */
    fun showDriverNoService(hintText: String?) {
        val noService = DriverNoServicerDialog().apply {
            withArguments("isAppointment" to (orderBeanUtils.isAppointmentOrder == 1), "hintText" to hintText)
        }
        noService.setDialogListener { _, type ->
            when (type) {
                0 -> {
                    seekDriver(2)
                }
                1 -> {
                    seekDriver(1)
                }
                2 -> {
                    callService()
                }
            }
        }
        noService.show(supportFragmentManager, "noService")
    }


    /**
     * Choice 0 cancels the order, 2 opens a rules page and 3 calls customer service; any other
     * choice does nothing.
     */
    fun showCanaelDialog() {
        val canael = CancelOrderDialog()
        canael.setDialogListener { i: Int, _: String? ->
            when (i) {
                0 -> {
                    cancelOrder()
                }
                2 -> {
                    val code = orderBeanUtils.cityCode.toString()
                    // The subject is the constant 4, so only the branch that opens
                    // InnerRulesActivity with type 1 and this order's city code runs.
                    when (4) {
                        0 -> {
                            val url = MyApplication.instance?.mAppBaseData?.generalRules + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (url.isNotEmpty()) {
                                // Appends the token stored in MMKV, or an empty token when none is
                                // stored. It uses & when the URL already has a query and ?
                                // otherwise.
                                val token = (if (url.contains("?")) "&token=" else "?token=") + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                startActivity<WebViewActivity>("url" to url + token)
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        1 -> {
                            val url = MyApplication.instance?.mAppBaseData?.interPriceRule + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (url.isNotEmpty()) {
                                val token = (if (url.contains("?")) "&token=" else "?token=") + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                startActivity<WebViewActivity>("url" to url + token)
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        2 -> { startActivity<InnerRulesActivity>("type" to 0, "cityCode" to code) }
                        3 -> {
                            val url = MyApplication.instance?.mAppBaseData?.interCancelRules + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (url.isNotEmpty()) {
                                val token = (if (url.contains("?")) "&token=" else "?token=") + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                startActivity<WebViewActivity>("url" to url + token)
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        4 -> { startActivity<InnerRulesActivity>("type" to 1, "cityCode" to code) }
                        5 -> {
                            val url = MyApplication.instance?.mAppBaseData?.userAgree + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (url.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$url")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        6 -> {
                            val url = MyApplication.instance?.mAppBaseData?.passengerPrivacy + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (url.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$url")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        7 -> {
                            val url = MyApplication.instance?.mAppBaseData?.pssengerAgree + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (url.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$url")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        8 -> {
                            val parnterInvite = MyApplication.instance?.mAppBaseData?.parnterInvite
                            // Opens the invite URL unchanged, and only when it is non-empty.
                            if (!parnterInvite.isNullOrEmpty()){ startActivity<WebViewActivity>("url" to "${parnterInvite}")
                            }else{Toast.makeText(this,resources.getString(R.string.html_hint),Toast.LENGTH_SHORT).show()}

                        }
                        9 -> {
                            startActivity<CancelRulesActivity>("cityCode" to code)
                        }
                    }
                }
                3 -> {
                    callService()
                }

            }
        }
        canael.show(supportFragmentManager, "Canael")

    }

    fun callService() {
        // Uses the service number from the app base data and falls back to the string resource
        // when the base data or the number is null.
        callPhone(this@RunOrderActivity, MyApplication.instance?.mAppBaseData?.customerService ?: resources.getString(R.string.service_phone), true, PhoneBean(PhoneTypeEnum.SERVICE_PHONE))
    }

    /**
     * Shows the fee data passed in; only choice 0 goes on to cancelOrder.
     */
    fun showCanaelFeeDialog(fee: CancelIsMoneyBean?) {
        val canael = CancelFeeOrderDialog().apply {
            withArguments("data" to fee)
        }
        canael.setDialogListener { i: Int, _: String? ->
            when (i) {
                0 -> {
                    cancelOrder()
                }
            }
        }
        canael.show(supportFragmentManager, "CanaelFee")

    }

    /**
     * Posts the cancel request for this order id. A null or empty id shows a toast and sends
     * nothing.
     */
    fun cancelOrder() {
        val toString = orderBeanUtils.id
        if (toString.isNullOrEmpty()) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show()
            return
        }
        Api.get().post("passenger/order/inner/cancel", mapOf(
                "orderId" to toString
        ).toRequestBody()).defaultScheduler().subscribe(CancelOrderSubscriber(true, this, true, this, true, this))
    }

    /**
     * selectType is both sent to the server and handed to seekDriverSubscriber.
     */
    fun seekDriver(selectType: Int) {
        Api.get().post("passenger/order/inner/isSeekDriver", mapOf(
                "orderId" to orderBeanUtils.id,
                "selectType" to selectType
        ).toRequestBody()).defaultScheduler().subscribe(SeekDriverSubscriber(true, this, true, this, true, this, selectType))
    }


    /**
     * Requests fresh order info for this order and returns silently when there is no id. Every
     * refresh path in this class goes through here.
     */
    fun setNewData() {
        val toString = orderBeanUtils.id
        if (toString.isNullOrEmpty()) {
            return
        }
        Api.get().post("passenger/order/inner/info", mapOf(
                "orderId" to toString
        ).toRequestBody()).defaultScheduler().subscribe(OrderInfoSubscriber(true, this, true, this, true, this))
    }

    /**
     * Sticky subscriptions also get the most recent event of each type that was posted before
     * registration, delivered on the main thread. Handlers that compare orderId ignore events for
     * other orders.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun accepted(bean: OrderAcceptedBean) {
        if (bean.orderId == orderBeanUtils.id) {
            setNewData()
        }
    }

    /**
     * A payment refresh for this order reloads the order info.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun payRefresh(bean: PayRefreshBean) {
        if (bean.orderId == orderBeanUtils.id) {
            setNewData()
        }
    }

    /**
     * A pickup address change for this order reloads the order info.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun toUpAddr(bean: OrderUpAddressBean) {
        if (bean.orderId == orderBeanUtils.id) {
            this.setNewData()
        }
    }

    /**
     * The first running-order event sets the local state to 5 and rebuilds the screen without
     * waiting for the server. Later events only move the driver marker to the event's coordinates.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun runOrder(bean: OrderRunBean) {
        if (bean.orderId == orderBeanUtils.id) {
            if (orderBeanUtils.state != 5) {
                orderBeanUtils.state = 5
                this.initBottom()
            } else {
                this.setDriverMarker(LatLng(bean.lat, bean.lon))
            }
        }
    }

    /**
     * Posts to the money/cancel endpoint and passes the reply to cancelFeeSubscriber; the cancel
     * button in initClick also enters here. An empty id only shows a toast.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun orderCancel(bean: OrderCancelBean) {
        val toString = orderBeanUtils.id
        if (toString.isNullOrEmpty()) {
            Toast.makeText(this, "获取订单信息失败", Toast.LENGTH_SHORT).show()
            return
        }
        Api.get().post("passenger/order/inner/money/cancel", mapOf(
                "orderId" to toString
        ).toRequestBody()).defaultScheduler().subscribe(CancelFeeSubscriber(true, this, true, this, true, this))
    }

    /**
     * Refreshes for any order, without comparing order ids.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun cancelorder(bean: CancelOrderBean) {
        this.setNewData()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun changeDriver(bean: ChangeDriverBean) {
        // A reassignment for this order reloads the info and shows a notice dialog that cannot be
        // dismissed by cancelling.
        if (bean.orderId == orderBeanUtils.id){

            this.setNewData()
            val updateConfirmDialog = ConfirmDialog().apply {
                withArguments("cancelable" to false, "title" to "订单提醒", "msg" to "订单被平台重新改派司机", "showLeft" to true)
            }
            updateConfirmDialog.show(supportFragmentManager,"cd")

        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun updateAddress(bean: UpdateAddressBean) {
        this.setNewData()
    }

    /**
     * Creates or moves the driver marker at newLatlng. In state 5 it also re-routes from that
     * position to the destination on every call.
     */
    fun setDriverMarker(newLatlng: LatLng) {


        fun createRouteListener() = object : RouteSearch.OnRouteSearchListener {
            override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
            }

            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
            }

            override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) { // 行车路径规划页面

                    view_mapview_top?.let {
                        if (result?.paths != null) {
                            if (result.paths.size > 0) {
                                val drivePath = result.paths[0]
                                if (drivePath != null) {
                                    val drivingRouteOverlay = DrivingRouteOverlay(
                                            this@RunOrderActivity, it.map, drivePath,
                                            result.startPos,
                                            result.targetPos, null)
                                    drivingRouteOverlay.setNodeIconVisibility(false) // 不显示节点
                                    drivingRouteOverlay.setIsColorfulline(true)
                                    drivingRouteOverlay.addToMap()
                                    drivingRouteOverlay.zoomToSpan()
                                    showDrivingRoute?.removeFromMap()
                                    showDrivingRoute = drivingRouteOverlay
                                }
                            } else {
                                ToastUtil.show(this@RunOrderActivity, "对不起，没有搜索到相关数据！")
                            }
                        }
                    }

                }
            }

            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
            }
        }


        // Each call starts a new asynchronous driving query, and its result replaces the route
        // held in showDrivingRoute.
        if (orderBeanUtils.state == 5) {

            val startPoint: LatLonPoint = AMapUtil.convertToLatLonPoint(newLatlng)
            val endPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng)

            RouteSearch(this@RunOrderActivity).let {
                it.setRouteSearchListener(createRouteListener())
                val query = RouteSearch.DriveRouteQuery(RouteSearch.FromAndTo(startPoint, endPoint), 5, null, null, "")
                log("算路 $startPoint  $endPoint null")
                it.calculateDriveRouteAsyn(query)// 异步路径规划驾车模式查询

            }
        }


        val marker = driverMarker
        // A missing, removed or hidden marker is replaced by a new one built from
        // view_orderrun_driver instead of being moved.
        if (marker == null || marker.isRemoved || !marker.isVisible) {
            driverMarker = view_mapview_top?.map?.let {
                val info = MarkDataBean(newLatlng.latitude, newLatlng.longitude)
                val v: View = View.inflate(this@RunOrderActivity, R.layout.view_orderrun_driver, null)
                it.addMarker(MarkerOptions()
                        .position(LatLng(info.lat, info.lng))
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(v.convertViewToBitmap())))
            }

        } else {
            val position = marker.position
            // 旧位置与新位置之间的球面距离（米）
            val distance: Int? = if (position != null) {
                // Converts both points from degrees to radians and forms the chord between them on
                // a unit sphere. asin of half the chord's length gives half the angle between the
                // points, which the last factor scales to whole meters.
                val sinLon1 = Math.sin(position.longitude * 0.01745329251994329)
                val sinLat1 = Math.sin(position.latitude * 0.01745329251994329)
                val cosLon1 = Math.cos(position.longitude * 0.01745329251994329)
                val cosLat1 = Math.cos(position.latitude * 0.01745329251994329)
                val sinLon2 = Math.sin(newLatlng.longitude * 0.01745329251994329)
                val sinLat2 = Math.sin(newLatlng.latitude * 0.01745329251994329)
                val cosLon2 = Math.cos(newLatlng.longitude * 0.01745329251994329)
                val cosLat2 = Math.cos(newLatlng.latitude * 0.01745329251994329)
                val chord = doubleArrayOf(cosLon1 * cosLat1 - cosLon2 * cosLat2, cosLat1 * sinLon1 - cosLat2 * sinLon2, sinLat1 - sinLat2)
                val meters = (Math.asin(Math.sqrt(chord[0] * chord[0] + chord[1] * chord[1] + chord[2] * chord[2]) / 2) * 1.27420015798544E07).toInt()
                position.log("calculateDistance  $meters")
                meters
            } else {
                null
            }
            // Moves only when the driver shifted more than 5 meters; for example, a 3 m change
            // leaves the marker where it is. Each move uses a new MovingPointOverlay, sliding from
            // the marker's position to the new one with a total duration of 2.
            if (distance!! > 5) {
                MovingPointOverlay(view_mapview_top.map, marker).apply {
                    setPoints(listOf(marker.position, newLatlng))
                    setTotalDuration(2)
                    startSmoothMove()
                }
            }
        }


    }


    /**
     * Forwards resume to the map view and reloads the order each time the screen comes back to the
     * front.
     */
    override fun onResume() {
        super.onResume()
        view_mapview_top?.onResume()

        setNewData()

    }

    override fun onPause() {
        super.onPause()
        // The map view must get the pause in step with the activity.
        view_mapview_top?.onPause()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Destroys the map view and cancels the timers, so none of their callbacks run after the
        // activity is gone.
        view_mapview_top?.onDestroy()
        isStartTimer?.cancel()
        downTimer?.cancel()
        justTimer?.cancel()
    }


    /**
     * In state 3, draws the driving path from the driver to the start point. In state 4, draws a
     * walking link from the passenger to the driver once. Otherwise it moves the driver marker.
     * Missing coordinates become 0.0.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @Throws(AMapException::class)
    fun driverLocation(bean: DriverLocationBean) {
        fun createRouteListener() = object : RouteSearch.OnRouteSearchListener {
            override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

                // Takes only the first point of the first step of the first walking path and
                // returns if any of them is missing. It then draws a dotted line from the
                // passenger's last known position to that point.
                val origin = p0?.paths?.firstOrNull()?.steps?.firstOrNull()?.polyline?.firstOrNull() ?: return
                val start = LatLng(MyApplication.lat, MyApplication.lon)
                val end = LatLng(origin.latitude, origin.longitude)

                view_mapview_top?.let {
                    it.map.addPolyline(PolylineOptions()
                                    .add(start, end)
                                    .width(7f)
                                    .setDottedLine(true) //设置虚线
                                    .color(Color.argb(255, 1, 1, 175)))
                }


            }

            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
            }

            override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) {

            }

            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
            }
        }
        fun createRouteListenerTwo() = object : RouteSearch.OnRouteSearchListener {
            override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
            }

            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
            }

            override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) {
                // Builds the line from the first point of each step only. Each result replaces the
                // polyline drawn by the previous one.
                if (p0?.paths?.size != null && p0.paths.size > 0) {
                    val path = p0.paths[0] ?: return
                    val polylineOptions = PolylineOptions()

                    for (item in path.steps) {
                        item.polyline.firstOrNull()?.let {
                            polylineOptions.add(LatLng(it.latitude, it.longitude))
                        }
                    }
                    polylineOptions.width(7f)
                            .color(Color.argb(255, 1, 1, 175))
                    driverRouteLine?.remove()
                    driverRouteLine = view_mapview_top?.map?.addPolyline(polylineOptions)

                }

            }

            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
            }
        }

        // State 3 routes from the driver's reported position to the order's start point.
        if (orderBeanUtils.state == 3) {
            val startPoint = LatLonPoint(bean.lat?.toDouble() ?: 0.0, bean.lon?.toDouble() ?: 0.0)
            val endPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng)

            RouteSearch(this).let {
                it.setRouteSearchListener(createRouteListenerTwo())
                val query = RouteSearch.FromAndTo(startPoint, endPoint)
                log("算路 $startPoint  $endPoint null")
                it.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(query, 5, null, null, ""))
            }

        } else {

            // The flag is set before the query, so later state-4 events go straight to
            // setDriverMarker.
            if (orderBeanUtils.state == 4 && !isShowRouteResult) {
                isShowRouteResult = true
                val startPoint = LatLonPoint(MyApplication.lat, MyApplication.lon)
                val endPoint = LatLonPoint(bean.lat?.toDouble() ?: 0.0, bean.lon?.toDouble() ?: 0.0)
                RouteSearch(this).let {
                    it.setRouteSearchListener(createRouteListener())
                    val query = RouteSearch.FromAndTo(startPoint, endPoint)
                    log("算路 $startPoint  $endPoint null")
                    it.calculateWalkRouteAsyn(RouteSearch.WalkRouteQuery(query, 5))

                }
            } else {
                setDriverMarker(LatLng(bean.lat?.toDouble() ?: 0.0, bean.lon?.toDouble() ?: 0.0))
            }
        }

    }
}
