/*
 * Collects a passenger's departure time, an optional contact for someone else, and coupons, then
 * quotes a price and creates an inner order. The price comes either from a sticky EventBus
 * QueryPriceBean or from the price/list request. createOrder first fetches a price when none is
 * held and is then called again from getPrice(true). Choosing coupons posts their record ids to
 * the calculation endpoint and redraws the money and discount texts. Addresses, time and proxy
 * contact are read from the shared orderUtil; the quote, chosen coupons and original price are
 * kept in fragment fields.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.SpanBuilder
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView
import com.facebook.drawee.view.SimpleDraweeView
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.selectTime.SelectTimeDialog
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.InnerCouponPriceBean
import com.dalledor.passenger.models.QueryPriceBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.callproxy.AddPassengersActivity
import com.dalledor.passenger.ui.coupon.dialog.CouponInnerSelectDialog
import com.dalledor.passenger.ui.innerOrder.run.RunOrderActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.createOrder.CreateOrderUtils
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV
import java.math.RoundingMode
import java.text.DecimalFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

class PersonalCreateOrderFragment : BaseFragment() {
    /**
     * Source of the addresses, departure time and proxy contact used by every request here;
     * createOrder calls setDataNull on it after a successful create.
     */
    var orderUtil = CreateOrderUtils.get()
    /**
     * Null until a quote arrives; while null, the coupon click and createOrder request a price
     * instead of acting.
     */
    var priceBean: QueryPriceBean? = null
    /**
     * Coupons currently chosen; passed back to the dialog as its preselection and turned into the
     * id list for the discount calculation.
     */
    var select: List<CouponInfoBean>? = null
    /**
     * Only set from the EventBus bean, and passed to the coupon dialog as "allMoney".
     */
    var money: String? = null
    /**
     * Request code that onActivityResult matches to know the passenger picker returned.
     */
    val START_AC_ADDPASS = 1001
    /**
     * When true, createOrder sends the proxy's phone and name as linkPhone and linkMan; recomputed
     * after the passenger picker returns.
     */
    var isCallproxy = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to false when the fragment was created without arguments.
        isCallproxy = arguments?.getBoolean("isCallproxy", false) ?: false
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_createorder_personal
    }

    /**
     * Registers the EventBus subscriber and the click handlers; the texts themselves are filled by
     * setView in onVisibleToUser.
     */
    override fun onFirstVisibleToUser() {
        initEventBus()
        initClick()
    }

    override fun onVisibleToUser() {
        setView()
    }

    @SuppressLint("SetTextI18n")
    private fun initClick() {
        requireView().findViewById<TextDrabaleView>(R.id.fragment_createpersonal_time).onClick {
            //弹出时间选择弹出框
            val dialog = SelectTimeDialog()
            val bundle = Bundle()
            bundle.putBoolean("isShowCityViwe", true)
            bundle.putInt("num", 3)
            bundle.putInt("minutes", 10)
            dialog.arguments = bundle
            // Stores the picked time, redraws the button and time texts, and posts the time bean
            // on EventBus for other subscribers.
            dialog.setDialogListener { _, bean ->
                orderUtil.time = bean
                setView()
                EventBus.getDefault().post(bean)
            }
            dialog.show(childFragmentManager, "std")
        }
        requireView().findViewById<TextView>(R.id.fragment_createpersonal_next).onClick {
            createOrder()
        }
        // Without a quote there is no coupon list, so the first tap only fetches the price and
        // redraws; the dialog opens on a later tap.
        requireView().findViewById<TextDrabaleView>(R.id.fragment_createpersonal_havemoney).onClick {
            if (priceBean == null) {
                getPrice(false)
            } else {
                showCouponDialog()
            }
        }
        requireView().findViewById<TextDrabaleView>(R.id.fragment_createpersonal_proxy).onClick {
            // onActivityResult ignores the result Intent and reads orderUtil.callProxy instead.
            startActivityForResult<AddPassengersActivity>(START_AC_ADDPASS, "isSelectAddress" to true, "isInner" to true)
        }
    }

    /**
     * 跑腿代金券弹框
     */
    fun showCouponDialog() {
        // The dialog receives the coupon list, the current selection, the quoted price and the
        // original price; its listener replaces select and recalculates.
        val dialog = CouponInnerSelectDialog()
        dialog.withArguments(
            "data" to priceBean?.couponList,
            "selectData" to select,
            "money" to priceBean?.price,
            "allMoney" to money
        )
        dialog.setDialogListener { _, list ->
            select = list
            getCouponPriceInfo()
        }
        dialog.show(childFragmentManager, "selectCoupon")
    }

    /**
     * 根据选择的券获取跑腿费用信息
     */
    fun getCouponPriceInfo() {
        // Null record ids are kept as null entries; an empty selection still posts, with an empty
        // list.
        val listCoupon = ArrayList<String?>()
        select?.forEach {
            listCoupon.add(it.sysCouponRecordId)
        }
        Api.get().post(
            "passenger/order/inner/calculation/cupon/amounts",
            mapOf(
                "amount" to priceBean?.price,
                "listCoupon" to listCoupon
            ).toRequestBody()
        ).defaultScheduler().subscribe(object : RespSubscriber<InnerCouponPriceBean>(this, true) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onSuccess(t: Resp<InnerCouponPriceBean>?, str: String?) {
                val data = t?.data
                // With coupons chosen, shows the discounted amount; with none, restores the quoted
                // price and a zero discount text.
                if (listCoupon.isNotEmpty()) showCouponMoney(data?.afterDiscountAmount, data?.discountAmount)
                else {
                    requireView().findViewById<TextView>(R.id.fragment_createpersonal_money).text = priceBean?.price
                    requireView().findViewById<TextView>(R.id.fragment_createpersonal_coupon).text =
                        SpanBuilder("已优惠0.00元")
                            .color(requireActivity(), 0, 3, R.color.color_33)
                            .color(requireActivity(), 3, "已优惠${data?.discountAmount}".length, R.color.color_fd8)
                            .color(requireActivity(), "已优惠${data?.discountAmount}".length, "已优惠${data?.discountAmount}元".length
                                , R.color.color_33).build()
                }
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                Log.e("utils", "code = $code , msg = $msg ")
            }
        })
    }

    /**
     * 跑腿代金券显示金额
     */
    @SuppressLint("SetTextI18n")
    fun showCouponMoney(afterDiscountAmount: String?, discountAmount: String?) {
        // Span ranges are derived from discountAmount: for "5.00" the text "已优惠5.00元" has length
        // 8, so 0–3 is color_33, 3–7 color_fd8 and 7–8 color_33.
        requireView().findViewById<TextView>(R.id.fragment_createpersonal_money).text = afterDiscountAmount
        requireView().findViewById<TextView>(R.id.fragment_createpersonal_coupon).text =
            SpanBuilder("已优惠${discountAmount}元")
                .color(requireActivity(), 0, 3, R.color.color_33)
                .color(requireActivity(), 3, "已优惠${discountAmount}".length, R.color.color_fd8)
                .color(requireActivity(), "已优惠${discountAmount}".length, "已优惠${discountAmount}元".length
                    , R.color.color_33).build()
        // The coupon text is made visible only here, so it stays hidden until some discount is
        // shown.
        requireView().findViewById<TextView>(R.id.fragment_createpersonal_coupon).visible()
    }

    /**
     * 获取价格
     * @param isCreate Boolean true 请求价格后 直接下单
     */
    fun getPrice(isCreate: Boolean = false) {
        orderUtil.apply {
            // An empty ridingTime is sent for a depart-now time (isThis true); otherwise the
            // chosen time is formatted as "yyyy-MM-dd HH:mm".
            val time = if (this.time?.isThis == true) "" else parserTime(this.time?.time, "yyyy-MM-dd HH:mm").toString()
            // String templates turn null fields into the text "null". The destination is sent by
            // its adCode here, while createOrder sends its cityId.
            Api.get().post(
                "passenger/order/inner/price/list",
                mapOf(
                    "ridingTime" to time,
                    "destCityId" to "${this.endAddressBean?.adCode}",
                    "cityId" to "${startAddressBean?.cityId}",
                    "depLat" to "${this.startAddressBean?.lat}",
                    "depLon" to "${this.startAddressBean?.lng}",
                    "destLat" to "${this.endAddressBean?.lat}",
                    "destLon" to "${this.endAddressBean?.lng}"
                ).toRequestBody()
            ).defaultScheduler().subscribe(object :
                RespSubscriber<List<QueryPriceBean>>(this@PersonalCreateOrderFragment, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(t: Resp<List<QueryPriceBean>>?, str: String?) {
                    val data = t?.data
                    // Only the first quote is used; an empty or null list leaves priceBean null,
                    // so nothing is drawn and, when isCreate, no order is made.
                    val head = data?.firstOrNull()
                    head?.apply {
                        this@PersonalCreateOrderFragment.priceBean = this
                        setView()
                        // createOrder now sees a non-null priceBean, so it goes straight to the
                        // create request rather than asking for a price again.
                        if (isCreate) createOrder()
                    }
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }
            })
        }
    }

    /**
     * 创建订单
     */
    fun createOrder() {
        // Defers creation: getPrice(true) calls createOrder again once a quote is stored.
        if (priceBean == null) {
            getPrice(true)
            return
        }
        priceBean?.apply {
            // Converts minutes to seconds and kilometres to metres, truncating: duration "12.5"
            // gives 750, distance "3.2" gives 3200; null gives 0, and a non-numeric string throws.
            val expectedDuration = ((this.duration?.toDouble() ?: 0.0) * 60).toInt()
            val expectedDistance = ((this.distance?.toDouble() ?: 0.0) * 1000).toInt()
            // Same depart-now rule as getPrice: empty ridingTime for now, formatted time
            // otherwise.
            val time = if (orderUtil.time?.isThis == true) "" else parserTime(orderUtil.time?.time, "yyyy-MM-dd HH:mm").toString()
            // Coordinates come from startLatLng and endLatLng rather than the address beans. money
            // falls back to "0", isAppointmentOrder is "0" for now and "1" otherwise, and
            // linkPhone and linkMan are null unless ordering for someone else.
            Api.get().post(
                "passenger/order/inner/create", mapOf(
                    "cityId" to "${orderUtil.startAddressBean?.cityId}",
                    "cityCode" to "${orderUtil.startAddressBean?.adCode}",
                    "cityName" to "${orderUtil.startAddressBean?.cityName}",
                    "carTypeId" to "${carTypeId}",
                    "destCityId" to "${orderUtil.endAddressBean?.cityId}",
                    "destCityCode" to "${orderUtil.endAddressBean?.adCode}",
                    "destCityName" to "${orderUtil.endAddressBean?.cityName}",
                    "ridingTime" to time,
                    "depLon" to "${orderUtil.startLatLng.longitude}",
                    "depLat" to "${orderUtil.startLatLng.latitude}",
                    "destLon" to "${orderUtil.endLatLng.longitude}",
                    "destLat" to "${orderUtil.endLatLng.latitude}",
                    "depAddress" to "${orderUtil.startAddressBean?.addressName}",
                    "depDetailedAddress" to "${orderUtil.startAddressBean?.detailName}",
                    "destAddress" to "${orderUtil.endAddressBean?.addressName}",
                    "destDetailedAddress" to "${orderUtil.endAddressBean?.detailName}",
                    "expectedDuration" to "${expectedDuration}",
                    "expectedDistance" to "${expectedDistance}",
                    "money" to (price ?: 0).toString(),
                    "isAppointmentOrder" to if (orderUtil.time?.isThis == true) "0" else "1",
                    "priceRuleId" to "${priceRuleId}",
                    "origin" to "3",
                    "linkPhone" to if (isCallproxy) orderUtil.callProxy?.phone else null,
                    "linkMan" to if (isCallproxy) orderUtil.callProxy?.name else null,
                    "issuingPointLat" to MyApplication.lat,
                    "issuingPointLon" to MyApplication.lon
                ).toRequestBody()
            ).defaultScheduler().subscribe(object : RespSubscriber<RunOrderBean>(this@PersonalCreateOrderFragment, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(t: Resp<RunOrderBean>?, str: String?) {
                    val bean = t?.data
                    // Shared order data is cleared before the result is checked; the screen
                    // changes and this activity finishes only when RunOrderBeanUtils accepts the
                    // bean.
                    orderUtil.setDataNull()
                    if (RunOrderBeanUtils.get().setData(bean)) {
                        requireActivity().startActivity<RunOrderActivity>()
                        orderUtil.time = null
                        activity?.finish()
                    }
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    fun setView() {
        // The button reads "确认呼叫" for depart-now, otherwise the chosen time's text followed by
        // "出发".
        requireView().findViewById<TextView>(R.id.fragment_createpersonal_next).text =
            if (orderUtil.time?.isThis == true) "确认呼叫" else "${orderUtil.time?.showText}出发"
        // Null, "null", empty or zero prices show "0.00"; others are formatted to two decimals
        // with HALF_DOWN, e.g. "8.5" shows "8.50". A non-numeric price throws when parsed.
        requireView().findViewById<TextView>(R.id.fragment_createpersonal_money).text =
            if (priceBean?.price == null || priceBean?.price == "null" || priceBean?.price.isNullOrEmpty() ||
                "${priceBean?.price}".toDouble() == 0.0 || "${priceBean?.price}".toDouble() == -0.0
            ) "0.00" else DecimalFormat("0.00").apply {
                roundingMode = RoundingMode.HALF_DOWN
            }.format("${priceBean?.price}".toDouble())
        // With no quote yet, the distance, duration and arrival fields render as "null".
        requireView().findViewById<TextView>(R.id.fragment_createpersonal_forecast).text =
            "全程${priceBean?.distance}公里，约${priceBean?.duration}分钟"
        requireView().findViewById<TextView>(R.id.fragment_createpersonal_showtime).text =
            "预计${priceBean?.arriveTime}到达"
        // Spaces are removed from the time text, and " 出发" is appended unless it already contains
        // "现在出发".
        requireView().findViewById<TextDrabaleView>(R.id.fragment_createpersonal_time).text =
            orderUtil.time?.showText?.replace(" ", "") + if (orderUtil.time?.showText?.contains("现在出发") == true) "" else " 出发"
        // Shows the user's own stored phone unless in proxy mode; in proxy mode, the proxy's
        // phone, falling back to the user's own.
        requireView().findViewById<TextDrabaleView>(R.id.fragment_createpersonal_proxy).text =
            (if (!isCallproxy) MMKV.defaultMMKV().getString(Const.phone.toString(), "") ?: ""
            else orderUtil.callProxy?.phone ?: MMKV.defaultMMKV().getString(Const.phone.toString(), "") ?: "")
        requireView().findViewById<SimpleDraweeView>(R.id.fragment_createpersonal_head)
            .setImageURI(MMKV.defaultMMKV().getString(Const.avatar.toString(), "") ?: "")
        requireView().findViewById<TextView>(R.id.fragment_createpersonal_userName)
            .text = MMKV.defaultMMKV().getString(Const.nickName.toString(), "") ?: ""
    }

    /**
     * Sticky, so the last posted QueryPriceBean is delivered on registration even if it was posted
     * before this fragment subscribed; handled on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setView(bean: QueryPriceBean) {
        priceBean = bean
        // Keeps the undiscounted price before any coupon changes the shown amount.
        money = bean.price
        // The looked-up TextView only gates the block; its body redraws through the fragment's
        // setView and showCouponMoney.
        requireView().findViewById<TextView>(R.id.fragment_createpersonal_money)?.apply {
            setView()
            // The discount display and selection are restored only when both afterDiscountAmount
            // and discountAmount are non-empty; select is rebuilt from coupons flagged isSelect.
            if (!bean.afterDiscountAmount.isNullOrEmpty()) {
                if (!bean.discountAmount.isNullOrEmpty()) {
                    showCouponMoney(bean.afterDiscountAmount, bean.discountAmount)
                    select = mutableListOf<CouponInfoBean>().apply {
                        bean.couponList?.forEach {
                            if (it.isSelect) add(it)
                        }
                    }
                }
            }
        }
        // The coupon entry is only ever shown here, never hidden, and only when the quote carries
        // coupons.
        if (priceBean?.couponList?.isNotEmpty() == true)
            requireView().findViewById<TextDrabaleView>(R.id.fragment_createpersonal_havemoney).visible()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            START_AC_ADDPASS -> {
                // Updates the contact text only when the proxy phone differs from what is shown.
                if (orderUtil.callProxy?.phone !=
                    requireView().findViewById<TextDrabaleView>(R.id.fragment_createpersonal_proxy).text
                ) {
                    requireView().findViewById<TextDrabaleView>(R.id.fragment_createpersonal_proxy).text =
                        orderUtil.callProxy?.phone
                }
                // Proxy mode is on whenever the proxy phone differs from the user's stored phone;
                // a null proxy phone also differs from the stored string, so it turns proxy mode
                // on.
                isCallproxy = orderUtil.callProxy?.phone != (MMKV.defaultMMKV().getString(Const.phone, "") ?: "")
            }
        }
    }
}
