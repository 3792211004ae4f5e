/*
 * Shows the user's coupons on four pages behind a tab strip, and tabListStr supplies both the
 * titles and the page count. Clicking a tab moves the ViewPager to that index. openLeft receives
 * MyCouPonBean events on the main thread, including one already posted as sticky, and closes the
 * screen.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import cn.kt.baselib.activity.TitleActivity
import com.dalledor.passenger.R
import com.dalledor.passenger.models.event.MyCouPonBean
import com.dalledor.passenger.ui.coupon.adapter.MyCouponAdapter
import com.dalledor.passenger.ui.coupon.fragment.MyAllCouponFragment
import com.dalledor.passenger.ui.coupon.fragment.MyGlobalCouponFragment
import com.dalledor.passenger.ui.coupon.fragment.MyInnerCouponFragment
import com.dalledor.passenger.ui.coupon.fragment.MyInterCouponFragment
import kotlinx.android.synthetic.main.activity_mycoupon.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyGlobalActivity : TitleActivity() {
    /**
     * Its size sets getCount and offscreenPageLimit, so the four titles must stay aligned with the
     * four branches in getItem.
     */
    val tabListStr by lazy { arrayListOf("全部", "通用券", "市内券", "跨城券") }
    val tabAdapter by lazy { MyCouponAdapter(tabListStr) }
    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return if (position == 0) {
                    MyAllCouponFragment()
                } else if (position == 1) {
                    MyGlobalCouponFragment()
                } else if (position == 2) {
                    MyInnerCouponFragment()
                } else if (position == 3) {
                    MyInterCouponFragment()
                } else {
                    // Fallback for any index above 3; with getCount at 4, the pager never asks for
                    // such a position.
                    MyGlobalCouponFragment()
                }
            }

            override fun getCount(): Int {
                return tabListStr.size

            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mycoupon)
        initView()
        initEventBus()
    }


    private fun initView() {
        tv_title.text = "优惠券"
        ac_mycoupon_tab.setAdapter(tabAdapter)
        ac_mycoupon_tab.setOnClickListener {
            ac_mycoupon_viewpager.currentItem = it
        }
        // All four pages stay loaded, so switching tabs does not recreate the fragments.
        ac_mycoupon_viewpager.offscreenPageLimit = tabListStr.size
        ac_mycoupon_viewpager.adapter = pageAdapter
    }


    /**
     * With sticky set, an event posted before this subscriber existed is still delivered, so the
     * screen can close right after it starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressLint("WrongConstant")
    fun openLeft(bean: MyCouPonBean) {
        // The event's contents are ignored, and any MyCouPonBean closes the screen.
        finish()
    }
}
