// Stand-in for AMap search RouteSearch (search jar: needs amap.com): only the members this app calls.
// Plans a straight-line route: from the start through the pass-by points to the target, one step per leg,
// great-circle distance, and duration at the drive/walk speed of the stand-in data (StandInServer). The
// result goes to the listener on the main Looper with code 1000, or a null result and
// CODE_STAND_IN_NO_DATA when the start or target is missing.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInServer;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedByPoints;
        private final List<List<LatLonPoint>> avoidpolygons;
        private final String avoidRoad;

        /** mode (strategy), avoidpolygons and avoidRoad are kept only: the stand-in route is a straight line. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidpolygons = avoidpolygons;
            this.avoidRoad = avoidRoad;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }
    }

    private final Context context;
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
        this.context = context;
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** Straight legs through points; each entry: {distance m, duration s}; the step polylines go to legs. */
    private static float[] legs(List<LatLonPoint> points, double speedKmh, List<List<LatLonPoint>> legPoints, List<float[]> legValues) {
        float total = 0;
        float seconds = 0;
        for (int i = 1; i < points.size(); i++) {
            List<LatLonPoint> leg = new ArrayList<>();
            leg.add(points.get(i - 1));
            leg.add(points.get(i));
            float d = (float) StandInServer.distanceMeters(points.get(i - 1), points.get(i));
            // Speed in km/h divided by 3.6 gives metres per second, so at 36 km/h a 1000 m leg
            // takes 100 s; the real service times its road route, while this stub times straight
            // legs at one fixed speed.
            float s = (float) (d / (speedKmh / 3.6));
            legPoints.add(leg);
            legValues.add(new float[]{d, s});
            total += d;
            seconds += s;
        }
        return new float[]{total, seconds};
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        final OnRouteSearchListener l = listener;
        DriveRouteResult result = null;
        int code;
        LatLonPoint from = query.getFromAndTo() == null ? null : query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo() == null ? null : query.getFromAndTo().getTo();
        try {
            StandInServer server = StandInServer.load();
            if (from == null || to == null) {
                code = AMapException.CODE_STAND_IN_NO_DATA;
            } else {
                List<LatLonPoint> points = new ArrayList<>();
                points.add(from);
                if (query.getPassedByPoints() != null) {
                    points.addAll(query.getPassedByPoints());
                }
                points.add(to);
                List<List<LatLonPoint>> legPoints = new ArrayList<>();
                List<float[]> legValues = new ArrayList<>();
                float[] total = legs(points, server.speedKmh("drive"), legPoints, legValues);
                List<DriveStep> steps = new ArrayList<>();
                // Each leg becomes one step with a two-point polyline, so with two pass-by points
                // the list holds four points and gives three steps; the last step gets one fixed
                // instruction and every earlier one the other, not the turn-by-turn text the real
                // service returns.
                for (int i = 0; i < legPoints.size(); i++) {
                    steps.add(new DriveStep(i == legPoints.size() - 1 ? "到达终点" : "到达途经点",
                            legValues.get(i)[0], legValues.get(i)[1], legPoints.get(i)));
                }
                List<DrivePath> paths = new ArrayList<>();
                paths.add(new DrivePath(total[0], Math.round(total[1]), steps));
                result = new DriveRouteResult(from, to, paths);
                code = AMapException.CODE_AMAP_SUCCESS;
            }
        } catch (AMapException e) {
            code = e.getErrorCode();
        }
        final DriveRouteResult r = result;
        final int c = code;
        StandInServer.deliver(() -> {
            if (l != null) {
                l.onDriveRouteSearched(r, c);
            }
        });
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        final OnRouteSearchListener l = listener;
        WalkRouteResult result = null;
        int code;
        LatLonPoint from = query.getFromAndTo() == null ? null : query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo() == null ? null : query.getFromAndTo().getTo();
        try {
            StandInServer server = StandInServer.load();
            if (from == null || to == null) {
                code = AMapException.CODE_STAND_IN_NO_DATA;
            } else {
                List<LatLonPoint> points = new ArrayList<>();
                points.add(from);
                points.add(to);
                List<List<LatLonPoint>> legPoints = new ArrayList<>();
                List<float[]> legValues = new ArrayList<>();
                float[] total = legs(points, server.speedKmh("walk"), legPoints, legValues);
                List<WalkStep> steps = new ArrayList<>();
                // Only the start and target go into points here, so a walk path always has exactly
                // one step, and the query's mode is never read.
                steps.add(new WalkStep("到达终点", legValues.get(0)[0], legValues.get(0)[1], legPoints.get(0)));
                List<WalkPath> paths = new ArrayList<>();
                paths.add(new WalkPath(total[0], Math.round(total[1]), steps));
                result = new WalkRouteResult(from, to, paths);
                code = AMapException.CODE_AMAP_SUCCESS;
            }
        } catch (AMapException e) {
            code = e.getErrorCode();
        }
        final WalkRouteResult r = result;
        final int c = code;
        StandInServer.deliver(() -> {
            if (l != null) {
                l.onWalkRouteSearched(r, c);
            }
        });
    }
}
