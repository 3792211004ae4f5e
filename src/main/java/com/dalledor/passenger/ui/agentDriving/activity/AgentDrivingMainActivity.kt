/*
 * Entry screen for the designated-driving flow: after the layout is set, initView sets the title
 * and calls initLeft, and initClick lets the bottom panel open the trip screen.
 */
package com.dalledor.passenger.ui.agentDriving.activity

import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import com.dalledor.passenger.R
import kotlinx.android.synthetic.main.activity_agentdrivingmain.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class AgentDrivingMainActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agentdrivingmain)
        initView()
        initClick()
    }

    private fun initClick() {
        // Tapping the bottom background starts AgentDrivingRunActivity with no extras, so the trip
        // screen gets no order data from here.
        home_bottom_end_bg.onClick {
            startActivity<AgentDrivingRunActivity>()
        }
    }

    private fun initView() {
        tv_title.text = "代驾用车"
        initLeft()
    }


}
