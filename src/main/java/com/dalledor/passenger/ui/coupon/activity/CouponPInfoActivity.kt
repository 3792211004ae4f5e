/*
 * Shows the coupon package passed in the intent under "data", lets the user choose how many to
 * buy, and creates a purchase record before handing off to a payment screen. onCreate runs
 * initView, which fills the fixed fields from the intent bean, then initClick, then initData,
 * which fetches the package info and sets maxNumber, the cap that setNumber enforces. next posts
 * the chosen number, keeps the returned record and starts CouponPPayActivity for a result under
 * START_PAY. onActivityResult then shows either the completion dialog or a failure toast. The
 * dialog's choice navigates away, posts CouponPListFinsh on EventBus and finishes this screen.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponPInfoBean
import com.dalledor.passenger.models.CouponPPurchaseRecordBean
import com.dalledor.passenger.models.CouponPackageListBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.CouponPListFinsh
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.dialog.CouponPPurchaseDialog
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.ac_coupponpackger_info.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class CouponPInfoActivity : TitleActivity() {

    /**
     * The selected quantity, kept between 0 and maxNumber by setNumber and sent as buyNumber by
     * next.
     */
    var number = 0
    /**
     * Stays 0 until the request in initData succeeds, so the add button cannot raise number before
     * then.
     */
    var maxNumber = 0

    /**
     * Read lazily, on first use after the activity has its intent; it is null if the extra is
     * absent, which is why every use goes through safe calls.
     */
    val data by lazy { intent.getParcelableExtra<CouponPackageListBean>("data") }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initClick()
        initData()
    }

    /**
     * The request body carries only the package id. On success, buyNumber becomes the purchase
     * cap, and buyTitle plus that cap fill the purchases label.
     */
    private fun initData() {
        Api.get()
            .post("passenger/sysCouponPackage/getSysCouponPackageInfo", toRequestBody(
                mapOf(
                    "sysCouponPackageId" to data?.id
                )
            ))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<CouponPInfoBean>(this, true) {
                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<CouponPInfoBean>?, msg: String?) {
                    // A missing buyNumber gives a cap of 0, which keeps the quantity locked at
                    // zero.
                    maxNumber = resp?.data?.buyNumber ?: 0
                    ac_couponp_info_purchases.setText("（${resp?.data?.buyTitle}$maxNumber 份）")
                    ac_couponp_info_hint.setText(resp?.data?.packageDescription)
                }
            })
    }

    private fun initClick() {
        ac_couponp_info_number_add.onClick {
            setNumber(true)
        }

        ac_couponp_info_number_sub.onClick {
            setNumber(false)
        }

        ac_couponp_info_next.onClick {
            next()
        }
    }

    private fun initView() {
        setContentView(R.layout.ac_coupponpackger_info)
        tv_title.text = "套餐详情"
        initLeft()

        tv_left.setOnClickListener {
            finish()
        }

        item_couponp_list_price.setTextColor(ContextCompat.getColor(this, R.color.color_red_f54))
        item_couponp_list_price_unit.setTextColor(ContextCompat.getColor(this, R.color.color_red_f54))
        item_couponp_list_next.gone()

        item_couponp_list_title.text = data?.titleName
        item_couponp_list_price.text = data?.packagePrice
        val couponGroup = data?.couponGroup
        // Returning early leaves the three content rows at whatever visibility the layout gives
        // them.
        if (couponGroup == null || couponGroup.isEmpty()) {
            return
        }

        // At most three groups are shown, and any beyond the third are ignored; with two groups,
        // content1 and content2 are filled and content3 is hidden because it receives null.
        setContentText(item_couponp_list_content1, if (couponGroup.size > 0) couponGroup[0] else null)

        setContentText(item_couponp_list_content2, if (couponGroup.size > 1) couponGroup[1] else null)

        setContentText(item_couponp_list_content3, if (couponGroup.size > 2) couponGroup[2] else null)
    }

    /**
     * A null bean hides the view; otherwise its infoText is shown and the view is made visible.
     */
    fun setContentText(textView : TextView, bean : CouponPackageListBean.CouponPackageGroupBean?){
        if (bean != null) {
            textView.text = bean.infoText
            textView.visible()
        } else {
            textView.gone()
        }
    }

    /**
     * payType is always 2. On success the record is stored and passed to the payment screen as
     * "bean", and the outcome comes back through onActivityResult under START_PAY.
     */
    fun next() {
        Api.get()
            .post("passenger/sysCouponPackage/saveSysCouponPackagePurchaseRecord", toRequestBody(
                mapOf(
                    "sysCouponPackageId" to data?.id,
                    "buyNumber" to number,
                    "payType" to 2
                )
            ))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<CouponPPurchaseRecordBean>(this, true) {
                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<CouponPPurchaseRecordBean>?, msg: String?) {
                    resp?.data?.let {
                        purchaseRecord = it
                        startActivityForResult<CouponPPayActivity>(START_PAY,"bean" to it)
                    }
                }
            })
    }

    /**
     * Assigned only when next succeeds, holding the record sent to the payment screen.
     */
    var purchaseRecord : CouponPPurchaseRecordBean? = null
    var START_PAY = 1001

    /**
     * Position 0 opens MainActivity and 1 opens MyGlobalActivity; for any position the listener
     * then posts CouponPListFinsh and finishes this activity.
     */
    fun showDialog() {
        val couponPPurchaseDialog = CouponPPurchaseDialog()
        couponPPurchaseDialog.setDialogListener { position, data ->
            when (position) {
                0 -> {
                    startActivity<MainActivity>()
                }
                1 -> {
                    startActivity<MyGlobalActivity>()
                }
            }
            EventBus.getDefault().post(CouponPListFinsh())
            finish()
        }
        couponPPurchaseDialog.show(supportFragmentManager, "cg")
    }

    /**
     * Adding stops at maxNumber and subtracting stops at 0, so number stays in the range 0 to
     * maxNumber. The view then refreshes so that the subtract style and the enabled next button
     * apply only when number is above zero.
     */
    fun setNumber(isAdd: Boolean) {
        if (isAdd) {
            if (number < maxNumber) {
                number += 1
            }
        } else {
            if (number > 0) {
                number -= 1
            }
        }

        if (number > 0) {
            ac_couponp_info_number_sub.background = ContextCompat.getDrawable(act, R.drawable.shape_3r_ec5_bg)
            ac_couponp_info_next.isEnabled = true
        } else {
            ac_couponp_info_number_sub.background = ContextCompat.getDrawable(act, R.drawable.shape_3r_999_bg)
            ac_couponp_info_next.isEnabled = false
        }

        ac_couponp_info_number.text = number.toString()
        ac_couponp_info_price_nub.text = "共$number 件"
        // The total is packagePrice parsed as a Double times number, with a missing price counted
        // as "0"; for example, "10" with 3 shows "30.0" because it is Double.toString.
        val packagePrice = data?.packagePrice ?: "0"
        val price = packagePrice.toDouble()
        ac_couponp_info_price.text = (price * number).toString()

    }

    /**
     * Only START_PAY with RESULT_OK is handled, and other codes are ignored. An isPaySuccess extra
     * of true shows the dialog, while false or a missing extra shows the failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == START_PAY && resultCode == Activity.RESULT_OK) {
            if (data?.getBooleanExtra("isPaySuccess",false) == true){
                showDialog()
            } else {
                Toast.makeText(this,"支付失败!",Toast.LENGTH_SHORT).show()
            }
        }
    }
}
