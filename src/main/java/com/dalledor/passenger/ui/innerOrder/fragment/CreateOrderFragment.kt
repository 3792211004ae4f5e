/*
 * Lets a passenger choose vehicle types for an inner order, shows the forecast price, departure
 * time, contact phone and payment type, then submits the order. When the fragment is first
 * visible, it attaches the list, requests prices and checks whether enterprise payment is
 * available. Route, coordinates, time and proxy contact come from the object returned by
 * CreateOrderUtils.get(). The fields isCallproxy, isPassPay and isOpenFirm shape the request body,
 * choose the Api method that posts it and decide how the payment tap behaves. On success the
 * returned order goes to RunOrderBeanUtils, RunOrderActivity opens and the host activity finishes.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.SelectPayTypeDialog
import com.dalledor.passenger.dialogs.selectTime.SelectTimeDialog
import com.dalledor.passenger.models.QueryPriceBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.callproxy.AddPassengersActivity
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.innerOrder.adapter.CreateOrderAdapter
import com.dalledor.passenger.ui.innerOrder.run.RunOrderActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.ui.mine.activity.CancelRulesActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.createOrder.CreateOrderUtils
import com.dalledor.passenger.utils.startWebView
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.fragment_create_order.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.toast

/**
 * 创建订单
 */
class CreateOrderFragment : BaseFragment() {

    /**
     * Request code given to startActivityForResult for AddPassengersActivity and matched again in
     * onActivityResult.
     */
    val START_AC_ADDPASS = 1001
    /**
     * Holds the route, coordinates, time and proxy contact that getPrice and createOrder read; a
     * successful createOrder clears it through setDataNull.
     */
    val orderUtils: CreateOrderUtils by lazy {
        CreateOrderUtils.get()
    }

    /**
     * Starts empty and is filled only by getPrice's setData; its selectList gates the next step
     * and supplies vehicleTypeIds.
     */
    val adapter: CreateOrderAdapter by lazy {
        CreateOrderAdapter(emptyList())
    }

    override fun contentViewId(): Int = R.layout.fragment_create_order


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read in onCreate so the flag is set before initView picks the phone source for the
        // contact label; missing arguments give false.
        isCallproxy = arguments?.getBoolean("isCallproxy", false) ?: false
    }

    /**
     * initView attaches the adapter and its listener before initData starts the requests whose
     * callbacks call adapter.setData.
     */
    override fun onFirstVisibleToUser() {
        initView()
        initData()
        initClick()
    }

    /**
     * 初始化view
     */
    private fun initView() {
        /**
         * 车型的Adapter
         */
        fm_createO_list.layoutManager = LinearLayoutManager(activity)
        fm_createO_list.adapter = adapter
        // The listener gets the clicked view and the current selection list; the rules icon opens
        // a rules page, and any other click refreshes the count and price labels.
        adapter.setThisItemClickListener { view, postion, data ->
            if (view?.id == R.id.item_createO_rules_icon) {
                // Passed as the cityCode extra to the rules activities.
                val cityId = MyApplication.cityCode
                activity?.let {
                    // every item opens the inner rules page (branch 2)
                    when (2) {
                        0 -> {
                            it.startWebView(MyApplication.instance?.mAppBaseData?.generalRules + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}")
                        }
                        1 -> {
                            it.startWebView(MyApplication.instance?.mAppBaseData?.interPriceRule + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}")
                        }
                        2 -> {
                            it.startActivity<InnerRulesActivity>("type" to 0, "cityCode" to cityId)
                        }
                        3 -> {
                            it.startWebView(MyApplication.instance?.mAppBaseData?.interCancelRules + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}")
                        }
                        4 -> {
                            it.startActivity<InnerRulesActivity>("type" to 1, "cityCode" to cityId)
                        }
                        5 -> {
                            it.startWebView(MyApplication.instance?.mAppBaseData?.userAgree + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}", isTooken = false)
                        }
                        6 -> {
                            it.startWebView(MyApplication.instance?.mAppBaseData?.passengerPrivacy + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}", isTooken = false)
                        }
                        7 -> {
                            it.startWebView(MyApplication.instance?.mAppBaseData?.pssengerAgree + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}", isTooken = false)
                        }
                        8 -> {
                            it.startWebView(MyApplication.instance?.mAppBaseData?.parnterInvite, isTooken = false)
                        }
                        9 -> {
                            it.startActivity<CancelRulesActivity>("cityCode" to cityId)
                        }
                        else -> {
                        }
                    }
                }
            } else {
                // Example: two selected items priced 30 and 45 show a size of 2 and a price of
                // 30.0~45.0.
                fm_createO_size.text = "${data.size}"
                fm_createO_money.text = getForecastPrice(data)
            }
        }
        /**
         * 右布局
         */
        fm_createO_link.text = (if (!isCallproxy)
            MMKV.defaultMMKV().getString(Const.phone, "")
                ?:"" else (orderUtils.callProxy?.phone)) +">"
        // Shows whatever time orderUtils held when the view was first built.
        fm_createO_time.text = "${orderUtils.time?.showText}>"
    }


    /**
     * 初始化数据
     */
    private fun initData() {
        // Both requests start together and neither waits for the other, so isOpenFirm can still be
        // null when the pay label is tapped.
        getPrice()
        getFirm()
    }

    /**
     * 初始化回调事件
     */
    private fun initClick() {
        //选择出发时间
        fm_createO_time.onClick {
            // The chosen time is stored in orderUtils.time and later feeds ridingTime and
            // isAppointmentOrder; getPrice is not rerun, so the listed prices keep the time used
            // at first load.
            val std = SelectTimeDialog().apply {
                val bundle = Bundle()
                bundle.putBoolean("isShowCityViwe", true)
                bundle.putInt("num", 3)
                bundle.putInt("minutes", 10)
                arguments = bundle
                // Spaces are stripped from showText; if the text contains 现在出发 only > is appended,
                // otherwise 出发> is appended.
                dialogListener = { code, time ->
                    orderUtils.time = time
                    this@CreateOrderFragment.fm_createO_time.text = "${orderUtils.time?.showText?.replace(" ", "")}${if (orderUtils.time?.showText?.contains("现在出发") == true) ">" else "出发>"}"
                }
            }
            std.show(childFragmentManager, "std")
        }
        //个人Or企业
        fm_createO_pay.onClick {
            // null means getFirm has not answered yet, so the tap requests again and shows a wait
            // toast; true opens the dialog; false, set on an error or null data, shows the
            // not-opened toast.
            if(isOpenFirm == null){
                getFirm()
                toast("正在获取账号数据")
            } else if (isOpenFirm == true) {
                val std = SelectPayTypeDialog().apply {
                    val bundle = Bundle()
                    // The current choice is passed so the dialog reflects it; a null isPass result
                    // is treated as enterprise payment.
                    bundle.putBoolean("isPass", isPassPay)
                    arguments = bundle
                    dialogListener = { code, isPass ->
                        if (isPass==true) {
                            this@CreateOrderFragment.fm_createO_pay.text = "个人支付>"
                        } else {
                            this@CreateOrderFragment.fm_createO_pay.text = "企业支付>"
                        }
                        isPassPay = isPass == true
                    }
                }
                std.show(childFragmentManager, "std")
            } else {
                toast("当前账号暂未开通企业支付")
            }

        }

        //添加联系人
        fm_createO_link.onClick {
            // The result comes back to onActivityResult under START_AC_ADDPASS.
            startActivityForResult<AddPassengersActivity>(START_AC_ADDPASS, "isSelectAddress" to true, "isInner" to true)
        }

        //下一步
        fm_createO_next.onClick {

            // A null or empty selection blocks submission.
            if (adapter.selectList.isNullOrEmpty()) {
                toast("请选择您所要乘坐车的类型")
            } else {
                createOrder()
            }
        }
    }

    /**
     * 创建订单
     */
    fun createOrder() {
        // Joins the selected carTypeIds with commas, for example ids 3 and 7 give 3,7; a null item
        // adds the text null.
        var es = ""
        for (es0 in adapter.selectList) {
            if (es.isEmpty()) {
                es += "${es0?.carTypeId}"
            } else {
                es += ",${es0?.carTypeId}"
            }
        }

        // An immediate ride sends an empty ridingTime; a booked ride sends it formatted as
        // yyyy-MM-dd HH:mm.
        val time = if (orderUtils.time?.isThis == true) "" else "${parserTime(orderUtils.time?.time, "yyyy-MM-dd HH:mm")}"
        // Contact name and phone are sent only for a proxy order; otherwise both map entries are
        // null.
        val phone =
            if (isCallproxy) orderUtils.callProxy?.phone else null
        val name = if (isCallproxy) orderUtils.callProxy?.name else null
        // String templates turn a missing address field into the text null; passengerRole follows
        // isPassPay, and isAppointmentOrder is 0 for an immediate ride, 1 otherwise.
        val map = mapOf(
                "vehicleTypeIds" to es,
                "passengerRole" to if (isPassPay) "passenger" else "enterprise",
                "cityId" to "${orderUtils.startAddressBean?.cityId}",
                "cityCode" to "${orderUtils.startAddressBean?.adCode}",
                "cityName" to "${orderUtils.startAddressBean?.cityName}",
                "destCityId" to "${orderUtils.endAddressBean?.cityId}",
                "destCityCode" to "${orderUtils.endAddressBean?.adCode}",
                "destCityName" to "${orderUtils.endAddressBean?.cityName}",
                "ridingTime" to time,
                "depLon" to "${orderUtils.startLatLng.longitude}",
                "depLat" to "${orderUtils.startLatLng.latitude}",
                "destLon" to "${orderUtils.endLatLng.longitude}",
                "destLat" to "${orderUtils.endLatLng.latitude}",
                "depAddress" to "${orderUtils.startAddressBean?.addressName}",
                "depDetailedAddress" to "${orderUtils.startAddressBean?.detailName}",
                "destAddress" to "${orderUtils.endAddressBean?.addressName}",
                "destDetailedAddress" to "${orderUtils.endAddressBean?.detailName}",
                "isAppointmentOrder" to if (orderUtils.time?.isThis == true) "0" else "1",
                "origin" to "3",
                "linkPhone" to phone,
                "linkMan" to name,
                "issuingPointLat" to MyApplication.lat,
                "issuingPointLon" to MyApplication.lon
        )
        // Both branches post the same path and body; personal payment uses post, enterprise
        // payment uses postFirm, and both handle the response the same way.
        if (isPassPay) {
            //个人支付
            Api.get()
                    .post("passenger/order/inner/create", map.toRequestBody())
                    .defaultScheduler().subscribe(object : RespSubscriber<RunOrderBean>(this, true) {
                        // After the base handling the error is only logged under the tag utils;
                        // the selection stays, so the user can tap next again.
                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = $code , msg = $msg ")
                        }

                        override fun onSuccess(t: Resp<RunOrderBean?>?, msg: String?) {
                            val bean = t?.data
                            // orderUtils is cleared before setData is checked, so when setData
                            // returns false the page stays open with its route data already
                            // cleared.
                            orderUtils.setDataNull()
                            if (RunOrderBeanUtils.get().setData(bean)) {
                                startActivity<RunOrderActivity>()
                                // The time is reset after the running-order page starts, and the
                                // host activity finishes, so going back does not return to this
                                // form.
                                orderUtils.time = null
                                activity?.finish()
                            }
                        }

                        override fun showToast(): Boolean = true
                    })
        } else {

            //企业支付
            Api.get()
                    .postFirm("passenger/order/inner/create", map.toRequestBody())
                    .defaultScheduler().subscribe(object : RespSubscriber<RunOrderBean>(this, true) {
                        // Same handling as the personal-payment error path.
                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = $code , msg = $msg ")
                        }

                        // Same sequence as the personal branch: clear orderUtils, hand the bean to
                        // RunOrderBeanUtils, then open the run page and finish.
                        override fun onSuccess(t: Resp<RunOrderBean?>?, msg: String?) {
                            val bean = t?.data
                            orderUtils.setDataNull()
                            if (RunOrderBeanUtils.get().setData(bean)) {
                                startActivity<RunOrderActivity>()
                                orderUtils.time = null
                                activity?.finish()
                            }

                        }

                        override fun showToast(): Boolean = true
                    })
        }

    }


    /**
     * 获取价格
     */
    fun getPrice() {
        // The price query takes coordinates from startAddressBean and endAddressBean lat/lng,
        // while createOrder uses startLatLng and endLatLng; destCityId is filled from
        // endAddressBean.adCode.
        Api.get().post("passenger/order/inner/price/list",
                mapOf("ridingTime" to if (orderUtils.time?.isThis == true) "" else "${parserTime(orderUtils.time?.time, "yyyy-MM-dd HH:mm")}",
                        "destCityId" to "${orderUtils.endAddressBean?.adCode}",
                        "cityId" to "${orderUtils.startAddressBean?.cityId}",
                        "depLat" to "${orderUtils.startAddressBean?.lat}",
                        "depLon" to "${orderUtils.startAddressBean?.lng}",
                        "destLat" to "${orderUtils.endAddressBean?.lat}",
                        "destLon" to "${orderUtils.endAddressBean?.lng}").toRequestBody())
                .defaultScheduler().subscribe(object : RespSubscriber<List<QueryPriceBean>>(this, true) {
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    override fun onSuccess(t: Resp<List<QueryPriceBean>?>?, msg: String?) {
                        val bean = t?.data
                        // A null or empty list leaves the adapter and the coupon label unchanged.
                        if (bean == null || bean.isEmpty()) {

                        }else{
                            adapter.setData(bean)
                            // Only the first coupon of the first bean is shown, and the label is
                            // made visible only in that case.
                            if(!bean.isNullOrEmpty() && !bean[0]?.couponList.isNullOrEmpty()){
                                fm_createO_coupon.text = bean[0]?.couponList?.get(0)?.couponTitle
                                fm_createO_coupon.visible()
                            }
                        }

                    }

                    override fun showToast(): Boolean = true
                })
    }

    /**
     * Returns "0" for an empty list, the single price string unchanged for one item, and min~max
     * as doubles for several items.
     */
    fun getForecastPrice(list: ArrayList<QueryPriceBean>): String {
        var result = "0"

        if (list.isEmpty()) {

        } else if (list.size == 1) {
            result = list[0]?.price ?: "0"
        } else {
            var min: Double? = null
            var max: Double? = null
            for (bean in list) {
                var p = bean?.price?.toDouble() ?: 0.0
                // The first item seeds both min and max, so the later comparisons always have a
                // value.
                if (min == null) {
                    min = p
                }
                if (max == null) {
                    max = p
                }
                if (min!! > p) {
                    min = p
                }
                if (max!! < p) {
                    max = p
                }
            }
            result = "$min~$max"
        }
        return result
    }


    /**
     * Set from arguments in onCreate and recomputed each time AddPassengersActivity returns.
     */
    var isCallproxy = false

    /**
     * true means personal payment: createOrder uses post with passengerRole passenger; false uses
     * postFirm with enterprise.
     */
    var isPassPay = true

    /**
     * Three states: null until getFirm answers, true when a token was returned, false on error or
     * null data.
     */
    var isOpenFirm:Boolean? = null

    /**
     * 回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so this runs on any return from AddPassengersActivity,
        // including a cancel.
        when (requestCode) {
            START_AC_ADDPASS -> {
                // The label changes only when the proxy phone is non-empty.
                if (!orderUtils.callProxy?.phone.isNullOrEmpty() && orderUtils.callProxy?.phone != fm_createO_link.text) {
                    fm_createO_link.text = "${orderUtils.callProxy?.phone}>"
                }
                // true whenever the proxy phone differs from the stored own phone; a null proxy
                // phone also counts as different.
                isCallproxy = orderUtils.callProxy?.phone != (MMKV.defaultMMKV().getString(Const.phone, "") ?: "")
            }
            else -> {

            }
        }
    }

    /**
     * 获取企业的token
     */
    fun getFirm(){
        // Asks for the enterprise role; a non-null returned string is stored in MMKV under
        // Const.firmToken, and showToast returns false for this request.
        Api.get().post("passenger/passenger/role/choose",
                mapOf("role" to "enterprise").toRequestBody())
                .defaultScheduler().subscribe(object : RespSubscriber<String?>(this, true) {
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        // Failure sets false, so a later payment tap shows the not-opened toast
                        // instead of requesting again.
                        isOpenFirm = false
                    }

                    override fun onSuccess(t: Resp<String?>?, msg: String?) {
                        val bean = t?.data
                        if(bean == null){
                            isOpenFirm = false
                        }else{
                            isOpenFirm = true
                            MMKV.defaultMMKV().encode(Const.firmToken,bean)
                        }
                    }

                    override fun showToast(): Boolean = false
                })
    }


}
