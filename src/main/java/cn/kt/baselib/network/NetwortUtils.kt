/*
 * Manages one top-attached floating hint window (layout ac_networkhint) for a stored Activity,
 * gated on the overlay permission. Call initData first, because setPermission and show dereference
 * the activity with !!. The show method checks the permission. If it is missing, show opens a
 * confirm dialog whose grant path calls show again; otherwise it builds the float once via
 * setWindow or re-shows the existing one. Every float call goes through EasyFloat keyed by the
 * shared tag, and dismiss clears windowBuilder so the next show rebuilds.
 */
package cn.kt.baselib.network

import android.app.Activity
import android.view.Gravity
import cn.kt.baselib.R
import cn.kt.baselib.easy_float.EasyFloat
import cn.kt.baselib.easy_float.enums.ShowPattern
import cn.kt.baselib.easy_float.enums.SidePattern
import cn.kt.baselib.easy_float.interfaces.OnInvokeView
import cn.kt.baselib.easy_float.interfaces.OnPermissionResult
import cn.kt.baselib.easy_float.permission.PermissionUtils
import cn.kt.baselib.utils.PermissionUtil

class NetwortUtils private constructor() {

    var activity: Activity? = null

    var windowBuilder: EasyFloat.Builder? = null

    val tag = "NETWORT"

    companion object {
        /**
         * The getter creates the instance on first read, so the !! in get cannot throw.
         */
        private var instance: NetwortUtils? = null
            get() {
                if (field == null) {
                    field = NetwortUtils()
                }
                return field
            }

        fun get(): NetwortUtils {
            return instance!!
        }
    }


    /**
     * Must run before setPermission or show, which both assert that activity is non-null.
     */
    fun initData(activity: Activity) {
        this.activity = activity
    }

    fun setPermission() {
        if (!PermissionUtils.checkPermission(activity!!)) {
            showDialog()
        }
    }

    /**
     * With isShow true the float is shown once permission is granted; with false the dialog only
     * requests the permission.
     */
    fun showDialog(isShow: Boolean = false) {
        activity?.let {
            PermissionUtil.showConfirmDialog(
                it,
                "您没有授予悬浮窗权限,提示信息将接受收不到.请前往开启",
                object : PermissionUtil.OnConfirmResult {
                    override fun confirmResult(confirm: Boolean) {
                        if (confirm) {
                            PermissionUtils.requestPermission(
                                activity!!,
                                object : OnPermissionResult {
                                    override fun permissionResult(isOpen: Boolean) {
                                        // 已授权且需要显示时打开悬浮窗
                                        if (isOpen) {
                                            if (isShow) {
                                                show()
                                            }
                                        }
                                    }
                                })
                        }
                    }
                },
                false
            )
        }
    }

    /**
     * 加载悬浮窗
     */
    fun setWindow() {
        // Stays null when no activity is set, so the show call below is then skipped.
        windowBuilder = activity?.let {
            EasyFloat.with(it)
                .setLayout(R.layout.ac_networkhint, OnInvokeView {
                }) // 设置浮窗xml布局文件，并可设置详细信息
                .setShowPattern(ShowPattern.FOREGROUND)
                .setSidePattern(SidePattern.TOP)        // 设置吸附方式
                .setTag(tag)         // 设置浮窗的标签，用于区分多个浮窗
                .setDragEnable(false) //设置浮窗是否可拖拽
                .hasEditText(false)   // 设置浮窗是否可拉起输入法
                .setGravity(Gravity.CENTER_HORIZONTAL, 0, 0)  // 设置浮窗的对齐方式和坐标偏移量
                .setMatchParent(widthMatch = false, heightMatch = false)  // 设置浮窗宽高是否撑满
                .setAnimator(null)             // 不使用出入动画
                .registerCallback {// 设置各种回调
                    // Re-checks the permission after creation; setPermission opens the dialog
                    // without auto-showing the float.
                    createResult { isCreated, msg, view -> setPermission() }
                    show { }
                    hide { }
                    dismiss { }
                    touchEvent { _, _ -> }
                    drag { _, _ -> }
                    dragEnd { }
                }
        }
        windowBuilder?.show()
    }

    /**
     * 显示悬浮窗
     */
    fun show() {
        // Example: a first call without permission opens the dialog; after a grant, show runs
        // again and now builds the window.
        if (!PermissionUtils.checkPermission(activity!!)) {
            showDialog(true)
        } else {
            // A null builder means the float was never built or was dismissed, so build it anew;
            // otherwise re-show the hidden float by tag.
            if (windowBuilder == null) {
                setWindow()
            } else {
                EasyFloat.show(activity, tag)
            }
        }
    }

    /**
     * 关闭悬浮窗
     */
    fun dismiss() {
        EasyFloat.dismiss(tag)
        // Cleared so the next show rebuilds the float rather than re-showing a dismissed one.
        windowBuilder = null
    }

    /**
     * 隐藏
     */
    fun hide() {
        // Keeps windowBuilder, so a later show restores this float via EasyFloat.show.
        EasyFloat.hide(tag)
    }

    /**
     * 是否显示
     */
    fun isShow(): Boolean? {
        // Returns the nullable result of EasyFloat.isShow unchanged.
        return EasyFloat.isShow(tag)
    }
}
