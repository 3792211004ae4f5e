/*
 * Receives the user profile response and copies each profile field into the default MMKV store.
 * Once the fields are stored, it asks the home fragment to rebuild its security text. Error toasts
 * depend on the errorToast flag, and errors are also logged.
 */
package com.dalledor.passenger.ui.main.fragment

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV

class UserInfoSubscriber(private val errorToast: Boolean,
                         private val helper: RequestHelper,
                         private val isShowDialog: Boolean,
                         requestHelper: RequestHelper,
                         b: Boolean?,
                         private val fragment: HomeFragment): RespSubscriber<LoginBean>(requestHelper, b) {
    /**
     * The base subscriber checks this to decide whether a failed request shows a toast.
     */
    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        // The base handling runs first, so any toast appears before the error is logged.
        super.onError(code, msg)
        Log.e("utils", "code = ${code} , msg = ${msg} ")
    }

    override fun onSuccess(t: Resp<LoginBean>?, id: String?) {
        if (t != null) {
            // A null response or null data stores nothing and leaves the security text unchanged.
            t.data?.let {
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
                MMKV.defaultMMKV().encode(Const.balance, it.balance)
                // Stored as a string, so readers must decode this key as a string, not as a
                // boolean.
                MMKV.defaultMMKV().encode(Const.isAuthentication, it.isAuthentication.toString())
                // Called only after all the writes, so anything it reads from MMKV sees the new
                // profile.
                fragment.initSecurityText()
            }
        }
    }
}
