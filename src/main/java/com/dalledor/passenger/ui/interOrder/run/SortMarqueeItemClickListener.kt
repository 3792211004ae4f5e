/*
 * Handles taps on the marquee items shown in RunInterOrderActivity. An item whose string form
 * contains "认证" opens the certification link from the app base data in WebViewActivity, with the
 * stored login token appended. Any other non-null item is treated as a ClickEventBean and either
 * opens its link for a result or dials its phone number. A missing certification link shows the
 * html_hint toast.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.view.View
import android.widget.Toast

import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.ClickEventBean
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.isOwnServer
import com.tencent.mmkv.MMKV
import com.xj.marqueeview.base.MultiItemTypeAdapter

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SortMarqueeItemClickListener(
    private val adapter: SortMarqueeAdapter,
    private val activity: RunInterOrderActivity
) : MultiItemTypeAdapter.OnItemClickListener {
    override fun onItemClick(position: Int, view: View?) {
        val dataBean = adapter.getItemData(position)
        // The test uses the item's string form, so any item type whose text contains this word
        // takes this branch; a null item becomes "null", fails the check and the tap does nothing.
        if ("$dataBean".isNotEmpty() && "$dataBean".contains("认证")) {
            val link = MyApplication.instance?.mAppBaseData?.userCertification
            if (!link.isNullOrEmpty()) {
                // 在链接后拼接登录 token
                val token = if (link.contains("?")) {
                    "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                } else {
                    "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                }
                activity.startActivity<WebViewActivity>("url" to "$link$token")
            } else {
                Toast.makeText(
                    activity,
                    activity.resources.getString(R.string.html_hint),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (dataBean != null) {
            // Without an act reference the tap is dropped.
            val act = activity.act ?: return
            // Items reaching this branch must be ClickEventBean, otherwise this cast throws.
            val dataBean = dataBean as ClickEventBean
            if (!dataBean.activeLink.isNullOrEmpty()) {
                if (dataBean.activeLink.isNullOrEmpty() || dataBean.activeLink!!.isEmpty()) {
                    Toast.makeText(
                        act,
                        act.resources.getString(R.string.html_hint),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The token is appended only when isOwnServer accepts the link; other links
                    // open unchanged.
                    val token = if (!dataBean.activeLink!!.isOwnServer()) "" else if (dataBean.activeLink!!.contains("?")) {
                        "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                    } else {
                        "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                    }
                    // Request code 3001 delivers the web page's result back to act's
                    // onActivityResult.
                    act.startActivityForResult<WebViewActivity>(
                        3001,
                        "url" to "${dataBean.activeLink}$token"
                    )
                }
            } else if (!dataBean.activePhone.isNullOrEmpty()) {
                act.callPhone(
                    dataBean.activePhone,
                    true,
                    PhoneBean(PhoneTypeEnum.OTHER_PHONE)
                )
            }
        }
    }
}
