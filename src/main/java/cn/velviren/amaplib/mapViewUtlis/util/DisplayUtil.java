package cn.velviren.amaplib.mapViewUtlis.util;

import android.content.res.Resources;

/**
 * dp to pixel conversion with the screen's density, for views that have no Context at hand.
 */
public class DisplayUtil {

    /** Pixels for dpValue, rounded to the nearest pixel. */
    public static int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
