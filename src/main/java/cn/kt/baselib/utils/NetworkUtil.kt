/*
 * Reads the active network through the deprecated activeNetworkInfo: no service, no active network
 * or a disconnected one gives TYPE_NONE, Wi-Fi gives TYPE_WIFI, and every other connected type,
 * such as Ethernet, counts as TYPE_MOBILE.
 */
package cn.kt.baselib.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * 网络状态
 */
object NetworkUtil {
    const val TYPE_NONE = 0
    const val TYPE_WIFI = 1
    const val TYPE_MOBILE = 2

    /**
     * 0 无网络，1 wifi，2 移动网络（及其他已连接网络）
     */
    @Suppress("DEPRECATION")
    fun getConnectivityStatus(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return TYPE_NONE
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected) return TYPE_NONE
        return if (info.type == ConnectivityManager.TYPE_WIFI) TYPE_WIFI else TYPE_MOBILE
    }
}
