package cn.velviren.amaplib.mapViewUtlis;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the route overlays: the start and end markers, the node markers and the route lines it
 * has put on the map, so that they can be removed together and the camera fitted to them.
 */
abstract class RouteOverlay {
    protected final Context mContext;
    protected final AMap mAMap;
    protected final LatLng startPoint;
    protected final LatLng endPoint;
    protected final List<Marker> stationMarkers = new ArrayList<>();
    protected final List<Polyline> allPolyLines = new ArrayList<>();
    protected final List<LatLng> allPoints = new ArrayList<>();
    protected boolean nodeIconVisible = true;
    protected int pathColor = Color.parseColor("#537edc");
    private Marker startMarker;
    private Marker endMarker;

    RouteOverlay(Context context, AMap amap, LatLonPoint start, LatLonPoint end) {
        mContext = context;
        mAMap = amap;
        startPoint = start == null ? null : new LatLng(start.getLatitude(), start.getLongitude());
        endPoint = end == null ? null : new LatLng(end.getLatitude(), end.getLongitude());
    }

    /** Whether a marker is drawn at the start of each step. Takes effect at addToMap. */
    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    protected void addStartAndEndMarker() {
        if (startPoint != null) {
            startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint)
                    .icon(BitmapDescriptorFactory.defaultMarker()).title("起点"));
        }
        if (endPoint != null) {
            endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint)
                    .icon(BitmapDescriptorFactory.defaultMarker()).title("终点"));
        }
    }

    protected void addStationMarker(LatLng position, String title) {
        if (nodeIconVisible && position != null) {
            stationMarkers.add(mAMap.addMarker(new MarkerOptions().position(position)
                    .icon(BitmapDescriptorFactory.defaultMarker()).title(title)));
        }
    }

    protected void addPolyLine(List<LatLonPoint> points, int color) {
        if (points == null || points.isEmpty()) {
            return;
        }
        List<LatLng> line = new ArrayList<>();
        for (LatLonPoint p : points) {
            LatLng latLng = new LatLng(p.getLatitude(), p.getLongitude());
            line.add(latLng);
            allPoints.add(latLng);
        }
        allPolyLines.add(mAMap.addPolyline(new PolylineOptions().addAll(line).width(18f).color(color)));
    }

    /** Colours every route line drawn so far, and the ones drawn later. */
    public void setPathColor(int color) {
        pathColor = color;
        for (Polyline line : allPolyLines) {
            line.setColor(color);
        }
    }

    /** Moves the camera so that the start, the end and the whole route are in view. */
    public void zoomToSpan() {
        if (startPoint == null && endPoint == null && allPoints.isEmpty()) {
            return;
        }
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (startPoint != null) {
            b.include(startPoint);
        }
        if (endPoint != null) {
            b.include(endPoint);
        }
        for (LatLng p : allPoints) {
            b.include(p);
        }
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));
    }

    /** Removes everything this overlay added to the map. */
    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for (Marker m : stationMarkers) {
            m.remove();
        }
        for (Polyline line : allPolyLines) {
            line.remove();
        }
        stationMarkers.clear();
        allPolyLines.clear();
        allPoints.clear();
    }
}
