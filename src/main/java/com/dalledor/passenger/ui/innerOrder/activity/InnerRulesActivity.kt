/*
 * Loads the rules for one city from the server and lists them, opening a web page for the tapped
 * rule. The intent's "type" drives everything: it picks the title, the adapter's mode and which
 * base URL a tap uses. onCreate must set the layout before initView touches its views, and
 * initData then fills the adapter, which starts empty.
 */
package com.dalledor.passenger.ui.innerOrder.activity

import android.os.Bundle
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.utils.defaultScheduler

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.InnerRulesBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.adapter.InnerRulesAdapter
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.ac_inner_rules.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class InnerRulesActivity : TitleActivity() {
    /**
     * When the intent carries no "cityCode" extra, the application-wide city code is used, so the
     * request and the rule URLs always carry some city.
     */
    val cityCode: String by lazy { intent.getStringExtra("cityCode") ?: MyApplication.cityCode }
    val type: Int by lazy {
        intent.getIntExtra("type", 0)
    }
    val adapter: InnerRulesAdapter by lazy {
        // Built once with an empty list; initData later replaces its contents with the server
        // response.
        InnerRulesAdapter(emptyList(),type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_inner_rules)
        initView()
        initData()
    }

    private fun initView() {
        // Only 0 gives the pricing-rules title; any other type gets the cancellation-rules title.
        tv_title.text = if (type==0)"计价规则" else "取消规则"
        ac_inner_rules.layoutManager = LinearLayoutManager(this)
        ac_inner_rules.adapter = adapter
        adapter.setOnItemClickListener { v, i ->
            if (type==1){
                // Joins the cancellation base URL with navigatorType, the city code and the id of
                // the tapped item.
                val url = MyApplication.instance?.mAppBaseData?.cancelRules?.takeIf { it.isNotEmpty() }?.let { base -> (base
                    + "&navigatorType=miniprogram&cityCode=" + cityCode
                    +"&priceRuleId="+adapter.getItemData(i)?.id) } ?: ""
                if (url.isNotEmpty()) {
                    // The stored token is added with "&" when the URL already has a query,
                    // otherwise with "?"; for example "…?a=1&priceRuleId=5" becomes
                    // "…&priceRuleId=5&token=abc".
                    val urlEnd = if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "") else "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                    startActivity<WebViewActivity>("url" to url + urlEnd)
                } else {
                    toast(url.ifEmpty { resources.getString(R.string.html_hint) })
                }
            }else{

                // Reached for type 0 and for every type other than 1, using the price-rule base
                // URL.
                val url = MyApplication.instance?.mAppBaseData?.priceRule?.takeIf { it.isNotEmpty() }?.let { base -> (base
                    + "&navigatorType=miniprogram&cityCode=" + cityCode
                    +"&priceRuleId="+adapter.getItemData(i)?.id) } ?: ""
                if (url.isNotEmpty()) {
                    val urlEnd = if (url.contains("?")) "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "") else "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                    startActivity<WebViewActivity>("url" to url + urlEnd)
                } else {
                    toast(url.ifEmpty { resources.getString(R.string.html_hint) })
                }

            }


        }
    }

    private fun initData() {
        // Posts the city code as the request body.
        Api.get().post("passenger/order/inner/rule/code", mapOf(
            "cityCode" to cityCode
        ).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<InnerRulesBean>>(this, true) {

                override fun showToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    // Logs the failure after the default error handling has run.
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<List<InnerRulesBean>>?, code: String?) {
					adapter.setData(resp?.data)
                }
            })
    }
}
