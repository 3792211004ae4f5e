// Part of the stand-in for AMap location (not served / native, needs amap.com): the "device".
// Not an AMap class. It reads the one position this stand-in reports, with its city, codes and address,
// from a small properties file (UTF-8):
//   1. the file named by the system property amap.location.file, if set;
//   2. else amap-location.properties on the classpath (shipped as stubs/amap-location.properties).
// The file is read again for every fix, so a test can point the property at another file between fixes.
// Keys: latitude, longitude, accuracy, bearing, speed, provider, locationType, province, city, cityCode,
// district, adCode, address, street, errorCode, errorInfo, locationDetail,
// gpsSatellites, wifiAble. errorCode other than 0 makes a failed fix (no position).
package com.amap.api.location;

import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class StandInLocationSource {
    public static final String FILE_PROPERTY = "amap.location.file";
    public static final String RESOURCE = "amap-location.properties";
    /** errorCode of the fix when no settings file can be read. */
    public static final int ERROR_NO_SETTINGS = 18;

    private StandInLocationSource() {
    }

    static Properties load() throws IOException {
        Properties p = new Properties();
        String path = System.getProperty(FILE_PROPERTY);
        InputStream in;
        if (path != null && !path.isEmpty()) {
            in = new FileInputStream(path);
        } else {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            in = cl == null ? null : cl.getResourceAsStream(RESOURCE);
            if (in == null) {
                in = StandInLocationSource.class.getClassLoader().getResourceAsStream(RESOURCE);
            }
            if (in == null) {
                throw new IOException(RESOURCE + " not on the classpath and " + FILE_PROPERTY + " not set");
            }
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    /** One fix from the settings file, stamped now; a failed fix if the file cannot be read. */
    public static AMapLocation readLocation() {
        Properties p;
        try {
            p = load();
        } catch (IOException e) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.setErrorCode(ERROR_NO_SETTINGS);
            failed.setErrorInfo("stand-in location settings not found");
            failed.setLocationDetail(e.getMessage());
            failed.setTime(System.currentTimeMillis());
            failed.setExtras(extras(failed));
            return failed;
        }
        AMapLocation l = new AMapLocation(p.getProperty("provider", "gps"));
        l.setErrorCode(Integer.parseInt(p.getProperty("errorCode", "0").trim()));
        l.setErrorInfo(p.getProperty("errorInfo", "success"));
        l.setLocationDetail(p.getProperty("locationDetail", ""));
        if (l.getErrorCode() == 0) {
            l.setLatitude(Double.parseDouble(p.getProperty("latitude", "0").trim()));
            l.setLongitude(Double.parseDouble(p.getProperty("longitude", "0").trim()));
            l.setAccuracy(Float.parseFloat(p.getProperty("accuracy", "0").trim()));
            l.setBearing(Float.parseFloat(p.getProperty("bearing", "0").trim()));
            l.setSpeed(Float.parseFloat(p.getProperty("speed", "0").trim()));
            l.setLocationType(Integer.parseInt(p.getProperty("locationType", "1").trim()));
            l.setProvince(p.getProperty("province", ""));
            l.setCity(p.getProperty("city", ""));
            l.setCityCode(p.getProperty("cityCode", ""));
            l.setDistrict(p.getProperty("district", ""));
            l.setAdCode(p.getProperty("adCode", ""));
            l.setAddress(p.getProperty("address", ""));
            l.setStreet(p.getProperty("street", ""));
        }
        l.setLocationQualityReport(new AMapLocationQualityReport(
                Boolean.parseBoolean(p.getProperty("wifiAble", "true").trim()),
                Integer.parseInt(p.getProperty("gpsSatellites", "0").trim())));
        l.setTime(System.currentTimeMillis());
        l.setExtras(extras(l));
        return l;
    }

    /** The extras the map's my-location layer attaches (keys as MyLocationStyle.ERROR_CODE etc.). */
    private static Bundle extras(AMapLocation l) {
        Bundle b = new Bundle();
        b.putInt("errorCode", l.getErrorCode());
        b.putString("errorInfo", l.getErrorInfo());
        b.putInt("locationType", l.getLocationType());
        return b;
    }
}
