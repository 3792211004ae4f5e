/*
 * Shows an inner-city order after arrival, either awaiting payment or finished, and drives its
 * payment, coupon, evaluation and contact actions. Order data lives in the object from
 * RunOrderBeanUtils.get(); initView writes it into the views and initClick wires the buttons. Each
 * server call is answered by a subscriber class that writes back into this fragment's views or its
 * fields priceBean and select, or calls getOrder, whose OrderInfoSubscriber replaces the order
 * data and runs initView again. Coupons flow from initCoupon through showCouponDialog to
 * getCouponPriceInfo.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import cn.kt.baselib.dialog.ConfirmNoTitleDialog
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.OrderEvaluationDialog
import com.dalledor.passenger.dialogs.PoliceDialog
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.EvaluationInfoData
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.coupon.dialog.CouponInnerSelectDialog
import com.dalledor.passenger.ui.innerOrder.activity.OrderPayActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.ui.invoice.new_invoice.NewInvoiceOrderActivity
import com.dalledor.passenger.ui.mine.FeeDetailActivity as InnerFeeDetailActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_order_arrive.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments
import java.math.RoundingMode
import java.text.DecimalFormat

class OrderArriveFragment : BaseFragment() {
    /**
     * Holds the latest timer started by timeDelay; onDestroy cancels it so its onFinish cannot
     * touch the views afterwards.
     */
    var delayTime: CountDownTimer? = null

    override fun contentViewId(): Int = R.layout.fragment_order_arrive

    override fun onFirstVisibleToUser() {

    }

    override fun initAcCreated(savedInstanceState: Bundle?) {
        super.initAcCreated(savedInstanceState)
        // Only initView runs again after a refresh, so click wiring chosen here, such as the
        // evaluation branch based on starRating, stays as it was at creation.
        initView()
        initClick()
    }

    val orderBeanUtils by lazy { RunOrderBeanUtils.get() }

    private fun initClick() {
        view_oderBButton_textLL.onClick {
            // The PhoneBean carries the passenger phone stored in MMKV under Const.phone, or an
            // empty string when none is stored.
            callPhone(orderBeanUtils.getPhoneDriver(), true, PhoneBean(PhoneTypeEnum.DRIVER_PHONE, MMKV.defaultMMKV().getString(Const.phone, "") ?: ""))
        }
        view_oderBButton_text1LL.onClick {
            // Uses the customer service number from the application's base data and falls back to
            // the service_phone string when the instance, its data or the number is null.
            callPhone(MyApplication.instance?.mAppBaseData?.customerService ?: resources.getString(R.string.service_phone),
                    true,
                    PhoneBean(PhoneTypeEnum.SERVICE_PHONE))
        }
        view_oderBButton_text2LL.onClick {
            startActivity<NewInvoiceOrderActivity>("type" to 2)
            activity?.finish()
        }

        fragment_order_pay.onClick {
            // Pay is accepted only in states 6, 15 and 16, and any other state ignores the tap.
            // Enterprise passengers confirm a balance payment here; others go to OrderPayActivity,
            // whose OK result under START_ACTIVITY_PAY reloads the order.
            if (orderBeanUtils.state == 6 || orderBeanUtils.state == 15 || orderBeanUtils.state == 16) {
                if (orderBeanUtils.passengerRole == "enterprise")
                    firmPayConfirm()
                else
                    startActivityForResult<OrderPayActivity>(START_ACTIVITY_PAY)
            }
        }

        fragment_order_moneydeta.onClick {
            val id = orderBeanUtils.id

            // Without an order id the fee screen opens with no data; otherwise the order is
            // fetched and ClickOrderInfoSubscriber opens the screen with the response.
            if (id.isNullOrEmpty()) {
                startActivity<InnerFeeDetailActivity>("data" to null)
            } else {
                // Subscriber arguments are errorToast, helper, isShowDialog, requestHelper,
                // showProgress and fragment. Every call in this class passes true for the three
                // flags and this fragment for each helper.
                Api.get().post("passenger/order/inner/info", toRequestBody(mapOf("orderId" to id)))
                        .defaultScheduler()
                        .subscribe(ClickOrderInfoSubscriber(true, this@OrderArriveFragment,
                                true, this@OrderArriveFragment,
                                true, this@OrderArriveFragment))
            }
        }
        view_oderBButton_text3LL.onClick {
            PoliceDialog().apply {
                setDialogListener { _, _ ->
                    this@OrderArriveFragment.callPhone("110")
                }
            }.show(childFragmentManager, "std")
        }
        // This is decided once at creation. Without a starRating, the row opens
        // OrderEvaluationDialog and a listener code of 0 submits the choices. With one, the row
        // shows the completed state and getRating() sets the stars, as EvaluationSubscriber does
        // after a submit.
        if (orderBeanUtils.starRating.isNullOrEmpty()) {
            view_order_evaluation.onClick {
                OrderEvaluationDialog().apply {
                    setDialogListener { code, data -> if (code == 0) orderEvaluation(data) }
                }.show(childFragmentManager, "std")
            }
        } else {
            fragment_order_comment_text.text = "已匿名评价完成！"
            fragment_order_comment_text_hint.gone()
            view_order_evaluation.setOnClickListener(null)
            view_evaluation_roomRatingBar.rating = orderBeanUtils.getRating()
        }

        view_orderuppass_service.onClick {
            callPhone(MyApplication.instance?.mAppBaseData?.customerService
                    ?: resources.getString(R.string.service_phone),
                    true,
                    PhoneBean(PhoneTypeEnum.SERVICE_PHONE))
        }

        fragment_order_coupon.onClick {
            // The first tap loads the coupons and opens the dialog once they arrive; later taps
            // reuse priceBean without a request.
            if (priceBean == null) initCoupon(true) else showCouponDialog()
        }
    }

    /**
     * Holds every coupon returned for the order, set by CouponSubscriber, and stays null until a
     * non-empty list arrives.
     */
    var priceBean: List<CouponInfoBean>? = null

    /**
     * 创建行程评价
     */
    fun orderEvaluation(data: ArrayList<EvaluationInfoData>?) {
        // The star count sent is that of the last item, and the comment names are joined with
        // commas. For example, items (4, A) and (4, B) send star 4 and comment A,B, while null
        // data sends two empty strings.
        var star = ""
        var comment = ""
        data?.forEach {
            star = "${it.belongingStars}"
            comment = if (comment.isEmpty()) "${it.commentName}" else comment + "," + it.commentName
        }

        Api.get().post("passenger/orderInner/admin/createComment",
                toRequestBody(mapOf("orderId" to orderBeanUtils.id, "isInner" to 1
                        , "starRating" to star, "evaluationContent" to comment)))
                .defaultScheduler()
                .subscribe(EvaluationSubscriber(true, this
                        , true, this
                        , true, this))
    }

    /**
     * Runs at creation and again from OrderInfoSubscriber after every refresh, so a change of
     * state, for example from 6 to paid, switches the layout between the two branches below.
     */
    internal fun initView() {
        view_orderuppass_orderType.text = if (orderBeanUtils.isAppointmentOrder == 1) "市内预约单" else "市内实时单"
        fragment_order_headView.setImageURI(orderBeanUtils.driverAvatar)
        // Builds nick·count单·fare type: nick X, sum 12 and fare F give X·12单·F, and an empty sum
        // leaves X··F.
        fragment_order_dName.text = "${orderBeanUtils.driverNickName}·${
        if (orderBeanUtils.driverOrderSum.isNullOrEmpty()) "" else "${orderBeanUtils.driverOrderSum}单"
        }·${orderBeanUtils.fareType}"

        fragment_order_car.text = "${orderBeanUtils.vehicleModel} ${orderBeanUtils.vehicleColor}"
        view_cancelfee_car_id.text = "${orderBeanUtils.vehicleNo}"

        // Missing, empty, literal "null" or zero payMoney shows ￥0.00. Other values get two
        // decimals with ties rounded down, so 2.125 shows ￥2.12 and 7 shows ￥7.00.
        fragment_order_money.text = "￥${
        when {
            (orderBeanUtils.payMoney.isNullOrEmpty()) -> "0.00"
            orderBeanUtils.payMoney == "null" -> "0.00"
            orderBeanUtils.payMoney!!.toDouble() == 0.00 -> "0.00"
            orderBeanUtils.payMoney!!.toDouble() == -0.00 -> "0.00"
            else -> DecimalFormat("0.00").apply {
                roundingMode = RoundingMode.HALF_DOWN
            }.format(orderBeanUtils.payMoney!!.toDouble())
        }
        }"

        val orderType = if (orderBeanUtils.isAppointmentOrder == 1) "市内预约单" else "市内实时单"

        view_cancelfee_order_type.text = orderType
        // State 6 gets the unpaid layout with the pay button; every other state gets the finished
        // layout with the pay button and service entry hidden.
        if (orderBeanUtils.state == 6) {
            fragment_order_payType.text = "待支付"//支付状态
            fragment_order_pay.text = "去支付"
            fragment_order_pay.visible()
            view_orderuppass_service.visible()
            view_orderuppass_orderType.visible()
            view_orderuppass_hint.text = "已到达目的地"
            view_orderuppass_text.text = "请您尽快支付此次行程的费用"
            val couponMoney = orderBeanUtils.couponMoney
            // The check compares text, so only an exact "0.00" counts as no discount; "0" would
            // still show the line.
            if (!couponMoney.isNullOrEmpty() && couponMoney != "0.00") {
                fragment_order_couponInfo.text = "订单金额：${orderBeanUtils.money}元 优惠券已抵扣${orderBeanUtils.couponMoney ?: 0.0}元"
                fragment_order_couponInfo.visible()
            }
            // Enterprise orders hide both coupon views and load no coupons; others load them
            // without opening the dialog.
            if (orderBeanUtils.passengerRole == "enterprise") {
                fragment_order_coupon.gone()
                fragment_order_couponInfo.gone()
            } else
                initCoupon()
        } else {
            view_orderuppass_orderType.gone()
            view_orderuppass_textLL.gone()
            view_orderuppass_hint.text = "本次行程已结束，感谢选择${resources.getString(R.string.app_name)}！"
            fragment_order_payType.text = "已支付"//支付状态
            fragment_order_pay.gone()

            view_order_evaluation.visible()
            view_orderuppass_service.gone()
        }

        view_oderBButton_line2.visible()
        view_oderBButton_text3LL.visible()
        view_oderBButton_textLL.visible()

        view_oderBButton_text.text = "联系司机"
        view_oderBButton_text.setDrawable(resources.getDrawable(R.mipmap.icon_phone), TextDrabaleView.DrawablePlace.LEFT)
        view_oderBButton_text1LL.visible()
        view_oderBButton_line.visible()
        view_oderBButton_text1.text = "联系客服"
        view_oderBButton_text1.setDrawable(resources.getDrawable(R.mipmap.icon_service_phone), TextDrabaleView.DrawablePlace.LEFT)
        view_oderBButton_text2LL.gone()
        view_oderBButton_line1.gone()

        view_oderBButton_text2.text = "开具发票"
        view_oderBButton_text2.setDrawable(resources.getDrawable(R.mipmap.icon_invoice), TextDrabaleView.DrawablePlace.LEFT)
        val currentTime = System.currentTimeMillis()
        val firstTime = orderBeanUtils.getDriverPhoneTime()
        // The driver contact stays only until getDriverPhoneTime, compared with the current epoch
        // milliseconds. If that time is 300000 ms ahead, a timer hides the entry after five
        // minutes; once it has passed, the entry is hidden at once.
        if (currentTime < firstTime) {
            view_oderBButton_textLL.visible()
            view_oderBButton_line.visible()
            timeDelay(firstTime - currentTime)
        } else {
            view_oderBButton_textLL.gone()
            view_oderBButton_line.gone()
        }
    }

    /**
     * 到时后隐藏联系司机入口
     */
    fun timeDelay(delay: Long) {
        // The interval equals the whole delay, so onTick does no work and only onFinish matters.
        // The ?. calls skip the hiding when the view is already gone.
        delayTime = object : CountDownTimer(delay, delay) {
            override fun onFinish() {
                view_oderBButton_textLL?.gone()
                view_oderBButton_line?.gone()
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
        delayTime?.start()
    }

    /**
     * 企业支付
     */
    fun firmPayConfirm() {
        ConfirmNoTitleDialog().withArguments("msg" to "使用企业余额支付？", "right" to "确定", "left" to "取消")
                .apply {
                    setDialogListener { code, _ -> if (code == 1) firmPay() }
                }.show(childFragmentManager, "cd")
    }

    fun firmPay() {
        val id1 = orderBeanUtils.id
        Api.get().post("passenger/order/inner/pay", toRequestBody(mapOf(
                "orderId" to id1,
                "payType" to "10"))
        ).defaultScheduler().subscribe(PayInfoSubscriber(true, this@OrderArriveFragment
                , true, this@OrderArriveFragment,
                true, this@OrderArriveFragment)
        )
    }

    fun getOrder() {
        val id1 = orderBeanUtils.id
        // Without an order id nothing is fetched, and the screen keeps its current data.
        if (id1.isNullOrEmpty()) return
        Api.get().post("passenger/order/inner/info", toRequestBody(mapOf(
                "orderId" to id1))
        ).defaultScheduler().subscribe(OrderInfoSubscriber(true, this@OrderArriveFragment
                , true, this@OrderArriveFragment,
                true, this@OrderArriveFragment)
        )
    }

    /**
     * The default false loads coupons quietly from initView; the coupon-row tap passes true so
     * CouponSubscriber opens the dialog when the list arrives.
     */
    fun initCoupon(isShowDialog: Boolean = false) {
        Api.get().post("passenger/coupon/selectPassengerOrderOptionalCouponInner",
                toRequestBody(mapOf("orderId" to orderBeanUtils.id, "channel" to 1)))
                .defaultScheduler()
                .subscribe(CouponSubscriber(true, this@OrderArriveFragment
                        , true, this@OrderArriveFragment
                        , true, this@OrderArriveFragment, isShowDialog))
    }

    fun showCouponDialog() {
        // Both "money" and "allMoney" receive the order money. The listener replaces select with
        // the chosen list and then asks the server for the new price.
        CouponInnerSelectDialog().withArguments("data" to priceBean, "selectData" to select,
                "money" to orderBeanUtils.money, "allMoney" to orderBeanUtils.money)
                .apply {
                    setDialogListener { _, list ->
                        select = list
                        getCouponPriceInfo()
                    }
                }.show(childFragmentManager, "selectCoupon")
    }

    var select: List<CouponInfoBean>? = null

    fun getCouponPriceInfo() {
        // Collects the sysCouponRecordId of each chosen coupon. With select null the list is
        // empty, which makes CouponPriceSubscriber show the undiscounted money.
        val listCoupon = arrayListOf<Any?>().apply {
            select?.forEach {
                add(it.sysCouponRecordId)
            }
        }
        Api.get().post("passenger/order/inner/calculation/cupon/amounts",
                toRequestBody(mapOf("orderNo" to orderBeanUtils.orderNo,
                        "listCoupon" to listCoupon)))
                .defaultScheduler()
                .subscribe(CouponPriceSubscriber(true, this
                        , true, this
                        , true, this, listCoupon))
    }

    val START_ACTIVITY_PAY: Int = 1001
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the pay request reloads the order; a cancelled payment leaves the
        // screen unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == START_ACTIVITY_PAY) getOrder()
    }

    override fun onDestroy() {
        super.onDestroy()
        delayTime?.cancel()
    }
}
