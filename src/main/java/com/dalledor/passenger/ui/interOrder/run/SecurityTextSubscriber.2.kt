package com.dalledor.passenger.ui.interOrder.run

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

class SecurityTextSubscriber(private val errorToast: Boolean,
                             private val helper: RequestHelper,
                             private val isShowDialog: Boolean,
                             superHelper: RequestHelper,
                             b: Boolean?,
                             private val context: Context,
                             private val marqueeViewList: MutableList<SafetyMessageBean>,
                             private val activity: RunInterOrderActivity
) : RespSubscriber<List<SafetyMessageBean>>(superHelper, b) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")

        // The cached safety texts are appended to the shared list, which is never cleared here, so
        // each call adds the cache again.
        for (item in SecurityTextUtils.get().mSecurityTextList) {
            marqueeViewList.add(item)
        }

        // The emptiness check covers the whole list, including items it already held before this
        // call.
        val isList = marqueeViewList.isNotEmpty()

        val marqueeAdapter = SortMarqueeAdapter(context, marqueeViewList)

        if (isList) {
            activity.findViewById<MarqueeView>(R.id.view_security_text)?.setAdapter(marqueeAdapter)
            // The error path uses its own click listener; the success path uses
            // SecurityTextClickListener.
            marqueeAdapter.setOnItemClickListener(SecurityTextErrorClickListener(marqueeAdapter, this@SecurityTextSubscriber))
        } else {
            // With nothing to show, the marquee is hidden rather than left blank.
            activity.findViewById<MarqueeView>(R.id.view_security_text)?.gone()
        }
    }

    override fun onSuccess(resp: Resp<List<SafetyMessageBean>>?, msg: String?) {

        // The cache is replaced only when the response has data, so a null payload falls back to
        // the previously cached texts.
        if (resp?.data != null) {
            SecurityTextUtils.get().setSecurityText(resp.data!!)
        }

        resp?.data

        for (item in SecurityTextUtils.get().mSecurityTextList) {
            marqueeViewList.add(item)
        }

        val isList = marqueeViewList.isNotEmpty()

        val marqueeAdapter = SortMarqueeAdapter(context, marqueeViewList)

        if (isList) {
            activity.findViewById<MarqueeView>(R.id.view_security_text)?.setAdapter(marqueeAdapter)
            marqueeAdapter.setOnItemClickListener(SecurityTextClickListener(marqueeAdapter, this@SecurityTextSubscriber))
        } else {
            activity.findViewById<MarqueeView>(R.id.view_security_text)?.gone()
        }
    }
}
