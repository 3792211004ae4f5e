/*
 * Runs the passenger home screen: an AMap map with a draggable centre marker, a bottom sheet whose
 * ViewPager holds the service tabs, a floating "order in progress" view, and the announcement,
 * marquee, coupon and advert requests. On first visibility initView, initData and initClick run in
 * that order. Loading waits for a LocationBean addressed to this class; getLocation then asks for
 * permissions and requests the tabs and the rest. Moving the map runs mapGetPoi, then a POI
 * search, getPOIAddress and a district search; the open-city checks end in setMarkText and a
 * sticky MapPoiAddressBean. The fields pageAdapter, isMapLocation, the two mark texts and
 * mapPoi_inner hold the state these steps share.
 */
package com.dalledor.passenger.ui.main.fragment

import android.Manifest
import android.content.Intent
import android.graphics.PixelFormat
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import biz.laenger.android.vpbs.BottomSheetUtils
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior
import cn.kt.baselib.easy_float.EasyFloat
import cn.kt.baselib.easy_float.enums.ShowPattern
import cn.kt.baselib.easy_float.enums.SidePattern
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.*
import cn.kt.baselib.widget.TextDrabaleView
import cn.velviren.amaplib.naviUtils.DensityUtils
import cn.velviren.amaplib.util.ioScheduler
import cn.velviren.amaplib.util.defaultScheduler as ampDefaultScheduler
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.district.DistrictItem
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.HomeLocationBean
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.StartLoginBean
import com.dalledor.passenger.models.event.AuthenticationBean
import com.dalledor.passenger.models.event.HeadImageBean
import com.dalledor.passenger.models.event.LocationBean
import com.dalledor.passenger.models.event.MapPoiAddressBean
import com.dalledor.passenger.models.event.OpenleftBean
import com.dalledor.passenger.models.event.StartSerchAddressBean
import com.dalledor.passenger.models.event.UserLogoutBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.agentDriving.activity.AgentDrivingMainActivity
import com.dalledor.passenger.ui.bus.BusSelectCityActivity
import com.dalledor.passenger.ui.coupon.activity.GetCouponActivity
import com.dalledor.passenger.ui.main.MessageActivity
import com.dalledor.passenger.ui.main.adapter.HomeFragmentAdapter
import com.dalledor.passenger.ui.main.adapter.HomeTabAdapter
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import com.dalledor.passenger.ui.main.fragment.home.InnerFragment
import com.dalledor.passenger.ui.main.fragment.home.InterFragment
import com.dalledor.passenger.ui.main.fragment.home.IsRunOrderUtils
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.InterCityOpenUtlis
import com.dalledor.passenger.utils.SecurityTextUtils
import com.dalledor.passenger.utils.toRequestBody
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.fragment_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity

class HomeFragment : BaseFragment(), AMap.OnMyLocationChangeListener {

    override fun contentViewId(): Int = R.layout.fragment_main

    override fun initAcCreated(savedInstanceState: Bundle?) {
        // The AMap MapView must get onCreate with the saved state before any map or camera call;
        // initView and initMap come later, in onFirstVisibleToUser.
        mapView.onCreate(savedInstanceState)
        initEventBus()
    }

    /**
     * The order matters: initView creates the map settings and the float builder, and sizes the
     * bottom sheet. initData may call getLocation at once, and that path reads pageAdapter and the
     * float. initClick registers listeners on views that initView has already laid out.
     */
    override fun onFirstVisibleToUser() {
        initView()
        initData()
        initClick()
    }

    override fun onVisibleToUser() {
        // Runs on each later visibility so the running-order state, and with it the float, stays
        // current after the user returns from other screens.
        getRunOrder()
    }

    private fun initData() {
        // Without a city code the location fix has not arrived yet, so the fragment registers for
        // a location event under its class name. That event later reaches getLocation. Otherwise
        // it calls getLocation directly with the same class-name tag, so the tag check there
        // passes.
        if (MyApplication.cityCode.isNullOrEmpty()) {
            MyApplication.instance?.addLocationEvent(getClassName(this@HomeFragment))
        } else {
            getLocation(LocationBean(null, getClassName(this@HomeFragment)))
        }
        // The open inner-city and inter-city lists are cached on MyApplication and fetched only
        // when empty. isCityGet and isInterCityGet repeat the same check in case these requests
        // have not finished when the map is dragged.
        if (MyApplication.openCityList.isNullOrEmpty()) {
            Api.get().post("passenger/order/inner/city/list", mapOf())
                    .defaultScheduler()
                    .subscribe(CityOpenSubscriber(true, this, true, this, true))
        }
        if (MyApplication.interCityList.isNullOrEmpty()) {
            Api.get().post("passenger/order/inter/city/list", mapOf())
                    .defaultScheduler()
                    .subscribe(InterCityOpenSubscriber(true, this, true, this, true))
        }
        getRunOrder()
    }

    /**
     * 网络请求
     * 获取首页tab
     */
    private fun getOpenFragment() {
        // Runs once per adapter: when pageAdapter is already set, nothing happens. A cached
        // homeTabList is reused without a request. Otherwise the tab order for the current area
        // code is fetched, and the subscriber is given this fragment.
        if (pageAdapter == null) {
            if (MyApplication.homeTabList.isNullOrEmpty()) {
                Api.get().post("passenger/displayOrder/passengerSelectDisplayOrder", mapOf(
                        "areaCode" to MyApplication.adCody,
                        "type" to 2
                ).toRequestBody())
                        .defaultScheduler()
                        .subscribe(OpenFragmentSubscriber(true, this, true, this, true, this, this))
            } else {
                setAdapterData(HomeFragmentAdapter(childFragmentManager, MyApplication.homeTabList))
            }

        }
    }


    // 设置tab数据
    fun setAdapterData(adapter: HomeFragmentAdapter) {
        // Copies the tab titles into the shared list before building HomeTabAdapter, so the tab
        // strip and the pager show the same titles in the same order.
        tabListStr.clear()
        tabListStr.addAll(adapter.mStrList)
        pageAdapter = adapter
        homeTabAdapter = HomeTabAdapter(tabListStr)
        // With zero tabs the ViewPager and the tab strip are never set up. mViewPager then has no
        // adapter, and showFragmentBack(true) shows the not-open-city view instead.
        if (adapter.count != 0) {
            initViewPage()
            initBottomTab(adapter)
        }
        // 判断是否开通城市
        showFragmentBack(adapter.count == 0)
        // 判断是否显示悬浮框
        setRunOrderViewShow()
    }

    //  未开通城市
    fun showFragmentBack(isShow: Boolean) {
        // isShow is true only when the tab adapter is empty.
        if (isShow) {
            home_bottom_datanull.visible()
        } else {
            home_bottom_datanull.gone()
        }
    }

    //  公告
    fun initAnnouncement() {
        // Station "2" is sent as a string together with the current city code. The result goes to
        // AnnouncementSubscriber, which also receives this fragment.
        Api.get().post("passenger/announcement/show", mapOf(
                "station" to "2",
                "cityCode" to MyApplication.cityCode
        ).toRequestBody())
                .defaultScheduler()
                .subscribe(AnnouncementSubscriber(true, this, true, this, true, this))
    }

    // 广告
    private fun getAdvertising() {
        Api.get().post("passenger/activity/customer/show", mapOf(
                "station" to "2",
                "cityCode" to MyApplication.cityCode
        ).toRequestBody())
                .defaultScheduler()
                .subscribe(AdvertisingSubscriber(true, this, true, this, true))
    }

    var tabListStr = arrayListOf<String>()
    var homeTabAdapter: HomeTabAdapter? = null
    var pageAdapter: FragmentPagerAdapter? = null

    /**
     * 初始化ViewPager
     */
    private fun initViewPage() {
        // A limit of 3 keeps up to three pages on each side of the current one alive, so switching
        // tabs does not rebuild the inner and inter fragments or lose their state.
        mViewPager.offscreenPageLimit = 3
        mViewPager.adapter = pageAdapter
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Only for page index 2 does the listener look for a direct NestedScrollView child
                // of the pager and turn off its nested scrolling. The other pages are left
                // unchanged.
                if (position == 2) {
                    val nestedScrollView = (mViewPager.children.find { it is NestedScrollView } as? NestedScrollView)
                    nestedScrollView?.isNestedScrollingEnabled = false
                }
            }
        })
    }

    //  TabLay数据等初始化
    private fun initBottomTab(adapter: HomeFragmentAdapter) {
        home_bottom_tab.setAdapter(homeTabAdapter)
        // Indexes listed in noClicks open a separate activity and leave the pager page unchanged.
        // All other indexes switch the page.
        home_bottom_tab.setOnClickListener(adapter.noClicks) {
            if (adapter.noClicks?.contains(it) == true) {
                when (adapter.mBeanList[it].displayOrderType) {
                    4 -> {
                        // 巴士打车
                        startActivity<BusSelectCityActivity>()
                    }
                    5 -> {
                        // Agent driving needs a login: an empty or missing token posts a sticky
                        // StartLoginBean instead of opening the screen.
                        val token = MMKV.defaultMMKV().getString(Const.token, "")
                        if (!token.isNullOrEmpty()) {
                            startActivity<AgentDrivingMainActivity>()
                        } else {
                            startLogin()
                        }
                    }
                }
            } else {
                // Tab type 4 hides the advert, locks the sheet and forces it fully open. Any other
                // type shows the advert again and makes the sheet draggable. The float and the
                // mark text are then updated for the new page.
                if (adapter.mBeanList[it].displayOrderType == 4) {
                    home_bottom_adv.gone()
                    bottom.draggable = false
                    bottom.state = ViewPagerBottomSheetBehavior.STATE_EXPANDED
                } else {
                    home_bottom_adv.visible()
                    bottom.draggable = true
                }
                mViewPager.currentItem = it
                setRunOrderViewShow()
            }
        }
    }

    override fun onMyLocationChange(location: Location?) {
        // Only the first location fix is used. The listener removes itself, centres the camera
        // there and clears isMapLocation. Clearing it enables the drag POI lookups in initMap. A
        // null location falls back to the app-wide lat/lon.
        if (isMapLocation) {
            if (mapView != null) {
                mapView.map.removeOnMyLocationChangeListener(this)
            }
            isMapLocation = false
            mapView.map.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(location?.latitude
                    ?: MyApplication.lat, location?.longitude ?: MyApplication.lon)))
        }
    }

    /**
     * Stays true until the first fix in onMyLocationChange. While true, camera moves start no POI
     * search, so the first animation to the user's position triggers no lookup.
     */
    var isMapLocation = true    // 地图定位
    private fun initMap() {
        val map = mapView.map
        map.mapType = AMap.MAP_TYPE_NORMAL
        val mapUI = map.uiSettings
        mapUI.isZoomControlsEnabled = false
        // Zooms in by six levels from the default camera. The later changeLatLng calls move only
        // the centre and keep this zoom.
        mapView.map.moveCamera(CameraUpdateFactory.zoomBy(6.0f))
        mapView.map.setOnMyLocationChangeListener(this)
        mapView.map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(p0: CameraPosition?) {
                // onCameraChange fires repeatedly during a drag and onCameraChangeFinish once at
                // the end. Both go to mapGetPoi with a flag that says which one fired.
                if (!isMapLocation) {
                    mapGetPoi(true, p0)
                }
            }

            override fun onCameraChange(p0: CameraPosition?) {
                if (!isMapLocation) {
                    mapGetPoi(false, p0)
                }
            }
        })
    }

    // 地图拖动获取地址
    private fun mapGetPoi(isChangeFinish: Boolean, p0: CameraPosition?) {
        // A missing target means there is no position to search around, so both the marker update
        // and the search are skipped.
        if (p0?.target == null) return
        if (isChangeFinish) {
            // 停止拖动
            home_mark.setBootmShow()
            activity?.let {
                // The keyword and type are empty, so the search returns any POI within 1000 m of
                // the camera centre, with at most 10 per page. The search runs on the IO
                // scheduler, and MapPoiSubscriber gets the result back on the main thread.
                val query = PoiSearch.Query("", "", "")
                query.pageSize = 10
                val searchPoi = PoiSearch(it, query)
                searchPoi.bound = PoiSearch.SearchBound(LatLonPoint(p0.target.latitude, p0.target.longitude), 1000)
                val poiResultSubscriber = MapPoiSubscriber(p0.target, this, isChangeFinish)
                Flowable.just(query)
                        .ioScheduler()
                        .flatMap(PoiSearchFunction(searchPoi))
                        .ampDefaultScheduler()
                        .subscribe(poiResultSubscriber)
            }
        } else {
            // While dragging, only the marker text is cleared. No search runs until the drag ends.
            home_mark.setNoText()
        }
    }


    // 根据POI结果查询所在城市
    fun getPOIAddress(poi: PoiResult?, latLng: LatLng) {
        // The synthetic view lookup gives null once the fragment's view is gone, for example when
        // a slow POI search returns after onDestroyView. In that case the result is dropped.
        home_mark ?: return
        // No POIs, or a first POI without a city name, both show "暂无位置信息" and post ISPOS_NOADD_ALL
        // through eventPost. That also stores the result in mapPoi_inner.
        if (poi?.pois.isNullOrEmpty()) {
            home_mark.setText("暂无位置信息")
            eventPost(MapPoiAddressBean(poiItem = null, isPoiType = MapPoiAddressBean.IsPoiType.ISPOS_NOADD_ALL))
        } else {
            activity?.let {
                if (poi?.pois!![0].cityName.isNotEmpty()) {
                    val districtSearch = DistrictSearch(it)
                    // Only the first POI is used. Its city name is the keyword, with boundaries
                    // and three sub-levels requested. PoiDistrictListener gets the activity, the
                    // "city" string, the whole POI result and this fragment.
                    districtSearch.setOnDistrictSearchListener(PoiDistrictListener(it, "city", poi, this))
                    val query = DistrictSearchQuery()
                    query.keywords = poi.pois[0].cityName
                    query.isShowBoundary = true
                    query.subDistrict = 3
                    districtSearch.query = query
                    districtSearch.searchDistrictAsyn()
                } else {
                    home_mark.setText("暂无位置信息")
                    eventPost(MapPoiAddressBean(poiItem = null, isPoiType = MapPoiAddressBean.IsPoiType.ISPOS_NOADD_ALL))
                }
            }
        }
    }


    // 拖动后是否开通城际
    fun isInterCityGet(itPoi: PoiResult, result: DistrictItem) {
        // When the inter-city list has not loaded yet, it is fetched first, and
        // InterCityGetSubscriber gets the POI and district. Otherwise the check runs at once on
        // the cached list.
        if (MyApplication.interCityList.isNullOrEmpty()) {
            Api.get().post("passenger/order/inter/city/list", mapOf())
                    .defaultScheduler()
                    .subscribe(InterCityGetSubscriber(true, this, true, this, true, this, itPoi, result))
        } else {
            isInterCityOpen(itPoi, result)
        }
    }

    /**
     * Holds the last marker text from the inter-city check. setMarkText() shows it only while an
     * InterFragment page is current.
     */
    var interMarkText = ""

    fun isInterCityOpen(itPoi: PoiResult, result: DistrictItem) {
        activity?.let {
            // Reverse-geocodes the first POI's coordinates within 100 m, using AMap coordinates.
            // The open-area test then uses the resulting structured address, not the POI's own
            // fields.
            val latLng = LatLng(itPoi.pois[0].latLonPoint.latitude, itPoi.pois[0].latLonPoint.longitude)
            val geocoderSearch = GeocodeSearch(it)
            geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, p1: Int) {
                    // Any code other than 1000 is only logged. The marker text and the sticky
                    // event are then left as they were, so the previous inter-city state stays
                    // visible.
                    if (p1 == 1000) {
                        if (InterCityOpenUtlis.isThisAddOpen(regeocodeResult?.regeocodeAddress)) {
                            // A non-null county from InterCityOpenUtlis means the spot is served:
                            // the POI title becomes the marker text and the county goes into the
                            // event. A null county or a closed address shows "当前区域未开通".
                            val isCast = InterCityOpenUtlis.getInterCounty(regeocodeResult?.regeocodeAddress)
                            if (isCast != null) {
                                setMarkText(1, itPoi.pois[0].title)
                                // These inter-city results are posted directly, not through
                                // eventPost, so mapPoi_inner keeps only the last inner-city or
                                // no-address result.
                                EventBus.getDefault().postSticky(MapPoiAddressBean(itPoi.pois[0], isCast, MapPoiAddressBean.IsPoiType.ISPOS_OKADD_INTER))
                            } else {
                                setMarkText(1, "当前区域未开通")
                                EventBus.getDefault().postSticky(MapPoiAddressBean(itPoi.pois[0], MapPoiAddressBean.IsPoiType.ISPOS_NOOPEN_INTER))
                            }
                        } else {
                            EventBus.getDefault().postSticky(MapPoiAddressBean(poiItem = null, isPoiType = MapPoiAddressBean.IsPoiType.ISPOS_NOOPEN_INTER))
                            setMarkText(1, "当前区域未开通")
                        }
                    } else {
                        this.log("逆地理查询失败 code = $p1")
                    }
                }

                override fun onGeocodeSearched(regeocodeResult: GeocodeResult?, p1: Int) {
                    this.log("逆地理查询 result = $regeocodeResult   code = $p1")
                    if (InterCityOpenUtlis.isThisAddOpen(null)) {
                        val isCast = InterCityOpenUtlis.getInterCounty(null as PoiItem?)
                        if (isCast != null) {
                            setMarkText(1, itPoi.pois[0].title)
                            EventBus.getDefault().postSticky(MapPoiAddressBean(itPoi.pois[0], isCast, MapPoiAddressBean.IsPoiType.ISPOS_OKADD_INTER))
                        } else {
                            setMarkText(1, "当前区域未开通")
                            EventBus.getDefault().postSticky(MapPoiAddressBean(itPoi.pois[0], MapPoiAddressBean.IsPoiType.ISPOS_NOOPEN_INTER))
                        }
                    } else {
                        EventBus.getDefault().postSticky(MapPoiAddressBean(poiItem = null, isPoiType = MapPoiAddressBean.IsPoiType.ISPOS_NOOPEN_INTER))
                        setMarkText(1, "当前区域未开通")
                    }
                }
            })
            val latLonPoint = LatLonPoint(latLng.latitude, latLng.longitude)
            val query = RegeocodeQuery(latLonPoint, 100f, GeocodeSearch.AMAP)
            geocoderSearch.getFromLocationAsyn(query)
        }
    }

    // 拖动后是否开通国内
    fun isCityGet(itPoi: PoiResult?, result: DistrictItem) {
        // Same lazy-load pattern as isInterCityGet. When the cached list is present, itPoi must be
        // non-null and hold at least one POI, because the first one is passed on with a non-null
        // assertion.
        if (MyApplication.openCityList.isNullOrEmpty()) {
            Api.get().post("passenger/order/inner/city/list", mapOf())
                    .defaultScheduler()
                    .subscribe(CityGetSubscriber(true, this, true, this, true, this, itPoi, result))
        } else {
            isCityOpen(itPoi!!.pois[0], result)
        }
    }

    /**
     * Holds the last marker text from the inner-city check. setMarkText() shows it only while an
     * InnerFragment page is current.
     */
    var innerMarkText = ""

    // 直辖市区县编码对应的省级编码
    private val cityMap = mapOf(
            "110100" to "110000", "110200" to "110000",
            "120100" to "120000", "120200" to "120000",
            "310100" to "310000", "310200" to "310000",
            "500100" to "500000", "500200" to "500000"
    )

    fun isCityOpen(adName: PoiItem, result: DistrictItem) {
        // Each open-city entry and the district's adcode go through cityMap before they are
        // compared. For example, a list code "110100" and a district adcode "110000" both become
        // "110000" and match.
        MyApplication.openCityList?.forEach { adTBean ->
            adTBean.data?.forEach {
                val cityCode = when {
                    cityMap.containsKey(it.code) -> cityMap[it.code] ?: error("cityCode")
                    else -> it.code
                }
                val resultAdcode: String = result.adcode
                val adcode = when {
                    cityMap.containsKey(resultAdcode) -> cityMap[resultAdcode] ?: error("cityCode")
                    else -> resultAdcode
                }
                // The return inside the inline forEach leaves isCityOpen itself, so only the first
                // matching city is posted. The not-open branch below runs only when nothing
                // matched, including when openCityList is null.
                if (cityCode == adcode) {
                    setMarkText(type = 0, markText = "${adName.title}")
                    eventPost(MapPoiAddressBean(adName, it, MapPoiAddressBean.IsPoiType.ISPOS_OKADD))
                    return
                }
            }
        }
        setMarkText(type = 0, markText = "当前区域未开通")
        eventPost(MapPoiAddressBean(poiItem = null, isPoiType = MapPoiAddressBean.IsPoiType.ISPOS_NOOPEN))
    }


    // 覆盖物文字
    fun setMarkText(type: Int, markText: String) {
        // Type 0 is the inner-city text and type 1 the inter-city text. Both are stored every time
        // but shown only when the current page is of the matching kind, so a late result for the
        // other tab does not overwrite the visible marker.
        when (type) {
            0 -> {
                innerMarkText = markText
                if (pageAdapter?.getItem(mViewPager.currentItem) is InnerFragment) {
                    setMarkText()
                }
            }
            1 -> {
                interMarkText = markText
                if (pageAdapter?.getItem(mViewPager.currentItem) is InterFragment) {
                    setMarkText()
                }
            }
        }
    }

    // 显示覆盖物文字
    fun setMarkText() {
        // When the current page is neither kind, the marker keeps its current text.
        if (pageAdapter?.getItem(mViewPager.currentItem) is InterFragment) {
            home_mark.setText(interMarkText)
        } else if (pageAdapter?.getItem(mViewPager.currentItem) is InnerFragment) {
            home_mark.setText(innerMarkText)
        }
    }

    /**
     * 获取跑马灯数据
     */
    fun initSecurityText() {
        // When the cached list is empty, the request's subscriber receives smbList and this
        // fragment. Otherwise the cache is copied into smbList and bound here. An empty copy hides
        // the marquee.
        hone_security_text?.isShowSecurity(true)
        context?.let {
            val sortMarqueeAdapter: SortMarqueeAdapter
            val smbList = arrayListOf<SafetyMessageBean>()
            if (SecurityTextUtils.get().mSecurityTextList.isNullOrEmpty()) {
                Api.get().post("passenger/message/customer/show", mapOf(
                        "station" to "2",
                        "cityCode" to MyApplication.cityCode
                ).toRequestBody())
                        .defaultScheduler()
                        .subscribe(SecurityTextSubscriber(true, this, true, this, true, it, smbList, this))
            } else {
                SecurityTextUtils.get().mSecurityTextList?.forEach {
                    smbList.add(it)
                }
                val isblock = smbList.isNotEmpty()
                sortMarqueeAdapter = SortMarqueeAdapter(it, smbList)
                if (isblock) {
                    hone_security_text.visible()
                    hone_security_text.setAdapter(sortMarqueeAdapter)
                    hone_security_text.requestLayout()
                    // The click listener gets the same adapter instance that was just set on the
                    // view, so it sees the same list as the marquee.
                    sortMarqueeAdapter.setOnItemClickListener(SecurityTextItemClickListener(sortMarqueeAdapter, this))
                } else {
                    hone_security_text.gone()
                }
            }
        }
    }

    //获取公告
    fun initBulletin() {
        Api.get().post("passenger/bulletin/customer/show", mapOf(
                "station" to "2"
        ).toRequestBody())
                .defaultScheduler()
                .subscribe(BulletinSubscriber(true, this, true, this, true, this))
    }


    // 网络提示浮层
    fun addNetWork() {
        activity?.let {
            val window = it.window
        }
        val networkView = View.inflate(activity, R.layout.ac_networkhint, null)
        // The inflated hint is added straight to the activity's WindowManager at the top centre.
        // It is neither focusable nor touch-modal, so touches outside it still reach the activity.
        val layoutParam = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 0, PixelFormat.TRANSPARENT)
        layoutParam.flags = (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        layoutParam.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        layoutParam.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        activity?.windowManager?.addView(networkView, layoutParam)
    }

    // 正在进行订单悬浮框
    var float: EasyFloat.Builder? = null
    /**
     * Both show/hide and getFloatView look up the float by this tag, and onDestroy dismisses it by
     * the same tag.
     */
    var TAG_FLOAT = "EASY_FLOAT"

    // 设置正在进行订单悬浮框的显示
    fun setRunOrderViewShow() {
        // With no adapter or zero tabs, nothing is done, because getItem on the current index
        // needs at least one page.
        if (pageAdapter == null || pageAdapter?.count == 0) return
        if (pageAdapter?.getItem(mViewPager.currentItem) is InterFragment
                || pageAdapter?.getItem(mViewPager.currentItem) is InnerFragment) {
            // The float is shown only on inner or inter pages while either running-order flag is
            // true. EasyFloat.show only reveals an existing float, so the builder's show() creates
            // it the first time. Every other case hides it.
            if (runOrderUtils.orderingInter == true || runOrderUtils.orderingInner == true) {
                float?.let {
                    EasyFloat.show(activity, TAG_FLOAT)
                    if (!EasyFloat.isShow(TAG_FLOAT)) {
                        it.show()
                    }
                }
            } else {
                EasyFloat.hide(TAG_FLOAT)
            }
        } else {
            EasyFloat.hide(TAG_FLOAT)
        }
        // The marker text is refreshed here as well, because a tab switch changes whether the
        // inner or the inter text applies.
        setMarkText()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        // The MapView is paused before super.onPause, the reverse of onResume, so the map stops
        // before the fragment does.
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The MapView is destroyed with the view, not the fragment, because the synthetic mapView
        // belongs to the view that is being torn down.
        mapView?.onDestroy()
        super.onDestroyView()
    }

    // 移除悬浮框
    override fun onDestroy() {
        // The float is owned by the activity's window, not the fragment's view, so it is dismissed
        // only when the fragment itself is destroyed.
        EasyFloat.dismiss(tag = TAG_FLOAT)
        super.onDestroy()
    }

    // bottomSheet控制
    val bottom: ViewPagerBottomSheetBehavior<View> by lazy {
        // Lazy, so the behavior is created on first access, which happens in initView when
        // peekHeight is set. Later uses in the tab and click handlers reuse the same instance.
        BottomSheetUtils.setupViewPager(mViewPager)
    }

    private fun initView() {
        // The collapsed sheet shows 40% of the screen plus 64dp. For example, a 2000px screen at
        // density 2 gives 800 + 128 = 928px. The location icon and the marquee icon sit just above
        // it: 928 - 100 = 828px. The marquee text uses 13+38dp instead of 14+36dp, so it sits 2px
        // lower.
        context?.let { screenHeight(it) }?.let { height ->
            bottom.peekHeight = this.dip(64) + ((height * 0.4).toInt())
            val param: RelativeLayout.LayoutParams = home_icon_location.layoutParams as RelativeLayout.LayoutParams
            param.bottomMargin = ((height * 0.4).toInt()) + this.dip(64) - this.dip(14 + 36)
            home_icon_location.layoutParams = param
            val params: RelativeLayout.LayoutParams = hone_security_text.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = ((height * 0.4).toInt()) + this.dip(64) - this.dip(13 + 38)
            hone_security_text.layoutParams = params
            val paramsa: RelativeLayout.LayoutParams = hone_security_icon.layoutParams as RelativeLayout.LayoutParams
            paramsa.bottomMargin = ((height * 0.4).toInt()) + this.dip(64) - this.dip(14 + 36)
            hone_security_icon.layoutParams = paramsa
        }
        home_icon_service.onClick {
            val rechargePhone = MyApplication.instance?.mAppBaseData?.customerService
            // The customer-service number from the app data is used, with the string resource as
            // the fallback when it is null.
            callPhone(this@HomeFragment, rechargePhone ?: resources.getString(R.string.service_phone), true, PhoneBean(PhoneTypeEnum.SERVICE_PHONE))
        }
        // The saved avatar URI is shown first. setHeadImage replaces it when a HeadImageBean with
        // a non-empty image arrives.
        item_adc_icon.setImageURI(MMKV.defaultMMKV().getString("${Const.avatar}", "") ?: "")
        initMap()   // 地图
        initBulletin()  //公告
        initMessageView()   // 悬浮框
    }

    // 初始化悬浮框
    fun initMessageView() {
        val width = screenWidth(this)
        val height = screenHeight(this)
        // The float starts 145dp in from the right edge and at about 78% of the screen height. The
        // height is integer-divided by 3 before the factor, so 2000px gives 666 * 2.35 = 1565px.
        // Width 1080 at density 2 gives 1080 - 290 = 790px.
        val marginRight = width - DensityUtils.dp2px(context, 145f)
        val marginTop = (height / 3 * 2.35).toInt()
        // Only the builder is prepared here, with nothing shown. setRunOrderViewShow shows it when
        // an order is running. float stays null if there is no activity yet, and then the float is
        // never shown.
        float = activity?.let {
            EasyFloat.with(it)
                    // 设置浮动View
                    .setLayout(R.layout.view_main_message, MessageViewClickListener(this@HomeFragment, marginRight, marginTop))
                    // 设置浮动View显示类型
                    .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
                    // 设置吸附方式
                    .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                    // 设置浮动View的标签，用于后续view的获取和remove
                    .setTag(TAG_FLOAT)
                    // 设置浮动View的位置
                    .setLocation(marginRight, marginTop)
                    // 设置浮动View是否可拖拽
                    .setDragEnable(true)
                    // 设置浮动View内的editText是否可编辑
                    .hasEditText(false)
                    // 设置布局变化时的对齐方向
                    .setLayoutChangedGravity(Gravity.END)
        }

    }

    // 将浮动框贴靠屏幕右侧
    fun setFloat() {

        val floatView = EasyFloat.getFloatView(TAG_FLOAT)
        // The float's measured width is used when it exists, with 145dp as the fallback, so the
        // float's right edge lines up with the screen edge. It is moved only while showing, and
        // the vertical position is the same one used in initMessageView.
        val marginone = screenWidth(this) - (floatView?.width
                ?: DensityUtils.dp2px(context, 145f))
        if (EasyFloat.isShow(TAG_FLOAT)) {
            EasyFloat.updateFloat(TAG_FLOAT, marginone, (screenHeight(this) / 3 * 2.35).toInt())
        }
    }

    fun startLogin() {
        EventBus.getDefault().postSticky(StartLoginBean())
    }

    /**
     * 页面点击事件
     */
    val AC_USERCERTIFICATION = 1004
    private fun initClick() {
        item_adc_icon.onClick {
            //判断是否登录 如果没登录就跳转到登录
            val token = MMKV.defaultMMKV().getString(Const.token, "")
            val isLogin = !token.isNullOrEmpty()
            // A logged-in user opens the side menu through a non-sticky event. Otherwise a sticky
            // StartLoginBean is posted, which stays available to a subscriber that registers
            // later.
            if (isLogin) {
                // 打开侧滑
                EventBus.getDefault().post(OpenleftBean())
            } else {
                startLogin()
            }
        }
        ac_tv_left.onClick {
            bottom.state = ViewPagerBottomSheetBehavior.STATE_COLLAPSED
        }
        backtop.onClick {
            bottom.state = ViewPagerBottomSheetBehavior.STATE_EXPANDED
        }
        home_icon_location.onClick {
            mapView.map.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(MyApplication.lat, MyApplication.lon)))
        }
        home_mark.onClick {
            val token = MMKV.defaultMMKV().getString(Const.token, "")
            val isLogin = !token.isNullOrEmpty()
            if (isLogin) {
                // The search opened depends on the current page type. Other page types do nothing
                // even when logged in.
                if (pageAdapter?.getItem(mViewPager.currentItem) is InnerFragment) {
                    //跳转搜索
                    EventBus.getDefault().post(StartSerchAddressBean(StartSerchAddressBean.Type.STARTSERCH_INNER))
                } else if (pageAdapter?.getItem(mViewPager.currentItem) is InterFragment) {
                    //跳转搜索
                    EventBus.getDefault().post(StartSerchAddressBean(StartSerchAddressBean.Type.STARTSERCH_INTER))
                }
            } else {
                startLogin()
            }
        }
        // 前往领取优惠券界面
        home_icon_coupons.onClick {
            val token = MMKV.defaultMMKV().getString(Const.token, "")
            val isLogin = !token.isNullOrEmpty()
            if (isLogin) {
                startActivity<GetCouponActivity>()
            } else {
                startLogin()
            }
        }
        ac_home_message.onClick {
            val token = MMKV.defaultMMKV().getString(Const.token, "")
            val isLogin = !token.isNullOrEmpty()
            if (isLogin) {
                startActivity<MessageActivity>()
            } else {
                startLogin()
            }
        }
        home_bottom_adv.onClick {
        }
        bottom.setBottomSheetCallback(object : ViewPagerBottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // 拖动时将浮动框贴边并缩短文字，停止后显示订单提示
                if (EasyFloat.isShow(TAG_FLOAT)) {
                    val floatView = EasyFloat.getFloatView(TAG_FLOAT)
                    val textview: TextDrabaleView? = floatView?.findViewById(R.id.float_orderrun)
                    if (textview != null) {
                        when (newState) {
                            ViewPagerBottomSheetBehavior.STATE_DRAGGING -> {
                                setFloat()
                                textview.text = "1"
                            }
                            ViewPagerBottomSheetBehavior.STATE_COLLAPSED -> {
                                textview.text = "您有1笔订单正在进行中"
                            }
                            ViewPagerBottomSheetBehavior.STATE_EXPANDED -> {
                                textview.text = "您有1笔订单正在进行中"
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from certification reloads the passenger info. Any other result refreshes the
        // running-order state instead.
        if (requestCode == AC_USERCERTIFICATION) {
            Api.get().post("passenger/passenger/info", mapOf())
                    .defaultScheduler()
                    .subscribe(UserInfoSubscriber(true, this, true, this, true, this))
        } else {
            getRunOrder()
        }
    }

    /**
     * The shared instance whose orderingInter and orderingInner flags setRunOrderViewShow reads.
     */
    var runOrderUtils = IsRunOrderUtils.get()    //控制 正在运行订单逻辑
    fun getRunOrder() {
        // Guests never send the running-order request, so the flags stay as they were and the
        // float is not shown again.
        val token = MMKV.defaultMMKV().getString(Const.token, "")
        val isLogin = !token.isNullOrEmpty()
        if (isLogin) {
            Api.get().post("passenger/order/inter/isOrder", mapOf())
                    .defaultScheduler()
                    .subscribe(RunOrderSubscriber1(true, this, true, this, true, this))
        }
    }

    private fun getCouponPackage() {
        Api.get().post("passenger/sysCouponPackage/getSysCouponPackagePassengerList", mapOf(
                "cityCode" to MyApplication.cityCode,
                "isHome" to 1
        ).toRequestBody())
                .defaultScheduler()
                .subscribe(CouponPackageSubscriber(true, this, true, this, true))
    }


    /**
     * These handlers are sticky, so the last posted event of each type is delivered again when the
     * fragment registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setAuthentication(bean: AuthenticationBean) {
        initSecurityText()
    }

    var mapPoi_inner: MapPoiAddressBean? = null

    fun eventPost(mapPoi: MapPoiAddressBean) {
        // The last result is stored before it is posted, so getMapPoiAdd can send it again on
        // request.
        mapPoi_inner = mapPoi
        EventBus.getDefault().postSticky(mapPoi)
    }

    // bus 设置 地图poi返回
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getMapPoiAdd(bean: MapPoiAddressBean.IsPoiType) {
        // A GET_ADD_INNER request re-posts the stored result, if there is one. Every other
        // IsPoiType value is ignored.
        when (bean) {
            MapPoiAddressBean.IsPoiType.GET_ADD_INNER -> {
                mapPoi_inner?.let {
                    eventPost(mapPoi = it)
                }
            }
            else -> {
            }
        }
    }


    //  获取主页定位
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun initLocation(bean: HomeLocationBean) {
        activity?.let {
            RxPermissions(it)
                    .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(InitLocationConsumer1(mapView, it, 7))
        }
    }

    // 定位事件
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getLocation(bean: LocationBean) {
        // Only events tagged with this class name are handled. The registration is removed first,
        // so a repeated event cannot start the whole load sequence twice.
        if (bean.type == getClassName(this@HomeFragment)) {
            MyApplication.instance?.unLocationEvent(getClassName(this@HomeFragment))
            activity?.let {
                RxPermissions(it)
                        .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(InitLocationConsumer2(mapView, it, 7))
            }
            //  动态添加 fragment 并固定自定义顺序
            getOpenFragment()
            // 领取优惠券
            getCouponPackage()
            // 获取公告
            initAnnouncement()
            // 获取跑马灯
            initSecurityText()
            // 获取广告
            getAdvertising()

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setViewLocation(bean: SearchAddressBean) {
        // Only the camera centre changes, so the zoom stays as it is. The finished camera move
        // then triggers the same POI lookup as a manual drag.
        mapView.map.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(bean.lat, bean.lng)))
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setHeadImage(bean: HeadImageBean) {
        if (!bean.headImage.isNullOrEmpty()) {
            item_adc_icon.setImageURI("${bean.headImage}")
        }
    }

    /**
     * 退出登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun userLogout(bean: UserLogoutBean) {
        // Logout hides the marquee and resets the avatar to the default image. The tabs, the map
        // and the float are left unchanged.
        hone_security_text.gone()
        item_adc_icon.setImageResource(R.mipmap.icon_head_female)
    }


}
