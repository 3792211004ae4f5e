/*
 * Sets up the floating order view: once the float window's view is built, a tap anywhere on it
 * opens MyTripActivity from HomeFragment's activity, with no extras.
 */
package com.dalledor.passenger.ui.main.fragment

import android.view.View

import cn.kt.baselib.easy_float.interfaces.OnInvokeView
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.ui.mine.activity.MyTripActivity

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class MessageViewClickListener(private val fragment: HomeFragment,private val x:Int, private val y:Int) : OnInvokeView {
    override fun invoke(p1: View) {
            val orderRunLL = p1.findViewById<TextDrabaleView>(R.id.float_orderrun)
            p1.onClick {
                // requireActivity throws if the fragment is no longer attached to an activity when
                // the tap happens.
                AnkoInternals.internalStartActivity(fragment.requireActivity(), MyTripActivity::class.java, arrayOf())
            }
        }
}
