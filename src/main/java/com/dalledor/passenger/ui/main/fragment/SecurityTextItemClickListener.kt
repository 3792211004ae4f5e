/*
 * Handles taps on the home screen's marquee items. Without a stored token the tap only starts
 * login. With a token, a certification item opens the certification web page, and any other item
 * opens its link or dials its phone number. The stored token is added to every URL opened.
 */
package com.dalledor.passenger.ui.main.fragment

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
import com.tencent.mmkv.MMKV
import com.xj.marqueeview.base.MultiItemTypeAdapter

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SecurityTextItemClickListener(private val adapter: SortMarqueeAdapter, private val fragment: HomeFragment): MultiItemTypeAdapter.OnItemClickListener {
    override fun onItemClick(position: Int, view: View?) {
        // A missing or empty token counts as logged out, so the tap goes to login and nothing else
        // happens.
        if (MMKV.defaultMMKV().getString(Const.token, "").isNullOrEmpty()) {
            fragment.startLogin()
        } else {
            val itemBean = adapter.getItemData(position)
            // Certification notices open the certification page, other items open their link or dial their phone
            if (itemBean.toString().contains("认证")) {
                var url = MyApplication.instance?.mAppBaseData?.userCertification
                val acUserCertification = fragment.AC_USERCERTIFICATION
                if (!url.isNullOrEmpty()) {
                    // Adds the token with the right separator, so path/cert becomes
                    // path/cert?token=T and path/cert?a=1 becomes path/cert?a=1&token=T.
                    if (url.contains("?"))
                        url += "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                    else
                        url += "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                    // -1 means the fragment wants no result back; any other value is used as the
                    // request code, so the result returns to the fragment.
                    if (acUserCertification == -1) {
                        fragment.requireActivity().startActivity<WebViewActivity>("url" to url)
                    } else {
                        fragment.startActivityForResult(
                                AnkoInternals.createIntent(fragment.requireActivity(), WebViewActivity::class.java, arrayOf("url" to url)),
                                acUserCertification)
                    }
                } else {
                    "".ifEmpty { fragment.resources.getString(R.string.html_hint) }
                            .let { Toast.makeText(fragment.requireActivity(), it, Toast.LENGTH_SHORT).show() }
                }
            } else if (itemBean != null) {
                val activity = fragment.requireActivity()
                // Unchecked cast: any non-certification item in this adapter must be a
                // ClickEventBean, or this throws ClassCastException.
                val clickEventBean = itemBean as ClickEventBean
                val activeLink = clickEventBean.activeLink
                if (!activeLink.isNullOrEmpty()) {
                    val url = if (activeLink.contains("?"))
                        "$activeLink&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                    else
                        "$activeLink?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                    // Started from the activity with request code 3001, so the result goes to the
                    // activity, not to the fragment.
                    activity.startActivityForResult<WebViewActivity>(3001, "url" to url)
                } else if (!clickEventBean.activePhone.isNullOrEmpty()) {
                    callPhone(activity, clickEventBean.activePhone!!, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                }
            }
        }
    }
}
