// Stand-in for AMap Projection (navi-3dmap jar): screen pixels <-> LatLng for the current camera,
// by plain Web Mercator with 256-pixel tiles, the camera target at the centre of the view.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180.0) / 360.0 * 256.0 * Math.pow(2, zoom);
    }

    static double worldY(double latitude, double zoom) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256.0 * Math.pow(2, zoom);
    }

    /**
     * This stub ignores the camera's tilt and bearing in both directions, unlike the real map,
     * whose screen points turn and foreshorten with them.
     */
    public Point toScreenLocation(LatLng latLng) {
        double cx = worldX(camera.target.longitude, camera.zoom);
        double cy = worldY(camera.target.latitude, camera.zoom);
        double x = worldX(latLng.longitude, camera.zoom) - cx + width / 2.0;
        double y = worldY(latLng.latitude, camera.zoom) - cy + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = 256.0 * Math.pow(2, camera.zoom);
        double wx = worldX(camera.target.longitude, camera.zoom) + point.x - width / 2.0;
        double wy = worldY(camera.target.latitude, camera.zoom) + point.y - height / 2.0;
        double longitude = wx / scale * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * wy / scale;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
