/*
 * Base payment screen that lets the user pick WeChat Pay or Alipay. Subclasses supply the amount,
 * fetch payment data in getPayInfo, and react in paySuccess. onCreate inflates a fixed layout,
 * sets up WeChat pay and registers a PayListener with PayAndAuthUtils, then wires the views;
 * onDestroy undoes that registration. wxPay and zfbPay hand prepared payment data to
 * PayAndAuthUtils. A success arrives either through the listener or as a sticky WxPayResultBean
 * event, and both paths end in paySuccess.
 */
package com.dalledor.passenger.ui.base

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity

import com.dalledor.passenger.R
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.event.CancelPaybean
import com.dalledor.passenger.models.event.WxPayResultBean
import com.dalledor.passenger.utils.pay.PayAndAuthUtils
import com.dalledor.passenger.utils.pay.PayListener
import com.dalledor.passenger.widget.TextRightSelectView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * description 基础支付类
 */

abstract class BasePayActivity : TitleActivity() {

    /**
     * Selected method: 0 is none, 1 is Alipay, 2 is WeChat. initView sets it to 2, and the box
     * handlers change it only when a box becomes checked, so unchecking both keeps the last
     * choice.
     */
    var payType = 0

    /**
     * onNoPay does nothing, while onPaySuccess goes to the subclass's paySuccess.
     */
    var listener: PayListener = object : PayListener {
        override fun onNoPay(msg: String?) {

        }

        override fun onPaySuccess() {
            paySuccess()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orderpay)
        initEventBus()
        PayAndAuthUtils.initWeChatPay(this)
        // This same instance is removed in onDestroy, so replacing listener after this point would
        // leave the registered one in place.
        PayAndAuthUtils.addPayListener(listener)
        initView()
        initClick()
    }

    fun initView() {
        initLeft()
        // The back arrow goes through onBackPressed, which posts the cancel event before closing.
        tv_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
                finish()
            }
        })
        tv_title.text = "支付方式"
        var textView = findViewById<TextView>(R.id.activity_cancelok_money)
        textView.text = payMoney()

        val wx_check = findViewById<TextRightSelectView>(R.id.activity_orderpay_wxCheck)
        wx_check.checked = true
        // Matches the pre-checked WeChat box, so the stored choice and the UI agree from the
        // start.
        payType = 2
    }

    abstract fun payMoney(): String

    private fun initClick() {
        val wx_check = findViewById<TextRightSelectView>(R.id.activity_orderpay_wxCheck)
        val zfb_check = findViewById<TextRightSelectView>(R.id.activity_orderpay_zfbCheck)
        // Each box clears the other only when it becomes checked, which keeps at most one method
        // selected. Unchecking a box sets payType to 0.
        wx_check.setOnClickListener { _, _ ->
            if (wx_check.checked) {
                zfb_check.checked = false
                payType = 2
            } else {
                payType = 0
            }
        }
        zfb_check.setOnClickListener { _, _ ->
            if (zfb_check.checked) {
                wx_check.checked = false
                payType = 1
            } else {
                payType = 0
            }
        }

        val next = findViewById<TextView>(R.id.activity_cancelok_next)
        next.onClick {
            // Values 1 and 2 both call getPayInfo, so the subclass must branch on payType itself.
            // Any other value does nothing.
            when (payType) {
                0 -> {
                    Toast.makeText(this@BasePayActivity, "请选择支付方式!", Toast.LENGTH_SHORT).show()
                }
                1 -> {
                    getPayInfo(payType)

                }
                2 -> {
                    getPayInfo(payType)

                }
            }
        }
    }

    abstract fun getPayInfo(payType: Int)

    fun wxPay(payInfo: PayResultBean) {
        // getPackageInfo throws NameNotFoundException when the com.tencent.mm package is absent,
        // and that case counts as not installed.
        val wxIsInstalled: Boolean = try {
            packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES) != null
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
        if (!wxIsInstalled) {
            Toast.makeText(this, "未安装微信,无法微信支付", Toast.LENGTH_SHORT).show()
            return
        }

        // Being installed is not enough: PayAndAuthUtils must also report support before payment
        // starts, otherwise only a toast is shown.
        if (!PayAndAuthUtils.checkSupportWeChat(baseContext)) {
            Toast.makeText(this, "请先安装最新版本微信", Toast.LENGTH_SHORT).show()
        } else {
            PayAndAuthUtils.weChatPay(payInfo)
        }
    }

    fun zfbPay(payInfo: String) {
        PayAndAuthUtils.aliPay(act, payInfo)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in onCreate, so later payment callbacks no longer reach this
        // activity.
        PayAndAuthUtils.removePayListener(listener)
        PayAndAuthUtils.unregisterApp()
    }

    /**
     * Sticky, so a result posted before this subscriber is active is still delivered. Type "1"
     * counts as success, and anything else shows a failure toast.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun wxPaySuccess(bean: WxPayResultBean) {
        if (bean.type == "1") {
            paySuccess()
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
        }
    }

    abstract fun paySuccess()

    /**
     * Posts a sticky CancelPaybean so a screen that subscribes later still receives the
     * cancellation, then closes.
     */
    override fun onBackPressed() {
        EventBus.getDefault().postSticky(CancelPaybean())
        finish()
    }

}
