/*
 * Shows the ac_adtrip layout and closes itself whenever a ReOrderBean event reaches it on
 * EventBus; being sticky, an event posted before this screen opened also closes it once
 * registered.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle

import cn.kt.baselib.activity.BaseActivity

import com.dalledor.passenger.R
import com.dalledor.passenger.models.event.ReOrderBean

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ADTripListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_adtrip)
        initEventBus()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun userLogout(bean: ReOrderBean) {
        finish()
    }
}
