/*
 * A cancel-reason screen where nine TextRightSelectView options act as one single-choice group
 * through selectView. The next button needs a chosen option. It then posts the order id and the
 * chosen text to the cancel-reason endpoint and closes the screen only when that call succeeds.
 */
package com.dalledor.passenger.ui.innerOrder.activity

import android.os.Bundle
import android.util.Log

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler

import com.dalledor.passenger.R
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.widget.TextRightSelectView

import kotlinx.android.synthetic.main.activity_order_cancel.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast

class CancelOkActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_cancel)
        initView()
        initClick()
    }

    private fun initClick() {
        // All nine options share one handler, so at most one stays checked; the int argument is
        // passed through but selectView does not use it.
        activity_cancelok_select.setOnClickListener { view, i ->
            selectView(view,i)
        }
        activity_cancelok_select1.setOnClickListener { view, i ->
            selectView(view,i)
        }
        activity_cancelok_select2.setOnClickListener { view, i ->
            selectView(view,i)
        }
        activity_cancelok_select3.setOnClickListener { view, i ->
            selectView(view,i)
        }
        activity_cancelok_select4.setOnClickListener { view, i ->
            selectView(view,i)
        }
        activity_cancelok_select5.setOnClickListener { view, i ->
            selectView(view,i)
        }
        activity_cancelok_select6.setOnClickListener { view, i ->
            selectView(view,i)
        }
        activity_cancelok_select7.setOnClickListener { view, i ->
            selectView(view,i)
        }
        activity_cancelok_select8.setOnClickListener { view, i ->
            selectView(view,i)
        }
    }

    private fun initView() {
        initLeft()
        activity_cancelok_next.onClick {
            // run returns next()'s Unit, which is non-null, so the toast shows only when no option
            // is chosen.
            selectView?.run {
               next()
            }?:toast("请选择取单原因")
        }
    }

    fun next(){
        // The reason is the chosen view's text, and the order id comes from the shared order
        // helper at the time of the call.
        Api.get().post("passenger/order/inner/cancel/reason", mapOf("orderId" to orderBeanUtils.id, "reason" to selectView?.text).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<String>(this,true) {
                    override fun showToast()=true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils","code = ${code} , msg = ${msg} ")
                    }
                    override fun onSuccess(resp: Resp<String>?, data: String?) {
                        // The screen closes only on success. On an error it stays open with the
                        // choice kept, so the user can tap next again.
                        finish()
                    }

                })
    }

    /**
     * Holds the option that is currently chosen, or null when none is chosen.
     */
    var selectView: TextRightSelectView? = null

    /**
     * Looked up once, on first access, which happens inside next().
     */
    val orderBeanUtils by lazy { RunOrderBeanUtils.get() }

    fun selectView(view:TextRightSelectView?,i:Int){
        // An option that was just unchecked clears the choice. For example, tapping A chooses A,
        // tapping B unchecks A and chooses B, and tapping B again leaves nothing chosen. A null
        // view takes the else branch, which unchecks the previous option and clears the choice.
        if(view!=null&& !view.checked){
            selectView = null
        }else{
            // a newly checked view replaces the previous choice
            selectView?.checked=false
            selectView = view
        }
    }
}
