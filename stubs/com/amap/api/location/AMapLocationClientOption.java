// Stand-in for AMap AMapLocationClientOption (location SDK): only the members this app calls.
// Plain settings; the stand-in client uses only the interval.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /**
         * This stub declares only Hight_Accuracy, unlike the AMap SDK, whose enum also has
         * Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    public enum AMapLocationPurpose {
        /**
         * This stub declares only Transport, unlike the AMap SDK, whose enum also has SignIn and
         * Sport.
         */
        Transport
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private AMapLocationPurpose locationPurpose;
    private long interval = 2000;
    private long httpTimeOut = 30000;
    private boolean mockEnable = true;
    private boolean sensorEnable;
    private boolean wifiScan = true;
    private boolean locationCacheEnable = true;

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
    }

    public AMapLocationPurpose getLocationPurpose() {
        return locationPurpose;
    }

    public void setLocationPurpose(AMapLocationPurpose purpose) {
        this.locationPurpose = purpose;
    }

    public long getInterval() {
        return interval;
    }

    /** Milliseconds between fixes in continuous location (at least 1000). */
    public void setInterval(long interval) {
        this.interval = Math.max(1000, interval);
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }

    public void setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    public void setMockEnable(boolean enable) {
        this.mockEnable = enable;
    }

    public boolean isSensorEnable() {
        return sensorEnable;
    }

    public void setSensorEnable(boolean enable) {
        this.sensorEnable = enable;
    }

    public boolean isWifiScan() {
        return wifiScan;
    }

    public void setWifiScan(boolean scan) {
        this.wifiScan = scan;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }

    public void setLocationCacheEnable(boolean enable) {
        this.locationCacheEnable = enable;
    }
}
