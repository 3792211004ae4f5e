// Stand-in for AMap navi AMapNaviParallelRoadStatus (navi-3dmap jar): only the getters this app calls.
// The navi stand-in never reports one; both flags read 0 (unknown).
package com.amap.api.navi.enums;

public class AMapNaviParallelRoadStatus {
    private int mParallelRoadStatusFlag;
    private int mElevatedRoadStatusFlag;

    public int getmParallelRoadStatusFlag() {
        return mParallelRoadStatusFlag;
    }

    public int getmElevatedRoadStatusFlag() {
        return mElevatedRoadStatusFlag;
    }
}
