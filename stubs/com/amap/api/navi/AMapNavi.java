// Stand-in for AMap navi AMapNavi (navi-3dmap jar: native navi core, arm .so only): only the members this
// app's extension functions call. It does no guidance: it keeps the last drive-route request so a test can
// read it back (getLastRequest...), and answers true as an accepted request.
package com.amap.api.navi;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private List<NaviLatLng> lastFrom = new ArrayList<>();
    private List<NaviLatLng> lastTo = new ArrayList<>();
    private List<NaviLatLng> lastWayPoints = new ArrayList<>();
    private int lastStrategy = -1;

    /**
     * Stand-in encoding of the five preferences as bits (congestion 1, avoid cost 2, avoid highway 4,
     * prefer highway 8, multiple routes 16); the real SDK maps them to its own strategy numbers.
     */
    public int strategyConvert(boolean congestion, boolean avoidCost, boolean avoidHighway,
                               boolean prioritiseHighway, boolean multipleRoute) {
        return (congestion ? 1 : 0) | (avoidCost ? 2 : 0) | (avoidHighway ? 4 : 0)
                | (prioritiseHighway ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        lastFrom = new ArrayList<>(from);
        lastTo = new ArrayList<>(to);
        lastWayPoints = wayPoints == null ? new ArrayList<NaviLatLng>() : new ArrayList<>(wayPoints);
        lastStrategy = strategy;
        return !lastTo.isEmpty();
    }

    /** From the current position (none here: the start list stays empty). */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        return calculateDriveRoute(new ArrayList<NaviLatLng>(), to, wayPoints, strategy);
    }

    public List<NaviLatLng> getLastRequestFrom() {
        return lastFrom;
    }

    public List<NaviLatLng> getLastRequestTo() {
        return lastTo;
    }

    public List<NaviLatLng> getLastRequestWayPoints() {
        return lastWayPoints;
    }

    public int getLastRequestStrategy() {
        return lastStrategy;
    }
}
