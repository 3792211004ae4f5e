/*
 * Plain-function forms that call the screenWidth and screenHeight extensions on the given Fragment
 * or Context.
 */
package cn.kt.baselib.utils

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * ScreenUtil 中扩展方法的普通函数写法
 */
fun screenWidth(fragment: Fragment): Int = fragment.screenWidth()

fun screenHeight(fragment: Fragment): Int = fragment.screenHeight()

fun screenHeight(context: Context): Int = context.screenHeight()
