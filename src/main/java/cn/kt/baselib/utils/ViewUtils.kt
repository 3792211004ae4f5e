/*
 * Visibility helpers that do nothing on a null view; isShow picks VISIBLE or GONE. The Of-named
 * functions serve Java callers, renamed so they don't clash with the extensions' static forms.
 * bindCheckBox replaces any click listener already on the view.
 */
package cn.kt.baselib.utils

import android.view.View
import android.widget.CheckBox

/**
 * 显示、隐藏（不占位）、隐藏（占位）
 */
fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

@JvmName("goneOf")
fun gone(view: View?) = view.gone()

@JvmName("visibleOf")
fun visible(view: View?) = view.visible()

@JvmName("invisibleOf")
fun invisible(view: View?) = view.invisible()

/**
 * true 显示，false 隐藏（不占位）
 */
fun View?.isShow(isShow: Boolean) {
    if (isShow) visible() else gone()
}

/**
 * 点击当前 View 时切换 checkBox 的选中状态
 */
infix fun View.bindCheckBox(checkBox: CheckBox) {
    setOnClickListener { checkBox.isChecked = !checkBox.isChecked }
}
