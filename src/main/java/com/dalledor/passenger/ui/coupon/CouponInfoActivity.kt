/*
 * Shows one coupon's details, either as a coupon the passenger can claim or as one they already
 * hold; the isGet intent extra picks the mode. onCreate sets the layout, labels the title and
 * action button, wires the click, then posts to one of two server endpoints. The matching
 * subscriber passes the returned CouponInfoBean back to initTopView and initBoottomView, which
 * fill the coupon card and the scope, date and rules section. In claim mode the button calls
 * getNext, whose subscriber closes the screen on success. In held mode it returns to MainActivity
 * and posts a MyCouPonBean event.
 */
package com.dalledor.passenger.ui.coupon

import android.os.Bundle

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.SpanBuilder
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.toTime

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.event.MyCouPonBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.main.MainActivity
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.activity_getcouponinfo.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class CouponInfoActivity : TitleActivity() {

    /**
     * Read from the launching intent on first access; if the extra is absent, the screen defaults
     * to claim mode.
     */
    val isGet by lazy {
        intent.getBooleanExtra("isGet", true)
    }
    /**
     * Coupon code sent as sysCouponCode when loading details and as sysCouponId when claiming;
     * null if the extra is missing.
     */
    val Id by lazy {
        intent.getStringExtra("Id")
    }
    /**
     * Identifies a held coupon record; only the held-mode details request uses it.
     */
    val recordId by lazy {
        intent.getStringExtra("recordId")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView and initClick, because the synthetic view properties look up
        // views in the content view.
        setContentView(R.layout.activity_getcouponinfo)
        initView()

        initClick()
        initData()
    }

    /**
     * Picks the endpoint and request key by isGet. The activity itself serves as the
     * RequestHelper, with the loading dialog and error toast both enabled.
     */
    private fun initData() {
        if (isGet) {
            Api.get().post(
                "passenger/coupon/selectSysCouponInfo",
                mapOf("sysCouponCode" to Id).toRequestBody()
            )
                .defaultScheduler()
                .subscribe(InitDataCouponSubscriber(true, this, true, this, true, this))
        } else {
            Api.get().post(
                "passenger/coupon/selectSysCouponUseInfo",
                mapOf("recordId" to recordId).toRequestBody()
            )
                .defaultScheduler()
                .subscribe(InitDataUseSubscriber(true, this, true, this, true, this))
        }
    }

    /**
     * The button label has to match the branches chosen by isGet in initData and initClick.
     */
    private fun initView() {
        tv_title.text = "优惠卷详情"
        if (isGet) {
            item_coupon_get.text = "立即领取"
        } else {
            item_coupon_get.text = "立即使用"
        }
    }

    /**
     * Fills the lower section from the loaded bean; data is null when the response carried none.
     */
    fun initBoottomView(data: CouponInfoBean?) {
        // couponRange 1, 2 and 3 each pick a specific scope label; any other value, or null data,
        // falls back to the general label.
        view_coupon_info_content_scope.text =
            when (data?.couponRange) {
                1 -> "通用优惠卷"
                2 -> "仅市内订单"
                3 -> "仅跨城订单"
                else -> "通用优惠卷"
            }

        // A zero start or end timestamp selects the day-count text built from useValidDate.
        // Otherwise both ends are formatted as yyyy.MM.dd and joined by a hyphen. Claim mode reads
        // the receive window, held mode the use window.
        if (isGet) {
            if (data?.receiveStartTime == 0L || data?.receiveEndTime == 0L)
                view_coupon_info_content_date.text = "${data.useValidDate}日内有效"
            else
                view_coupon_info_content_date.text =
                    "${data?.receiveStartTime?.toTime("yyyy.MM.dd")}-${data?.receiveEndTime?.toTime("yyyy.MM.dd")}"
        } else {
            if (data?.useStartTime == 0L || data?.useEndTime == 0L)
                view_coupon_info_content_date.text = "${data?.useValidDate}日内有效"
            else
                view_coupon_info_content_date.text =
                    "${data?.useStartTime?.toTime("yyyy.MM.dd")}-${data?.useEndTime?.toTime("yyyy.MM.dd")}"
        }

        // Each rule gets a CRLF appended, so three msg entries give three lines with a trailing
        // break; a null or empty msg leaves the rules text empty.
        var ruless = ""
        data?.msg?.forEach {
            ruless += it + "\r\n"
        }
        view_coupon_info_content_rules.text = ruless
    }

    /**
     * Fills the coupon card: deadline, scope, headline amount and type label.
     */
    fun initTopView(data: CouponInfoBean?) {
        if (isGet) {
            // Claim deadline, formatted with time of day and followed by a claim-by suffix.
            val item_valid: String = data?.receiveEndTime?.toTime("yyyy-MM-dd HH:mm") + "前领取"
            item_coupon_valid.text = item_valid
        } else {
            // Unlike the lower section, this branch uses a null use end time, not a zero one, to
            // select the remaining-validity text built from useValidDate.
            val item_valid: String =
                if (data?.useEndTime == null) "有效期剩余" + data?.useValidDate else data?.useEndTime?.toTime(
                    "yyyy-MM-dd HH:mm"
                ) + "前使用"
            item_coupon_valid.text = item_valid
        }

        item_coupon_scope.text =
            when (data?.couponRange) {
                1 -> "通用优惠卷"
                2 -> "仅市内订单"
                3 -> "仅跨城订单"
                else -> "通用优惠卷"
            }
        // Each couponType sets a type label, a condition line and a large headline. Types 1 and 2
        // headline the deduction amount with a currency unit; types 3 and 4 headline the discount
        // with a discount unit. An unmatched type leaves these views as they were.
        when (data?.couponType) {
            1 -> {
                item_coupon_type.text = "满减券"
                item_coupon_info.text = "满" + "${data?.useLimitAmount}元减${data?.maxDeductionAmount}" + '元'
                val dec =
                    "${data?.maxDeductionAmount}" + '元'
                // The first span covers every character except the last at size 40, and the second
                // covers only the trailing unit at 20. For a headline like "15元" (length 3), that
                // is indices 0 to 2 and 2 to 3.
                val builder = SpanBuilder(dec)
                    .size(0, dec.length - 1, 40)
                    .size(dec.length - 1, dec.length, 20)
                item_coupon_content.text =
                    builder.build()
            }
            2 -> {
                item_coupon_type.text = "立减券"
                item_coupon_info.text = '减' + "${data?.maxDeductionAmount}" + '元'

                val dec = "${data?.maxDeductionAmount}" + '元'
                val builder = SpanBuilder(dec)
                    .size(0, dec.length - 1, 40)
                    .size(dec.length - 1, dec.length, 20)
                item_coupon_content.text =
                    builder.build()
            }
            3 -> {
                item_coupon_type.text = "满折券"
                item_coupon_info.text =
                    '满' + "${data?.useLimitAmount}元享${data?.discount}折（最高减${data?.maxDeductionAmount}元）"
                val dec = "${data?.discount}" + '折'
                val builder = SpanBuilder(dec)
                    .size(0, dec.length - 1, 40)
                    .size(dec.length - 1, dec.length, 20)
                item_coupon_content.text =
                    builder.build()
            }
            4 -> {
                item_coupon_type.text = "立折券"
                item_coupon_info.text = '享' + "${data?.discount}折" + "（最高减${data?.maxDeductionAmount}元）"

                val dec = "${data?.discount}" + '折'
                val builder = SpanBuilder(dec)
                    .size(0, dec.length - 1, 40)
                    .size(dec.length - 1, dec.length, 20)
                item_coupon_content.text =
                    builder.build()
            }
        }
        // Runs after the when, so the coupon title is what item_coupon_type finally shows; a null
        // title or null data displays the text "null".
        item_coupon_type.text = data?.couponTitle.toString()
    }

    private fun initClick() {
        // Claim mode sends the claim request. Held mode opens MainActivity, posts a MyCouPonBean
        // event on the default EventBus and closes this screen.
        item_coupon_get.onClick {
            if (isGet)
                getNext()
            else {
                startActivity<MainActivity>()
                EventBus.getDefault().post(MyCouPonBean())
                finish()
            }
        }
    }

    /**
     * Claims the coupon by Id; on success, GetNextResponseSubscriber shows a toast and finishes
     * this activity.
     */
    fun getNext() {
        Api.get().post(
            "passenger/coupon/passengerReceiveCoupons",
            mapOf("sysCouponId" to Id).toRequestBody()
        ).defaultScheduler()
            .subscribe(GetNextResponseSubscriber(true, this, true, this, true, this))
    }

}
