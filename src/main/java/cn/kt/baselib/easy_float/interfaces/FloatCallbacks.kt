/*
 * Holds optional lambdas for a floating window's creation result, show, hide, dismiss, touch, drag
 * and drag end. Each DSL function only stores its lambda in the matching public field, so callers
 * write createResult { ok, msg, view -> } and the like, and the window code reads the fields and
 * invokes them. Unset fields stay null, and a second call replaces the first.
 */
package cn.kt.baselib.easy_float.interfaces

import android.view.MotionEvent
import android.view.View

/**
 * 浮窗各种状态的回调（EasyFloat.Builder.registerCallback 中以 DSL 方式设置）
 */
class FloatCallbacks {
    var createdResult: ((Boolean, String?, View?) -> Unit)? = null
    var showAction: ((View) -> Unit)? = null
    var hideAction: ((View) -> Unit)? = null
    var dismissAction: (() -> Unit)? = null
    var touchEventAction: ((View, MotionEvent) -> Unit)? = null
    var dragAction: ((View, MotionEvent) -> Unit)? = null
    var dragEndAction: ((View) -> Unit)? = null

    /**创建结果：是否创建成功、失败原因、浮窗 View*/
    fun createResult(action: (isCreated: Boolean, msg: String?, view: View?) -> Unit) {
        createdResult = action
    }

    fun show(action: (View) -> Unit) {
        showAction = action
    }

    fun hide(action: (View) -> Unit) {
        hideAction = action
    }

    fun dismiss(action: () -> Unit) {
        dismissAction = action
    }

    fun touchEvent(action: (View, MotionEvent) -> Unit) {
        touchEventAction = action
    }

    fun drag(action: (View, MotionEvent) -> Unit) {
        dragAction = action
    }

    fun dragEnd(action: (View) -> Unit) {
        dragEndAction = action
    }
}
