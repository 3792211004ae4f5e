/*
 * Adds RecyclerView extensions that build a listener object tied to a coroutine context, which
 * defaults to the main dispatcher. Each one runs the caller's init block on that listener to set
 * its handlers, then registers it with the view.
 */
package org.jetbrains.anko.recyclerview.v7.coroutines

import androidx.recyclerview.widget.RecyclerView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

fun RecyclerView.onChildAttachStateChangeListener(context : CoroutineContext = Dispatchers.Main, init : __RecyclerView_OnChildAttachStateChangeListener.() -> Unit) {
        val listener = __RecyclerView_OnChildAttachStateChangeListener(context)
        listener.init()
        addOnChildAttachStateChangeListener(listener)
    }

    fun RecyclerView.onItemTouchListener(context : CoroutineContext = Dispatchers.Main, init : __RecyclerView_OnItemTouchListener.() -> Unit) {
        val listener = __RecyclerView_OnItemTouchListener(context)
        listener.init()
        addOnItemTouchListener(listener)
    }
