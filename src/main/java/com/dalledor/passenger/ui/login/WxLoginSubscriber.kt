/*
 * Handles the response of a login request made with an openId and a type. When the server returns
 * code 3001, it opens BindPhonActivity and passes the login context along. When the request
 * succeeds, it saves the returned user profile and token to the default MMKV store, then replaces
 * the login screen with MainActivity.
 */
package com.dalledor.passenger.ui.login

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV

import org.jetbrains.anko.startActivity

/**
 * The activity parameter starts every screen change and is finished after a successful login.
 */
class WxLoginSubscriber(
        private val errorToast: Boolean,
        isShowDialog: Boolean,
        private val wxInfo: String,
        private val activity: LoginActivity,
        private val openId: String,
        private val type: String,
        helper: RequestHelper, isLoading: Boolean?,
        loginActivity: LoginActivity
) : RespSubscriber<LoginBean>(helper, isLoading) {

    /**
     * The base subscriber gets this value as its answer, so the constructor's errorToast flag
     * decides whether it shows error toasts.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        // The base error handling runs first and still runs for code 3001. The redirect below is
        // extra.
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        if (code == 3001)  //未绑定手机号
            // The openId, type and wxInfo extras let the binding screen finish the same login. Any
            // code other than 3001 only gets the base handling and the log line.
            activity.startActivity<BindPhonActivity>(
                    "openId" to openId,
                    "type" to type,
                    "wxInfo" to wxInfo)
    }

    override fun onSuccess(data: Resp<LoginBean>?, message: String?) {
        // If the response or its data is null, nothing is stored and no navigation happens, so the
        // user stays on the login screen.
        data?.data?.let {
            MMKV.defaultMMKV().encode(Const.id, it.id)
            MMKV.defaultMMKV().encode(Const.showId, it.showId)
            MMKV.defaultMMKV().encode(Const.phone, it.phone)
            MMKV.defaultMMKV().encode(Const.nickName, it.nickName)
            MMKV.defaultMMKV().encode(Const.avatar, it.avatar)
            MMKV.defaultMMKV().encode(Const.gender, it.gender)
            MMKV.defaultMMKV().encode(Const.birthday, it.birthday)
            MMKV.defaultMMKV().encode(Const.realName, it.realName)
            MMKV.defaultMMKV().encode(Const.idCard, it.idCard)
            MMKV.defaultMMKV().encode(Const.isLock, it.isLock)
            MMKV.defaultMMKV().encode(Const.easemobId, it.easemobId)
            MMKV.defaultMMKV().encode(Const.createTime, it.createTime)
            MMKV.defaultMMKV().encode(Const.easemobPwd, it.easemobPwd)
            MMKV.defaultMMKV().encode(Const.areaNo, it.areaNo)
            MMKV.defaultMMKV().encode(Const.token, it.token)
            MMKV.defaultMMKV().encode(Const.balance, it.balance)
            // isAuthentication is stored as text, so it must be read back as a string.
            MMKV.defaultMMKV().encode(Const.isAuthentication, it.isAuthentication.toString())

            // All fields are written before MainActivity starts, so that screen can read them.
            MyApplication.instance?.closeBeforeAc()
            activity.startActivity<MainActivity>()
            activity.finish()
        }
    }
}
