/*
 * Shows a running intercity order on an AMap map and keeps the map and bottom panel in step with
 * the order state, driver position pushes and server replies. onCreate subscribes to the order's
 * MQTT router topic. initBottom then reads orderBeanUtils.state to choose the bottom fragment,
 * start an async driving-route search and set up the map gestures and camera. Sticky EventBus
 * handlers do the rest: driver pushes slide or re-place the car marker and re-plan the route on
 * every third push, while cancel, reassign and address events reload data through setNewData, show
 * dialogs or close the screen.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.os.Bundle
import android.view.View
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
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.sysato.mqtt.lib.MqttManager
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.CancelFeeOrderDialog
import com.dalledor.passenger.dialogs.CancelOrderDialog
import com.dalledor.passenger.dialogs.InviteCouponDialog
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.InterDriverLocationBean
import com.dalledor.passenger.models.InterIsChargeBean
import com.dalledor.passenger.models.InterOrderCancelBean
import com.dalledor.passenger.models.InterOrderUpAddressBean
import com.dalledor.passenger.models.MarkDataBean
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.models.event.CancelOrderBean
import com.dalledor.passenger.models.event.ChangeDriverBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.coupon.activity.MyGlobalActivity
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.interOrder.fragment.InterOrderArriveFragment
import com.dalledor.passenger.ui.interOrder.fragment.InterOrderCancelFragment
import com.dalledor.passenger.ui.interOrder.fragment.InterOrderPickUpPassengerFragment
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import com.dalledor.passenger.ui.mine.activity.CancelRulesActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.SecurityTextUtils
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.activity_runorder.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments

/**
 * The fields driverMarker, showDrivingRoute and isDriverLine are shared by driverLocation,
 * setDriverMarker and initBottom. All the handlers that touch them are MAIN-mode subscribers or
 * lifecycle calls, so they run on the main thread one at a time. The MapView must receive
 * onCreate, onResume, onPause and onDestroy in step with the activity.
 */
class RunInterOrderActivity : BaseActivity() {
    var location:Marker?=null

    /**
     * The driver's car marker. Only setDriverMarker creates it, and initBottom sets it back to
     * null right after map.clear(). clear() removes every marker, so a kept reference would make
     * driverLocation treat a removed marker as present and try to slide it.
     */
    var driverMarker: Marker? = null
    /**
     * Holds the route overlay drawn by setDriverMarker's state-6 search or routeSearchListener9, so
     * the next successful search can remove it before drawing a new one. The overlays drawn by
     * routeSearchListener1 to 8 are not stored here; they disappear only when the map is cleared.
     */
    var showDrivingRoute: DrivingRouteOverlay? = null
    /**
     * Counts driver pushes for this router. driverLocation re-plans when the count is a multiple
     * of 3. For example, with a marker present, pushes 1 and 2 only slide it and push 3 re-plans.
     * Nothing in this class resets it.
     */
    var isDriverLine = 0   //司机位置推送次数，每3次重新算路

    /**
     * The shared order that the caller filled before starting this screen, and that the
     * fragments read too. Every method reads the order id, routerId, state, cityId and
     * coordinates from this one instance.
     */
    val orderBeanUtils: InterOrderBeanUtlis by lazy { InterOrderBeanUtlis.get() }
    /**
     * setContentView must come before any synthetic view property is read. initTopView must pass
     * savedInstanceState to the MapView before initBottom draws on its map.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_runorder)
        immersionBar.statusBarDarkFont(true).transparentStatusBar().init()
        if (MyApplication.instance != null) {
            // The topic is the configured innerRouterTopic prefix followed by the order's
            // routerId. initBottom and onDestroy rebuild the same string to remove it, so all
            // three places must build it the same way.
            val topic = MyApplication.instance?.networkConfigBean?.topics?.get("innerRouterTopic")
            MqttManager.getInstance().subscribe("$topic${orderBeanUtils.routerId}")
        }
        initEventBus()
        initTopView(savedInstanceState)
        initBottom()
        isShowInviteCouponDialog() //是否需要展示邀请优惠券的dialog
    }

    /**
     * Sends the activity-list request only when state is 3; other states send nothing. The reply
     * goes to the handler built by isShowInviteCouponDialogResponse, which receives this activity,
     * so deciding whether to show InviteCouponDialog is left to that handler.
     */
    fun isShowInviteCouponDialog(){
        if (orderBeanUtils.state==3){
            Api.get().post("passenger/coupon/selectActivityList", emptyMap()).defaultScheduler().subscribe(InviteCouponSubscriber(true, this, true, this, true, this))
        }

    }

    /**
     * Passes the coupon list to InviteCouponDialog as the "data" argument. Button 0 opens
     * MyGlobalActivity and leaves this screen open. Button 1 calls closeBeforeAc(false) on the
     * application and finishes this activity. Any other button value does nothing.
     */
    fun showInviteCouponDialog(coupon:List<CouponInfoBean>?){
        InviteCouponDialog().apply {
            withArguments("data" to coupon)
            setDialogListener { btn, str ->
                when(btn){
                    0->{
                        startActivity<MyGlobalActivity>()
                    }
                    1->{
                        MyApplication.instance?.closeBeforeAc(false)
                        finish()
                    }
                }
            }
            show(supportFragmentManager, "InviteCoupon")
        }
    }


    /**
     * Sets up the map and the safety-text marquee. AMap's MapView builds its map in onCreate, so
     * that call must come before map is read. zoomBy(6f) raises the zoom by six levels from the
     * current level rather than setting an absolute zoom.
     */
    private fun initTopView(savedInstanceState: Bundle?) {
        view_mapview_top?.onCreate(savedInstanceState)
        view_mapview_top?.map?.mapType = AMap.MAP_TYPE_NORMAL
        val uiSettings = view_mapview_top?.map?.uiSettings
        uiSettings?.isZoomControlsEnabled = false
        val cu = CameraUpdateFactory.zoomBy(6f)
        view_mapview_top?.map?.moveCamera(cu)
        initClick()

        //初始化安全提醒

        val marqueeItems = ArrayList<SafetyMessageBean>()
        // Uses the cached safety messages when SecurityTextUtils already holds some. Otherwise it
        // requests them with station "2" and the current cityCode and hands marqueeItems to
        // interOrderMessageResponse, so the marquee stays empty until that reply arrives.
        val mSecurityTextList = SecurityTextUtils.get().mSecurityTextList
        if (mSecurityTextList.isNullOrEmpty()) {
            Api.get().post("passenger/message/customer/show", mapOf(
                    "station" to "2",
                    "cityCode" to MyApplication.cityCode
            ).toRequestBody()).defaultScheduler().subscribe(SecurityTextSubscriber(false, this, true, this, true, this, marqueeItems, this))

        } else {
            mSecurityTextList.forEach {
                marqueeItems.add(it)
            }
            val isShowMarquee = marqueeItems.isNullOrEmpty().not()
            val sortMarqueeAdapter = SortMarqueeAdapter(this, marqueeItems)
            if (isShowMarquee){
                view_security_text?.setAdapter(sortMarqueeAdapter)

                // The click listener is built from the same adapter, so taps resolve against the
                // items that adapter shows.
                sortMarqueeAdapter.setOnItemClickListener(SortMarqueeItemClickListener(sortMarqueeAdapter, this))
            }else{
                view_security_text.gone()
            }

        }

    }

    /**
     * Chooses the bottom fragment and map setup from orderBeanUtils.state. States 20, 21, 22 and
     * 15 show the cancel fragment, 7 shows the arrive fragment, and 3 to 6 show the pick-up
     * fragment; any other state changes nothing. Each branch only starts an async driving search,
     * so the route is drawn later by its listener, after this method returns. States 7, 15 and 20
     * to 22 also remove the router topic taken in onCreate.
     */
    internal fun initBottom() {
        when (orderBeanUtils.state) {
            20, 21, 22 -> {
                activity_runo_locmarkerLL?.gone()
                activity_runo_arrive_title.gone()
                // In the cancelled states the route runs from the order's own start to its end;
                // the driver's position is not used.
                val startl = AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng)
                val endl = AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng)
                val routeSearch = RouteSearch(this)
                routeSearch.setRouteSearchListener(routeSearchListener7())
                val fromAndTo = RouteSearch.FromAndTo(startl, endl)
                log("算路 $startl  $endl null")
                // Same query shape as every other search in this class: drive mode 5, no
                // waypoints, no avoid areas and an empty avoid road. The result is delivered later
                // to routeSearchListener7.
                routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, ""))
                // commitAllowingStateLoss lets the swap happen even after onSaveInstanceState. The
                // cost is that this change can be lost if the activity state is restored.
                supportFragmentManager.beginTransaction().replace(R.id.activity_runo_changeFL, InterOrderCancelFragment(), "cancel")
                        .commitAllowingStateLoss()
                if (MyApplication.instance != null) {
                    val topic = MyApplication.instance?.networkConfigBean?.topics?.get("innerRouterTopic")
                    MqttManager.getInstance().removeTopic("$topic${orderBeanUtils.routerId}")
                }
            }
            15 -> {
                activity_runo_locmarkerLL?.gone()
                activity_runo_arrive_title.gone()
                val startl = AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng)
                val endl = AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng)
                val routeSearch = RouteSearch(this)
                // State 15 differs from states 20 to 22 only in using routeSearchListener6. Both
                // draw the same start-to-end route.
                routeSearch.setRouteSearchListener(routeSearchListener6())
                val fromAndTo = RouteSearch.FromAndTo(startl, endl)
                log("算路 $startl  $endl null")
                routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, ""))
                supportFragmentManager.beginTransaction().replace(R.id.activity_runo_changeFL, InterOrderCancelFragment(), "cancel")
                        .commitAllowingStateLoss()
                if (MyApplication.instance != null) {
                    val topic = MyApplication.instance?.networkConfigBean?.topics?.get("innerRouterTopic")
                    MqttManager.getInstance().removeTopic("$topic${orderBeanUtils.routerId}")
                }
            }
            7 -> {
                activity_runo_locmarkerLL?.gone()
                activity_runo_arrive_title.gone()
                val startl = AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng)
                val endl = AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng)
                val routeSearch = RouteSearch(this)
                // State 7 draws the start-to-end route through routeSearchListener1, the only
                // listener that also works out a distance.
                routeSearch.setRouteSearchListener(routeSearchListener1())
                val fromAndTo = RouteSearch.FromAndTo(startl, endl)
                log("算路 $startl  $endl null")
                routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, ""))
                supportFragmentManager.beginTransaction().replace(R.id.activity_runo_changeFL, InterOrderArriveFragment(), "Arrive")
                        .commitAllowingStateLoss()
                if (MyApplication.instance != null) {
                    val topic = MyApplication.instance?.networkConfigBean?.topics?.get("innerRouterTopic")
                    MqttManager.getInstance().removeTopic("$topic${orderBeanUtils.routerId}")
                }
            }
            3, 4, 5, 6 -> {
                activity_runo_locmarkerLL?.gone()
                activity_runo_arrive_title.gone()
                // Gestures are turned on only in the pick-up states 3 to 6. The other branches
                // leave uiSettings as initTopView set them.
                view_mapview_top?.map?.uiSettings?.isScrollGesturesEnabled = true
                view_mapview_top?.map?.uiSettings?.isZoomGesturesEnabled = true
                view_mapview_top?.map?.uiSettings?.isTiltGesturesEnabled = true
                view_mapview_top?.map?.uiSettings?.isRotateGesturesEnabled = true

                view_mapview_top?.map?.clear()//先清除有
                // Reset together with map.clear(). The camera is then placed on the departure
                // point at zoom 16, tilt 30 and bearing 30 before any route result arrives.
                driverMarker = null
                //移动到合适的缩放等级
                view_mapview_top?.map?.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition(LatLng(orderBeanUtils.depLat,orderBeanUtils.depLon), 16f, 30f, 30f)
                    )
                )

                // Picks the route for each pick-up state, each with its own listener. Only state 4
                // can start the route from the driver's position.
                when (orderBeanUtils.state) {
                    3 -> {
                        val startl = AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng)
                        val endl = AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng)
                        val routeSearch = RouteSearch(this)
                        routeSearch.setRouteSearchListener(routeSearchListener2())
                        val fromAndTo = RouteSearch.FromAndTo(startl, endl)
                        log("算路 $startl  $endl null")
                        routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, ""))
                    }
                    4 -> {
                        // When a last known driver position exists, state 4 plans from that
                        // position to the order start and fits the camera around both through
                        // routeSearchListener8. Without one it falls back to the start-to-end
                        // route through routeSearchListener3.
                        if (orderBeanUtils.lastLat != null && orderBeanUtils.lastLon != null) {
                            val lat = "${orderBeanUtils.lastLat ?: ""}"
                            val lon = "${orderBeanUtils.lastLon ?: ""}"
                            // driverMarker was set to null a few lines above, so this block always
                            // runs on this path. It clears the map again and turns on the blue
                            // location dot with a 16000 ms interval and location type 5.
                            if (driverMarker == null) {
                                view_mapview_top?.map?.clear()

                                val myLocationStyle = MyLocationStyle() //初始化定位蓝点样式类
                                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot))// 设置小蓝点的图标
                                myLocationStyle.interval(16000)
                                myLocationStyle.myLocationType(5)
                                view_mapview_top.map?.myLocationStyle = myLocationStyle //设置定位蓝点的Style
                                view_mapview_top?.map?.isMyLocationEnabled = true
                                // true表示展示定位点并且可以触发定位，false表示隐藏定位点并且不可以触发定位，默认是true
                                myLocationStyle.showMyLocation(true)
                            }
                            // The origin is the parsed driver position and the target is the order
                            // start, so the drawn line shows the driver's approach to pick-up.
                            val startP = LatLonPoint(lat.toDouble(), lon.toDouble())
                            val endl = AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng)
                            val routeSearch = RouteSearch(this)
                            routeSearch.setRouteSearchListener(routeSearchListener8(lat,lon))
                            val fromAndTo = RouteSearch.FromAndTo(startP, endl)
                            log("算路 $startP  $endl null")
                            routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, ""))
                        } else {
                            val startl = AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng)
                            val endl = AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng)
                            val routeSearch = RouteSearch(this)
                            routeSearch.setRouteSearchListener(routeSearchListener3())
                            val fromAndTo = RouteSearch.FromAndTo(startl, endl)
                            log("算路 $startl  $endl null")
                            routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, ""))
                        }
                    }
                    5 -> {
                        val startl = AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng)
                        val endl = AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng)
                        val routeSearch = RouteSearch(this)
                        routeSearch.setRouteSearchListener(routeSearchListener4())
                        val fromAndTo = RouteSearch.FromAndTo(startl, endl)
                        log("算路 $startl  $endl null")
                        routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, ""))
                    }
                    6 -> {
                        // State 6 enables the location layer but calls showMyLocation(false) on
                        // the style. State 4 passes true instead.
                        val myLocationStyle = MyLocationStyle() //初始化定位蓝点样式类
                        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot))
                        // 设置小蓝点的图标
                        myLocationStyle.interval(16000)
                        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW)
                        view_mapview_top.map?.myLocationStyle = myLocationStyle
                        // 设置定位蓝点的Style
                        view_mapview_top?.map?.isMyLocationEnabled = true
                        // true表示展示定位点并且可以触发定位，false表示隐藏定位点并且不可以触发定位，默认是true
                        myLocationStyle.showMyLocation(false)

                        val startl = AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng)
                        val endl = AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng)
                        val routeSearch = RouteSearch(this)
                        routeSearch.setRouteSearchListener(routeSearchListener5())
                        val fromAndTo = RouteSearch.FromAndTo(startl, endl)
                        log("算路 $startl  $endl null")
                        routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, ""))
                    }
                }
                // An existing pick-up fragment is reused by calling initView on it, so repeated
                // calls in states 3 to 6 refresh it in place. A new instance is committed only
                // when no fragment with the "PickUp" tag exists.
                val fg = supportFragmentManager.findFragmentByTag("PickUp")
                if (fg is InterOrderPickUpPassengerFragment) {
                    fg.initView()
                } else {
                    supportFragmentManager.beginTransaction().replace(R.id.activity_runo_changeFL, InterOrderPickUpPassengerFragment(), "PickUp")
                            .commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * The back button finishes the activity. In states 2 to 5 the location button pans to the
     * passenger position in MyApplication.lat/lon and keeps the current zoom. In every other state
     * it fits both the departure and the destination into view.
     */
    private fun initClick() {
        activity_create_black.onClick { finish() }

        view_icon_location.onClick {
            view_mapview_top?.map?.let {
                val state = orderBeanUtils.state
                if (state == 2 || state == 3 || state == 4 || state == 5) {
                    it.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(MyApplication.lat, MyApplication.lon)))
                } else {
                    val builder = LatLngBounds.builder()
                    builder.include(LatLng(orderBeanUtils.depLat, orderBeanUtils.depLon))
                    builder.include(LatLng(orderBeanUtils.destLat, orderBeanUtils.destLon))
                    // 380 is the padding in pixels kept around the two included points.
                    it.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 380))
                }
            }
        }
    }

    /**
     * Shows CancelOrderDialog. Button 0 cancels through cancelOrder, button 2 opens a rules page
     * and button 3 dials customer service. Other buttons do nothing here.
     */
    fun showCanaelDialog() {
        CancelOrderDialog().apply {
            setDialogListener { btn, obj ->
                when (btn) {
                    0 -> {
                        cancelOrder()
                    }
                    2 -> {
                        // A null cityId becomes an empty string, and that is what
                        // InnerRulesActivity and CancelRulesActivity receive as cityCode.
                        val cityCode = orderBeanUtils.cityId ?: ""
                        when (3) {
                            0 -> {
                                val bean = MyApplication.instance?.mAppBaseData?.generalRules + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                                if (bean.isNotEmpty()) {
                                    val token = if (bean.contains("?")) {
                                        "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                    } else {
                                        "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                    }
                                    startActivity<WebViewActivity>("url" to "${bean}${token}")
                                } else {
                                    Toast.makeText(this@RunInterOrderActivity, this@RunInterOrderActivity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                                }
                            }
                            1 -> {
                                val bean = MyApplication.instance?.mAppBaseData?.interPriceRule + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                                if (bean.isNotEmpty()) {
                                    val token = if (bean.contains("?")) {
                                        "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                    } else {
                                        "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                    }
                                    startActivity<WebViewActivity>("url" to "${bean}${token}")
                                } else {
                                    Toast.makeText(this@RunInterOrderActivity, this@RunInterOrderActivity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                                }
                            }
                            2 -> {
                                startActivity<InnerRulesActivity>("type" to 0, "cityCode" to cityCode)
                            }
                            3 -> {
                                val bean = MyApplication.instance?.mAppBaseData?.interCancelRules?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}" } ?: ""
                                if (bean.isNotEmpty()) {
                                    // After the city code and area code are appended, the token
                                    // saved in MMKV is added. It is joined with "&token=" when the
                                    // text already holds "?" and with "?token=" otherwise. For
                                    // example, "page?x=1&cityCode=…" with token t ends in
                                    // "&token=t".
                                    val token = if (bean.contains("?")) {
                                        "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                    } else {
                                        "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                    }
                                    startActivity<WebViewActivity>("url" to "${bean}${token}")
                                } else {
                                    Toast.makeText(this@RunInterOrderActivity, this@RunInterOrderActivity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                                }
                            }
                            4 -> {
                                startActivity<InnerRulesActivity>("type" to 1, "cityCode" to cityCode)
                            }
                            5 -> {
                                val bean = MyApplication.instance?.mAppBaseData?.userAgree + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                                if (bean.isNotEmpty()) {
                                    startActivity<WebViewActivity>("url" to "${bean}")
                                } else {
                                    Toast.makeText(this@RunInterOrderActivity, this@RunInterOrderActivity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                                }
                            }
                            6 -> {
                                val bean = MyApplication.instance?.mAppBaseData?.passengerPrivacy + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                                if (bean.isNotEmpty()) {
                                    startActivity<WebViewActivity>("url" to "${bean}")
                                } else {
                                    Toast.makeText(this@RunInterOrderActivity, this@RunInterOrderActivity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                                }
                            }
                            7 -> {
                                val bean = MyApplication.instance?.mAppBaseData?.pssengerAgree + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                                if (bean.isNotEmpty()) {
                                    startActivity<WebViewActivity>("url" to "${bean}")
                                } else {
                                    Toast.makeText(this@RunInterOrderActivity, this@RunInterOrderActivity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                                }
                            }
                            8 -> {
                                val bean = MyApplication.instance?.mAppBaseData?.parnterInvite
                                if (bean.isNullOrEmpty().not()) {
                                    startActivity<WebViewActivity>("url" to "${bean}")
                                } else {
                                    Toast.makeText(this@RunInterOrderActivity, this@RunInterOrderActivity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                                }
                            }
                            9 -> {
                                startActivity<CancelRulesActivity>("cityCode" to cityCode)
                            }
                        }
                    }
                    3 -> {
                        // Dials the customer-service number from app base data. If that is null it
                        // uses the service_phone string resource instead. The PhoneBean marks the
                        // call as a service call.
                        callPhone(MyApplication.instance?.mAppBaseData?.customerService ?: this@RunInterOrderActivity.resources.getString(R.string.service_phone), true, PhoneBean(PhoneTypeEnum.SERVICE_PHONE))
                    }
                }
            }
            show(supportFragmentManager, "Canael")
        }
    }

    /**
     * Called with the server's answer to the isCharge check. The bean reaches CancelFeeOrderDialog
     * as "interData", and button 0 confirms by calling cancelOrder.
     */
    fun showCanaelFeeDialog(interData:InterIsChargeBean?){
        CancelFeeOrderDialog().apply {
            withArguments("interData" to interData)
            setDialogListener { btn, obj ->
                when(btn){
                    0->{
                        cancelOrder()
                    }
                }
            }
            show(supportFragmentManager, "CanaelFee")
        }
    }

    /**
     * Sends the cancel request, with reason "Android", only when the order id is non-empty; with
     * no id nothing is sent and nothing is shown. interCancelFeeResponse handles the reply.
     */
    fun cancelOrder(){
        val id = orderBeanUtils.id
        if(id.isNullOrEmpty()){
        }else{
            Api.get().post("passenger/order/inter/cancel", mapOf("orderId" to id!!, "reason" to "Android").toRequestBody()).defaultScheduler().subscribe(CancelFeeSubscriber(true, this, true, this, true, this))
        }
    }

    /**
     * Reloads the order from the server, sending an empty string when the id is null.
     * interOrderInfoResponse handles the reply. onResume, changeDriver and orderRefresh all call
     * this method.
     */
    fun setNewData() {
        val id = orderBeanUtils.id?:""
        Api.get().post("passenger/order/inter/order/info", mapOf("orderId" to id).toRequestBody()).defaultScheduler().subscribe(SetNewDataSubscriber(true, this, true, this, true, this))
    }


    /**
     * A sticky subscriber also receives an event posted before it registered, and it runs on the
     * main thread. With no order id it goes straight to the plain cancel dialog. Otherwise it
     * first asks the server whether cancelling costs a fee and leaves the choice of dialog to
     * interCancelFeeCheckResponse.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun orderCancel(bean: InterOrderCancelBean) {
        val id = orderBeanUtils.id
        if(id.isNullOrEmpty()){
            showCanaelDialog()
        }else{
            Api.get().post("passenger/order/inter/cancel/isCharge", mapOf("orderId" to id!!).toRequestBody()).defaultScheduler().subscribe(OrderCancelFeeSubscriber(true, this, true, this, true, this))
        }
    }

    /**
     * Handles a driver position push. Pushes for another routerId are dropped before the counter
     * changes. In state 4 a re-plan routes from the driver to the order start through
     * routeSearchListener9; in other states it calls setDriverMarker. Between re-plans an existing
     * marker is only slid by carMove. Null lat or lon become 0.0.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @Throws(AMapException::class)
    fun driverLocation(bean: InterDriverLocationBean) {
        //直接根据订单的状态进行路劲的规划
        if (bean.routerId != orderBeanUtils.routerId) return
        // The counter goes up before the state check, so it counts this router's pushes in any
        // state, and the modulo test below sees the new value.
        isDriverLine++
        if (orderBeanUtils.state == 4) {
            // With a marker present, pushes 1, 2, 4 and 5 slide it, while pushes 3, 6 and 9
            // re-plan. With driverMarker null every push goes to the re-plan branch, which then
            // places the marker through setDriverMarker.
            if (driverMarker != null && (isDriverLine % 3 != 0)) {
                carMove(driverMarker, LatLng(bean.lat?.toDouble() ?: 0.0, bean.lon?.toDouble() ?: 0.0))
            } else {
                val lat = bean.lat
                val lon = bean.lon
                // On the first re-plan after a clear, this wipes the map and enables the blue
                // location dot, matching initBottom's state-4 setup.
                if (driverMarker == null) {
                    view_mapview_top?.map?.clear()

                    val myLocationStyle = MyLocationStyle() //初始化定位蓝点样式类
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot))// 设置小蓝点的图标
                    myLocationStyle.interval(16000)
                    myLocationStyle.myLocationType(5)
                    view_mapview_top.map?.myLocationStyle = myLocationStyle //设置定位蓝点的Style
                    view_mapview_top?.map?.isMyLocationEnabled = true
                    // true表示展示定位点并且可以触发定位，false表示隐藏定位点并且不可以触发定位，默认是true
                    myLocationStyle.showMyLocation(true)
                }
                // Null coordinates become 0.0 here. routeSearchListener9 receives the raw strings
                // and applies the same fallback to its camera bounds.
                val startP = LatLonPoint(lat?.toDouble() ?: 0.0, lon?.toDouble() ?: 0.0)
                val endl = AMapUtil.convertToLatLonPoint(orderBeanUtils.startLatLng)
                val routeSearch = RouteSearch(this)
                routeSearch.setRouteSearchListener(routeSearchListener9(lat, lon))
                val fromAndTo = RouteSearch.FromAndTo(startP, endl)
                log("算路 $startP  $endl null")
                routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, ""))
                setDriverMarker(LatLng(startP.latitude, startP.longitude))
            }
        } else {
            // Outside state 4, the every-third-push case goes to setDriverMarker. That method
            // recreates the marker when it is missing and, in state 6, also redraws the route to
            // the destination.
            if (driverMarker != null && (isDriverLine % 3 != 0)) {
                carMove(driverMarker, LatLng(bean.lat?.toDouble() ?: 0.0, bean.lon?.toDouble() ?: 0.0))
            } else {
                setDriverMarker(LatLng(bean.lat?.toDouble() ?: 0.0, bean.lon?.toDouble() ?: 0.0))
            }
        }
    }

    /**
     * Finishes the screen when the cancelled order is this one, showing the server's message or a
     * default text.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun cancelorder(cancelOrderBean: CancelOrderBean) {
        if (cancelOrderBean.orderId == orderBeanUtils.id) {
            Toast.makeText(this, "${cancelOrderBean.message ?: "订单已取消"}", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * For this order, reloads at once and again when the dialog's only button is pressed. The
     * dialog cannot be cancelled and has no left button.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun changeDriver(changeDriver: ChangeDriverBean) {
        if (changeDriver.orderId == orderBeanUtils.id) {
            setNewData()
            ConfirmDialog().apply {
                withArguments("cancelable" to false, "title" to "订单提醒", "msg" to "订单被平台重新改派司机", "showLeft" to false)
                setDialogListener { _, _ ->
                    setNewData()
                }
                show(supportFragmentManager, "cd")
            }
        }
    }

    /**
     * Any address update for this order triggers a full reload through setNewData.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun orderRefresh(upA: InterOrderUpAddressBean) {
        if (upA.orderId == orderBeanUtils.id) {
            setNewData()
        }
    }

    /**
     * Places or moves the driver's car marker. In state 6 it also starts a route search from
     * newLatlng to the destination. A missing, removed or hidden marker is recreated from the
     * view_orderrun_driver layout drawn to a bitmap. Otherwise the marker slides to the new point
     * and the method returns before setToTop.
     */
    @Throws(AMapException::class)
    fun setDriverMarker(newLatlng: LatLng) {
        val state = orderBeanUtils.state
        if (state == 6) {
            // The origin is the driver's new position and the target is the order end, so in state
            // 6 the drawn route starts wherever the driver now is.
            val startl = AMapUtil.convertToLatLonPoint(newLatlng)
            //目的地
            val endl = AMapUtil.convertToLatLonPoint(orderBeanUtils.endLatLng)
            val routeSearch = RouteSearch(this)
            routeSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
                    // On success the previous overlay is removed first, so only one driver route
                    // is on the map. On any other code the old route stays and no message is
                    // shown.
                    if (errorCode == 1000) {
                        showDrivingRoute?.removeFromMap()
                        view_mapview_top?.let { mapView ->
                            if (result?.paths != null) {
                                if (result.paths.size > 0) {
                                    // Only the first path is drawn; a null first element ends the
                                    // callback.
                                    val drivePath = result.paths[0] ?: return
                                    val drivingRouteOverlay = DrivingRouteOverlay(this@RunInterOrderActivity, mapView.map, drivePath, result.startPos, result.targetPos, null)
                                    drivingRouteOverlay.setNodeIconVisibility(false)        //设置节点marker是否显示
                                    drivingRouteOverlay.setIsColorfulline(true)
                                    //是否用颜色展示交通拥堵情况，默认true
                                    drivingRouteOverlay.addToMap()
                                    drivingRouteOverlay.zoomToSpan()
                                    showDrivingRoute = drivingRouteOverlay
                                } else {
                                    ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！")
                                }
                            }
                        }
                    }
                }

                override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {}
                override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {}
                override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {}
            })
            val fromAndTo = RouteSearch.FromAndTo(startl, endl)
            log("算路 $startl  $endl null")
            val drivingQuery = RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, "")// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(drivingQuery)
        }
        // A hidden marker counts as missing, so a new marker is added rather than showing the old
        // one again; the old one is not removed here.
        if (driverMarker == null || driverMarker?.isRemoved == true || driverMarker?.isVisible == false) {
            val markerOption = view_mapview_top?.map?.let { map ->
                val ktmd = MarkDataBean(newLatlng.latitude,newLatlng.longitude)
                val itemView = View.inflate(this@RunInterOrderActivity, R.layout.view_orderrun_driver, null)

                val markOp = MarkerOptions()
                // draggable(true) lets the user drag the marker. The next carMove starts from
                // wherever the marker then is, because it reads marker.position.
                markOp.position(LatLng(ktmd.lat, ktmd.lng)).draggable(true)
                markOp.icon(BitmapDescriptorFactory.fromBitmap(itemView.convertViewToBitmap()))
                map.addMarker(markOp)
            }
            // Stays null when the map is unavailable; the next call then tries to create the
            // marker again.
            driverMarker = markerOption
        } else {
            carMove(driverMarker, newLatlng)
            return
        }
        // Raises the new marker above the other markers on the map.
        driverMarker?.setToTop()

    }

    /**
     * Listener for state 7. All nine listeners follow the same steps. They accept only rCode 1000,
     * AMap's success code, and draw paths[0] with node icons hidden and traffic colouring on. They
     * zoom to the route, animate to the start/target bounds with 380 px padding, then move the
     * camera to the departure point at zoom 14, tilt 30 and bearing 30. Other codes show a toast
     * with the code.
     */
    private fun routeSearchListener1() = object : RouteSearch.OnRouteSearchListener {

        override fun onDriveRouteSearched(routeResult: DriveRouteResult?, rCode: Int) {
            var distance = 0L
            view_mapview_top?.let { mapView ->
                if (rCode == 1000) {
                    // A null routeResult with a success code matches neither branch, so nothing is
                    // drawn and no toast appears.
                    if (routeResult?.paths != null && routeResult.paths.size > 0) {
                        val drivePath = routeResult.paths[0] ?: return
                        val drivingRouteOverlay: DrivingRouteOverlay = DrivingRouteOverlay(this@RunInterOrderActivity, mapView.map, drivePath, routeResult.startPos, routeResult.targetPos, null)
                        drivingRouteOverlay.setNodeIconVisibility(false)        //设置节点marker是否显示
                        drivingRouteOverlay.setIsColorfulline(true)
                        //是否用颜色展示交通拥堵情况，默认true
                        drivingRouteOverlay.addToMap()
                        drivingRouteOverlay.setPathColor(resources.getColor(R.color.black))
                        drivingRouteOverlay.zoomToSpan()
                        // drivePath.distance is a float in metres, so the first branch applies
                        // only to 0 m or less. Otherwise the value is hundreds of metres,
                        // truncated: 2350 m gives 23.5 and then 23. The value goes to the log
                        // below.
                        distance = if (drivePath.distance / 1000 <= 0) {
                            (drivePath.distance / 100).toLong() / 10
                        } else {
                            (drivePath.distance / 100).toLong()
                        }
                        log("${routeResult.paths} $distance")
                        val startAll = LatLngBounds.builder().include(LatLng(routeResult.startPos.latitude, routeResult.startPos.longitude)).include(LatLng(routeResult.targetPos.latitude, routeResult.targetPos.longitude))
                                .build()
                        mapView.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(startAll, 380))
                        view_mapview_top?.map?.moveCamera(
                                CameraUpdateFactory.newCameraPosition(
                                        CameraPosition(LatLng(orderBeanUtils.depLat,orderBeanUtils.depLon), 14f, 30f, 30f)
                                )
                        )
                    } else if (routeResult != null && routeResult.paths == null) {
                        ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！")
                    } else {}
                } else {
                    ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！ ErrorCode --> $rCode")
                }
            }
        }

        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
    }


    /**
     * Listener for state 3. Same drawing steps as routeSearchListener1, without the distance
     * calculation.
     */
    private fun routeSearchListener2() = object : RouteSearch.OnRouteSearchListener {
        override fun onDriveRouteSearched(routeResult: DriveRouteResult?, rCode: Int) {
            view_mapview_top?.let { mapView ->
                if (rCode == 1000) {
                    if (routeResult?.paths != null && routeResult.paths.size > 0) {
                        val drivePath = routeResult.paths[0] ?: return

                        val drivingRouteOverlay: DrivingRouteOverlay = DrivingRouteOverlay(this@RunInterOrderActivity, mapView.map, drivePath, routeResult.startPos, routeResult.targetPos, null)
                        drivingRouteOverlay.setNodeIconVisibility(false)
                        drivingRouteOverlay.setIsColorfulline(true)
                        drivingRouteOverlay.addToMap()
                        drivingRouteOverlay.setPathColor(resources.getColor(R.color.black))
                        drivingRouteOverlay.zoomToSpan()

                        val startAll = LatLngBounds.builder().include(LatLng(routeResult.startPos.latitude, routeResult.startPos.longitude)).include(LatLng(routeResult.targetPos.latitude, routeResult.targetPos.longitude))
                                .build()
                        mapView.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(startAll, 380))
                        view_mapview_top?.map?.moveCamera(
                                CameraUpdateFactory.newCameraPosition(
                                        CameraPosition(LatLng(orderBeanUtils.depLat,orderBeanUtils.depLon), 14f, 30f, 30f)
                                )
                        )
                    } else if (routeResult != null && routeResult.paths == null) {
                        ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！")
                    } else {}
                } else {
                    ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！ ErrorCode --> $rCode")
                }
            }
        }

        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
    }


    /**
     * Listener for state 4 when no driver position is known. It builds the bounds before
     * zoomToSpan but otherwise matches routeSearchListener2.
     */
    private fun routeSearchListener3() = object : RouteSearch.OnRouteSearchListener {
        override fun onDriveRouteSearched(routeResult: DriveRouteResult?, rCode: Int) {
            view_mapview_top?.let { mapView ->
                if (rCode == 1000) {
                    if (routeResult?.paths != null && routeResult.paths.size > 0) {
                        val drivePath = routeResult.paths[0] ?: return

                        val drivingRouteOverlay = DrivingRouteOverlay(this@RunInterOrderActivity, mapView.map, drivePath, routeResult.startPos, routeResult.targetPos, null)
                        drivingRouteOverlay.setNodeIconVisibility(false)        //设置节点marker是否显示
                        drivingRouteOverlay.setIsColorfulline(true)
                        //是否用颜色展示交通拥堵情况，默认true
                        drivingRouteOverlay.addToMap()
                        drivingRouteOverlay.setPathColor(resources.getColor(R.color.black))
                        val startAll = LatLngBounds.builder().include(LatLng(routeResult.startPos.latitude, routeResult.startPos.longitude)).include(LatLng(routeResult.targetPos.latitude, routeResult.targetPos.longitude))
                                .build()
                        drivingRouteOverlay.zoomToSpan()
                        mapView.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(startAll, 380))

                        view_mapview_top?.map?.moveCamera(
                                CameraUpdateFactory.newCameraPosition(
                                        CameraPosition(LatLng(orderBeanUtils.depLat,orderBeanUtils.depLon), 14f, 30f, 30f)
                                )
                        )
                    } else if (routeResult != null && routeResult.paths == null) {
                        ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！")
                    } else {}
                } else {
                    ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！ ErrorCode --> $rCode")
                }
            }
        }

        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
    }


    /**
     * Listener for state 5, with the same steps as routeSearchListener2.
     */
    private fun routeSearchListener4() = object : RouteSearch.OnRouteSearchListener {

        override fun onDriveRouteSearched(routeResult: DriveRouteResult?, rCode: Int) {
            view_mapview_top?.let { mapView ->
                if (rCode == 1000) {
                    if (routeResult?.paths != null && routeResult.paths.size > 0) {
                        val drivePath = routeResult.paths[0] ?: return

                        val drivingRouteOverlay = DrivingRouteOverlay(this@RunInterOrderActivity, mapView.map, drivePath, routeResult.startPos, routeResult.targetPos, null)
                        drivingRouteOverlay.setNodeIconVisibility(false)        //设置节点marker是否显示
                        drivingRouteOverlay.setIsColorfulline(true)
                        //是否用颜色展示交通拥堵情况，默认true
                        drivingRouteOverlay.addToMap()
                        drivingRouteOverlay.setPathColor(resources.getColor(R.color.black))
                        drivingRouteOverlay.zoomToSpan()

                        val startAll = LatLngBounds.builder().include(LatLng(routeResult.startPos.latitude, routeResult.startPos.longitude)).include(LatLng(routeResult.targetPos.latitude, routeResult.targetPos.longitude))
                                .build()
                        mapView.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(startAll, 380))
                        view_mapview_top?.map?.moveCamera(
                                CameraUpdateFactory.newCameraPosition(
                                        CameraPosition(LatLng(orderBeanUtils.depLat,orderBeanUtils.depLon), 14f, 30f, 30f)
                                )
                        )
                    } else if (routeResult != null && routeResult.paths == null) {
                        ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！")
                    } else {}
                } else {
                    ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！ ErrorCode --> $rCode")
                }
            }
        }

        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {
        }

        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}

    }


    /**
     * Listener for state 6 as set up by initBottom. The driver-to-destination route that follows
     * pushes is drawn by setDriverMarker instead.
     */
    private fun routeSearchListener5() = object : RouteSearch.OnRouteSearchListener {

        override fun onDriveRouteSearched(routeResult: DriveRouteResult?, rCode: Int) {
            view_mapview_top?.let { mapView ->
                if (rCode == 1000) {
                    if (routeResult?.paths != null && routeResult.paths.size > 0) {
                        val drivePath = routeResult.paths[0] ?: return
                        val drivingRouteOverlay = DrivingRouteOverlay(this@RunInterOrderActivity, mapView.map, drivePath, routeResult.startPos, routeResult.targetPos, null)
                        drivingRouteOverlay.setNodeIconVisibility(false)        //设置节点marker是否显示
                        drivingRouteOverlay.setIsColorfulline(true)
                        //是否用颜色展示交通拥堵情况，默认true
                        drivingRouteOverlay.addToMap()
                        drivingRouteOverlay.setPathColor(resources.getColor(R.color.black))

                        drivingRouteOverlay.zoomToSpan()


                        val startAll = LatLngBounds.builder().include(LatLng(routeResult.startPos.latitude, routeResult.startPos.longitude)).include(LatLng(routeResult.targetPos.latitude, routeResult.targetPos.longitude))
                                .build()
                        mapView.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(startAll, 380))
                        view_mapview_top?.map?.moveCamera(
                                CameraUpdateFactory.newCameraPosition(
                                        CameraPosition(LatLng(orderBeanUtils.depLat,orderBeanUtils.depLon), 14f, 30f, 30f)
                                )
                        )
                    } else if (routeResult != null && routeResult.paths == null) {
                        ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！")
                    } else {}
                } else {
                    ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！ ErrorCode --> $rCode")
                }
            }
        }

        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
    }


    /**
     * Listener for state 15, with the same steps as routeSearchListener2.
     */
    private fun routeSearchListener6() = object : RouteSearch.OnRouteSearchListener {
        override fun onDriveRouteSearched(routeResult: DriveRouteResult?, rCode: Int) {
            view_mapview_top?.let { mapView ->
                if (rCode == 1000) {
                    if (routeResult?.paths != null && routeResult.paths.size > 0) {
                        val drivePath = routeResult.paths[0] ?: return

                        val drivingRouteOverlay = DrivingRouteOverlay(this@RunInterOrderActivity, mapView.map, drivePath, routeResult.startPos, routeResult.targetPos, null)
                        drivingRouteOverlay.setNodeIconVisibility(false)        //设置节点marker是否显示
                        drivingRouteOverlay.setIsColorfulline(true)
                        //是否用颜色展示交通拥堵情况，默认true
                        drivingRouteOverlay.addToMap()
                        drivingRouteOverlay.setPathColor(resources.getColor(R.color.black))
                        drivingRouteOverlay.zoomToSpan()

                        val startAll = LatLngBounds.builder().include(LatLng(routeResult.startPos.latitude, routeResult.startPos.longitude)).include(LatLng(routeResult.targetPos.latitude, routeResult.targetPos.longitude))
                                .build()
                        mapView.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(startAll, 380))
                        view_mapview_top?.map?.moveCamera(
                                CameraUpdateFactory.newCameraPosition(
                                        CameraPosition(LatLng(orderBeanUtils.depLat,orderBeanUtils.depLon), 14f, 30f, 30f)
                                )
                        )
                    } else if (routeResult != null && routeResult.paths == null) {
                        ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！")
                    } else {}
                } else {
                    ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！ ErrorCode --> $rCode")
                }
            }
        }

        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
    }

    /**
     * Listener for states 20, 21 and 22, with the same steps as routeSearchListener2.
     */
    private fun routeSearchListener7() = object : RouteSearch.OnRouteSearchListener {
        override fun onDriveRouteSearched(routeResult: DriveRouteResult?, rCode: Int) {
            view_mapview_top?.let { mapView ->
                if (rCode == 1000) {
                    if (routeResult?.paths != null && routeResult.paths.size > 0) {
                        val drivePath = routeResult.paths[0] ?: return

                        val drivingRouteOverlay = DrivingRouteOverlay(this@RunInterOrderActivity, mapView.map, drivePath, routeResult.startPos, routeResult.targetPos, null)
                        drivingRouteOverlay.setNodeIconVisibility(false)        //设置节点marker是否显示
                        drivingRouteOverlay.setIsColorfulline(true)
                        //是否用颜色展示交通拥堵情况，默认true
                        drivingRouteOverlay.addToMap()
                        drivingRouteOverlay.setPathColor(resources.getColor(R.color.black))
                        drivingRouteOverlay.zoomToSpan()

                        val startAll = LatLngBounds.builder().include(LatLng(routeResult.startPos.latitude, routeResult.startPos.longitude)).include(LatLng(routeResult.targetPos.latitude, routeResult.targetPos.longitude))
                                .build()
                        mapView.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(startAll, 380))
                        view_mapview_top?.map?.moveCamera(
                                CameraUpdateFactory.newCameraPosition(
                                        CameraPosition(LatLng(orderBeanUtils.depLat,orderBeanUtils.depLon), 14f, 30f, 30f)
                                )
                        )
                    } else if (routeResult != null && routeResult.paths == null) {
                        ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！")
                    } else {}
                } else {
                    ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！ ErrorCode --> $rCode")
                }
            }
        }
        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
    }

    /**
     * Listener for state 4 when a stored driver position exists. The bounds span the driver's
     * lat/lon and the route's start, which is the same point used as the search origin. No black
     * path colour is set, so the overlay keeps its own colours.
     */
    private fun routeSearchListener8(lat:String,lon:String) = object : RouteSearch.OnRouteSearchListener {

        override fun onDriveRouteSearched(routeResult: DriveRouteResult?, rCode: Int) {
            view_mapview_top?.let { mapView ->
                if (rCode == 1000) {
                    if (routeResult?.paths != null && routeResult.paths.size > 0) {
                        val drivePath = routeResult.paths[0] ?: return
                        val drivingRouteOverlay = DrivingRouteOverlay(this@RunInterOrderActivity, mapView.map, drivePath, routeResult.startPos, routeResult.targetPos, null)
                        drivingRouteOverlay.setNodeIconVisibility(false)        //设置节点marker是否显示
                        drivingRouteOverlay.setIsColorfulline(true)
                        //是否用颜色展示交通拥堵情况，默认true
                        drivingRouteOverlay.addToMap()
                        drivingRouteOverlay.zoomToSpan()

                        val startAll = LatLngBounds.builder().include(LatLng(lat.toDouble(),lon.toDouble())).include(LatLng(routeResult.startPos.latitude, routeResult.startPos.longitude))
                        mapView.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(startAll.build(), 380))
                        view_mapview_top?.map?.moveCamera(
                                CameraUpdateFactory.newCameraPosition(
                                        CameraPosition(LatLng(orderBeanUtils.depLat,orderBeanUtils.depLon), 14f, 30f, 30f)
                                )
                        )
                    } else if (routeResult != null && routeResult.paths == null) {
                        ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！")
                    } else {}
                } else {
                    ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！ ErrorCode --> $rCode")
                }
            }
        }

        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
    }

    /**
     * Listener for the state-4 re-plans started by driverLocation. Null lat or lon fall back to
     * 0.0 in the bounds, matching the 0.0 used for the search origin.
     */
    private fun routeSearchListener9(lat:String?,lon:String?) = object : RouteSearch.OnRouteSearchListener {

        override fun onDriveRouteSearched(routeResult: DriveRouteResult?, rCode: Int) {
            view_mapview_top?.let { mapView ->
                if (rCode == 1000) {
                    if (routeResult?.paths != null && routeResult.paths.size > 0) {
                        val drivePath = routeResult.paths[0] ?: return
                        val drivingRouteOverlay = DrivingRouteOverlay(this@RunInterOrderActivity, mapView.map, drivePath, routeResult.startPos, routeResult.targetPos, null)
                        drivingRouteOverlay.setNodeIconVisibility(false)        //设置节点marker是否显示
                        drivingRouteOverlay.setIsColorfulline(true)
                        //是否用颜色展示交通拥堵情况，默认true
                        showDrivingRoute?.removeFromMap()
                        drivingRouteOverlay.addToMap()
                        showDrivingRoute = drivingRouteOverlay
                        drivingRouteOverlay.zoomToSpan()
                        drivingRouteOverlay.setPathColor(getResources().getColor(R.color.black))

                        val startAll = LatLngBounds.builder().include(LatLng(lat?.toDouble() ?: 0.0,lon?.toDouble() ?: 0.0)).include(LatLng(routeResult.startPos.latitude, routeResult.startPos.longitude))
                        mapView.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(startAll.build(), 380))
                        view_mapview_top?.map?.moveCamera(
                                CameraUpdateFactory.newCameraPosition(
                                        CameraPosition(LatLng(orderBeanUtils.depLat,orderBeanUtils.depLon), 14f, 30f, 30f)
                                )
                        )
                    } else if (routeResult != null && routeResult.paths == null) {
                        ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！")
                    } else {}
                } else {
                    ToastUtil.show(this@RunInterOrderActivity, "对不起，没有搜索到相关数据！ ErrorCode --> $rCode")
                }
            }
        }

        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
    }


    /**
     * Forwards resume to the MapView and reloads the order every time the screen comes back to the
     * foreground, so state changes made while it was paused are picked up.
     */
    override fun onResume() {
        super.onResume()
        view_mapview_top?.onResume()
        setNewData()
    }

    /**
     * The MapView is paused together with the activity.
     */
    override fun onPause() {
        super.onPause()
        view_mapview_top?.onPause()
    }

    /**
     * Destroys the map and removes the router topic. In states where initBottom already removed
     * it, this removes the same topic string again.
     */
    override fun onDestroy() {
        super.onDestroy()
        view_mapview_top?.onDestroy()
        if (MyApplication.instance != null) {
            val topic = MyApplication.instance?.networkConfigBean?.topics?.get("innerRouterTopic")
            MqttManager.getInstance().removeTopic("$topic${orderBeanUtils.routerId}")
        }
    }

    /**
     * 平滑移动
     *
     * @param marker
     * @param toLocation
     */
    fun carMove(marker: Marker?, toLocation: LatLng) {
        // Does nothing for a null marker.
        if (marker == null) return
        // Each call makes a new MovingPointOverlay that slides the marker from its position at
        // call time to toLocation over 2 seconds, the unit setTotalDuration takes.
        val movingPointOverlay = MovingPointOverlay(view_mapview_top.map, marker)
        movingPointOverlay.setPoints(listOf(marker.position, toLocation))
        movingPointOverlay.setTotalDuration(2)
        movingPointOverlay.startSmoothMove()

    }


}
