/*
 * Shows an AMap map view whose lifecycle is forwarded from the activity, and on creation
 * immediately opens the route calculation activity with four fixed coordinates. The MapView is
 * looked up by id on every access, so every override and setup method works on the single view
 * inflated in onCreate, which has to run first. initLoc requests location permissions through
 * RxPermissions and, for each result, configures and starts a high-accuracy AMapLocationClient
 * whose listener writes a text report to the log. Two listener fields hold a navigation callback
 * that ignores every event and a my-location listener that logs each position update.
 */
package cn.velviren.amaplib

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import cn.kt.baselib.utils.log
import cn.velviren.amaplib.activity.IndependentRouteCalculateActivity
import cn.velviren.amaplib.locationUtils.LoactionUtils

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.navi.INaviInfoCallback
import com.amap.api.navi.model.AMapNaviLocation
import com.tbruyelle.rxpermissions2.RxPermissions

class MapMainActivity : AppCompatActivity() {
    private var locationClient: AMapLocationClient? = null

    /**
     * Each LatLng takes latitude first, so p2 is 39.917337 north and 116.397056 east; both points
     * are mutable properties.
     */
    var p2 = LatLng(39.917337, 116.397056)
    var p3 = LatLng(39.904556, 116.427231)

    /**
     * Every event method ignores its arguments, and the three custom-view getters return null, so
     * no custom view is supplied to the navigation page.
     */
    var mCallback: INaviInfoCallback = object : INaviInfoCallback {
        override fun onInitNaviFailure() {
        }

        override fun onGetNavigationText(s: String?) {}
        override fun onLocationChange(location: AMapNaviLocation?) {}
        override fun onReCalculateRoute(i: Int) {}
        override fun onArriveDestination(b: Boolean) {}
        override fun onArrivedWayPoint(i: Int) {}
        override fun onStartNavi(i: Int) {}
        override fun onCalculateRouteSuccess(ints: IntArray?) {}
        override fun onCalculateRouteFailure(i: Int) {}
        override fun onStopSpeaking() {}
        override fun onNaviDirectionChanged(i: Int) {}
        override fun onDayAndNightModeChanged(i: Int) {}
        override fun onBroadcastModeChanged(i: Int) {}
        override fun onScaleAutoChanged(b: Boolean) {}
        override fun getCustomMiddleView(): View? {
            return null
        }

        override fun getCustomNaviBottomView(): View? {
            return null
        }

        override fun getCustomNaviView(): View? {
            return null
        }

        override fun onExitPage(i: Int) {}
        override fun onStrategyChanged(i: Int) {}
        override fun onMapTypeChanged(i: Int) {}
    }

    /**
     * For a non-null location, logs latitude and longitude first, then reads the SDK's status
     * values from the extras; a null location only logs a failure line.
     */
    var mLocationChangeListener: AMap.OnMyLocationChangeListener = AMap.OnMyLocationChangeListener { location ->
        if (null != location) {
            Log.e(
                "amap",
                "onMyLocationChange 定位成功， lat: " + location.latitude + " lon: " + location.longitude
            )
            // The extras bundle holds the error code, error info and location type under
            // MyLocationStyle keys; when it is absent, a "bundle is null" line is logged instead.
            val bundle = location.extras
            if (bundle != null) {
                val errorCode = bundle.getInt(MyLocationStyle.ERROR_CODE)
                val errorInfo = bundle.getString(MyLocationStyle.ERROR_INFO)
                // 定位类型，可能为GPS WIFI等
                val locationType = bundle.getInt(MyLocationStyle.LOCATION_TYPE)
                Log.e(
                    "amap",
                    "定位信息， code: $errorCode errorInfo: $errorInfo locationType: $locationType"
                )
            } else {
                Log.e("amap", "定位信息， bundle is null ")
            }
        } else {
            // Reached only when the callback receives null, so nothing else is read.
            Log.e("amap", "定位失败")
        }
    }


    /**
     * Inflates the layout, prepares the map and then leaves for the route screen at once; this
     * activity stays beneath it in the back stack.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maplib_activity_main)
        // MapView.onCreate must receive the saved state before the map property is touched, so the
        // three map settings below come after it.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        findViewById<MapView>(R.id.mapView).map.mapType = AMap.MAP_TYPE_NORMAL
        // Hides the on-screen zoom buttons; zooming is still possible through gestures and camera
        // updates.
        findViewById<MapView>(R.id.mapView).map.uiSettings.isZoomControlsEnabled = false
        // zoomBy is relative to the current zoom level: starting at level 10, the camera ends at
        // 16, limited by the map's maximum zoom.
        findViewById<MapView>(R.id.mapView).map.moveCamera(CameraUpdateFactory.zoomBy(6f))
        // The four literal doubles are passed in the order shown; their meaning is defined by
        // IndependentRouteCalculateActivity.startActivity.
        IndependentRouteCalculateActivity.startActivity(
            this@MapMainActivity,
            37.790273,
            112.554146,
            37.795844,
            112.613107
        )
    }

    fun initNavi() {
    }

    private fun replaceLocationClient(client: AMapLocationClient?) {
        locationClient?.onDestroy()
        locationClient = client
    }

    /**
     * Builds a location style that refreshes the blue dot every 2000 ms and assigns it to the map
     * before isMyLocationEnabled switches the location layer on.
     */
    private fun initLocationView() {
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.interval(2000)
        findViewById<MapView>(R.id.mapView).map.myLocationStyle = myLocationStyle
        findViewById<MapView>(R.id.mapView).map.isMyLocationEnabled = true
        myLocationStyle.showMyLocation(true)
        findViewById<MapView>(R.id.mapView).map.addOnMyLocationChangeListener { }
    }

    /**
     * Each lifecycle override calls super and then forwards to the MapView, so the map's rendering
     * and resources follow the activity's state.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }


    /**
     * Lets the MapView write its own state into the bundle that onCreate later passes back to
     * mapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    /**
     * Forwarding onDestroy lets the MapView release its map resources; the view is not used after
     * this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        replaceLocationClient(null)
        findViewById<MapView>(R.id.mapView).onDestroy()
    }

    /**
     * Requests location permissions and reacts to each result separately; every outcome for fine
     * location starts a location client, while coarse and background results only affect which
     * toast is shown.
     */
    fun initLoc() {

        // Android 11 (R) and later do not allow background location to be requested together with
        // the foreground permissions, so from R onward the array holds only fine and coarse
        // location.
        var permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        } else {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }
        // requestEach emits one Permission object per requested name, in array order, so the
        // subscriber dispatches on permission.name; the second lambda only prints errors from the
        // stream.
        RxPermissions(this)
            .requestEach(*permissions)
            .subscribe({ permission ->

                if (permission.name == Manifest.permission.ACCESS_FINE_LOCATION) {
                    // Granted fine location: builds, configures and starts a location client
                    // inside try, so an exception from construction or setup is printed and logged
                    // instead of reaching the error consumer.
                    if (permission.granted) {
                        // `permission.name` is granted !
                        try {
                            var mLocationClient: AMapLocationClient = AMapLocationClient(this)
                            replaceLocationClient(mLocationClient)
                            //声明AMapLocationClientOption对象
                            var mLocationOption: AMapLocationClientOption = AMapLocationClientOption()
                            // High-accuracy mode combines GPS and network positioning; mock
                            // locations are accepted and device sensors are enabled for direction
                            // data.
                            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                            mLocationOption.setMockEnable(true)
                            mLocationOption.setSensorEnable(true)
                            //设置定位场景
                            mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport)
                            //设置是否开启缓存
                            mLocationOption.setLocationCacheEnable(false)
                            //设置发送定位请求的时间间隔
                            mLocationOption.setInterval(5000)
                            // Requests are sent every 5000 ms with a 10000 ms HTTP timeout, so one
                            // slow network lookup can span two intervals; Wi-Fi scanning is off,
                            // so no active scan is triggered.
                            mLocationOption.setHttpTimeOut(10000)
                            mLocationOption.setWifiScan(false)

                            // The options must be attached before startLocation, because the
                            // client begins requesting with the options it holds at that moment.
                            mLocationClient.setLocationOption(mLocationOption)
                            //设置定位监听
                            mLocationClient.setLocationListener { amaplocation ->
                                var sb: StringBuffer = StringBuffer()
                                // An errorCode of 0 means a fix was obtained, so position fields
                                // are reported; any other code reports the error code, error info
                                // and location detail.
                                if (amaplocation.errorCode == 0) {
                                    sb.append("定位成功\n");
                                    sb.append("定位类型: " + amaplocation.locationType + "\n");
                                    sb.append("经    度    : " + amaplocation.longitude + "\n");
                                    sb.append("纬    度    : " + amaplocation.latitude + "\n");
                                    // Accuracy is appended with a metre suffix and speed with
                                    // metres per second, both as the SDK returns them.
                                    sb.append("精    度    : " + amaplocation.accuracy + "米" + "\n");
                                    sb.append("提供者    : " + amaplocation.provider + "\n");
                                    sb.append("速    度    : " + amaplocation.speed + "米/秒" + "\n");
                                    sb.append("角    度    : " + amaplocation.bearing + "\n");
                                    // The fix time and the pattern are passed to
                                    // LoactionUtils.formatUTC, and the string form of its result
                                    // is appended.
                                    sb.append("定位时间: " + LoactionUtils.formatUTC(amaplocation.time, "yyyy-MM-dd HH:mm:ss").toString() + "\n");
                                } else {
                                    //定位失败
                                    sb.append("定位失败" + "\n")
                                    sb.append("错误码:" + amaplocation.getErrorCode() + "\n")
                                    sb.append("错误信息:" + amaplocation.getErrorInfo() + "\n")
                                    sb.append("错误描述:" + amaplocation.getLocationDetail() + "\n")
                                }
                                // The quality report is appended on success and on failure alike,
                                // giving the Wi-Fi switch state and the GPS satellite count.
                                sb.append("***定位质量报告***").append("\n")
                                    .append("* WIFI开关：")
                                    .append(if (amaplocation.locationQualityReport.isWifiAble) "开启" else "关闭")
                                    .append("\n").append("* GPS星数：")
                                    .append(amaplocation.locationQualityReport.getGPSSatellites())
                                    .append("\n").append("****************").append("\n")
                                // The full report goes to the log at error level under one tag,
                                // once per location callback, that is about every 5 seconds.
                                Log.e("定位", sb.toString())
                            }

                            //启动定位
                            mLocationClient.startLocation()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // The exception text goes through the log extension from the base
                            // library in addition to the printed stack trace.
                            this.log("定位开启出错: $e")
                        }

                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // The rationale branch runs the same client setup as the granted branch,
                        // then shows a long toast about the missing location permission whether or
                        // not the setup threw.
                        try {
                            var mLocationClient: AMapLocationClient = AMapLocationClient(this)
                            replaceLocationClient(mLocationClient)
                            //声明AMapLocationClientOption对象
                            var mLocationOption: AMapLocationClientOption = AMapLocationClientOption()
                            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                            mLocationOption.setMockEnable(true)
                            mLocationOption.setSensorEnable(true)
                            //设置定位场景
                            mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport)
                            //设置是否开启缓存
                            mLocationOption.setLocationCacheEnable(false)
                            //设置发送定位请求的时间间隔
                            mLocationOption.setInterval(5000)
                            // Same timing as the granted branch: 5000 ms interval, 10000 ms HTTP
                            // timeout, no Wi-Fi scan.
                            mLocationOption.setHttpTimeOut(10000)
                            mLocationOption.setWifiScan(false)

                            mLocationClient.setLocationOption(mLocationOption)
                            //设置定位监听
                            mLocationClient.setLocationListener { amaplocation ->
                                var sb: StringBuffer = StringBuffer()
                                // Same report format as the granted branch, keyed on errorCode 0
                                // for success.
                                if (amaplocation.errorCode == 0) {
                                    sb.append("定位成功\n");
                                    sb.append("定位类型: " + amaplocation.locationType + "\n");
                                    sb.append("经    度    : " + amaplocation.longitude + "\n");
                                    sb.append("纬    度    : " + amaplocation.latitude + "\n");
                                    sb.append("精    度    : " + amaplocation.accuracy + "米" + "\n");
                                    sb.append("提供者    : " + amaplocation.provider + "\n");
                                    sb.append("速    度    : " + amaplocation.speed + "米/秒" + "\n");
                                    sb.append("角    度    : " + amaplocation.bearing + "\n");
                                    sb.append("定位时间: " + LoactionUtils.formatUTC(amaplocation.time, "yyyy-MM-dd HH:mm:ss").toString() + "\n");
                                } else {
                                    //定位失败
                                    sb.append("定位失败" + "\n")
                                    sb.append("错误码:" + amaplocation.getErrorCode() + "\n")
                                    sb.append("错误信息:" + amaplocation.getErrorInfo() + "\n")
                                    sb.append("错误描述:" + amaplocation.getLocationDetail() + "\n")
                                }
                                sb.append("***定位质量报告***").append("\n")
                                    .append("* WIFI开关：")
                                    .append(if (amaplocation.locationQualityReport.isWifiAble) "开启" else "关闭")
                                    .append("\n").append("* GPS星数：")
                                    .append(amaplocation.locationQualityReport.getGPSSatellites())
                                    .append("\n").append("****************").append("\n")
                                // Logged under the same tag as the other branches, so reports from
                                // all three look identical in the log.
                                Log.e("定位", sb.toString())
                            }

                            //启动定位
                            mLocationClient.startLocation()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A setup failure here is logged, and execution continues to the toast
                            // below.
                            this.log("定位开启出错: $e")
                        }

                        // Denied permission without ask never again
                        Toast.makeText(
                            this, "由于没有定位权限,无法获取当前位置信息",
                            Toast.LENGTH_LONG
                        ).show()


                    } else {
                        // Denied permission with ask never again
                        // Need to go to the settings
                        try {
                            // Reached when fine location is denied and no rationale is to be
                            // shown; the same client setup runs before a different toast is
                            // displayed.
                            var mLocationClient: AMapLocationClient = AMapLocationClient(this)
                            replaceLocationClient(mLocationClient)
                            //声明AMapLocationClientOption对象
                            var mLocationOption: AMapLocationClientOption = AMapLocationClientOption()
                            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                            mLocationOption.setMockEnable(true)
                            mLocationOption.setSensorEnable(true)
                            //设置定位场景
                            mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport)
                            //设置是否开启缓存
                            mLocationOption.setLocationCacheEnable(false)
                            //设置发送定位请求的时间间隔
                            mLocationOption.setInterval(5000)
                            mLocationOption.setHttpTimeOut(10000)
                            mLocationOption.setWifiScan(false)

                            mLocationClient.setLocationOption(mLocationOption)
                            //设置定位监听
                            mLocationClient.setLocationListener { amaplocation ->
                                var sb: StringBuffer = StringBuffer()
                                // Success is again an errorCode of 0; failures report code, info
                                // and detail.
                                if (amaplocation.errorCode == 0) {
                                    sb.append("定位成功\n");
                                    sb.append("定位类型: " + amaplocation.locationType + "\n");
                                    sb.append("经    度    : " + amaplocation.longitude + "\n");
                                    sb.append("纬    度    : " + amaplocation.latitude + "\n");
                                    sb.append("精    度    : " + amaplocation.accuracy + "米" + "\n");
                                    sb.append("提供者    : " + amaplocation.provider + "\n");
                                    sb.append("速    度    : " + amaplocation.speed + "米/秒" + "\n");
                                    sb.append("角    度    : " + amaplocation.bearing + "\n");
                                    sb.append("定位时间: " + LoactionUtils.formatUTC(amaplocation.time, "yyyy-MM-dd HH:mm:ss").toString() + "\n");
                                } else {
                                    //定位失败
                                    sb.append("定位失败" + "\n")
                                    sb.append("错误码:" + amaplocation.getErrorCode() + "\n")
                                    sb.append("错误信息:" + amaplocation.getErrorInfo() + "\n")
                                    sb.append("错误描述:" + amaplocation.getLocationDetail() + "\n")
                                }
                                sb.append("***定位质量报告***").append("\n")
                                    .append("* WIFI开关：")
                                    .append(if (amaplocation.locationQualityReport.isWifiAble) "开启" else "关闭")
                                    .append("\n").append("* GPS星数：")
                                    .append(amaplocation.locationQualityReport.getGPSSatellites())
                                    .append("\n").append("****************").append("\n")
                                // One log entry per callback, the same as in the other two
                                // branches.
                                Log.e("定位", sb.toString())
                            }

                            //启动定位
                            mLocationClient.startLocation()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Logged like the other branches; the toast after the try still runs.
                            this.log("定位开启出错: $e")
                        }
                        // This toast differs from the rationale branch's message and is shown
                        // after every pass through this branch.
                        Toast.makeText(this, "由于拒绝访问定位权限,无法获取当前位置信息", Toast.LENGTH_LONG).show()

                    }
                } else if (permission.name == Manifest.permission.ACCESS_COARSE_LOCATION) {
                    // A coarse location result only triggers a toast when a rationale should be
                    // shown; granted or permanently denied coarse access produces nothing.
                    if (permission.shouldShowRequestPermissionRationale) {
                        Toast.makeText(
                            this, "由于拒绝访问WiFi或移动基站信息,关闭GPS后无法获取当前位置信息",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else if (permission.name == Manifest.permission.ACCESS_BACKGROUND_LOCATION) {
                    // This name is only requested below Android R, so from R onward this branch is
                    // never reached; as with coarse location, only the rationale case shows a
                    // toast.
                    if (permission.shouldShowRequestPermissionRationale) {
                        Toast.makeText(
                            this,
                            "未获取到后台定位权限,应用切换后台无法获取当前位置信息", Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }, { it.printStackTrace() })
    }

}
