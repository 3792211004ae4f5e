/*
 * Shows the finished-trip screen of an inter-city order, with every detail read from the shared
 * order holder returned by InterOrderBeanUtlis.get(). Once the activity is created, initView fills
 * the driver, car and amount fields and decides which bottom buttons appear, then initClick wires
 * those buttons to phone calls, the fee detail screen, invoicing and the police dialog. The
 * driver-call button stays visible only until the driver phone deadline, and a CountDownTimer
 * hides it when that moment passes while the screen is open. If the order has no star rating yet,
 * tapping the evaluation area opens a dialog whose result is posted to the server, and a
 * successful reply locks the area.
 */
package com.dalledor.passenger.ui.interOrder.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView

import com.facebook.drawee.view.SimpleDraweeView
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.OrderEvaluationDialog
import com.dalledor.passenger.dialogs.PoliceDialog
import com.dalledor.passenger.models.EvaluationCommentBean
import com.dalledor.passenger.models.EvaluationInfoData
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.interOrder.run.InterOrderBeanUtlis
import com.dalledor.passenger.ui.invoice.new_invoice.NewInvoiceOrderActivity
import com.dalledor.passenger.ui.mine.activity.InterFeeDetailActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class InterOrderArriveFragment : BaseFragment() {

    /**
     * Lazily fetched shared order holder; every field and helper used on this screen is read from
     * it, so it must already hold the current order when the view is built.
     */
    val orderBeanUtils by lazy { InterOrderBeanUtlis.get()}
    override fun contentViewId() = R.layout.fragment_order_arrive

    override fun onFirstVisibleToUser() {
    }

    /**
     * Both setup steps call requireView(), so they depend on the view already existing at this
     * point; initView runs first and sets each button's visibility before initClick attaches the
     * listeners.
     */
    override fun initAcCreated(savedInstanceState: Bundle?) {
        super.initAcCreated(savedInstanceState)
        initView()
        initClick()
    }

    private fun initClick() {
        // Calls the driver for statistics, tagging the call with the passenger's own number from
        // MMKV under Const.phone, or an empty string when none is saved.
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_textLL).onClick {
            callPhone(
                act = this@InterOrderArriveFragment,
                desPhone = orderBeanUtils.getPhoneDriver(),
                whetherStatistics = true,
                type = PhoneBean(
                    PhoneTypeEnum.DRIVER_PHONE,
                    MMKV.defaultMMKV().getString(Const.phone, "") ?: ""
                )
            )
        }
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_text1LL).onClick {
            callPhone(
                act = this@InterOrderArriveFragment,
                desPhone = MyApplication.instance?.mAppBaseData?.customerService ?: resources.getString(R.string.service_phone),
                whetherStatistics = true,
                type = PhoneBean(PhoneTypeEnum.SERVICE_PHONE)
            )
        }
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_text2LL).onClick{
            // Finishes the host activity after starting invoicing, so returning from the invoice
            // screen does not land on this order.
            startActivity<NewInvoiceOrderActivity>("type" to 1)
            activity?.finish()
        }

        requireView().findViewById<TextDrabaleView>(R.id.fragment_order_moneydeta).onClick {
            // Passes the whole order holder as the "data" extra for the fee breakdown.
            startActivity<InterFeeDetailActivity>("data" to orderBeanUtils)
        }
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_text3LL).onClick {
            val dialog = PoliceDialog()
            // The listener ignores both callback arguments, so any confirmation from the dialog
            // dials the fixed number.
            dialog.setDialogListener { _, _ ->
                callPhone(this@InterOrderArriveFragment, "110")
            }
            dialog.show(childFragmentManager, "std")
        }
    }


    private fun initView() {
        requireView().findViewById<TextView>(R.id.view_orderuppass_orderType).gone()
        requireView().findViewById<TextView>(R.id.view_cancelfee_order_type).text = "跨城订单"
        requireView().findViewById<TextView>(R.id.fragment_order_payType).text = "支付金额"
        requireView().findViewById<TextView>(R.id.view_orderuppass_hint).text = "本次行程已结束，感谢您选择${this.resources.getString(R.string.app_name)}！"
        requireView().findViewById<LinearLayout>(R.id.view_orderuppass_textLL).gone()

        requireView().findViewById<SimpleDraweeView>(R.id.fragment_order_headView)
            .setImageURI(orderBeanUtils.avatar)
        requireView().findViewById<TextView>(R.id.fragment_order_dName).text =
            "${orderBeanUtils.driverName}   ${if (!orderBeanUtils.driverOrderSum
                    .isNullOrEmpty()
            ) orderBeanUtils.driverOrderSum + "单" else ""}"
        requireView().findViewById<TextView>(R.id.fragment_order_car).text =
            orderBeanUtils.model + " " + orderBeanUtils.color
        requireView().findViewById<TextView>(R.id.view_cancelfee_car_id).text =
            orderBeanUtils.vehicleNo.toString()

        requireView().findViewById<TextView>(R.id.fragment_order_money).text =
            '￥' + (if (orderBeanUtils.payMoney != null && orderBeanUtils.payMoney != "null" && orderBeanUtils.payMoney!!.isNotEmpty() && orderBeanUtils.payMoney!!.toDouble() != 0.toDouble() && orderBeanUtils.payMoney!!.toDouble() != -0.toDouble()) {
                val decimalFormat = DecimalFormat("0.00")
                decimalFormat.roundingMode = RoundingMode.HALF_DOWN
                decimalFormat.format(orderBeanUtils.payMoney!!.toDouble())
            } else "0.00")
        // This assignment replaces the label text set near the top of initView, so it is what the
        // user sees.
        requireView().findViewById<TextView>(R.id.fragment_order_payType).text = "已支付"

        requireView().findViewById<TextView>(R.id.fragment_order_pay).gone()
        // The driver button is made visible here but may be hidden again by the phone-deadline
        // check below.
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_textLL).visible()
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text).text = "联系司机"
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text).setDrawable(
            resources.getDrawable(
                R.mipmap.icon_phone
            ), TextDrabaleView.DrawablePlace.LEFT
        )
        requireView().findViewById<View>(R.id.view_oderBButton_line).visible()

        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_text1LL).visible()
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text1).text = "联系客服"
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text1).setDrawable(
            resources.getDrawable(
                R.mipmap.icon_service_phone
            ), TextDrabaleView.DrawablePlace.LEFT
        )
        requireView().findViewById<View>(R.id.view_oderBButton_line1).gone()

        // The invoice button gets its label and icon although it is left gone, so its click
        // handler only runs if another path makes it visible.
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_text2LL).gone()
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text2).text = "开具发票"
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text2).setDrawable(
            resources.getDrawable(
                R.mipmap.icon_invoice
            ), TextDrabaleView.DrawablePlace.LEFT
        )

        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_text3LL).visible()
        requireView().findViewById<View>(R.id.view_oderBButton_line2).visible()


        // Compares the current epoch milliseconds with the driver phone deadline. For example, if
        // now is 1,000 and the deadline is 61,000, the button stays visible and a 60,000 ms timer
        // is started; if now is past the deadline it is hidden at once. An exactly equal time
        // takes the else branch with a zero-length timer.
        val nowTime = System.currentTimeMillis()
        val driverPhoneTime = orderBeanUtils.getDriverPhoneTime()
        if (nowTime > driverPhoneTime) {
            requireView().findViewById<LinearLayout>(R.id.view_oderBButton_textLL).gone()
            requireView().findViewById<View>(R.id.view_oderBButton_line).gone()
        } else {
            requireView().findViewById<LinearLayout>(R.id.view_oderBButton_textLL).visible()
            requireView().findViewById<View>(R.id.view_oderBButton_line).visible()
            timeDelay(driverPhoneTime - nowTime)
        }

        requireView().findViewById<View>(R.id.view_order_evaluation).visible()
        //评价
        if (orderBeanUtils.starRating.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.view_order_evaluation).onClick {
                val dialog = OrderEvaluationDialog()
                dialog.setDialogListener { data1, data2 ->
                    when (data1) {
                        0 -> {
                            orderEvaluation(data2)
                        }
                    }
                }
                dialog.show(childFragmentManager, "std")
            }
        } else {
            // An already rated order shows its stored rating and the completed message, and its
            // tap handler is cleared so the dialog cannot be reopened.
            requireView().findViewById<RatingBar>(R.id.view_evaluation_roomRatingBar)
                .setRating(orderBeanUtils.getRating())
            requireView().findViewById<TextView>(R.id.fragment_order_comment_text).text =
                "已匿名评价完成！"
            requireView().findViewById<TextView>(R.id.fragment_order_comment_text_hint).gone()
            requireView().findViewById<View>(R.id.view_order_evaluation).setOnClickListener(null)
        }
    }

    //评价
    @SuppressLint("CheckResult")
    fun orderEvaluation(data: ArrayList<EvaluationInfoData>?) {
        // Both values stay empty when data is null or empty, and they are sent that way.
        var starType = ""
        var commentName = ""
        if (data != null) {
            // starType keeps only the belongingStars of the last item, while comment names are
            // joined with commas; items with stars 4 and "a" then 5 and "b" give starType "5" and
            // commentName "a,b". A null commentName contributes the text "null".
            for (i in data) {
                starType = i.belongingStars.toString()
                commentName = if (commentName.isNullOrEmpty()) {
                    i.commentName.toString()
                } else {
                    "${commentName},${i.commentName.toString()}"
                }
            }
        }
        // isInner is fixed at 2 for this inter-city screen, and the order id comes from the shared
        // holder.
        val params = mapOf(
            "orderId" to orderBeanUtils.id,
            "isInner" to 2,
            "starRating" to starType,
            "evaluationContent" to commentName
        )
        val flowRequestBody = params.toRequestBody()
        val flowable = Api.get().post("passenger/orderInner/admin/createComment", flowRequestBody)
        flowable.defaultScheduler()
            .subscribe(object : RespSubscriber<EvaluationCommentBean>(this, true) {
                override fun showToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                // The screen is updated only when the response carries data; the rating shown
                // comes from the starRating the server returns, and clearing the listener stops a
                // second submission from this view.
                override fun onSuccess(t: Resp<EvaluationCommentBean>?, message: String?) {
                    t?.data?.let {
                        requireView().findViewById<RatingBar>(R.id.view_evaluation_roomRatingBar)
                            .setRating(orderBeanUtils.getRating(it.starRating))
                        requireView().findViewById<TextView>(R.id.fragment_order_comment_text).text =
                            "已匿名评价完成！"
                        requireView().findViewById<TextView>(R.id.fragment_order_comment_text_hint).gone()
                        requireView().findViewById<View>(R.id.view_order_evaluation)
                            .setOnClickListener(null)
                    }
                }
            })
    }

    /**
     * Holds the most recent driver-deadline timer so onDestroy can cancel it.
     */
    var delayTime: CountDownTimer? = null

    fun timeDelay(
        times: Long
    ) {
        // Total time and tick interval are both the remaining time, and onTick does nothing, so
        // only onFinish has any effect.
        delayTime = object : CountDownTimer(times, times) {
            override fun onFinish() {
                // Uses the nullable view, so if the fragment's view is already gone when the timer
                // ends, nothing is hidden and no exception is thrown.
                view?.findViewById<LinearLayout>(R.id.view_oderBButton_textLL)
                    ?.let { it.gone() }
                view?.findViewById<View>(R.id.view_oderBButton_line)?.let { it.gone() }
            }

            override fun onTick(time: Long) {}
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending timer so onFinish does not run after the fragment is destroyed.
        delayTime?.cancel()
    }
}
