/*
 * Adapts the AMap navigation callback interface so that subclasses implement only five events:
 * navigation init success, location change, navigation info update, recalculation after going off
 * route, and route calculation success carrying an AMapCalcRouteResult. Every other callback is an
 * empty no-op that subclasses may override. The one exception is route calculation failure with a
 * result object, which logs the error code and description. Nothing here holds state, so any
 * ordering of calls comes from the SDK and the subclass.
 */
package cn.velviren.amaplib.models

import android.util.Log

import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo

abstract class MyAMapNaviListener  : AMapNaviListener {

    abstract override fun onInitNaviSuccess()

    override fun onInitNaviFailure() {
    }

    abstract override fun onLocationChange(location: AMapNaviLocation)

    /**
     * Ignores the Int variant of the parallel-road notice; MyParallelRoadListener decodes the
     * status-object variant through a separate interface.
     */
    override fun notifyParallelRoad(status: Int) {
    }

    override fun OnUpdateTrafficFacility(aMapNaviTrafficFacilityInfo: AMapNaviTrafficFacilityInfo) {

    }

    abstract override fun onNaviInfoUpdate(navigateInfo: NaviInfo)


    override fun hideCross() {
    }

    override fun showCross(aMapNaviCross: AMapNaviCross) {
    }

    override fun OnUpdateTrafficFacility(aMapNaviTrafficFacilityInfos: Array<out AMapNaviTrafficFacilityInfo>) {
    }

    override fun showLaneInfo(aMapLaneInfo: AMapLaneInfo) {
    }

    override fun showLaneInfo(aMapLaneInfos: Array<out AMapLaneInfo>, bytes: ByteArray, bytes1: ByteArray) {
    }

    override fun hideLaneInfo() {
    }

    /**
     * Only the AMapCalcRouteResult overload below logs failures; failures reported by bare error
     * code are dropped here.
     */
    override fun onCalculateRouteFailure(errorCode: Int) {

    }

    /**
     * Logs the result's errorCode and errorDescription under tag "dm", between error-level
     * separator lines. A subclass that overrides this without calling super loses that logging.
     */
    override fun onCalculateRouteFailure(result: AMapCalcRouteResult) {
        Log.e("dm", "--------------------------------------------")
        Log.i("dm","路线计算失败：错误码=" + result.errorCode + ",Error Message= " + result.errorDescription)
        Log.i("dm","错误码详细链接见：http://lbs.amap.com/api/android-navi-sdk/guide/tools/errorcode/")
        Log.e("dm", "--------------------------------------------")
    }

    abstract override fun onReCalculateRouteForYaw()

    override fun onReCalculateRouteForTrafficJam() {

    }

    override fun onArrivedWayPoint(wayPointIndex: Int) {
    }

    override fun onGpsOpenStatus(enabled: Boolean) {

    }

    /**
     * The array is nullable and is ignored, so a null from the SDK is harmless here.
     */
    override fun updateCameraInfo(aMapNaviCameraInfos: Array<out AMapNaviCameraInfo>?) {
    }

    override fun onServiceAreaUpdate(aMapServiceAreaInfos: Array<out AMapServiceAreaInfo>) {
    }

    override fun showModeCross(aMapModelCross: AMapModelCross) {
    }

    override fun hideModeCross() {
    }

    override fun updateAimlessModeStatistics(aimLessModeStat: AimLessModeStat) {
    }

    override fun updateAimlessModeCongestionInfo(aimLessModeCongestionInfo: AimLessModeCongestionInfo) {
    }

    override fun onNaviRouteNotify(aMapNaviRouteNotifyData: AMapNaviRouteNotifyData) {
    }

    override fun onGpsSignalWeak(isWeak: Boolean) {
    }

    override fun onTrafficStatusUpdate() {
    }

    override fun onEndEmulatorNavi() {
    }

    abstract override fun onCalculateRouteSuccess(aMapCalcRouteResult: AMapCalcRouteResult)

    /**
     * The IntArray overload is a no-op, so subclasses must do their success handling in the
     * abstract AMapCalcRouteResult overload.
     */
    override fun onCalculateRouteSuccess(ints: IntArray) {

    }

    override fun onArriveDestination() {

    }

    override fun onGetNavigationText(type: Int, s: String) {

    }

    override fun onGetNavigationText(s: String) {
    }

    override fun updateIntervalCameraInfo(aMapNaviCameraInfo: AMapNaviCameraInfo, aMapNaviCameraInfo1: AMapNaviCameraInfo, i: Int) {
    }

    override fun onPlayRing(type: Int) {
    }
}
