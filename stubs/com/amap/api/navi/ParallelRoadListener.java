// Stand-in for AMap navi ParallelRoadListener (navi-3dmap jar, native navi core): the one method this app overrides.
package com.amap.api.navi;

import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;

public interface ParallelRoadListener {
    void notifyParallelRoad(AMapNaviParallelRoadStatus status);
}
