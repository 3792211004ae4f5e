// Stand-in for AMap's AMap controller (navi-3dmap jar: native renderer): only the members this app calls.
// It renders nothing; it keeps the markers, polylines, camera and listeners the app sets, so the app's
// code runs and a test can read them back (getMapScreenMarkers, getPolylines, the listener getters).
// Camera moves and the my-location fix are reported to the listeners on the main Looper, as the real map does.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.StandInLocationSource;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<OnMyLocationChangeListener> myLocationListeners = new ArrayList<>();
    /** Before any camera update the real map shows Beijing at zoom level 10. */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapTouchListener onMapTouchListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Switching the location layer on asks the device (the stand-in location source) for one fix and
     * reports it to the my-location listeners on the main Looper; for every style type except
     * LOCATION_TYPE_SHOW and the *_NO_CENTER ones the camera is also centred on it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        boolean wasEnabled = myLocationEnabled;
        myLocationEnabled = enabled;
        if (enabled && !wasEnabled) {
            mainHandler.post(() -> {
                if (!myLocationEnabled) {
                    return;
                }
                Location location = StandInLocationSource.readLocation();
                if (location.getExtras() != null
                        && location.getExtras().getInt(MyLocationStyle.ERROR_CODE) == 0
                        && myLocationStyle.getMyLocationType() != MyLocationStyle.LOCATION_TYPE_SHOW
                        && myLocationStyle.getMyLocationType() < MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER) {
                    setCamera(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                            camera.zoom, camera.tilt, camera.bearing), true);
                }
                for (OnMyLocationChangeListener l : new ArrayList<>(myLocationListeners)) {
                    l.onMyLocationChange(location);
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, mapView.getWidth(), mapView.getHeight()), true);
    }

    /** Nothing is drawn, so the animation ends at once at the new camera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight());
    }

    /** Removes every marker and polyline (the my-location dot is not one of them). */
    public void clear() {
        for (Marker m : new ArrayList<>(markers)) {
            m.remove();
        }
        for (Polyline p : new ArrayList<>(polylines)) {
            p.remove();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListeners.clear();
        if (listener != null) {
            myLocationListeners.add(listener);
        }
    }

    public void addOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        if (listener != null && !myLocationListeners.contains(listener)) {
            myLocationListeners.add(listener);
        }
    }

    public void removeOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListeners.remove(listener);
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.onMapTouchListener = listener;
    }

    // ---- read-back for tests (what the app has put on the map) ----

    /** The markers on the map, in the order they were added (removed ones are gone). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in read-back: the polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public OnCameraChangeListener getOnCameraChangeListener() {
        return onCameraChangeListener;
    }

    public List<OnMyLocationChangeListener> getOnMyLocationChangeListeners() {
        return new ArrayList<>(myLocationListeners);
    }

    public OnMapTouchListener getOnMapTouchListener() {
        return onMapTouchListener;
    }

    // ---- used by the other stand-in classes ----

    void setCamera(CameraPosition position, boolean notifyListeners) {
        camera = position;
        if (notifyListeners) {
            final CameraPosition p = position;
            mainHandler.post(() -> {
                OnCameraChangeListener l = onCameraChangeListener;
                if (l != null) {
                    l.onCameraChange(p);
                    l.onCameraChangeFinish(p);
                }
            });
        }
    }

    /** Called by Marker.remove / Polyline.remove. */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
    }
}
