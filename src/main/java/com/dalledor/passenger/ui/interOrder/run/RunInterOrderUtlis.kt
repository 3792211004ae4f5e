/*
 * Extension functions on RunInterOrderActivity fill a scrolling safety-message strip and redraw
 * the top map and bottom panel for each order stage. The safety messages come from a list cached
 * in the SecurityTextUtils singleton, or from a server request that also fills that cache. Each
 * map function starts an asynchronous AMap driving-route search. Its callback clears the map,
 * draws the first returned path, adds marker bitmaps inflated from layouts, saves the overlay in
 * showDrivingRoute and fits the camera. All of them read order coordinates from orderBeanUtils and
 * share driverMarker and showDrivingRoute. The bottom fragment is swapped right after the search
 * is sent, so the panel changes before any route is drawn.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.callPhone
import cn.velviren.amaplib.mapViewUtlis.DrivingRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.util.AMapUtil
import cn.velviren.amaplib.mapViewUtlis.util.ToastUtil
import cn.velviren.amaplib.util.convertViewToBitmap

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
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
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.interOrder.fragment.InterOrderArriveFragment
import com.dalledor.passenger.ui.interOrder.fragment.InterOrderCancelFragment
import com.dalledor.passenger.ui.interOrder.fragment.InterOrderPickUpPassengerFragment
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.SecurityTextUtils
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.utils.isOwnServer
import com.tencent.mmkv.MMKV
import com.xj.marqueeview.base.MultiItemTypeAdapter

import kotlinx.android.synthetic.main.activity_run_inter_order.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 安全文本
 */
fun RunInterOrderActivity.setSecurity() {
    // Both branches fill this one local list. In the network branch the subscriber closure
    // captures it and adds items only when the response arrives, after setSecurity has returned.
    val messages: MutableList<SafetyMessageBean> = arrayListOf()
    // A cached list with at least one item is reused without any request. A null or empty cache
    // falls to the else branch, so an empty server answer leads to a new request on every later
    // call.
    if (!SecurityTextUtils.get().mSecurityTextList.isNullOrEmpty()) {
        // Items are copied one by one, so the adapter gets this local list and not the list object
        // held by the singleton.
        for (b in SecurityTextUtils.get().mSecurityTextList) {
            messages.add(b)
        }
        val showData = messages.isNotEmpty()

        // run on the activity makes it the adapter's context. The adapter is built before showData
        // is checked, even when it is never attached.
        val adapter = this@setSecurity.run {
            SortMarqueeAdapter(this, messages)
        }
        if (showData) {

            // view_security_text is a nullable synthetic view. If it is null, no adapter is
            // attached, but the click listener is still set on the unattached adapter.
            view_security_text?.adapter = adapter

            // A click is routed by three checks, in order. Text containing "认证" opens the
            // certification page. Otherwise a ClickEventBean with activeLink opens that link.
            // Otherwise, if it has activePhone, a call is started.
            adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, view: View?) {
                    val data = adapter.getItemData(position)
                    // The check uses the item's toString(). A null item gives "null", which is
                    // non-empty and lacks "认证", so it falls through to data?.run, which skips it.
                    if (!TextUtils.isEmpty(data.toString()) && data.toString().contains("认证")) {
                        //跳转安全认证
                        val userCertification = MyApplication.instance?.mAppBaseData?.userCertification
                        // The certification URL comes from the application's base data. A null or
                        // empty value, or a missing application instance, shows a toast instead of
                        // opening a page.
                        if (!userCertification.isNullOrEmpty()) {
                            // The token is joined with & when the URL already has a query and with
                            // ? when it does not. For example, "page?a=1" becomes
                            // "page?a=1&token=T" and "page" becomes "page?token=T". A missing
                            // stored token leaves the URL ending in "token=".
                            val isBacklash = userCertification.contains("?")
                            val token = if (isBacklash) {
                                "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            } else {
                                "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            }
                            // This page is opened with plain startActivity, so unlike the
                            // activeLink case no result comes back to the activity.
                            startActivity<WebViewActivity>("url" to (userCertification + token))
                        } else {
                            // toastText starts empty, so the check below always passes and the
                            // toast shows R.string.html_hint.
                            var toastText = ""
                            if (toastText.isEmpty()) {
                                toastText = this@setSecurity.resources.getString(R.string.html_hint)
                            }
                            Toast.makeText(this@setSecurity, toastText, Toast.LENGTH_SHORT).show()
                        }
                        // This return leaves onItemClick, so a certification item never reaches
                        // the link or phone handling.
                        return
                    }

                    // The body runs only when both the item and act are non-null. Inside, this
                    // refers to act, which callPhone receives below.
                    data?.run {
                        act?.run {
                            //处理链接及手机号跳转
                            data as ClickEventBean
                            if (!data.activeLink.isNullOrEmpty()) {
                                if (!data.activeLink.isNullOrEmpty()) {
                                    val isBacklash = data.activeLink?.contains("?")
                                    // The token is added only to links for which isOwnServer() is
                                    // true, and other links open unchanged. For example, an
                                    // own-server "page?x=1" becomes "page?x=1&token=T", while any
                                    // other link keeps its exact text.
                                    val token = if (!data.activeLink!!.isOwnServer()) "" else if (isBacklash!!) {
                                        "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                    } else {
                                        "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                    }
                                    // Request code 3001 sends the page's result to the activity's
                                    // onActivityResult.
                                    startActivityForResult<WebViewActivity>(3001, "url" to (data.activeLink + token))
                                } else {
                                    var toastText = ""
                                    if (toastText.isEmpty()) {
                                        toastText = resources.getString(R.string.html_hint)
                                    }
                                    Toast.makeText(act, toastText, Toast.LENGTH_SHORT).show()
                                }
                            } else if (!data.activePhone.isNullOrEmpty()) {
                                // activePhone is used only when activeLink is null or empty, so an
                                // item with both fields opens the link.
                                callPhone(this, data.activePhone.toString(), true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                            }
                        }
                    }
                }

            })
        }else{
            // The strip is hidden when there are no messages to scroll.
            view_security_text?.gone()
        }
    } else {
        // This POST sends station "2" and the app's current cityCode as the request body. The
        // subscriber's onSuccess below both fills the cache and builds the strip.
        Api.get()
                .post("passenger/message/customer/show", mapOf("station" to "2", "cityCode" to MyApplication.cityCode).toRequestBody())
                .defaultScheduler()
                .subscribe(object : SetSecurityTextSubscriber(false, this@setSecurity, true, this@setSecurity, true) {
                    override fun onSuccess(bean: Any) {
                        // Only a LongSetSecurityTextResponse is handled. Any other bean leaves the
                        // cache and the view unchanged.
                        if (bean is LongSetSecurityTextResponse) {
                            // The response list is cached even when it is null or empty. Such a
                            // value sends the next setSecurity call back to the network.
                            SecurityTextUtils.get().mSecurityTextList = bean.messages
                            bean.messages?.run {
                                for (b in this) {
                                    messages.add(b)
                                }
                            }

                            // An empty or null message list leaves messages empty, so the strip is
                            // hidden below.
                            val showData = messages.isNotEmpty()

                            val adapter = this@setSecurity.run {
                                SortMarqueeAdapter(this, messages)
                            }
                            if (showData) {
                                view_security_text?.adapter = adapter

                                // This click routing copies the cached branch, line for line. A
                                // change to how items open must be made in both places.
                                adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                                    override fun onItemClick(position: Int, view: View?) {
                                        val data = adapter.getItemData(position)
                                        // A null item gives the text "null", which has no "认证", so
                                        // it reaches data?.run and is skipped there.
                                        if (!TextUtils.isEmpty(data.toString()) && data.toString().contains("认证")) {
                                            //跳转安全认证
                                            val userCertification = MyApplication.instance?.mAppBaseData?.userCertification
                                            // With no certification URL in the base data, a toast
                                            // is shown in place of a page.
                                            if (!userCertification.isNullOrEmpty()) {
                                                // The same ? or & joining as the cached branch
                                                // applies here. "page?a=1" becomes
                                                // "page?a=1&token=T".
                                                val isBacklash = userCertification.contains("?")
                                                val token = if (isBacklash) {
                                                    "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                                } else {
                                                    "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                                }
                                                startActivity<WebViewActivity>("url" to (userCertification + token))
                                            } else {
                                                // toastText is always empty here, so the toast
                                                // always shows R.string.html_hint.
                                                var toastText = ""
                                                if (toastText.isEmpty()) {
                                                    toastText = this@setSecurity.resources.getString(R.string.html_hint)
                                                }
                                                Toast.makeText(this@setSecurity, toastText, Toast.LENGTH_SHORT).show()
                                            }
                                            // This return leaves onItemClick, so certification
                                            // items skip the link and phone handling.
                                            return
                                        }

                                        data?.run {
                                            act?.run {
                                                //处理链接及手机号跳转
                                                data as ClickEventBean
                                                if (!data.activeLink.isNullOrEmpty()) {
                                                    if (!data.activeLink.isNullOrEmpty()) {
                                                        val isBacklash = data.activeLink?.contains("?")
                                                        // Links that fail isOwnServer() get no token and
                                                        // open as stored.
                                                        val token = if (!data.activeLink!!.isOwnServer()) "" else if (isBacklash!!) {
                                                            "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                                        } else {
                                                            "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                                        }
                                                        // The link page uses request code 3001, the same as
                                                        // the cached branch, so onActivityResult handles
                                                        // both the same way.
                                                        startActivityForResult<WebViewActivity>(3001, "url" to (data.activeLink + token))
                                                    } else {
                                                        var toastText = ""
                                                        if (toastText.isEmpty()) {
                                                            toastText = resources.getString(R.string.html_hint)
                                                        }
                                                        Toast.makeText(act, toastText, Toast.LENGTH_SHORT).show()
                                                    }
                                                } else if (!data.activePhone.isNullOrEmpty()) {
                                                    // The phone branch runs only when activeLink is null
                                                    // or empty.
                                                    callPhone(this, data.activePhone.toString(), true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                                                }
                                            }
                                        }
                                    }
                                })
                            }else {
                                // The strip is hidden when the response held no messages.
                                view_security_text?.gone()
                            }
                        }
                    }
                })
    }
}

/**
 * 司机到上车点
 */
@Throws(AMapException::class)
fun RunInterOrderActivity.setByUpAdd() {
    // The location-marker layout and the arrive title are hidden before the map is rebuilt for
    // this stage.
    activity_runo_locmarkerLL.gone()
    activity_runo_arrive_title.gone()

    // 地图可移动
    view_mapview_top?.map?.uiSettings?.isScrollGesturesEnabled = true //允许拖动手势

    // 地图可缩放
    view_mapview_top?.map?.uiSettings?.isZoomGesturesEnabled = true //允许缩放手势

    // 地图可倾斜
    view_mapview_top?.map?.uiSettings?.isTiltGesturesEnabled = true //允许倾斜手势

    // 地图可旋转
    view_mapview_top?.map?.uiSettings?.isRotateGesturesEnabled = true //允许旋转手势

    // Clearing removes every overlay and marker, so any route or driver marker drawn earlier is
    // gone. The camera is then moved without animation to the departure point, with zoom 16, tilt
    // 30 and bearing 30.
    view_mapview_top?.map?.clear()

    // Resetting driverMarker makes a later setDriverToStarting call treat the map as fresh. That
    // call clears the map again, sets up the location layer and adds a new driver marker instead
    // of moving the old one.
    driverMarker = null

    //视角移到出发点
    view_mapview_top?.map?.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                            LatLng(orderBeanUtils.depLat, orderBeanUtils.depLon),
                            16f,
                            30f,
                            30f
                    )
            )
    )

    // Only states 3, 4, 5 and 6 start a route search. Any other state leaves the cleared map and
    // still installs the pick-up fragment below.
    when (orderBeanUtils.state) {
        // State 3 routes from the order start to the order end. On success it draws the path, a
        // start icon, a start label with the address and an end label. It does not turn on the
        // location layer.
        3 -> {
            // Order coordinates are converted to LatLonPoint because the route-search query takes
            // that type and not LatLng.
            val mStartPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getStartLatLng())
            val mEndPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getEndLatLng())

            // Each call creates its own RouteSearch and listener, so every search reports to the
            // listener made for it.
            val mRouteSearch = RouteSearch(this)

            mRouteSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                /**
                 * 汽车路径规划求出的路段回调函数
                 */
                override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, rCode: Int) {
                    // On any other result code nothing is drawn, and the map stays as cleared at
                    // the start of setByUpAdd.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        view_mapview_top?.run {
                            // The map is cleared again just before drawing, so this callback's
                            // output replaces anything added while the search was pending.
                            map?.clear()
                            log("showRouteResult  清除地图")
                            // Null paths skip drawing with no message. An empty path list shows
                            // the no-data toast. Only a non-empty list is drawn.
                            if (driveRouteResult?.getPaths() != null) {
                                if (driveRouteResult.getPaths().size > 0) {
                                    // Only the first returned path is drawn, and any other paths
                                    // are ignored.
                                    val drivePath = driveRouteResult.getPaths().get(0)
                                    if (drivePath != null) {
                                        val drivingRouteOverlay = DrivingRouteOverlay(
                                                this@setByUpAdd, map, drivePath,
                                                driveRouteResult.getStartPos(),
                                                driveRouteResult.getTargetPos(), null)
                                        drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                                        drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况，默认true
                                        // zoomToSpan moves the camera to the path, but the
                                        // setMapLineCamera call at the end of this callback then
                                        // animates to the start and end bounds instead.
                                        drivingRouteOverlay.addToMap()
                                        drivingRouteOverlay.zoomToSpan()

                                        // The overlay is kept on the activity so
                                        // setDriverToStarting can later remove just this route
                                        // with removeFromMap.
                                        showDrivingRoute = (drivingRouteOverlay)
                                    }
                                } else {
                                    ToastUtil.show(this@setByUpAdd, "对不起，没有搜索到相关数据！")
                                }
                            }
                        }

                        // startMarker is set from inside the run block. It stays null if the map
                        // is null, and setLocation then receives null.
                        var startMarker: Marker? = null
                        //起点 绿色Steps
                        view_mapview_top?.map?.run {
                            // The cast requires orderBeanUtils to be a RunOrderBean, or it throws
                            // ClassCastException. The one-argument form is used for start markers,
                            // and the same constructor with false is used for the end marker.
                            val model = MarkDataBean(orderBeanUtils as RunOrderBean)
                            // The layout is inflated with no parent and turned into a bitmap with
                            // convertViewToBitmap. The marker shows a snapshot, so later changes
                            // to the view do not reach the map.
                            val inflate = View.inflate(this@setByUpAdd, R.layout.view_orderrun_start, null)

                            val markerOptions = MarkerOptions()
                                    .position(LatLng(model.lat, model.lng))
                                    .draggable(true)
                                    .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                            // addMarker returns the marker that was added, and it is captured for
                            // setLocation below.
                            startMarker = addMarker(markerOptions)
                        }
                        setLocation(startMarker)

                        //起点 设置点位窗口显示
                        view_mapview_top?.map?.run {
                            val model = MarkDataBean(orderBeanUtils as RunOrderBean)
                            // This second marker sits at the same position as the icon. It carries
                            // the address text, which must be set before convertViewToBitmap takes
                            // the snapshot.
                            val inflate = View.inflate(this@setByUpAdd, R.layout.view_mark_start, null)

                            val tv = inflate?.findViewById<TextView>(R.id.view_orderwindow_text)
                            tv?.text = model.address.toString()
                            val markerOptions = MarkerOptions()
                                    .position(LatLng(model.lat, model.lng))
                                    .draggable(true)
                                    .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                            addMarker(markerOptions)
                        }

                        //终点 黑色 设置点位窗口显示
                        view_mapview_top?.map?.run {
                            // Passing false builds the model used for the end point's position and
                            // address.
                            val model = MarkDataBean(orderBeanUtils as RunOrderBean, false)
                            val inflate = View.inflate(this@setByUpAdd, R.layout.view_mark_end, null)

                            val tv = inflate?.findViewById<TextView>(R.id.view_orderwindow_text)
                            tv?.text = model.address.toString()
                            val markerOptions = MarkerOptions()
                                    .position(LatLng(model.lat, model.lng))
                                    .draggable(true)
                                    .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                            addMarker(markerOptions)
                        }

                        // The camera is animated to fit the order start and end, whatever area the
                        // drawn path covers.
                        setMapLineCamera()
                    }

                }

                // These three callbacks are required by OnRouteSearchListener. Only driving
                // searches are started here, so they do nothing.
                override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
                override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
                override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
            })

            // The search origin is the order start and the target is the order end.
            val fromAndTo: RouteSearch.FromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)

            log("算路 ${mStartPoint}  ${mEndPoint} null")

            // The query passes mode 5 as given, no waypoints, no avoid areas and an empty
            // avoid-road string, using the DriveRouteQuery argument order.
            val query = RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, "")

            // The search runs asynchronously, so control goes straight on to the fragment code at
            // the end of setByUpAdd before any route is drawn.
            mRouteSearch.calculateDriveRouteAsyn(query)
        }
        // In state 4 a known last driver position hands drawing to setDriverToStarting. Without
        // one, the drawing matches state 3 and also turns on the location layer.
        4 -> {
            if (orderBeanUtils?.lastLat != null && orderBeanUtils?.lastLon != null) {
                setDriverToStarting((orderBeanUtils.lastLat ?: "").toString(), (orderBeanUtils.lastLon ?: "").toString())
            } else {
                val mStartPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getStartLatLng())
                val mEndPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getEndLatLng())

                // This fallback route search runs only when the last driver position is missing.
                val mRouteSearch = RouteSearch(this)



                mRouteSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                    /**
                     * 汽车路径规划求出的路段回调函数
                     */
                    override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, rCode: Int) {
                        // A failed search leaves the map cleared, with no markers and no location
                        // layer.
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            view_mapview_top?.run {
                                map?.clear()
                                log("showRouteResult  清除地图")
                                if (driveRouteResult?.getPaths() != null) {
                                    if (driveRouteResult.getPaths().size > 0) {
                                        // As in state 3, only the first path is drawn.
                                        val drivePath = driveRouteResult.getPaths().get(0)
                                        if (drivePath != null) {
                                            var drivingRouteOverlay: DrivingRouteOverlay = DrivingRouteOverlay(
                                                    this@setByUpAdd, map, drivePath,
                                                    driveRouteResult.getStartPos(),
                                                    driveRouteResult.getTargetPos(), null)
                                            drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                                            drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况，默认true
                                            drivingRouteOverlay.addToMap()
                                            drivingRouteOverlay.zoomToSpan()

                                            // The overlay is saved so a later setDriverToStarting
                                            // call can remove it.
                                            showDrivingRoute = (drivingRouteOverlay)
                                        }
                                    } else {
                                        ToastUtil.show(this@setByUpAdd, "对不起，没有搜索到相关数据！")
                                    }
                                }
                            }

                            // startMarker stays null if the map is unavailable, and setLocation
                            // receives that null.
                            var startMarker: Marker? = null
                            //起点 绿色Steps
                            view_mapview_top?.map?.run {
                                // orderBeanUtils must be a RunOrderBean here, or the cast throws.
                                val model = MarkDataBean(orderBeanUtils as RunOrderBean)
                                val inflate = View.inflate(this@setByUpAdd, R.layout.view_orderrun_start, null)

                                val markerOptions = MarkerOptions()
                                        .position(LatLng(model.lat, model.lng))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                                startMarker = addMarker(markerOptions)
                            }
                            setLocation(startMarker)

                            //起点 设置点位窗口显示
                            view_mapview_top?.map?.run {
                                val model = MarkDataBean(orderBeanUtils as RunOrderBean)
                                // The label marker's text is set on the inflated view before it is
                                // turned into a bitmap.
                                val inflate = View.inflate(this@setByUpAdd, R.layout.view_mark_start, null)

                                val tv = inflate?.findViewById<TextView>(R.id.view_orderwindow_text)
                                tv?.text = model.address.toString()
                                val markerOptions = MarkerOptions()
                                        .position(LatLng(model.lat, model.lng))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                                addMarker(markerOptions)
                            }

                            //终点 黑色 设置点位窗口显示
                            view_mapview_top?.map?.run {
                                // The false argument selects the end point's position and address
                                // for this marker.
                                val model = MarkDataBean(orderBeanUtils as RunOrderBean, false)
                                val inflate = View.inflate(this@setByUpAdd, R.layout.view_mark_end, null)

                                val tv = inflate?.findViewById<TextView>(R.id.view_orderwindow_text)
                                tv?.text = model.address.toString()
                                val markerOptions = MarkerOptions()
                                        .position(LatLng(model.lat, model.lng))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                                addMarker(markerOptions)
                            }

                            // drivePath here is a MyLocationStyle and not a route path. The
                            // location layer is set up with the blue-dot icon, location type 5 and
                            // a 16000 interval, then enabled and shown after the markers.
                            val drivePath = MyLocationStyle()
                            drivePath.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot)) //设置小蓝点的图标

                            drivePath.interval(16000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
                            drivePath.myLocationType(5)
                            view_mapview_top.map.myLocationStyle = drivePath
                            view_mapview_top.map.isMyLocationEnabled = true // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
                            drivePath.showMyLocation(true)

                            // The camera fits the order start and end after the location layer is
                            // set.
                            setMapLineCamera()
                        }
                    }

                    override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
                    override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
                    override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
                })

                // The fallback route goes from the order start to the order end, as in state 3.
                val fromAndTo: RouteSearch.FromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)

                log("算路 ${mStartPoint}  ${mEndPoint} null")

                // The same mode 5 query as the other stages is used.
                val query = RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, "")

                mRouteSearch.calculateDriveRouteAsyn(query)
            }
        }
        // State 5 always draws the full start-to-end route with all three markers and then turns
        // on the location layer. The extra view_mapview_top?.run nesting does not change the
        // result.
        5 -> {

            val mStartPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getStartLatLng())
            val mEndPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getEndLatLng())

            val mRouteSearch = RouteSearch(this)

            mRouteSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                /**
                 * 汽车路径规划求出的路段回调函数
                 */
                override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, rCode: Int) {
                    // On failure nothing is drawn and the map stays cleared.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        view_mapview_top?.run {
                            map?.clear()
                            log("showRouteResult  清除地图")
                            if (driveRouteResult?.getPaths() != null) {
                                if (driveRouteResult.getPaths().size > 0) {
                                    // Only the first path from the result is drawn.
                                    val drivePath = driveRouteResult.getPaths().get(0)
                                    if (drivePath != null) {
                                        var drivingRouteOverlay: DrivingRouteOverlay = DrivingRouteOverlay(
                                                this@setByUpAdd, map, drivePath,
                                                driveRouteResult.getStartPos(),
                                                driveRouteResult.getTargetPos(), null)
                                        drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                                        drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况，默认true
                                        drivingRouteOverlay.addToMap()
                                        drivingRouteOverlay.zoomToSpan()

                                        // The stored overlay lets setDriverToStarting remove it
                                        // later.
                                        showDrivingRoute = (drivingRouteOverlay)
                                    }
                                } else {
                                    ToastUtil.show(this@setByUpAdd, "对不起，没有搜索到相关数据！")
                                }
                            }
                        }

                        // startMarker stays null if either the view or its map is null, and
                        // setLocation gets null.
                        var startMarker: Marker? = null
                        //起点 绿色Steps
                        view_mapview_top?.run {
                            map?.run {
                                // orderBeanUtils must be a RunOrderBean for this cast to succeed.
                                val model = MarkDataBean(orderBeanUtils as RunOrderBean)
                                val inflate = View.inflate(this@setByUpAdd, R.layout.view_orderrun_start, null)

                                val markerOptions = MarkerOptions()
                                        .position(LatLng(model.lat, model.lng))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                                startMarker = addMarker(markerOptions)
                            }
                        }
                        setLocation(startMarker)

                        //起点 设置点位窗口显示
                        view_mapview_top?.run {
                            map?.run {
                                val model = MarkDataBean(orderBeanUtils as RunOrderBean)
                                val inflate = View.inflate(this@setByUpAdd, R.layout.view_mark_start, null)

                                val tv = inflate?.findViewById<TextView>(R.id.view_orderwindow_text)
                                tv?.text = model.address.toString()
                                val markerOptions = MarkerOptions()
                                        .position(LatLng(model.lat, model.lng))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                                addMarker(markerOptions)
                            }
                        }

                        //终点 黑色 设置点位窗口显示
                        view_mapview_top?.run {
                            map?.run {
                                // The false argument selects the end point for this label marker.
                                val model = MarkDataBean(orderBeanUtils as RunOrderBean, false)
                                val inflate = View.inflate(this@setByUpAdd, R.layout.view_mark_end, null)

                                val tv = inflate?.findViewById<TextView>(R.id.view_orderwindow_text)
                                tv?.text = model.address.toString()
                                val markerOptions = MarkerOptions()
                                        .position(LatLng(model.lat, model.lng))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                                addMarker(markerOptions)
                            }
                        }

                        // The location layer gets type 5 and is shown, the same setup as
                        // initLocationView(true).
                        val drivePath = MyLocationStyle()
                        drivePath.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot)) //设置小蓝点的图标

                        drivePath.interval(16000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
                        drivePath.myLocationType(5)
                        view_mapview_top.map.myLocationStyle = drivePath
                        view_mapview_top.map.isMyLocationEnabled = true // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
                        drivePath.showMyLocation(true)

                        setMapLineCamera()
                    }

                }

                override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
                override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
                override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
            })

            val fromAndTo: RouteSearch.FromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)

            log("算路 ${mStartPoint}  ${mEndPoint} null")

            // The query has mode 5, no waypoints, no avoid areas and an empty avoid-road string.
            val query = RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, "")

            mRouteSearch.calculateDriveRouteAsyn(query)
        }
        // State 6 sets the location layer to type 0 and hides it before searching. This matches
        // initLocationView(false), so the layer is enabled but the dot is not shown.
        6 -> {
            val drivePath = MyLocationStyle()
            drivePath.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot)) //设置小蓝点的图标

            drivePath.interval(16000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
            drivePath.myLocationType(0)
            view_mapview_top.map.myLocationStyle = drivePath
            view_mapview_top.map.isMyLocationEnabled = true // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            drivePath.showMyLocation(false)

            // The route still runs from the order start to the order end.
            val mStartPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getStartLatLng())
            val mEndPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getEndLatLng())

            val mRouteSearch = RouteSearch(this)

            mRouteSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                /**
                 * 汽车路径规划求出的路段回调函数
                 */
                override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, rCode: Int) {
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        view_mapview_top?.run {
                            // Clearing the map here removes the markers and route that were on it.
                            // Whether the location layer set just before also stays is up to the
                            // map library.
                            map?.clear()
                            log("showRouteResult  清除地图")
                            if (driveRouteResult?.getPaths() != null) {
                                if (driveRouteResult.getPaths().size > 0) {
                                    val drivePath = driveRouteResult.getPaths().get(0)
                                    if (drivePath != null) {
                                        // The route is drawn the same way as in the other stages,
                                        // using only the first path.
                                        val drivingRouteOverlay = DrivingRouteOverlay(
                                                this@setByUpAdd, map, drivePath,
                                                driveRouteResult.getStartPos(),
                                                driveRouteResult.getTargetPos(), null)
                                        drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                                        drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况，默认true
                                        drivingRouteOverlay.addToMap()
                                        drivingRouteOverlay.zoomToSpan()

                                        showDrivingRoute = (drivingRouteOverlay)
                                    }
                                } else {
                                    ToastUtil.show(this@setByUpAdd, "对不起，没有搜索到相关数据！")
                                }

                            }

                        }

                        //起点 绿色Steps
                        view_mapview_top?.run {
                            map?.run {
                                // This model is built straight from the departure coordinates, not
                                // from the order object. No address label or setLocation call
                                // follows.
                                val model = MarkDataBean(orderBeanUtils.depLat, orderBeanUtils.depLon)
                                val inflate = View.inflate(this@setByUpAdd, R.layout.view_orderrun_start, null)
                                val markerOptions = MarkerOptions()
                                        .position(LatLng(model.lat, model.lng))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                                addMarker(markerOptions)
                            }
                        }


                        //终点 黑色 设置点位窗口显示
                        view_mapview_top?.run {
                            map?.run {
                                // The end marker uses the destination coordinates and the icon
                                // layout view_orderrun_end, not the label layout used in states 3
                                // to 5.
                                val model = MarkDataBean(orderBeanUtils.destLat, orderBeanUtils.destLon)
                                val inflate = View.inflate(this@setByUpAdd, R.layout.view_orderrun_end, null)

                                val markerOptions = MarkerOptions()
                                        .position(LatLng(model.lat, model.lng))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                                addMarker(markerOptions)
                            }
                        }

                        // The camera fits the departure and destination points.
                        setMapLineCamera()
                    }

                }

                override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
                override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
                override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
            })

            val fromAndTo: RouteSearch.FromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)

            log("算路 ${mStartPoint}  ${mEndPoint} null")

            val query = RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, "")

            mRouteSearch.calculateDriveRouteAsyn(query)
        }
    }

    // This runs right after the route search is sent, without waiting for its result. An existing
    // fragment tagged "PickUp" of the right type is reused and refreshed with initView. Otherwise
    // a new one replaces the container's contents.
    val piu = supportFragmentManager.findFragmentByTag("PickUp")
    if (piu is InterOrderPickUpPassengerFragment) {
        // Reusing the fragment avoids a new transaction when setByUpAdd runs again for a later
        // state.
        piu.initView()
    } else supportFragmentManager.beginTransaction()
            .replace(R.id.act_ineasy_mathedIO_FL, InterOrderPickUpPassengerFragment(), "PickUp")
            .commitAllowingStateLoss()


}

/**
 * The camera is fitted to the order's departure and destination with a padding of 380. For
 * example, departure (30.0, 120.0) and destination (31.0, 121.0) give bounds from (30, 120) to
 * (31, 121), shown with 380 padding on each side.
 */
fun RunInterOrderActivity.setMapLineCamera() {
    val startLatLng = LatLng(orderBeanUtils.depLat, orderBeanUtils.depLon)
    val endLatLng = LatLng(orderBeanUtils.destLat, orderBeanUtils.destLon)

    // The builder grows the bounds to hold both points, whichever one lies further north or east.
    val bounds = LatLngBounds.Builder().run {
        include(startLatLng)
        include(endLatLng)
        build()
    }
    // The same padding is used in setDriverToStarting.
    val padding = 380

    //移动地图使起点终点之间显示出来
    view_mapview_top?.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
}

/**
 * @throws AMapException
 */
@Throws(AMapException::class)
fun RunInterOrderActivity.setArriveOrder() {

    // Both views are hidden before the arrival-stage route is requested.
    activity_runo_locmarkerLL.gone()
    activity_runo_arrive_title.gone()

    // The arrival stage routes from the order start to the order end, the same as the other
    // stages.
    val mStartPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getStartLatLng())
    val mEndPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getEndLatLng())

    // The map is not cleared here. Clearing happens only in the callback, so the old drawing stays
    // until a successful result arrives.
    val mRouteSearch = RouteSearch(this)



    mRouteSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
        /**
         * 汽车路径规划求出的路段回调函数
         */
        override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, rCode: Int) {
            // On failure the map keeps what was drawn before setArriveOrder was called.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                view_mapview_top?.run {
                    // Clearing also removes any driver marker. driverMarker itself is not reset,
                    // so the next setDriverToStarting call checks isRemoved on it.
                    map?.clear()
                    log("showRouteResult  清除地图")
                    if (driveRouteResult?.getPaths() != null) {
                        if (driveRouteResult.getPaths().size > 0) {
                            val drivePath = driveRouteResult.getPaths().get(0)
                            if (drivePath != null) {
                                var drivingRouteOverlay: DrivingRouteOverlay = DrivingRouteOverlay(
                                        this@setArriveOrder, map, drivePath,
                                        driveRouteResult.getStartPos(),
                                        driveRouteResult.getTargetPos(), null)
                                drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                                drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况，默认true
                                drivingRouteOverlay.addToMap()
                                drivingRouteOverlay.zoomToSpan()

                                // The route overlay is saved the same way as in setByUpAdd.
                                showDrivingRoute = (drivingRouteOverlay)
                            }
                        } else {
                            ToastUtil.show(this@setArriveOrder, "对不起，没有搜索到相关数据！")
                        }
                    }
                }

                //起点 绿色Steps
                view_mapview_top?.run {
                    map?.run {
                        // Only the icon markers at departure and destination are added, with no
                        // address labels and no setLocation call.
                        val model = MarkDataBean(orderBeanUtils.depLat, orderBeanUtils.depLon)
                        val inflate = View.inflate(this@setArriveOrder, R.layout.view_orderrun_start, null)

                        val markerOptions = MarkerOptions()
                                .position(LatLng(model.lat, model.lng))
                                .draggable(true)
                                .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                        addMarker(markerOptions)
                    }
                }

                //终点 黑色 设置点位窗口显示
                view_mapview_top?.run {
                    map?.run {
                        val model = MarkDataBean(orderBeanUtils.destLat, orderBeanUtils.destLon)
                        val inflate = View.inflate(this@setArriveOrder, R.layout.view_orderrun_end, null)

                        val markerOptions = MarkerOptions()
                                .position(LatLng(model.lat, model.lng))
                                .draggable(true)
                                .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                        addMarker(markerOptions)
                    }
                }

                // The camera fits the departure and destination after the markers are added.
                setMapLineCamera()
            }

        }

        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
    })

    val fromAndTo: RouteSearch.FromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)

    log("算路 ${mStartPoint}  ${mEndPoint} null")

    // The query has mode 5, no waypoints, no avoid areas and an empty avoid-road string.
    val query = RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, "")

    mRouteSearch.calculateDriveRouteAsyn(query)


    // The arrival fragment replaces the container straight after the search is sent, under the tag
    // "Arrive". commitAllowingStateLoss lets the commit go through even after the activity state
    // has been saved.
    supportFragmentManager.beginTransaction()
            .replace(R.id.act_ineasy_mathedIO_FL, InterOrderArriveFragment(), "Arrive")
            .commitAllowingStateLoss()
}

/**
 * @throws AMapException
 */
@Throws(AMapException::class)
fun RunInterOrderActivity.setCancelOrder() {

    // The cancel stage hides the same two views as the other stages before drawing.
    activity_runo_locmarkerLL.gone()
    activity_runo_arrive_title.gone()

    val mStartPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getStartLatLng())
    val mEndPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getEndLatLng())

    // As in setArriveOrder, the map is cleared only inside the success callback.
    val mRouteSearch = RouteSearch(this)



    mRouteSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
        /**
         * 汽车路径规划求出的路段回调函数
         */
        override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, rCode: Int) {
            // A failed search leaves whatever the map showed before.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                view_mapview_top?.run {
                    // Clearing here removes the driver marker and route from earlier stages.
                    map?.clear()
                    log("showRouteResult  清除地图")
                    if (driveRouteResult?.getPaths() != null) {
                        if (driveRouteResult.getPaths().size > 0) {
                            val drivePath = driveRouteResult.getPaths().get(0)
                            if (drivePath != null) {
                                var drivingRouteOverlay: DrivingRouteOverlay = DrivingRouteOverlay(
                                        this@setCancelOrder, map, drivePath,
                                        driveRouteResult.getStartPos(),
                                        driveRouteResult.getTargetPos(), null)
                                drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                                drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况，默认true
                                drivingRouteOverlay.addToMap()
                                drivingRouteOverlay.zoomToSpan()

                                showDrivingRoute = (drivingRouteOverlay)
                            }
                        } else {
                            ToastUtil.show(this@setCancelOrder, "对不起，没有搜索到相关数据！")
                        }
                    }
                }

                //起点 绿色Steps
                view_mapview_top?.run {
                    map?.run {
                        // Departure and destination icons are drawn from raw coordinates, as in
                        // setArriveOrder.
                        val model = MarkDataBean(orderBeanUtils.depLat, orderBeanUtils.depLon)
                        val inflate = View.inflate(this@setCancelOrder, R.layout.view_orderrun_start, null)

                        val markerOptions = MarkerOptions()
                                .position(LatLng(model.lat, model.lng))
                                .draggable(true)
                                .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                        addMarker(markerOptions)
                    }
                }

                //终点 黑色 设置点位窗口显示
                view_mapview_top?.run {
                    map?.run {
                        val model = MarkDataBean(orderBeanUtils.destLat, orderBeanUtils.destLon)
                        val inflate = View.inflate(this@setCancelOrder, R.layout.view_orderrun_end, null)

                        val markerOptions = MarkerOptions()
                                .position(LatLng(model.lat, model.lng))
                                .draggable(true)
                                .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                        addMarker(markerOptions)
                    }
                }

                // The camera fits the order's two end points.
                setMapLineCamera()
            }

        }

        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
    })

    val fromAndTo: RouteSearch.FromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)

    log("算路 ${mStartPoint}  ${mEndPoint} null")

    val query = RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, "")

    // The search is asynchronous, so the fragment swap below happens first.
    mRouteSearch.calculateDriveRouteAsyn(query)


    // The cancel fragment replaces the container under the tag "cancel", regardless of whether the
    // route search succeeds.
    supportFragmentManager.beginTransaction()
            .replace(R.id.act_ineasy_mathedIO_FL, InterOrderCancelFragment(), "cancel")
            .commitAllowingStateLoss()
}

/**
 * The driving route runs from the driver's reported position to the order start. It is called
 * again with each new position and reuses the same driver marker while it stays on the map. Only
 * when driverMarker is null is the map cleared and the location layer set up. The previous route
 * is then replaced, the driver marker is moved or added, and the camera fits the driver and the
 * departure point.
 */
@Throws(AMapException::class)
fun RunInterOrderActivity.setDriverToStarting(lat: String?, lng: String?) {
    // A null driverMarker, as set by setByUpAdd, means the map must start fresh. A marker that is
    // non-null but removed skips this reset and is handled when markers are added below.
    if (null == driverMarker) {
        run {
            view_mapview_top?.map?.clear()
        }


        // The location layer is configured as in initLocationView(true), with type 5 and the dot
        // shown.
        val drivePath = MyLocationStyle()
        drivePath.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot)) //设置小蓝点的图标

        drivePath.interval(16000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        drivePath.myLocationType(5)
        view_mapview_top.map.myLocationStyle = drivePath
        view_mapview_top.map.isMyLocationEnabled = true // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        drivePath.showMyLocation(true)
    }

    // Null coordinates become 0.0, while non-numeric text throws NumberFormatException before any
    // search starts. For example, "30.52" parses to 30.52.
    val startLatitude = lat?.toDouble() ?: 0.00
    val startLongitude = lng?.toDouble() ?: 0.00
    val mStartPoint = LatLonPoint(startLatitude, startLongitude)//起点

    // The route target is the order start, not its end.
    val mEndPoint = AMapUtil.convertToLatLonPoint(orderBeanUtils.getStartLatLng())//终点

    val mRouteSearch = RouteSearch(this)

    mRouteSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
        /**
         * 汽车路径规划求出的路段回调函数
         */
        override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, rCode: Int) {
            // A failed search changes nothing, so the previous route and driver marker stay.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                //清除路线
                showDrivingRoute?.removeFromMap()

                //画新路线
                view_mapview_top?.run {
                    if (driveRouteResult?.getPaths() != null) {
                        if (driveRouteResult.getPaths().size > 0) {
                            val drivePath = driveRouteResult.getPaths().get(0)
                            if (drivePath != null) {
                                val drivingRouteOverlay = DrivingRouteOverlay(
                                        this@setDriverToStarting, map, drivePath,
                                        driveRouteResult.getStartPos(),
                                        driveRouteResult.getTargetPos(), null)
                                drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
                                drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况，默认true
                                drivingRouteOverlay.addToMap()
                                // Unlike the other stages, zoomToSpan is not called here. The
                                // camera is set from the driver and departure bounds at the end of
                                // this callback.
                                showDrivingRoute = (drivingRouteOverlay)
                            }
                        } else {
                            ToastUtil.show(this@setDriverToStarting, "对不起，没有搜索到相关数据！")
                        }

                    }
                }

                //起点 设置点位窗口显示
                if (driverMarker?.isRemoved != false) view_mapview_top?.run {
                    map?.run {
                        // orderBeanUtils must be a RunOrderBean for this cast to succeed.
                        val model = MarkDataBean(orderBeanUtils as RunOrderBean)
                        val inflate = View.inflate(this@setDriverToStarting, R.layout.view_mark_start, null)

                        val tv = inflate?.findViewById<TextView>(R.id.view_orderwindow_text)
                        tv?.text = model.address.toString()
                        val markerOptions = MarkerOptions()
                                .position(LatLng(model.lat, model.lng))
                                .draggable(true)
                                .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                        addMarker(markerOptions)
                    }
                }

                //司机标记仍在地图上则平移，否则重新添加
                val marker = driverMarker
                // A live, visible marker is handed to carMove with the new position. A hidden or
                // removed marker is replaced with a new one.
                if (marker != null && !marker.isRemoved && marker.isVisible) {
                    carMove(marker, LatLng(lat?.toDouble() ?: 0.0, lng?.toDouble() ?: 0.0))
                } else {
                    // ss stays null if the view or map is null. driverMarker then becomes null,
                    // which makes the next call reset the map.
                    var ss: Marker? = null
                    view_mapview_top?.run {
                        map?.run {
                            val model = MarkDataBean(lat?.toDouble() ?: 0.0, lng?.toDouble()
                                    ?: 0.0)
                            // The driver icon comes from the view_orderrun_driver layout, turned
                            // into a bitmap.
                            val inflate = View.inflate(this@setDriverToStarting, R.layout.view_orderrun_driver, null)

                            val markerOptions = MarkerOptions()
                                    .position(LatLng(model.lat, model.lng))
                                    .draggable(true)
                                    .icon(BitmapDescriptorFactory.fromBitmap(inflate.convertViewToBitmap()))

                            ss = addMarker(markerOptions)
                        }
                    }
                    driverMarker = ss
                    // setToTop draws the driver marker above the route and the other markers.
                    driverMarker?.setToTop()
                }

                // The bounds cover the driver and the departure point. For example, a driver at
                // (30.1, 120.2) and a departure at (30.0, 120.0) give bounds from (30.0, 120.0) to
                // (30.1, 120.2). Null coordinates put one corner at (0, 0).
                val bounds = LatLngBounds.builder().run {
                    include(LatLng(lat?.toDouble() ?: 0.00, lng?.toDouble() ?: 0.00))
                    include(LatLng(orderBeanUtils.depLat, orderBeanUtils.depLon))
                    build()
                }
                // The padding is 380, the same as in setMapLineCamera.
                val padding = 380
                //移动地图使起点终点之间显示出来
                view_mapview_top?.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
            }

        }

        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}
        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {}
    })

    val fromAndTo: RouteSearch.FromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)

    log("算路 ${mStartPoint}  ${mEndPoint} null")

    // The query has mode 5, no waypoints, no avoid areas and an empty avoid-road string.
    val query = RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, "")

    mRouteSearch.calculateDriveRouteAsyn(query)
}

/**
 * Configures the location layer: true (the default) gives type 5 with the dot shown, and false
 * gives type 0 with the dot hidden. The layer is enabled either way. initLocationView(false) gives
 * the same setup as state 6 of setByUpAdd.
 */
fun RunInterOrderActivity.initLocationView(isLocaticonShow: Boolean = true) {
    val drivePath = MyLocationStyle()
    drivePath.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_blue_dot)) //设置小蓝点的图标
    // 16 * 1000 is 16000, the same interval the stage functions use.
    drivePath.interval(16 * 1000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
    if (isLocaticonShow) {
        drivePath.myLocationType(5)
    } else {
        drivePath.myLocationType(0)
    }
    view_mapview_top.map.myLocationStyle = drivePath
    // The layer is enabled even when isLocaticonShow is false. Only showMyLocation below decides
    // whether the dot appears.
    view_mapview_top.map.isMyLocationEnabled = true // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    drivePath.showMyLocation(isLocaticonShow)
}
