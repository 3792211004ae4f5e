/*
 * Shows the welfare screen and wires its two entries. initView sets the title and the left-side
 * base content. initClick then attaches handlers: the invite entry opens the configured invite
 * page in a web view, with the saved token added to its query, and the coupon entry opens the
 * coupon list.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.ui.coupon.activity.CouponPListActivity
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_welfare.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class WelfareActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welfare)
        // Both calls touch views from the inflated layout, so they must run after setContentView.
        initView()
        initClick()
    }

    /**
     *初始化点击事件
     */
    private fun initClick() {
        ac_welfare_Invite.onClick {
            // 有邀请活动链接
            if (!MyApplication.instance?.mAppBaseData?.userRecommendUser.isNullOrEmpty()) {
                val url = MyApplication.instance?.mAppBaseData?.userRecommendUser
                if (!url.isNullOrEmpty()) {
                    // The token is appended as a query parameter. For example, page?id=1 becomes
                    // page?id=1&token=… and page becomes page?token=…. An unsaved token yields an
                    // empty value.
                    val paramConnent = if (url.contains("?")) { //url中含有？
                        "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                    } else { //url中无？
                        "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                    }
                    // The full address is handed to WebViewActivity under the extra key "url".
                    startActivity<WebViewActivity>("url" to url + paramConnent)
                } else {
                    Toast.makeText(this@WelfareActivity, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                }
            } else {
                // Reached when no invite link is configured; the user gets a short toast instead
                // of a page.
                Toast.makeText(this@WelfareActivity, "暂无活动", Toast.LENGTH_SHORT).show()
            }

        }

        ac_welfare_CouponP.onClick {
            startActivity<CouponPListActivity>()
        }
    }

    /**
     * 初始化有关基类的内容
     */
    private fun initView() {
        tv_title.text = "福利中心"
        initLeft()
    }
}
