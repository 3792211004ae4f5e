/*
 * Handles the login response that LoginCodeActivity.next posts. On success with data it writes
 * every LoginBean field to the default MMKV store under its Const key, hides the code field's
 * keyboard, posts a sticky LoginFinishbean event, opens MainActivity and finishes the login
 * screen. Errors are passed to the base RespSubscriber and logged. A success without data does
 * nothing, which leaves the user on the code screen.
 */
package com.dalledor.passenger.ui.login

import android.util.Log
import cn.kt.baselib.net.RequestHelper
import com.dalledor.passenger.R
import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.LoginFinishbean
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.Const
import com.songsenior.verifyedittext.VerifyEditText
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class LoginResponseSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    isShowDialog: Boolean,
    baseHelper: RequestHelper,
    flag: Boolean,
    private val activity: LoginCodeActivity
) : RespSubscriber<LoginBean>(baseHelper,flag) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<LoginBean>?, msg: String?) {
        resp?.data?.let {
            // Each field goes to its own Const key in the default MMKV instance, so the values
            // persist across restarts and are read back one key at a time.
            MMKV.defaultMMKV().encode(Const.id,it.id)
            MMKV.defaultMMKV().encode(Const.showId,it.showId)
            MMKV.defaultMMKV().encode(Const.phone,it.phone)
            MMKV.defaultMMKV().encode(Const.nickName,it.nickName)
            MMKV.defaultMMKV().encode(Const.avatar,it.avatar)
            MMKV.defaultMMKV().encode(Const.gender,it.gender)
            MMKV.defaultMMKV().encode(Const.birthday,it.birthday)
            MMKV.defaultMMKV().encode(Const.realName,it.realName)
            MMKV.defaultMMKV().encode(Const.idCard,it.idCard)
            MMKV.defaultMMKV().encode(Const.isLock,it.isLock)
            MMKV.defaultMMKV().encode(Const.easemobId,it.easemobId)
            MMKV.defaultMMKV().encode(Const.createTime,it.createTime)
            MMKV.defaultMMKV().encode(Const.easemobPwd,it.easemobPwd)
            MMKV.defaultMMKV().encode(Const.areaNo,it.areaNo)
            MMKV.defaultMMKV().encode(Const.token,it.token)
            MMKV.defaultMMKV().encode(Const.balance,it.balance)
            // isAuthentication is stored as its string form, so readers must decode it as a
            // string.
            MMKV.defaultMMKV().encode(Const.isAuthentication,it.isAuthentication.toString())
            activity.findViewById<VerifyEditText>(R.id.activity_logincode_code).hideSoftKeyBoard()
            // Because the post is sticky, subscribers that register after it still receive the
            // event.
            EventBus.getDefault().postSticky(LoginFinishbean())
            // Starts MainActivity with no extras, and finish then removes the code screen so Back
            // does not return to it.
            AnkoInternals.internalStartActivity(activity, MainActivity::class.java, arrayOf())
            activity.finish()
        }
    }

}
