/*
 * Handles taps on the marquee of notices on the run-order screen. An item whose text contains 认证
 * opens the certification URL from the app's base data in WebViewActivity. Any other item is
 * treated as a ClickEventBean and either dials its phone number or opens its link for a result.
 * The token read from MMKV is always appended to the certification URL, but to an item link only
 * when isOwnServer accepts it.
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
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.isOwnServer
import com.tencent.mmkv.MMKV
import com.xj.marqueeview.base.MultiItemTypeAdapter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class OrderItemClickListener(private val adapter: SortMarqueeAdapter, private val activity: RunOrderActivity) : MultiItemTypeAdapter.OnItemClickListener {
    override fun onItemClick(position: Int, itemView: View) {
        adapter.getItemData(position).run {
            // The item's string form decides the branch. A null item prints as "null", fails this
            // test and is then skipped by the null check below.
            if (toString().isNotEmpty() && toString().contains("认证")) {
                MyApplication.getInstance()?.mAppBaseData?.userCertification?.takeIf { it.isNotEmpty() }?.let {
                    // The token joins an existing query with & or starts one with ?, so page?id=1
                    // becomes page?id=1&token=... . A missing token adds an empty value.
                    val html = if (it.contains("?")) {
                        "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                    } else {
                        "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                    }
                    activity.startActivity<WebViewActivity>("url" to it + html)
                }
                        ?: kotlin.run {
                            Toast.makeText(activity, activity.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        }

            } else {
                this?.let { _ ->

                    activity.act?.let { act ->
                        with(this as ClickEventBean) {
                            // The link takes priority: the phone number is used only when there is
                            // no link, and an item with neither does nothing.
                            if(activeLink.isNullOrEmpty()){
                                if(!activePhone.isNullOrEmpty()){
                                    act.callPhone(activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                                }
                            }else{
                                activeLink?.let {
                                    // Links that isOwnServer rejects get no token appended.
                                    val html = if (!it.isOwnServer()) "" else if (it.contains("?")) {
                                        "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                    } else {
                                        "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                    }
                                    // Request code 3001 is the code the web page's returned result
                                    // will carry.
                                    act.startActivityForResult<WebViewActivity>(3001, "url" to it + html)
                                } ?: kotlin.run {
                                    Toast.makeText(act, act.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
