// Stand-in for AMap MapView (navi-3dmap jar: native renderer, needs amap.com): only the members this app calls.
// A plain FrameLayout that draws nothing; its AMap keeps what the app adds so tests can read it back.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String STATE_KEY = "com.amap.api.maps.MapView.camera";
    private AMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /** Restores the camera written by onSaveInstanceState, if any. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            double[] camera = savedInstanceState.getDoubleArray(STATE_KEY);
            if (camera != null && camera.length == 5) {
                getMap().setCamera(new CameraPosition(new LatLng(camera[0], camera[1]),
                        (float) camera[2], (float) camera[3], (float) camera[4]), false);
            }
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null && map != null) {
            CameraPosition p = map.getCameraPosition();
            outState.putDoubleArray(STATE_KEY, new double[]{p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing});
        }
    }

    public void onDestroy() {
        if (map != null) {
            map.clear();
        }
    }

    /** Touches on the map go to the listener set with AMap.setOnMapTouchListener. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        AMap.OnMapTouchListener l = map == null ? null : map.getOnMapTouchListener();
        if (l != null) {
            l.onTouch(event);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
