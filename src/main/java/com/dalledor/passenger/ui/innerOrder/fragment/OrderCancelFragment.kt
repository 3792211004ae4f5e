/*
 * Shows the details screen for a cancelled intra-city order and offers three follow-up actions.
 * When the host activity is created, the fragment fills its header, cancel-time line and route
 * from the object returned by RunOrderBeanUtils.get(), and then attaches click handlers. The rules
 * button opens InnerRulesActivity with the order's city code. The service button dials customer
 * service. The re-order button posts a ReOrderBean on the default EventBus and closes the host
 * activity. Both setup steps reach views through the kotlinx synthetic accessors for
 * fragment_order_cancel, so they depend on the fragment's view already existing.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Toast

import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.event.ReOrderBean
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.ui.mine.activity.CancelRulesActivity
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.fragment_order_cancel.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class OrderCancelFragment : BaseFragment() {

    /**
     * Resolved on first use, which is in initView, and then cached by lazy. Each rules click reads
     * the city code from this same instance at click time. The labels filled in initView are set
     * only once, so later changes to the object are not reflected on screen.
     */
    val orderBeanUtils by lazy { RunOrderBeanUtils.get() }

    /**
     * The base fragment inflates the layout with this id. Every synthetic view reference in this
     * class resolves against that layout.
     */
    override fun contentViewId(): Int {
        return R.layout.fragment_order_cancel
    }

    /**
     * Calls super first so the base class finishes its own setup. Only then are the views filled
     * and the listeners attached.
     */
    override fun initAcCreated(savedInstanceState: Bundle?) {
        super.initAcCreated(savedInstanceState)

        initView()

        initClick()
    }

    /**
     * Left empty: all content is filled once in initAcCreated, so the screen is not refreshed when
     * it becomes visible again.
     */
    override fun onFirstVisibleToUser() {

    }

    private fun initClick() {

        // Anko's coroutine onClick runs this block for each tap on the rules row container, not on
        // the inner text view.
        view_oderBButton_textLL.onClick {
            // Converted to a string at tap time, because it is passed as a String extra to the
            // rules activity.
            val cityCode = orderBeanUtils.cityCode.toString()

            // If the fragment is no longer attached, activity is null and the tap does nothing.
            activity?.let {

                // The cancel-rules button always opens the intra-city rules page
                val type = 4
                when (type) {
                    0 -> {

                        val jump = MyApplication.instance?.mAppBaseData?.generalRules +
                                "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (jump.isEmpty()) {
                            Toast.makeText(it, it.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        } else {
                            val tokenstr =
                                if (jump.contains("?"))
                                    "&token=" + (MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: "")
                                else
                                    "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            if (-1 == -1) {
                                AnkoInternals.internalStartActivity(
                                    it, WebViewActivity::class.java, arrayOf("url" to jump + tokenstr)
                                )
                            } else {
                                AnkoInternals.internalStartActivityForResult(
                                    it,
                                    WebViewActivity::class.java,
                                    -1,
                                    arrayOf("url" to jump + tokenstr)
                                )
                            }
                        }
                    }
                    1 -> {

                        val jump = MyApplication.instance?.mAppBaseData?.interPriceRule +
                                "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (jump.isEmpty()) {
                            Toast.makeText(it, it.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        } else {
                            val tokenstr =
                                if (jump.contains("?"))
                                    "&token=" + (MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: "")
                                else
                                    "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            if (-1 == -1) {
                                AnkoInternals.internalStartActivity(
                                    it, WebViewActivity::class.java, arrayOf("url" to jump + tokenstr)
                                )
                            } else {
                                AnkoInternals.internalStartActivityForResult(
                                    it,
                                    WebViewActivity::class.java,
                                    -1,
                                    arrayOf("url" to jump + tokenstr)
                                )
                            }
                        }
                    }
                    2 -> {
                        AnkoInternals.internalStartActivity(
                            it, InnerRulesActivity::class.java,
                            arrayOf("type" to 0, "cityCode" to cityCode)
                        )
                    }
                    3 -> {

                        val jump = MyApplication.instance?.mAppBaseData?.interCancelRules +
                                "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (jump.isEmpty()) {
                            Toast.makeText(it, it.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        } else {
                            val tokenstr =
                                if (jump.contains("?"))
                                    "&token=" + (MMKV.defaultMMKV().getString(Const.token, "")
                                        ?: "")
                                else
                                    "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                            if (-1 == -1) {
                                AnkoInternals.internalStartActivity(
                                    it, WebViewActivity::class.java, arrayOf("url" to jump + tokenstr)
                                )
                            } else {
                                AnkoInternals.internalStartActivityForResult(
                                    it,
                                    WebViewActivity::class.java,
                                    -1,
                                    arrayOf("url" to jump + tokenstr)
                                )
                            }
                        }
                    }
                    // This is the branch that runs. It opens InnerRulesActivity with the extras
                    // type 1 and cityCode, and shows no web page or toast.
                    4 -> {
                        // Anko builds an Intent from the class and puts each pair in as an extra.
                        // It then starts the activity from the host activity as its context.
                        AnkoInternals.internalStartActivity(
                            it, InnerRulesActivity::class.java,
                            arrayOf("type" to 1, "cityCode" to cityCode)
                        )
                    }

                    5 -> {

                        val jump = MyApplication.instance?.mAppBaseData?.userAgree +
                                "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (jump.isEmpty()) {
                            Toast.makeText(it, it.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        } else {
                            if (-1 == -1) {
                                AnkoInternals.internalStartActivity(
                                    it, WebViewActivity::class.java, arrayOf("url" to jump + "")
                                )
                            } else {
                                AnkoInternals.internalStartActivityForResult(
                                    it,
                                    WebViewActivity::class.java,
                                    -1,
                                    arrayOf("url" to jump + "")
                                )
                            }
                        }
                    }
                    6 -> {
                        val jump = MyApplication.instance?.mAppBaseData?.passengerPrivacy +
                                "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (jump.isEmpty()) {
                            Toast.makeText(it, it.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        } else {
                            if (-1 == -1) {
                                AnkoInternals.internalStartActivity(
                                    it, WebViewActivity::class.java, arrayOf("url" to jump + "")
                                )
                            } else {
                                AnkoInternals.internalStartActivityForResult(
                                    it,
                                    WebViewActivity::class.java,
                                    -1,
                                    arrayOf("url" to jump + "")
                                )
                            }
                        }
                    }
                    7 -> {
                        val jump = MyApplication.instance?.mAppBaseData?.pssengerAgree +
                                "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                        if (jump.isEmpty()) {
                            Toast.makeText(it, it.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        } else {
                            if (-1 == -1) {
                                AnkoInternals.internalStartActivity(
                                    it, WebViewActivity::class.java, arrayOf("url" to jump + "")
                                )
                            } else {
                                AnkoInternals.internalStartActivityForResult(
                                    it,
                                    WebViewActivity::class.java,
                                    -1,
                                    arrayOf("url" to jump + "")
                                )
                            }
                        }
                    }
                    8 -> {
                        val str = MyApplication.instance?.mAppBaseData?.parnterInvite
                        if (str.isNullOrEmpty()) {
                            Toast.makeText(it, it.resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
                        } else {
                            if (-1 == -1) {
                                AnkoInternals.internalStartActivity(
                                    it, WebViewActivity::class.java, arrayOf("url" to "" + str)
                                )
                            } else {
                                AnkoInternals.internalStartActivityForResult(
                                    it,
                                    WebViewActivity::class.java,
                                    -1,
                                    arrayOf("url" to "" + str)
                                )
                            }
                        }
                    }
                    9 -> {
                        AnkoInternals.internalStartActivity(
                            it, CancelRulesActivity::class.java,
                            arrayOf("cityCode" to cityCode)
                        )
                    }
                }
            }
        }

        // The number comes from the app's base data. It falls back to the bundled
        // R.string.service_phone when the instance, its base data or customerService is null.
        view_oderBButton_text1LL.onClick {
            callPhone(
                MyApplication.instance?.mAppBaseData?.customerService
                    ?: resources.getString(R.string.service_phone), true,
                PhoneBean(PhoneTypeEnum.SERVICE_PHONE)
            )
        }

        // Posts the re-order event first, so any subscriber can react. It then closes the screen.
        view_oderBButton_text2LL.onClick {
            EventBus.getDefault().post(ReOrderBean())
            // If the fragment is detached, the event is still posted and no activity is finished.
            activity?.finish()
        }
    }

    /**
     * The texts below are hard-coded literals rather than string resources, and this annotation
     * silences the lint warning about that.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {

        // Turns on the shared header block used by order screens. Its text lines are then
        // overwritten with the cancelled-order wording.
        view_orderuppass_textLL.visible()
        // isAppointmentOrder equal to 1 selects the appointment label. Any other value, including
        // 0 or another code, selects the real-time label.
        view_orderuppass_orderType.text = if (orderBeanUtils.isAppointmentOrder == 1)
            "市内预约单" else "市内实时单"
        view_orderuppass_orderType.gone()
        view_orderuppass_hint.text = "订单已取消！"
        view_orderuppass_text.text = "我们将继续努力，为您创造更好的出行环境！"
        view_orderuppass_text2.text = ""

        // Builds one line from the creation time and the order-type label. For example, a
        // create-time string T with isAppointmentOrder 1 gives "T （市内预约单）", and any other flag
        // value gives the real-time suffix instead.
        fragment_cancel_time.text = StringBuilder()
            .append(orderBeanUtils.getCreateTime())
            .append(" ")
            .append(if (orderBeanUtils.isAppointmentOrder == 1) "（市内预约单）" else "（市内实时单）").toString()
        // Start and destination are read once from the same order object and shown as plain text.
        view_cancelfee_startAdd.text = orderBeanUtils.depAddress.toString()
        view_cancelfee_endAdd.text = orderBeanUtils.destAddress.toString()

        // Switches on the full bottom row: three button containers with a divider line between
        // each pair.
        view_oderBButton_textLL.visible()
        view_oderBButton_line.visible()
        view_oderBButton_text1LL.visible()
        view_oderBButton_line1.visible()
        view_oderBButton_text2LL.visible()
        // Each button gets a literal label and a left-side icon through
        // TextDrabaleView.setDrawable. The click listeners from initClick are attached to the
        // surrounding containers, so changing these text views does not affect what a tap does.
        view_oderBButton_text.text = "取消规则"
        view_oderBButton_text.setDrawable(
            resources.getDrawable(R.mipmap.icon_rules),
            TextDrabaleView.DrawablePlace.LEFT
        )

        // The label and icon here belong to the container that triggers callPhone in initClick.
        view_oderBButton_text1.text = "联系客服"
        view_oderBButton_text1.setDrawable(
            resources.getDrawable(R.mipmap.icon_service_phone),
            TextDrabaleView.DrawablePlace.LEFT
        )

        // The label and icon here belong to the container that posts ReOrderBean and finishes the
        // activity.
        view_oderBButton_text2.text = "重新下单"
        view_oderBButton_text2.setDrawable(
            resources.getDrawable(R.mipmap.icon_again),
            TextDrabaleView.DrawablePlace.LEFT
        )
    }
}
