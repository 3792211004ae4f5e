/*
 * Builds and submits an enterprise ride order from the shared `CreateOrderUtils` state, and shows
 * its price, time and passenger. On first visibility it wires the clicks and asks the server to
 * switch to the enterprise role. Only if that succeeds does it load the balance through
 * `FirmMoneySubscriber`. The price arrives in `priceBean`, either as a sticky EventBus
 * `QueryPriceBean` or from `getPrice`. `createOrder` fetches a price first when none is held, then
 * posts the order, opens `RunOrderActivity` and finishes the host activity.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.selectTime.SelectTimeDialog
import com.dalledor.passenger.models.CreateOrderBean
import com.dalledor.passenger.models.QueryPriceBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.callproxy.AddPassengersActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderActivity
import com.dalledor.passenger.ui.innerOrder.run.RunOrderBeanUtils
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.createOrder.CreateOrderUtils
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.fragment_createorder_enterprise.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class FirmCreateOrderFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after the field initializer below, so the argument overrides the `false`
        // default. Missing arguments also give `false`.
        isCallproxy = arguments?.getBoolean("isCallproxy", false) ?: false
    }

    var isCallproxy = false
    /**
     * Stays null until `getPrice` succeeds or a sticky `QueryPriceBean` event arrives;
     * `createOrder` treats null as "fetch a price first".
     */
    var priceBean: QueryPriceBean? = null
    // request code for picking the passenger to call for
    val START_AC_ADDPASS: Int = 1001
    /**
     * Shared state holding the addresses, coordinates, chosen time and call-proxy passenger; other
     * screens may change it between visits.
     */
    var orderUtil: CreateOrderUtils = CreateOrderUtils.get()

    /**
     * Runs once. `getFirmToken` then chains to `getFirmMoney` only when a role token comes back.
     */
    override fun onFirstVisibleToUser() {
        initEventBus()
        initClick()
        getFirmToken()
    }

    /**
     * Redraws from `orderUtil` and `priceBean` every time the fragment becomes visible.
     */
    override fun onVisibleToUser() {
        setView()
    }

    private fun initClick() {
        fragment_createpersonal_time.onClick {
            val dialog = SelectTimeDialog()
            val bundle = Bundle()
            bundle.putBoolean("isShowCityViwe", true)
            bundle.putInt("num", 3)
            bundle.putInt("minutes", 10)
            dialog.arguments = bundle
            // The chosen time goes into shared `orderUtil`, the view is redrawn, and the bean is
            // re-posted on EventBus for other subscribers; `pos` is ignored.
            dialog.setDialogListener { pos, bean ->
                orderUtil.time = bean
                setView()
                EventBus.getDefault().post(bean)
            }
            dialog.show(childFragmentManager, "std")
        }

        fragment_createpersonal_next.onClick {
            createOrder()
        }

        fragment_createpersonal_proxy.onClick {
            // The result arrives in `onActivityResult` under `START_AC_ADDPASS`, which reads the
            // picked passenger from `orderUtil.callProxy`, not from the returned Intent.
            startActivityForResult(
                Intent(requireActivity(), AddPassengersActivity::class.java).apply {
                    putExtra("isSelectAddress", true)
                    putExtra("isInner", true)
                }, START_AC_ADDPASS
            )
        }
    }

    fun createOrder() {
        // Without a price, `getPrice(true)` re-enters `createOrder` once `priceBean` is set; an
        // empty price list means no order is sent.
        if (priceBean == null) {
            getPrice(true)
        } else {
            // Distance is converted km to meters and duration minutes to seconds. For example
            // "3.5" km and "12" min become 3500 and 720. Missing values become 0.
            val distance = priceBean?.distance?.toDouble() ?: 0.0
            val duration = (priceBean?.duration?.toDouble() ?: 0.0) * 60
            val d = distance * 1000
            // `toString()` on a null field yields the text "null", so absent address data is sent
            // that way. For "now" orders `ridingTime` is empty and `isAppointmentOrder` is "0",
            // otherwise "1". `linkPhone`/`linkMan` are null unless calling for someone else.
            mapOf(
                "cityId" to orderUtil.startAddressBean?.cityId.toString(),
                "cityCode" to orderUtil.startAddressBean?.adCode.toString(),
                "cityName" to orderUtil.startAddressBean?.cityName.toString(),
                "carTypeId" to priceBean?.carTypeId.toString(),
                "destCityId" to orderUtil.endAddressBean?.cityId.toString(),
                "destCityCode" to orderUtil.endAddressBean?.adCode.toString(),
                "destCityName" to orderUtil.endAddressBean?.cityName.toString(),
                "ridingTime" to if (orderUtil.time?.isThis == true) "" else parserTime(orderUtil.time?.time, "yyyy-MM-dd HH:mm").toString(),
                "depLon" to orderUtil.startLatLng.longitude.toString(),
                "depLat" to orderUtil.startLatLng.latitude.toString(),
                "destLon" to orderUtil.endLatLng.longitude.toString(),
                "destLat" to orderUtil.endLatLng.latitude.toString(),
                "depAddress" to orderUtil.startAddressBean?.addressName.toString(),
                "depDetailedAddress" to orderUtil.startAddressBean?.detailName.toString(),
                "destAddress" to orderUtil.endAddressBean?.addressName.toString(),
                "destDetailedAddress" to orderUtil.endAddressBean?.detailName.toString(),
                "expectedDuration" to duration.toInt().toString(),
                "expectedDistance" to d.toInt().toString(),
                "money" to (priceBean?.price ?: 0).toString(),
                "isAppointmentOrder" to if (orderUtil.time?.isThis == true) "0" else "1",
                "priceRuleId" to priceBean?.priceRuleId.toString(),
                "origin" to "3",
                "linkPhone" to if (isCallproxy) orderUtil.callProxy?.phone else null,
                "linkMan" to if (isCallproxy) orderUtil.callProxy?.name else null,
                "issuingPointLat" to MyApplication.lat,
                "issuingPointLon" to MyApplication.lon
            )
                .toRequestBody()
                .let { body ->
                    Api.get().postFirm("passenger/order/inner/create", body)
                }
                .defaultScheduler()
                .subscribe(object : RespSubscriber<RunOrderBean>(this, true) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(resp: Resp<RunOrderBean>?, tag: String?) {
                        val bean = resp?.data
                        // Form data is cleared before the result is checked, so it is gone even
                        // when `RunOrderBeanUtils` rejects the bean.
                        orderUtil.setDataNull()
                        // Only an accepted bean opens the running-order screen, resets the chosen
                        // time and finishes the host activity.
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

    override fun contentViewId(): Int {
        return R.layout.fragment_createorder_enterprise
    }

    fun setView() {
        // The button shows the confirm label for "now", otherwise the chosen time's `showText`
        // followed by the departure suffix.
        val releaseStr = if (orderUtil.time?.isThis == true) "确认呼叫" else "${orderUtil.time?.showText}出发"
        fragment_createpersonal_next.text = releaseStr
        val load = priceBean?.price
        fragment_createpersonal_money.text =
            if (load.isNullOrEmpty().not() && load != "null" && load?.toDouble() != 0.0 && load?.toDouble() != (-0.0)) {
                DecimalFormat("0.00").apply {
                    roundingMode = RoundingMode.HALF_DOWN
                }.format(load?.toDouble())
            } else "0.00"
        fragment_createpersonal_forecast.text = "全程${priceBean?.distance}公里，约${priceBean?.duration}分钟"
        fragment_createpersonal_showtime.text = "预计${priceBean?.arriveTime}到达"
        // Spaces are stripped from the time text. The departure suffix is added unless the text
        // already contains the "now" phrase.
        fragment_createpersonal_time.text = orderUtil.time?.showText?.replace(" ", "") +
                (if (orderUtil.time?.showText?.contains("现在出发") == true)
                    ""
                else
                    " 出发")
        // In call-proxy mode the picked passenger's phone is shown, falling back to the stored own
        // phone; otherwise the stored own phone is always shown.
        fragment_createpersonal_proxy.text =
            if (isCallproxy) orderUtil.callProxy?.phone ?: (MMKV.defaultMMKV().getString(Const.phone.toString(), "") ?: "") else (MMKV.defaultMMKV().getString(Const.phone.toString(), "") ?: "")
    }

    fun getPrice(isCreate: Boolean = false) {
        (orderUtil as CreateOrderBean).run {
            return@run Api.get().post(
                "passenger/order/inner/price/list", mapOf<String, String>(
                    "ridingTime" to if (time?.isThis == true) "" else parserTime(time?.time, "yyyy-MM-dd HH:mm").toString(),
                    "destCityId" to endAddressBean?.adCode.toString(),
                    "cityId" to startAddressBean?.cityId.toString(),
                    "depLat" to startAddressBean?.lat.toString(),
                    "depLon" to startAddressBean?.lng.toString(),
                    "destLat" to endAddressBean?.lat.toString(),
                    "destLon" to endAddressBean?.lng.toString()
                ).toRequestBody()
            )
        }
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<QueryPriceBean>>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                // Only the first list entry is used; a null or empty list leaves `priceBean`
                // unchanged and skips order creation.
                override fun onSuccess(resp: Resp<List<QueryPriceBean>>?, tag: String?) {
                    resp?.data?.let {
                        it.firstOrNull()?.let { data ->
                            val bean = resp.data?.get(0)
                            priceBean = bean
                            setView()
                            if (isCreate) {
                                createOrder()
                            }
                        }
                    }
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

            })
    }

    /**
     * Sticky main-thread subscriber, so a price posted before registration is still delivered. The
     * view is redrawn only when the money `TextView` is found.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setView(bean: QueryPriceBean) {
        priceBean = bean
        if (requireView().findViewById<TextView?>(R.id.fragment_createpersonal_money) != null) {
            setView()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This runs for any result code. `isCallproxy` becomes true whenever the proxy phone
        // differs from the stored own phone, which includes a null proxy phone.
        if (requestCode == START_AC_ADDPASS) {
            if (orderUtil.callProxy?.phone != fragment_createpersonal_proxy.text) {
                fragment_createpersonal_proxy.text = orderUtil.callProxy?.phone
            }
            isCallproxy =
                orderUtil.callProxy?.phone != (MMKV.defaultMMKV().getString(Const.phone, "")
                    ?: "")
        }
    }

    /**
     * Switches the server-side role to enterprise without error toasts. Non-null data is stored as
     * `Const.firmToken`, the order layout is shown and the balance is loaded. Null data or an
     * error shows the empty layout instead.
     */
    private fun getFirmToken() {
        (mapOf("role" to "enterprise").toRequestBody()).let { body ->
            return@let  Api.get().post("passenger/passenger/role/choose", body)
        }.defaultScheduler().subscribe(object : RespSubscriber<String>(this, true){
            override fun showToast(): Boolean {
                return false
            }

            override fun onSuccess(resp: Resp<String>?, tag: String?) {
                val data = resp?.data
                if(data==null){
                    requireView().findViewById<RelativeLayout>(R.id.fragment_createpersonal_nullLL).visible()
                    requireView().findViewById<RelativeLayout>(R.id.fragment_createpersonal_viewLL).gone()
                }else{
                    MMKV.defaultMMKV().encode(Const.firmToken, data)
                    requireView().findViewById<RelativeLayout>(R.id.fragment_createpersonal_nullLL).gone()
                    requireView().findViewById<RelativeLayout>(R.id.fragment_createpersonal_viewLL).visible()
                    getFirmMoney()
                }
            }
            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                Log.e("utils", "code = $code , msg = $msg ")
                requireView().findViewById<RelativeLayout>(R.id.fragment_createpersonal_nullLL).visible()
                requireView().findViewById<RelativeLayout>(R.id.fragment_createpersonal_viewLL).gone()

            }
        })
    }

    /**
     * Balance handling, including the toast flag, lives in `FirmMoneySubscriber`, which writes
     * into this fragment's view.
     */
    fun getFirmMoney() {
        (mapOf("role" to "enterprise").toRequestBody()).let { body ->
            return@let  Api.get().postFirm("passenger/wallet/balance/get", body)
        }.defaultScheduler().subscribe(FirmMoneySubscriber(true, this, true, this))
    }

}
