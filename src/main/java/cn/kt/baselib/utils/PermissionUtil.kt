/*
 * Asks in an AlertDialog whether to go and enable a permission and reports the answer; each button
 * dismisses the dialog, then calls back. A finishing activity gets no dialog and no callback, and
 * a cancelable dialog closed with back calls back nothing.
 */
package cn.kt.baselib.utils

import android.app.Activity
import android.app.AlertDialog

/**
 * 权限相关提示
 */
object PermissionUtil {

    interface OnConfirmResult {
        fun confirmResult(confirm: Boolean)
    }

    /**
     * 确认对话框：“去开启”回调 true，“取消”回调 false
     */
    fun showConfirmDialog(activity: Activity, message: String, result: OnConfirmResult, cancelable: Boolean) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton("去开启") { dialog, _ ->
                dialog.dismiss()
                result.confirmResult(true)
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
                result.confirmResult(false)
            }
            .show()
    }
}
