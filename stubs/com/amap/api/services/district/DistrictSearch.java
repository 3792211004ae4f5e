// Stand-in for AMap search DistrictSearch (search jar: needs amap.com): only the members this app calls.
// Answers from the stand-in data (see com.amap.api.services.core.StandInServer): the districts whose name
// (or its start), adcode or citycode match the keywords, with query.subDistrict levels below them. The
// result goes to the listener on the main Looper with code 1000, or CODE_STAND_IN_NO_DATA when nothing matches.
package com.amap.api.services.district;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.StandInServer;

import java.util.ArrayList;

public class DistrictSearch {
    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private final Context context;
    private DistrictSearchQuery query = new DistrictSearchQuery();
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) {
        this.context = context;
    }

    public DistrictSearchQuery getQuery() {
        return query;
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    public void searchDistrictAsyn() {
        final DistrictSearchQuery q = query;
        final OnDistrictSearchListener l = listener;
        DistrictResult result;
        try {
            ArrayList<DistrictItem> found = StandInServer.load().searchDistricts(q.getKeywords(), q.getSubDistrict());
            AMapException code = found.isEmpty()
                    ? new AMapException("no district matches " + q.getKeywords(), AMapException.CODE_STAND_IN_NO_DATA)
                    : new AMapException("success", AMapException.CODE_AMAP_SUCCESS);
            result = new DistrictResult(q, found, code);
        } catch (AMapException e) {
            result = new DistrictResult(q, new ArrayList<DistrictItem>(), e);
        }
        final DistrictResult r = result;
        StandInServer.deliver(() -> {
            if (l != null) {
                l.onDistrictSearched(r);
            }
        });
    }
}
