/*
 * Lets the passenger pick a start or end address for an order, first choosing a city when needed.
 * initData reads "isStart" from the intent, loads the city list and the address history, and then
 * initView decides between the address list and the city picker. For the start, the city of the
 * start address is resolved with AMap district search and matched against the open-city list; for
 * the end, the located city is resolved. Choosing a city starts a POI search for that city, and
 * its results are appended after the history entries in one shared list. Typed text either scrolls
 * the city list or runs a keyword POI search. The chosen address is stored in the shared
 * CreateOrderUtils instance and then returned as the result, or CreateOrderActivity is opened
 * instead.
 */
package com.dalledor.passenger.ui.innerOrder.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView
import com.amap.api.services.core.PoiItem
import com.amap.api.services.district.DistrictItem
import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.HistoryAddressBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.SortBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.adapter.SearchAddressAdapter
import com.dalledor.passenger.ui.innerOrder.adapter.SearchCityAdapter
import com.dalledor.passenger.utils.SortComparator
import com.dalledor.passenger.utils.createOrder.CreateOrderUtils
import com.dalledor.passenger.utils.toRequestBody
import com.lzj.sidebar.SideBarLayout
import kotlinx.android.synthetic.main.activity_selectaddress1.*
import java.io.Serializable
import java.util.Collections
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 选择地址
 */

class InnerSelectAddressActivity1 : BaseActivity() {
    /**
     * Inflated once and added to the city adapter; the null check keeps repeated setCityView calls
     * from adding a second header.
     */
    var headerView: View? = null
    /**
     * The text listener reads this on every change: true scrolls the city list, false runs a POI
     * keyword search. setCityView, setAddressView and showStrtView switch it.
     */
    var isShowCityViwe = false//是否显示城市选择列表
    var selectCity: SortBean? = null//选中的城市

    /**
     * Set from the intent in initData, which runs before initView reads it.
     */
    var isStart = true//true为选择起点,false为选择终点
    /**
     * Holds the history records first, then the POIs of the selected city. It is what the address
     * list shows while the search text is empty.
     */
    var mListHistoryAddress = arrayListOf<SearchAddressBean>()//历史地址列表
    /**
     * Refilled by each keyword search and shown only while search results exist.
     */
    var mListAddress = arrayListOf<SearchAddressBean>()//地址列表
    var mListCity = arrayListOf<SortBean>() //城市列表
    val orderUtil: CreateOrderUtils by lazy { CreateOrderUtils.get() }
    /**
     * The adapter starts on the history list; setData later swaps between the history list and the
     * keyword results.
     */
    val addressAdapter: SearchAddressAdapter by lazy { SearchAddressAdapter(mListHistoryAddress) }
    val mSortAdaper: SearchCityAdapter by lazy { SearchCityAdapter(R.layout.itemview_serchcity, mListCity) }

    /**
     * Remembers which entries of mListHistoryAddress came from the last city POI search, so the
     * next search can remove exactly those before adding its own.
     */
    var mOnBusAddress = arrayListOf<SearchAddressBean>()//上下车地址列表
    private var isScrollListenerAdded = false
    private var mLastSearchText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selectaddress1)
        // Must run before initView, because it sets isStart, which initView uses to choose between
        // the start and end flows.
        initData()
        initView()
        initClick()
    }

    // 初始化View
    private fun initView() {
        if (isStart) {
            showStrtView()
        } else {
            showEndView()
        }
    }

    private fun showEndView() {
        ac_address_search.setLeftIcon(R.drawable.dot_round_fd8)
        // The callback receives a city built from the district lookup. When that city has no code,
        // the city picker opens with editable input; otherwise the address list opens for that
        // city. setSearchET runs in both branches, so input handling is always installed.
        initEndCity {
            if (it?.isCodeNull() == true) {//当前定位城市没有开通,显示选择城市页面
                setCityView()
                ac_address_search.setIsEditText(true)
            } else {
                setViewShow(true)
                setAddressView(it)
            }
            setSearchET()
        }
    }

    //初始化点击
    private fun initClick() {
        ac_address_black.onClick { finish() }
        // Tapping the left side of the search box switches to the city picker at any time.
        ac_address_search.setLeftClick {//点击左侧时显示选择城市页面
            setCityView()
            ac_address_search.setIsEditText(true)
        }
    }

    /**
     * 显示选择城市页面
     */
    private fun setCityView() {
        // Switches to city mode: the sidebar is shown, the address background is removed and the
        // city adapter is attached.
        isShowCityViwe = true
        setViewShow(true)
        ac_address_search.hideLeftText()
        sidebar.visible()
        recyclerView.background = null
        if (headerView == null) {
            headerView = View.inflate(this, R.layout.headview_selectcity, null)
            headerView?.findViewById<TextDrabaleView>(R.id.ac_search_location)?.setText(MyApplication.city)
            mSortAdaper.addHeaderView(headerView!!)
        }

        // The hint depends on isStart, so the same picker serves both start and end cities.
        ac_address_search.setHint(if (isStart) "请输入您的出发城市" else "请输入您的目的地城市")
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mSortAdaper
        recyclerView.isNestedScrollingEnabled = false
        // Picking a city returns to address mode. getOnBusAddress also runs inside setAddressView,
        // and each POI callback first removes the previous batch, so the on-bus entries are
        // replaced, not added twice.
        mSortAdaper.setOnItemClickListener { _, _, i ->
            setViewShow(true)
            mListCity[i].name?.let { ac_address_search.setLeftText(it) }
            selectCity = mListCity[i]
            getOnBusAddress()
            setAddressView(mListCity[i])
            setSearchET()
        }
        initConnectData()
    }

    /**
     * 初始化侧边栏监听
     */
    private fun initConnectData() {
        // A sidebar letter scrolls to the first city whose word equals it; if no city has that
        // word, nothing moves.
        sidebar.setSideBarLayout(object : SideBarLayout.OnSideBarLayoutListener {
            override fun onSideBarScrollUpdateItem(s: String?) {
                val size = mListCity.size
                for (i in 0 until size) {
                    if (mListCity[i].word.equals(s)) {
                        recyclerView.smoothScrollToPosition(i + if (headerView != null) 1 else 0)
                        break
                    }
                }
            }
        })
        if (isScrollListenerAdded) return
        isScrollListenerAdded = true
        // -1 means no scroll state has been reported since the list last went idle. onScrolled
        // returns early then, so scroll callbacks outside a real scroll do not change the sidebar
        // letter.
        var mScrollState = -1
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                mScrollState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (mScrollState == -1) return
                // The layout manager set in setCityView is a LinearLayoutManager; any other type
                // falls back to position 0.
                val firstVisiblePosition =
                        if (recyclerView.layoutManager is LinearLayoutManager) (recyclerView.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition()!!
                        else 0
                // Keeps the index inside mListCity before reading its word for the sidebar
                // highlight.
                val cityIndex = firstVisiblePosition - if (headerView != null) 1 else 0
                if (cityIndex in 0 until mListCity.size) {
                    sidebar.OnItemScrollUpdateText(mListCity[cityIndex].word)
                }
                // Once the list settles, the state goes back to -1 so later callbacks are ignored
                // until the next scroll starts.
                if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) mScrollState = -1
            }
        })
    }

    /**
     * 判断当前城市是否开通进入
     */
    fun showStrtView() {
        ac_address_search.setLeftIcon(R.drawable.dot_round_169)
        // Open start city: the address list for that city is shown. Otherwise the "not open" view
        // is shown with "请选择", the input is made read-only and city mode is set, so a later city
        // pick can proceed.
        isStartCityOpen { isOpen, _, data ->
            if (isOpen) {//起点城市已开通
                setViewShow(true)
                setAddressView(SortBean(data))
                setSearchET()
                isShowCityViwe = false
            } else {
                setViewShow(false)
                ac_address_search.setLeftText("请选择")
                setSearchET()
                ac_address_search.setIsEditText(false)
                isShowCityViwe = true
            }
        }
    }

    /**
     * 设置地址输入框
     */
    private fun setSearchET() {
        // Replaces any earlier listener. The mode is checked on each text change, not when the
        // listener is installed.
        ac_address_search.setTextChangedListener {
            if (isShowCityViwe) {
                searchCity(it.toString())
            } else {
                searchAddressPoi(it.toString())
            }
        }
    }

    /**
     * 搜索城市
     */
    fun searchCity(searchText: String) {
        // Empty text does nothing. The loop keeps the last match, not the first: with cities [广州,
        // 杭州, 北京] and text "州", len ends at 1.
        if (searchText.isNotEmpty()) {
            var len = -1
            for (str in mListCity.withIndex()) {
                if (str.value.name.toString().contains(searchText)) {
                    len = str.index
                }
            }
            if (len != -1) {
                // The index in mListCity is shifted past the header to get the adapter position.
                recyclerView.smoothScrollToPosition(len + if (headerView != null) 1 else 0)
            } else {
                val toast = Toast.makeText(this, "未搜索到该城市", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    /**
     * 地址搜索
     */
    fun searchAddressPoi(searchText: String) {
        mLastSearchText = searchText
        // Clearing the text restores the history list, including the on-bus POIs of the city.
        if (searchText.isEmpty()) {
            addressAdapter.setData(mListHistoryAddress)
            addressAdapter.notifyDataSetChanged()
        } else {
            // Restricts the search to the selected city code. With no selectCity, the Kotlin
            // toString of null passes the text "null".
            var query = PoiSearch.Query(searchText, null, selectCity?.code.toString())
            query.pageSize = 10
            query.pageNum = 0
            var poiSearch = PoiSearch(this, query)
            poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
                    log(p0.toString())
                }

                // POIs without coordinates or id are dropped. mListAddress is only cleared when a
                // result arrives; an empty result falls back to the history list.
                override fun onPoiSearched(p0: PoiResult?, p1: Int) {
                    if (searchText != mLastSearchText) return
                    var result = p0?.pois
                    if (!result.isNullOrEmpty()) {
                        mListAddress.clear()
                        for (poiItem in result) {
                            if (poiItem.latLonPoint != null && poiItem.poiId != null) {
                                mListAddress.add(SearchAddressBean(poiItem))
                            }
                        }
                        addressAdapter.setData(mListAddress)
                        addressAdapter.notifyDataSetChanged()
                    } else {
                        addressAdapter.setData(mListHistoryAddress)
                        addressAdapter.notifyDataSetChanged()
                    }
                }
            })
            poiSearch.searchPOIAsyn()
        }
    }

    //设置上下车地址
    fun setAddressView(caityData: SortBean?) {
        // Switches to address mode for the given city. It stores the city, starts the on-bus POI
        // search and attaches the address adapter, with the address background and a start/end
        // hint.
        isShowCityViwe = false
        selectCity = caityData
        getOnBusAddress()
        ac_address_search.setLeftText(caityData?.name ?: "")
        sidebar.gone()
        recyclerView.background = resources.getDrawable(R.drawable.shape_10r_ff_bg)
        ac_address_search.setHint(if (isStart) "您从哪上车" else "您从哪下车")
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = addressAdapter
        recyclerView.isNestedScrollingEnabled = false
        addressAdapter.setOnItemClickListener { _, i ->
            val itemData = addressAdapter.getItemData(i)
            // Tags the picked item with the current city before it is stored or returned, so the
            // caller knows which city the address belongs to.
            itemData?.setCity(selectCity)
            setSelectAddress(itemData)
        }
    }

    /**
     * 设置选择的地址信息
     */
    fun setSelectAddress(data: SearchAddressBean?) {
        // A null item is ignored and the activity stays open.
        data?.let {
            if (isStart) {
                orderUtil.startAddressBean = data//设置搜索的起点地址
            } else {
                orderUtil.endAddressBean = data//设置搜索的终点地址
            }
            // When choosing the end point and the shared order data counts as empty,
            // CreateOrderActivity is opened instead of returning a result.
            if (!isStart && orderUtil.isCreateDataNull()) {
                orderUtil.endAddressBean = data//设置搜索的终点地址
                startActivity<CreateOrderActivity>()
                finish()
                return@let
            }
            val intent = Intent()
            intent.putExtra("data", data as Serializable)
            // -1 is Activity.RESULT_OK; the caller reads the address from the "data" extra.
            setResult(-1, intent)
            finish()
        }

    }

    // 根据定位判断当前城市是否开通(终点)
    fun initEndCity(next: (SortBean?) -> Unit) {
        // Runs only when getAct() returns a context; otherwise next is never called and the view
        // stays as it is.
        act?.let { context ->
            val city = MyApplication.city
            if (city.isNotEmpty()) {
                DistrictSearch(context).apply {
                    setOnDistrictSearchListener(object : DistrictSearch.OnDistrictSearchListener {
                        override fun onDistrictSearched(districtResult: DistrictResult) {
                            val errorCode = districtResult.aMapException.errorCode
                            // Any code other than 1000 (success) reports a city built from a null
                            // district to the callback.
                            if (errorCode != 1000) {
                                next(SortBean(null as DistrictItem?));return
                            }
                            // Uses the first district in the result as the located city.
                            next(SortBean(districtResult.district?.getOrNull(0)))
                        }
                    })
                    val query = DistrictSearchQuery()
                    query.keywords = city//传入关键字
                    query.subDistrict = 2//设置显示下级行政区级数
                    setQuery(query)
                    searchDistrictAsyn()
                }
            } else {
                // No located city is handled the same way as a failed lookup.
                next(SortBean(null as DistrictItem?))
            }
        }
    }

    /**
     * 当前城市是否开通
     */
    fun isStartCityOpen(next: (isOpen: Boolean, startCityName: String?, data: CityBean.CaityData?) -> Unit) {
        // Either a closed start city or a missing start city name reports "not open" without
        // running any search.
        if (!orderUtil.isStartCityOpen) {
            next(false, null, null)
            return
        }
        val startCity = orderUtil.startAddressBean?.cityName
        if (startCity.isNullOrEmpty()) {
            next(false, null, null)
            return
        } else {
            act?.let { context ->
                DistrictSearch(context).apply {
                    setOnDistrictSearchListener(object : DistrictSearch.OnDistrictSearchListener {
                        override fun onDistrictSearched(districtResult: DistrictResult) {
                            val errorCode = districtResult.aMapException.errorCode
                            if (errorCode != 1000) {//错误码:1000 为正常,其余为错误信息
                                next(false, startCity, null)
                                return
                            } else {
                                // On success, the adcode of the first district is compared with
                                // each open-city code; the first equal entry counts as the open
                                // start city.
                                val adcode = districtResult.district?.getOrNull(0)?.adcode
                                var data: CityBean.CaityData? = null
                                // continue@cityLoop skips open-city groups with null data, and
                                // break@cityLoop leaves both loops at the first match.
                                cityLoop@ for (caityBean in MyApplication.openCityList ?: emptyList<CityBean>())
                                    for (dt in caityBean.data ?: continue@cityLoop) {
                                        if (dt.code == adcode) {
                                            data = dt;break@cityLoop
                                        }
                                    }
                                if (data != null) {
                                    // selectCity is set and the on-bus search starts before next
                                    // runs, so the callback's setAddressView sees the same city.
                                    selectCity = SortBean(data)
                                    getOnBusAddress()
                                    next(true, startCity, data)
                                } else
                                    next(false, startCity, data)
                                return
                            }
                        }
                    })
                    val query = DistrictSearchQuery()
                    query.keywords = startCity//传入关键字
                    query.subDistrict = 2//设置显示下级行政区级数
                    setQuery(query)
                    searchDistrictAsyn()
                }
            }
        }
    }

    //获取传递过来的参数
    private fun initData() {
        isStart = intent.getBooleanExtra("isStart", true)
        getCityData()
        getHistoryAddress()//获取历史数据
    }

    /**
     * 获取历史地址
     */
    private fun getHistoryAddress() {
        if (mListHistoryAddress.isEmpty()) {
            val type = if (!isStart) 1 else 0
            // Runs only while the history list is empty; type 1 asks for end-point history and 0
            // for start-point history.
            Api.get().post("passenger/order/inner/history/record", mapOf("type" to type).toRequestBody())
                    .defaultScheduler()
                    .subscribe(object : RespSubscriber<List<HistoryAddressBean>>(this, true) {
                        override fun showToast(): Boolean {
                            return true
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = $code , msg = $msg ")
                            // Even on failure the adapter is refreshed, showing whatever the list
                            // already holds.
                            addressAdapter.setData(mListHistoryAddress)
                            addressAdapter.notifyDataSetChanged()
                        }

                        override fun onSuccess(resp: Resp<List<HistoryAddressBean>>?, msg: String?) {
                            resp?.data?.let {
                                for (str in it.withIndex()) {
                                    // Inserting at each record's own index puts history ahead of
                                    // POIs that were already appended: POIs [A, B] plus records
                                    // [h0, h1] give [h0, h1, A, B].
                                    mListHistoryAddress.add(str.index, SearchAddressBean(true, str.value))
                                }
                            }
                            addressAdapter.setData(mListHistoryAddress)
                            addressAdapter.notifyDataSetChanged()
                        }
                    })
        }
    }

    //搜索上下车地址
    private fun getOnBusAddress() {
        // Searches with the city name as keyword, limited to the city code, and takes the first
        // page of 7 results.
        var query = PoiSearch.Query(selectCity?.name.toString(), null, selectCity?.code.toString())
        query.pageSize = 7
        query.pageNum = 0
        var poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
                log(p0.toString())
            }

            override fun onPoiSearched(p0: PoiResult?, p1: Int) {
                var result = p0?.pois
                // Removes the previous batch from the shared list before mOnBusAddress is cleared;
                // reversing these two steps would leave stale POIs behind.
                mListHistoryAddress.removeAll(mOnBusAddress)
                mOnBusAddress.clear()
                if (!result.isNullOrEmpty()) {
                    for (poiItem in result) {
                        mOnBusAddress.add(SearchAddressBean(poiItem))
                    }
                    mListHistoryAddress.addAll(mOnBusAddress)
                    addressAdapter.setData(mListHistoryAddress)
                    addressAdapter.notifyDataSetChanged()
                } else {
                    addressAdapter.setData(mListHistoryAddress)
                    addressAdapter.notifyDataSetChanged()
                }
            }
        })
        poiSearch.searchPOIAsyn()
    }

    /**
     * 获取城市数据
     */
    private fun getCityData() {
        // Cleared first, so reloading does not duplicate cities.
        mListCity.clear()
        if (isStart) {
            // Uses the cached open-city list when present and skips the network call.
            if (MyApplication.openCityList != null) {
                addStartCityData()
                return
            }
            Api.get().post("passenger/order/inner/city/list", mapOf<String, String>())
                    .defaultScheduler()
                    .subscribe(object : RespSubscriber<List<CityBean>>(this, true) {
                        override fun showToast(): Boolean {
                            return true
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = $code , msg = $msg ")
                            // On error, the list is built from whatever cache exists; with none,
                            // nothing is added.
                            addStartCityData()
                        }

                        override fun onSuccess(resp: Resp<List<CityBean>>?, msg: String?) {
                            // Caches the open-city list app-wide, so later screens and
                            // isStartCityOpen can read it.
                            MyApplication.openCityList = resp?.data
                            addStartCityData()
                        }
                    })
        } else {
            addAllCityData()
        }
    }

    /**
     * 使用全国城市列表
     */
    private fun addAllCityData() {
        // Parses the bundled all-city JSON on a worker thread and posts the adapter refresh back
        // to the UI thread.
        Thread(object : Runnable {
            override fun run() {
                val type = object : TypeToken<Array<CityBean.CaityData>>() {}.type
                val bus = Gson().fromJson<Array<CityBean.CaityData>>(resources.getString(R.string.city_all), type)
                val cities = arrayListOf<SortBean>()
                for (data in bus) {
                    cities.add(SortBean(data))
                }
                Collections.sort(cities, SortComparator())
                runOnUiThread {
                    mListCity.addAll(cities)
                    mSortAdaper.setData(mListCity)
                    mSortAdaper.notifyDataSetChanged()
                }
            }
        }).start()
    }

    /**
     * 获取起点开通城市数据
     */
    private fun addStartCityData() {
        // Sorts and refreshes after each group, so the final state holds every open-city entry
        // sorted by SortComparator.
        MyApplication.openCityList?.let {
            for (caityBean in it) {
                caityBean.data?.let { list ->
                    for (data in list) {
                        mListCity.add(SortBean(data))
                    }
                }
                Collections.sort(mListCity, SortComparator())
                mSortAdaper.setData(mListCity)
                mSortAdaper.notifyDataSetChanged()
            }
        }

    }

    //根据开通城市列表和当前城市是否开通来设置view显示与隐藏
    fun setViewShow(isShow: Boolean) {
        // true shows the data view and hides the "city not open" view; false does the reverse.
        if (isShow) {
            ac_address_cityNoOpen.gone()
            ac_address_dataView.visible()
        } else {
            ac_address_cityNoOpen.visible()
            ac_address_dataView.gone()
        }
    }
}
