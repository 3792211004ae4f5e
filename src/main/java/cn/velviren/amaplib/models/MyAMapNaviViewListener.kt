/*
 * Adapts the AMap navigation-view callback interface so that subclasses must handle only
 * navigation cancel and show-mode changes; other view events do nothing or only log.
 */
package cn.velviren.amaplib.models

import android.util.Log

import com.amap.api.navi.AMapNaviViewListener

abstract class MyAMapNaviViewListener: AMapNaviViewListener {
    override fun onNaviSetting() {
    }

    abstract override fun onNaviCancel()

    override fun onNaviMapMode(naviMode: Int) {
    }

    override fun onNaviTurnClick() {
    }

    override fun onNextRoadClick() {
    }

    override fun onScanViewButtonClick() {
    }

    override fun onLockMap(locked: Boolean) {
    }

    /**
     * Logs that the view loaded, plus a reminder not to set a map-loaded listener on the
     * navigation view's map, because that would overwrite the SDK's own line drawing.
     */
    override fun onNaviViewLoaded() {
        Log.d("wlx", "导航页面加载成功")
        Log.d("wlx", "请不要使用AMapNaviView.getMap().setOnMapLoadedListener();会overwrite导航SDK内部画线逻辑")
    }

    override fun onMapTypeChanged(mapType: Int) {
    }

    /**
     * Returns false for every back click unless a subclass overrides it.
     */
    override fun onNaviBackClick(): Boolean {
        return false
    }

    abstract override fun onNaviViewShowMode(showMode: Int)
}
