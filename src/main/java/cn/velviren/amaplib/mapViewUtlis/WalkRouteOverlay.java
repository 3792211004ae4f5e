/*
 * For each step with a non-empty polyline, addToMap adds a marker at the step's first point,
 * titled with its instruction, but only while node icons are visible. It also draws the step's
 * line, then adds the start and end markers. Nothing is drawn when the map or the path is null.
 */
package cn.velviren.amaplib.mapViewUtlis;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.List;

/**
 * Draws a walking path on the map: start and end markers, optional step markers and the route line in
 * the path colour.
 */
public class WalkRouteOverlay extends RouteOverlay {
    private final WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, amap, start, end);
        this.walkPath = path;
    }

    public void addToMap() {
        if (mAMap == null || walkPath == null) {
            return;
        }
        List<WalkStep> steps = walkPath.getSteps();
        if (steps != null) {
            for (WalkStep step : steps) {
                List<LatLonPoint> line = step.getPolyline();
                if (line != null && !line.isEmpty()) {
                    addStationMarker(new LatLng(line.get(0).getLatitude(), line.get(0).getLongitude()),
                            step.getInstruction());
                    // The colour is pathColor as of this call. A later setPathColor recolours the
                    // lines already drawn.
                    addPolyLine(line, pathColor);
                }
            }
        }
        addStartAndEndMarker();
    }
}
