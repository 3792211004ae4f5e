// Stand-in for AMap search DistrictResult (search jar): only the members this app calls.
package com.amap.api.services.district;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;

public class DistrictResult {
    private final DistrictSearchQuery query;
    private final ArrayList<DistrictItem> district;
    private final AMapException aMapException;

    public DistrictResult(DistrictSearchQuery query, ArrayList<DistrictItem> district, AMapException aMapException) {
        this.query = query;
        this.district = district;
        this.aMapException = aMapException;
    }

    public DistrictSearchQuery getQuery() {
        return query;
    }

    public ArrayList<DistrictItem> getDistrict() {
        return district;
    }

    /** Carries the result code: 1000 on success. */
    public AMapException getAMapException() {
        return aMapException;
    }
}
