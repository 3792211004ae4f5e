/*
 * Hosts two coupon pages in a pager switched by a custom tab bar. tabListStr supplies both the tab
 * titles given to GetCouponAdapter and the pager's page count, so a new title also needs a
 * matching branch in getItem. Tab clicks pass the tapped position to the pager. initView must run
 * after setContentView because it looks up both views by id.
 */
package com.dalledor.passenger.ui.coupon

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.view.NoScrollViewPager

import com.dalledor.passenger.R
import com.dalledor.passenger.ui.coupon.adapter.GetCouponAdapter
import com.dalledor.passenger.ui.coupon.fragment.GetAreaFragment
import com.dalledor.passenger.ui.coupon.fragment.GetGeneralFragment
import com.dalledor.passenger.widget.tablayout.CustomTabLayout

/**
 * 领取优惠券
 */

class GetCouponActivity : TitleActivity() {
    val tabListStr by lazy { arrayListOf("通用券", "区域券") }
    val tabAdapter by lazy { GetCouponAdapter(tabListStr) }
    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            /**
             * Position 0 maps to the general page and 1 to the area page. Any other index falls
             * back to the general page.
             */
            override fun getItem(position: Int): Fragment {
                when (position) {
                    0 -> {
                        return GetGeneralFragment()
                    }
                    1 -> {
                        return GetAreaFragment()
                    }
                    else -> {
                        return GetGeneralFragment()
                    }
                }
            }

            override fun getCount(): Int {
                return tabListStr.size
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_getcoupon)
        initView()
    }

    private fun initView() {
        tv_title.text = "优惠券"
        findViewById<CustomTabLayout>(R.id.ac_getcoupon_tab).setAdapter(tabAdapter)
        // The tab bar's callback receives the tapped index and makes it the pager's current item.
        findViewById<CustomTabLayout>(R.id.ac_getcoupon_tab).setOnClickListener {
            findViewById<NoScrollViewPager>(R.id.ac_getcoupon_viewpager).currentItem = it
        }
        // With the limit equal to the page count (2), neither page is destroyed when the user
        // switches tabs.
        findViewById<NoScrollViewPager>(R.id.ac_getcoupon_viewpager).offscreenPageLimit = tabListStr.size
        findViewById<NoScrollViewPager>(R.id.ac_getcoupon_viewpager).adapter = pageAdapter
    }

}
