/*
 * Acts as a (Context) -> Unit callback that shows a non-cancelable dialog saying the account was
 * logged in on another device. The dialog appears only if the last entry in application.activitys
 * is a FragmentActivity.
 */
package com.dalledor.passenger.application

import android.content.Context

import androidx.fragment.app.FragmentActivity

import cn.kt.baselib.dialog.ConfirmDialog

import org.jetbrains.anko.support.v4.withArguments

class ShowOutDialogAction(private val application: MyApplication) : (Context) -> Unit {
	override fun invoke(context: Context) {
		ConfirmDialog().withArguments("cancelable" to false, "title" to "账号信息",
				"msg" to "系统检测到您的账号在其他设备登录", "showLeft" to false).apply {
			dialogListener = { _, _ -> }
		}.let {
			(application.activitys.lastOrNull() as? FragmentActivity)?.supportFragmentManager?.let { manager ->
				it.show(manager, "cd")
			}
		}

	}

}
