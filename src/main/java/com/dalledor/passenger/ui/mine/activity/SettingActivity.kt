/*
 * A settings screen that shows the stored phone number and a version string, and whose rows open
 * other screens, web pages or a logout confirmation. onCreate inflates the layout, then initView
 * fills the labels from the default MMKV store, then initClick binds a handler to each row. Both
 * of those steps rely on the views already existing. The privacy and user-agreement rows build a
 * web address from MyApplication's base data plus the current city codes and hand it to
 * WebViewActivity under the extra key "url". Logout clears the stored user keys from MMKV,
 * launches MainActivity and announces the logout with a sticky EventBus event, all in that order.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.dialog.ConfirmNoTitleDialog
import cn.kt.baselib.utils.getVersionName

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.application.disconnect
import com.dalledor.passenger.models.event.UserLogoutBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.ui.mine.user.UserCancelActivity
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

/**
 * 设置
 */
class SettingActivity : TitleActivity() {

    /**
     * The layout must be inflated first, because the synthetic view properties used by initView
     * and initClick look their views up in the content view and find nothing before
     * setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
        initClick()
    }

    /**
     * Binds one handler per row; nothing here runs until the user taps, and each handler either
     * starts another screen or shows the logout dialog.
     */
    private fun initClick() {
        activity_setting_phone.onClick {

        }
        activity_setting_login.onClick {
            //第三方登录
            startActivity<ThreePartiesActivity>()
        }
        // The when subject is the constant 6, so a tap runs the 6 branch, which opens the
        // passengerPrivacy page in WebViewActivity.
        activity_setting_privacy.onClick {
            when(6){
                1 -> {
                    var url =
                        MyApplication.instance?.mAppBaseData?.interPriceRule + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        // The token is joined as another query parameter: an address already
                        // holding '?' gets '&token=…', otherwise '?token=…' opens the query. For
                        // example 'base?v=1&cityCode=…' ends with '&token=…'. A token missing from
                        // MMKV becomes an empty value after the elvis fallback.
                        var config =
                            if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            else "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")


                        // req is a nullable request code. When it is null or anything but -1, the
                        // page is started for a result with that code, and null falls back to -1.
                        // When it is exactly -1, the page is simply started.
                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to url + config)
                        }else
                            startActivity<WebViewActivity>("url" to url + config)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                2 -> {
                    // Opens InnerRulesActivity with type 0 and an empty cityCode; the 4 branch
                    // opens the same screen with type 1.
                    startActivity<InnerRulesActivity>("type" to 0,"cityCode" to "")
                }
                3 -> {
                    var url =
                        MyApplication.instance?.mAppBaseData?.interCancelRules + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        var config =
                            if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            else "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")


                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to url + config)
                        }else
                            startActivity<WebViewActivity>("url" to url + config)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                4 -> {
                    startActivity<InnerRulesActivity>("type" to 1,"cityCode" to "")
                }
                5 -> {
                    var url =
                        MyApplication.instance?.mAppBaseData?.userAgree + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to "" + url )
                        }else
                            startActivity<WebViewActivity>("url" to  "" + url)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                6 -> {
                    // The address is passengerPrivacy from the base data, followed by '&cityCode='
                    // and '&cityAreaCode=' with the application's current values. For example, a
                    // base ending in '?v=1' with city 1 and area 2 gives
                    // '…?v=1&cityCode=1&cityAreaCode=2'.
                    var url =
                        MyApplication.instance?.mAppBaseData?.passengerPrivacy?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody } ?: ""
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        // req was just set to -1, so this test is false and the else branch opens
                        // the page with startActivity; no result comes back to this screen.
                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            // '' + url only turns the value into a String; unlike the branches
                            // that build config, this page gets no token parameter.
                            startActivityForResult<WebViewActivity>(reqq,"url" to "" + url )
                        }else
                            startActivity<WebViewActivity>("url" to  "" + url)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                7 -> {
                    var url =
                        MyApplication.instance?.mAppBaseData?.pssengerAgree + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to "" + url )
                        }else
                            startActivity<WebViewActivity>("url" to  "" + url)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                8 -> {
                    // This address is used exactly as stored, with no city codes and no token. The
                    // null-or-empty check also covers a missing base-data object, since the safe
                    // calls then yield null.
                    var url = MyApplication.instance?.mAppBaseData?.parnterInvite
                    var req :Int? = -1
                    if (!url.isNullOrEmpty()) {
                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to "" + url )
                        }else
                            startActivity<WebViewActivity>("url" to  "" + url)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                9 -> {
                    // Opens CancelRulesActivity with an empty cityCode extra.
                    startActivity<CancelRulesActivity>("cityCode" to "")
                }
                0 -> {
                    // Same shape as the 1 branch: the generalRules address gets both city codes
                    // first, then the token through config.
                    var url =
                        MyApplication.instance?.mAppBaseData?.generalRules + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        var config =
                            if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            else "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")


                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to url + config)
                        }else
                            startActivity<WebViewActivity>("url" to url + config)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
        activity_setting_useragr.onClick {
            // Offers the same targets as the privacy row, but the constant 7 selects the 7 branch,
            // which opens the pssengerAgree page.
            when(7){
                1 -> {
                    var url =
                        MyApplication.instance?.mAppBaseData?.interPriceRule + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        var config =
                            if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            else "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")


                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to url + config)
                        }else
                            startActivity<WebViewActivity>("url" to url + config)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                2 -> {
                    startActivity<InnerRulesActivity>("type" to 0,"cityCode" to "")
                }
                3 -> {
                    var url =
                        MyApplication.instance?.mAppBaseData?.interCancelRules + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        var config =
                            if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            else "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")


                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to url + config)
                        }else
                            startActivity<WebViewActivity>("url" to url + config)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                4 -> {
                    startActivity<InnerRulesActivity>("type" to 1,"cityCode" to "")
                }
                5 -> {
                    var url =
                        MyApplication.instance?.mAppBaseData?.userAgree + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to "" + url )
                        }else
                            startActivity<WebViewActivity>("url" to  "" + url)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                6 -> {
                    var url =
                        MyApplication.instance?.mAppBaseData?.passengerPrivacy + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to "" + url )
                        }else
                            startActivity<WebViewActivity>("url" to  "" + url)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                7 -> {
                    // Built the same way as the privacy address: pssengerAgree, then '&cityCode='
                    // and '&cityAreaCode=' with the application's current values, and no token.
                    var url =
                        MyApplication.instance?.mAppBaseData?.pssengerAgree?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody } ?: ""
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        // req is -1 here as well, so the page opens through startActivity rather
                        // than for a result.
                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to "" + url )
                        }else
                            startActivity<WebViewActivity>("url" to  "" + url)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                8 -> {
                    var url = MyApplication.instance?.mAppBaseData?.parnterInvite
                    var req :Int? = -1
                    if (!url.isNullOrEmpty()) {
                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to "" + url )
                        }else
                            startActivity<WebViewActivity>("url" to  "" + url)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                9 -> {
                    startActivity<CancelRulesActivity>("cityCode" to "")
                }
                0 -> {
                    var url =
                        MyApplication.instance?.mAppBaseData?.generalRules + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                    var req :Int? = -1
                    if (url.isNotEmpty()) {
                        var config =
                            if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            else "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")


                        if( req == null || req!=-1 ){
                            var reqq = -1
                            if( req!=null)
                                reqq = req!!

                            startActivityForResult<WebViewActivity>(reqq,"url" to url + config)
                        }else
                            startActivity<WebViewActivity>("url" to url + config)
                    } else {
                        Toast.makeText(this@SettingActivity, if ("".isEmpty()) resources.getString(R.string.html_hint) else "", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
        activity_setting_rules.onClick {
            startActivity<RulesActivity>()
        }
        activity_setting_cancel.onClick {
            //注销
            startActivity<UserCancelActivity>()
        }
        // Logout works in two steps: this handler only configures and shows the dialog, and all
        // clearing happens in the listener after the user confirms.
        activity_setting_logout.onClick {
            val dialogNoTitle = ConfirmNoTitleDialog()
            // The message and both button labels travel in the dialog fragment's arguments; the
            // confirm text goes on the right and the cancel text on the left.
            dialogNoTitle.withArguments("msg" to "确认退出？", "right" to "确定", "left" to "取消")
            // Any dialogID other than 1, such as the left button, leaves the session untouched;
            // the second listener parameter is not read.
            dialogNoTitle.setDialogListener { dialogID, i ->
                // 1: right button (confirm)
                if (dialogID == 1) {
                    val currentApp = MyApplication.instance
                    //退出登录
                    if (currentApp != null) {
                        // disconnect() is evaluated right here on the calling thread, and its
                        // result is handed to a new Thread as the task it runs in the background.
                        Thread { currentApp.disconnect() }.start()

                        // Removes the session token and the cached profile, identity, messaging,
                        // area and balance keys from the default MMKV store. Any later reader of
                        // these keys gets its own default, as initView does with an empty phone.
                        MMKV.defaultMMKV().removeValueForKey(Const.token)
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
                        // The order after clearing is closeBeforeAc, then MainActivity, then the
                        // event, then finish. MainActivity is therefore launched only once the
                        // keys are already gone.
                        currentApp.closeBeforeAc(false)
                        startActivity<MainActivity>()
                        // postSticky keeps the latest UserLogoutBean inside EventBus, so a
                        // subscriber that registers after this call still receives it when it
                        // registers.
                        EventBus.getDefault().postSticky(UserLogoutBean())
                        finish()
                    }
                }
            }
            // The dialog is added to supportFragmentManager under the tag 'logout'; nothing else
            // happens until a button is pressed.
            dialogNoTitle.show(supportFragmentManager, "logout")
        }

    }

    /**
     * Fills the labels once, from onCreate only; they are not refreshed if the stored values
     * change while this screen stays open.
     */
    private fun initView() {
        tv_title.text = "设置"
        initLeft()
        // The empty default in getString and the elvis fallback both leave the field blank when no
        // phone is stored.
        activity_setting_phone.setText(MMKV.defaultMMKV().getString(Const.phone, "") ?: "")
        // The leading '' + makes this string concatenation, so Api.isServer is printed directly
        // before the version name with no separator.
        activity_setting_version.setText("" + Api.isServer() + getVersionName())
    }
}
