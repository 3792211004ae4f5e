package cn.velviren.amaplib.mapViewUtlis;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.List;

/**
 * Draws a driving path on the map: start and end markers, a marker per pass-by point, optional step
 * markers, and the route line. The colourful line shows traffic; the search result carries no
 * congestion data, so each step is drawn in the free-flow colour.
 */
public class DrivingRouteOverlay extends RouteOverlay {
    private static final int COLOR_SMOOTH = Color.parseColor("#00b514");

    private final DrivePath drivePath;
    private final List<LatLonPoint> throughPointList;
    private boolean isColorfulline = true;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPointList) {
        super(context, amap, start, end);
        this.drivePath = path;
        this.throughPointList = throughPointList;
    }

    /** Whether the line is coloured by traffic (one line per step) or drawn in the path colour. */
    public void setIsColorfulline(boolean colorful) {
        this.isColorfulline = colorful;
    }

    public void addToMap() {
        if (mAMap == null || drivePath == null) {
            return;
        }
        List<DriveStep> steps = drivePath.getSteps();
        if (steps != null) {
            for (DriveStep step : steps) {
                List<LatLonPoint> line = step.getPolyline();
                if (line != null && !line.isEmpty()) {
                    addStationMarker(new LatLng(line.get(0).getLatitude(), line.get(0).getLongitude()),
                            step.getInstruction());
                    addPolyLine(line, isColorfulline ? COLOR_SMOOTH : pathColor);
                }
            }
        }
        if (throughPointList != null) {
            for (LatLonPoint p : throughPointList) {
                if (p != null) {
                    stationMarkers.add(mAMap.addMarker(new MarkerOptions()
                            .position(new LatLng(p.getLatitude(), p.getLongitude()))
                            .icon(BitmapDescriptorFactory.defaultMarker()).title("途经点")));
                }
            }
        }
        addStartAndEndMarker();
    }
}
