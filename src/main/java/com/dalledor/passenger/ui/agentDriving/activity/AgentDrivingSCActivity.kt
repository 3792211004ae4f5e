/*
 * Shows a searchable, letter-indexed list of cities for picking the departure or arrival city of
 * an agent-driving order, then opens the address screen for the chosen city. onCreate builds the
 * search box, sidebar and RecyclerView first, and only then loads data. City data comes from a
 * departure list cached in MyApplication (fetched once through AgentDrivingCityOpenSubscriber) or
 * from an arrival list fetched for the chosen start city through AgentDrivingEndCitySubscriber.
 * Both paths fill the shared mListCity and letterList, sort them, and push them to the sidebar and
 * adapter. The selection is written into the shared CreateInterOrderUtils instance before this
 * screen finishes.
 */
package com.dalledor.passenger.ui.agentDriving.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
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
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.interOrder.adapter.InterSelectCityAdapter
import com.dalledor.passenger.utils.LetterComparator
import com.dalledor.passenger.utils.SortComparator
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.utils.createOrder.CreateInterOrderUtils
import com.lzj.sidebar.SideBarLayout

import java.util.Collections

import kotlinx.android.synthetic.main.activity_inter_select.*

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 *  代驾地址选择
 */
class AgentDrivingSCActivity : BaseActivity() {
    /**
     * Both flags come from the launching intent; without extras the screen is a departure picker
     * (true) with isCallproxy false, and both are passed on to AgentDrivingSAddActivity.
     */
    val isStart by lazy { intent.getBooleanExtra("isStart", true) }
    val isCallproxy by lazy { intent.getBooleanExtra("isCallproxy", false) }

    /**
     * Grouped city list backing the adapter, sidebar jumps and search; the subscribers append to
     * it directly, so it must stay a mutable list owned by this activity.
     */
    var mListCity: ArrayList<CityBean.CaityData> = arrayListOf()
    var headerView: View? = null

    val utils by lazy { CreateInterOrderUtils.get() }
    /**
     * Created lazily on first access, so it must not be touched before setContentView has put
     * R.id.recyclerView on screen.
     */
    val adapter: InterSelectCityAdapter by lazy {
        val view = findViewById<RecyclerView>(R.id.recyclerView)
        InterSelectCityAdapter(mListCity, view)
    }

    /**
     * initView runs before initData so that the sidebar, adapter and empty-state callback are in
     * place when city data (possibly cached and applied synchronously) arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inter_select)

        initView()
        initData()

        initClick()
    }

    /**
     * Sidebar index letters, one per city group with a non-null letter; the arrival subscriber
     * appends to this same list.
     */
    var letterList: ArrayList<String> = arrayListOf()
    private fun initData() {
        letterList.clear()
        // A departure picker reuses MyApplication.interCityList and requests the list only while
        // that cache is null.
        if (isStart) {
            if (MyApplication.interCityList == null) {
                Api.get().post("passenger/order/inter/city/list", emptyMap<String, Any>())
                        .defaultScheduler().subscribe(AgentDrivingCityOpenSubscriber(true, this@AgentDrivingSCActivity,
                                        true, this@AgentDrivingSCActivity, true, this@AgentDrivingSCActivity))

            } else {
                getStartCityy()
            }
        } else {
            // An arrival picker fetches arrival cities only when a start address is set and its
            // isDataNull(true) check returns true; otherwise it falls back to the departure list.
            utils.startAddressBean.apply {
                if (this != null && isDataNull(true)) {
                    getEndCityy()
                } else {
                    getStartCityy()
                }
            }
        }

    }

    /**
     * Flattens the cached departure groups into mListCity and letterList, then sorts both and
     * refreshes the sidebar and adapter; with a null cache nothing is added and an empty list is
     * shown.
     */
    fun getStartCityy() {
        MyApplication.interCityList?.forEach { cityBean ->
            cityBean.letter?.apply {
                letterList.add(this)
            }

            cityBean.data?.forEach { caityData ->
                val list: ArrayList<CityBean.CaityData> = arrayListOf()
                // When the first child's name differs from its group's name, an extra entry built
                // from the group name and that child is put in front. For example, group A with
                // children [B, C] becomes [A', B, C], while children [A, C] stay unchanged.
                caityData.list?.forEachIndexed { index: Int, data: CityBean.CaityData ->
                    if (index == 0) {
                        if (data.name != caityData.name) {
                            CityBean.CaityData().apply {
                                setData(caityData.name.toString(), data)
                                list.add(this)
                            }
                        }
                    }
                    list.add(data)
                }

                // The rebuilt child list replaces the original, and setPinYin is called before the
                // group is added so the sort below can use it.
                caityData.list = list
                caityData.setPinYin()
                mListCity.add(caityData)
            }
        }

        // Groups and letters are sorted with their own comparators after all groups are added, so
        // the response order does not matter.
        Collections.sort(mListCity, SortComparator())
        Collections.sort(letterList, LetterComparator())

        ac_inter_sidebar.setLetters(letterList)
        adapter.apply {
            setData(mListCity)
            notifyDataSetChanged()
        }
    }

    /**
     * Sends the start address's city and area codes as integers; a missing code is sent as null in
     * the request body.
     */
    fun getEndCityy() {
        val cityCode = utils.startAddressBean?.cityCode
        val adCode = utils.startAddressBean?.adCode
        Api.get().post("passenger/order/inter/arrive/city/list", mapOf("depCityCode" to cityCode?.toInt(), "depAreaCode" to adCode?.toInt()).toRequestBody())
                .defaultScheduler().subscribe(AgentDrivingEndCitySubscriber(true,
                        this@AgentDrivingSCActivity, true, this@AgentDrivingSCActivity,
                        true, this@AgentDrivingSCActivity))
    }

    /**
     * 点击事件
     *
     */
    private fun initClick() {
        // The back control only closes this screen; no selection is stored.
        ac_inter_address_black.onClick {
            finish()
        }

        // Only the search field's left text is hidden; the left icon set in initView stays.
        ac_inter_address_search.hideLeftText()//左边文字删除
    }

    /**
     * 初始化页面
     *
     */
    private fun initView() {
        // Icon and hint differ between departure and destination mode, both chosen once from
        // isStart.
        if (isStart) {
            ac_inter_address_search.setLeftIcon(R.drawable.dot_round_169)
            ac_inter_address_search.setHint("请输入出发的城市")
        } else {
            ac_inter_address_search.setLeftIcon(R.drawable.dot_round_fd8)
            ac_inter_address_search.setHint("请输入您目的地城市")
        }
        //列表数据联动
        initConnectData()
        //城市列表数据
        initRecyclerView()

        //搜索内容监听
        ac_inter_address_search.setTextChangedListener {
            // Each edit re-filters the list from scratch.
            searchCity(it.toString())
        }
    }

    /**
     * 搜索字符筛选器
     *
     */
    fun searchCity(searchStr: String) {
        // Filtering is a case-sensitive substring match on top-level group names only; children
        // are not searched, and an empty query restores the full mListCity.
        if (searchStr.isNotEmpty()) {
            val searchList: ArrayList<CityBean.CaityData> = arrayListOf()
            mListCity.forEach {
                it.name?.apply {
                    if (this.contains(searchStr)) {
                        searchList.add(it)
                    }
                }
            }
            adapter.setData(searchList)
        } else
            adapter.setData(mListCity)
    }

    /**
     * 初始化RecyclerView
     *
     */
    private fun initRecyclerView() {
        // The header is inflated and attached only once and shows MyApplication.city in its
        // ac_search_location view.
        if (headerView == null) {
            headerView = LinearLayout.inflate(this@AgentDrivingSCActivity, R.layout.headview_selectcity, null)

            headerView?.findViewById<TextDrabaleView>(R.id.ac_search_location)?.apply {
                setText(MyApplication.city)
            }
            headerView?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT)
            adapter.setHeaderView(headerView!!)
        }
        // The adapter reports whether its data is empty; ac_inter_address_cityNoOpen is shown for
        // an empty list and hidden otherwise.
        adapter.isDataNull {
            if (it) {
                ac_inter_address_cityNoOpen.visible()
            } else {
                ac_inter_address_cityNoOpen.gone()
            }
        }

        recyclerView.background = null
        val manager = LinearLayoutManager(this)
        manager.reverseLayout = false
        manager.stackFromEnd = false

        recyclerView.layoutManager = manager //布局管理器
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false

        //设置点击事件
        adapter.setClickListener { caityData, position ->
            if (isStart) {
                // The picked city is stored in the shared CreateInterOrderUtils instance as the
                // start or end address, depending on the mode.
                utils.startAddressBean = SearchAddressBean(caityData)
            } else {
                utils.endAddressBean = SearchAddressBean(caityData)
            }
            log(this, utils.endAddressBean.toString(), "endAddressBean")

            // When position is 0, the next screen also gets isCity = true and the city's
            // actualName; otherwise only isStart and isCallproxy are passed.
            if (position == 0) {
                val map1 = Pair<String, Any?>("isStart", isStart)
                val map2 = Pair<String, Any?>("isCity", true)
                val map3 = Pair<String, Any?>("actualName", caityData?.actualName.toString())
                val map4 = Pair<String, Any?>("isCallproxy", isCallproxy)
                AnkoInternals.internalStartActivity(this, AgentDrivingSAddActivity::class.java, arrayOf(map1, map2, map3, map4))
            } else {
                val map1 = Pair<String, Any?>("isStart", isStart)
                val map4 = Pair<String, Any?>("isCallproxy", isCallproxy)
                AnkoInternals.internalStartActivity(this, AgentDrivingSAddActivity::class.java, arrayOf(map1, map4))
            }
            // This screen closes right after launching the address screen, so going back from
            // there skips the city list.
            finish()
        }
    }

    /**
     * 部分子项的数据联动
     *
     */
    private fun initConnectData() {
        ac_inter_sidebar.setSideBarLayout(object : SideBarLayout.OnSideBarLayoutListener {
            override fun onSideBarScrollUpdateItem(word: String?) {
                for (i in 0 until mListCity.size) {
                    if (mListCity[i].word == word) {
                        // Jumps to the first group whose word matches the touched letter. The
                        // header occupies adapter position 0, so group i sits at position i + 1.
                        recyclerView.smoothScrollToPosition(i + 1)
                        return
                    }
                }
            }
        })

        // 上次滚动的状态
        var mScrollState = -1
        // mScrollState stays -1 until a scroll state change is reported, so onScrolled ignores
        // scrolls with no reported state. It is reset to -1 once a scroll goes idle.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                mScrollState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (mScrollState != -1) {
                    val layoutManager = recyclerView.layoutManager
                    var pos = 0
                    if (layoutManager is LinearLayoutManager) {
                        pos = layoutManager.findFirstVisibleItemPosition()
                    }
                    // The first visible adapter position, less the header, is used as an index
                    // into mListCity to highlight that group's letter in the sidebar.
                    val index = pos - 1
                    if (index in mListCity.indices) {
                        ac_inter_sidebar.OnItemScrollUpdateText(mListCity[index].word)
                    }

                    if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        mScrollState = -1
                    }
                }
            }
        })

    }
}
