/*
 * Shows a cross-city route's vehicle and seat map, lets the passenger pick seats, asks the server
 * which coupons apply, and places the seat order. Each seat click recomputes the total in money
 * and the comma-joined seat string, then calls initData, whose reply stores couponData and drives
 * setCouponView. The coupon dialog sends its choice back through setCouponView into couponInfo,
 * and next posts seat and couponInfo as the order. When isAlone is true, every seat not in state 9
 * is preselected and the total comes from carInfo.basePrice instead of per-seat sums.
 */
package com.dalledor.passenger.ui.interOrder.activity

import android.os.Bundle
import android.util.Log
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.NumberCalculateUtil
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.bumptech.glide.Glide
import com.example.chooseseatlibrary.widge.SeatView
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CarInfoBean
import com.dalledor.passenger.models.CouponInterSelectBean
import com.dalledor.passenger.models.InterCouponPriceBean
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RouterInfo
import com.dalledor.passenger.models.SeatDataBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.dialog.CouponInterSelectDialog
import com.dalledor.passenger.utils.createOrder.CreateInterOrderUtils
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.activity_selectshort.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 跨城选择座位页
 */
class InterSelectSeatActivity : TitleActivity() {

    /**
     * These intent extras are read once, on first access, so the starting screen must put
     * "RouterInfo", "isAlone" and "price" into the intent before launch.
     */
    val routerInfo: RouterInfo? by lazy { intent.getSerializableExtra("RouterInfo") as RouterInfo }
    val isAlone: Boolean? by lazy { intent.getBooleanExtra("isAlone", false) }
    val carInfo: CarInfoBean? by lazy { intent.getParcelableExtra<CarInfoBean>("price") }
    /**
     * Shared order helper that holds the start and end addresses and the call-proxy contact; this
     * page reads them and clears them with setDataNull after a successful order.
     */
    val utils: CreateInterOrderUtils by lazy { CreateInterOrderUtils.get() }
    /**
     * The lookup is lazy and runs against the inflated layout, so head_seat must not be touched
     * before setContentView in onCreate.
     */
    val head_seat: SeatView<SeatDataBean> by lazy { activity_selectshort_short.findViewById<SeatView<SeatDataBean>>(R.id.head_seat) }
    /**
     * Running total in yuan for the selected seats; the coupon dialog receives it, and it is shown
     * when no coupon is applied.
     */
    var money = 0.0
    var couponData: InterCouponPriceBean? = null
    var couponInfo: CouponInterSelectBean? = null
    var seat: String = "" //选择的座位，逗号分隔

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selectshort)
        initView()
        initClick()
        // In whole-car mode initView has already called initData with the preselected seats, so
        // only the per-seat mode asks here, with no seat ids, to learn which coupons exist.
        if (isAlone == false) initData()
    }

    private fun initClick() {
        activity_selectshort_next.onClick {
            next()
        }
        activity_selectshort_selectCoupon.onClick {
            // The coupon dialog needs seat ids and a total, so it is blocked until at least one
            // seat is chosen.
            if (seat.isEmpty()) {
                Toast.makeText(this@InterSelectSeatActivity, "请先选择座位", Toast.LENGTH_SHORT).show()
                return@onClick
            }
            showCouponDialog()
        }

        // The total and seat string are rebuilt from head_seat.selectData on every click instead
        // of adjusted by the clicked seat, so deselecting a seat is handled the same way.
        head_seat.setClickListener { _, data ->
            val list = head_seat.getSelectData()
            money = 0.0
            seat = ""
            list.forEach {
                // A seat's edit flag decides its price: 0 adds the seat price to the base price, 1
                // subtracts it, anything else uses the base price. With base 50, a seat with edit
                // 0 and price 10 gives 60, a seat with edit 1 and price 5 gives 45, so money is
                // 105 and seat is "A1,B2".
                val money_ = when (it.edit) {
                    0 -> NumberCalculateUtil.add(routerInfo?.basePrice ?: 0.0, it.price)
                    1 -> NumberCalculateUtil.sub(routerInfo?.basePrice ?: 0.0, it.price)
                    else -> (routerInfo?.basePrice ?: 0.0)
                }
                money = NumberCalculateUtil.add(money, money_)
                seat = if (seat.isEmpty()) {
                    it.seat
                } else {
                    seat + "," + it.seat
                }
            }

            // Coupons are re-queried for every new seat set, because the applicable coupons and
            // the discount depend on the seats sent.
            initData(seat)
        }
    }

    private fun initView() {
        initLeft()
        tv_title.text = "选择座位"
        activity_selectshort_carid.text = routerInfo?.vehicleNo.toString()
        activity_selectshort_name.text =
            "${routerInfo?.driverName}|${routerInfo?.color}| ${routerInfo?.model}"
        val d = routerInfo?.basePrice.toString()
        val dd =
            if (d == "null" || d.isEmpty() || d.toDouble() == 0.toDouble() || d.toDouble() == (-0.0)
            ) {
                "0.00"
            } else {
                val df = DecimalFormat("0.00")
                //设置舍入模式
                df.roundingMode = RoundingMode.HALF_DOWN;
                df.format(d.toDouble())
            }
        activity_selectshort_price.text = "行程基础价格:${dd}元/人"
        view_cancelfee_head.setImageURI(routerInfo?.avatar.toString())
        activity_selectshort_start_name.text =
            "${utils.startAddressBean?.adName}·${utils.startAddressBean?.addressName}"
        activity_selectshort_end_name.text =
            "${utils.endAddressBean?.adName}·${utils.endAddressBean?.addressName}"

        //选中全部可用座位
        if (isAlone == true) {
            // Whole-car mode marks each seat whose state is not 9 as selected and not clickable,
            // and collects its id into seat; this must happen before setData at the end of
            // initView so the map draws these states.
            routerInfo?.seatList?.forEach {
                it.forEach { item ->
                    if (item.state != 9) {
                        item.state = 1
                        item.isClick = false
                        item.isSelected = true
                        seat =
                            if (seat.isEmpty()) {
                                item.seat
                            } else {
                                seat + "," + item.seat
                            }
                    }
                }
            }
            // In whole-car mode the shown total is the car's basePrice text, formatted like the
            // route price, not a sum of seat prices.
            activity_selectshort_money.text = carInfo?.basePrice.let {
                if (it.isNullOrEmpty() || it == "null" || it.toDouble() == 0.toDouble() || it.toDouble() == -0.0
                ) {
                    "0.00"
                } else {
                    val df = DecimalFormat("0.00")
                    //设置舍入模式
                    df.roundingMode = RoundingMode.HALF_DOWN;
                    df.format(it.toDouble())
                }
            }
            money = carInfo?.basePrice?.toDoubleOrNull() ?: 0.0
            // Because couponData is still null and seat ids are given, this request takes the
            // first-entry branch in onSuccess.
            initData(seat)
        }
        routerInfo?.seatList?.let { head_seat.setData(it) }
        Glide.with(activity_selectshort_selectCouponInage)
            .load("https://cdn.example/appImage/coupon.png")
            .into(activity_selectshort_selectCouponInage)
    }

    /**
     * Non-empty selections show the discount, the coupon count and the server's discounted total,
     * and they are kept in couponInfo. Null or empty input resets the view to the undiscounted
     * total.
     */
    fun setCouponView(data: CouponInterSelectBean? = null) {
        if (data != null && !data.selectList.isNullOrEmpty()) {
            visible(activity_selectshort_couponPrice)
            activity_selectshort_couponPrice.text = "已优惠${data.couponMoney ?: 0}元"
            activity_selectshort_selectCouponText.text = "已选择${data.selectList?.size ?: 0}张优惠卷"
            activity_selectshort_money.text = data.money
            gone(activity_selectshort_selectCouponButton)
            visible(activity_selectshort_selectCouponText)
            couponInfo = data

        } else {
            if (isAlone == true) {
                activity_selectshort_money.text =
                    carInfo?.basePrice.let {
                        if (it.isNullOrEmpty() || it == "null" || it.toDouble() == 0.toDouble() || it.toDouble() == -0.0
                        ) {
                            "0.00"
                        } else {
                            val df = DecimalFormat("0.00")
                            //设置舍入模式
                            df.roundingMode = RoundingMode.HALF_DOWN;
                            df.format(it.toDouble())
                        }
                    }
            } else {
                val d = money.toString()
                val dd =
                    if (d == "null" || d.isEmpty() || d.toDouble() == 0.toDouble() || d.toDouble() == (-0.0)
                    ) {
                        "0.00"
                    } else {
                        val df = DecimalFormat("0.00")
                        //设置舍入模式
                        df.roundingMode = RoundingMode.HALF_DOWN;
                        df.format(d.toDouble())
                    }
                activity_selectshort_money.text = dd
            }
            // The coupon button appears only when the last coupon reply listed any coupons, and
            // its text tells the passenger whether seats must be chosen first.
            if (!couponData?.sysCouponIdList.isNullOrEmpty()) {
                activity_selectshort_selectCouponButton.text =
                    if (seat.isEmpty()) "请先选择座位" else "请选择优惠卷"
                visible(activity_selectshort_selectCouponButton)
                activity_selectshort_couponPrice.text = "已优惠0.00元"
            } else {
                gone(activity_selectshort_couponPrice)
            }
            gone(activity_selectshort_selectCouponText)
            // Clearing isSelect changes the same coupon objects that showCouponDialog passes as
            // selectData, so reopening the dialog shows nothing ticked.
            couponInfo?.selectList?.forEach {
                it.isSelect = false
            }
            couponInfo = null
        }
    }

    /**
     * Posts the route, line and seat ids together with any coupon ids from the previous reply, so
     * a repeat call asks the server to price those coupons.
     */
    private fun initData(seatIds: String? = null) {
        Api.get()
            .post(
                "passenger/coupon/selectPassengerOrderOptionalCouponInter",
                mapOf(
                    "startCityCode" to carInfo?.startCityCode,
                    "endCityCode" to carInfo?.endCityCode,
                    "channel" to "2",
                    "companyId" to carInfo?.companyId,
                    "seat" to carInfo?.seat,
                    "lineId" to carInfo?.lineId,
                    "operatorId" to carInfo?.operatorId,
                    "seatIds" to seatIds,
                    "routerId" to routerInfo?.id,
                    "sysCouponIdList" to couponData?.sysCouponIdList,
                    "ridingTime" to routerInfo?.ridingTime
                ).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<InterCouponPriceBean>(this, true) {

                override fun onSuccess(resp: Resp<InterCouponPriceBean>?, msg: String?) {
                    val data = resp?.data
                    if (!data?.sysCouponIdList.isNullOrEmpty()) {
                        //第一次进入页面
                        if (couponData == null && seatIds != null && isAlone == true) {
                            couponData = data
                            initData(seatIds)
                        } else {
                            // The coupon entry is shown and couponData replaced only when the
                            // reply has company or platform coupons.
                            if (!data?.company.isNullOrEmpty()) {
                                visible(activity_selectshort_selectCoupon)
                                couponData = data
                            } else if (!data?.platform.isNullOrEmpty()) {
                                visible(activity_selectshort_selectCoupon)
                                couponData = data
                            }

                            // When the server marks coupons as checked, its chosen selection is
                            // applied; otherwise the view is reset.
                            if (data != null && data.checked) {
                                setCouponView(data.getCouponInterSelectBean())

                            } else {
                                setCouponView()
                            }
                        }

                    } else {
                        setCouponView()
                    }
                }

                // Errors from the coupon query are only logged and not shown to the passenger,
                // unlike the order request in next.
                override fun showToast(): Boolean {
                    return false
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

            })
    }

    fun next() {
        if (seat.isEmpty()) {
            Toast.makeText(this, "请选择座位", Toast.LENGTH_SHORT).show()
            return
        }

        val list = arrayListOf<Any>()
        couponInfo?.selectList?.forEach {
            // Only the ids of the coupons confirmed through setCouponView are sent; with none
            // chosen, an empty list goes out.
            list.add(it.sysCouponId)
        }

        // The contact name and phone are sent only when the helper says a proxy is booking;
        // otherwise both are null.
        Api.get()
            .post(
                "passenger/order/inter/chooseSeatNew",
                mapOf(
                    "routerId" to routerInfo?.id.toString(),
                    "lineId" to routerInfo?.lineId.toString(),
                    "seats" to seat,
                    "depLon" to utils.startAddressBean?.lng,
                    "depLat" to utils.startAddressBean?.lat,
                    "destLon" to utils.endAddressBean?.lng,
                    "destLat" to utils.endAddressBean?.lat,
                    "depAddress" to utils.startAddressBean?.addressName,
                    "destAddress" to utils.endAddressBean?.addressName,
                    "depDetailedAddress" to utils.startAddressBean?.detailName,
                    "destDetailedAddress" to utils.endAddressBean?.detailName,
                    "cityId" to routerInfo?.cityId,
                    "listCoupon" to list,
                    "linkPhone" to if (utils.isCallProxy == true) utils.callProxy?.phone else null,
                    "linkMan" to if (utils.isCallProxy == true) utils.callProxy?.name else null
                ).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<InterOrderInfoBean>(this, true) {

                override fun onSuccess(resp: Resp<InterOrderInfoBean>?, msg: String?) {
                    // The shared helper is cleared before leaving, and finish removes this page so
                    // going back from the confirmation screen does not return to seat choice.
                    utils.setDataNull()
                    val id = resp?.data?.id
                    startActivity<InterSelectSeatOkActivity>("id" to id)
                    finish()
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }
            })
    }

    fun showCouponDialog() {
        val f = CouponInterSelectDialog()
        // The dialog gets the coupon reply, the current selection, the total and the seat and
        // route ids, so it can price choices for exactly these seats.
        f.withArguments(
            "data" to couponData,
            "selectData" to couponInfo?.selectList,
            "money" to money,
            "seatIds" to seat,
            "routerId" to routerInfo?.id.toString(),
            "lineId" to carInfo?.lineId
        )
        // Whatever the dialog returns goes through setCouponView, so an empty selection resets the
        // discount display.
        f.setDialogListener { _, data ->

            setCouponView(data)

        }
        f.show(supportFragmentManager, "couponDialog")
    }

}
