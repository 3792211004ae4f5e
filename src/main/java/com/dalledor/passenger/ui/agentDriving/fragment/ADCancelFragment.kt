/*
 * Fills the shared order layout with the cancelled-order state once the fragment first becomes
 * visible. It hides the order type, sets the hint and message texts, and relabels the two bottom
 * buttons as cancellation rules and re-order, each with a left icon.
 */
package com.dalledor.passenger.ui.agentDriving.fragment

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import kotlinx.android.synthetic.main.fragment_ad_cancel.*

class ADCancelFragment : BaseFragment() {
    override fun contentViewId(): Int {
        return R.layout.fragment_ad_cancel
    }

    override fun onFirstVisibleToUser() {
        initView()
    }

    private fun initView() {
        view_orderuppass_orderType.gone()
        view_orderuppass_hint.text = "订单已取消!"
        view_orderuppass_text.text = "我们将继续努力，为您创造更好的出行环境！"
        view_oderBButton_text.text = "取消规则"
        // The drawable is placed to the left of the label, so each button shows its icon before
        // its text.
        view_oderBButton_text.setDrawable(
            resources.getDrawable(R.mipmap.icon_rules),
            TextDrabaleView.DrawablePlace.LEFT
        )

        view_oderBButton_text2.text = "重新下单"
        view_oderBButton_text2.setDrawable(
            resources.getDrawable(R.mipmap.icon_car_refresh),
            TextDrabaleView.DrawablePlace.LEFT
        )
        //开启下面两个按钮
        view_oderBButton_textLL.visible()
        view_oderBButton_line2.visible()
    }

}
