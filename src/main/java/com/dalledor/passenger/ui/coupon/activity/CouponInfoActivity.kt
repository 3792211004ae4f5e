/*
 * Shows one coupon's detail in a mode chosen by the launching intent: a coupon to claim or one
 * already held for use. onCreate inflates the layout, sets mode labels, wires the button and then
 * sends one POST; its subscriber passes the returned CouponInfoBean to initTopView and then
 * initBoottomView. In claim mode the button sends a second request through getNext; in use mode it
 * returns to MainActivity.
 */
package com.dalledor.passenger.ui.coupon.activity

import android.os.Bundle
import android.widget.TextView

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

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class CouponInfoActivity : TitleActivity() {
    /**
     * Sent as "sysCouponCode" when loading in claim mode, as "id" in use mode and as "sysCouponId"
     * when claiming.
     */
    val Id:String? by lazy { intent.getStringExtra("Id") }
    /**
     * A missing "isGet" extra defaults to true, so the screen opens in claim mode unless the
     * caller passes false.
     */
    val isGet:Boolean by lazy { intent.getBooleanExtra("isGet",true) }
    val recordId:String? by lazy { intent.getStringExtra("recordId") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_getcouponinfo)
        initView()
        initClick()
        initData()
    }

    /**
     * Claim mode queries by coupon code alone, while use mode also sends recordId; both responses
     * fill the same views.
     */
    private fun initData() {
        if (isGet){
            Api.get().post("passenger/coupon/selectSysCouponInfo", mapOf("sysCouponCode" to Id).toRequestBody())
                    .defaultScheduler().subscribe(CouponInfoSubscriber(true, this, true, this, true, activity = this))
        }else{
            Api.get().post("passenger/coupon/selectSysCouponUseInfo", mapOf("recordId" to recordId, "id" to Id).toRequestBody())
                    .defaultScheduler().subscribe(CouponUseInfoSubscriber(true, this, true, this, true, activity = this))

        }
    }

    private fun initView() {
        tv_title.text = "优惠券详情"
        if (isGet){
            findViewById<TextView>(R.id.item_coupon_get).text = "立即领取"
        }else{
            findViewById<TextView>(R.id.item_coupon_get).text = "立即使用"

        }
    }

    /**
     * Data may be null because the subscribers forward resp?.data unchecked. Range 2 and 3 get
     * their own labels, and 1, any other value or null all share the label of 1.
     */
    fun initBoottomView(data: CouponInfoBean?) {
        findViewById<TextView>(R.id.view_coupon_info_content_scope).text = when(data?.couponRange){
            1 -> "通用"
            2 -> "市内"
            3-> "跨城"
            else-> "通用"}
        if (isGet){
            findViewById<TextView>(R.id.view_coupon_info_title_date).text = "领取日期"
            // A zero start or end receive time selects the relative text built from useValidDate
            // days; otherwise the preformatted useDateStr is shown.
            if (data?.receiveStartTime==0L||data?.receiveEndTime==0L){
                findViewById<TextView>(R.id.view_coupon_info_content_date).text = "${data?.useValidDate}日内有效"

            }else
                findViewById<TextView>(R.id.view_coupon_info_content_date).text = "${data?.useDateStr}内有效"

        }
        else {
            findViewById<TextView>(R.id.view_coupon_info_title_date).text = "使用日期"
            findViewById<TextView>(R.id.view_coupon_info_content_date).text = "${data?.useDateStr}内有效"
        }
        // Each rule gets a trailing CRLF, so ["a","b"] becomes "a\r\nb\r\n"; a null or empty msg
        // leaves the rules view blank.
        var str = ""
        data?.msg?.forEach {
            str += "$it\r\n"

        }
        findViewById<TextView>(R.id.view_coupon_info_content_rules).text = str
    }

    fun initTopView(data: CouponInfoBean?): Unit {
        if (isGet) {
            var str: String? = null
            if (data!=null) {
                str = data.receiveEndTime.toTime("yyyy-MM-dd HH:mm")
            }
            findViewById<TextView>(R.id.item_coupon_valid).text = "$str" + "前领取"

        }else {
            var str: String? = ""
            // Null useEndTime or null data falls back to the remaining-days text; otherwise only
            // the date is formatted, unlike the claim deadline, which keeps hours and minutes.
            if (data?.useEndTime==null) {
                str = "有效期剩余" + "${data?.useValidDate}" + "天"

            } else {
                str ="${data?.useEndTime?.toTime("yyyy-MM-dd")}" + "前使用"
            }
            findViewById<TextView>(R.id.item_coupon_valid).text = str
        }
        findViewById<TextView>(R.id.item_coupon_scope).run {
            text = when(data?.couponRange){
                1 -> "通用"
                2 -> "市内"
                3-> "跨城"
                else-> "通用"
            }

        }
        findViewById<TextView>(R.id.item_coupon_rules).text = "使用规则"

        // couponType selects the label, summary and large value text: types 1, 2 and 5 show
        // maxDeductionAmount in yuan, and 3 and 4 show discount. Any other type leaves these three
        // views unchanged.
        when (data?.couponType) {
            1 -> {
                findViewById<TextView>(R.id.item_coupon_type).text = "满减券"
                findViewById<TextView>(R.id.item_coupon_info).text = "满${data?.useLimitAmount}元减${data?.maxDeductionAmount}元"
                val str = "${data?.maxDeductionAmount}元"
                // The final unit character gets size 20 and the rest size 40: "15元" has length 3,
                // so 0..2 is at 40 and 2..3 at 20.
                val span = SpanBuilder(str)
                        .size(0,str.length-1,40)
                        .size(str.length-1, str.length,20)
                        .build()
                findViewById<TextView>(R.id.item_coupon_content).text = span
            }

            2 -> {
                findViewById<TextView>(R.id.item_coupon_type).text = "立减券"
                findViewById<TextView>(R.id.item_coupon_info).text = "减${data?.maxDeductionAmount}元"

                val str = "${data?.maxDeductionAmount}元"
                val span = SpanBuilder(str)
                        .size(0,str.length-1,40)
                        .size(str.length-1, str.length,20)
                        .build()
                findViewById<TextView>(R.id.item_coupon_content).text = span
            }

            3 -> {
                findViewById<TextView>(R.id.item_coupon_type).text = "满折券"
                findViewById<TextView>(R.id.item_coupon_info).text = "满${data?.useLimitAmount}元享${data?.discount}折（最高减${data?.maxDeductionAmount}元）"

                val str = "${data?.discount}折"
                val span = SpanBuilder(str)
                        .size(0,str.length-1,40)
                        .size(str.length-1, str.length,20)
                        .build()
                findViewById<TextView>(R.id.item_coupon_content).text = span
            }

            4 -> {
                findViewById<TextView>(R.id.item_coupon_type).text = "立折券"
                findViewById<TextView>(R.id.item_coupon_info).text = "享${data?.discount}折（最高减${data?.maxDeductionAmount}元）"
                val str = "${data?.discount}折"
                val span = SpanBuilder(str)
                        .size(0,str.length-1,40)
                        .size(str.length-1, str.length,20)
                        .build()
                findViewById<TextView>(R.id.item_coupon_content).text = span
            }

            5 -> {
                findViewById<TextView>(R.id.item_coupon_type).text = "免单券"
                findViewById<TextView>(R.id.item_coupon_info).text = "最高减免${data?.maxDeductionAmount}元"
                val str = "${data?.maxDeductionAmount}元"
                val span = SpanBuilder(str)
                        .size(0,str.length-1,40)
                        .size(str.length-1, str.length,20)
                        .build()
                findViewById<TextView>(R.id.item_coupon_content).text = span
            }
        }
        // The coupon title finally replaces the type label set above
        findViewById<TextView>(R.id.item_coupon_type).text=data?.couponTitle.toString()
    }

    /**
     * In use mode the button starts MainActivity, posts MyCouPonBean on the default EventBus and
     * then finishes this screen.
     */
    private fun initClick() {
        findViewById<TextView>(R.id.item_coupon_get).onClick {
            if (isGet)getNext()
            else{
                startActivity<MainActivity>()
                EventBus.getDefault().post(MyCouPonBean())
                finish()
            }
        }
    }



    /**
     * On success CouponReceiveSubscriber shows a toast and finishes this activity, so the detail
     * is not reloaded after a claim.
     */
    fun getNext() {
        Api.get().post("passenger/coupon/passengerReceiveCoupons", mapOf("sysCouponId" to Id).toRequestBody())
                .defaultScheduler().subscribe(CouponReceiveSubscriber(true, this, true, this, true, activity = this))
    }

}
