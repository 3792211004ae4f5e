package cn.velviren.amaplib.locationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for reporting location fixes.
 */
public class LoactionUtils {

    /**
     * Formats a fix time (milliseconds since the epoch) in the device's time zone with the given pattern,
     * or "yyyy-MM-dd HH:mm:ss" when the pattern is null or empty.
     */
    public static String formatUTC(long time, String strPattern) {
        if (strPattern == null || strPattern.isEmpty()) {
            strPattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
        return sdf.format(new Date(time));
    }
}
