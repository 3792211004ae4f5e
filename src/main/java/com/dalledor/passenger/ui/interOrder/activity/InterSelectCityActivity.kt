/*
 * Shows a letter-indexed, searchable list of cities for picking an intercity departure or arrival
 * city, then hands the picked city on to InterSelectAddressActivity. onCreate runs initView, which
 * wires the search box, side bar, scroll listener, RecyclerView and click handler, and then
 * initData, which fills mListCity and letterList. Departure cities come from
 * MyApplication.interCityList, which is fetched once if it is absent. Arrival cities are requested
 * for the chosen start city. Both paths flatten the server groups into CaityData entries, sort
 * them, and push them to the side bar and adapter; the chosen city is written to the shared
 * CreateInterOrderUtils instance before the activity finishes.
 */
package com.dalledor.passenger.ui.interOrder.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.CityBean.CaityData
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.interOrder.adapter.InterSelectCityAdapter
import com.dalledor.passenger.utils.InterCityOpenUtlis
import com.dalledor.passenger.utils.LetterComparator
import com.dalledor.passenger.utils.SortComparator
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.utils.createOrder.CreateInterOrderUtils
import com.lzj.sidebar.SideBarLayout

import java.util.ArrayList
import java.util.Collections

import kotlinx.android.synthetic.main.activity_inter_select.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class InterSelectCityActivity : BaseActivity() {
    /**
     * True, which is also the default when the extra is absent, means a departure city is being
     * picked; it decides the hint, icon, data source and which address bean a click writes.
     */
    val isStart: Boolean by lazy {
        intent.getBooleanExtra("isStart", true)
    }
    /**
     * Never read here except to pass it on to InterSelectAddressActivity.
     */
    val isCallproxy: Boolean by lazy {
        intent.getBooleanExtra("isCallproxy", false)
    }
    /**
     * Backing list for the adapter, also indexed by the side bar and scroll listeners; it is only
     * appended to, so every load adds to what is already there.
     */
    var mListCity = ArrayList<CaityData>()
    /**
     * Shared order builder: the start address bean is read from it when loading arrival cities,
     * and a click writes the start or end bean.
     */
    val utils by lazy {
        CreateInterOrderUtils.get()
    }
    /**
     * Lazy because it needs recyclerView from the layout; it is first touched in initRecyclerView,
     * after setContentView.
     */
    val adapter by lazy {
        InterSelectCityAdapter(
            mListCity,
            recyclerView
        )
    }
    /**
     * Collects one letter per server group, and after sorting it is handed to the side bar.
     */
    var letterList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, because every synthetic view reference resolves against this
        // layout.
        setContentView(R.layout.activity_inter_select)
        initView()
        initData()
        initClick()
    }

    private fun initData() {
        letterList.clear()
        if (isStart) {
            //获取起点城市列表
            if (MyApplication.interCityList == null) {
                // Runs only while the cache is null; on success it stores the list in
                // MyApplication and initialises InterCityOpenUtlis, so later visits skip the
                // request.
                Api.get().post(
                    "passenger/order/inter/city/list",
                    mapOf<String, Any>()
                )
                    .defaultScheduler()
                    .subscribe(object : RespSubscriber<List<CityBean>>(this, true) {
                        override fun showToast() = true
                        override fun onError(errcode: Int, msg: String) {
                            super.onError(errcode, msg)
                            Log.e("utils", "code = $errcode , msg = $msg ")
                            // On failure the cache is still null, so getStartCityy adds nothing
                            // and renders an empty list.
                            getStartCityy()
                        }

                        override fun onSuccess(t: Resp<List<CityBean>>?, msg: String?) {
                            MyApplication.interCityList = t?.data
                            InterCityOpenUtlis.initMap(t?.data)
                            getStartCityy()
                        }
                    })
            } else {
                getStartCityy()
            }
        } else {
            //根据起点地址决定加载到达城市还是出发城市
            if (utils.startAddressBean?.isDataNull(true) == true) {
                getEndCityy()
            } else {
                getStartCityy()
            }
        }
    }

    /**
     * Flattens each group's cities. When a city's first child has a different name, an extra entry
     * built by setData(parent name, first child) is put in front, so parent X with children [Y, Z]
     * becomes [entry(X,Y), Y, Z], while children [X, Z] stay unchanged.
     */
    fun getStartCityy() {
        // With a null cache the loop is skipped, but the sort and the adapter refresh below still
        // run.
        MyApplication.interCityList?.forEach {
            letterList.add(it.letter)
            it.data?.forEachIndexed { index, caityData ->
                //把当前父目录的 数据与子目录的第一个做判断
                val list = ArrayList<CaityData>()
                caityData.list?.forEachIndexed { index, listData ->
                    if (index == 0 && listData.name != caityData.name) {
                        val cd = CaityData()
                        cd.setData(caityData.name.toString(), listData)
                        list.add(cd)
                    }
                    list.add(listData)
                }
                // Replaces the child list on the cached object itself, so
                // MyApplication.interCityList keeps the added entries.
                caityData.list = list
                caityData.setPinYin()
                mListCity.add(caityData)
            }
        }
        // Cities and letters are sorted separately, each with its own comparator; the side bar
        // gets the letters and the adapter gets the full city list.
        Collections.sort(mListCity, SortComparator())
        Collections.sort(letterList, LetterComparator())
        ac_inter_sidebar.setLetters(letterList)
        adapter.setData(mListCity)
        adapter.notifyDataSetChanged()
    }

    fun getEndCityy() {
        Api.get()
            .post(
                "passenger/order/inter/arrive/city/list",
                mapOf("depCityCode" to utils.startAddressBean?.cityCode?.toInt(), "depAreaCode" to utils.startAddressBean?.adCode?.toInt()).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<CityBean>>(this, true) {
                override fun showToast() = true
                override fun onError(errcode: Int, msg: String) {
                    super.onError(errcode, msg)
                    Log.e("utils", "code = $errcode , msg = $msg ")
                    // Even with no data, the error path sorts and pushes whatever lists exist so
                    // the side bar and adapter are refreshed.
                    Collections.sort(mListCity, SortComparator())
                    Collections.sort(letterList, LetterComparator())
                    ac_inter_sidebar.setLetters(letterList)
                    adapter.setData(mListCity)
                    adapter.notifyDataSetChanged()
                }

                override fun onSuccess(t: Resp<List<CityBean>>?, msg: String?) {
                    // Same flattening as in getStartCityy, applied to the response; the result is
                    // not cached, so each visit requests it again.
                    t?.data?.forEach { data ->
                        letterList.add(data.letter)
                        data.data?.forEach { caityData ->
                            //把当前父目录的 数据与子目录的第一个做判断
                            val list = ArrayList<CaityData>()
                            caityData.list?.forEachIndexed { index, listData ->
                                if (index == 0 && listData.name != caityData.name) {
                                    val cd = CaityData()
                                    cd.setData(caityData.name.toString(), listData)
                                    list.add(cd)
                                }
                                list.add(listData)
                            }
                            caityData.list = list
                            caityData.setPinYin()
                            mListCity.add(caityData)
                        }
                    }
                    Collections.sort(mListCity, SortComparator())
                    Collections.sort(letterList, LetterComparator())
                    ac_inter_sidebar.setLetters(letterList)
                    adapter.setData(mListCity)
                    adapter.notifyDataSetChanged()
                }
            })
    }

    private fun initClick() {
        ac_inter_address_black.onClick {
            finish()
        }

        ac_inter_address_search.hideLeftText()
    }

    private fun initView() {
        if (isStart) {
            ac_inter_address_search.setLeftIcon(R.drawable.dot_round_169)
            ac_inter_address_search.setHint("请输入出发的城市")
        } else {
            ac_inter_address_search.setLeftIcon(R.drawable.dot_round_fd8)
            ac_inter_address_search.setHint("请输入您目的地城市")
        }
        initConnectData()
        initRecyclerView()
        // Every text change re-filters from the full mListCity.
        ac_inter_address_search.setTextChangedListener {
            searchCity(it.toString())
        }
    }

    /**
     * An empty string restores the full list. Otherwise only top-level entries whose name contains
     * the text are kept, and children are not searched. The filtered list goes to the adapter
     * only, so mListCity, which the side bar listener indexes, stays complete.
     */
    fun searchCity(searchStr: String) {
        if (searchStr.isEmpty()) {
            adapter.setData(mListCity)
        } else {
            val list = ArrayList<CaityData>()
            mListCity.forEachIndexed { _, city ->
                if (city?.name?.contains(searchStr) == true) {
                    list.add(city)
                }
            }

            adapter.setData(list)
        }
    }

    /**
     * Built only once, while it is still null, so initRecyclerView does not add a second header.
     */
    var headerView: View? = null

    private fun initRecyclerView() {

        if (headerView == null) {
            // The header shows MyApplication.city; the layout params -1 and -2 are match_parent
            // width and wrap_content height.
            headerView = View.inflate(this, R.layout.headview_selectcity, null)
            headerView?.findViewById<TextDrabaleView>(R.id.ac_search_location)?.text =
                MyApplication.city
            headerView?.layoutParams = LinearLayout.LayoutParams(-1, -2)
            adapter.setHeaderView(headerView!!)

        }

        // The adapter reports whether its data is empty, and this callback toggles the not-open
        // view to match.
        adapter.isDataNull {
            if (it) {
                ac_inter_address_cityNoOpen.visible()
            } else {
                ac_inter_address_cityNoOpen.gone()
            }
        }
        recyclerView.background = null
        //获取布局管理器
        val linearLayoutManager = LinearLayoutManager(this)
        //不反转排列
        linearLayoutManager.reverseLayout = false
        //不从底部开始填充
        linearLayoutManager.stackFromEnd = false
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false

        // Wraps the clicked city in a SearchAddressBean and stores it as the start or end address.
        // A headerPosition of 0 also passes isCity and actualName; toString turns a null
        // actualName into the text "null". finish() then takes this screen off the back stack.
        adapter.setClickListener { data2, headerPosition ->

            if (isStart) {
                utils.startAddressBean = SearchAddressBean(data2)
            } else {
                utils.endAddressBean = SearchAddressBean(data2)
            }
            // Logs endAddressBean whichever bean was just set.
            log(this, utils.endAddressBean.toString(), "endAddressBean")
            if (headerPosition == 0) {
                startActivity<InterSelectAddressActivity>(
                    "isStart" to isStart,
                    "isCity" to true,
                    "actualName" to data2?.actualName.toString(),
                    "isCallproxy" to isCallproxy
                )
            } else {
                startActivity<InterSelectAddressActivity>(
                    "isStart" to isStart,
                    "isCallproxy" to isCallproxy
                )
            }
            finish()
        }
    }

    private fun initConnectData() {
        ac_inter_sidebar.sideBarLayout =
            object : SideBarLayout.OnSideBarLayoutListener {
                // A linear search finds the first city whose word equals the touched letter, and
                // equals on the nullable String tolerates a null word. A match at index i passes
                // position i + 1, because the header takes adapter position 0.
                override fun onSideBarScrollUpdateItem(word: String?) {
                    for (i in 0 until mListCity.size) {
                        val city = mListCity[i]
                        val firstWord = city?.word
                        if (firstWord.equals(word)) {
                            recyclerView.smoothScrollToPosition(i + 1)
                            break
                        }
                    }
                }
            }

        // A value of -1 means no scroll state has been seen since the last idle, so the side bar
        // is left alone.
        var mScrollState = -1
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                mScrollState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // onScrolled calls made before any scroll state change, such as those after a
                // layout pass, are ignored.
                if (mScrollState != -1) {
                    val layoutManager = recyclerView.layoutManager
                    val pos = if (layoutManager is LinearLayoutManager) {
                        layoutManager.findFirstVisibleItemPosition()
                    } else {
                        0
                    }
                    // The first visible adapter position, less one for the header, indexes
                    // the adapter's list, and that city's word is shown on the side bar.
                    adapter.mData.getOrNull((pos - 1).coerceAtLeast(0))?.let {
                        ac_inter_sidebar.OnItemScrollUpdateText(it.word)
                    }
                    // After the scroll comes to rest the state is reset, so the next update waits
                    // for a new scroll gesture.
                    if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        mScrollState = -1
                    }
                }
            }
        })
    }
}
