/*
 * Handles the in-progress order state; its only behavior is a button that announces a cancellation
 * over the default EventBus.
 */
package com.dalledor.passenger.ui.agentDriving.fragment

import cn.kt.baselib.fragment.BaseFragment
import com.dalledor.passenger.R
import com.dalledor.passenger.models.event.AdcOrderCancelBean
import kotlinx.android.synthetic.main.fragment_ad_run.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

class ADRunFragment : BaseFragment() {
    override fun contentViewId(): Int {
        return R.layout.fragment_ad_run
    }

    override fun onFirstVisibleToUser() {
        intClock()
    }

    private fun intClock() {
        view_oderBButton_text2LL.onClick {
            // A new AdcOrderCancelBean is posted on each tap, so every registered subscriber
            // reacts once per click.
            EventBus.getDefault().post(AdcOrderCancelBean())
        }
    }
}
