/*
 * Shows the cancelled-order screen for an intercity order, filling a shared layout from the order
 * data held by InterOrderBeanUtlis.get(). initAcCreated runs initView and then initClick; both
 * look views up through requireView(), so they rely on the fragment's view already existing.
 * initView hides or shows parts of the shared layout and fills in the addresses, the creation time
 * and, for one order state, a coloured penalty line. initClick wires the three bottom buttons:
 * cancellation rules web page, customer-service call, and a new order that restarts at
 * MainActivity.
 */
package com.dalledor.passenger.ui.interOrder.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.SpanBuilder
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.ui.interOrder.run.InterOrderBeanUtlis
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class InterOrderCancelFragment : BaseFragment() {

    override fun contentViewId() = R.layout.fragment_order_cancel
    /**
     * Resolved on first access, so the order data must be loaded before initView reads addresses,
     * state, cancelMoney and createTime.
     */
    val orderBeanUtils: InterOrderBeanUtlis by lazy { InterOrderBeanUtlis.get() }

    override fun initAcCreated(savedInstanceState: Bundle?) {
        super.initAcCreated(savedInstanceState)
        initView()
        initClick()
    }

    private fun initView() {
        // The layout is shared with other order screens, so the order-type label is hidden and the
        // text block is shown here.
        requireView().findViewById<TextView>(R.id.view_orderuppass_orderType).gone()
        requireView().findViewById<LinearLayout>(R.id.view_orderuppass_textLL).visible()

        requireView().findViewById<TextDrabaleView>(R.id.view_cancelfee_startAdd)
                .setText("${orderBeanUtils?.depAddress}")
        requireView().findViewById<TextDrabaleView>(R.id.view_cancelfee_endAdd)
                .setText("${orderBeanUtils?.destAddress}")

        orderBeanUtils?.let {
            // The penalty line is only built when state is 15; in any other state the money view
            // keeps the text the layout gives it.
            if (it.state == 15) {
                val statrStr = "本次订单为有责取消，已支付违约金"
                val endStr = "元。"
                val text = "$statrStr${it.cancelMoney}$endStr"
                // Three colour ranges split the text. With the 16-character prefix, cancelMoney
                // 5.0 and the 2-character suffix, the text has 21 characters: 0–16 uses color_66,
                // 16–19 (the amount) uses color_read, and 19–21 uses color_66. The ranges come
                // from the text's real length, so they work for any amount.
                val spannableBuilder = SpanBuilder(text)
                        .color(requireContext(), 0, statrStr.length, R.color.color_66)
                        .color(requireContext(), statrStr.length, text.length - endStr.length, R.color.color_read)
                        .color(requireContext(), text.length - endStr.length, text.length, R.color.color_66)
                requireView().findViewById<TextView>(R.id.view_orderuppass_money).setText(spannableBuilder.build())
            }
        }

        requireView().findViewById<TextView>(R.id.view_orderuppass_hint).setText("订单已取消！")
        requireView().findViewById<TextView>(R.id.view_orderuppass_text).setText("我们将继续努力，为您创造更好的出行环境！")
        requireView().findViewById<TextView>(R.id.view_orderuppass_text2).setText("")


        // createTime is formatted with the pattern shown and then followed by the intercity label.
        requireView().findViewById<TextDrabaleView>(R.id.fragment_cancel_time)
                .setText("${toTime(orderBeanUtils.createTime, "yyyy年MM月dd日 HH:mm")}（跨城订单）")
        requireView().findViewById<TextDrabaleView>(R.id.view_cancelfee_startAdd)
                .setText("${orderBeanUtils.depAddress}")
        requireView().findViewById<TextDrabaleView>(R.id.view_cancelfee_endAdd)
                .setText("${orderBeanUtils.destAddress}")
        // The three bottom buttons and the two divider lines between them are made visible before
        // their labels and left-hand icons are set.
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_textLL).visible()
        requireView().findViewById<View>(R.id.view_oderBButton_line).visible()
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_text1LL).visible()
        requireView().findViewById<View>(R.id.view_oderBButton_line1).visible()
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_text2LL).visible()
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text).setText("取消规则")
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text).setDrawable(resources.getDrawable(R.mipmap.icon_rules), TextDrabaleView.DrawablePlace.LEFT)
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text1).setText("联系客服")
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text1).setDrawable(resources.getDrawable(R.mipmap.icon_service_phone), TextDrabaleView.DrawablePlace.LEFT)
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text2).setText("重新下单")
        requireView().findViewById<TextDrabaleView>(R.id.view_oderBButton_text2).setDrawable(resources.getDrawable(R.mipmap.icon_again), TextDrabaleView.DrawablePlace.LEFT)
    }

    private fun initClick() {
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_textLL).onClick {
            activity?.let { act ->
                val url = MyApplication.instance?.mAppBaseData?.interCancelRules?.let { it +
                        "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}" } ?: ""
                if (url.isNotEmpty()) {
                    // the rules page receives the login token as a query parameter
                    val token = MMKV.defaultMMKV().getString(Const.token, "") ?: ""
                    // Adds the token with "&" when the URL already has a query string and with "?"
                    // when it does not.
                    val tokenParam = if (url.contains("?")) "&token=$token" else "?token=$token"
                    AnkoInternals.internalStartActivity(act, WebViewActivity::class.java, arrayOf("url" to url + tokenParam))
                } else {
                    Toast.makeText(act, act.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_text1LL).onClick {
            // Uses the customer-service number from the app base data and falls back to the
            // service_phone string resource when it is null.
            callPhone(this@InterOrderCancelFragment,
                    MyApplication.instance?.mAppBaseData?.customerService ?: resources.getString(R.string.service_phone),
                    true, PhoneBean(PhoneTypeEnum.SERVICE_PHONE))
        }
        requireView().findViewById<LinearLayout>(R.id.view_oderBButton_text2LL).onClick {
            // Earlier activities are closed first, then MainActivity is started and this host
            // activity finishes, so going back does not return to the cancelled order.
            MyApplication.instance?.closeBeforeAc()
            AnkoInternals.internalStartActivity(requireActivity(), MainActivity::class.java, emptyArray<Pair<String, Any?>>())
            activity?.finish()
        }
    }

    /**
     * Left empty; this screen does not need to react when it first becomes visible.
     */
    override fun onFirstVisibleToUser() {

    }
}
