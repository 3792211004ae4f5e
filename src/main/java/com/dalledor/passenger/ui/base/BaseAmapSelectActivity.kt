/*
 * Implements a map screen for picking a pickup or drop-off point, with subclasses supplying the
 * area, search city and follow-up action through abstract hooks. onCreate runs initData, then
 * initBaseView (labels, bottom-sheet list, map setup), then initBaseClick. When the camera
 * settles, a nearby POI search takes the first POI. A district search and a reverse geocode then
 * fill poiItem, cityDistrict and addressAdcod, which the confirm button checks through
 * isAddressOpen before calling startNext or endNext. Typing in the title field replaces the list
 * with keyword results, and clearing it shows server history followed by recommended places for
 * the current area.
 */
package com.dalledor.passenger.ui.base

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.response
import cn.velviren.amaplib.util.defaultScheduler
import cn.velviren.amaplib.util.ioScheduler

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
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
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.event.InterCreateOrderOkBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.innerOrder.adapter.SearchAddressAdapter
import com.dalledor.passenger.utils.toRequestBody
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import kotlinx.android.synthetic.main.base_amap_select.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Subclasses must have initData ready before the base view setup, because initBaseView immediately
 * calls isStartAddress, initStartAddress and initTitleLeftText.
 */
abstract class BaseAmapSelectActivity : BaseActivity() {

    /**
     * Holds keyword search results; it is cleared and refilled on every search callback, so it
     * only reflects the latest one to return.
     */
    var mListAddress = ArrayList<SearchAddressBean>()
    /**
     * Backing list for addressAdapter, rebuilt by setHistoryAndRecoAddress as history entries
     * followed by recommended entries.
     */
    var mHistoryAndRecoAddress = ArrayList<SearchAddressBean>()

    /**
     * Null means not loaded yet; showHistoryAndReco treats null as the signal to fetch, and an
     * empty list as already requested.
     */
    var mHistoryAddress: ArrayList<SearchAddressBean>? = null
    var mRecoAddress: ArrayList<SearchAddressBean>? = null

    val addressAdapter by lazy { SearchAddressAdapter(mHistoryAndRecoAddress) }

    /**
     * Inflated without a parent, so the root layout params are not applied; full width and
     * wrap-content height are set here instead.
     */
    val headerView by lazy {
        layoutInflater.inflate(R.layout.item_baseamapselect_head, null, false).apply {
            this?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
    /**
     * Lazy because the synthetic sheet view exists only after setContentView has run in onCreate.
     */
    val bottom  by lazy { BottomSheetBehavior.from(baseac_amap_bottom_sheet) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_amap_select)
        // The map view must receive onCreate with the saved bundle before its map is used; the
        // later lifecycle methods forward the remaining callbacks.
        mapView.onCreate(savedInstanceState)
        isBaseMapZoomed = savedInstanceState != null
        initData()
        initBaseView()
        initBaseClick()
    }
    /**
     * These three are written together in the getPOIAddress callbacks and read by the confirm
     * button; poiItem and cityDistrict must both be non-null to continue.
     */
    var poiItem: PoiItem? = null
    var cityDistrict: DistrictItem? = null
    var addressAdcod: RegeocodeAddress? = null
    private var poiRequestId = 0
    private var isBaseMapZoomed = false


    //**********************************************自定义方法************************************************
    abstract fun initData()

    //基本点击
    private fun initBaseClick() {
        baseac_amap_title_black.onClick {
            setTitleBlack()
        }

        // Each text change starts a new asynchronous search. Empty text shows history and
        // recommendations instead, and this callback is not invoked.
        baseac_amap_title_search.setTextChangedListener {
            search(it.toString()) { list ->
                mListAddress.clear()
                mListAddress.addAll(list)
                addressAdapter.setData(mListAddress)
            }
        }
        baseac_amap_title_search.onClick { bottom.state = BottomSheetBehavior.STATE_EXPANDED }

        baseac_amap_title_search.setLeftClick { titleLeftOnClick() }

        baseac_amap_bottom_toTop.onClick { bottom.state = BottomSheetBehavior.STATE_EXPANDED }

        // With no selection a toast is shown; when isAddressOpen returns false nothing happens
        // here, so any feedback is left to the subclass.
        baseac_amap_bottom_next.onClick {
            if (poiItem != null && cityDistrict != null) {
                if (isAddressOpen(poiItem, cityDistrict, addressAdcod)) {
                    if (poiItem != null && cityDistrict != null) {
                        next(poiItem!!, cityDistrict!!)
                    }
                }

            } else {
                Toast.makeText(this@BaseAmapSelectActivity, "请选择位置地点", Toast.LENGTH_SHORT).show()
            }
        }

        baseac_amap_button_location.onClick {
            amapCamera(MyApplication.lat, MyApplication.lon)
        }

        // Moving the camera to the tapped entry triggers the camera listener, which starts a fresh
        // POI lookup for that spot; null coordinates fall back to the app's stored location.
        addressAdapter.setOnItemClickListener { view: View?, position: Int ->
            val bean = addressAdapter.getItemData(position)
            bean?.addressName?.let { baseac_amap_title_search.setText(it) }
            amapCamera(bean?.lat, bean?.lng)
            bottom.state = BottomSheetBehavior.STATE_HIDDEN
        }

        headerView.onClick {
            bottom.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    //初始化视图
    private fun initBaseView() {
        // Icon, hint and button labels switch between the pickup and drop-off wording.
        if (isStartAddress()) {
            baseac_amap_title_search.setLeftIcon(R.drawable.dot_round_169)
            baseac_amap_title_search.setHint("您从哪上车")
            baseac_amap_bottom_addressHint.text = "您将在此处上车："
            baseac_amap_bottom_next.text = "确认上车点"
        } else {
            baseac_amap_title_search.setLeftIcon(R.drawable.dot_round_fd8)
            baseac_amap_title_search.setHint("您从哪下车")
            baseac_amap_bottom_addressHint.text = "您将在此处下车："
            baseac_amap_bottom_next.text = "确认下车点"
        }

        addressAdapter.setHeaderView(headerView)
        // The collapsed peek height equals the height of the bottom address panel.
        bottom.peekHeight = baseac_amap_bottom.layoutParams.height
        // The sheet starts hidden and opens when the search field or the to-top control is tapped.
        bottom.state = BottomSheetBehavior.STATE_HIDDEN
        baseac_amap_title_search.setLeftText(initTitleLeftText())
        baseac_amap_bottom_recyclerView.background = null
        baseac_amap_bottom_recyclerView.layoutManager = LinearLayoutManager(this).apply {
            reverseLayout = false
            stackFromEnd = false
        }
        baseac_amap_bottom_recyclerView.adapter = addressAdapter
        baseac_amap_bottom_recyclerView.isNestedScrollingEnabled = false
        // Whenever the adapter reports empty data, the history and recommended list is shown
        // instead.
        addressAdapter.isDataNull {
            if (it) {
                showHistoryAndReco()
            }
        }
        initBaseMap()
    }

    //设置区划名
    open fun setAdName(isStart: Boolean): String = initTitleLeftText()

    //地图初始化
    private fun initBaseMap() {
        // A pickup screen with a known start point centers there; otherwise setMapCenter centers
        // on the first search hit for the area name.
        if (isStartAddress() && initStartAddress()!=null) {
            amapCamera(initStartAddress()?.latitude ?: 0.0, initStartAddress()?.longitude ?: 0.0)
        } else {
            setMapCenter()
        }

        mapView.map.apply {
            this.mapType = AMap.MAP_TYPE_NORMAL
            this.uiSettings.isZoomControlsEnabled = false
        }
        // zoomBy is relative, so it adds 6 levels to whatever zoom the map currently has.
        if (!isBaseMapZoomed) {
            isBaseMapZoomed = true
            mapView.map.moveCamera(CameraUpdateFactory.zoomBy(6f))
        }
        //获取当前位置
        RxPermissions(this).requestEach(
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ).subscribe { permission ->
            if (permission.granted) {
                mapView.map.myLocationStyle = MyLocationStyle().myLocationType(7)
                mapView.map.isMyLocationEnabled = true
            }
        }
        // onCameraChange fires repeatedly while the map moves and only resets the marker text; the
        // POI search runs once, when the change finishes.
        mapView.map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                mapGetPoi(true, cameraPosition)

            }

            override fun onCameraChange(cameraPosition: CameraPosition?) {
                mapGetPoi(false, cameraPosition)
            }
        })
    }

    //地图变化后的POI
    private fun mapGetPoi(isChangeFinish: Boolean, cameraPosition: CameraPosition?) {
        // Without a camera target there is nothing to look up.
        val latLng = cameraPosition?.target ?: return
        val requestId = ++poiRequestId
        if (isChangeFinish) {
            home_mark.setBootmShow()
            baseac_amap_bottom_address.text = getAddressTextHint()
            // Empty keyword, type and city combined with a search bound request any POIs within a
            // 1000 m radius of the map center, at most 10 of them.
            val query = PoiSearch.Query("", "", "").apply {
                pageSize = 10
            }
            val poiSearch = PoiSearch(this, query).apply {
                bound = PoiSearch.SearchBound(LatLonPoint(latLng.latitude, latLng.longitude), 1000)
            }
            val poiSubscriber = object : DisposableSubscriber<PoiResult>() {
                override fun onNext(t: PoiResult?) {
                    if (requestId != poiRequestId) return
                    getPOIAddress(t, latLng)
                }

                override fun onError(t: Throwable?) {
                    if (requestId != poiRequestId) return
                    getPOIAddress(null, latLng)
                }

                override fun onComplete() {
                }
            }
            // searchPOI blocks, so it runs on the IO scheduler, and the result is switched back
            // through defaultScheduler before views are touched. An exception becomes
            // Flowable.error and reaches onError, which clears the selection fields.
            Flowable.just(query)
                .ioScheduler()
                .flatMap {
                    try {
                        Flowable.just(poiSearch.searchPOI())
                    } catch (e: Exception) {
                        Flowable.error<PoiResult>(e)
                    }
                }
                .defaultScheduler()
                .subscribe(poiSubscriber)
        } else {
            home_mark.setNoText()
            baseac_amap_bottom_address.text = getAddressTextHint()
        }
    }


    //获取上下车起始点
    abstract fun initStartAddress(): LatLng?

    //获取搜索逆地理编译的城市编号
    abstract fun setAdCode(isStart: Boolean): String

    //初始化左侧的地点
    abstract fun initTitleLeftText(): String

    //左侧标题文字
    abstract fun getTitleLeftText(poiItem: PoiItem?, result: DistrictItem?): String

    //地点是否正确
    abstract fun isAddressOpen(poiItem: PoiItem?, result: DistrictItem?, address: RegeocodeAddress?): Boolean

    //左侧搜索需要设置的区划
    open fun initSearchLeftText(): String = initTitleLeftText()

    //寻找POI事件
    fun getPOIAddress(poi: PoiResult?, latLng: LatLng) {
        // The result can arrive after the activity's views are gone.
        if (home_mark == null) return
        val requestId = poiRequestId
        val isAdlist = poi?.pois
        // No POIs clears the selection, so the confirm button shows the toast until a later lookup
        // succeeds.
        if (isAdlist.isNullOrEmpty()) {
            home_mark.setText("暂无位置信息")
            baseac_amap_bottom_address.text = "暂无位置信息"
            poiItem = null
            cityDistrict = null
            return
        } else {
            // Only the first returned POI is used as the selection.
            val firstPoi = poi!!.pois[0]
            val cityName: String = firstPoi.cityName

            // A non-empty city name is resolved through a district search, and the first returned
            // district with level "city" becomes cityDistrict, which stays null if none matches.
            if (cityName.isNotEmpty()) {
                val districtSearch = DistrictSearch(this).apply {
                    setOnDistrictSearchListener(object : DistrictSearch.OnDistrictSearchListener {
                        override fun onDistrictSearched(result: DistrictResult?) {
                            val district = result?.district?.firstOrNull { it.level == "city" }
                            // The fields are assigned only after both the district search and the
                            // reverse geocode return, so poiItem and cityDistrict always change
                            // together.
                            getAdCode(latLng) { address ->
                                if (requestId != poiRequestId) return@getAdCode
                                addressAdcod = address
                                poiItem = firstPoi
                                cityDistrict = district
                                home_mark.setText(firstPoi.title)
                                baseac_amap_bottom_address.text = firstPoi.title
                            }
                        }
                    })
                }
                // subDistrict 3 asks for three levels of sub-districts under the matched city.
                val query = DistrictSearchQuery().apply {
                    keywords = cityName //传入关键字（如广州）
                    isShowBoundary = true //空间范围 boundary是否返回边界值
                    subDistrict = 3  //返回下级行政区的级数
                }
                districtSearch.query = query
                districtSearch.searchDistrictAsyn() //开始搜索
            } else {
                //根据经纬度获取地址
                getAdCode(latLng) { address ->
                    if (requestId != poiRequestId) return@getAdCode
                    addressAdcod = address
                    poiItem = firstPoi
                    cityDistrict = null
                    home_mark.setText(firstPoi.title)
                    baseac_amap_bottom_address.text = firstPoi.title
                }
            }
        }
    }

    //异步坐标转地址
    fun getAdCode(latLng: LatLng, next: (RegeocodeAddress?) -> Unit) {
        // Runs a reverse geocode within a 100 m radius using AMap coordinates and passes the
        // possibly null address to next; the result code is not checked.
        GeocodeSearch(this).apply {
            setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
                    next(result?.regeocodeAddress)
                }

                override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {
                }
            })
        }.getFromLocationAsyn(
            RegeocodeQuery(
                LatLonPoint(latLng.latitude, latLng.longitude),
                100f,
                GeocodeSearch.AMAP
            )
        )
    }

    //是上车还是下车
    abstract fun isStartAddress(): Boolean


    //回退标题
    open fun setTitleBlack() {
        finish()
    }

    //下一步
    abstract fun startNext(poiItem: PoiItem, result: DistrictItem)

    //下一步
    abstract fun endNext(poiItem: PoiItem, result: DistrictItem)

    //下一步
    fun next(poiItem: PoiItem, result: DistrictItem) {
        // Routes to the pickup or drop-off handler according to isStartAddress.
        if (isStartAddress()) {
            startNext(poiItem, result)
        } else {
            endNext(poiItem, result)
        }
    }

    //获取搜索码
    abstract fun getSearchCode(): String

    //查询
    fun search(searchText: String, next: (ArrayList<SearchAddressBean>) -> Unit) {
        // Empty text never calls next; it refreshes the history and recommended list instead.
        if (searchText.isEmpty()) {
            showHistoryAndReco()
        } else {
            // The keyword search is limited to the city from getSearchCode and returns the first
            // page of at most 9 results.
            val query = PoiSearch.Query(searchText, null, getSearchCode())
            query.pageSize = 9
            query.pageNum = 0
            val poiSearch = PoiSearch(this, query).apply {
                setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                    override fun onPoiSearched(result: PoiResult?, code: Int) {
                        val list = ArrayList<SearchAddressBean>()
                        // A null result or empty POI list still calls next with an empty list,
                        // which setMapCenter uses to fall back to the stored location.
                        result?.pois?.forEach {
                            list.add(SearchAddressBean().apply {
                                addressName = it.title
                                lat = it.latLonPoint.latitude
                                lng = it.latLonPoint.longitude
                            })
                        }
                        next(list)
                    }

                    override fun onPoiItemSearched(item: PoiItem?, code: Int) {
                    }
                })
            }
            poiSearch.searchPOIAsyn()
        }
    }

    //获取查询数据并显示默认数据与历史数据
    fun showHistoryAndReco() {
        // If both lists are loaded and the title's left text still equals initTitleLeftText, the
        // cached lists are reused; the adapter is only refreshed when the combined list is
        // non-empty.
        if (mHistoryAddress != null && mRecoAddress != null && initTitleLeftText() == baseac_amap_title_search.getLeftText()) {
            if (mHistoryAndRecoAddress.isNotEmpty()) {
                setHistoryAndRecoAddress()
            }
            return
        }
        // The history list is assigned before the request is sent, so later calls will not fetch
        // it again even if the request fails.
        if (mHistoryAddress == null) {
            if (mHistoryAddress == null) {
                mHistoryAddress = ArrayList()
            }
            getInterHistory {
                setHistoryAndRecoAddress()
            }
        }
        // Recommendations are refetched when the title's left text differs from the initial one,
        // for example after the area was changed.
        if (mRecoAddress == null || initTitleLeftText() != baseac_amap_title_search.getLeftText()) {
            if (mRecoAddress == null) {
                mRecoAddress = ArrayList()
            }
            // The area name from setAdName is used as the search keyword, and its POI results
            // become the recommendations.
            search(setAdName(isStartAddress())) {
                mRecoAddress?.clear()
                mRecoAddress?.addAll(it)
                setHistoryAndRecoAddress()
            }
        }
    }

    //标题左侧点击
    abstract fun titleLeftOnClick()

    /**
     * 历史地点
     */
    fun getInterHistory(next: () -> Unit) {
        // Type "0" requests pickup history and "1" drop-off history; a null response body becomes
        // an empty list.
        Api.get()
            .post(
                "passenger/order/inter/history/record",
                mapOf("type" to if (isStartAddress()) "0" else "1").toRequestBody()
            )
            .response<ArrayList<SearchAddressBean>>(this) {
                mHistoryAddress?.clear()
                mHistoryAddress?.addAll(it ?: ArrayList())
                next()
            }

    }

    /**
     * Fills mRecoAddress only; the adapter is not refreshed until setHistoryAndRecoAddress runs.
     */
    fun setRecoAddressList(searchText: String) {
        search(searchText) {
            if (mRecoAddress == null) {
                mRecoAddress = ArrayList()
            }
            mRecoAddress?.clear()
            mRecoAddress?.addAll(it)
        }
    }

    fun getAddressTextHint(): String = if (isStartAddress()) {
        "正在获取上车点"
    } else {
        "正在获取下车点"
    }


    /**
     * Rebuilds the combined list with history first, then recommendations, and hands the same list
     * instance back to the adapter.
     */
    fun setHistoryAndRecoAddress() {
        mHistoryAndRecoAddress.clear()
        if (mHistoryAddress != null) {
            mHistoryAndRecoAddress.addAll(mHistoryAddress!!)
        }
        if (mRecoAddress != null) {
            mHistoryAndRecoAddress.addAll(mRecoAddress!!)
        }
        addressAdapter.setData(mHistoryAndRecoAddress)
    }

    //获取起始点
    open fun setMapCenter() {
        // Searches for the area name and centers on the first hit; with no hits it centers on
        // MyApplication.lat and MyApplication.lon.
        search(initSearchLeftText()) {
            if (it.isEmpty()) {
                amapCamera(MyApplication.lat, MyApplication.lon)
            } else {
                amapCamera(it[0].lat, it[0].lng)
            }
        }
    }

    //移动地图
    fun amapCamera(lat: Double?, lng: Double?) {
        // Animates only the map center, keeping the current zoom; each null coordinate is replaced
        // separately by the stored app location.
        mapView.map.animateCamera(
            CameraUpdateFactory.changeLatLng(
                LatLng(
                    lat ?: MyApplication.lat,
                    lng ?: MyApplication.lon
                )
            )
        )
    }


    /**
     * Map view lifecycle calls mirror the activity's, so the map resumes, pauses and releases
     * together with the screen.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        // Forwards the outgoing state bundle to the map view so it can restore through
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Sticky, so an order-created event that was posted before this subscriber registers still
     * closes the screen once it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun closeActivity(bean: InterCreateOrderOkBean) {
        finish()
    }

    /**
     * Any returned result, whatever its codes, reruns initData and initBaseView, which reapplies
     * labels and adapter setup, sets a new camera listener and requests location permissions
     * again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initData()
        initBaseView()
    }

    /**
     * Adds no behaviour and defers all key handling to the base activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }
}
