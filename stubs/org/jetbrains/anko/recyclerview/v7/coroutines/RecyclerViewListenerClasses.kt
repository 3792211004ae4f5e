// Stand-in for anko-recyclerview-v7-coroutines 0.10.8 (not served; the real one targets android.support): the two listener classes the app's own file in this package builds.
package org.jetbrains.anko.recyclerview.v7.coroutines

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Forwards child attach/detach events to the handlers set in the init block, launched in context. */
@OptIn(DelicateCoroutinesApi::class)
class __RecyclerView_OnChildAttachStateChangeListener(private val context: CoroutineContext) : RecyclerView.OnChildAttachStateChangeListener {

    private var _onChildViewAttachedToWindow: (suspend CoroutineScope.(View) -> Unit)? = null
    private var _onChildViewDetachedFromWindow: (suspend CoroutineScope.(View) -> Unit)? = null

    override fun onChildViewAttachedToWindow(view: View) {
        val handler = _onChildViewAttachedToWindow ?: return
        GlobalScope.launch(context, CoroutineStart.DEFAULT) { handler(view) }
    }

    fun onChildViewAttachedToWindow(listener: suspend CoroutineScope.(View) -> Unit) {
        _onChildViewAttachedToWindow = listener
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        val handler = _onChildViewDetachedFromWindow ?: return
        GlobalScope.launch(context, CoroutineStart.DEFAULT) { handler(view) }
    }

    fun onChildViewDetachedFromWindow(listener: suspend CoroutineScope.(View) -> Unit) {
        _onChildViewDetachedFromWindow = listener
    }
}

/**
 * Forwards touch events to the handlers set in the init block, launched in context. Intercepting
 * needs an answer at once, so onInterceptTouchEvent takes a plain function and answers false when
 * none is set.
 */
@OptIn(DelicateCoroutinesApi::class)
class __RecyclerView_OnItemTouchListener(private val context: CoroutineContext) : RecyclerView.OnItemTouchListener {

    private var _onInterceptTouchEvent: ((RecyclerView, MotionEvent) -> Boolean)? = null
    private var _onTouchEvent: (suspend CoroutineScope.(RecyclerView, MotionEvent) -> Unit)? = null
    private var _onRequestDisallowInterceptTouchEvent: (suspend CoroutineScope.(Boolean) -> Unit)? = null

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean =
        _onInterceptTouchEvent?.invoke(rv, e) ?: false

    fun onInterceptTouchEvent(listener: (RecyclerView, MotionEvent) -> Boolean) {
        _onInterceptTouchEvent = listener
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        val handler = _onTouchEvent ?: return
        GlobalScope.launch(context, CoroutineStart.DEFAULT) { handler(rv, e) }
    }

    fun onTouchEvent(listener: suspend CoroutineScope.(RecyclerView, MotionEvent) -> Unit) {
        _onTouchEvent = listener
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        val handler = _onRequestDisallowInterceptTouchEvent ?: return
        GlobalScope.launch(context, CoroutineStart.DEFAULT) { handler(disallowIntercept) }
    }

    fun onRequestDisallowInterceptTouchEvent(listener: suspend CoroutineScope.(Boolean) -> Unit) {
        _onRequestDisallowInterceptTouchEvent = listener
    }
}
