/*
 * A fun interface, so callers can pass a lambda taking the view.
 */
package cn.kt.baselib.easy_float.interfaces

import android.view.View

/**
 * 浮窗布局加载完成后回调，用于设置其中的内容和点击事件
 */
fun interface OnInvokeView {
    fun invoke(view: View)
}
