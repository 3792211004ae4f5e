// Stand-in for AMap CameraUpdate (navi-3dmap jar): a change to the camera, applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this update, for a map view of the given size in pixels (0 when not laid out). */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
