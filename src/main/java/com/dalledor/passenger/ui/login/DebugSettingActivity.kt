/*
 * Lets the user view and change the base URL used for network requests. The edit field starts with
 * the current Api.getUrl, and preset buttons replace its text with one of three fixed hosts.
 * Saving trims the text and rejects it if empty. Otherwise it stores a Config as Gson JSON under
 * key "config" in default MMKV, then applies the URL to Api.getUrl and RRetrofit.
 */
package com.dalledor.passenger.ui.login

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity

import com.google.gson.Gson
import com.dalledor.passenger.R
import com.dalledor.passenger.models.Config
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RRetrofit
import com.tencent.mmkv.MMKV

class DebugSettingActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_setting_activty)
        setTitle("设置请求地址")

        initView()
        inityClick()
    }

    fun initView() {
        // Shows the URL currently in use, so calling this again discards any unsaved edits in the
        // field.
        findViewById<EditText>(R.id.et_content).setText(Api.getUrl.toString())
    }

    private fun inityClick() {
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val connectUrlText = findViewById<EditText>(R.id.et_content)
            var connectUrl = connectUrlText.text.toString()
            connectUrl = connectUrl.trim()
            // The check runs after trimming, so whitespace-only input is rejected and nothing is
            // stored.
            if (connectUrl.isEmpty()) {
                Toast.makeText(this, "接口地址不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val connect = Config(connectUrl)
            val json = Gson().toJson(connect)
            MMKV.defaultMMKV().encode("config", json)
            val connectURL = connect.baseUrl
            // The JSON is written before this check, so it is stored even when baseUrl is empty;
            // only Api.getUrl and RRetrofit are skipped then.
            if (!connectURL.isNullOrEmpty()) {
                Api.getUrl = connectURL
                RRetrofit.get().setBaseURI(connectURL)
            }
            Toast.makeText(this, "保存成功 , 请退出重新启动", Toast.LENGTH_SHORT).show()
        }

        findViewById<TextView>(R.id.tv_reset_default).setOnClickListener {
            // After a save, Api.getUrl holds the saved value, so this restores that value rather
            // than a built-in default.
            initView()
        }

        findViewById<TextView>(R.id.et_text).setOnClickListener {
            findViewById<EditText>(R.id.et_content).setText("https://${Api.BASE_IP}/")
        }

        findViewById<TextView>(R.id.et_text1).setOnClickListener {
            findViewById<EditText>(R.id.et_content).setText("http://${Api.BASE_IP2}/")
        }

        findViewById<TextView>(R.id.et_form).setOnClickListener {
            findViewById<EditText>(R.id.et_content).setText("https://${Api.BASE_IP_ZS}/")
        }
    }

}
