package com.dalledor.passenger.ui.innerOrder.run

import android.content.Context
import android.util.Log
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.gone
import com.dalledor.passenger.R
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter
import com.dalledor.passenger.utils.SecurityTextUtils
import com.xj.marqueeview.MarqueeView

class SecurityTextSubscriber(val errorToast: Boolean,
                             val helper: RequestHelper,
                             private val isShowDialog: Boolean,
                             helper1: RequestHelper,
                             mShowDialog: Boolean?, val context: Context, val marqueeViewList: MutableList<SafetyMessageBean>, val activity: RunOrderActivity)
    : RespSubscriber<List<SafetyMessageBean>>(helper1, mShowDialog) {
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        for (item in SecurityTextUtils.get().mSecurityTextList) {
            marqueeViewList.add(item)
        }
        var adapter = SortMarqueeAdapter(context, marqueeViewList)

        if (!marqueeViewList.isNullOrEmpty()) {
            activity.findViewById<MarqueeView>(R.id.view_security_text).setAdapter(adapter)
            adapter.setOnItemClickListener(ErrorItemClickListener(adapter, this))
        } else {
            activity.findViewById<MarqueeView>(R.id.view_security_text).gone()
        }
    }


    override fun onSuccess(resp: Resp<List<SafetyMessageBean>>?, msg: String?) {
        if (resp?.data != null) {
            SecurityTextUtils.get().setSecurityText(resp.data!!)
        }

        val securityList = resp?.data

        for (item in SecurityTextUtils.get().mSecurityTextList) {
            marqueeViewList.add(item)
        }
        var adapter = SortMarqueeAdapter(context, marqueeViewList)

        if (!marqueeViewList.isNullOrEmpty()) {
            activity.findViewById<MarqueeView>(R.id.view_security_text).setAdapter(adapter)
            adapter.setOnItemClickListener(SuccessItemClickListener(adapter, this))
        } else {
            activity.findViewById<MarqueeView>(R.id.view_security_text).gone()
        }
    }

}
