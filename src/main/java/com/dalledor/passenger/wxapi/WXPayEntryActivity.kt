/*
 * Receives WeChat payment results. The SDK API is created in onCreate and given the launching
 * intent as well as any later one from onNewIntent, and the SDK then calls onResp. For pay
 * responses, success or failure goes to every listener in PayAndAuthUtils.payListeners, and the
 * activity finishes after every response.
 */
package com.dalledor.passenger.wxapi

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.log

import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.pay.PayAndAuthUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private var api : IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Const.WX_APP_ID)
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {

        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).apply { show() }
                // Looping over a copy lets listeners add or remove themselves during the callback
                // without a ConcurrentModificationException.
                for (payListener in ArrayList(PayAndAuthUtils.payListeners)) {
                    payListener?.onPaySuccess()
                }
            } else {
                // Code -2 and code -1 get their own texts, and any other non-zero code gets a
                // generic failure text that is passed to onNoPay.
                val msg = when {
                    resp.errCode == -2 -> {
                        //用户取消
                        "取消支付"
                    }
                    resp.errCode == -1 -> {
                        //支付出错
                        "支付出现错误！"
                    }
                    else -> {
                        "支付失败"
                    }
                }
                log(this,"支付失败,"+resp.errCode+","+resp.errStr+","+resp.transaction+","+resp.openId)
                for (payListener in ArrayList(PayAndAuthUtils.payListeners)) {
                    payListener?.onNoPay(msg)
                }
            }
        }
        finish()
    }
}
