/*
 * Hosts two kinds of page in a view pager. The first page is a NearbySiteFragment and every later
 * page is an AllBusFragment, with the page count and tab titles taken from a string array
 * resource. Setup runs once, when the fragment first becomes visible. Tapping search posts the
 * typed text as a BusSearchBean on the default EventBus, and the search bar decorations show or
 * hide as the current page changes.
 */
package com.dalledor.passenger.ui.main.fragment.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.models.event.BusSearchBean
import com.dalledor.passenger.ui.bus.fragment.AllBusFragment
import com.dalledor.passenger.ui.bus.fragment.NearbySiteFragment

import kotlinx.android.synthetic.main.ac_bus.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

class BusFragment : BaseFragment() {
    private val titles: Array<String> by lazy { this.resources.getStringArray(R.array.bus_type) }

    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment =
                if (position == 0) NearbySiteFragment() else AllBusFragment()

            /**
             * The page count follows the resource array, so with more than two titles every page
             * after the first is another AllBusFragment.
             */
            override fun getCount(): Int = titles.size

            override fun getPageTitle(position: Int): CharSequence? = titles[position]
        }
    }

    override fun contentViewId(): Int = R.layout.ac_bus

    override fun onFirstVisibleToUser() {
        initView()
        initData()
        initClick()
    }

    private fun initClick() {
        // The text is read at tap time, so the posted bean carries whatever is typed at that
        // moment.
        view!!.ac_bus_search.onClick {
            EventBus.getDefault().post(BusSearchBean(view!!.ac_bus_inputText.text.toString()))
        }
        // The search bar is only shown on the first tab
        view!!.mTabLayout.setChangeListener {
            if (view!!.mViewPager.currentItem == 0) {
                view!!.ac_bus_search_bg_1.visible()
                view!!.ac_bus_search_bg_2.visible()
                view!!.ac_bus_search_icon.visible()
            } else {
                view!!.ac_bus_search_bg_1.gone()
                view!!.ac_bus_search_bg_2.gone()
                view!!.ac_bus_search_icon.gone()
            }
        }
    }

    private fun initView() {
        // Keeping as many pages offscreen as there are titles retains every page instead of
        // recreating it when the user swipes away.
        view!!.mViewPager.offscreenPageLimit = titles.size
        view!!.mViewPager.adapter = pageAdapter
        view!!.mTabLayout.setViewPager(view!!.mViewPager)
        view!!.mTabLayout.onPageSelected(0)
    }

    private fun initData() {
    }
}
