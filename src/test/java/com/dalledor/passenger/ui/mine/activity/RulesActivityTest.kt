/*
 * Drives the rules screen from the settings screen and checks what each row opens. A row opens
 * either a web page, whose URL is built from the app's basic data, the city codes and the session
 * token, or the native list of a city's car type price rules. Each test starts with rulesScreen(),
 * which loads the basic data and sets the city codes first. Pages are checked through the last URL
 * their WebView loaded.
 */
package com.dalledor.passenger.ui.mine.activity

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.activity.WebViewActivity
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.startRulesActivity
import com.dalledor.passenger.utils.startWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend

/** Rules and web pages, opened from the settings screen. */
class RulesActivityTest : AppTest() {
    /**
     * The token the expected URLs end with, for the account loggedIn() opens by default.
     */
    private val token = "token-13800000000"

    /** Logged in on the home screen, which loads the app's basic data; then the settings screen's rules row. */
    private fun rulesScreen(): Activity {
        loggedIn()
        start(MainActivity::class.java)
        // The rule URLs come from this basic data, so the settings screen is opened only once it
        // is present.
        waitFor { MyApplication.instance?.mAppBaseData != null }
        // These codes reappear as cityCode=140100 and cityAreaCode=140106 in the expected URLs.
        MyApplication.cityCode = "140100"
        MyApplication.adCody = "140106"
        val settings = start(SettingActivity::class.java)
        settings.findViewById<TextView>(R.id.activity_setting_rules).performClick()
        waitFor { shadowOf(settings).peekNextStartedActivity() != null }
        return follow(settings).also { assertTrue(it is RulesActivity) }
    }

    private fun tapRow(activity: Activity, list: Int, row: Int) {
        val view = activity.findViewById<RecyclerView>(list)
        // A RecyclerView makes no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        view.measure(0, 0); view.layout(0, 0, 1080, 1920)
        view.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    private fun loadedUrl(web: Activity) = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    @Test
    fun webRuleLoadsThePageOfTheBasicDataWithTheToken() {
        val rules = rulesScreen()
        tapRow(rules, R.id.ac_rules, 1)
        val web = follow(rules)
        assertTrue(web is WebViewActivity)
        // The page URL already has a query, so the city, area and token parameters are joined with
        // &.
        assertEquals("${baseUrl}sys/top/noticeDetail?typeId=15&cityCode=140100&cityAreaCode=140106&token=$token", loadedUrl(web))
    }

    @Test
    fun nativeRuleShowsTheRulesOfTheCity() {
        val rules = rulesScreen()
        tapRow(rules, R.id.ac_rules, 0)
        val inner = follow(rules) as InnerRulesActivity
        waitFor { inner.adapter.itemCount == 2 }
        // The rules request must carry the city code set in rulesScreen().
        assertEquals("140100", call("passenger/order/inner/rule/code").params.get("cityCode").asString)
        assertEquals("计价规则", inner.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("经济型", "舒适型"), (0..1).map { inner.adapter.getItemData(it).carTypeName })
        tapRow(inner, R.id.ac_inner_rules, 1)
        assertEquals("${baseUrl}sys/top/noticeDetail?typeId=yePricing&navigatorType=miniprogram&cityCode=140100" +
            "&priceRuleId=r-140100-2&token=$token", loadedUrl(follow(inner)))
    }

    @Test
    fun missingUrlShowsTheHint() {
        // The dictionary answer now holds only generalRules, so the URLs the cases below look for
        // are absent from it.
        Backend.handlers["passenger/auth/dict"] = { Backend.ok(mapOf("generalRules" to "${baseUrl}sys/top/noticeDetail?typeId=3")) }
        val rules = rulesScreen()
        // Type 8 finds no URL: a toast is shown and no activity is started.
        rules.startRulesActivity(8, "140100")
        assertEquals("暂未获取到详情，请稍后再试", latestToast())
        assertNull(started(rules))
        // A URL with no query gets the token after ?, giving noticeDetail?token=….
        rules.startWebView("${baseUrl}sys/top/noticeDetail")
        assertEquals("${baseUrl}sys/top/noticeDetail?token=$token", loadedUrl(follow(rules)))
        // a car type's price rule without its page
        tapRow(rules, R.id.ac_rules, 0)
        val inner = follow(rules) as InnerRulesActivity
        waitFor { inner.adapter.itemCount == 2 }
        tapRow(inner, R.id.ac_inner_rules, 1)
        assertEquals("暂未获取到详情，请稍后再试", latestToast())
        assertNull(started(inner))
    }
}
