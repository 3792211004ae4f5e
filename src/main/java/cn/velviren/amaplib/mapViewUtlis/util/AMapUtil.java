package cn.velviren.amaplib.mapViewUtlis.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Conversions between the map's LatLng and the search services' LatLonPoint.
 */
public class AMapUtil {

    /** The same point as a LatLonPoint, for route and POI searches. */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }
}
