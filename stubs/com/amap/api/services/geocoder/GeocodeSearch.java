// Stand-in for AMap search GeocodeSearch (search jar: needs amap.com): only the members this app calls.
// Reverse geocoding from the stand-in data (see com.amap.api.services.core.StandInServer.regeocode): the
// nearest district and the places within the radius. The result goes to the listener on the main Looper
// with code 1000, or a null result and CODE_STAND_IN_NO_DATA when the point is outside the data.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.StandInServer;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        RegeocodeResult result = null;
        int code;
        try {
            RegeocodeAddress address = StandInServer.load().regeocode(query.getPoint(), query.getRadius());
            if (address != null) {
                result = new RegeocodeResult(query, address);
                code = AMapException.CODE_AMAP_SUCCESS;
            } else {
                code = AMapException.CODE_STAND_IN_NO_DATA;
            }
        } catch (AMapException e) {
            code = e.getErrorCode();
        }
        final RegeocodeResult r = result;
        final int c = code;
        StandInServer.deliver(() -> {
            if (l != null) {
                l.onRegeocodeSearched(r, c);
            }
        });
    }
}
