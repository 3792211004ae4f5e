/*
 * Handles payment for a coupon-package purchase record passed in the "bean" extra, on top of
 * BasePayActivity. getPayInfo posts the record id and the chosen pay type to the server. It then
 * branches on the payType in the response: "1" hands orderInfo to zfbPay, "2" passes the whole
 * result to wxPay, and "99" completes at once. paySuccess reports RESULT_OK with isPaySuccess =
 * true to the caller and closes the screen.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.app.Activity
import android.content.Intent
import android.util.Log

import cn.kt.baselib.utils.defaultScheduler

import com.dalledor.passenger.models.CouponPPurchaseRecordBean
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.base.BasePayActivity
import com.dalledor.passenger.utils.toRequestBody

/**
 * 描述:订单支付界面
 */
class CouponPPayActivity : BasePayActivity() {

    /**
     * The extra is read on first access. If it is missing, payMoney shows "0.00" and the request
     * sends a null record id.
     */
    val bean by lazy {
        intent.getParcelableExtra<CouponPPurchaseRecordBean?>("bean")
    }

    override fun payMoney(): String {
        return bean?.orderPrice ?: "0.00"
    }

    override fun getPayInfo(payType: Int) {
        Api.get().post(
            "passenger/sysCouponPackage/saveSysCouponPackagePurchaseRecordPay",
            mapOf("sysCouponPackagePurchaseRecordId" to bean?.id, "payType" to payType).toRequestBody()
        )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<PayResultBean>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    // Error code 99 is also treated as a completed payment. This runs after the
                    // base class has handled the error, which includes a toast since showToast
                    // returns true.
                    if (code == 99) {
                        paySuccess()
                    }
                }

                override fun onSuccess(t: Resp<PayResultBean>?, msg: String?) {
                    val it = t?.data
                    it?.apply {
                        // Any payType other than "1", "2" or "99" leaves the screen open with no
                        // further action.
                        when (it.payType) {
                            "1" -> {
                                // A null orderInfo is passed on as an empty string.
                                zfbPay(orderInfo ?: "")
                            }
                            "2" -> {
                                wxPay(this)
                            }
                            "99" -> {
                                paySuccess()
                            }
                        }
                    }
                }
            })
    }


    /**
     * The caller reads the isPaySuccess extra from this result; finish() closes the screen right
     * after the result is set.
     */
    override fun paySuccess() {
        val intent = Intent()
        intent.putExtra("isPaySuccess", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


}
