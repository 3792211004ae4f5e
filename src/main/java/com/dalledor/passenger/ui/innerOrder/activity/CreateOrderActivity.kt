/*
 * Shows the order-creation screen: a map on top with the driving route between the start and end
 * addresses held in the shared CreateOrderUtils, a scrolling safety-message bar, and a
 * CreateOrderFragment below. When the screen opens, when an address is picked, and when an
 * OrderReTimeBean arrives, getPrice sends the trip to the price-list endpoint. The first
 * QueryPriceBean returned is drawn by routeView and then posted sticky on EventBus. routeView
 * starts an asynchronous drive-route search; on success it clears the map, draws the route and
 * calls addMarker, whose markers open InnerSelectAddressActivity. onActivityResult writes the
 * picked address back into orderUtils and asks for a new price, and the MapView receives the
 * activity's lifecycle calls.
 */
package com.dalledor.passenger.ui.innerOrder.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.parserTime
import cn.velviren.amaplib.mapViewUtlis.DrivingRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.util.ToastUtil
import cn.velviren.amaplib.util.convertViewToBitmap

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.ClickEventBean
import com.dalledor.passenger.models.MarkDataBean
import com.dalledor.passenger.models.QueryPriceBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.event.OrderReTimeBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.fragment.CreateOrderFragment
import com.dalledor.passenger.ui.innerOrder.fragment.FirmCreateOrderFragment
import com.dalledor.passenger.ui.innerOrder.fragment.PersonalCreateOrderFragment
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.SecurityTextUtils
import com.dalledor.passenger.utils.createOrder.CreateOrderUtils
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.utils.isOwnServer
import com.tencent.mmkv.MMKV
import com.xj.marqueeview.MarqueeView
import com.xj.marqueeview.base.MultiItemTypeAdapter

import kotlinx.android.synthetic.main.activity_createorder.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Views are reached through Kotlin synthetic properties of activity_createorder, so any method
 * that touches them must run after setContentView in onCreate.
 */
class CreateOrderActivity : BaseActivity() {


    /**
     * Read lazily from the launching intent and false when the extra is missing. initAdapter and
     * pageAdapter pass it on to their fragments as an argument with the same name.
     */
    val isCallproxy by lazy { intent.getBooleanExtra("isCallproxy", false) }

    /**
     * Request code for choosing a new start address. onActivityResult compares against it to
     * decide that the returned SearchAddressBean replaces startAddressBean.
     */
    val AC_START_ADDR = 111
    /**
     * Request code for choosing a new end address. A result with this code replaces endAddressBean
     * and is not posted on EventBus.
     */
    val AC_END_ADDR = 222

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersionBar.statusBarDarkFont(true).transparentStatusBar().init()
        // setView below is a sticky main-thread subscriber, so an OrderReTimeBean that is already
        // retained is delivered as soon as this activity is registered, and that triggers a price
        // request.
        initEventBus()
        setContentView(R.layout.activity_createorder)
        // Must follow setContentView because view_mapview_top comes from the inflated layout.
        // Every call on it uses ?., so running this earlier would do nothing rather than crash.
        initTopView(savedInstanceState)
        initAdapter()
        initClick()
        // The first price request uses whatever start, end and time orderUtils holds at this
        // moment. A missing value is not checked here.
        getPrice()
    }

    /**
     * Sends the trip from orderUtils to the price-list endpoint. Each nullable field is put inside
     * a string template, so a missing address sends the literal text "null" for its fields. The
     * destination city comes from endAddressBean.adCode, while the departure city comes from
     * startAddressBean.cityId.
     */
    private fun getPrice() {
        orderUtils.run {
            // ridingTime is formatted as "yyyy-MM-dd HH:mm" whenever time is null or its isThis is
            // false. It is an empty string only when time exists and isThis is true.
            Api.get().post("passenger/order/inner/price/list", mapOf(
                "ridingTime" to if (time == null || !time!!.isThis) "${parserTime(time?.time, "yyyy-MM-dd HH:mm")}" else "",
                "destCityId" to "${endAddressBean?.adCode}",
                "cityId" to "${startAddressBean?.cityId}",
                "depLat" to "${startAddressBean?.lat}",
                "depLon" to "${startAddressBean?.lng}",
                "destLat" to "${endAddressBean?.lat}",
                "destLon" to "${endAddressBean?.lng}"
            ).toRequestBody())
        }.defaultScheduler()
            .subscribe(object : RespSubscriber<List<QueryPriceBean>>(this, true) {
                // Returns true for this request. The safety-message request in initSecurityText
                // returns false for the same hook.
                override fun showToast(): Boolean {
                    return true
                }

                // super runs first so the base subscriber's own error handling still happens. The
                // code and message are then logged under the tag "utils".
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                // Only the first price entry is used. A null or empty list does nothing, so the
                // route and markers from the previous request stay on the map.
                override fun onSuccess(resp: Resp<List<QueryPriceBean>>?, msg: String?) {
                    resp?.data?.let {
                        // For a list [A, B], only A is drawn and broadcast, and B is ignored.
                        it.firstOrNull()?.let { bean ->
                            routeView(bean)
                            // Posted sticky after the route search starts, so a subscriber that
                            // registers later, such as a fragment created after this point, still
                            // gets the latest price.
                            EventBus.getDefault().postSticky(bean)
                        }
                    }
                }
            })
    }

    /**
     * Shared holder of startAddressBean, endAddressBean and time. getPrice, routeView and
     * addMarker read it, and onActivityResult writes the new addresses into it.
     */
    val orderUtils by lazy { CreateOrderUtils.get() }
    private fun initClick() {
        // The back view closes the screen with no result set.
        activity_create_black.onClick { finish() }
        // Fits the camera around both trip ends. A missing address adds the point (0.0, 0.0) to
        // the bounds, which can stretch the view far away from the real trip.
        view_icon_location?.onClick {
            val boundsBuilder = LatLngBounds.builder()
            orderUtils.run {
                boundsBuilder.include(
                    LatLng(
                        startAddressBean?.lat ?: 0.0,
                        startAddressBean?.lng ?: 0.0
                    )
                )
                boundsBuilder.include(
                    LatLng(
                        endAddressBean?.lat ?: 0.0,
                        endAddressBean?.lng ?: 0.0
                    )
                )
            }

            // 380 is the padding in pixels that newLatLngBounds keeps between the two points and
            // the map edges. The camera animates rather than jumps.
            view_mapview_top?.map?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    boundsBuilder.build(),
                    380
                )
            )
        }

    }

    /**
     * 路线显示
     */

    var endMark: Marker? = null
    /**
     * Set by addMarker and compared by id in its click listener. It stays null when the map is not
     * available.
     */
    var startMark: Marker? = null
    /**
     * Turns orderUtils' two addresses into LatLonPoints, using 0.0 for any missing coordinate,
     * then starts a drive-route search. bean is only carried into the callback so that addMarker
     * can label the markers.
     */
    internal fun routeView(bean: QueryPriceBean) {
        orderUtils.run {
            LatLonPoint(startAddressBean?.lat ?: 0.0, startAddressBean?.lng ?: 0.0)
        }.let { start ->
            val end = LatLonPoint(orderUtils.endAddressBean?.lat ?: 0.0, orderUtils.endAddressBean?.lng ?: 0.0)
            // A new RouteSearch and listener are made on every call, so each price response starts
            // its own search.
            val routSearch = RouteSearch(this)
            routSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                override fun onDriveRouteSearched(result: DriveRouteResult?, p1: Int) {
                    // Only the success code is handled. For any other code the map is neither
                    // cleared nor redrawn, and no markers are added.
                    if (p1 == AMapException.CODE_AMAP_SUCCESS) {
                        // Clearing also removes the old start and end markers, which addMarker
                        // then draws again further down.
                        view_mapview_top?.map?.clear()
                        view_mapview_top?.apply {
                            this@CreateOrderActivity.let { act ->
                                map.clear()
                                // A null result or a null path list shows the no-data toast.
                                // Markers are still added afterwards because addMarker sits
                                // outside this block.
                                if (result != null && result.paths != null) {
                                    if (result.paths.size > 0) {
                                        // Only the first of the returned driving paths is drawn.
                                        val drivePath = result.paths[0]
                                        if (drivePath == null) {
                                            // return@apply leaves only the apply block, so drawing
                                            // the route is skipped but addMarker below still runs.
                                            return@apply
                                        }
                                        val drivingRouteOverlay = DrivingRouteOverlay(
                                            act, map,
                                            drivePath, result.startPos,
                                            result.targetPos, null
                                        )
                                        drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                                        drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况
                                        // The overlay draws the route on the cleared map first,
                                        // and zoomToSpan then moves the camera to it.
                                        drivingRouteOverlay.addToMap()
                                        drivingRouteOverlay.zoomToSpan()
                                    } else {
                                        ToastUtil.show(act, "对不起，没有搜索到相关数据！")
                                    }
                                } else {
                                    ToastUtil.show(act, "对不起，没有搜索到相关数据！")
                                }
                            }
                        }
                        // Runs on every successful search, even when no route could be drawn, so
                        // the two address markers are always restored after the clear.
                        addMarker(bean)
                    }
                }

                // Only a driving query is sent, so the bus, ride and walk callbacks are left
                // empty.
                override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {

                }

                override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

                }

                override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

                }
            })
            var findRoute = RouteSearch.FromAndTo(start, end)
            // Logs both points before the query. The trailing ${null} prints the word "null".
            log("算路 $start  $end ${null}")
            // Asynchronous, so the result arrives later in onDriveRouteSearched on the listener
            // set above.
            routSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(findRoute, 5, null, null, ""))
        }
    }

    /**
     * Draws the start and end markers. Their look depends on time?.isThis: when it is true, the
     * timestart and timeend layouts show extra trip data; otherwise only the address is shown.
     * Each layout is inflated, filled, and turned into a bitmap icon, because a marker cannot hold
     * a live view.
     */
    fun addMarker(bean: QueryPriceBean?) {
        orderUtils.run {
            // The same test is repeated for the end marker at 259. time being null counts as
            // false, so the plain layouts are used.
            if (time != null && time!!.isThis) {
                // Becomes null when the MapView or its map is missing. The click listener then
                // cannot match a start marker.
                startMark = view_mapview_top?.map?.let {
                    // MarkDataBean combines the start address with the price bean. Its lat and lng
                    // place the marker.
                    val markData = MarkDataBean(startAddressBean, bean)
                    it.addMarker(
                        MarkerOptions().position(
                            LatLng(markData.lat, markData.lng)
                        )
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                View.inflate(this@CreateOrderActivity, R.layout.view_mark_timestart, null).apply {
                                    findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_text).text = "${markData.address}"
                                    // markData.time is shown followed by the minutes suffix, so a
                                    // value of 8 shows as "8分钟".
                                    findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_time).text = "${markData.time}分钟"
                                    findViewById<TextView>(R.id.marker_image).apply {
                                        // The pin image is set as the background of the
                                        // marker_image TextView inside the inflated layout.
                                        background = this@CreateOrderActivity.getDrawable(R.mipmap.icon_mark_start)
                                    }
                                }.convertViewToBitmap())
                            ))
                }
            } else {
                // Plain start marker: only the address text is filled in before the layout is
                // turned into a bitmap.
                startMark = view_mapview_top?.map?.let {
                    val markData = MarkDataBean(startAddressBean, bean)
                    it.addMarker(
                        MarkerOptions().position(
                            LatLng(markData.lat, markData.lng)
                        )
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                View.inflate(this@CreateOrderActivity, R.layout.view_mark_start, null).apply {
                                    findViewById<TextView>(R.id.view_orderwindow_text).text = "${markData.address}"
                                }.convertViewToBitmap())
                            )
                    )
                }
            }
            if (time != null && time!!.isThis) {
                endMark = view_mapview_top?.map?.let {
                    // The end marker is built from endAddressBean and the same price bean, so its
                    // expendTime, mileage and endTime come from the combined data.
                    val markData = MarkDataBean(endAddressBean, bean)
                    it.addMarker(MarkerOptions().position(
                        LatLng(markData.lat, markData.lng)
                    )
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(
                            View.inflate(this@CreateOrderActivity, R.layout.view_mark_timeend, null).apply {
                                // expendTime and mileage are assigned without a template, so they
                                // must already be text values of MarkDataBean.
                                findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_expendTime).text = markData.expendTime
                                findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_mileage).text = markData.mileage
                                findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_text).text = "${markData.address}"
                                findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_time).text = "${markData.endTime}"
                                findViewById<TextView>(R.id.marker_image).apply {
                                    background = this@CreateOrderActivity.getDrawable(R.mipmap.icon_mark_end)
                                }
                            }.convertViewToBitmap())
                        ))
                }
            } else {
                // Plain end marker, mirroring the plain start marker.
                endMark = view_mapview_top?.map?.let {
                    val markData = MarkDataBean(endAddressBean, bean)
                    it.addMarker(MarkerOptions().position(
                        LatLng(markData.lat, markData.lng)
                    )
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(
                            View.inflate(this@CreateOrderActivity, R.layout.view_mark_end, null).apply {
                                findViewById<TextView>(R.id.view_orderwindow_text).text = "${markData.address}"
                            }.convertViewToBitmap())
                        ))
                }
            }

        }
        // The options above ask for draggable markers, but both are switched off here, so the only
        // interaction left on them is a click.
        endMark?.isDraggable = false
        startMark?.isDraggable = false
        // The listener is replaced on each call, so it always compares against the latest
        // startMark and endMark ids.
        view_mapview_top?.map?.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            override fun onMarkerClick(p0: Marker?): Boolean {
                // The clicked id is matched against the start id first, then the end id. Any other
                // marker falls through and nothing happens.
                p0?.id.let {
                    when (it) {
                        startMark?.id -> {
                            // Opens address selection for the start point. The picked
                            // SearchAddressBean returns to onActivityResult with AC_START_ADDR.
                            startActivityForResult<InnerSelectAddressActivity>(AC_START_ADDR,
                                "isReturn" to true,
                                "isStart" to true,
                                "isCallproxy" to false
                            )
                        }
                        // Same as the start branch but with isStart false and AC_END_ADDR, so the
                        // result replaces the destination.
                        endMark?.id -> {
                            startActivityForResult<InnerSelectAddressActivity>(AC_END_ADDR,
                                "isReturn" to true,
                                "isStart" to false,
                                "isCallproxy" to false
                            )
                        }
                    }
                }
                // Returning true marks every marker click as handled, so the map's default marker
                // behavior never runs.
                return true
            }
        })

    }

    /**
     * 地图
     */
    fun initTopView(savedInstanceState: Bundle?) {
        // The MapView has to receive onCreate with the saved state before its map is set up. The
        // lifecycle methods at the end of this class continue forwarding calls.
        view_mapview_top?.onCreate(savedInstanceState)
        view_mapview_top?.apply {
            map.mapType = AMap.MAP_TYPE_NORMAL
            map.uiSettings.isZoomControlsEnabled = false
            // This relative zoom is overridden by the absolute camera position set at 334.
            map.moveCamera(CameraUpdateFactory.zoomBy(6f));
        }
        // Runs between the two camera moves. The safety bar does not depend on the map.
        initSecurityText()
        view_mapview_top?.apply {
            // Centres on the app-wide MyApplication.lat and lon with zoom 16, tilt 30 and bearing
            // 30. The route callback later replaces this view when a route is drawn.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(MyApplication.lat, MyApplication.lon), 16f, 30f, 30f)))
        }
    }

    /**
     * 安全提示条
     */
    private fun initSecurityText() {
        // Filled from SecurityTextUtils' cached list, either directly or after a request. The
        // marquee shows it only when it ends up non-empty.
        val list = ArrayList<SafetyMessageBean>()
        // The network is only asked when the cache is null or empty. Otherwise the else branch at
        // 475 uses the cache with no request.
        if (SecurityTextUtils.get().mSecurityTextList.isNullOrEmpty()) {
            // Asks for customer messages with station "2" and the app's current cityCode.
            Api.get().post("passenger/message/customer/show", mapOf(
                "station" to "2", "cityCode" to MyApplication.cityCode
            ).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<List<SafetyMessageBean>>(this, true) {
                    override fun showToast(): Boolean {
                        return false
                    }

                    override fun onSuccess(safetyMessageBeanList: Resp<List<SafetyMessageBean>>?, msg: String?) {
                        // The cache is overwritten only when data is non-null. The marquee is then
                        // built from whatever the cache holds, which may be an earlier list.
                        safetyMessageBeanList?.data?.let {
                            SecurityTextUtils.get().setSecurityText(it)
                        }
                        for (safetyMessageBean in SecurityTextUtils.get().mSecurityTextList) {
                            list.add(safetyMessageBean)
                        }
                        // An empty list hides the marquee at 408 instead of showing an empty bar.
                        val isSafetyMessageShow = list.isNotEmpty()
                        val myMarqueeAdapteradapter = SortMarqueeAdapter(this@CreateOrderActivity, list)
                        if (isSafetyMessageShow) {
                            findViewById<MarqueeView>(R.id.view_security_text)?.run {
                                setAdapter(myMarqueeAdapteradapter)
                            }
                            // Click rules for a marquee item: text containing 认证 opens the
                            // certification page; otherwise a ClickEventBean opens its link, or
                            // failing that dials its phone number.
                            myMarqueeAdapteradapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                                override fun onItemClick(position: Int, view: View?) {
                                    val eventBean = myMarqueeAdapteradapter.getItemData(position)
                                    // The match uses the item's string form. A null item becomes
                                    // "null", so it never matches and also fails the null check at
                                    // 384.
                                    if ("$eventBean".isNotEmpty() && "$eventBean".contains("认证")) {
                                        // A null or empty certification URL falls to the html_hint
                                        // toast. When a URL exists, the stored token is appended
                                        // with ? or &, so "p" becomes "p?token=T" and "p?a=1"
                                        // becomes "p?a=1&token=T".
                                        MyApplication.instance?.mAppBaseData?.userCertification?.takeIf { it.isNotEmpty() }?.let {
                                            startActivity<WebViewActivity>("url" to it + if (it.contains("?")) {
                                                "&token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                            } else {
                                                "?token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                            })
                                        }
                                            ?: kotlin.run {
                                            Toast.makeText(
                                                this@CreateOrderActivity,
                                                this@CreateOrderActivity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                        // Ends the click here so the certification item is never
                                        // also treated as a ClickEventBean.
                                        return
                                    } else if (eventBean != null) {
                                        this@CreateOrderActivity.act?.let { activity ->
                                            val clickEventBean = eventBean as ClickEventBean
                                            // A link takes precedence over a phone number. A token
                                            // is appended only when isOwnServer is true, so an
                                            // outside link "q" is opened unchanged.
                                            if (!clickEventBean.activeLink.isNullOrEmpty()) {
                                                clickEventBean.activeLink?.let { url ->
                                                    activity.startActivityForResult<WebViewActivity>(3001, "url" to url + if (!url.isOwnServer()) "" else if (url.contains("?")) {
                                                        "&token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                                    } else {
                                                        "?token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                                    })
                                                } ?: kotlin.run {
                                                    Toast.makeText(
                                                        activity,
                                                        activity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT
                                                    ).show()
                                                }
                                            } else if (!clickEventBean.activePhone.isNullOrEmpty()) {
                                                // Reached only when there is no link but activePhone
                                                // is non-empty. It dials the number tagged as
                                                // OTHER_PHONE.
                                                activity.callPhone(clickEventBean.activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                                            }
                                        }
                                    }
                                }
                            })
                        } else {
                            findViewById<MarqueeView>(R.id.view_security_text)?.run {
                                gone()
                            }
                        }
                    }

                    // A failed request still shows whatever is cached. Because this branch is only
                    // taken when the cache was empty, the bar usually ends up hidden.
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        // Copied the same way as in onSuccess, but without updating the cache
                        // first.
                        for (safetyMessageBean in SecurityTextUtils.get().mSecurityTextList) {
                            list.add(safetyMessageBean)
                        }
                        val isSafetyMessageShow = list.isNotEmpty()
                        val myMarqueeAdapteradapter = SortMarqueeAdapter(this@CreateOrderActivity, list)
                        if (isSafetyMessageShow) {
                            findViewById<MarqueeView>(R.id.view_security_text)?.run {
                                setAdapter(myMarqueeAdapteradapter)
                            }
                            // Same item click rules as in onSuccess.
                            myMarqueeAdapteradapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                                override fun onItemClick(position: Int, view: View?) {
                                    val eventBean = myMarqueeAdapteradapter.getItemData(position)
                                    if ("$eventBean".isNotEmpty() && "$eventBean".contains("认证")) {
                                        MyApplication.instance?.mAppBaseData?.userCertification?.takeIf { it.isNotEmpty() }?.let {
                                            startActivity<WebViewActivity>("url" to it + if (it.contains("?")) {
                                                "&token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                            } else {
                                                "?token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                            })
                                        }
                                            ?: kotlin.run {
                                            Toast.makeText(
                                                this@CreateOrderActivity,
                                                this@CreateOrderActivity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                        return
                                    } else if (eventBean != null) {
                                        this@CreateOrderActivity.act?.let { activity ->
                                            val clickEventBean = eventBean as ClickEventBean
                                            if (!clickEventBean.activeLink.isNullOrEmpty()) {
                                                clickEventBean.activeLink?.let { url ->
                                                    activity.startActivityForResult<WebViewActivity>(3001, "url" to url + if (!url.isOwnServer()) "" else if (url.contains("?")) {
                                                        "&token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                                    } else {
                                                        "?token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                                    })
                                                } ?: kotlin.run {
                                                    Toast.makeText(
                                                        activity,
                                                        activity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT
                                                    ).show()
                                                }
                                            } else if (!clickEventBean.activePhone.isNullOrEmpty()) {
                                                activity.callPhone(clickEventBean.activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                                            }
                                        }
                                    }
                                }
                            })
                        } else {
                            findViewById<MarqueeView>(R.id.view_security_text)?.run {
                                gone()
                            }
                        }
                    }
                })
        } else {
            // Cached path: the list is built straight from SecurityTextUtils with no request, and
            // the same show-or-hide rule follows.
            for (safetyMessageBean in SecurityTextUtils.get().mSecurityTextList) {
                list.add(safetyMessageBean)
            }
            val isSafetyMessageShow = list.isNotEmpty()
            val myMarqueeAdapteradapter = SortMarqueeAdapter(this@CreateOrderActivity, list)
            if (isSafetyMessageShow) {
                findViewById<MarqueeView>(R.id.view_security_text)?.run {
                    setAdapter(myMarqueeAdapteradapter)
                }
                // Same item click rules as in the network callbacks.
                myMarqueeAdapteradapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int, view: View?) {
                        val eventBean = myMarqueeAdapteradapter.getItemData(position)
                        if ("$eventBean".isNotEmpty() && "$eventBean".contains("认证")) {
                            MyApplication.instance?.mAppBaseData?.userCertification?.takeIf { it.isNotEmpty() }?.let {
                                startActivity<WebViewActivity>("url" to it + if (it.contains("?")) {
                                    "&token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                } else {
                                    "?token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                })
                            }
                                ?: kotlin.run {
                                Toast.makeText(
                                    this@CreateOrderActivity,
                                    this@CreateOrderActivity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT
                                ).show()
                            }
                            return
                        } else if (eventBean != null) {
                            this@CreateOrderActivity.act?.let { activity ->
                                val clickEventBean = eventBean as ClickEventBean
                                if (!clickEventBean.activeLink.isNullOrEmpty()) {
                                    clickEventBean.activeLink?.let { url ->
                                        activity.startActivityForResult<WebViewActivity>(3001, "url" to url + if (!url.isOwnServer()) "" else if (url.contains("?")) {
                                            "&token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                        } else {
                                            "?token=${MMKV.defaultMMKV()?.getString(Const.token, "") ?: ""}"
                                        })
                                    } ?: kotlin.run {
                                        Toast.makeText(
                                            activity,
                                            activity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else if (!clickEventBean.activePhone.isNullOrEmpty()) {
                                    activity.callPhone(clickEventBean.activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                                }
                            }
                        }
                    }
                })
            } else {
                findViewById<MarqueeView>(R.id.view_security_text)?.run {
                    gone()
                }
            }
        }
    }

    /**
     * 个人/企业下单页面适配器
     */
    private val pageAdapter by lazy {
        // Two pages: 0 is personal and 1 is company, and both receive isCallproxy. Any other
        // position returns a PersonalCreateOrderFragment without arguments.
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> PersonalCreateOrderFragment().let {
                        it.arguments = Bundle().apply { putBoolean("isCallproxy", this@CreateOrderActivity.isCallproxy) }
                        it
                    }
                    1 -> FirmCreateOrderFragment().let {
                        it.arguments = Bundle().apply { putBoolean("isCallproxy", this@CreateOrderActivity.isCallproxy) }
                        it
                    }
                    else -> PersonalCreateOrderFragment()
                }
            }

            override fun getCount(): Int {
                // Fixed at two, so getItem only ever receives 0 or 1.
                return 2
            }

        }
    }

    /**
     * Puts one CreateOrderFragment into activity_create_fg under the tag "mine", passing
     * isCallproxy to it as an argument.
     */
    private fun initAdapter() {
        val corpFragment = CreateOrderFragment()
        corpFragment.arguments = Bundle().apply { putBoolean("isCallproxy", this@CreateOrderActivity.isCallproxy) }
        // replace drops any fragment already in the container. commitAllowingStateLoss does not
        // throw if the state has already been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_create_fg, corpFragment, "mine")
            .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers are ignored, so the current addresses and route stay as they are.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AC_START_ADDR) {
                (data?.getSerializableExtra("data") as SearchAddressBean)?.run {
                    orderUtils.startAddressBean = this
                    // Only a new start address is posted on EventBus, non-sticky, so only
                    // subscribers registered now receive it.
                    EventBus.getDefault().post(this)
                    // Re-pricing redraws the route and markers through routeView once the new
                    // response arrives.
                    getPrice()
                }
            } else if (requestCode == AC_END_ADDR) {
                (data?.getSerializableExtra("data") as SearchAddressBean)?.run {
                    // The destination is updated silently, with no event, before re-pricing.
                    orderUtils.endAddressBean = this
                    getPrice()
                }
            }
        }
    }

    /**
     * Because it is sticky, an OrderReTimeBean posted before registration is still delivered. The
     * bean's contents are not read; it only triggers a new price request that uses the updated
     * orderUtils.time.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public fun setView(bean: OrderReTimeBean) {
        getPrice()
    }


    override fun onResume() {
        super.onResume()
        // The MapView must follow the activity's resume so the map starts rendering again.
        view_mapview_top?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Paused together with the activity so the map stops rendering while hidden.
        view_mapview_top?.onPause()
    }

    /**
     * 销毁
     */
    override fun onDestroy() {
        super.onDestroy()
        // Releases the MapView's resources together with the activity.
        view_mapview_top?.onDestroy()
    }

}
