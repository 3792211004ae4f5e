/*
 * Turns the result of a safety-message request into the home screen's marquee of messages. On
 * success the returned list is stored in the shared SecurityTextUtils holder. Both the success and
 * the error path then copy that holder's list into marqueeViewList, wrap it in a
 * SortMarqueeAdapter, and show or hide the HomeSecurityView. Each path also attaches a click
 * listener that sends a user without a stored token to login. For everyone else it opens the
 * certification page, an item's link or its phone number. The fragment's view must exist when a
 * callback runs, because every path dereferences it with !!.
 */
package com.dalledor.passenger.ui.main.fragment

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast

import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.ClickEventBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.SecurityTextUtils
import com.dalledor.passenger.widget.HomeSecurityView
import com.tencent.mmkv.MMKV
import com.xj.marqueeview.base.MultiItemTypeAdapter

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Only helper1 and b go to RespSubscriber. Messages are appended to the caller's marqueeViewList,
 * so anything it already holds stays ahead of them in the marquee.
 */
class SecurityTextSubscriber(val errorToast: Boolean, helper: RequestHelper, val isShowDialog: Boolean, helper1: RequestHelper, b: Boolean?, val context: Context, val marqueeViewList: MutableList<SafetyMessageBean>, val fragment: HomeFragment) : RespSubscriber<List<SafetyMessageBean>>(helper1, b) {
    /**
     * Returns the errorToast constructor flag unchanged as the answer to the base subscriber's
     * showToast query.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * Calls the base handling and logs the code and message, then shows whatever the shared holder
     * kept from an earlier successful response. If nothing was ever stored, the list stays empty
     * and the view is hidden.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        for (e in SecurityTextUtils.get().mSecurityTextList) {
            marqueeViewList.add(e)
        }
        val adapter1 = SortMarqueeAdapter(context, marqueeViewList)
        // An empty list skips the adapter wiring and hides the view.
        if (marqueeViewList.isNotEmpty()) {
            fragment.view!!.findViewById<HomeSecurityView>(R.id.hone_security_text).visible()
            fragment.view!!.findViewById<HomeSecurityView>(R.id.hone_security_text).setAdapter(adapter1)
            fragment.view!!.findViewById<HomeSecurityView>(R.id.hone_security_text).requestLayout()
            adapter1.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(pos: Int, view: View?) {
                    // A null or empty stored token skips all item handling and calls
                    // fragment.startLogin.
                    if (!MMKV.defaultMMKV().getString(Const.token, "").isNullOrEmpty()) {
                        val item = adapter1.getItemData(pos)
                        // The certification branch is chosen by the item's string form containing
                        // "认证", not by its type. A non-null item always yields a non-empty string
                        // from toString, so the first check only guards that text match.
                        if (!item.toString().isNullOrEmpty() && item.toString().contains("认证")) {
                            // The certification address comes from the application's base data. If
                            // it is null or empty, the html_hint toast is shown instead.
                            var url = MyApplication.instance?.mAppBaseData?.userCertification
                            var requestCode = fragment.AC_USERCERTIFICATION
                            if (!url.isNullOrEmpty()) {
                                // The token is appended with "&" when the address already has a
                                // query and with "?" otherwise. For example, "page" becomes
                                // "page?token=T" and "page?x=1" becomes "page?x=1&token=T".
                                url = url + if (url.contains("?")) {
                                    "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                } else {
                                    "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                }
                                // A request code of -1 starts the page without expecting a result.
                                // Any other value lets the fragment receive the result under
                                // AC_USERCERTIFICATION.
                                if (requestCode == -1) {
                                    fragment.requireActivity().startActivity<WebViewActivity>("url" to url!!)
                                } else {
                                    fragment.startActivityForResult(fragment.requireActivity().intentFor<WebViewActivity>("url" to url!!), requestCode)
                                }
                            } else {
                                // Because the receiver is empty, ifEmpty always yields the
                                // html_hint string resource.
                                Toast.makeText(fragment.requireActivity(), "".ifEmpty { fragment.resources.getString(R.string.html_hint) }, Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // A null item is ignored.
                            if (item == null) {

                            } else {

                                val activity = fragment.requireActivity()
                                // Every other item is cast to ClickEventBean. A non-empty
                                // activeLink wins over activePhone, and an item with neither does
                                // nothing.
                                val url = item as ClickEventBean
                                if (!url.activeLink.isNullOrEmpty()) {
                                    val link = url.activeLink
                                    if (!link.isNullOrEmpty()) {
                                        val target = link + if (link.contains("?")) {
                                            "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                        } else {
                                            "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                        }
                                        // Started from the activity with request code 3001, so the
                                        // activity rather than the fragment receives the result.
                                        activity.startActivityForResult<WebViewActivity>(3001, "url" to target)
                                    } else {
                                        Toast.makeText(activity, "".ifEmpty { activity.resources.getString(R.string.html_hint) }, Toast.LENGTH_SHORT).show()
                                    }
                                } else if (!url.activePhone.isNullOrEmpty()) {
                                    // Dials activePhone through callPhone, tagged as
                                    // PhoneTypeEnum.OTHER_PHONE.
                                    activity.callPhone(url.activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                                }
                            }
                        }
                    }else {
                        fragment.startLogin()
                    }

                }
            })
        } else {
            // Hiding the view when there are no messages stops an empty marquee from taking space.
            fragment.view!!.findViewById<HomeSecurityView>(R.id.hone_security_text).gone()
        }
    }

    /**
     * Non-null data replaces the shared holder's content before it is read back. A response with
     * null data keeps the previously stored list, and that list is shown instead.
     */
    override fun onSuccess(listBaseResp: Resp<List<SafetyMessageBean>>?, msg: String?) {
        if (listBaseResp?.data != null) {
            SecurityTextUtils.get().setSecurityText(listBaseResp.data!!)
        }
        val text = listBaseResp?.data
        // From here the code repeats onError step for step: the same append, adapter, visibility
        // and click rules apply.
        for (e in SecurityTextUtils.get().mSecurityTextList) {
            marqueeViewList.add(e)
        }
        val adapter = SortMarqueeAdapter(context, marqueeViewList)
        if (marqueeViewList.isNotEmpty()) {
            fragment.view!!.findViewById<HomeSecurityView>(R.id.hone_security_text).visible()
            fragment.view!!.findViewById<HomeSecurityView>(R.id.hone_security_text).setAdapter(adapter)
            fragment.view!!.findViewById<HomeSecurityView>(R.id.hone_security_text).requestLayout()
            adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(pos: Int, view: View?) {
                    // As in onError, a missing token routes to login, and the item is fetched only
                    // once a token exists.
                    if (!MMKV.defaultMMKV().getString(Const.token, "").isNullOrEmpty()) {
                        val item = adapter.getItemData(pos)
                        if (!item.toString().isNullOrEmpty() && item.toString().contains("认证")) {

                            var url = MyApplication.instance?.mAppBaseData?.userCertification
                            var requestCode = fragment.AC_USERCERTIFICATION
                            if (!url.isNullOrEmpty()) {
                                // Same token appending as onError: "?" for an address without a
                                // query and "&" for one that already has a query.
                                url = url + if (url.contains("?")) {
                                    "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                } else {
                                    "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                }
                                if (requestCode == -1) {
                                    fragment.requireActivity().startActivity<WebViewActivity>("url" to url!!)
                                } else {
                                    fragment.startActivityForResult(fragment.requireActivity().intentFor<WebViewActivity>("url" to url!!), requestCode)
                                }
                            } else {
                                Toast.makeText(fragment.requireActivity(), "".ifEmpty { fragment.resources.getString(R.string.html_hint) }, Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            if (item == null) {

                            } else {

                                val activity = fragment.requireActivity()
                                // Non-certification items are handled as ClickEventBean, with the
                                // link taking priority over the phone number.
                                val url = item as ClickEventBean
                                if (!url.activeLink.isNullOrEmpty()) {
                                    val link = url.activeLink
                                    if (!link.isNullOrEmpty()) {
                                        val target = link + if (link.contains("?")) {
                                            "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                        } else {
                                            "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                        }
                                        // Request code 3001 on the activity matches the onError
                                        // path, so both paths report back the same way.
                                        activity.startActivityForResult<WebViewActivity>(3001, "url" to target)
                                    } else {
                                        Toast.makeText(activity, "".ifEmpty { activity.resources.getString(R.string.html_hint) }, Toast.LENGTH_SHORT).show()
                                    }
                                } else if (!url.activePhone.isNullOrEmpty()) {
                                    activity.callPhone(url.activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                                }
                            }

                        }

                    }
                    else {
                        fragment.startLogin()
                    }
                }
            })
        } else {
            // No stored or returned messages leaves the marquee hidden.
            fragment.view!!.findViewById<HomeSecurityView>(R.id.hone_security_text).gone()
        }
    }



}
