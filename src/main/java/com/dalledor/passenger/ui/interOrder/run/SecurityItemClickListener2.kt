/*
 * Routes taps on marquee items either to the certification page or to the link or phone number
 * that the item carries. Items whose text contains 认证 open the certification URL with the MMKV
 * token always attached. For ClickEventBean items, the token is added only when isOwnServer
 * accepts the link, and the page is opened for a result.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.view.View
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
import org.jetbrains.anko.toast

// MultiItemTypeAdapter.OnItemClickListener
class SecurityItemClickListener2(private val adapter: SortMarqueeAdapter, private val owner: SecurityText)
    : MultiItemTypeAdapter.OnItemClickListener {
    override fun onItemClick(pos: Int, view: View?) {
        val inputData = adapter.getItemData(pos)
        // The test uses the item's string form, so any item type matches as long as its text
        // contains 认证.
        if (inputData?.toString()?.isNotEmpty() == true && inputData.toString().contains("认证")) {
            owner.activity.also { context ->
                MyApplication.instance?.mAppBaseData?.userCertification.also {
                    if(!it.isNullOrEmpty())
                        // The token joins with & after an existing query and with ? otherwise. A
                        // missing token still produces an empty token= parameter.
                        context.startActivity<WebViewActivity>("url" to (it+if(it.contains("?")) "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}" else "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"))
                    else context.toast(context.resources.getString(R.string.html_hint))
                }
            }
        }else {
            // When act is null, the tap is dropped without feedback.
            owner.activity.act?.also { context ->
                inputData?.also {
                    (it as ClickEventBean).apply {
                        // The link is tried first. The phone number is dialed only when the link
                        // is null or empty.
                        activeLink?.takeIf { activeLink->activeLink.isNotEmpty() }?.also {
                            activeLink?.takeIf { activeLink->activeLink.isNotEmpty() }?.also {
                                // Links that fail isOwnServer get an empty suffix and open
                                // unchanged. Accepted links get the token appended, e.g. page
                                // becomes page?token=T. The result comes back under request code
                                // 3001.
                                context.startActivityForResult<WebViewActivity>(3001,"url" to (it +if(!it.isOwnServer()) "" else if(it.contains("?")) "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}" else "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"))
                            }?:context.toast(context.resources.getString(R.string.html_hint))
                        }?:activePhone?.takeIf { activePhone->activePhone.isNotEmpty() }?.also {
                            // The number is dialed through callPhone using the OTHER_PHONE type.
                            context.callPhone(activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                        }
                    }
                }
            }
        }
    }
}
