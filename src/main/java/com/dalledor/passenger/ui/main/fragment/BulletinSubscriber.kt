/*
 * Handles the reply to a safety-message request for HomeFragment by loading the returned image URL
 * into the bottom advert view, while errors go to the base subscriber and are logged.
 */
package com.dalledor.passenger.ui.main.fragment

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.facebook.drawee.view.SimpleDraweeView
import com.dalledor.passenger.R
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.net.RespSubscriber

class BulletinSubscriber(val errorToast: Boolean, val helper: RequestHelper,
                         val isShowDialog: Boolean, helper1: RequestHelper, b: Boolean?, val fragment: HomeFragment
) : RespSubscriber<SafetyMessageBean>(helper1, b) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<SafetyMessageBean>?, s: String?) {
        val dv = fragment.view!!.findViewById<SimpleDraweeView>(R.id.home_bottom_adv)
        // When resp or its data is null, the drawee is given a null URI rather than being skipped,
        // and fragment.view must not be null at this point.
        dv.setImageURI(resp?.data?.uploadImg)

    }
}
