/*
 * Shows the arrival state of an order: when the fragment first becomes visible, it hides the
 * pass-text row and reveals the payment section.
 */
package com.dalledor.passenger.ui.agentDriving.fragment

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.R
import kotlinx.android.synthetic.main.fragment_ad_arrive.*

class ADArriveFragnemt : BaseFragment() {
    override fun contentViewId() = R.layout.fragment_ad_arrive

    override fun onFirstVisibleToUser() {
        initView()
    }

    private fun initView() {
        view_orderuppass_textLL.gone()
        fragment_adc_pay.visible()
    }
}
