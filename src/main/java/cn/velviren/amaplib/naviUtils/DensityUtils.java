package cn.velviren.amaplib.naviUtils;

import android.content.Context;

/**
 * dp to pixel conversion with the density of the given context's display.
 */
public class DensityUtils {

    /** Pixels for dpValue, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
