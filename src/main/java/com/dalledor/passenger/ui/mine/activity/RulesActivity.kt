/*
 * Shows the pricing-rules screen: a vertical list of three fixed rows, each of which opens a
 * different rules page when tapped. The list labels live in a lazily built RulesAdapter. onCreate
 * inflates the layout and then calls initView, which fills in the title, attaches the adapter and
 * installs one click listener. The listener routes on the tapped row index. Each row leads either
 * to another activity that receives the current city code as an extra, or to WebViewActivity with
 * a URL built from app-wide base data, the city codes and a token read from MMKV.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.mine.adapter.RulesAdapter
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.ac_rules.*
import org.jetbrains.anko.startActivity

/**
 * Screen class built on TitleActivity, whose layout supplies the tv_title view that initView
 * writes to; it keeps no state besides the adapter.
 */
class RulesActivity : TitleActivity() {

    /**
     * Created on first access, which happens in initView, so the row list is fixed before any
     * click arrives. The three labels read, in order, city pricing rules, intercity pricing rules
     * and order cancellation rules, and the click handler's row indexes 0, 1 and 2 follow this
     * order.
     */
    val adapter: RulesAdapter by lazy {
        RulesAdapter(listOf("市内计价规则", "跨城计价规则", "订单取消规则"))
    }

    /**
     * Entry point: inflates the screen and wires the list once per activity instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView runs, because the kotlinx synthetic properties
        // tv_title and ac_rules look their views up in the inflated content.
        setContentView(R.layout.ac_rules)
        initView()
    }

    /**
     * Sets the title, gives the RecyclerView a vertical LinearLayoutManager and the lazy adapter,
     * then registers the row click handler; the RecyclerView shows nothing until both the layout
     * manager and the adapter are set.
     */
    private fun initView() {
        // The title text is set in code here rather than in the layout.
        tv_title.text = "计价规则"
        // The RecyclerView's id in the layout is ac_rules, the same name as the layout file, so
        // this synthetic property refers to the list view.
        ac_rules.layoutManager = LinearLayoutManager(this)
        ac_rules.adapter = adapter
        // The handler ignores the first argument and uses only the row position; with three
        // labels, position runs from 0 to 2, and no other value reaches the outer when.
        adapter.setOnItemClickListener { _, position ->
            // 每一行固定跳转到下列规则页中的一项
            when (position) {
                // Row 0, the city pricing rules label.
                0 -> {
                    // The subject is the constant 2, so a tap on row 0 always takes branch 2 below
                    // and opens InnerRulesActivity with type 0.
                    when (2) {
                        0 -> {
                            val city = MyApplication.instance?.mAppBaseData?.generalRules
                            var cityUrl = "$city&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (cityUrl.isNotEmpty()) {
                                cityUrl += if (cityUrl.contains("?")) "&token=${MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: ""}" else "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                startActivity<WebViewActivity>("url" to cityUrl)
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        1 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.interPriceRule
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                interUrl += if (interUrl.contains("?")) "&token=${MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: ""}" else "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                startActivity<WebViewActivity>("url" to interUrl)
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        // Reached from row 0: InnerRulesActivity gets type 0 and
                        // MyApplication.cityCode as Intent extras through Anko's startActivity.
                        // The city code is read at tap time, so it reflects whatever city the app
                        // holds at that moment.
                        2 -> {
                            startActivity<InnerRulesActivity>("type" to 0,
                                    "cityCode" to MyApplication.cityCode)
                        }
                        3 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.interCancelRules
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                interUrl += if (interUrl.contains("?")) "&token=${MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: ""}" else "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                startActivity<WebViewActivity>("url" to interUrl)
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        4 -> {
                            startActivity<InnerRulesActivity>("type" to 1,
                                    "cityCode" to MyApplication.cityCode)
                        }
                        5 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.userAgree
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$interUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        6 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.passengerPrivacy
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$interUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        7 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.pssengerAgree
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$interUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        8 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.parnterInvite
                            if (!cityUrl.isNullOrEmpty()) {
                                startActivity<WebViewActivity>("url" to "$cityUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        9 -> {
                            startActivity<CancelRulesActivity>("cityCode" to MyApplication.cityCode)
                        }
                    }
                }
                // Row 1, the intercity pricing rules label.
                1 -> {
                    // The subject is the constant 1, so a tap on row 1 always takes branch 1 below
                    // and loads the intercity price rule page in a WebView.
                    when (1) {
                        0 -> {
                            val city = MyApplication.instance?.mAppBaseData?.generalRules
                            var cityUrl = "$city&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (cityUrl.isNotEmpty()) {
                                cityUrl += if (cityUrl.contains("?")) "&token=${MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: ""}" else "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                startActivity<WebViewActivity>("url" to cityUrl)
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        // Reached from row 1: builds the web URL in two steps, first the city
                        // parameters and then the token, and hands the result to WebViewActivity
                        // under the "url" extra.
                        1 -> {
                            // Base URL of the intercity price rule page, taken from the app's base
                            // data held on the MyApplication instance; each part of the safe-call
                            // chain can yield null.
                            val cityUrl = MyApplication.instance?.mAppBaseData?.interPriceRule
                            // Appends cityCode and cityAreaCode (the latter taken from
                            // MyApplication.adCody) as query parameters joined with "&", opening
                            // the query with "?" when the base has none; a null or empty base
                            // gives an empty string. For a
                            // base of rule?id=1, city code 110100 and area code 110101, the result
                            // is rule?id=1&cityCode=110100&cityAreaCode=110101.
                            var interUrl = if (cityUrl.isNullOrEmpty()) "" else "$cityUrl${if (cityUrl?.contains("?") == true) "&" else "?"}cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            // The error toast in the else branch is shown only when this string is
                            // empty.
                            if (interUrl.isNotEmpty()) {
                                // The token is read from the default MMKV instance under the key
                                // Const.token, and the elvis operator turns a null result into an
                                // empty value. The separator depends on whether the URL already
                                // holds a "?": with the example above and token T, the URL becomes
                                // rule?id=1&cityCode=110100&cityAreaCode=110101&token=T.
                                interUrl += if (interUrl.contains("?")) "&token=${MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: ""}" else "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                // WebViewActivity reads the page address from the "url" extra.
                                startActivity<WebViewActivity>("url" to interUrl)
                            } else {
                                // Shows the html_hint string resource for a short time and stays
                                // on this screen.
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        2 -> {
                            startActivity<InnerRulesActivity>("type" to 0,
                                    "cityCode" to MyApplication.cityCode)
                        }
                        3 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.interCancelRules
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                interUrl += if (interUrl.contains("?")) "&token=${MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: ""}" else "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                startActivity<WebViewActivity>("url" to interUrl)
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        4 -> {
                            startActivity<InnerRulesActivity>("type" to 1,
                                    "cityCode" to MyApplication.cityCode)
                        }
                        5 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.userAgree
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$interUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        6 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.passengerPrivacy
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$interUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        7 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.pssengerAgree
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$interUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        8 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.parnterInvite
                            if (!cityUrl.isNullOrEmpty()) {
                                startActivity<WebViewActivity>("url" to "$cityUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        9 -> {
                            startActivity<CancelRulesActivity>("cityCode" to MyApplication.cityCode)
                        }
                    }
                }
                // Row 2, the order cancellation rules label.
                2 -> {
                    // The subject is the constant 9, so a tap on row 2 always takes branch 9 at
                    // the end of this block and opens CancelRulesActivity.
                    when (9) {
                        0 -> {
                            val city = MyApplication.instance?.mAppBaseData?.generalRules
                            var cityUrl = "$city&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (cityUrl.isNotEmpty()) {
                                cityUrl += if (cityUrl.contains("?")) "&token=${MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: ""}" else "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                startActivity<WebViewActivity>("url" to cityUrl)
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        1 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.interPriceRule
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                interUrl += if (interUrl.contains("?")) "&token=${MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: ""}" else "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                startActivity<WebViewActivity>("url" to interUrl)
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        2 -> {
                            startActivity<InnerRulesActivity>("type" to 0,
                                    "cityCode" to MyApplication.cityCode)
                        }
                        3 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.interCancelRules
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                interUrl += if (interUrl.contains("?")) "&token=${MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: ""}" else "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                                startActivity<WebViewActivity>("url" to interUrl)
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        4 -> {
                            startActivity<InnerRulesActivity>("type" to 1,
                                    "cityCode" to MyApplication.cityCode)
                        }
                        5 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.userAgree
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$interUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        6 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.passengerPrivacy
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$interUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        7 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.pssengerAgree
                            var interUrl = "$cityUrl&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                            if (interUrl.isNotEmpty()) {
                                startActivity<WebViewActivity>("url" to "$interUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        8 -> {
                            val cityUrl = MyApplication.instance?.mAppBaseData?.parnterInvite
                            if (!cityUrl.isNullOrEmpty()) {
                                startActivity<WebViewActivity>("url" to "$cityUrl")
                            } else {
                                Toast.makeText(this, resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                            }
                        }
                        // Reached from row 2: CancelRulesActivity is started with only the current
                        // MyApplication.cityCode as an extra. Unlike the web branches, no URL,
                        // token or base data is involved, so this row never shows the html_hint
                        // toast.
                        9 -> {
                            startActivity<CancelRulesActivity>("cityCode" to MyApplication.cityCode)
                        }
                    }
                }
            }
        }
    }
}
