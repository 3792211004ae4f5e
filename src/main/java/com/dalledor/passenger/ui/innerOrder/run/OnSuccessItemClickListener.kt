/*
 * Handles taps on the safety-tip marquee after the tip request succeeded;
 * SecurityTextSubscriber.onSuccess attaches it. The tapped item is read from the adapter. A
 * certification item sends the user to the URL in the app-wide base data, with the MMKV login
 * token appended. Any other non-null item is treated as a ClickEventBean and opens its link in
 * WebViewActivity or calls its phone number.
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

/**
 * 安全提示跑马灯点击：认证类跳转认证页面，其余按活动链接或活动电话处理
 */
class OnSuccessItemClickListener(private val adapter: SortMarqueeAdapter, private val subscriber: SecurityTextSubscriber) : MultiItemTypeAdapter.OnItemClickListener {
    /**
     * position indexes into the SortMarqueeAdapter built over marqueeViewList; view is not used.
     */
    override fun onItemClick(position: Int, view: View?) {
        val safetyMessageBean = adapter.getItemData(position)
        // The choice depends only on toString() containing "认证". A null item yields "null" and
        // goes to the else branch, where the null check drops it.
        if (safetyMessageBean.toString().isNotEmpty() && safetyMessageBean.toString().contains("认证")) {
            subscriber.activity.apply {
                // The certification URL is looked up on each tap, so a value loaded later is still
                // picked up.
                val certification = MyApplication.instance?.mAppBaseData?.userCertification
                if (!certification.isNullOrEmpty()) {
                    var url = ""
                    // A "?" already in the URL means the token joins with "&". For example,
                    // "cert?x=2" becomes "cert?x=2&token=abc", while "cert" becomes
                    // "cert?token=abc".
                    if (certification.contains("?")) {
                        url = certification + "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"//&token="token"

                    } else {
                        url = certification + "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                    }

                    // The page opens with startActivity, so no result is awaited, unlike the
                    // activity-link case below.
                    startActivity<WebViewActivity>("url" to url)
                } else {
                    // The fresh builder is always empty at this point, so the message is exactly
                    // the html_hint resource.
                    Toast.makeText(this, StringBuilder().apply {
                        if (isEmpty()) {
                            append(resources.getString(R.string.html_hint))
                        }
                    }.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            if (safetyMessageBean != null) {
                // The whole branch is skipped when subscriber.activity.act is null.
                subscriber.activity.act?.let { act ->
                    val clickEventBean = safetyMessageBean as ClickEventBean
                    // A link takes precedence over a phone number, so an item that has both opens
                    // the link.
                    if (!clickEventBean.activeLink.isNullOrEmpty()) {
                        if (!clickEventBean.activeLink.isNullOrEmpty()) {
                            var url = "${clickEventBean.activeLink}"
                            // The token is added only for URLs where isOwnServer() is true.
                            // Because the else belongs to the inner if, any other link is used as
                            // given.
                            if (url.isOwnServer()) if (clickEventBean.activeLink?.contains("?") == true) {
                                url = "${clickEventBean.activeLink}&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                            } else {
                                url = "${clickEventBean.activeLink}?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                            }
                            // Request code 3001 lets the activity recognise the result when
                            // WebViewActivity returns.
                            act.startActivityForResult<WebViewActivity>(3001, "url" to url)
                        } else {
                            Toast.makeText(act, StringBuilder().apply {
                                if (isEmpty()) {
                                    append(act.resources.getString(R.string.html_hint))
                                }
                            }.toString(), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // Dialling happens only when activePhone is non-empty. If it is empty, the
                        // tap has no effect.
                        if (!clickEventBean.activePhone.isNullOrEmpty()) {
                            act.callPhone(clickEventBean.activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                        }
                    }
                }
            }
        }
    }
}
