/*
 * Shows one bus line's stations as a horizontal list and as labelled markers on an AMap map, plus
 * arrival times for the chosen station. onCreate wires the MapView lifecycle, then initView
 * prepares the title, list, map and location permission, and initData posts the bus name,
 * direction and coordinates to the server. A successful reply reaches initDataView, which refills
 * adapterList (the same list the adapter holds), redraws every marker and selects the station
 * named in the intent through topView. Tapping a station name calls topView again, the direction
 * toggle reloads everything, and the locate button recenters on the position kept in
 * MyApplication.
 */
package com.dalledor.passenger.ui.bus

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.SpanBuilder
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView
import cn.velviren.amaplib.util.convertViewToBitmap

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.BusBean
import com.dalledor.passenger.models.BusMainBean
import com.dalledor.passenger.models.BusSiteBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.bus.adapter.BusInfoAdapter
import com.dalledor.passenger.utils.toRequestBody
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import org.jetbrains.anko.sdk27.coroutines.onClick

class BusInfoActivity : TitleActivity() {

    /**
     * Read once from the launching intent; it becomes the title and the busName request field, and
     * toString() turns a missing extra into the text "null".
     */
    val bus :String? by lazy { intent.getStringExtra("bus") }

    /**
     * When a loaded station carries this same name, initDataView scrolls to it, selects it and
     * shows its arrivals.
     */
    val name :String? by lazy { intent.getStringExtra("name") }

    /**
     * Shared with the adapter and cleared and refilled in place on every successful load, so both
     * always see the same stations.
     */
    var adapterList = ArrayList<BusSiteBean>()

    val adapter by lazy {
        BusInfoAdapter(adapterList)
    }

    //0为上行，1为下行
    var lineType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_bus_infp)
        // The MapView must receive onCreate with the saved state before its map is used; initView
        // below reads mapView.map.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        initView()
        initData()
        initClic()
    }

    private fun initClic() {

        //换方向
        findViewById<TextDrabaleView>(R.id.ac_bus_info_change).onClick {
           // Flips between 0 and 1, then reloads; the reload clears the markers and the station
           // list before drawing the other direction.
           lineType = if (lineType == 0) 1 else 0
            initData()
        }
        // Only taps on an item's bus name view move the map and refresh the arrival panel; taps
        // elsewhere in the item do nothing here.
        adapter.setOnItemClickListener { itemView, position ->
            when(itemView?.id){
                R.id.item_bus_info_bus_name->{
                    topView(position)
                }
            }
        }
        // Uses the coordinates stored in MyApplication, not the map's own location dot.
        findViewById<TextView>(R.id.ac_bus_info_lo).onClick {
            setCentral(MyApplication.lat, MyApplication.lon)
        }

    }

    /**
     * 移动地图
     */
    private fun topView(position:Int) {
        val busSiteBean = adapter.getItemData(position)
        // A station with no coordinates centers the camera on 0.0, 0.0.
        val lat = busSiteBean?.lat?.toDouble() ?: 0.00
        val lon = busSiteBean?.lon?.toDouble() ?: 0.00
        setCentral(lat, lon)

        // With no bus data for this station, the panel shows the waiting text, hides the
        // stop/distance line and keeps the icon visible.
        if(busSiteBean?.bus.isNullOrEmpty()){
            findViewById<TextView>(R.id.ac_bus_info_lately_time).text = "等待首站发车"
            gone(findViewById<TextView>(R.id.ac_bus_info_lately_info))
            visible(findViewById<TextView>(R.id.ac_bus_info_lately_icon))
            gone(findViewById<RelativeLayout>(R.id.ac_bus_info_lately_right_rl))
        }else{
            // getBus hands back the nearest and second-nearest bus, and either may be null.
            busSiteBean?.getBus { busBean: BusBean?, secBusBean: BusBean? ->
                //最近车
                if(busBean==null){
                    findViewById<TextView>(R.id.ac_bus_info_lately_time).text = "等待首站发车"
                    gone(findViewById<TextView>(R.id.ac_bus_info_lately_info))
                    gone(findViewById<TextView>(R.id.ac_bus_info_lately_icon))
                }else{
                    val time = "${busBean.minute?:0}分钟"
                    // Example: minute 5 gives "5分钟", so characters 0 to 1 get size 16 and the last
                    // two, "分钟", get size 12; a null minute shows "0分钟".
                    var timeSpan= SpanBuilder(time).size(0,time.length-2, 16).size(time.length-2,time.length,12).build()
                    findViewById<TextView>(R.id.ac_bus_info_lately_time).text = timeSpan
                    // A missing index or distance is shown as 1.
                    findViewById<TextView>(R.id.ac_bus_info_lately_info).text = "${busBean.index?:1}站/${busBean.distance?:1}km"
                    visible(findViewById<TextView>(R.id.ac_bus_info_lately_info))
                    visible(findViewById<TextView>(R.id.ac_bus_info_lately_icon))
                }
                //次最近车
                if(secBusBean==null){
                    // The right-hand panel appears only when a second bus exists.
                    gone(findViewById<RelativeLayout>(R.id.ac_bus_info_lately_right_rl))
                }else{
                    val time = "${secBusBean.minute?:0}分钟"
                    var timeSpan= SpanBuilder(time).size(0,time.length-2, 16).size(time.length-2,time.length,12).build()
                    findViewById<TextView>(R.id.ac_bus_info_lately_time2).text = timeSpan
                    findViewById<TextView>(R.id.ac_bus_info_lately_info2).text = "${secBusBean.index?:1}站/${secBusBean.distance?:1}km"

                    visible(findViewById<TextView>(R.id.ac_bus_info_lately_info2))
                    visible(findViewById<TextView>(R.id.ac_bus_info_lately_icon2))
                    visible(findViewById<RelativeLayout>(R.id.ac_bus_info_lately_right_rl))
                }
            }

        }



    }

    /**
     * 初始化 站点列表
     */
    fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        // Stations run left to right in a single row, and nested scrolling is off, so the list
        // scrolls only on its own.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        linearLayoutManager.reverseLayout = false
        linearLayoutManager.stackFromEnd = false
        findViewById<RecyclerView>(R.id.ac_bus_info_recycler).setLayoutManager(linearLayoutManager)
        findViewById<RecyclerView>(R.id.ac_bus_info_recycler).setAdapter(adapter)
        findViewById<RecyclerView>(R.id.ac_bus_info_recycler).setNestedScrollingEnabled(false)

    }

    /**
     * 获取数据
     */
    private fun initData() {
        // These fixed coordinates (latitude x, longitude y) are sample data, sent when isBaseUrl()
        // is not 0; 0 sends the position stored in MyApplication, as the other bus screens do.
        var x = 37.135207
        var y = 111.774435
        //是否使用示例数据
        if(MyApplication.isBaseUrl==0){
            x = MyApplication.lat
            y = MyApplication.lon
        }
        var parms = mapOf(
            "lon" to y,
            "lat" to x,
            "busName" to bus.toString(),
            "lineType" to lineType
        )

        // The reply is handled on the scheduler set by defaultScheduler. Failures get the base
        // handling and then a log entry under the tag "utils". Success passes the data, which may
        // be null, to initDataView.
        Api.get().post("passenger/readTime/bus/find/lineSJ", parms.toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<BusMainBean>(this, true) {

                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<BusMainBean>?, text: String?) {
                    val data = resp?.data
                    initDataView(data)
                }
            })
    }

    /**
     * 初始化界面
     */
    fun initDataView(data: BusMainBean?) {
        data?.let {
            // Only the first entry of the list is used. Its busList holds the stations in order,
            // so the first and last entries name the start and end of the line.
            var busMainBean = it.list?.firstOrNull()
            val busSiteBeans = busMainBean?.busList

            //title
            findViewById<TextView>(R.id.ac_bus_info_start).text = busSiteBeans?.firstOrNull()?.name
            findViewById<TextView>(R.id.ac_bus_info_end).text = busSiteBeans?.lastOrNull()?.name

            //列表
            adapterList.clear()

            //清除地图所有标点后  重新添加
            var mapView = findViewById<MapView>(R.id.mapView)
            // Removes the markers from the previous load, so switching direction does not leave
            // the old line's markers on the map.
            mapView.map.clear()

            busSiteBeans?.let { adapterList.addAll(busSiteBeans) }


            // Every station gets a marker. A station whose name matches also moves the camera and
            // gets selected, and if several match, the last one ends up selected.
            for ((position,busSiteBean) in adapterList.withIndex()){
                //移动一下recyclerView
                if(name == busSiteBean.name){
                    findViewById<RecyclerView>(R.id.ac_bus_info_recycler).scrollToPosition(position)
                    topView(position)
                    adapter.select = position
                }
                //站点添加标识点
                addMark(busSiteBean.lat?.toDouble(),busSiteBean.lon?.toDouble(),busSiteBean.name)
            }
            // The list passed here is the one that was already refilled above.
            adapter.setData(adapterList)
        }
    }

    /**
     * 添加标识点
     */
    fun addMark(lat: Double?, lng: Double?,  text: String?){

        // Each station gets a freshly inflated view holding its name, which is then turned into a
        // bitmap to serve as the marker icon.
        val busMark = View.inflate(this, R.layout.view_bus_mark, null)
        busMark.findViewById<TextView>(R.id.mark_bus_text).text = text

        val map = findViewById<MapView>(R.id.mapView).map
        map?.run {
            // Missing coordinates place the marker at 0.0, 0.0.
            val latLng = LatLng(lat ?: 0.00, lng ?: 0.00)

            var drawable = busMark.convertViewToBitmap()

            val options = MarkerOptions().position(latLng).apply {
                draggable(true)
                icon(BitmapDescriptorFactory.fromBitmap(drawable))
            }
            addMarker(options)
        }
    }

    private fun initView() {
        initLeft()
        setTitleBackground(R.color.white,R.color.color_33)
        tv_title.text = bus.toString()

        //recyclerView
        initRecyclerView()

        var mapView = findViewById<MapView>(R.id.mapView)
        mapView.map.run {
            mapType = AMap.MAP_TYPE_NORMAL
            uiSettings.run {
                isZoomControlsEnabled = false //地图放大缩小按钮
            }
        }
        // A relative zoom step for the first view; setCentral later sets an absolute level of 14.
        mapView.map.moveCamera(CameraUpdateFactory.zoomBy(6f))

        // requestEach emits one Permission per requested permission, so this handler runs twice,
        // once for coarse and once for fine location.
        val act = this.act as Activity?
        RxPermissions(act!!)
            .requestEach(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe { permission: Permission ->
                if (permission.granted) { //用户已经同意该权限
                    val myLocationStyle = MyLocationStyle()
                    myLocationStyle.myLocationIcon(
                        BitmapDescriptorFactory
                            .fromResource(cn.velviren.amaplib.R.mipmap.icon_blue_dot)
                    )
                    myLocationStyle.radiusFillColor(act.getColor(android.R.color.transparent))
                    myLocationStyle.strokeWidth(0f)
                    // The subject is the constant 5, so only the branch calling myLocationType(6)
                    // ever runs.
                    when (5) {
                        0 -> myLocationStyle.myLocationType(0)
                        1 -> myLocationStyle.myLocationType(1)
                        2 -> myLocationStyle.myLocationType(2)
                        3 -> myLocationStyle.myLocationType(3)
                        4 -> myLocationStyle.myLocationType(4)
                        5 -> myLocationStyle.myLocationType(6)
                        6 -> myLocationStyle.myLocationType(7)
                        7 -> myLocationStyle.myLocationType(5)
                        else -> myLocationStyle.myLocationType(0)
                    }
                    mapView.map.myLocationStyle = myLocationStyle //设置定位蓝点的Style
                    // The built-in locate button stays hidden; recentering goes through
                    // ac_bus_info_lo instead.
                    mapView.map.uiSettings.isMyLocationButtonEnabled = false //设置默认定位按钮是否显示，非必需设置。
                    mapView.map.isMyLocationEnabled = true // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
                } else if (permission.shouldShowRequestPermissionRationale) { // 用户拒绝了该权限，没有选中『不再询问』
                    // Denied, but the system may still ask again later.
                    Toast.makeText(
                        act,
                        "由于没有定位权限,地图无法展示位置信息",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // Denied, and the system will not show the request again.
                    Toast.makeText(
                        act,
                        "由于拒绝访问定位权限,地图无法展示位置信息",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }

    /**
     * 调整视角
     */
    fun setCentral(lat: Double, lon: Double) {
        // Animates to the point at zoom 14, with bearing and tilt reset to 0, so the map ends up
        // north-up and flat.
        var updata = CameraUpdateFactory.newCameraPosition(CameraPosition.builder().apply {
            target(LatLng(lat, lon)) //设置地图中心点
            zoom(14f) //地图比例尺等级，在3到20之间取
            bearing(0f) //方向
            tilt(0f) //倾斜
        }.build())
        findViewById<MapView>(R.id.mapView).map.animateCamera(updata)
    }

    /**
     * 重写onResume方法,调用MapView的onResume方法
     */
    override fun onResume() {
        super.onResume()
        // The MapView has to follow the activity lifecycle, so each callback is forwarded to it.
        findViewById<MapView>(R.id.mapView)?.onResume()
    }

    /**
     * 重写onPause方法,调用MapView的onPause方法
     */
    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    /**
     * 重写onDestroy方法,调用MapView的onDestroy方法
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView)?.onDestroy()
    }
    /**
     * The saved MapView state is what onCreate hands back to mapView.onCreate when the activity is
     * rebuilt.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        //重写onSaveInstanceState方法,调用MapView的onSaveInstanceState方法
        findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }
}
