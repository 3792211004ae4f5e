// Stand-in for AMap AMapLocationQualityReport (location SDK): only the members this app calls.
package com.amap.api.location;

public class AMapLocationQualityReport {
    private final boolean wifiAble;
    private final int gpsSatellites;

    public AMapLocationQualityReport(boolean wifiAble, int gpsSatellites) {
        this.wifiAble = wifiAble;
        this.gpsSatellites = gpsSatellites;
    }

    public boolean isWifiAble() {
        return wifiAble;
    }

    public int getGPSSatellites() {
        return gpsSatellites;
    }
}
