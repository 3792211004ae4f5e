/*
 * Routes the user from an Activity or Fragment to rule, agreement and web pages, or to a phone
 * call. Rule URLs are read from MyApplication.instance?.mAppBaseData. Most of them get the current
 * MyApplication.cityCode and adCody appended, and some also get the login token stored in the
 * default MMKV instance under Const.token. When a URL is null or empty, a short Toast is shown
 * instead of navigating. The Fragment variants mirror the Activity ones but launch and toast
 * through the host activity, and isToken and isStarAc read the same MMKV key to report whether a
 * non-empty token is stored.
 */
package com.dalledor.passenger.utils

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.Fragment
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.ClickEventBean
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.mine.activity.CancelRulesActivity
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/***
 * 跳转不同类型页面
 * type:
 * 0:网约车服务条款；
 * 1:网约车计价规则；
 * 2:内部车计价规则；
 * 3:网约车取消规则；
 * 4:内部车取消规则；
 * 5:用车用户服务协议；
 * 6:用户隐私协议；
 * 7:出行服务协议；
 * 8:招募说明
 * 9:取消规则
 * */
fun Activity.startRulesActivity(rulesType: Int, cityCode: String) {
    // Values outside 0..9 match no branch, so the call does nothing. Branches 0, 1 and 3 append
    // city parameters and the token. Branches 5, 6 and 7 append only city parameters, and 8 opens
    // parnterInvite as stored. Branches 2, 4 and 9 open native screens with the cityCode argument
    // instead of a URL.
    when (rulesType) {
        //网约车条款
        0 -> {
            // takeIf turns an empty base into null, so nothing is built from an empty string. The
            // city parameters come from MyApplication, not from this function's cityCode argument,
            // and are always joined with '&'. For example, base 'r?id=1' with cityCode 310100 and
            // adCody 310101 becomes 'r?id=1&cityCode=310100&cityAreaCode=310101'.
            var url = MyApplication.instance?.mAppBaseData?.generalRules?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                // The separator depends on whether the built URL already has a '?'. A missing
                // token in MMKV becomes an empty value, so the URL ends in '&token=' rather than
                // being left unchanged.
                val tooken =
                    if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "") else "?token=" + (MMKV.defaultMMKV()
                        .getString(Const.token, "") ?: "")
                url += tooken
                // WebViewActivity receives the finished URL in the 'url' extra.
                startActivity<WebViewActivity>("url" to url)
            } else {
                val hitn = if ("".isEmpty()) resources.getString(R.string.html_hint) else ""
                // Reached when generalRules is null or empty, so no page is opened.
                Toast.makeText(this, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //网约车计价规则
        1 -> {
            var url = MyApplication.instance?.mAppBaseData?.interPriceRule?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                val tooken =
                    if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "") else "?token=" + (MMKV.defaultMMKV()
                        .getString(Const.token, "") ?: "")
                url += tooken
                startActivity<WebViewActivity>("url" to url)
            } else {
                val hitn = if ("".isEmpty()) resources.getString(R.string.html_hint) else ""
                Toast.makeText(this, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //内部车计价规则
        2 -> {
            // InnerRulesActivity gets 'type' 0 here and 1 in branch 4, always together with the
            // caller's cityCode.
            startActivity<InnerRulesActivity>("type" to 0, "cityCode" to cityCode)
        }
        //网约车取消规则
        3 -> {
            var url = MyApplication.instance?.mAppBaseData?.interCancelRules?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                val tooken =
                    if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "") else "?token=" + (MMKV.defaultMMKV()
                        .getString(Const.token, "") ?: "")
                url += tooken
                startActivity<WebViewActivity>("url" to url)
            } else {
                val hitn = if ("".isEmpty()) resources.getString(R.string.html_hint) else ""
                Toast.makeText(this, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //4:内部车取消规则
        4 -> {
            startActivity<InnerRulesActivity>("type" to 1, "cityCode" to cityCode)

        }
        //5:用车用户服务协议
        5 -> {
            var url = MyApplication.instance?.mAppBaseData?.userAgree?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                // Unlike branches 0, 1 and 3, no token is added here. The template only passes the
                // smart-cast String.
                startActivity<WebViewActivity>("url" to "$url")
            } else {
                val hitn = if ("".isEmpty()) resources.getString(R.string.html_hint) else ""
                Toast.makeText(this, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //6:用户隐私协议
        6 -> {
            var url = MyApplication.instance?.mAppBaseData?.passengerPrivacy?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                startActivity<WebViewActivity>("url" to "$url")
            } else {
                val hitn = if ("".isEmpty()) resources.getString(R.string.html_hint) else ""
                Toast.makeText(this, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //7:出行服务协议
        7 -> {
            var url = MyApplication.instance?.mAppBaseData?.pssengerAgree?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                startActivity<WebViewActivity>("url" to "$url")
            } else {
                val hitn = if ("".isEmpty()) resources.getString(R.string.html_hint) else ""
                Toast.makeText(this, hitn, Toast.LENGTH_SHORT).show()
            }
        }

        //8:招募说明
        8 -> {
            // parnterInvite skips the takeIf/let step, so neither city parameters nor a token are
            // added, and an empty value goes straight to the Toast branch.
            val url = MyApplication.instance?.mAppBaseData?.parnterInvite
            if (!url.isNullOrEmpty()) {
                startActivity<WebViewActivity>("url" to "$url")
            } else {
                val hitn = if ("".isEmpty()) resources.getString(R.string.html_hint) else ""
                Toast.makeText(this, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //9:取消规则列表
        9 -> {
            // No URL is read for this type. CancelRulesActivity only receives cityCode.
            startActivity<CancelRulesActivity>("cityCode" to cityCode)
        }
    }

}

/**
 * Same dispatch as the Activity version, with every launch, resource lookup and Toast routed
 * through mActivity.
 */
fun Fragment.startRulesActivity(rulesType: Int, cityCode: String) {
    // Returns silently while the Fragment has no activity, for example when it is not attached, so
    // no branch runs.
    val mActivity = activity ?: return
    when (rulesType) {
        //网约车条款
        0 -> {
            var url = MyApplication.instance?.mAppBaseData?.generalRules?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                val tooken =
                    if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "") else "?token=" + (MMKV.defaultMMKV()
                        .getString(Const.token, "") ?: "")
                url += tooken
                // Uses the Activity extension on mActivity, so the page is started from the host
                // activity rather than from the Fragment.
                mActivity.startActivity<WebViewActivity>("url" to url)
            } else {
                val hitn = if ("".isEmpty()) mActivity.resources.getString(R.string.html_hint) else ""
                Toast.makeText(mActivity, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //网约车计价规则
        1 -> {
            var url = MyApplication.instance?.mAppBaseData?.interPriceRule?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                val tooken =
                    if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "") else "?token=" + (MMKV.defaultMMKV()
                        .getString(Const.token, "") ?: "")
                url += tooken
                mActivity.startActivity<WebViewActivity>("url" to url)
            } else {
                val hitn = if ("".isEmpty()) mActivity.resources.getString(R.string.html_hint) else ""
                Toast.makeText(mActivity, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //内部车计价规则
        2 -> {
            mActivity.startActivity<InnerRulesActivity>("type" to 0, "cityCode" to cityCode)
        }
        //网约车取消规则
        3 -> {
            var url = MyApplication.instance?.mAppBaseData?.interCancelRules?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                val tooken =
                    if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "") else "?token=" + (MMKV.defaultMMKV()
                        .getString(Const.token, "") ?: "")
                url += tooken
                mActivity.startActivity<WebViewActivity>("url" to url)
            } else {
                val hitn = if ("".isEmpty()) mActivity.resources.getString(R.string.html_hint) else ""
                Toast.makeText(mActivity, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //4:内部车取消规则
        4 -> {
            mActivity.startActivity<InnerRulesActivity>("type" to 1, "cityCode" to cityCode)

        }
        //5:用车用户服务协议
        5 -> {
            var url = MyApplication.instance?.mAppBaseData?.userAgree?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                mActivity.startActivity<WebViewActivity>("url" to "$url")
            } else {
                val hitn = if ("".isEmpty()) mActivity.resources.getString(R.string.html_hint) else ""
                Toast.makeText(mActivity, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //6:用户隐私协议
        6 -> {
            var url = MyApplication.instance?.mAppBaseData?.passengerPrivacy?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                mActivity.startActivity<WebViewActivity>("url" to "$url")
            } else {
                val hitn = if ("".isEmpty()) mActivity.resources.getString(R.string.html_hint) else ""
                Toast.makeText(mActivity, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //7:出行服务协议
        7 -> {
            var url = MyApplication.instance?.mAppBaseData?.pssengerAgree?.takeIf { it.isNotEmpty() }?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }
            if (!url.isNullOrEmpty()) {
                mActivity.startActivity<WebViewActivity>("url" to "$url")
            } else {
                val hitn = if ("".isEmpty()) mActivity.resources.getString(R.string.html_hint) else ""
                Toast.makeText(mActivity, hitn, Toast.LENGTH_SHORT).show()
            }
        }

        //8:招募说明
        8 -> {
            val url = MyApplication.instance?.mAppBaseData?.parnterInvite
            if (!url.isNullOrEmpty()) {
                mActivity.startActivity<WebViewActivity>("url" to "$url")
            } else {
                val hitn = if ("".isEmpty()) mActivity.resources.getString(R.string.html_hint) else ""
                Toast.makeText(mActivity, hitn, Toast.LENGTH_SHORT).show()
            }
        }
        //9:取消规则列表
        9 -> {
            mActivity.startActivity<CancelRulesActivity>("cityCode" to cityCode)
        }
    }

}
/***
 * 打开网页，可附带token；requestCode为-1时不等待返回结果
 * */
fun Activity.startWebView(url: String?, requestCode: Int? = -1, isTooken: Boolean = true, hint: String? = "") {
    // Null and empty URLs both take the Toast path.
    if (!url.isNullOrEmpty()) {
        // With isTooken false, the URL is used unchanged. Otherwise the stored token is appended
        // with '&' if the URL already has a '?', or with '?' if not. For example, 'a?x=1' becomes
        // 'a?x=1&token=abc' and 'a' becomes 'a?token=abc'.
        val token = if (isTooken) {
            if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "") else "?token=" + (MMKV.defaultMMKV()
                .getString(Const.token, "") ?: "")
        } else ""
        //判断如果没有传入就默认为跳转没有响应值
        if (requestCode == -1) {
            startActivity<WebViewActivity>("url" to url + token)
        } else {
            // A null requestCode is not equal to -1, so it reaches this branch. The elvis operator
            // then turns it into -1 for the launch.
            startActivityForResult<WebViewActivity>(requestCode ?: -1, "url" to url + token)
        }
    } else {
        // A non-empty caller hint replaces the default R.string.html_hint text. Null and empty
        // hints both fall back to the resource.
        val hitn = if (hint.isNullOrEmpty()) resources.getString(R.string.html_hint) else hint
        Toast.makeText(this, hitn, Toast.LENGTH_SHORT).show()
    }
}
/***
 * 打开网页，可附带token；requestCode为-1时不等待返回结果
 * */
fun Fragment.startWebView(url: String?, requestCode: Int? = -1, isTooken: Boolean = true, hint: String? = "") {
    // Same rules as the Activity version, but the launches use the support.v4 Fragment extensions,
    // so the Fragment itself starts the page and any result is tied to its requestCode.
    if (!url.isNullOrEmpty()) {
        val token = if (isTooken) {
            if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "") else "?token=" + (MMKV.defaultMMKV()
                .getString(Const.token, "") ?: "")
        } else ""
        //判断如果没有传入就默认为跳转没有响应值
        if (requestCode == -1) {
            startActivity<WebViewActivity>("url" to url + token)
        } else {
            startActivityForResult<WebViewActivity>(requestCode ?: -1, "url" to url + token)
        }
    } else {
        val hitn = if (hint.isNullOrEmpty()) resources.getString(R.string.html_hint) else hint
        // requireActivity throws if the Fragment is detached, whereas startRulesActivity returns
        // early in that case.
        Toast.makeText(requireActivity(), hitn, Toast.LENGTH_SHORT).show()
    }
}
//是否登录
fun Any.isToken(): Boolean {
    // A missing key yields the empty default, so an absent token and an empty token both give
    // false.
    val tken = MMKV.defaultMMKV().getString(Const.token, "")
    return !tken.isNullOrEmpty()
}

//是否登录
inline fun Any.isStarAc(next: (isTooken: Boolean) -> Unit) {
    // Being inline, next may use non-local returns from the caller. It is called exactly once,
    // with true when a non-empty token is stored and false otherwise.
    val tken = MMKV.defaultMMKV().getString(Const.token, "")
    if (!tken.isNullOrEmpty()) {
        next(true)
    } else {
        next(false)
    }
}

//跳转拨号或者点击事件
fun Activity.clickEvent(bean: ClickEventBean, requestCode: Int? = 3001) {
    // activeLink takes priority: when it is non-empty, activePhone is ignored. When both are null
    // or empty, nothing happens.
    if (!bean.activeLink.isNullOrEmpty()) {
        val url = bean.activeLink
        // The local copy lets url be smart-cast to String for contains and concatenation.
        if (!url.isNullOrEmpty()) {
            var token = ""
                // The token is always appended here, since there is no flag like startWebView's
                // isTooken, and the separator follows the same '?' check.
                token = if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                else "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
            //判断如果没有传入就默认为跳转没有响应值
            if (requestCode == -1) {
                startActivity<WebViewActivity>("url" to url + token)
            } else {
                startActivityForResult<WebViewActivity>(requestCode ?: -1, "url" to url + token)
            }
        } else {
            val hitn = if ("".isEmpty()) resources.getString(R.string.html_hint) else ""
            Toast.makeText(this, hitn, Toast.LENGTH_SHORT).show()
        }

    } else if (!bean.activePhone.isNullOrEmpty()) {
        // Reached only when activeLink is null or empty. The number is passed exactly as stored in
        // the bean.
        callPhone(
            this,
            bean.activePhone,
            isConfirm = true,
            bean = PhoneBean(PhoneTypeEnum.OTHER_PHONE)
        )
    }
}
