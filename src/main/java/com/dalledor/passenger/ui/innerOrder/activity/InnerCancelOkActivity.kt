/*
 * Collects the reason a passenger cancels an inner order and posts it to the server. The passenger
 * can pick one of nine preset reason views or type a free-text reason. Each preset view's click
 * goes through selectView, which keeps at most one preset in the selectView field. The next button
 * then calls next, which sends the order id and reason and closes the screen once the server
 * accepts it.
 */
package com.dalledor.passenger.ui.innerOrder.activity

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
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.widget.TextRightSelectView

import org.jetbrains.anko.sdk27.coroutines.onClick

class InnerCancelOkActivity : TitleActivity() {
    /**
     * Created on first use. Supplies the id of the order being cancelled.
     */
    val orderBeanUtils by lazy {
        RunOrderBeanUtils.get()
    }

    /**
     * The preset reason currently chosen. Null means no preset is selected, so the typed text is
     * used instead.
     */
    var selectView: TextRightSelectView? = null

    /**
     * Keeps a single selection. A checked view replaces the stored one and unchecks the previous
     * one. A null view unchecks the previous one and clears the field. An unchecked view only
     * clears the field. The position argument is not used.
     */
    fun selectView(view: TextRightSelectView?, position: Int) {
        var view = view
        if (view == null || view.checked) {
            // 选中
            selectView?.checked = false
        } else {
            view = null
        }
        selectView = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_cancel)
        initView()
        initClick()
    }

    private fun initClick() {
        // All nine preset views share one handler, so a new preset only needs another listener
        // here.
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

    private fun initView() {
        initLeft()
        val button = findViewById<TextView>(R.id.activity_cancelok_next)
        // A selected preset takes priority over the typed text. The text is read only when no
        // preset is chosen, and if it is empty the passenger is prompted to choose a reason.
        button.onClick {
            if (selectView != null) {
                next()
            } else if (findViewById<EditText>(R.id.activity_cancelok_editText).text.isNullOrEmpty()) {
                Toast.makeText(this@InnerCancelOkActivity, "请选择取单原因", Toast.LENGTH_SHORT).show()
            } else {
                next(findViewById<EditText>(R.id.activity_cancelok_editText).text.toString())
            }
        }
    }

    /**
     * Content defaults to null for the preset path.
     */
    fun next(content: String? = null) {
        var reason = content
        // If a preset is selected, its text replaces any content that was passed in.
        if (selectView != null) {
            reason = selectView?.text
        }
        defaultScheduler(
            Api.get().post(
                "passenger/order/inner/cancel/reason", mapOf(
                    "orderId" to orderBeanUtils.id,
                    "reason" to reason
                ).toRequestBody()
            )
        ).subscribe(object : RespSubscriber<String>(this@InnerCancelOkActivity, true) {
            // Returning true asks the subscriber to show server messages as toasts.
            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, error: String) {
                // Keeps the base error handling and also logs the code and message.
                super.onError(code, error)
                Log.e("utils", "code = $code , msg = $error ")
            }

            override fun onSuccess(data: Resp<String>?, emitter: String?) {
                // The screen closes only on success, so after an error the passenger stays here
                // and can submit again.
                this@InnerCancelOkActivity.finish()
            }

        })
    }
}
