// Stand-in for AMap navi AMapNaviViewListener (navi-3dmap jar, native navi core): the methods this app's
// MyAMapNaviViewListener overrides.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    void onNaviMapMode(int naviMode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean locked);

    void onNaviViewLoaded();

    void onMapTypeChanged(int mapType);

    boolean onNaviBackClick();

    void onNaviViewShowMode(int showMode);
}
