/*
 * Lets the passenger pick a start or end point for an intercity order and stores the choice in the
 * shared CreateInterOrderUtils. On creation it loads the passenger's history addresses for the
 * current direction, then searches POIs by city name and appends them as recommendations after the
 * history. Typing runs a POI search limited to the chosen area's adCode, and clearing the text
 * restores the history-plus-recommendation list. Picking an item either returns to the caller for
 * a start point, or, for an end point, opens car selection once the time and both addresses are
 * set.
 */
package com.dalledor.passenger.ui.interOrder.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log

import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InterHistoryAddressBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.event.InterCreateOrderOkBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.adapter.SearchAddressAdapter
import com.dalledor.passenger.utils.createOrder.CreateInterOrderUtils
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.widget.AddressInputLayout
import com.lzj.sidebar.SideBarLayout

import kotlinx.android.synthetic.main.activity_inter_select.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 描述 : 用于搜索地址,并选中得到一个 SearchAddressBean
 * 1. 如果是开始地址,设置结果后返回
 * 2. 结束地址,校验数据,满足条件时显示车型界面
 **/
class InterSearchAddressActivity : BaseActivity() {

    /**
     * Defaults to false when the extra is missing, so the screen then behaves as destination
     * selection.
     */
    val isStart: Boolean by lazy { intent.getBooleanExtra("isStart", false) }

    val utils: CreateInterOrderUtils? by lazy { CreateInterOrderUtils.get() }
    var mListAddress = ArrayList<SearchAddressBean>() // 搜索地址
    var mHistoryAddress = ArrayList<SearchAddressBean>()//历史地址list
    var mHistoryAndRecoAddress = ArrayList<SearchAddressBean>()//历史地址和推荐地址list
    private var mLatestQuery = "" // 当前输入框的查询文字
    /**
     * Starts bound to the combined history and recommendation list; setData later swaps it to
     * search results and back.
     */
    val addressAdapter by lazy { SearchAddressAdapter(mHistoryAndRecoAddress) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inter_select)
        // Registers before the views are built, so a pending sticky InterCreateOrderOkBean can
        // close the screen right away.
        initEventBus()

        initView()
        initClick()
        initData()
    }

    private fun initData() {
        // The POI recommendation search starts only inside this request's success callback, so
        // recommendations always follow the history entries.
        getInterHistory()
    }

    private fun initClick() {
        //1. 点back键
        find<TextView>(R.id.ac_inter_address_black).onClick {
            finish()
        }

        //2. 出发地点击
        find<AddressInputLayout>(R.id.ac_inter_address_search).setLeftClick {
            // 点左边按钮,更改搜索区域
            startActivity<InterSelectCityActivity>("isStart" to isStart)
            // Closing here means a new search screen must be opened after the area is changed.
            finish() // 关闭这个界面
        }

        //3. 输入框输入changed
        find<AddressInputLayout>(R.id.ac_inter_address_search).setTextChangedListener {
            searchAddressPoi(it.toString())
        }

        //4. adapter的点击
        addressAdapter.setOnItemClickListener { view, position ->
            val bean = addressAdapter.getItemData(position)
            if (isStart) {//说明是选择 出发地
                // A history bean also replaces the start city, so the area follows a remembered
                // address.
                if (bean?.isHistory == true) {
                    //如果是历史记录,同时设置city
                    utils?.startAddressBean?.setCity(bean)
                }
                utils?.startAddressBean?.setAddressName(bean)
                // Returns the same intent that started the screen; the caller reads the choice
                // from CreateInterOrderUtils rather than from extras.
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                //说明是选择 终点
                utils?.endAddressBean?.setAddressName(bean)
                //跳到选车界面
                if (utils?.time != null
                    && utils?.startAddressBean?.isDataNull() == true
                    && utils?.endAddressBean?.isDataNull() == true
                ) {
                    // Runs only when a time is set and both address beans report isDataNull() as
                    // true; otherwise the screen stays open with the end address already stored.
                    startActivity<InterSelectCarActivity>("isStart" to isStart)
                }
            }
        }
    }

    fun searchAddressPoi(searchText: String, isHistory: Boolean = false) {
        if (!isHistory) mLatestQuery = searchText
        // Empty text does no search and shows the combined history and recommendation list again.
        if (searchText.isEmpty()) { // 如果直接全部删除
            addressAdapter.setData(mHistoryAndRecoAddress)
            addressAdapter.notifyDataSetChanged()
        } else {
            //查询
            val cityCode: String =
                if (isStart) utils?.startAddressBean?.adCode.toString() else utils?.endAddressBean?.adCode.toString()
            // Limits the search to the area code of the address being edited. For example, typing
            // a street name while choosing the start point searches only the start area.
            val q = PoiSearch.Query(searchText, null, cityCode)
            q.let {
                // Only the first page of up to 10 results is requested.
                it.pageSize = 10
                it.pageNum = 0
            }
            val poi = PoiSearch(this, q)
            poi.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
                    log(this, "$p0")
                }

                override fun onPoiSearched(p0: PoiResult?, p1: Int) {
                    val pois = p0?.pois
                    // A recommendation search appends its results after the history entries and
                    // does not replace them.
                    if (isHistory) {//如果是历史记录,history
                        pois?.forEach {
                            mHistoryAndRecoAddress.add(SearchAddressBean(it))
                        }
                        if (mLatestQuery.isEmpty()) {
                            addressAdapter.setData(mHistoryAndRecoAddress)
                            addressAdapter.notifyDataSetChanged()
                        }
                    } else {
                        // Results of a query that is no longer the current text are dropped.
                        if (searchText != mLatestQuery) return
                        // With no hits, the list falls back to history and recommendations instead
                        // of staying empty.
                        if (pois.isNullOrEmpty()) {
                            addressAdapter.setData(mHistoryAndRecoAddress)
                            addressAdapter.notifyDataSetChanged()
                        } else {
                            // Search results go in a separate list, so the combined list stays
                            // intact for the fallback.
                            mListAddress.clear()
                            pois.forEach {
                                mListAddress.add(SearchAddressBean(it))
                            }
                            addressAdapter.setData(mListAddress)
                            addressAdapter.notifyDataSetChanged()
                        }
                    }
                }
            })
            poi.searchPOIAsyn()
        }
    }

    private fun initView() {
        //1.搜索框的左右端
        val resId = if (isStart) "您从哪上车" else "您从哪下车"
        find<AddressInputLayout>(R.id.ac_inter_address_search).setHint(resId)
        val text = if (isStart) utils?.startAddressBean?.adName else utils?.endAddressBean?.adName
        find<AddressInputLayout>(R.id.ac_inter_address_search).setLeftText(text.toString())
        //2.侧边栏
        find<SideBarLayout>(R.id.ac_inter_sidebar).gone()
        //3.recyclerView
        recyclerView.background = null
        // Layout is a plain top-to-bottom list with no reversal and no stacking from the end.
        val manager = LinearLayoutManager(this)
        manager.reverseLayout = false
        manager.stackFromEnd = false
        recyclerView.layoutManager = manager
        recyclerView.adapter = addressAdapter
        recyclerView.isNestedScrollingEnabled = false

    }

    /**
     * Because the subscription is sticky, an InterCreateOrderOkBean that was posted before this
     * screen registered still finishes it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun closeActivity(bean: InterCreateOrderOkBean) {
        finish()
    }

    fun getInterHistory() {
        // The type parameter is "0" for start-point history and "1" for end-point history.
        Api.get().post("passenger/order/inter/history/record",
            mapOf("type" to if (isStart) "0" else "1").toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<InterHistoryAddressBean>>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(resp: Resp<List<InterHistoryAddressBean>>?, errMsg: String?) {
                    if (mHistoryAndRecoAddress == null) {
                        mHistoryAddress = ArrayList<SearchAddressBean>()
                    }
                    resp?.data?.forEach {
                        // Each record is wrapped with the true flag, so the click handler treats
                        // it as history.
                        mHistoryAddress.add(SearchAddressBean(true, it))
                    }

                    // Rebuilds the combined list from history alone, so the recommendations
                    // appended next come after it.
                    mHistoryAndRecoAddress.clear()
                    mHistoryAndRecoAddress.addAll(mHistoryAddress)
                    addressAdapter.setData(mHistoryAndRecoAddress)
                    addressAdapter.notifyDataSetChanged()

                    val city =
                        if (isStart) utils?.startAddressBean?.cityName else utils?.endAddressBean?.cityName
                    // Passing isHistory as true sends the city-name results to the recommendation
                    // branch.
                    searchAddressPoi(city.toString(), true)
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    // Failures are only logged here beyond the base handling, so the list stays
                    // empty until the user types a search.
                    Log.e("utils", "code = $code , msg = $msg ")
                }
            })
    }
}
