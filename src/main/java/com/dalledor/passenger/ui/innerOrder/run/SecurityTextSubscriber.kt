/*
 * Receives the safety-tip list request and fills the marquee on RunOrderActivity. Success and
 * error both end the same way: the tips held by SecurityTextUtils are appended to marqueeViewList.
 * The marquee then gets a SortMarqueeAdapter over that list, or is hidden when the list is empty.
 * On success, the fresh payload is stored in SecurityTextUtils first; on error, whatever it
 * already held is shown. Each path attaches its own click listener and passes this subscriber, so
 * the listener can reach activity.
 */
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

/**
 * 功能介绍：获取安全提示文案并展示到跑马灯的订阅者
 */
class SecurityTextSubscriber(private val errorToast: Boolean,
                             private val requestHelper: RequestHelper,
                             private val isShowDialog: Boolean,
                             helper: RequestHelper,
                             showDialog: Boolean?,
                             private val context: Context, private val marqueeViewList: MutableList<SafetyMessageBean>, val activity: RunOrderActivity) : RespSubscriber<List<SafetyMessageBean>>(helper, showDialog) {
    /**
     * This override answers the base class's showToast hook with the errorToast constructor flag.
     */
    override fun showToast(): Boolean = errorToast

    override fun onError(code: Int, msg: String) {
        // The base class handles the error first; the fallback display follows.
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = " + msg + " ")
        // The items are appended without clearing, so anything already in marqueeViewList stays
        // ahead of the cached tips.
        SecurityTextUtils.get().mSecurityTextList.forEach { safetyMessageBean ->
            marqueeViewList.add(safetyMessageBean)
        }
        // This flag decides whether the marquee is shown or hidden.
        val marqueeViewsList = marqueeViewList?.isNotEmpty() ?: false
        // The adapter wraps the same list object, so later changes to marqueeViewList show through
        // it.
        val adapter = SortMarqueeAdapter(context, marqueeViewList)
        if (marqueeViewsList) {
            activity.findViewById<MarqueeView>(R.id.view_security_text).setAdapter(adapter)
            // The error-path click listener is attached only when the list is non-empty.
            adapter.setOnItemClickListener(OnErrorItemClickListener(adapter, this))
        } else {
            // With nothing to show, the marquee is removed from the layout.
            activity.findViewById<MarqueeView>(R.id.view_security_text).gone()
        }
    }

    override fun onSuccess(data: Resp<List<SafetyMessageBean>>?, msg: String?) {
        // A null response or payload skips the store, so the holder keeps its earlier tips.
        data?.data?.let {
            SecurityTextUtils.get().setSecurityText(it)
        }
        // The tips are read back from the holder after storing, so what is shown is whatever
        // SecurityTextUtils holds after the call.
        SecurityTextUtils.get().mSecurityTextList.forEach { safetyMessageBean ->
            marqueeViewList.add(safetyMessageBean)
        }
        val marqueeViewsList = marqueeViewList.isNotEmpty() ?: false
        val adapter = SortMarqueeAdapter(context, marqueeViewList)
        if (marqueeViewsList) {
            activity.findViewById<MarqueeView>(R.id.view_security_text).setAdapter(adapter)
            // The success-path click listener is attached here, with this subscriber giving it
            // access to the activity.
            adapter.setOnItemClickListener(OnSuccessItemClickListener(adapter, this))
        } else {
            activity.findViewById<MarqueeView>(R.id.view_security_text).gone()
        }
    }
}
