/*
 * Not a fun interface: Kotlin callers pass an object expression.
 */
package cn.kt.baselib.easy_float.interfaces

/**
 * 悬浮窗权限申请结果
 */
interface OnPermissionResult {
    fun permissionResult(isOpen: Boolean)
}
