package cn.kt.baselib.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.View

import androidx.fragment.app.Fragment

import org.jetbrains.anko.windowManager

/**
 * 获取宽
 */
fun Context.screenWidth(): Int {
    val mBackDisplayMetrics = DisplayMetrics()
    // Reads fresh metrics from the default display into a local instance, so the width
    // reflects the current orientation.
    this.windowManager.defaultDisplay.getMetrics(mBackDisplayMetrics)
    return mBackDisplayMetrics.widthPixels
}

/**
 * Returns 0 while the fragment is detached from an activity.
 */
fun Fragment.screenWidth(): Int = this.activity?.screenWidth() ?: 0

fun View.screenWidth(): Int = this.context.screenWidth()

/**
 * 获取高
 */

fun Context.screenHeight(): Int {
    val mBackDisplayMetrics = DisplayMetrics()
    this.windowManager.defaultDisplay.getMetrics(mBackDisplayMetrics)
    return mBackDisplayMetrics.heightPixels
}

fun Fragment.screenHeight(): Int = this.context?.screenHeight() ?: 0

fun View.screenHeight(): Int = this.context.screenHeight()

/**
 * dip转px
 */
fun Context.dip2px(dip: Int): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 rounds to nearest before truncation: 10dip at density 2.75 gives 27.5 + 0.5 =
    // 28px.
    return (dip * scale + 0.5f).toInt()
}
