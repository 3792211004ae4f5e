// Stand-in for AMap navi INaviInfoCallback (navi-3dmap jar, native navi core): the methods this app's
// MapMainActivity overrides.
package com.amap.api.navi;

import android.view.View;

import com.amap.api.navi.model.AMapNaviLocation;

/**
 * Nothing in this stub calls these, whereas AMap's navi page invokes them during guidance.
 */
public interface INaviInfoCallback {
    void onInitNaviFailure();

    void onGetNavigationText(String text);

    void onLocationChange(AMapNaviLocation location);

    void onReCalculateRoute(int type);

    void onArriveDestination(boolean isEmulatorNavi);

    void onArrivedWayPoint(int index);

    void onStartNavi(int type);

    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteFailure(int errorCode);

    void onStopSpeaking();

    void onNaviDirectionChanged(int direction);

    void onDayAndNightModeChanged(int mode);

    void onBroadcastModeChanged(int mode);

    void onScaleAutoChanged(boolean auto);

    View getCustomMiddleView();

    View getCustomNaviBottomView();

    View getCustomNaviView();

    void onExitPage(int type);

    void onStrategyChanged(int strategy);

    void onMapTypeChanged(int mapType);
}
