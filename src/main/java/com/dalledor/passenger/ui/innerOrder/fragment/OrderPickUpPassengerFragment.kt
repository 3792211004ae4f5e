/*
 * Shows a passenger the pickup or in-trip status of a running order and wires its contact, cancel
 * and emergency buttons. Each value shown is read from orderBeanUtils at the time a method runs.
 * initAcCreated runs initEventBus, initView and initClick in that order, so the texts and button
 * visibility are set before the click handlers are attached. initView picks the texts and which
 * buttons are visible from the order's state, which is 3, 4, 5 or some other value. accepted later
 * rewrites the status texts when an OrderKmTime event arrives, and in-trip states take distance,
 * time and price from that event.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible

import com.facebook.drawee.view.SimpleDraweeView
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.PoliceDialog
import com.dalledor.passenger.models.OrderKmTime
import com.dalledor.passenger.models.event.OrderCancelBean
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

class OrderPickUpPassengerFragment : BaseFragment() {

    /**
     * Built on first access by RunOrderBeanUtils.get() and reused by initView, initClick and
     * accepted, so all three read the same order fields.
     */
    val orderBeanUtils by lazy {
        RunOrderBeanUtils.get()
    }

    override fun onFirstVisibleToUser() {
    }

    /**
     * view must already exist here, because every view lookup below uses view?. and silently does
     * nothing when view is null.
     */
    override fun initAcCreated(savedInstanceState: Bundle?) {
        super.initAcCreated(savedInstanceState)
        initEventBus()
        initView()
        initClick()

    }

    override fun contentViewId(): Int = R.layout.fragment_order_pickuppassenger


    @SuppressLint("CheckResult")
    private fun initClick() {
        // Driver call: dials the number from getPhoneDriver() and attaches a DRIVER_PHONE
        // PhoneBean carrying the number stored in MMKV under Const.phone, or an empty string when
        // no value is stored.
        view?.findViewById<LinearLayout>(R.id.view_oderBButton_textLL)?.onClick {
            this@OrderPickUpPassengerFragment.callPhone(
                orderBeanUtils.getPhoneDriver(),
                true,
                PhoneBean(
                    PhoneTypeEnum.DRIVER_PHONE,
                    MMKV.defaultMMKV().getString(Const.phone, "") ?: ""
                )
            )
        }
        view?.findViewById<LinearLayout>(R.id.view_oderBButton_text1LL)?.onClick {
            // The service number comes from the application's base data; if the instance, its data
            // or its customerService field is null, the service_phone string resource is used
            // instead.
            this@OrderPickUpPassengerFragment.callPhone(
                MyApplication.instance?.mAppBaseData?.customerService
                    ?: resources.getString(R.string.service_phone),
                true,
                PhoneBean(PhoneTypeEnum.SERVICE_PHONE)
            )
        }
        view?.findViewById<LinearLayout>(R.id.view_oderBButton_text2LL)?.onClick {
            // Cancelling is not done in this fragment; it only posts an OrderCancelBean on the
            // default EventBus for any subscriber to handle.
            EventBus.getDefault().post(OrderCancelBean())
        }
        view?.findViewById<LinearLayout>(R.id.view_oderBButton_text3LL)?.onClick {
            val dialog = PoliceDialog()
            // Both listener arguments are ignored, so any callback from the dialog places the
            // call.
            dialog.setDialogListener { _, _ ->
                this@OrderPickUpPassengerFragment.callPhone("110")
            }
            dialog.show(childFragmentManager, "std")
        }
    }


    @SuppressLint("SetTextI18n")
    fun initView() {
        // Made visible in every state; the rest of the visibility depends on the branches below.
        view?.findViewById<LinearLayout>(R.id.view_orderuppass_textLL)?.visible()
        // A non-zero useCarType shows the rider contact line. With linkMan null or empty only the
        // phone is shown; with linkMan "A" and linkPhone "123" the text is "乘车人 A   乘车人电话 123".
        if (orderBeanUtils.useCarType != 0) {
            view?.findViewById<TextView>(R.id.view_car_link)?.visible()
            if (orderBeanUtils.linkMan.isNullOrEmpty()) {
                view?.findViewById<TextView>(R.id.view_car_link)?.text =
                    "乘车人电话 ${orderBeanUtils.linkPhone}"
            } else {
                view?.findViewById<TextView>(R.id.view_car_link)?.text =
                    "乘车人 ${orderBeanUtils.linkMan}   乘车人电话 ${orderBeanUtils.linkPhone}"
            }
        }
        // Only the value 1 selects the appointment label, and 0 or any other value selects the
        // real-time label.
        val orderType = if (orderBeanUtils.isAppointmentOrder == 1) "市内预约单" else "市内实时单"
        view?.findViewById<TextView>(R.id.view_orderuppass_orderType)?.text = orderType

        // Only state 5 makes the separator and the emergency button visible, and no branch in this
        // method hides them again.
        if (orderBeanUtils.state == 5) {
            view?.findViewById<View>(R.id.view_oderBButton_line2)?.visible()
            view?.findViewById<LinearLayout>(R.id.view_oderBButton_text3LL)?.visible()
        }
        // 上车点
        when {
            // Branch order matters: the state checks come before else, so the else branch covers
            // every state other than 3, 4 and 5.
            orderBeanUtils.state == 4 -> {
                view?.findViewById<TextView>(R.id.view_orderuppass_hint)?.text = "司机已到达上车点"
                view?.findViewById<TextView>(R.id.view_orderuppass_text)?.text = "请您尽快前往"
                view?.findViewById<TextView>(R.id.view_orderuppass_text1)?.text =
                    orderBeanUtils.depAddress.toString()
                view?.findViewById<TextView>(R.id.view_orderuppass_text2)?.text = "上车"
                view?.findViewById<TextView>(R.id.view_orderuppass_text3)?.text = ""
                view?.findViewById<TextView>(R.id.view_orderuppass_text4)?.text = ""

                view?.findViewById<LinearLayout>(R.id.view_oderBButton_textLL)?.visible()
                view?.findViewById<LinearLayout>(R.id.view_oderBButton_text1LL)?.visible()
                view?.findViewById<LinearLayout>(R.id.view_oderBButton_text2LL)?.visible()
                view?.findViewById<View>(R.id.view_oderBButton_line)?.visible()
                view?.findViewById<View>(R.id.view_oderBButton_line1)?.visible()
            }
            orderBeanUtils.state == 3 -> {
                // State 3 makes only the driver-call button visible; the service and cancel
                // buttons and their separators keep whatever visibility they already had.
                view?.findViewById<LinearLayout>(R.id.view_oderBButton_textLL)?.visible()
                if (orderBeanUtils.isAppointmentOrder == 1) {
                    val ridingTime = orderBeanUtils.ridingTime
                    // The appointment hint names the formatted ridingTime, for example "司机将于03月05日
                    // 08:30准时到达上车点"; the real-time case uses fixed text instead.
                    val time = ridingTime.toTime("MM月dd日 HH:mm")
                    view?.findViewById<TextView>(R.id.view_orderuppass_hint)?.text =
                        "司机将于${time}准时到达上车点"
                    view?.findViewById<TextView>(R.id.view_orderuppass_text)?.text = "请您提前前往"
                    view?.findViewById<TextView>(R.id.view_orderuppass_text1)?.text =
                        orderBeanUtils.depAddress.toString()
                    view?.findViewById<TextView>(R.id.view_orderuppass_text2)?.text = "等候"
                    view?.findViewById<TextView>(R.id.view_orderuppass_text3)?.text = ""
                    view?.findViewById<TextView>(R.id.view_orderuppass_text4)?.text = ""
                } else {
                    view?.findViewById<TextView>(R.id.view_orderuppass_hint)?.text =
                        "司机正在前往您的上车点"
                    view?.findViewById<TextView>(R.id.view_orderuppass_text)?.text = "请您提前前往"
                    view?.findViewById<TextView>(R.id.view_orderuppass_text1)?.text =
                        orderBeanUtils.depAddress.toString()
                    view?.findViewById<TextView>(R.id.view_orderuppass_text2)?.text = "等候"
                    view?.findViewById<TextView>(R.id.view_orderuppass_text3)?.text = ""
                    view?.findViewById<TextView>(R.id.view_orderuppass_text4)?.text = ""
                }
            }
            orderBeanUtils.state == 5 -> {
                view?.findViewById<TextView>(R.id.view_orderuppass_hint)?.text = "正在前往目的地"
                view?.findViewById<TextView>(R.id.view_orderuppass_text)?.text = "本次行程"
                // A null orderKm shows "0公里", and a null orderTimeMin shows "0分钟", until accepted
                // replaces them.
                view?.findViewById<TextView>(R.id.view_orderuppass_text1)?.text =
                    "${orderBeanUtils.orderKm ?: 0}公里"
                view?.findViewById<TextView>(R.id.view_orderuppass_text2)?.text = ",约"
                view?.findViewById<TextView>(R.id.view_orderuppass_text3)?.text =
                    "${orderBeanUtils.orderTimeMin ?: 0}分钟"
                view?.findViewById<TextView>(R.id.view_orderuppass_text4)?.text = "后到达,实时价格"
                // Only this branch writes text5, and it starts at "0元" until an OrderKmTime event
                // supplies a price.
                view?.findViewById<TextView>(R.id.view_orderuppass_text5)?.text = "0元"

                view?.findViewById<LinearLayout>(R.id.view_oderBButton_textLL)?.visible()
                view?.findViewById<LinearLayout>(R.id.view_oderBButton_text1LL)?.visible()
                // In state 5 the cancel button and its separator are hidden, while the driver and
                // service buttons stay visible.
                view?.findViewById<LinearLayout>(R.id.view_oderBButton_text2LL)?.gone()
                view?.findViewById<View>(R.id.view_oderBButton_line)?.gone()
                view?.findViewById<View>(R.id.view_oderBButton_line1)?.visible()
            }
            else -> {
                // This branch does not write text2, so it keeps its layout or earlier value; only
                // an appointment order shows view_cancelfee_head_isTop.
                if (orderBeanUtils.isAppointmentOrder == 1) {
                    view?.findViewById<TextView>(R.id.view_orderuppass_text)?.text = "请您提前前往"
                    view?.findViewById<TextView>(R.id.view_orderuppass_hint)?.text =
                        "司机将于${orderBeanUtils.ridingTime.toTime("MM月dd日 HH:mm") ?: 0}准时到达上车点"
                    view?.findViewById<TextView>(R.id.view_orderuppass_text1)?.text =
                        orderBeanUtils.depAddress.toString()
                    view?.findViewById<View>(R.id.view_cancelfee_head_isTop)?.visible()
                } else {
                    view?.findViewById<TextView>(R.id.view_orderuppass_text)?.text = "请您前往"
                    view?.findViewById<TextView>(R.id.view_orderuppass_hint)?.text =
                        "司机正在前往您的上车点"
                    view?.findViewById<TextView>(R.id.view_orderuppass_text1)?.text =
                        orderBeanUtils.depAddress.toString()
                }
                view?.findViewById<TextView>(R.id.view_orderuppass_text3)?.text = ""
                view?.findViewById<TextView>(R.id.view_orderuppass_text4)?.text = ""

                view?.findViewById<LinearLayout>(R.id.view_oderBButton_textLL)?.visible()
                view?.findViewById<LinearLayout>(R.id.view_oderBButton_text1LL)?.visible()
                view?.findViewById<LinearLayout>(R.id.view_oderBButton_text2LL)?.visible()
                view?.findViewById<View>(R.id.view_oderBButton_line)?.visible()
                view?.findViewById<View>(R.id.view_oderBButton_line1)?.visible()
            }
        }


        view?.findViewById<TextView>(R.id.view_cancelfee_car_id)?.text =
            orderBeanUtils.vehicleNo.toString()
        view?.findViewById<TextView>(R.id.view_car_color)?.text =
            "${orderBeanUtils.vehicleModel}·${orderBeanUtils.vehicleColor}"
        // Null fallbacks: with nickname "X", a null driverOrderSum and a null fareType, the text
        // is "X·0单·".
        view?.findViewById<TextView>(R.id.view_car_dname)?.text =
            "${orderBeanUtils.driverNickName}·${orderBeanUtils.driverOrderSum ?: "0"}单·${orderBeanUtils.fareType ?: ""}"
        view?.findViewById<SimpleDraweeView>(R.id.view_cancelfee_head)
            ?.setImageURI(orderBeanUtils.driverAvatar)

    }

    /**
     * Sticky, so EventBus delivers the most recent sticky OrderKmTime as soon as this object is
     * registered, and not only events posted afterwards. Main thread mode lets the handler change
     * the views directly.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun accepted(bean: OrderKmTime) {
        // States 4 and 3 repeat initView's texts for those states but leave button visibility
        // untouched, and the event's values are not used.
        if (orderBeanUtils.state == 4) {
            view?.findViewById<TextView>(R.id.view_orderuppass_hint)?.text = "司机已到达上车点"
            view?.findViewById<TextView>(R.id.view_orderuppass_text)?.text = "请您尽快前往"
            view?.findViewById<TextView>(R.id.view_orderuppass_text1)?.text =
                orderBeanUtils.depAddress.toString()
            view?.findViewById<TextView>(R.id.view_orderuppass_text2)?.text = "上车"
            view?.findViewById<TextView>(R.id.view_orderuppass_text3)?.text = ""
            view?.findViewById<TextView>(R.id.view_orderuppass_text4)?.text = ""
        } else if (orderBeanUtils.state == 3) {
            // Combines initView's two state-3 cases into a single expression: an appointment order
            // shows the formatted ridingTime, and any other order shows fixed text.
            view?.findViewById<TextView>(R.id.view_orderuppass_hint)?.text =
                if (orderBeanUtils.isAppointmentOrder == 1) "司机将于${orderBeanUtils.ridingTime.toTime("MM月dd日 HH:mm")}准时到达上车点" else "司机正在前往您的上车点"
            view?.findViewById<TextView>(R.id.view_orderuppass_text)?.text = "请您提前前往"
            view?.findViewById<TextView>(R.id.view_orderuppass_text1)?.text =
                orderBeanUtils.depAddress.toString()
            view?.findViewById<TextView>(R.id.view_orderuppass_text2)?.text = "等候"
            view?.findViewById<TextView>(R.id.view_orderuppass_text3)?.text = ""
            view?.findViewById<TextView>(R.id.view_orderuppass_text4)?.text = ""
        } else {
            // Reached for every state other than 3 or 4, not just 5. The fixed labels are
            // rewritten only when the hint does not already read "正在前往目的地", so repeated events
            // update only the three numbers.
            if (view?.findViewById<TextView>(R.id.view_orderuppass_hint)?.text.isNullOrEmpty() || view?.findViewById<TextView>(
                    R.id.view_orderuppass_hint
                )?.text != "正在前往目的地"
            ) {
                view?.findViewById<TextView>(R.id.view_orderuppass_hint)?.text = "正在前往目的地"
                view?.findViewById<TextView>(R.id.view_orderuppass_text)?.text = "本次行程"
                view?.findViewById<TextView>(R.id.view_orderuppass_text2)?.text = ",约"
                view?.findViewById<TextView>(R.id.view_orderuppass_text4)?.text = "后到达,实时价格"
            }
            // Distance, time and price are written on every event exactly as the bean holds them,
            // for example distance 3.2, time 12 and price 15 give "3.2公里", "12分钟" and "15元".
            view?.findViewById<TextView>(R.id.view_orderuppass_text1)?.text =
                "${bean.distance}公里"
            view?.findViewById<TextView>(R.id.view_orderuppass_text3)?.text =
                "${bean.time}分钟"
            view?.findViewById<TextView>(R.id.view_orderuppass_text5)?.text =
                "${bean.price}元"
        }
    }

}
