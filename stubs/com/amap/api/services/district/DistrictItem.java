// Stand-in for AMap search DistrictItem (search jar): only the members this app calls.
// A district (level "province", "city", "district") with its codes, centre and sub-districts.
package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;

public class DistrictItem {
    private final String name;
    private final String adcode;
    private final String citycode;
    private final String level;
    private final LatLonPoint center;
    private ArrayList<DistrictItem> subDistrict;

    public DistrictItem(String name, String adcode, String citycode, String level, LatLonPoint center) {
        this.name = name;
        this.adcode = adcode;
        this.citycode = citycode;
        this.level = level;
        this.center = center;
    }

    public String getName() {
        return name;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getCitycode() {
        return citycode;
    }

    public String getLevel() {
        return level;
    }

    public LatLonPoint getCenter() {
        return center;
    }

    /** The sub-districts, or null when it has none (or the query's subDistrict depth stops here). */
    public ArrayList<DistrictItem> getSubDistrict() {
        return subDistrict;
    }

    public void setSubDistrict(ArrayList<DistrictItem> subDistrict) {
        this.subDistrict = subDistrict;
    }

    @Override
    public String toString() {
        return name + "(" + level + " " + adcode + ")";
    }
}
