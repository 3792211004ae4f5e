/*
 * Shows city bus information in two kinds of pages, nearby stations and all lines, for the
 * SortBean passed as the intent extra "city", which both fragments receive as their argument. The
 * search button posts the input text on the default EventBus as a BusSearchBean, so any subscribed
 * fragment handles the query. The search bar widgets stay visible only while the first page is
 * current.
 */
package com.dalledor.passenger.ui.bus

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.R
import com.dalledor.passenger.models.SortBean
import com.dalledor.passenger.models.event.BusSearchBean
import com.dalledor.passenger.ui.bus.fragment.AllBusFragment
import com.dalledor.passenger.ui.bus.fragment.NearbySiteFragment
import kotlinx.android.synthetic.main.ac_bus.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.withArguments

/**
 * 城市公交
 */
class BusMainActivity : TitleActivity() {

    /**
     * Read lazily from the intent; null when no "city" extra was passed, and the title then falls
     * back to a fixed string.
     */
    val city: SortBean? by lazy { intent.getParcelableExtra<SortBean>("city") }

    private val titles by lazy { resources.getStringArray(R.array.bus_type) }

    private val pageAdapter: FragmentPagerAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Position 0 gets NearbySiteFragment; every other position gets AllBusFragment.
                return if (position == 0)
                    NearbySiteFragment()
                            .withArguments("city" to city)
                else AllBusFragment().withArguments("city" to city)
            }

            override fun getCount(): Int = titles.size

            override fun getPageTitle(position: Int): CharSequence? = titles[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_bus)
        initView()
        initClick()
    }

    private fun initClick() {
        //发起搜索事件
        ac_bus_search.onClick {
            EventBus.getDefault().post(BusSearchBean(ac_bus_inputText.text.toString()))
        }
        mTabLayout.setChangeListener { isFind ->
            if (mViewPager.currentItem == 0) {
                ac_bus_search_bg_1.visible()
                ac_bus_search_bg_2.visible()
                ac_bus_search_icon.visible()
            } else {
                ac_bus_search_bg_1.gone()
                ac_bus_search_bg_2.gone()
                ac_bus_search_icon.gone()
            }
        }
    }

    private fun initView() {
        initLeft()
        setTitleBackground(R.color.white, R.color.color_33)
        tv_title.text = city?.name ?: "公交"

        // A limit equal to the page count keeps every page's fragment alive when the user swipes
        // away from it.
        mViewPager.offscreenPageLimit = titles.size
        mViewPager.adapter = pageAdapter
        mTabLayout.setViewPager(mViewPager)
        // Selects page 0 explicitly so the tab strip starts in step with the pager's first page.
        mTabLayout.onPageSelected(0)
    }

}
