// Stand-in for AMap MovingPointOverlay (navi-3dmap jar): only the members this app calls.
// Slides a marker along the given points over the total duration (seconds), moving it in steps of
// about 16 ms on the main Looper, speed even along the line; it ends on the last point.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MovingPointOverlay {
    private static final long FRAME_MS = 16;

    private final Marker marker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LatLng> points = new ArrayList<>();
    private int totalDurationSeconds;
    private Runnable frame;

    public MovingPointOverlay(AMap map, Marker marker) {
        this.marker = marker;
    }

    public void setPoints(List<LatLng> points) {
        this.points.clear();
        this.points.addAll(points);
        if (!this.points.isEmpty()) {
            marker.setPosition(this.points.get(0));
        }
    }

    public void setTotalDuration(int seconds) {
        this.totalDurationSeconds = seconds;
    }

    public void startSmoothMove() {
        if (points.size() < 2) {
            return;
        }
        if (frame != null) {
            handler.removeCallbacks(frame);
        }
        // Segment lengths are straight-line distances in degrees, not metres as AMap measures
        // them, so the pace is even in degrees: for points (0,0), (0,1), (0,3) the first segment
        // takes a third of the duration.
        final double[] cumulative = new double[points.size()];
        for (int i = 1; i < points.size(); i++) {
            LatLng a = points.get(i - 1);
            LatLng b = points.get(i);
            cumulative[i] = cumulative[i - 1] + Math.hypot(b.latitude - a.latitude, b.longitude - a.longitude);
        }
        final double length = cumulative[cumulative.length - 1];
        final long duration = Math.max(0, totalDurationSeconds) * 1000L;
        final long start = SystemClock.uptimeMillis();
        frame = new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                if (duration == 0 || elapsed >= duration || length == 0) {
                    marker.setPosition(points.get(points.size() - 1));
                    frame = null;
                    return;
                }
                double along = length * elapsed / duration;
                int i = 1;
                while (i < cumulative.length - 1 && cumulative[i] < along) {
                    i++;
                }
                LatLng a = points.get(i - 1);
                LatLng b = points.get(i);
                double seg = cumulative[i] - cumulative[i - 1];
                double t = seg == 0 ? 1 : (along - cumulative[i - 1]) / seg;
                marker.setPosition(new LatLng(a.latitude + (b.latitude - a.latitude) * t,
                        a.longitude + (b.longitude - a.longitude) * t));
                handler.postDelayed(this, FRAME_MS);
            }
        };
        handler.post(frame);
    }
}
