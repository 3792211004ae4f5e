/*
 * Lets the passenger choose WeChat or aliPay for an inter order. It posts the order id and chosen
 * payType to passenger/order/inter/pay, then hands the returned PayResultBean to PayAndAuthUtils
 * to start the matching payment. payType is the shared state: initView presets it to 2, the two
 * check boxes switch it between 2 and 1, and the confirm button dispatches on it. Completion
 * arrives by three paths, all ending in RESULT_OK and finish: the PayListener added in onCreate,
 * the sticky WxPayResultBean event, or a server reply that marks the order as needing no payment.
 */
package com.dalledor.passenger.ui.interOrder.activity

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler

import com.dalledor.passenger.R
import com.dalledor.passenger.models.InterOrderMoney
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.WxPayResultBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.utils.pay.PayAndAuthUtils
import com.dalledor.passenger.utils.pay.PayListener

import kotlinx.android.synthetic.main.activity_orderpay.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast

class InterOrderPayActivity : TitleActivity() {
    /**
     * Read lazily from the "bean" extra; its id and totalMoney feed the request body and the shown
     * amount, with "" and 0.0 used when it is null.
     */
    private val bean: InterOrderMoney? by lazy {
        intent.getSerializableExtra("bean") as InterOrderMoney
    }
    /**
     * 0 means nothing chosen, 1 means aliPay and 2 means WeChat; zfbPay and wxPay send the same
     * numbers as payType in their request bodies.
     */
    var payType = 0

    /**
     * A success callback closes the page with RESULT_OK and the original intent, so the caller
     * sees the same result as from the other completion paths.
     */
    var listener: PayListener = object:PayListener{
        override fun onNoPay(msg: String?) {

        }

        override fun onPaySuccess() {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orderpay)
        initEventBus()
        PayAndAuthUtils.initWeChatPay(this)
        PayAndAuthUtils.addPayListener(listener)
        initView()
        initClick()
    }

    private fun initClick() {
        // Checking one box clears the other so only one method stays selected; unchecking a box
        // sets payType back to 0.
        activity_orderpay_wxCheck.setOnClickListener { _, _ ->
            if(activity_orderpay_wxCheck.checked){
                activity_orderpay_zfbCheck.checked = false
                payType = 2
            } else payType = 0


        }
        activity_orderpay_zfbCheck.setOnClickListener { _, _ ->
            if(activity_orderpay_zfbCheck.checked){
                activity_orderpay_wxCheck.checked = false
                payType = 1
            } else payType = 0
        }

        activity_cancelok_next.onClick {
            when (payType) {
                0 -> toast("请选择支付方式!")
                1 -> zfbPay()
                2 -> {
                    // The WeChat support check runs before any request, so no pay request is sent
                    // when it fails.
                    if(PayAndAuthUtils.checkSupportWeChat(baseContext)) wxPay() else toast("请先安装最新版本微信")
                }

            }

        }
    }

    fun initView() {
        initLeft()
        tv_title.text = "支付方式"
        activity_cancelok_money.text = "￥${bean?.totalMoney ?: 0.0}"
        // WeChat is preselected; unchecking a box sets payType back to 0.
        activity_orderpay_wxCheck.checked = true
        payType = 2

    }



    fun wxPay() {
        val id = bean?.id ?: ""
        // The body carries the bean's id, or "" if the bean is null, plus the numeric payType 2.
        Api.get().post("passenger/order/inter/pay", mapOf("orderId" to id, "payType" to "2".toInt()).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<PayResultBean>(this, true) {
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        val payR = PayResultBean()
                        // A code of 99 sets is0Pay, so the page closes with RESULT_OK instead of
                        // showing an error. Any other code gets the error toast after the base
                        // handler has run.
                        if(code==99) payR.is0Pay=true
                        if(payR.is0Pay){
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }else{
                            toast("获取支付信息出错")
                        }
                    }

                    override fun onSuccess(resp: Resp<PayResultBean>?, msg: String?) {
                        val data = resp?.data
                        if (data != null) {
                            // payType "99" in the reply closes the page at once as paid, which
                            // skips the package and support checks below.
                            if(data.payType=="99"){
                                toast("支付成功")
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                                return
                            }
                            //检查包名是否存在
                            val packageManager: PackageManager = this@InterOrderPayActivity.packageManager
                            var isExistPackage = false
                            try {
                                // getPackageInfo throws NameNotFoundException when the package is
                                // absent, so isExistPackage stays false and the not-installed
                                // toast is shown.
                                val info: PackageInfo? = packageManager.getPackageInfo(
                                        "com.tencent.mm",  //和包名进行比较
                                        PackageManager.GET_SIGNATURES
                                )
                                isExistPackage = info != null
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }

                            if (isExistPackage) {
                                // Both the install check and the support check must pass before
                                // weChatPay receives the server data.
                                if(PayAndAuthUtils.checkSupportWeChat(this@InterOrderPayActivity)){
                                    PayAndAuthUtils.weChatPay(data)
                                }else{
                                    toast("当前微信不支持支付")
                                }
                            } else {
                                toast("未安装微信,无法微信支付")
                            }

                        } else {
                            toast("获取支付信息出错")
                        }
                    }
                })
    }

    fun zfbPay() {
        val id = bean?.id ?: ""
        Api.get().post("passenger/order/inter/pay", mapOf("orderId" to id, "payType" to "1".toInt()).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<PayResultBean>(this, true) {
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        val payR = PayResultBean()
                        if(code==99) payR.is0Pay=true
                        if(payR.is0Pay){
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }else{
                            toast("获取支付信息出错")
                        }
                    }

                    override fun onSuccess(resp: Resp<PayResultBean>?, msg: String?) {
                        val data = resp?.data
                        if (data == null) {
                            toast("获取支付信息出错")
                            return
                        }
                        if(data.payType=="99"){
                            toast("支付成功")
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                            return
                        }
                        val orderInfo = data?.orderInfo ?: ""
                        PayAndAuthUtils.aliPay(this@InterOrderPayActivity.act, orderInfo)
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addPayListener in onCreate, so pay callbacks stop reaching this activity
        // after it is destroyed.
        PayAndAuthUtils.removePayListener(listener)
        PayAndAuthUtils.unregisterApp()
    }



    /**
     * Sticky, so EventBus delivers the latest WxPayResultBean even if it was posted before this
     * subscriber registered. MAIN keeps the toast and finish on the UI thread, and only type "1"
     * counts as success.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun wxPaySuccess(bean: WxPayResultBean){
        if(bean.type=="1"){
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else{
            toast("支付失败")
        }
    }

}
