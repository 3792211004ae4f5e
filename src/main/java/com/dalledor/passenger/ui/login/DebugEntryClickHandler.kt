/*
 * Click listener for the login screen. It reads the phone field's text, and only when that text
 * equals the test number 123456 does it hand the click to the activity's shared
 * continuousClickUtils. The callback it passes to click opens DebugSettingActivity with no extras.
 */
package com.dalledor.passenger.ui.login

import android.view.View
import com.dalledor.passenger.R
import com.dalledor.passenger.widget.PhoneEditText
import org.jetbrains.anko.internals.AnkoInternals

/**
 * @Description 手机号输入框为测试号时，连续点击进入调试设置页
 */
class DebugEntryClickHandler constructor(private val activity: LoginActivity) : (View) -> Unit {

    override fun invoke(v: View) {
        val phoneNum =
            activity.findViewById<PhoneEditText>(R.id.ac_log_phone).phoneText
        if (phoneNum == "123456") {
            // Any other phone text makes the click do nothing. When the callback actually runs is
            // decided by continuousClickUtils.
            activity.continuousClickUtils.click{
                AnkoInternals.internalStartActivity(activity, DebugSettingActivity::class.java, arrayOf())
            }
        }
    }
}
