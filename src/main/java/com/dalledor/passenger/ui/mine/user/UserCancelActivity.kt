/*
 * Shows the account-cancellation screen and runs the logout flow. The next button is enabled only
 * while the confirmation checkbox is ticked. Tapping it posts the stored user id to
 * passenger/auth/logout. On success the code closes earlier activities and sends an MQTT quit
 * message on a worker thread before closing the connection. It then fires a second, detached
 * logout request, removes the stored profile keys, and opens the login screen. On failure the flow
 * only logs the error, and the user stays on this screen with nothing cleared.
 */
package com.dalledor.passenger.ui.mine.user

import android.os.Bundle
import android.util.Log

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler

import com.sysato.mqtt.lib.MqttManager
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.login.LoginActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_usercancel.*

import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class UserCancelActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usercancel)
        initView()
        initClick()
    }

    private fun initView() {
        tv_title.text="账号注销"
    }

    private fun initClick() {
        // Tapping the text beside the checkbox toggles the checkbox. That toggle fires the
        // listener below, so the button state follows either way of ticking.
        ac_usercancel_checktv.onClick {
            ac_usercancel_check.isChecked = !ac_usercancel_check.isChecked
        }
        ac_usercancel_check.onCheckedChange { _, f -> ac_usercancel_next.isEnabled = f }
        ac_usercancel_next.onClick {
            userCancel()
        }
    }

    fun userCancel() {
        // A missing id yields an empty string, and orEmpty keeps the request body non-null.
        val id: String? = MMKV.defaultMMKV().getString(Const.id, "")
        Api.get()
            .post("passenger/auth/logout",
                mapOf(
                    "id" to id.orEmpty()
                ).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<String>(this, true) {
                override fun showToast(): Boolean = true

                override fun onSuccess(bean: Resp<String>?, t: String?) {
                    MyApplication.getInstance()?.closeBeforeAc()
                    MyApplication.getInstance()?.let { application ->
                        // Tell the server over MQTT that this session is gone, then drop the connection
                        Thread(Runnable {
                            // The topic comes from the application's network config under
                            // quitTopic. The JSON payload carries dead=true, the user id and code
                            // 2.
                            MqttManager.getInstance().publishMessage(
                                application.networkConfigBean?.topics?.get("quitTopic").toString(),
                                "{\"data\":{\"dead\":true,\"id\":\"${MMKV.defaultMMKV().getString(
                                    Const.id,
                                    ""
                                ).orEmpty()}\"},\"code\":2}"
                            )
                            MqttManager.getInstance().disconnect()
                            MqttManager.getInstance().close()
                        }).start()
                    }

                    MyApplication.getInstance()?.let {
                        // This helper does nothing, so the request shows no dialog and binds to no
                        // lifecycle. It can finish after this activity has already finished.
                        val helper = object : RequestHelper {
                            override fun errorToast(msg: String?) {}

                            override fun onBindHelper(disposable: Disposable, isShowDialog: Boolean) {}

                            override fun onRequestFinish(isShowDialog: Boolean) {}
                        }
                        // This is posted with an empty body. Its outcome only affects the token,
                        // so the screen does not wait for it.
                        Api.get()
                            .post("driver/driver/logout",
                                mapOf()
                            )
                            .defaultScheduler()
                            .subscribe(object : RespSubscriber<String>(helper, true) {
                                override fun showToast(): Boolean = true

                                override fun onSuccess(bean: Resp<String>?, t: String?) {
                                    MMKV.defaultMMKV().removeValueForKey(Const.token)
                                }
                                override fun onError(errorCode: Int, msg: String) {
                                    super.onError(errorCode, msg)
                                    Log.e("utils","code = $errorCode , msg = $msg ")
                                    // The token is removed on failure too, so the second request
                                    // never leaves it behind.
                                    MMKV.defaultMMKV().removeValueForKey(Const.token)
                                }
                            })
                    }
                    // These removals run right away, before the second request returns. The token
                    // is also cleared here, so whichever callback fires later only repeats that
                    // removal.
                    MMKV.defaultMMKV().removeValueForKey(Const.id)
                    MMKV.defaultMMKV().removeValueForKey(Const.showId)
                    MMKV.defaultMMKV().removeValueForKey(Const.phone)
                    MMKV.defaultMMKV().removeValueForKey(Const.nickName)
                    MMKV.defaultMMKV().removeValueForKey(Const.avatar)
                    MMKV.defaultMMKV().removeValueForKey(Const.gender)
                    MMKV.defaultMMKV().removeValueForKey(Const.birthday)
                    MMKV.defaultMMKV().removeValueForKey(Const.realName)
                    MMKV.defaultMMKV().removeValueForKey(Const.idCard)
                    MMKV.defaultMMKV().removeValueForKey(Const.isLock)
                    MMKV.defaultMMKV().removeValueForKey(Const.easemobId)
                    MMKV.defaultMMKV().removeValueForKey(Const.createTime)
                    MMKV.defaultMMKV().removeValueForKey(Const.easemobPwd)
                    MMKV.defaultMMKV().removeValueForKey(Const.areaNo)
                    MMKV.defaultMMKV().removeValueForKey(Const.token)
                    MMKV.defaultMMKV().removeValueForKey(Const.balance)
                    MMKV.defaultMMKV().removeValueForKey(Const.isAuthentication)
                    // Login is started before this activity finishes, so going back does not
                    // return to the cancellation screen.
                    startActivity<LoginActivity>()
                    finish()

                }

                // The parent onError runs first, and this screen only adds a log line. No stored
                // data is touched and the screen stays open.
                override fun onError(errorCode: Int, msg: String) {
                    super.onError(errorCode, msg)
                    Log.e("utils","code = $errorCode , msg = $msg ")
                }
            })    }
}
