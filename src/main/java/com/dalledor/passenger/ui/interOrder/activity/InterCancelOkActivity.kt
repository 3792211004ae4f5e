/*
 * Lets the passenger give a reason for cancelling an inter-city order and sends it to the server.
 * Nine option views all report taps to selectView, which tracks one checked option. The Next
 * button sends that option's text, or the typed text when no option is checked. The request is a
 * POST with the orderId taken from the intent, and the screen finishes only when the server
 * reports success.
 */
package com.dalledor.passenger.ui.interOrder.activity

import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler

import com.dalledor.passenger.R
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.widget.TextRightSelectView

import org.jetbrains.anko.sdk27.coroutines.onClick

class InterCancelOkActivity : TitleActivity() {

    /**
     * Read from the "orderId" intent extra on first use. It is null if the extra is absent and is
     * passed as it is into the request map.
     */
    val id: String? by lazy {
        intent.getStringExtra("orderId")
    }

    /**
     * The checked reason option, or null when none is checked. next() prefers its text over any
     * typed text.
     */
    var selectView: TextRightSelectView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_cancel)
        initView()
        initClick()
    }

    private fun initClick() {
        // All nine options share one handler, so another option needs only another listener routed
        // to selectView.
        findViewById<TextRightSelectView>(R.id.activity_cancelok_select).setOnClickListener { view, position ->
            selectView(view, position)
        }
        findViewById<TextRightSelectView>(R.id.activity_cancelok_select1).setOnClickListener { view, position ->
            selectView(view, position)
        }
        findViewById<TextRightSelectView>(R.id.activity_cancelok_select2).setOnClickListener { view, position ->
            selectView(view, position)
        }
        findViewById<TextRightSelectView>(R.id.activity_cancelok_select3).setOnClickListener { view, position ->
            selectView(view, position)
        }
        findViewById<TextRightSelectView>(R.id.activity_cancelok_select4).setOnClickListener { view, position ->
            selectView(view, position)
        }
        findViewById<TextRightSelectView>(R.id.activity_cancelok_select5).setOnClickListener { view, position ->
            selectView(view, position)
        }
        findViewById<TextRightSelectView>(R.id.activity_cancelok_select6).setOnClickListener { view, position ->
            selectView(view, position)
        }
        findViewById<TextRightSelectView>(R.id.activity_cancelok_select7).setOnClickListener { view, position ->
            selectView(view, position)
        }
        findViewById<TextRightSelectView>(R.id.activity_cancelok_select8).setOnClickListener { view, position ->
            selectView(view, position)
        }
    }

    // Keeps only one reason checked; an unchecked tap clears the selection
    fun selectView(view: TextRightSelectView?, position: Int) {
        // Example: with A selected, tapping B unchecks A and stores B. If B then reports
        // unchecked, the selection becomes null. A null view takes the else branch, which unchecks
        // the previous option and stores null.
        if (view != null && !view.checked) {
            selectView = null
        } else {
            selectView?.checked = false
            selectView = view
        }
    }

    private fun initView() {
        initLeft()
        val next = findViewById<TextView>(R.id.activity_cancelok_next)

        next.onClick {
            // A checked option always wins, and typed text counts only when nothing is checked.
            // With no option and an empty box, a toast asks for a reason and nothing is sent.
            if (selectView == null) {
                val editText = findViewById<EditText>(R.id.activity_cancelok_editText)
                if (editText.text.isNullOrEmpty()) {
                    Toast.makeText(this@InterCancelOkActivity, "请选择取单原因", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    findViewById<EditText>(R.id.activity_cancelok_editText).let { editText ->
                        next(editText.text.toString())
                    }
                }
            } else {
                next()
            }
        }
    }

    /**
     * text is the typed reason. It is overridden whenever an option is checked.
     */
    fun next(text: String? = null) {
        var reason: String? = text
        if (selectView != null) {
            reason = selectView?.text
        }


        Api.get().post(
            "passenger/order/inter/cancel/reason",
            toRequestBody(mapOf("orderId" to id, "reason" to reason))
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<String>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                // Runs the base error handling first, then logs the code and message.
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<String>?, t: String?) {
                    // finish is called only here, after a successful response.
                    finish()
                }
            })
    }

}
