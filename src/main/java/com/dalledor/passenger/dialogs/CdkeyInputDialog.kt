/*
 * The input dialog is centred, 85% of the screen wide and fade-styled. Cancel closes it, history
 * opens CdkeyHistoryActivity with the dialog left in place, and OK trims the input before
 * saveCdkey posts it as "redemptionCode". On success the coupon goes to a new CdkeyOkDialog under
 * "data". On error this dialog stays open, so the code can be corrected and sent again.
 */
package com.dalledor.passenger.dialogs

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.screenWidth
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.activity.CdkeyHistoryActivity
import com.dalledor.passenger.utils.toRequestBody
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.withArguments
import org.jetbrains.anko.wrapContent

/**
 * 兑换码输入弹窗。确认时把输入的兑换码发给后台兑换，成功后关闭本弹窗并打开 CdkeyOkDialog 展示兑换到的优惠券；
 * 空的兑换码只提示，不发请求。
 */
class CdkeyInputDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 85% of the screen width, centred, like CdkeyOkDialog that follows it.
        val width = (screenWidth() * 0.85).toInt()
        dialog?.window?.setLayout(width, wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // setCancelable is not called, so only outside touches are ignored and the back key can
        // still close the dialog.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_cdkey_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.dialog_cdkey_input_cancel).onClick {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_cdkey_input_history).onClick {
            // The history screen opens over the dialog without dismissing it.
            startActivity<CdkeyHistoryActivity>()
        }
        requireView().findViewById<TextView>(R.id.dialog_cdkey_input_ok).onClick {
            // The input is trimmed before the check, so input of only spaces counts as empty, and
            // "  AB12 " is sent as "AB12".
            val code = requireView().findViewById<EditText>(R.id.dialog_cdkey_input_edit).text.toString().trim()
            if (code.isEmpty()) {
                Toast.makeText(requireContext(), "请输入兑换码", Toast.LENGTH_SHORT).show()
            } else {
                saveCdkey(code)
            }
        }
    }

    /**
     * 兑换代金劵。The backend answers with the coupon the code was worth; a refused code comes back
     * as an error and its message is toasted.
     */
    private fun saveCdkey(code: String) {
        // The body is a one-entry map turned into a request body.
        Api.get()
                .post(Api.POST_CDKEY_SAVE, mapOf("redemptionCode" to code).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<CouponInfoBean>(this, true) {
                    override fun showToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // The base handler runs first, then the error code and message are logged.
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    override fun onSuccess(resp: Resp<CouponInfoBean>?, msg: String?) {
                        val okDialog = CdkeyOkDialog()
                        // When the response has no data, the OK dialog is still shown, just
                        // without a "data" argument.
                        resp?.data?.let {
                            okDialog.withArguments("data" to it)
                        }
                        // Shown on the same manager before this dialog goes away, so it survives
                        // the dismiss.
                        okDialog.show(parentFragmentManager, "cdkeyOk")
                        // This runs only on success. After an error the input dialog and its text
                        // remain.
                        dismissAllowingStateLoss()
                    }
                })
    }

}
