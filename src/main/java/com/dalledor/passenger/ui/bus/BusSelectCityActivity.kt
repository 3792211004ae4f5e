/*
 * Shows a searchable, letter-indexed list of cities and sends the tapped one to BusMainActivity as
 * the "city" extra. onCreate sets up the search box, list and side bar before initData posts the
 * open-city request. addStartCityData flattens the reply into mListCity, sorts the cities and the
 * letters, and hands them to the adapter and side bar. Search shows filtered copies and leaves
 * mListCity as it is. The side bar and the scroll listener keep the list position and the
 * highlighted letter in step.
 */
package com.dalledor.passenger.ui.bus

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
import com.dalledor.passenger.models.SortBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.adapter.SelectCityRulesAdapter
import com.dalledor.passenger.utils.LetterComparator
import com.dalledor.passenger.utils.SortComparator
import com.dalledor.passenger.utils.toRequestBody
import com.lzj.sidebar.SideBarLayout

import java.util.Collections

import kotlinx.android.synthetic.main.activity_bus_select.*
import kotlinx.android.synthetic.main.headview_selectcity.view.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class BusSelectCityActivity : BaseActivity() {
    /**
     * Master list that the search reads from (the side bar and scroll listener read the adapter's list, the item click takes the shown row);
     * searchCity passes filtered lists to the adapter but never changes this list.
     */
    var mListCity: ArrayList<SortBean> = arrayListOf()
    /**
     * Built lazily on first use and given the mListCity instance, so the header, listeners and
     * data are all set on this one adapter.
     */
    val mSortAdaper: SelectCityRulesAdapter by lazy {SelectCityRulesAdapter(mListCity)}
    var letterList: ArrayList<String> = arrayListOf()
    /**
     * Inflated only once; the null check in initRecyclerView keeps a second call from adding
     * another header.
     */
    var headerView:View?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bus_select)

        // The views and listeners are set up before the request starts, so the reply always finds
        // the side bar and adapter ready.
        initView()
        initData()
    }

    private fun initView() {
        ac_bus_address_search.hideLeftText()
        ac_bus_address_search.setLeftIcon(R.drawable.dot_round_169)
        ac_bus_address_search.setHint("请输入您要搜索的城市")
        ac_bus_address_search.setTextChangedListener {
            //城市模糊搜搜
          searchCity(it.toString())
        }
        ac_bus_address_black.onClick {  finish() }

        initRecyclerView()
        initConnectData()
    }

    fun searchCity(searchText:String){
        // An empty query restores the full list, so clearing the box after typing shows every city
        // again.
        if(searchText.isNotEmpty()){
            val arrayList  = arrayListOf<SortBean>()
            mListCity.forEach {
                // The match is a case-sensitive substring test, and cities with a null name never
                // match because of the == true check.
                if(it.name?.contains(searchText) == true){
                    arrayList.add(it)
                }
            }
            mSortAdaper.setData(arrayList)
        }else{
            mSortAdaper.setData(mListCity)
        }
    }

    fun initRecyclerView() {
        recyclerView.setBackground(null)
        if(headerView==null){
            headerView = android.view.View.inflate(this,R.layout.headview_selectcity,null)
            headerView?.ac_search_location?.text = MyApplication.city
            mSortAdaper.setHeaderView(headerView!!)
        }
        ac_bus_address_search.setHint("请输入您要搜索的城市")

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mSortAdaper
        recyclerView.isNestedScrollingEnabled=false
        mSortAdaper.setOnItemClickListener { view, pos ->
            startActivity<BusMainActivity>("city" to mSortAdaper.getItemData(pos))
            finish()
        }
        // The adapter reports through this callback whether its data is empty, and the "city not
        // open" notice is shown only in that case.
        mSortAdaper.isDataNull{
            if(it){
                ac_bus_address_cityNoOpen.visible()
            }else{
                ac_bus_address_cityNoOpen.gone()
            }
        }

    }


    /**
     * 绑定事件
     */
    private fun initConnectData() {
        ac_bus_sidebar.setSideBarLayout(object : SideBarLayout.OnSideBarLayoutListener {
            override fun onSideBarScrollUpdateItem(word: String?) {
                // Linear scan for the first city whose word equals the touched letter; nothing
                // scrolls if no city has that letter.
                for (i in 0 until mSortAdaper.mData.size) {
                    val cityBean = mSortAdaper.mData[i]
                    val sortModelWord = cityBean.word
                    if (sortModelWord == word) {
                        // The header takes row 0, so the city at index i is at row i + 1. With 5
                        // cities and a match at index 4, it scrolls to 5.
                        val pos = if (i + 1 == mSortAdaper.mData.size) {
                            mSortAdaper.mData.size
                        } else {
                            i + 1
                        }
                        recyclerView.smoothScrollToPosition(pos)
                        break
                    }
                }
            }
        })
        // -1 means no scroll is in progress
        var mScrollState = -1
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, scrollState: Int) {
                super.onScrollStateChanged(recyclerView, scrollState)
                // Stores the latest state so that onScrolled updates the side bar only while a
                // scroll is being tracked.
                mScrollState = scrollState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (mScrollState != -1) {
                    // Falls back to row 0 when the layout manager is not a LinearLayoutManager.
                    // The row found, less the header row, is then used as an index into the shown list.
                    val getFirstItemPosition = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
                    mSortAdaper.mData.getOrNull((getFirstItemPosition - 1).coerceAtLeast(0))?.let { ac_bus_sidebar.OnItemScrollUpdateText(it.word) }
                    // Going back to -1 at idle stops later onScrolled calls from updating the
                    // letter until a new scroll state arrives.
                    if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        mScrollState = -1
                    }
                }
            }
        })
    }



    private fun initData() {
        mListCity.clear()
        letterList.clear()
        // Both lists are cleared first because addStartCityData only appends to them. The reply is
        // handled in addStartCityData, while errors are only logged.
        Api.get().post("passenger/readTime/bus/openCity",  mapOf("pageSize" to 10000, "pageNum" to 0,"cityName" to "").toRequestBody()).defaultScheduler().subscribe(object: RespSubscriber<List<CityBean>>(this,true) {
            // Returning false turns off the subscriber's toast, so a failed request shows no
            // message.
            override fun showToast(): Boolean = false

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                Log.e("utils", "code = $code , msg = $msg ")
            }

            override fun onSuccess(t: Resp<List<CityBean>>?, msg: String?) {
                // A null reply is still passed on, and addStartCityData then sorts and shows the
                // lists with nothing added.
                val citys = t?.data
                addStartCityData(citys)
            }
        })
    }



    /**
     * Each CityBean holds a letter and an optional nested list of cities. The letter goes into
     * letterList and each nested city becomes a SortBean.
     */
    internal fun addStartCityData(citys: List<CityBean>?) {
        if (citys != null) {
            for (startCityBean in citys) {
                letterList.add(startCityBean.letter)
                if(startCityBean.data!=null)
                for (smallcityBean in startCityBean.data!!) {
                    mListCity.add(SortBean(smallcityBean))
                }
            }
        }
        // Cities and letters are sorted separately, with SortComparator for the rows and
        // LetterComparator for the side bar.
        Collections.sort(mListCity, SortComparator())
        Collections.sort(letterList, LetterComparator())
        ac_bus_sidebar.setLetters(letterList)
        mSortAdaper.setData(mListCity)
        mSortAdaper.notifyDataSetChanged()

    }

    /**
     * 添加所有城市列表
     */
    private fun addAllCityData() {
        // The JSON is parsed on a background thread, and only the adapter update goes back to the
        // UI thread through runOnUiThread.
        object : Thread() {
            override fun run() {
                val type = object : TypeToken<Array<CityBean.CaityData>>() {

                }.type
                // The city array is read as JSON from the city_all string resource and added to
                // mListCity without clearing it first.
                val citys = Gson().fromJson<Array<CityBean.CaityData>>(resources.getString(R.string.city_all), type)
                for (cityBean in citys) {
                    mListCity.add(SortBean(cityBean))
                }
                Collections.sort(mListCity, SortComparator())
                runOnUiThread {
                    mSortAdaper.setData(mListCity)
                    mSortAdaper.notifyDataSetChanged()

               }
            }
        }.start()

    }

}
