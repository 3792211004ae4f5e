/*
 * Shows the waiting screen for the current order held by RunOrderBeanUtils: a timer counting up
 * from the order's creation, the start and end addresses, an appointment departure line for booked
 * orders, and a spinning wait icon. initAcCreated fills the views through initView, which starts
 * the timer via initTitme, then wires two bottom buttons. One button dials customer service and
 * the other posts an OrderCancelBean on EventBus for a subscriber to act on.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.models.event.OrderCancelBean
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

class OrderWaitFragment : BaseFragment() {

    /**
     * Fetched on first access and then reused for the life of the fragment.
     */
    val orderBeanUtils by lazy { RunOrderBeanUtils.get() }


    override fun contentViewId(): Int = R.layout.fragment_order_wait


    /**
     * initView and initClick dereference view with !!, so this must run after the layout is
     * inflated or it throws.
     */
    override fun initAcCreated(savedInstanceState: Bundle?) {
        super.initAcCreated(savedInstanceState)
        initView()
        initClick()
    }

    private fun initClick() {
        view!!.findViewById<LinearLayout>(R.id.view_oderBButton_text1LL).onClick {
            // Falls back to the string resource when the application instance, its base data or
            // customerService is null.
            val customerService = MyApplication.instance?.mAppBaseData?.customerService
                ?: resources.getString(R.string.service_phone)
            callPhone(this@OrderWaitFragment, customerService, true, PhoneBean(PhoneTypeEnum.SERVICE_PHONE))
        }
        view!!.findViewById<LinearLayout>(R.id.view_oderBButton_text2LL).onClick {
            // Cancellation is only broadcast here; the fragment changes nothing itself.
            EventBus.getDefault().post(OrderCancelBean())
        }
    }

    private fun initView() {
        initTitme()
        // Only the value 1 marks an appointment order; any other value leaves the countdown view's
        // layout visibility unchanged.
        if (orderBeanUtils.isAppointmentOrder == 1) {
            visible(view!!.findViewById<TextDrabaleView>(R.id.fragment_wait_countdown))
            val orderTime = orderBeanUtils.ridingTime.toTime("MM月dd日 HH:mm")
            view!!.findViewById<TextDrabaleView>(R.id.fragment_wait_countdown).text = "预约$orderTime 出发"
        }
        view!!.findViewById<TextDrabaleView>(R.id.fragment_wait_startAdd).text = orderBeanUtils.depAddress
        view!!.findViewById<TextDrabaleView>(R.id.fragment_wait_endAdd).text = orderBeanUtils.destAddress

        // Swaps the default bottom row for the service and cancel buttons with their divider.
        gone(view!!.findViewById<LinearLayout>(R.id.view_oderBButton_textLL))//隐藏底部控制栏
        gone(view!!.findViewById<View>(R.id.view_oderBButton_line))
        visible(view!!.findViewById<LinearLayout>(R.id.view_oderBButton_text1LL))
        visible(view!!.findViewById<View>(R.id.view_oderBButton_line1))
        visible(view!!.findViewById<LinearLayout>(R.id.view_oderBButton_text2LL))
    }

    fun initTitme() {
        // Converts the wall-clock createTime into the elapsedRealtime timebase. For example,
        // elapsedRealtime 500000 and an order created 90000 ms ago give base 410000, so the
        // chronometer shows 01:30.
        val elapsedRealtime1 = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - orderBeanUtils.createTime)
        log(this, "SystemClock.elapsedRealtime() = ${SystemClock.elapsedRealtime()}  System.currentTimeMillis() = ${System.currentTimeMillis()}   orderBeanUtils.createTime = ${orderBeanUtils.createTime}")
        log(this, "elapsedRealtime1 base =$elapsedRealtime1")
        view!!.findViewById<Chronometer>(R.id.fragment_wait_time).base = elapsedRealtime1
        view!!.findViewById<Chronometer>(R.id.fragment_wait_time).format = "%s"
        view!!.findViewById<Chronometer>(R.id.fragment_wait_time).isCountDown = false
        view!!.findViewById<Chronometer>(R.id.fragment_wait_time).start()
    }


    override fun onFirstVisibleToUser() {
    }

    override fun onResume() {
        super.onResume()
        val animation = activity?.let { AnimationUtils.loadAnimation(it, R.anim.rotate) }//获取动画对象
        animation?.interpolator = LinearInterpolator()//设置匀速旋转
        // Restarted on every resume so the icon spins again after the screen returns.
        view!!.findViewById<ImageView>(R.id.fragment_wait_waittime).startAnimation(animation)
    }


}
