/*
 * Handles the response of the safety-tips request and fills the scrolling marquee on the running
 * order screen. On success, any returned list is first stored in SecurityTextUtils. In both
 * success and error, the list then held by SecurityTextUtils is appended to the shared
 * marqueeViewList, so a failed request still shows whatever tips that utility already has. A
 * non-empty list gets a new adapter on the marquee, and an empty one hides the view. Tapping a tip
 * opens a certification page, opens a linked web page with the stored login token appended, or
 * dials a phone number.
 */
package com.dalledor.passenger.ui.interOrder.run

import android.content.Context
import android.util.Log
import android.widget.Toast

import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.gone

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.ClickEventBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.SecurityTextUtils
import com.tencent.mmkv.MMKV
import com.xj.marqueeview.MarqueeView

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 安全提示返回
 */
class SecurityTextSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean,
                             helper2: RequestHelper, anonymous: Boolean?, private val context: Context,private val marqueeViewList: MutableList<SafetyMessageBean>,
                             private val activity: RunInterOrderActivity) : RespSubscriber<List<SafetyMessageBean>>(helper2, anonymous) {
    /**
     * The errorToast constructor flag decides whether the base subscriber shows a toast on
     * failure.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * When resp or its data is null, SecurityTextUtils keeps its previous list, and that older
     * list is what gets shown.
     */
    override fun onSuccess(resp: Resp<List<SafetyMessageBean>>?, msg: String?) {
        resp?.let{
            it.data?.let {
                SecurityTextUtils.get().setSecurityText(it)
            }
        }
        val securityTextList = resp?.data

        // Items are appended, not replaced, so the caller-owned list keeps its earlier contents.
        // If the list already holds 2 items and 3 tips are stored, it ends with 5.
        for(item in SecurityTextUtils.get().mSecurityTextList){
            marqueeViewList.add(item)
        }

        // This is checked after appending, so the result reflects the earlier contents plus the
        // stored tips.
        val isFrist = marqueeViewList.isNotEmpty()
        // The adapter is built in every case but is attached to the marquee only when there is at
        // least one item.
        val sortMarqueeAdapter = SortMarqueeAdapter(context, marqueeViewList)
        if (isFrist) {
            activity.findViewById<MarqueeView>(R.id.view_security_text)?.setAdapter(sortMarqueeAdapter)
        }

        //设置滚定文字的监听
        sortMarqueeAdapter.setOnItemClickListener { position, _ ->
            val item = sortMarqueeAdapter.getItemData(position)
            // An item is treated as a certification tip when its string form contains "认证". Such a
            // tip opens the certification URL from the app base data instead of a link of its own.
            if(item.toString().isNotEmpty() && item.toString().contains("认证") ){
                val url = MyApplication.instance?.mAppBaseData?.userCertification
                if(!url.isNullOrEmpty()){
                    // The token is joined with "&" when the URL already has a query and with "?"
                    // otherwise. For example, "p?a=1" becomes "p?a=1&token=T" and "p" becomes
                    // "p?token=T". A token missing from MMKV adds an empty value.
                    val tokenStr =if (url.contains("?")){
                        "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                    }else{
                        "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                    }
                    activity.startActivity<WebViewActivity>("url" to (url+tokenStr))
                }else{
                    // When no certification URL is configured, a short toast shows the html_hint
                    // string instead.
                    var retStr = ""
                    if (retStr.isEmpty()){
                        retStr = activity.resources.getString(R.string.html_hint)
                    }
                    val toast = Toast.makeText(activity,retStr, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }else if (item != null){
                // All other taps need activity.act to be non-null; when it is null, the tap does
                // nothing.
                val act = activity.act
                if (act != null) {
                    // The cast requires every tip that is not a certification tip to be a
                    // ClickEventBean; any other type throws ClassCastException here.
                    val bean = item as ClickEventBean
                    // A non-empty activeLink takes precedence, and activePhone is used only when
                    // there is no link.
                    if (!bean.activeLink.isNullOrEmpty()) {
                        val url = bean.activeLink
                        if(!url.isNullOrEmpty()){
                            val tokenStr =if (url.contains("?")){
                                "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            }else{
                                "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            }
                            // This page is opened for a result with request code 3001, unlike the
                            // certification page, which is started without one.
                            act.startActivityForResult<WebViewActivity>(3001,"url" to (url+tokenStr))
                        }else{
                            var retStr = ""
                            if (retStr.isEmpty()){
                                retStr = act.resources.getString(R.string.html_hint)
                            }
                            val toast = Toast.makeText(act,retStr, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }else{
                        val phone = bean.activePhone
                        if (!phone.isNullOrEmpty()) {
                            // An empty phone number does nothing. Otherwise the number is dialled
                            // and tagged as the OTHER_PHONE type.
                            callPhone(act, phone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                        }
                    }
                }
            }
        }

        if (isFrist == false) {
            // Hiding the marquee when there are no items keeps an empty strip off the screen.
            activity.findViewById<MarqueeView>(R.id.view_security_text).gone()
        }
    }
    /**
     * The base error handling runs first, and then the marquee is filled from the tips
     * SecurityTextUtils already holds, using the same append, attach and hide steps as onSuccess.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils","code = $code , msg = $msg ")
        // 后台返回失败时展示默认数据
        val securityTextList = SecurityTextUtils.get().mSecurityTextList
        // This appends to the same shared list as onSuccess, so an error after a success adds the
        // stored tips a second time.
        for(item in securityTextList){
            marqueeViewList.add(item)
        }

        val isFrist = marqueeViewList.isNotEmpty()
        val sortMarqueeAdapter = SortMarqueeAdapter(context, marqueeViewList)
        if (isFrist) {
            activity.findViewById<MarqueeView>(R.id.view_security_text)?.setAdapter(sortMarqueeAdapter)
        }

        //设置滚定文字的监听
        sortMarqueeAdapter.setOnItemClickListener { position, _ ->
            val item = sortMarqueeAdapter.getItemData(position)
            if(item.toString().isNotEmpty() && item.toString().contains("认证") ){
                val url = MyApplication.instance?.mAppBaseData?.userCertification
                if(!url.isNullOrEmpty()){
                    val tokenStr =if (url.contains("?")){
                        "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                    }else{
                        "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                    }
                    activity.startActivity<WebViewActivity>("url" to (url+tokenStr))
                }else{
                    var retStr = ""
                    if (retStr.isEmpty()){
                        retStr = activity.resources.getString(R.string.html_hint)
                    }
                    val toast = Toast.makeText(activity,retStr, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }else if (item != null){
                val act = activity.act
                if (act != null) {
                    val bean = item as ClickEventBean
                    if (!bean.activeLink.isNullOrEmpty()) {
                        val url = bean.activeLink
                        if(!url.isNullOrEmpty()){
                            val tokenStr =if (url.contains("?")){
                                "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            }else{
                                "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            }
                            act.startActivityForResult<WebViewActivity>(3001,"url" to (url+tokenStr))
                        }else{
                            var retStr = ""
                            if (retStr.isEmpty()){
                                retStr = act.resources.getString(R.string.html_hint)
                            }
                            val toast = Toast.makeText(act,retStr, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }else{
                        val phone = bean.activePhone
                        if (!phone.isNullOrEmpty()) {
                            callPhone(act, phone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                        }
                    }
                }
            }
        }

        if (isFrist == false) {
            // Hidden under the same empty-list rule as on success.
            activity.findViewById<MarqueeView>(R.id.view_security_text).gone()
        }
    }
}
