/*
 * Handles the coupon-claim response started by CouponInfoActivity.getNext. The request helper and
 * dialog flag go to RespSubscriber. Errors are logged after the base handling, and success shows a
 * short confirmation toast and closes the activity.
 */
package com.dalledor.passenger.ui.coupon

import android.util.Log
import android.widget.Toast

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class GetNextResponseSubscriber(
    private val errorToast: Boolean,
    private val helper: RequestHelper,
    private val isShowDialog: Boolean,
    requestHelper: RequestHelper,
    showDialog: Boolean,
    private val activity: CouponInfoActivity
) : RespSubscriber<String>(requestHelper, showDialog) {

    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * Base error handling runs first; the code and message are then logged under the tag utils.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    /**
     * The response body is ignored, so any success closes the details screen.
     */
    override fun onSuccess(data: Resp<String>?, msg: String?) {
        Toast.makeText(activity, "领取成功", Toast.LENGTH_SHORT).show()
        activity.finish()
    }
}
