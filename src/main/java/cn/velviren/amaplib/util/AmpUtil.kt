/*
 * Kotlin extension functions over the AMap SDK that run searches, draw results on a MapView,
 * handle location permissions and positioning, and animate markers. Each search helper builds a
 * fresh search object, registers a listener, starts an asynchronous request and forwards the
 * outcome to the caller's lambda. That lambda is usually called only on success, so callers get no
 * signal on failure. The drawing helpers take the route results produced by the search helpers and
 * render the first path onto the map. No state is shared between functions; any state lives in
 * per-call closures such as the touch flag or the animation start time.
 */
package cn.velviren.amaplib.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.content.res.ResourcesCompat

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.velviren.amaplib.R
import cn.velviren.amaplib.mapViewUtlis.DrivingRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.WalkRouteOverlay
import cn.velviren.amaplib.mapViewUtlis.util.ToastUtil

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap
import com.amap.api.maps.model.BitmapDescriptorFactory.fromResource
import com.amap.api.maps.model.BitmapDescriptorFactory.fromView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.district.DistrictItem
import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

/**
 * Starts an asynchronous driving-route search and hands the DriveRouteResult to next from the SDK
 * listener, not before this function returns.
 */
@Throws(AMapException::class)
fun Context.searchRouteResult(
    mStartPoint:LatLonPoint?,
    mEndPoint:LatLonPoint?,
    list: List<LatLonPoint>? = null,
    mode:Int = 5,
    next:(result: DriveRouteResult?)->Unit)
{
    // A new RouteSearch is created per call, and only its drive callback does anything; the bus,
    // walk and ride callbacks are required by the interface but left empty.
    val mRouteSearch = RouteSearch(this)
    mRouteSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
        override fun onDriveRouteSearched(
            result: DriveRouteResult?,
            errorCode: Int
        ) {
            // Only code 1000 forwards the result. Any other code drops it silently, so next is
            // never called on failure.
            if (errorCode == 1000) {
                next(result)
            }
        }

        override fun onBusRouteSearched(
            busRouteResult: BusRouteResult?,
            errorCode: Int
        ) {
        }

        override fun onWalkRouteSearched(
            busRouteResult: WalkRouteResult?,
            errorCode: Int
        ) {
        }

        override fun onRideRouteSearched(
            busRouteResult: RideRouteResult?,
            errorCode: Int
        ) {
        }
    })
    val fromAndTo = RouteSearch.FromAndTo(mStartPoint,mEndPoint)
    this.log("算路 $mStartPoint  $mEndPoint $list")
    // The optional list is passed as the query's pass-by points, with no avoid polygons and an
    // empty avoid-road string; mode is forwarded unchanged.
    val mriveRouteQuery = RouteSearch.DriveRouteQuery(fromAndTo, mode, list, null, "")
    mRouteSearch.calculateDriveRouteAsyn(mriveRouteQuery)
}

//步行
@Throws(AMapException::class)
fun Context.searchWalkResult(
    mStartPoint:LatLonPoint?,
    mEndPoint:LatLonPoint?,
    list: List<LatLonPoint>? = null,
    mode:Int = 5,
    next:(result: WalkRouteResult?)->Unit)
{
    // Mirrors the driving search for walking: only onWalkRouteSearched forwards, and only when the
    // code is 1000. The list argument is written to the log but is not part of the WalkRouteQuery,
    // which takes only the endpoints and mode.
    val poi = RouteSearch(this)
    poi.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
        override fun onBusRouteSearched(
            busRouteResult: BusRouteResult?,
            errorCode: Int
        ) {
        }

        override fun onDriveRouteSearched(
            busRouteResult: DriveRouteResult?,
            errorCode: Int
        ) {
        }

        override fun onWalkRouteSearched(
            choseResult: WalkRouteResult?,
            successCode: Int
        ) {
            if (successCode == 1000) {
                next((choseResult))
            }
        }

        override fun onRideRouteSearched(
            busRouteResult: RideRouteResult?,
            errorCode: Int
        ) {

        }
    })
    val startPoint: LatLonPoint? = mStartPoint
    val endPoint: LatLonPoint? = mEndPoint
    val fromAndTo = RouteSearch.FromAndTo(startPoint, endPoint)
    this.log("算路 $mStartPoint  $mEndPoint $list")
    val mUriveRouteQuery =
        RouteSearch.WalkRouteQuery(fromAndTo, mode)
    poi.calculateWalkRouteAsyn(mUriveRouteQuery)
}

//地图上划线并且显示datain
fun MapView.showRouteResult(
    mContext: Context,
    result: DriveRouteResult?,
    isMapClear:Boolean = true,
    isToSpan:Boolean = true,
    next:(DrivingRouteOverlay)->Unit)
{
    // With isMapClear true, clear() removes everything on the map, including markers and lines
    // drawn by other helpers here, before the route is added.
    if(isMapClear){
        map.clear()
        log("showRouteResult  清除地图")
    }

    if (result != null && result.paths != null) {
        if (result.paths.size > 0) {
            // Only the first path is drawn. A null result or an empty paths list draws nothing and
            // never calls next.
            val drivePath = result.paths[0]
                ?: return

            val drivingRouteOverlay = DrivingRouteOverlay(
                mContext,
                map, drivePath,
                result.startPos,
                result.targetPos, null
            )
            // Node icons are hidden and the line is coloured by traffic state. addToMap must come
            // before zoomToSpan so the camera fits the overlay just placed; next then receives the
            // overlay so the caller can remove or adjust it later.
            drivingRouteOverlay.setNodeIconVisibility(false)
            drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况
            drivingRouteOverlay.addToMap()
            if(isToSpan) drivingRouteOverlay.zoomToSpan()
            next.invoke(drivingRouteOverlay)

        } else {
            ToastUtil.show(mContext, "对不起，没有搜索到相关数据！")
        }
    }

}

/**
 * Same drawing as the overload above, but it always zooms to the route's span and returns nothing
 * to the caller.
 */
fun MapView.showRouteResult(
    mContext: Context,
    result: DriveRouteResult?,
    isMapClear:Boolean = true
    )
{
    if(isMapClear){
        map.clear()
    }

    if (result != null && result.paths != null) {
        if (result.paths.size > 0) {
            val drivePath = result.paths[0]
                ?: return

            val drivingRouteOverlay = DrivingRouteOverlay(
                mContext,
                map, drivePath,
                result.startPos,
                result.targetPos, null
            )
            drivingRouteOverlay.setNodeIconVisibility(false)
            drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况
            drivingRouteOverlay.addToMap()
            drivingRouteOverlay.zoomToSpan()

        } else {
            ToastUtil.show(mContext, "对不起，没有搜索到相关数据！")
        }
    }

}

/**
 * Walking counterpart: it draws the first walk path with node icons hidden and does not move the
 * camera afterwards.
 */
fun MapView.showWalkResult(
    mContext: Context,
    result: WalkRouteResult?,
    isMapClear:Boolean = true
)
{
    if(isMapClear){
        map.clear()
    }

    if (result != null && result.paths != null) {
        if (result.paths.size > 0) {
            val walkathPath = result.paths[0]
                ?: return
            val walkRouteOverlay = WalkRouteOverlay(
                mContext,
                map, walkathPath,
                result.startPos,
                result.targetPos
            )
            walkRouteOverlay.setNodeIconVisibility(false)
            walkRouteOverlay.addToMap()

        } else {
            ToastUtil.show(mContext,"对不起，没有搜索到相关数据！")
        }
    }
}

/**
 * Builds a marker icon by inflating a layout, filling in the title and rendering the view to a
 * bitmap. The marker's title field is set to index, not to the displayed title, so the index
 * string travels with the marker.
 */
fun MapView.addPathMarker(cot: Context, latLng:LatLng, title:String, index:String="",isDriver:Boolean = false):Marker
{
    val view = View.inflate(context, R.layout.view_marker, null)
    val text = view.findViewById<TextView>(R.id.marker_title)
    val textImg = view.findViewById<TextView>(R.id.marker_image)
    text.text = title
    // For a driver the image gets the driver drawable and the text label is hidden, so only the
    // icon shows.
    if(isDriver) {
        textImg.background = ResourcesCompat.getDrawable(resources,R.mipmap.icon_driver,null)
        text.gone()
    }
    // The icon is a bitmap snapshot, so changing the inflated view afterwards does not change the
    // marker.
    val bitmap = view.convertViewToBitmap()
    val markerOptions = MarkerOptions().position(latLng).draggable(true)
        .icon(fromBitmap(bitmap)).title(index)
    return map.addMarker(markerOptions)
}

/**
 * Animates a marker dropping from 100 screen pixels above its position back onto it over 1500 ms,
 * with a bounce. The no-argument Handler binds to the calling thread's Looper, so this must be
 * called on a looper thread such as the main thread.
 */
fun MapView.jumpPoint(marker: Marker) {
    var handler = Handler()
    var start = SystemClock.uptimeMillis()
    var proj = map.projection
    var markerLatlng = marker.position
    var markerPoint = proj.toScreenLocation(markerLatlng)
    // Negative y moves the point up the screen. Converting it back through the projection gives
    // the lat/lng the animation starts from, which depends on the current zoom.
    markerPoint.offset(0, -100)
    var startLatLng = proj.fromScreenLocation(markerPoint)
    var duration: Long = 1500
    var interpolator = BounceInterpolator()
    handler.post(object :Runnable{
        override fun run() {
            var elapsed = SystemClock.uptimeMillis() - start
            // Elapsed time over duration feeds the bounce curve. For example, 750 ms elapsed gives
            // an input of 0.5, and t then blends linearly from startLatLng (t=0) toward the
            // marker's own position (t=1).
            var t = interpolator.getInterpolation(elapsed.toFloat() / duration)
            var lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude
            var lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude
            var latLng = LatLng(lat,lng)
            marker.setPosition(latLng)
            // The runnable reposts itself about every 16 ms until t reaches 1, which ends the
            // animation.
            if(t<1.0)
            {
                handler.postDelayed(this,16)
            }
        }
    })
}

/**
 * Sets the map type and zoom buttons. zoomBy changes the zoom relative to the current level, so
 * the default of 6 adds six levels rather than setting level 6.
 */
fun MapView.info(mapType:Int = 1,isZoomViedw:Boolean = false ,zoomLevel : Float = 6f,) {
    map.mapType = mapType
    val ui = map.uiSettings
    // 设置是否显示缩放按钮
    ui.isZoomControlsEnabled = isZoomViedw
    // 按 zoomLevel 调整缩放级别
    map.moveCamera(CameraUpdateFactory.zoomBy(zoomLevel))
}

/**
 * A single flag switches scroll, zoom, tilt and rotate gestures together. The default false locks
 * the map against all four.
 */
fun MapView.isGesture(isGesture:Boolean = false) {
    val ui = map.uiSettings
    ui.isScrollGesturesEnabled = isGesture
    ui.isZoomGesturesEnabled = isGesture
    ui.isTiltGesturesEnabled = isGesture
    ui.isRotateGesturesEnabled = isGesture
}

/**
 * Checks only the GPS provider. A device with network location on but GPS off returns false.
 */
fun Context.isGPSEnabled(): Boolean {
    val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    log("卫星定位 isGps = $isGps")
    return isGps
}

/**
 * Opens this app's details page in system settings. NEW_TASK allows launching even when the
 * activity is not in the foreground.
 */
fun Activity.openAppSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    try {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // SDK 9 and later target the package through a package: URI. The older branch names the
        // legacy settings component and passes the package as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            Log.e("AppSettingsLog", "APPLICATION_DETAILS_SETTINGS")
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
        }
        startActivity(intent)
    } catch (e: Exception) {
        Log.e("AppSettingsLog", e.localizedMessage)
        startActivity(Intent(Settings.ACTION_SETTINGS))
    }
}

//申请权限
@SuppressLint("CheckResult")
fun Activity.requestPermi(next:(Boolean)->Unit) {
    // On R and above only fine and coarse location are requested. Below R, background location is
    // requested as well.
    val permissions =
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
        else
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)

    // requestEach emits one result per permission, so each permission is handled independently in
    // the when below.
    RxPermissions(this).requestEach(*permissions).subscribe(
        { permission ->
            when (permission.name) {
                // Only the fine-location result calls next: true if granted, false otherwise. The
                // two denial paths differ only in their toast: one when the dialog can be shown
                // again, one when it cannot.
                Manifest.permission.ACCESS_FINE_LOCATION -> {
                    if (permission.granted) {

                        next(true)
                        // 权限被授予
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                        next(false)
                        Toast.makeText(
                            this,
                            "由于没有定位权限,无法获取当前位置信息",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // 用户拒绝了该权限，并且选中『不再询问』
                        next(false)
                        Toast.makeText(
                            this,
                            "由于拒绝访问定位权限,无法获取当前位置信息",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // Coarse and background results never call next. They show a toast only when the
                // rationale flag is set, and stay silent on a grant or a permanent denial.
                Manifest.permission.ACCESS_COARSE_LOCATION -> {
                    if (permission.shouldShowRequestPermissionRationale) {
                        // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                        Toast.makeText(
                            this,
                            "由于拒绝访问WiFi或移动基站信息,关闭GPS后无法获取当前位置信息",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                Manifest.permission.ACCESS_BACKGROUND_LOCATION -> {
                    if (permission.shouldShowRequestPermissionRationale) {
                        Toast.makeText(
                            this,
                            "未获取到后台定位权限,应用切换后台无法获取当前位置信息",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    ) { e ->
        e.printStackTrace()
    }
}

//高德定位
@SuppressLint("CheckResult")
@RequiresApi(Build.VERSION_CODES.M)
fun MapView.initLocation(activity: Activity,locationType:Int = 0) {
    // Requests coarse and fine location and turns on the location dot once a permission is
    // granted. Because requestEach emits per permission, this setup runs once for each granted
    // one.
    RxPermissions(activity).requestEach(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION).subscribe {
            if (it.granted) {
                val myLocationStyle = MyLocationStyle()
                myLocationStyle.myLocationIcon(
                    BitmapDescriptorFactory.fromResource(
                    R.mipmap.icon_blue_dot))
                // A transparent fill and a zero stroke width make the accuracy circle around the
                // dot invisible.
                myLocationStyle.radiusFillColor(activity.getColor(android.R.color.transparent))
                myLocationStyle.strokeWidth(0f)
                map.apply {
                    // Inputs 0 to 4 pass through unchanged, while 5, 6 and 7 are remapped. For
                    // example, locationType 6 sets myLocationType(7), and any unlisted value falls
                    // back to 0.
                    when(locationType){
                        0-> setMyLocationStyle(myLocationStyle.myLocationType(0))
                        1-> setMyLocationStyle(myLocationStyle.myLocationType(1))
                        2-> setMyLocationStyle(myLocationStyle.myLocationType(2))
                        3-> setMyLocationStyle(myLocationStyle.myLocationType(3))
                        4-> setMyLocationStyle(myLocationStyle.myLocationType(4))
                        5-> setMyLocationStyle(myLocationStyle.myLocationType(6))
                        6-> setMyLocationStyle(myLocationStyle.myLocationType(7))
                        7-> setMyLocationStyle(myLocationStyle.myLocationType(5))
                        else-> setMyLocationStyle(myLocationStyle.myLocationType(0))
                    }
                    uiSettings.isMyLocationButtonEnabled = false//设置默认定位按钮是否显示
                    // Enabling my-location after the style is set makes the map start locating
                    // with that style.
                    isMyLocationEnabled = true// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位
                }
            }else if(it.shouldShowRequestPermissionRationale){
                Toast.makeText(activity,"由于没有定位权限,地图无法展示位置信息", Toast.LENGTH_LONG).show()
            }else{
                Toast.makeText(activity,"由于拒绝访问定位权限,地图无法展示位置信息", Toast.LENGTH_LONG).show()
            }
    }
}

/**
 * 添加一条线（虚线）
 */
fun MapView.addPolylinesdotted(startLatLng: LatLng, endLatLng: LatLng): Polyline? {
    // Draws a dashed two-point line, 7 pixels wide, in opaque near-black. The Polyline is returned
    // so the caller can remove it.
    return map.addPolyline(
        PolylineOptions()
            .add(startLatLng, endLatLng)
            .width(7f)
            .setDottedLine(true)//设置虚线
            .color(Color.argb(255, 1, 1, 1))
    )
}

/**
 * Adds the marker to the map but returns the MarkerOptions, not the Marker, so the caller cannot
 * move or remove the added marker through the return value.
 */
fun MapView.addMark(
    latitude: Double, longitude: Double, @DrawableRes icon: Int): MarkerOptions{
    val markerOption = MarkerOptions()
        .icon(fromResource(icon))
        .position(LatLng(latitude, longitude))
        .draggable(true)
    map.addMarker(markerOption)

    return markerOption
}

/**
 * Builds the same draggable options as addMark without adding anything to the map.
 */
fun MapView.getMark(
    latitude: Double, longitude: Double, @DrawableRes icon: Int): MarkerOptions?{
    val markerOption = MarkerOptions()
        .icon(
            fromResource(icon))
        .position(LatLng(latitude, longitude))
        .draggable(true)

    return markerOption
}

// region 定位

// The client that startLocationClient started last; stopLocationClient stops and releases it.
private var startedLocationClient: AMapLocationClient? = null

fun Context.startLocationClient(next: (AMapLocation) -> Unit): AMapLocationClient? {
    // Starts continuous high-accuracy location with a 5000 ms interval and forwards every fix to
    // next. The caller owns the returned client and must stop it.
    var mLocationClient: AMapLocationClient? = null
    try {
        mLocationClient = AMapLocationClient(this)
        startedLocationClient = mLocationClient
        //声明AMapLocationClientOption对象
        val mLocationOption: AMapLocationClientOption?
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        //允许模拟定位
        mLocationOption.setMockEnable(true)
        //单位是毫秒，在连续定位模式下有效
        mLocationOption.setInterval(5000)
        //传感器更新位置
        mLocationOption.setSensorEnable(true)
        //设置场景模式
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport)
        //不使用缓存
        mLocationOption.setLocationCacheEnable(false)
        //单位是毫秒
        mLocationOption.setHttpTimeOut(10000)
        //关闭wifi扫描
        mLocationOption.setWifiScan(false)
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        //设置定位监听
        mLocationClient.setLocationListener { next(it) }
        //启动定位
        mLocationClient.startLocation()
    } catch (e: Exception) {
        // Exceptions are only printed. The return value is then null if the constructor failed, or
        // a client that may not have started.
        e.printStackTrace()
        log("定位开启出错: $Unit")
    }
    return mLocationClient
}

//停止定位
@Throws(Exception::class)
fun Context.stopLocationClient(): AMapLocationClient {
    // Stops and releases the client that startLocationClient started, or a new one when none runs,
    // and returns it.
    val mLocationClient = startedLocationClient ?: AMapLocationClient(this)
    startedLocationClient = null
    mLocationClient.stopLocation()
    mLocationClient.onDestroy()
    return mLocationClient
}

// endregion 定位

//region 高德导航


/**
 * @param startLat 开始纬度
 * @param startLon 开始经度
 * @param endLat   结束纬度
 * @param endLon   结束经度
 */
fun AMapNavi.calculateStartDriveRoute(startLat: Double, startLon: Double, endLat: Double, endLon: Double) {
    // 算路前，请设置策略
    try {
        // Strategy conversion errors are only printed, and route calculation still proceeds with
        // the fixed strategy value 10.
        this.strategyConvert(true,false,false,false,false)
    }catch (e:Exception)
    {
        e.printStackTrace()
    }
    // One start point and one end point, with no waypoints.
    this.calculateDriveRoute(
        listOf<NaviLatLng>(NaviLatLng(startLat, startLon)),
        listOf<NaviLatLng>(NaviLatLng(endLat, endLon)),
        emptyList(),
        10)
}


/**
 * 起点为null
 * @param endLat   结束纬度
 * @param endLon   结束经度
 */
//导航用
fun AMapNavi.calculateNoStartDriveRoute(endLat: Double, endLon: Double) {
    // This overload is given only the destination and no waypoints.
    this.calculateDriveRoute(listOf<NaviLatLng>(NaviLatLng(endLat, endLon)), emptyList(), 10)
}

//endregion


//region 高德地图的搜索
/**
 * @param keyword 搜索的关键字
 * @param city 搜索的城市
 * @param pageSize 每页展示的条目
 * @param next 搜索得到的数据
 */
@Throws(AMapException::class)
fun Context.searchPoi(
    keyword: String,
    city: String,
    pageSize: Int = 10,
    next: (ArrayList<PoiItem>?) -> Unit,
) {
    // 使用高德地图提供的 Poi 任意词搜索
    val query = PoiSearch.Query(keyword, null, city)
    //设置每页最多返回多少条poiitem
    query.pageSize = pageSize
    //设置查询页码
    query.pageNum = 0
    // Searches page 0 with the given page size. next receives the POI list whatever rCode is, or
    // null when the result is null.
    val poiSearch = PoiSearch(this, query)
    poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
        override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {
            // 获取搜索到的内容
            val poiItems = poiResult?.pois
            next(poiItems)
        }

        override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
            // Single-item search results are only logged and never reach next.
            log(poiItem.toString())
        }

    })
    poiSearch.searchPOIAsyn()
}


/**
 * 初始化地图相关设置
 */
fun MapView.initAMap() {
    // Turns off zoom buttons, rotation and tilt, and zooms about the screen centre. zoomTo then
    // sets the zoom to 17.5 absolutely, unlike zoomBy in info.
    map.apply {
        this.uiSettings.apply {
            isZoomControlsEnabled = false // 不显示缩放按钮
            isRotateGesturesEnabled = false // 不允许用户进行旋转手势操作
            isTiltGesturesEnabled = false // 不允许用户进行倾斜手势操作
            setZoomInByScreenCenter(true) // 以屏幕中心点放大
            isGestureScaleByMapCenter = true // 以屏幕中心点缩放
        }
        this.moveCamera(CameraUpdateFactory.zoomTo(17.5f)) // 放大地图
    }

}


/**
 * 设置地图的手指移动监听器
 */
fun MapView.setListener(touchListener: (Boolean) -> Unit) {
    // The flag captured by the listener reports only transitions. The first MOVE sends false;
    // further MOVEs send nothing; the next UP sends true. A tap with no movement sends nothing.
    var isHiddenLi = true
    map.setOnMapTouchListener { event ->
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                if (!isHiddenLi) {
                    isHiddenLi = true
                    touchListener(isHiddenLi)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (isHiddenLi) {
                    isHiddenLi = false
                    touchListener(isHiddenLi)
                }
            }
        }
    }
}

fun MapView.setChangeListener(changeFinish:(Boolean,CameraPosition?)->Unit) {
    // The Boolean tells the caller which phase fired: false for each step while the camera moves,
    // true once when it settles.
    map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener{
        override fun onCameraChangeFinish(position: CameraPosition?) {
            changeFinish(true,position)
        }

        override fun onCameraChange(position: CameraPosition?) {
            changeFinish(false,position)
        }
    })
}


/**
 * 绘制图钉
 */
fun Activity.drawPin(mapView: MapView, marker: Marker? = null, latLng: LatLng, text: String? = null): Marker?{
    // If no marker is given, a pin built from the inflated layout is added at latLng. In that case
    // the text is not applied.
    var marker = marker
    if (marker == null) {
        marker = mapView.map.addMarker(MarkerOptions().apply {
            this.icon(fromView(layoutInflater.inflate(R.layout.view_map_here_pin,null)))
            this.position(latLng)
        })

    }else{
        // An existing marker is moved, gets text as its title and shows its info window, so a null
        // text clears the title.
        marker.position = latLng
        marker.title = text
        marker.showInfoWindow()
    }
    // Both paths make the marker non-clickable. The marker is returned so the caller can pass it
    // back in and reuse it.
    marker?.isClickable = false
    return marker
}

/**
 * 根据经纬度获取地址
 */
@Throws(AMapException::class)
fun Context.getLatLngToAdd(latLng: LatLng, next: (RegeocodeAddress?) -> Unit) {

    // Reverse-geocodes latLng within a 100 m radius in the "autonavi" coordinate system.
    GeocodeSearch(this).also {
        it.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(data: RegeocodeResult?, code: Int) {
                // On code 1000, next receives the address, which may be null. Any other code is
                // only logged and next is never called.
                if (code == 1000) {
                    next(data?.regeocodeAddress)
                } else {
                    log("逆地理查询失败 code = $code")
                }
            }

            // The forward-geocode callback logs its result and reports null to next.
            override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {
                log("逆地理查询 result = $result   code = $code")
                //地理名称搜索
                next(null)
            }
        })
    }.getFromLocationAsyn(
        RegeocodeQuery(
            LatLonPoint(latLng.latitude, latLng.longitude),
            /*  float radius 查询范围半径（单位米）*/
            100f,
            /*String coord 坐标系"autonavi"/"gps"/"baidu"*/
            "autonavi"
        )
    )
}

/**
 * 根据经纬度获取周边POI
 */
@Throws(AMapException::class)
fun Context.getPoi(latLng: LatLng, next: (PoiResult?) -> Unit) {
    // Empty keyword, type and city, combined with the bound below, make this a nearby search: up
    // to 10 POIs within 1000 of the point.
    val query = PoiSearch.Query("", "", "")
    query.pageSize = 10
    val poiSearch = PoiSearch(this, query)
    poiSearch.bound = PoiSearch.SearchBound(
        LatLonPoint(latLng.latitude, latLng.longitude),
        1000//设置周边搜索的范围 单位m
    )
    // next runs only through onNext. Errors, including the "unknown location" error for a null
    // result, are printed and never reach the caller.
    val disposableSubscriber = object : DisposableSubscriber<PoiResult>() {
        override fun onComplete() {

        }

        override fun onNext(t: PoiResult?) {
            next(t)
        }

        override fun onError(t: Throwable?) {
            t?.printStackTrace()
        }

    }

    // searchPOI blocks, so it runs inside flatMap on the io scheduler. A null result or a thrown
    // exception becomes an error signal rather than crashing.
    Flowable.just(query).ioScheduler().flatMap {
        try {
            val searchPOI = poiSearch.searchPOI()
            if (searchPOI != null)
                Flowable.just(searchPOI)
            else
                Flowable.error(Throwable("未知位置"))

        } catch (e: Exception) {
            Flowable.error<PoiResult>(e)
        }
    }.defaultScheduler().subscribe(disposableSubscriber)
}

/**
 * 相机位置修改
 */
fun MapView.changeCamera(
    latLng:LatLng
) {
    // The camera is placed on latLng at zoom 16, with a tilt of 30 and a bearing of 30.
    map.moveCamera(
        CameraUpdateFactory.newCameraPosition(
            CameraPosition(latLng, 16f, 30f, 30f)
        )
    )
}

fun AMapNavi.driveRoute(
    startLat: Double = 0.0,
    startLon: Double = 0.0,
    endLat: Double, endLon: Double) {
    // Coordinates of 0.0 mean "no start". For example, startLat 31.2 with startLon 0.0 takes the
    // destination-only branch, because both values must be non-zero.
    if (startLat != 0.0 && startLon != 0.0) {
        //算路前，请设置策略
        try {
            strategyConvert(true, false, false, false, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        calculateDriveRoute(
            listOf(NaviLatLng(startLat, startLon)),
            listOf(NaviLatLng(endLat, endLon)),
            emptyList(),
            10
        )
    }else{
        calculateDriveRoute(
            listOf(NaviLatLng(endLat, endLon)),
            emptyList(),
            10
        )
    }
}

// region 高德地图图片标记

/**
 * 标记点跳动动画
 */
fun Marker.jumpPoint(mapView: MapView) {
    // Same bounce as MapView.jumpPoint but smaller and faster: it starts 30 pixels up and runs for
    // 100 ms.
    val handler = Handler()
    val start = SystemClock.uptimeMillis()
    val proj = mapView.map.projection
    val markerLatlng = position
    val markerPoint = proj.toScreenLocation(markerLatlng)
    markerPoint.offset(0, -30)
    val startLatLng = proj.fromScreenLocation(markerPoint)
    //duration 动画时长
    val duration = 100
    val interpolator = BounceInterpolator()
    handler.post(object :Runnable{
        override fun run() {
            val elapsed = SystemClock.uptimeMillis() - start
            // Dividing by duration as a float keeps the ratio fractional. Integer division would
            // hold it at 0 until the full duration had passed.
            val t = interpolator.getInterpolation(elapsed / duration.toFloat())
            val lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude
            val lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude
            position = LatLng(lat, lng)
            if (t < 1.0) {
                handler.postDelayed(this, 16)
            }
        }
    }
    )
}

//endregion


//region 获取城市行政区域

//默认获取的行政区域级别是 city

@Throws(AMapException::class)
fun Context.getCityDistrict
            (city:String, level:String = "city",next:(DistrictItem?)->Unit) {

        // An empty city name calls next(null) at once without issuing a search.
        if (city.isNotEmpty()) {
            val districtSearch = DistrictSearch(this)
            districtSearch.setOnDistrictSearchListener(object: DistrictSearch.OnDistrictSearchListener{
                override fun onDistrictSearched(districtResult: DistrictResult) {
                    // Code 1000 takes the first matching district and walks down its subtree to
                    // the requested level. Any other code sends null.
                    when (districtResult.aMapException.errorCode) {
                        1000 /* 查询成功 */ -> {
                            val dIstrict: DistrictItem? = districtResult.district?.getOrNull(0)
                            val subDistrict = this@getCityDistrict.getCityLevel(dIstrict, level)
                            next(subDistrict)
                        }
                        else -> {
                            next(null)
                        }
                    }
                }

            })
            val query = DistrictSearchQuery()
            //直接填入城市
            query.keywords = city
            //返回行政区边界
            query.isShowBoundary = true
            // A depth of 3 loads up to three sub-levels, which gives getCityLevel enough depth to
            // reach city or district.
            query.subDistrict = 3
            districtSearch.query = query
            //异步查询行政区
            districtSearch.searchDistrictAsyn()
        } else {
            next(null)
        }



}

/**
 * Walks down the tree through each first subDistrict until an item's level equals level. For
 * example, a province item asked for "city" returns its first city; if the chain runs out, it
 * returns null.
 */
fun Any.getCityLevel(data: DistrictItem?,
                             level: String = "city"): DistrictItem? {
    data ?: return null
    return when (data.level) {
        level -> {
            data
        }
        else -> {
            getCityLevel(data.subDistrict?.getOrNull(0), level)
        }
    }
}

//endregion


fun <T> Flowable<T>.ioScheduler(): Flowable<T> = subscribeOn(Schedulers.io())
/**
 * Both helpers request the io scheduler. RxJava uses the subscribeOn nearest the source, so work
 * stays on io, and observeOn moves downstream callbacks to the main thread.
 */
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> = subscribeOn(Schedulers.io()).observeOn(
    AndroidSchedulers.mainThread())

/**
 * 将view转换为bitmap
 */
fun View.convertViewToBitmap(): Bitmap {
    // UNSPECIFIED specs let the view take its natural size. layout then gives it those bounds at
    // the origin, which drawing needs.
    measure(
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    layout(0, 0, measuredWidth, measuredHeight)
    // The returned bitmap is the view's own drawing cache, not a separate copy.
    buildDrawingCache()
    val bitmap = drawingCache
    return bitmap
}
/**
 * 兩点直接距离
 */
fun LatLng?.calculateDistance(end: LatLng): Int {
    // A null receiver yields 0 rather than an error.
    if(this == null) return 0
    // Multiplying by π/180 converts degrees to radians.
    val radLng1 = this.longitude * 0.01745329251994329
    val radLat1 = this.latitude * 0.01745329251994329
    val radLng2 = end.longitude * 0.01745329251994329
    val radLat2 = end.latitude * 0.01745329251994329
    // a, b and c are the coordinate differences between the two points placed on a unit sphere.
    // Their length is the straight chord between the points.
    val a = Math.cos(radLng1) * Math.cos(radLat1) - Math.cos(radLng2) * Math.cos(radLat2)
    val b = Math.cos(radLat1) * Math.sin(radLng1) - Math.cos(radLat2) * Math.sin(radLng2)
    val c = Math.sin(radLat1) - Math.sin(radLat2)
    // Half the chord is the sine of half the central angle, so asin gives that half angle.
    // Identical points give a = b = c = 0 and a distance of 0.
    val halfAngle = Math.asin(Math.sqrt(a*a + b*b + c*c) / 2)
    // The half angle is multiplied by the fixed factor and truncated to Int, dropping any
    // fractional part.
    val distance = (halfAngle * 1.27420015798544E07).toInt()
    log("calculateDistance  $distance")
    return distance
}
