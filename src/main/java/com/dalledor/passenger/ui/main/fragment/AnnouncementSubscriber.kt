/*
 * Handles the reply to an announcement request for HomeFragment: a non-empty list reveals the
 * announcement row and fills its marquee with the text of every item, while errors go to the base
 * subscriber and are logged.
 */
package com.dalledor.passenger.ui.main.fragment

import android.util.Log
import android.widget.LinearLayout

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.models.AnnouncementBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.widget.MarqueeTextView

class AnnouncementSubscriber(val errorToast: Boolean, val helper: RequestHelper,
                             val isShowDialog: Boolean, helper1: RequestHelper, b: Boolean?, val fragment: HomeFragment
) : RespSubscriber<List<AnnouncementBean>>(helper1, b) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<List<AnnouncementBean>>?, s: String?) {
        val list = resp?.data
        if (list != null && list.isNotEmpty()) {
            // Both lookups go through fragment.view!!, so the fragment's view must still exist
            // when the reply arrives; a null or empty list leaves the row as it was.
            fragment.view!!.findViewById<LinearLayout>(R.id.ac_main_announcement_ll).visible()
            var sb  = ""
            // Items are joined with no separator, so contents "A" and "B" show as "AB".
            list.forEach {
                sb += it.publishContent
            }
            val tv = fragment.view!!.findViewById<MarqueeTextView>(R.id.ac_main_announcement_text)
            tv.text = sb

        }

    }
}
