/*
 * Shows a two-row list of cancellation rule topics and opens the matching rules page when a row is
 * tapped. onCreate inflates the layout and calls initView, which attaches the lazily built
 * RulesAdapter to the RecyclerView and maps each row position to a rule type for toRules. toRules
 * either launches InnerRulesActivity with a type and the current city code, or builds a web
 * address from a field of MyApplication's app base data and opens it in WebViewActivity. Types 0,
 * 1 and 3 also attach the login token read from the default MMKV instance.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.mine.adapter.RulesAdapter
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.startActivity

class CancelRulesActivity : TitleActivity() {

    /**
     * Built on first access in initView; the order of the two titles fixes the row positions that
     * the click listener maps to rule types.
     */
    val adapter by lazy {
        RulesAdapter(
            listOf(
                "市内取消规则",
                "跨城取消规则"
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, which looks up tv_title and the R.id.ac_rules list from this
        // layout.
        setContentView(R.layout.ac_rules)
        initView()
    }

    private fun initView() {
        tv_title.text = "取消规则"
        // Without a layout manager the RecyclerView lays out no rows, so it is set alongside the
        // adapter.
        findViewById<RecyclerView>(R.id.ac_rules).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.ac_rules).adapter = adapter

        // Position 0, the in-city row, goes to type 4, the native InnerRulesActivity page with
        // type 1; position 1, the cross-city row, goes to type 3, the web page from
        // interCancelRules. Any other position does nothing.
        adapter.setOnItemClickListener { _, position ->
            when (position) {
                0 -> toRules(4)
                1 -> toRules(3)
            }
        }
    }

    /**
     * Opens the rules page of the given rule type.
     */
    private fun toRules(type: Int) {
        // Read once here for the branches that pass it to another activity as the "cityCode"
        // extra.
        val cityCode = MyApplication.cityCode
        // Handles types 0 to 9; any other value matches no branch and nothing is opened.
        when (type) {
            0 -> {
                val url =
                    MyApplication.instance?.mAppBaseData?.generalRules + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody

                // A null or empty address only shows the html_hint toast and opens no page.
                if (url.isNullOrEmpty()) {
                    Toast.makeText(
                        this,
                        this.resources.getString(R.string.html_hint),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The token joins with "&" when the address already has a query, otherwise
                    // with "?"; for example "h/p?a=1&cityCode=10&cityAreaCode=20" with token T
                    // becomes "h/p?a=1&cityCode=10&cityAreaCode=20&token=T". A missing token is
                    // sent as an empty value.
                    val mUrl = if (url.contains("?")) {
                        "$url&token=${MMKV.defaultMMKV()
                            .getString(Const.token, "") ?: ""}"
                    } else {
                        "$url?token=${MMKV.defaultMMKV()
                            .getString(Const.token, "") ?: ""}"
                    }

                    startActivity<WebViewActivity>("url" to mUrl)
                }
            }
            1 -> {
                val url =
                    MyApplication.instance?.mAppBaseData?.interPriceRule + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody

                if (url.isNullOrEmpty()) {
                    Toast.makeText(
                        this,
                        this.resources.getString(R.string.html_hint),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val mUrl = if (url.contains("?")) {
                        "$url&token=${MMKV.defaultMMKV()
                            .getString(Const.token, "") ?: ""}"
                    } else {
                        "$url?token=${MMKV.defaultMMKV()
                            .getString(Const.token, "") ?: ""}"
                    }

                    startActivity<WebViewActivity>("url" to mUrl)
                }
            }
            // Type 2 opens the native rules page with type 0, whereas type 4 opens the same page
            // with type 1.
            2 -> startActivity<InnerRulesActivity>(
                "type" to 0,
                "cityCode" to cityCode
            )
            3 -> {
                val url =
                    MyApplication.instance?.mAppBaseData?.interCancelRules?.takeIf { it.isNotEmpty() }
                        ?.let { it + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody }

                if (url.isNullOrEmpty()) {
                    Toast.makeText(
                        this,
                        this.resources.getString(R.string.html_hint),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val mUrl = if (url.contains("?")) {
                        "$url&token=${MMKV.defaultMMKV()
                            .getString(Const.token, "") ?: ""}"
                    } else {
                        "$url?token=${MMKV.defaultMMKV()
                            .getString(Const.token, "") ?: ""}"
                    }

                    startActivity<WebViewActivity>("url" to mUrl)
                }
            }
            4 -> startActivity<InnerRulesActivity>(
                "type" to 1,
                "cityCode" to cityCode
            )
            // Types 5, 6 and 7 send the address with city and area codes but without a token.
            5 -> {
                val url =
                    MyApplication.instance?.mAppBaseData?.userAgree + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                if (url.isNullOrEmpty()) {
                    Toast.makeText(
                        this,
                        this.resources.getString(R.string.html_hint),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    startActivity<WebViewActivity>("url" to "$url")
                }
            }
            6 -> {
                val url =
                    MyApplication.instance?.mAppBaseData?.passengerPrivacy + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                if (url.isNullOrEmpty()) {
                    Toast.makeText(
                        this,
                        this.resources.getString(R.string.html_hint),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    startActivity<WebViewActivity>("url" to "$url")
                }
            }
            7 -> {
                val url =
                    MyApplication.instance?.mAppBaseData?.pssengerAgree + "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                if (url.isNullOrEmpty()) {
                    Toast.makeText(
                        this,
                        this.resources.getString(R.string.html_hint),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    startActivity<WebViewActivity>("url" to "$url")
                }
            }
            8 -> {
                // Type 8 uses the stored address as is, with no city codes and no token; if it is
                // null or empty, the hint toast is shown instead.
                val url = MyApplication.instance?.mAppBaseData?.parnterInvite

                if (url.isNullOrEmpty()) {
                    Toast.makeText(
                        this,
                        this.resources.getString(R.string.html_hint),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    startActivity<WebViewActivity>(
                        "url" to "$url"
                    )
                }
            }
            // Type 9 starts a new instance of this same screen on top of the current one, passing
            // the city code as an extra.
            9 -> startActivity<CancelRulesActivity>("cityCode" to cityCode)
        }
    }
}
