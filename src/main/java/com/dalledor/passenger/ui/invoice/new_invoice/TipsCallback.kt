/*
 * Parses the holiday lookup response as a TipsBean. Only a status of 1 sets the cache, to whether
 * type is non-zero, and runs next when it is. A failed request only prints the stack trace and
 * leaves the cache null, so a later check asks again.
 */
package com.dalledor.passenger.ui.invoice.new_invoice

import com.google.gson.Gson
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.TipsBean

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class TipsCallback(val next: () -> Unit) : Callback {

    override fun onResponse(call: Call, response: Response) {
        val backStr = response.body()!!.string()
        val listType = TipsBeanTypeToken().type
        val tipsBean: TipsBean = Gson().fromJson<TipsBean>(backStr, listType)
        if (tipsBean.status == 1) {
            MyApplication.isTips =  tipsBean.type != 0
            if (tipsBean.type != 0)
                next.invoke()
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()

    }
}
