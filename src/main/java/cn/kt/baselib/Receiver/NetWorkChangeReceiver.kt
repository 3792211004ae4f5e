package cn.kt.baselib.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import cn.kt.baselib.utils.NetworkUtil

/**
 * 网络变化广播：收到系统的网络变化广播后，按当前网络类型通知所有已注册的 NetStateChangeObserver
 */
class NetWorkChangeReceiver : BroadcastReceiver() {

    interface NetStateChangeObserver {
        /**网络断开*/
        fun onDisconnect()

        /**连上移动网络*/
        fun onMobileConnect()

        /**连上 wifi*/
        fun onWifiConnect()
    }

    companion object {
        private val observers = ArrayList<NetStateChangeObserver>()
        private var receiver: NetWorkChangeReceiver? = null

        fun registerObserver(observer: NetStateChangeObserver?) {
            if (observer != null && !observers.contains(observer)) observers.add(observer)
        }

        fun unRegisterObserver(observer: NetStateChangeObserver?) {
            observers.remove(observer)
        }

        /**
         * 注册广播（用 application context，只注册一次）
         */
        @Suppress("DEPRECATION")
        fun registerReceiver(context: Context) {
            if (receiver != null) return
            val netReceiver = NetWorkChangeReceiver()
            context.applicationContext.registerReceiver(netReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            receiver = netReceiver
        }

        private fun notifyObservers(type: Int) {
            ArrayList(observers).forEach {
                when (type) {
                    NetworkUtil.TYPE_WIFI -> it.onWifiConnect()
                    NetworkUtil.TYPE_MOBILE -> it.onMobileConnect()
                    else -> it.onDisconnect()
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        notifyObservers(NetworkUtil.getConnectivityStatus(context))
    }
}
