/*
 * Checks and requests the permission to draw over other apps, which is never needed below Android
 * 6.0. requestPermission answers at once when it is already granted; otherwise it opens this
 * package's system settings page. From a FragmentActivity a view-less PermissionFragment starts
 * the page for a result, re-checks the permission on return, reports it and removes itself. Any
 * other Activity is answered right after startActivity, before the user has acted.
 */
package cn.kt.baselib.easy_float.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.kt.baselib.easy_float.interfaces.OnPermissionResult

/**
 * 悬浮窗（系统浮层）权限
 */
object PermissionUtils {

    /**
     * Matches the settings page's return in onActivityResult; other request codes reaching this
     * fragment are ignored.
     */
    private const val REQUEST_CODE = 199
    private const val FRAGMENT_TAG = "easy_float_permission"

    /**
     * 是否已有悬浮窗权限（Android 6.0 以下默认有）
     */
    fun checkPermission(activity: Activity): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)

    /**
     * 打开系统的悬浮窗权限设置页，返回后回调是否已授权
     */
    fun requestPermission(activity: Activity, result: OnPermissionResult) {
        if (checkPermission(activity)) {
            result.permissionResult(true)
            return
        }
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
        if (activity is FragmentActivity) {
            val fragment = PermissionFragment()
            fragment.intent = intent
            fragment.result = result
            activity.supportFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss()
        } else {
            activity.startActivity(intent)
            result.permissionResult(checkPermission(activity))
        }
    }

    /**
     * 无界面的 Fragment：打开设置页并在返回时回调结果，然后移除自己
     */
    class PermissionFragment : Fragment() {
        /**
         * Both are set by requestPermission before the fragment is added and are not kept in
         * arguments, so a fragment re-created by the FragmentManager has them null.
         */
        var intent: Intent? = null
        var result: OnPermissionResult? = null

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            val request = intent
            if (request == null) {
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            @Suppress("DEPRECATION")
            startActivityForResult(request, REQUEST_CODE)
        }

        @Suppress("DEPRECATION")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_CODE) return
            val act = activity
            // resultCode is ignored; the answer is canDrawOverlays read again, or false once the
            // fragment is detached.
            result?.permissionResult(act != null && checkPermission(act))
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
