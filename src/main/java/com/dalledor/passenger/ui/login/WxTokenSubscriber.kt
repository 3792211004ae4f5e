/*
 * First step of the WeChat login chain. It reads access_token, openid and unionid from the untyped
 * token response map and keeps unionid on LoginActivity for the later wxLogin call. It then asks
 * the activity to fetch the profile with the token and openid.
 */
package com.dalledor.passenger.ui.login

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.net.RespSubscriberData

/**
 * @Description 获取微信token的回调
 */
class WxTokenSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    superHelper: RequestHelper,
    flag: Boolean?,
    private val activity: LoginActivity
) : RespSubscriberData<Any>(superHelper, flag) {
    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(o: Any?, extra: String?) {
        var map: MutableMap<String, Any?>? =
            o as MutableMap<String, Any?>?
        val access_token = map?.get("access_token")
        val openid = map?.get("openid")
        // A missing unionid is stored as an empty string instead of "null".
        activity.wx_unionid = map?.get("unionid")?.toString() ?: ""
        activity.getWxInfo(access_token.toString(), openid.toString())
    }
}
