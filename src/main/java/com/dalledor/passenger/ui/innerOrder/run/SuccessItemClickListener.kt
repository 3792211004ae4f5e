/*
 * Reacts to a tap on a marquee item by fetching that item's data from the adapter and choosing
 * what to open. Entries whose string form contains "认证" lead to the certification URL from the
 * application's base data. Every other non-null entry is cast to ClickEventBean and opens its link
 * or else calls its phone number. Any web address built here gets the token stored in the default
 * MMKV instance under Const.token.
 */
package com.dalledor.passenger.ui.innerOrder.run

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

class SuccessItemClickListener(private val adapter: SortMarqueeAdapter,
                               private val subscriber: SecurityTextSubscriber) : MultiItemTypeAdapter.OnItemClickListener {
    override fun onItemClick(position: Int, view: View) {
        val safetyMessageBean = adapter.getItemData(position)
        // For null item data, toString yields "null", so the text test fails and the safe call in
        // the else branch then skips the item.
        val realName = safetyMessageBean.toString()

        //认证类条目：跳转实名认证页面
        if (realName.isNotEmpty() && realName.contains("认证")) {
            val baseUrl = MyApplication.instance?.mAppBaseData?.userCertification
            if ( !baseUrl.isNullOrEmpty()) {
                var token: String?
                token = if (baseUrl.contains("?")) {
                    "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                } else {
                    "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                }
                subscriber.activity.startActivity<WebViewActivity>("url" to (baseUrl+token))
            } else {
                var content = ""
                if (content.isEmpty()) {
                    content = subscriber.activity.resources.getString(R.string.html_hint)
                }
                Toast.makeText(subscriber.activity, content, Toast.LENGTH_SHORT).show()
            }
        } else {
            safetyMessageBean?.let {
                // When act is null the tap is ignored; within run, act is the receiver used to
                // start activities, read resources and place the call.
                subscriber.activity.act?.run {
                    val clickEventBean = safetyMessageBean as ClickEventBean
                    // The link is checked first, so a phone number is used only when no link is
                    // set.
                    if (!clickEventBean.activeLink.isNullOrEmpty()){
                        val baseUrl = clickEventBean.activeLink
                        if ( !baseUrl.isNullOrEmpty()) {
                            // The token is added only when isOwnServer is true for the link; any
                            // other host gets the link as is.
                            var token: String?
                            token = if (!baseUrl.isOwnServer()) "" else if (baseUrl.contains("?")) {
                                "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            } else {
                                "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            }
                            // The page is started for a result, which comes back to act with
                            // request code 3001.
                            startActivityForResult<WebViewActivity>(3001, "url" to (baseUrl+token))
                        } else {
                            var content = ""
                            if (content.isEmpty()) {
                                content = resources.getString(R.string.html_hint)
                            }
                            Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
                        }
                    }else if (!clickEventBean.activePhone.isNullOrEmpty()){
                        this.callPhone(clickEventBean.activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                    }

                }
            }

        }
    }
}
