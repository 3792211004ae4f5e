/*
 * Shows a three-page coupon-claiming screen. The tab strip and the ViewPager both take their
 * titles and page count from tabListStr, and clicking a tab moves the pager to that index. An
 * optional CouponInfoBean passed under "data" decides which tab starts selected. The right title
 * button posts a GetCouponBean with the visible page index on the default EventBus, so subscribing
 * pages act on it and the activity keeps no result.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import cn.kt.baselib.activity.TitleActivity
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.event.GetCouponBean
import com.dalledor.passenger.ui.coupon.adapter.GetCouponAdapter
import com.dalledor.passenger.ui.coupon.fragment.GetAllFragment
import com.dalledor.passenger.ui.coupon.fragment.GetAreaFragment
import com.dalledor.passenger.ui.coupon.fragment.GetGeneralFragment
import kotlinx.android.synthetic.main.activity_getcoupon.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

class GetCouponActivity : TitleActivity() {


    /**
     * Its size sets both getCount and offscreenPageLimit, so adding a title here needs a matching
     * branch in getItem.
     */
    val tabListStr by lazy { arrayListOf("全部", "区域券", "通用券") }
    val tabAdapter by lazy { GetCouponAdapter(tabListStr) }
    /**
     * Read lazily from the launching intent; it is null when the extra is absent, which selects
     * tab 0.
     */
    val coupon by lazy { intent.getParcelableExtra<CouponInfoBean?>("data") }
    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Any position past 1 yields GetGeneralFragment, so positions 0, 1 and 2 follow
                // the tabListStr order.
                return if (position == 0) {
                    GetAllFragment()
                } else if (position == 1) {
                    GetAreaFragment()
                } else {
                    GetGeneralFragment()
                }
            }

            override fun getCount(): Int {
                return tabListStr.size

            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView and initClick, because the synthetic view references resolve
        // against this layout.
        setContentView(R.layout.activity_getcoupon)
        initView()
        initClick()
    }


    private fun initClick() {
        tv_right.onClick {
            // Sends the index of the visible page, for example 2 when the third tab is showing.
            EventBus.getDefault().post(GetCouponBean(ac_getcoupon_viewpager.currentItem))
        }
    }

    private fun initView() {
        tv_title.text = "优惠券"
        tv_right.text = "一键领取"

        if (coupon != null) {
            // Preselect the tab that matches the coupon's range
            ac_getcoupon_tab.defaultSelectItem = (
                when (coupon?.couponRange) {
                    // Range 0 maps to tab 0, range 1 to tab 2, ranges 2 and 3 to tab 1, and any
                    // other value, including null, to tab 0.
                    0 -> {
                        0
                    }
                    1 -> {
                        2
                    }

                    2, 3 -> {
                        1
                    }
                    else -> {
                        0
                    }
                }
            )

        } else {
            ac_getcoupon_tab.defaultSelectItem = 0
        }
        // A limit equal to the page count keeps every fragment alive while switching tabs.
        ac_getcoupon_viewpager.offscreenPageLimit = tabListStr.size
        ac_getcoupon_viewpager.adapter = pageAdapter
        // The listener receives the clicked tab index and moves the pager to it.
        ac_getcoupon_tab.setOnClickListener {
            ac_getcoupon_viewpager.currentItem = it
        }
        ac_getcoupon_tab.setAdapter(tabAdapter)

    }


}
