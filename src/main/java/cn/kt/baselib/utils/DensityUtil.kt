/*
 * Multiplies dp by the display density and adds 0.5 before truncating, so it rounds: 10 dp at
 * density 2.75 gives 28.
 */
package cn.kt.baselib.utils

import android.content.Context
import android.content.res.Resources

/**
 * dp 转 px（四舍五入）；context 为空时用系统的屏幕密度
 */
object DensityUtil {
    fun dip2px(context: Context?, dipValue: Int): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dipValue * density + 0.5f).toInt()
    }
}
