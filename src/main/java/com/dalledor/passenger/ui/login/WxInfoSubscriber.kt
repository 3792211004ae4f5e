/*
 * Second step of the WeChat login chain. The profile response arrives as an untyped map, is
 * serialized with Gson into activity.wx_info, and is then passed to wxLogin together with the
 * unionid kept from the token step and the type code 1.
 */
package com.dalledor.passenger.ui.login

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.GsonUtils
import cn.kt.baselib.utils.log
import com.dalledor.passenger.net.RespSubscriberData

/**
 * @Description 微信获取个人信息的回调
 */
class WxInfoSubscriber(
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
        // The payload is cast to a mutable map of string keys, and a null payload stays null.
        var map: MutableMap<String, Any?>? =
            o as MutableMap<String, Any?>?
        log(activity, map, "11111111")
        activity.wx_info = GsonUtils.GsonString(map)
        // wx_unionid is set by WxTokenSubscriber, so the token step must complete before this call
        // can use a real unionid.
        activity.wxLogin(activity.wx_unionid.toString(), "1", activity.wx_info)
    }
}
