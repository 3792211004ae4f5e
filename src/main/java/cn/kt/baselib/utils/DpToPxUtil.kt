/*
 * Context extensions converting between pixels, dp and sp via the display density and
 * scaledDensity.
 */
package cn.kt.baselib.utils

import android.content.Context

/**
 * The +0.5f stays in the Float result; it rounds only once callers truncate it.
 */
fun Context.px2dip(pxValue:Float) = (pxValue/this.resources.displayMetrics.density + 0.5f)


fun Context.dip2px( dipValue:Float) = (dipValue * this.resources.displayMetrics.density + 0.5f);


fun Context.px2sp( pxValue:Float) = (pxValue / this.resources.displayMetrics.scaledDensity + 0.5f);


fun Context.sp2px( spValue:Float) = (spValue * this.resources.displayMetrics.scaledDensity + 0.5f);
