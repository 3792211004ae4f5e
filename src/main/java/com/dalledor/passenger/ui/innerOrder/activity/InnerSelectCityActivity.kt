/*
 * Lets the user pick the departure or destination city for an in-city order and then moves on to
 * choosing an address. The `isStart` intent flag picks the hint, icon and which end of the order
 * is set. `initView` wires up the search box, the list and the letter sidebar. `initData` then
 * fills `mListCity` and `letterList` from the city list cached in `MyApplication`, fetching it
 * first if needed. Tapping a city stores it in `CreateOrderUtils` and opens
 * `InnerSelectAddressActivity`.
 */
package com.dalledor.passenger.ui.innerOrder.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.SortBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.adapter.SelectCityRulesAdapter
import com.dalledor.passenger.utils.LetterComparator
import com.dalledor.passenger.utils.SortComparator
import com.dalledor.passenger.utils.createOrder.CreateOrderUtils
import com.lzj.sidebar.SideBarLayout
import java.util.Collections
import kotlinx.android.synthetic.main.activity_inter_select.*
import kotlinx.android.synthetic.main.headview_selectcity.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class InnerSelectCityActivity : BaseActivity() {

    val orderUtil: CreateOrderUtils by lazy { CreateOrderUtils.get() }

    /**
     * Without the extra this defaults to false, so the screen sets the destination.
     */
    val isStart: Boolean by lazy{
        intent.getBooleanExtra("isStart", false)
    }
    val isCallproxy: Boolean by lazy{
        intent.getBooleanExtra("isCallproxy", false)
    }
    /**
     * Flattened, sorted list of every city. It backs the adapter and the sidebar scrolling; an item
     * click takes the row shown, which a search may have filtered.
     */
    var mListCity:ArrayList<SortBean>  = ArrayList<SortBean>()
    //初始化sortadapter
    val mSortAdaper:SelectCityRulesAdapter by lazy { SelectCityRulesAdapter(mListCity) }

    /**
     * One entry per city group. It is sorted separately and handed to the sidebar.
     */
    var letterList = ArrayList<String>() //城市字母


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inter_select)

        // Views and listeners are set up before `initData`, because filling the data calls
        // `setData` and `setLetters` on them.
        initView()
        initData()
    }

    var headerView: View? = null

    private fun initView() {
        ac_inter_address_search.hideLeftText()
        if (isStart) {
            ac_inter_address_search.setLeftIcon(R.drawable.dot_round_169)
            ac_inter_address_search.setHint("请输入您的出发城市")
        } else {
            ac_inter_address_search.setLeftIcon(R.drawable.dot_round_fd8)
            ac_inter_address_search.setHint("请输入您的目的地城市")
        }
        ac_inter_address_search.setTextChangedListener {
            searchCity(it.toString())
        }
        ac_inter_address_black.onClick {
            finish()
        }

        initRecyclerView()
        initConnectData()
    }

    /**
     * Keeps a city when its name contains the text, so typing "an" keeps every name with that
     * substring. Cities with a null name never match. Empty text restores the full list.
     */
    fun searchCity(searchText:String) {
        if (searchText.isNotEmpty()) {
            val orginDatas = mListCity
            val selectDatas = arrayListOf<SortBean>()
            for (data in orginDatas) {
                if (data.name?.contains(searchText) == true){
                    selectDatas.add(data)
                }
            }
            mSortAdaper.setData(selectDatas)
        } else {
            mSortAdaper.setData(mListCity)
        }
    }

    fun initRecyclerView() {
        recyclerView.background = null
        // The header is inflated only once and shows the current city held in
        // `MyApplication.city`.
        if (headerView == null) {
            headerView = View.inflate(this, R.layout.headview_selectcity, null)
            headerView?.ac_search_location?.setText(MyApplication.city)
            mSortAdaper.setHeaderView(headerView!!)
        }

        ac_inter_address_search.setHint(if (isStart) "请输入您的出发城市" else "请输入您的目的地城市")
        recyclerView.layoutManager = LinearLayoutManager(this)  //添加布局样式
        recyclerView.adapter = mSortAdaper
        recyclerView.isNestedScrollingEnabled = false
        // The chosen city becomes the start or end address. The next screen gets the same flags.
        // This screen then finishes, so Back skips it.
        mSortAdaper.setOnItemClickListener { view, position ->
            val item = mSortAdaper.getItemData(position)!!
            val addressBean = SearchAddressBean( item )
            if (isStart) {
                orderUtil.startAddressBean = addressBean
            } else {
                orderUtil.endAddressBean = addressBean
            }
            startActivity<InnerSelectAddressActivity>("isStart" to isStart, "isCallproxy" to isCallproxy)
            finish()
        }
        // The adapter reports whether its data is empty. The "city not open" view is shown only in
        // that case.
        mSortAdaper.isDataNull {isEmpty ->
            if (isEmpty) {
                ac_inter_address_cityNoOpen.visible()
            } else {
                ac_inter_address_cityNoOpen.gone()
            }
        }
    }

    private fun initConnectData() {
        ac_inter_sidebar.setSideBarLayout(object : SideBarLayout.OnSideBarLayoutListener {
            // Scrolls to the first city whose letter equals the touched letter. With 20 cities, a
            // match at index 19 targets position 20, and any other index targets itself.
            override fun onSideBarScrollUpdateItem(letter: String?) {
                //点击SIDEBAR字母，LIST滑动到对应位置
                for (index in 0 until mListCity.size) {
                    val itemInfo = mListCity[index]
                    if (itemInfo.word == letter) {
                        recyclerView.smoothScrollToPosition(if ((index + 1) == mListCity.size) mListCity.size else index)
                        break
                    }
                }
            }
        })
        // Stays -1 until the list reports a scroll state. This way `onScrolled` calls that come
        // before any scroll state change do not move the sidebar highlight.
        var mScrollState = -1
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                mScrollState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (mScrollState != -1) {
                    val layoutManager = recyclerView.layoutManager
                    //滑动LIST时，SIDEBAR字母对应变色
                    val firstVisibleItemPosition = if (layoutManager is LinearLayoutManager)
                        layoutManager.findFirstVisibleItemPosition()
                    else
                        0
                    // Highlights the letter of the first visible city while a scroll is in
                    // progress.
                    val cityIndex = (firstVisibleItemPosition - 1).coerceAtLeast(0)
                    if (cityIndex < mSortAdaper.mData.size) {
                        ac_inter_sidebar.OnItemScrollUpdateText(mSortAdaper.mData[cityIndex].word)
                    }
                    // Once the list comes to rest, the state goes back to -1, so later
                    // `onScrolled` calls are ignored until a new scroll starts.
                    if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        mScrollState = -1
                    }
                }
            }
        }
        )

    }

    //初始化城市及字母数据
    private fun initData() {
        // Both lists are cleared first, because `addStartCityData` appends to them.
        mListCity.clear()
        letterList.clear()
        // A cached list skips the network call. Otherwise the list is fetched once and kept in
        // `MyApplication.openCityList` for later use.
        if (MyApplication.openCityList != null) {
            addStartCityData()
        } else {
            Api.get().post("passenger/order/inner/city/list", emptyMap<String, String>())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<List<CityBean>>(this, true) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        // On failure the list is still built from whatever is cached. If nothing
                        // is cached, the `let` block adds nothing.
                        addStartCityData()
                    }

                    override fun onSuccess(result: Resp<List<CityBean>>?, msg: String?) {
                        // The response data is cached before the list is built, so
                        // `addStartCityData` reads it from `MyApplication.openCityList`.
                        MyApplication.openCityList = result?.data
                        result?.data
                        addStartCityData()
                    }
                }
                )

        }
    }

    /**
     * Each group adds its letter to `letterList` and each of its child cities to `mListCity`. A
     * group with null data still adds its letter.
     */
    internal fun addStartCityData() {
        MyApplication.openCityList?.let {list ->
            for (speel in list) {
                letterList.add( speel.letter )
                speel.data?.let{
                    for (child in it) {
                        mListCity.add(SortBean( child ))
                    }
                }
            }
        }
        //排序
        Collections.sort( mListCity, SortComparator() )
        // Letters are sorted on their own and do not depend on the city order.
        Collections.sort( letterList, LetterComparator() )
        ac_inter_sidebar.setLetters( letterList )
        //为List赋值
        mSortAdaper.setData( mListCity )
        mSortAdaper.notifyDataSetChanged()
    }

    private fun addAllCityData() {
        // Parses a JSON array of `CityBean.CaityData` from a string resource on a new thread and
        // appends each entry to `mListCity`.
        Thread(Runnable {
            val gosn = Gson()
            val oop = object : TypeToken<Array<CityBean.CaityData>>() {}.type
            val data: Array<CityBean.CaityData> = gosn.fromJson(resources.getString(R.string.city_all), oop)

            for (cityData in data) {
                mListCity.add(SortBean(cityData))
            }
            //排序
            Collections.sort( mListCity, SortComparator() )
            // The sorted list is handed to the adapter on the UI thread.
            runOnUiThread {
                //为List赋值
                mSortAdaper.setData( mListCity )
                mSortAdaper.notifyDataSetChanged()
            }
        }).start()
    }
}
