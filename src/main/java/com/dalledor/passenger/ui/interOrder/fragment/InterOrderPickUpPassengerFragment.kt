/*
 * Shows the passenger's in-progress intercity order: who is driving, which car, and what to do
 * next for each order state. It reads everything from the order object returned by
 * InterOrderBeanUtlis.get(). It sets the texts once in initAcCreated, and wires the call, cancel,
 * seat and police buttons. Later, sticky OrderKmTime events from EventBus rewrite the bottom
 * status texts on the main thread. While heading to the destination, those events also update
 * distance and remaining time. initView and accepted write some of the same TextViews, so
 * whichever runs last decides what they show.
 */
package com.dalledor.passenger.ui.interOrder.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.InterSeatDialog
import com.dalledor.passenger.dialogs.PoliceDialog
import com.dalledor.passenger.models.InterOrderCancelBean
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.OrderKmTime
import com.dalledor.passenger.ui.interOrder.run.InterOrderBeanUtlis
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.fragment_order_pickuppassenger.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

class InterOrderPickUpPassengerFragment : BaseFragment() {

    /**
     * Resolved on first access and then reused, so every method here reads the same order object.
     */
    val orderBeanUtils by lazy { InterOrderBeanUtlis.get() }

    /**
     * Setup runs in this order: event bus, then views, then click handlers. Handlers are attached
     * only after initView has set visibility for the current state.
     */
    override fun initAcCreated(savedInstanceState: Bundle?) {
        super.initAcCreated(savedInstanceState)
        initEventBus()
        initView()
        initClick()
    }

    private fun initClick() {
        view_oderBButton_textLL.onClick {
            // The driver's number is dialled. The PhoneBean carries the passenger's own number
            // from MMKV under Const.phone, or an empty string when nothing is stored.
            val phoneDriver = orderBeanUtils.getPhoneDriver()
            callPhone(
                phoneDriver, true,
                PhoneBean(PhoneTypeEnum.DRIVER_PHONE, MMKV.defaultMMKV().getString(Const.phone, "") ?: "")
            )
        }
        view_oderBButton_text1LL.onClick {
            // Falls back to the bundled service number when the application instance, its base
            // data or the field is null.
            val customerService =
                MyApplication.instance?.mAppBaseData?.customerService ?: resources.getString(R.string.service_phone)
            callPhone(customerService, true, PhoneBean(PhoneTypeEnum.SERVICE_PHONE))
        }
        view_oderBButton_text2LL.onClick {
            // Cancelling is not handled here; the InterOrderCancelBean is posted to the default
            // bus for whichever subscriber handles cancellation.
            EventBus.getDefault().post(InterOrderCancelBean())
        }
        view_car_seat.onClick {
            showSeat()
        }
        view_oderBButton_text3LL.onClick {
            val dialog =
                PoliceDialog()
            // Both listener arguments are ignored; any confirmation from the dialog dials the
            // fixed number.
            dialog.setDialogListener { _, _ ->
                callPhone("110")
            }
            dialog.show(childFragmentManager, "std")
        }
    }

    fun showSeat() {
        val bottomSeatDialog =
            InterSeatDialog()
        val bundle = Bundle()
        // The dialog receives the order under the key "bean". The cast requires the shared object
        // to be an InterOrderInfoBean, otherwise it throws.
        bundle.putSerializable("bean", orderBeanUtils as InterOrderInfoBean) //bundle传值
        bottomSeatDialog.arguments = bundle
        bottomSeatDialog.show(childFragmentManager, "seat")
    }


    @SuppressLint("SetTextI18n")
    fun initView() {
        view_orderuppass_textLL.visible()

        view_orderuppass_orderType.text = "跨城订单"

        // Only state 6 shows the police button and its divider.
        if (orderBeanUtils.state == 6) {
            view_oderBButton_line2.visible()
            view_oderBButton_text3LL.visible()
        }

        // A non-zero useCarType adds a contact line. For example, empty linkMan with linkPhone 138
        // gives only the phone part; a name adds both parts.
        if (orderBeanUtils.useCarType != 0) {
            view_car_link.visible()
            if (orderBeanUtils.linkMan.isNullOrEmpty())
                view_car_link.text = "乘车人电话 ${orderBeanUtils.linkPhone}"
            else {
                view_car_link.text = "乘车人 ${orderBeanUtils.linkMan}" +
                        "   乘车人电话 ${orderBeanUtils.linkPhone}"
            }
        }

        // States 3 to 6 each get their own text and button layout. Any other state keeps the
        // layout defaults but still fills the driver and car info below.
        if (orderBeanUtils.state == 3) {
            val startTime = orderBeanUtils.ridingTime.toTime("MM月dd日 HH:mm")

            view_orderuppass_hint.text = "行程将与$startTime 开始"
            view_orderuppass_text.text = "请与司机联系确认具体出发时间。"
            view_orderuppass_text1.text = ""
            view_orderuppass_text2.text = ""
            view_orderuppass_text3.text = ""
            view_orderuppass_text4.text = ""
            view_oderBButton_textLL.visible()
            view_oderBButton_text1LL.visible()
            view_oderBButton_text2LL.visible()
            view_oderBButton_line.visible()
            view_oderBButton_line1.visible()

            // Only state 3 shows view_order_type; states 4 to 6 hide it.
            view_order_type.visible()

        } else if (orderBeanUtils.state == 4) {
            view_orderuppass_hint.text = "司机正在前往上车点"
            view_orderuppass_text.text = "请您前往"
            view_orderuppass_text1.text = "${orderBeanUtils.depAddress}"
            view_orderuppass_text2.text = "等候"
            view_orderuppass_text3.text = ""
            view_orderuppass_text4.text = ""
            view_oderBButton_textLL.visible()
            view_oderBButton_text1LL.visible()
            view_oderBButton_text2LL.visible()
            view_oderBButton_line.visible()
            view_oderBButton_line1.visible()

            view_order_type.gone()

        } else if (orderBeanUtils.state == 5) {
            view_orderuppass_hint.text = "司机已到达上车点"
            view_orderuppass_text.text = "请您尽快前往"
            view_orderuppass_text1.text = "${orderBeanUtils.depAddress}"
            view_orderuppass_text2.text = "上车"
            view_orderuppass_text3.text = ""
            view_orderuppass_text4.text = ""
            view_oderBButton_textLL.visible()
            view_oderBButton_text1LL.visible()
            view_oderBButton_text2LL.visible()
            view_oderBButton_line.visible()
            view_oderBButton_line1.visible()

            view_order_type.gone()

        } else if (orderBeanUtils.state == 6) {
            view_orderuppass_hint.text = "正在前往目的地"
            // In state 6 the instruction lines are hidden rather than blanked. Cancel and its
            // divider are hidden too, leaving call-driver and service.
            view_orderuppass_text.gone()
            view_orderuppass_text1.gone()
            view_orderuppass_text2.gone()
            view_orderuppass_text3.gone()
            view_orderuppass_text4.gone()
            view_oderBButton_textLL.visible()
            view_oderBButton_text1LL.visible()
            view_oderBButton_text2LL.gone()
            view_oderBButton_line.gone()
            view_oderBButton_line1.visible()

            view_order_type.gone()
        }

        view_car_seat.visible()

        // The seat header always uses the intercity car image, whatever the state.
        ac_selectseat_headcar.background =
            ResourcesCompat.getDrawable(resources, R.mipmap.ac_selectseat_inter_car_icon, null)

        view_cancelfee_car_id.text = "${orderBeanUtils.vehicleNo}"
        view_car_color.text = orderBeanUtils.model + "·" + orderBeanUtils.color

        val startTime = orderBeanUtils.ridingTime.toTime("MM月dd日 HH:mm")

        var driverOrderSum = ""
        // A null or empty count leaves only a trailing space after the name. For example, "12"
        // becomes "Name 12单".
        if (!orderBeanUtils.driverOrderSum.isNullOrEmpty())
            driverOrderSum = orderBeanUtils.driverOrderSum + "单"

        view_car_dname.text = orderBeanUtils.driverName + " " + driverOrderSum

        view_cancelfee_head.setImageURI(orderBeanUtils.avatar)
    }

    /**
     * Because the subscription is sticky, the last OrderKmTime posted before registration is
     * delivered as well. It then runs on the main thread so views can be touched.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun accepted(bean: OrderKmTime) {
        // The three TextViews are looked up inside the bottom title container on every event.
        val view = view_order_bottomtitle.findViewById<TextView>(R.id.view_scroller_title2)
        val view1 = view_order_bottomtitle.findViewById<TextView>(R.id.view_scroller_title4)
        val view2 = view_order_bottomtitle.findViewById<TextView>(R.id.view_scroller_title6)



        // State 5 shows the "arrived" text as in initView, and states 3 and 4 show the "driver on
        // the way" text that initView uses for 4.
        if (orderBeanUtils.state == 5) {
            view.text = "司机已到达上车点"
            view_orderuppass_text.text = "请您尽快前往"
            view1.text = "${orderBeanUtils.depAddress}"
            view_orderuppass_text2.text = "上车"
            view2.text = ""
            view_orderuppass_text4.text = ""

        } else if (orderBeanUtils.state == 3 || orderBeanUtils.state == 4) {
            view.text = "司机正在前往您的上车点"
            view_orderuppass_text.text = "请您尽快前往"
            view1.text = "${orderBeanUtils.depAddress}"
            view_orderuppass_text2.text = "等候"
            view2.text = ""
            view_orderuppass_text4.text = ""

        } else {
            // The fixed texts only need setting once; afterwards only distance and time change
            if (view.text.isNullOrEmpty() || view.text != "正在前往目的地") {
                view.text = "正在前往目的地"
                view_orderuppass_text.text = "本次行程"
                view_orderuppass_text2.text = ",约"
                view_orderuppass_text4.text = "后到达"
            }
            view1.text = "${bean.distance}公里"
            view2.text = "${bean.time}分钟"
        }
    }


    /**
     * Supplies the layout whose synthetic view properties the methods above use.
     */
    override fun contentViewId(): Int {
        return R.layout.fragment_order_pickuppassenger
    }

    /**
     * Left empty: first visibility triggers no work, since all setup happens in initAcCreated.
     */
    override fun onFirstVisibleToUser() {

    }

}
