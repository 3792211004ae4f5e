/*
 * Runs the launch screen in two timed phases before handing off to the main or login screen.
 * onCreate starts the first banner request through initData and, separately, loads the network
 * config into MyApplication, falling back to an empty NetworkConfigBean on failure or null data.
 * Each banner reply sets data, the image and timeDuration, then timeJump counts down. When the
 * countdown ends, isNext either flips isAdvertising and requests the second banner or calls next.
 * Tapping the banner opens its link or phone and stops the countdown, while tapping the countdown
 * text skips straight to next.
 */
package com.dalledor.passenger.ui.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.CountDownTimerExt
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.AdvertisingBean
import com.dalledor.passenger.models.NetworkConfigBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.utils.isOwnServer
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.activity_launcher.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class LauncherActivity : BaseActivity() {
    val REQUEST_CODE =1001
    /**
     * Countdown length in seconds; 0 means no countdown, so timeJump moves on at once.
     */
    var timeDuration: Long = 0
    var data: AdvertisingBean? =null
    /**
     * Phase flag: false for the first banner, true for the second; it also picks the countdown
     * label suffix.
     */
    var isAdvertising = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        immersionBar.statusBarDarkFont(true).transparentStatusBar().init()
        setContentView(R.layout.activity_launcher)
        initData()
        initClick()
        // Runs independently of the banner flow, so next() may start the following screen before
        // this reply arrives.
        Api.get().post("passenger/common/appConfig", mapOf<String, Any>())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<NetworkConfigBean>(object : RequestHelper {},true){
                    override fun showToast(): Boolean  = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        toast("未获取到网络配置信息")
                        // Stores a default-constructed bean so the field is set even when the
                        // request fails.
                        MyApplication.instance?.networkConfigBean = NetworkConfigBean()
                    }

                    override fun onSuccess(value: Resp<NetworkConfigBean>?, msg: String?) {
                        log("networkConfigBean = ${value?.data}")
                        if (value?.data != null) {
                            MyApplication.instance?.networkConfigBean = value?.data
                        } else {
                            MyApplication.instance?.networkConfigBean = NetworkConfigBean()
                            toast("未获取到网络配置信息")
                        }
                    }

                })
    }

    private fun initClick() {
        simpleDraweeView.setOnClickListener{
            // Only a link or a phone makes the banner tappable; with neither, the countdown keeps
            // running.
            if (data?.activeLink.isNullOrEmpty() && data?.activePhone.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // Stopping here keeps the timer from reaching isNext while the page or dialer is open.
            mCountDownTimer?.stop()
            data?.let { bean ->
                if (!bean.activeLink.isNullOrEmpty()) {
                    // For an own-server link that already holds "?", "&token=" plus the stored
                    // token is appended, otherwise "?token="; a missing stored token gives an
                    // empty value.
                    val link = bean.activeLink
                    if (!link.isNullOrEmpty()) {
                        // pass the login token along in the link's query string, to the app's own server only
                        val tokenParam = if (!link.isOwnServer()) "" else if (link.contains("?")) {
                            "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                        } else {
                            "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                        }
                        // REQUEST_CODE is fixed at 1001, so the result branch is taken and
                        // onActivityResult moves on when the page returns.
                        if (REQUEST_CODE == -1) {
                            startActivity<WebViewActivity>("url" to link + tokenParam)
                        } else {
                            startActivityForResult<WebViewActivity>(REQUEST_CODE, "url" to link + tokenParam)
                        }
                    } else {
                        toast(resources.getString(R.string.html_hint))
                    }
                } else if (!bean.activePhone.isNullOrEmpty()) {
                    // The countdown stopped above is not restarted on this path.
                    callPhone(bean.activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                }
            }
        }
        // initData hides this text in the first phase, so skipping is only reachable in the
        // second.
        activity_logincode_codehint.onClick {
            mCountDownTimer?.stop()
            next()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the web page, whatever its resultCode, ends the launch screen.
        if (requestCode == REQUEST_CODE) next()
    }

    var mCountDownTimer: CountDownTimerExt? = null

    /**
     * Picks the endpoint by phase: showCustomer while isAdvertising is false, show once it is
     * true. Both send station 2 and always end in timeJump, so a failed or empty reply still
     * advances the flow.
     */
    private fun initData() {
        if (!isAdvertising) {
            Api.get().postAesNo("passenger/passenger/showCustomer", mapOf<String, Any>("station" to 2).toRequestBody())
                    .defaultScheduler()
                    .subscribe(object : RespSubscriber<AdvertisingBean>(this,true) {
                        override fun showToast(): Boolean {
                            return false
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = $code , msg = $msg ")
                            timeJump()
                        }

                        override fun onSuccess(value: Resp<AdvertisingBean>?, msg: String?) {
                            if (value?.data != null) {
                                data = value?.data
                                simpleDraweeView.setImageURI(value?.data?.uploadImg)
                                // A null duration defaults to 5 seconds; with no data timeDuration
                                // keeps its old value, 0 in the first phase, which makes timeJump
                                // skip ahead at once.
                                timeDuration = value?.data?.timeDuration?: 5
                                activity_logincode_codehint.gone()
                            }
                            timeJump()
                        }

                    })
        } else {
            Api.get().postAesNo("passenger/passenger/show", mapOf<String, Any>("station" to 2).toRequestBody())
                    .defaultScheduler()
                    .subscribe(object : RespSubscriber<AdvertisingBean>(this,true ) {
                        override fun showToast(): Boolean {
                            return false
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = $code , msg = $msg ")
                            timeJump()
                        }

                        override fun onSuccess(value: Resp<AdvertisingBean>?, msg: String?) {
                            if (value?.data != null) {
                                data = value?.data
                                simpleDraweeView.setImageURI(value?.data?.uploadImg)
                                timeDuration = value?.data?.timeDuration?: 5
                                activity_logincode_codehint.visible()
                            }
                            timeJump()
                        }

                    })
        }

    }

    /**
     * Runs timeDuration seconds plus 1 ms, ticking every second. The label shows
     * millisUntilFinished / 1000 + 1, so 4999 ms left shows 5, followed by a suffix chosen by
     * isAdvertising.
     */
    fun getCountDownTimer(timeDuration: Long): CountDownTimerExt =
            object : CountDownTimerExt(timeDuration * 1000 + 1, 1000) {

                override fun onTimerTick(millisUntilFinished: Long) {
                    val second = (millisUntilFinished / 1000 + 1).toString()
                    activity_logincode_codehint.text = "$second${isAdvertising.let { c -> if (!c) " s" else "s 跳过" }}"
                }

                override fun onTimerFinish() {
                    isNext()
                }

            }

    /**
     * One timer is reused across both phases by resetting its remaining time rather than building
     * a new one. Because timeDuration is not cleared between phases, a second-phase request that
     * fails reuses the first phase's duration, for example 5 seconds again.
     */
    private fun timeJump() {
        val downTime = timeDuration
        if (downTime != 0L) {
            if (mCountDownTimer == null) mCountDownTimer = getCountDownTimer(downTime)
            else mCountDownTimer?.setRemainingTime(downTime * 1000 + 1)
            mCountDownTimer?.start()
        } else {
            isNext()
        }
    }

    /**
     * Two-step switch: the first finish enters the second phase and reloads the banner, the second
     * finish leaves the screen.
     */
    private fun isNext() {
        if (isAdvertising) {
            next()
        } else {
            isAdvertising = true
            initData()
        }
    }

    fun next() {
        // The isAgreement flag in the default MMKV store, false when absent, chooses MainActivity
        // over LoginActivity; finish then closes the launcher.
        if (MMKV.defaultMMKV().decodeBool("isAgreement", false)) {
            startActivity<MainActivity>()
        } else {
            startActivity<LoginActivity>()
        }
        finish()
    }

    override fun onDestroy() {
        // Stops the countdown so its callbacks, which update views and can call next, are not left
        // running once the activity is destroyed.
        mCountDownTimer?.stop()
        super.onDestroy()
    }
}
