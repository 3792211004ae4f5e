/*
 * Drives the in-city ride panel of the home screen: a departure-time picker, start and end address
 * pickers, service entry buttons, advertisement tiles and a coupon package area. The draft order
 * state lives in CreateOrderUtils: the time, the start and end addresses, and the city-open flags.
 * The click handlers read that state, while the EventBus subscribers and onActivityResult write
 * it. Address selection and the passenger-proxy entry both go through isOrderStart, which sends
 * logged-out users to login with a sticky StartLoginBean and blocks users who have an order
 * running. Views are set up once, on first visibility, while sticky events update labels and state
 * whenever they arrive.
 */
package com.dalledor.passenger.ui.main.fragment.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater

import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible

import com.facebook.drawee.view.SimpleDraweeView
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.selectTime.SelectTimeDialog
import com.dalledor.passenger.models.AdvertisingBean
import com.dalledor.passenger.models.ClickEventBean
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.StartLoginBean
import com.dalledor.passenger.models.event.CouponPListBean
import com.dalledor.passenger.models.event.MapPoiAddressBean
import com.dalledor.passenger.models.event.OrderReTimeBean
import com.dalledor.passenger.models.event.StartSerchAddressBean
import com.dalledor.passenger.ui.callproxy.AddPassengersActivity
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.innerOrder.activity.InnerSelectAddressActivity
import com.dalledor.passenger.ui.mine.activity.CancelRulesActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.addCouponPackage
import com.dalledor.passenger.utils.createOrder.CreateOrderUtils
import com.dalledor.passenger.utils.isOwnServer
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.fragment_home_inner.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.toast

class InnerFragment : BaseFragment() {

    /**
     * Request codes for the address picker; onActivityResult matches on them to decide whether the
     * returned SearchAddressBean becomes the start or the end address.
     */
    val AC_START_ADDR = 111
    val AC_END_ADDR = 222

    /**
     * Draft order holder, created on first access and shared by the click handlers, the location
     * subscriber and onActivityResult.
     */
    val orderUtil by lazy { CreateOrderUtils.get() }

    /**
     * Holds the inner and inter ordering flags that isOrderStart checks before any address picker
     * or proxy screen opens.
     */
    var runOrderUtils: IsRunOrderUtils = IsRunOrderUtils.get()

    override fun contentViewId(): Int = R.layout.fragment_home_inner

    override fun initAcCreated(savedInstanceState: Bundle?) {
        initEventBus()
    }

    /**
     * Runs once, so view setup, the relocation request and click wiring happen on first visibility
     * rather than on creation.
     */
    override fun onFirstVisibleToUser() {

        initView()
        initData()
        initClick()

    }

    /**
     * Repeats the time-label logic of initView on every visibility change, so the label follows
     * whatever time orderUtil currently holds; a null time shows the depart-now text.
     */
    override fun onVisibleToUser() {
        if (orderUtil.time == null) {
            home_bottom_titme.text = "现在出发"
        } else {
            home_bottom_titme.text = orderUtil.time?.showText
        }
    }


    private fun initClick() {
        home_bottom_titme.onClick {
            // The dialog's choice goes to both the label and orderUtil.time. A null bean clears
            // the time and leaves the label empty.
            var dialog = SelectTimeDialog()
            val bundle = Bundle()
            bundle.putBoolean("isShowCityViwe", true)
            bundle.putInt("num", 3)
            bundle.putInt("minutes", 10)
            dialog.arguments = bundle

            dialog.setDialogListener { index: Int, bean: OrderReTimeBean? ->
                home_bottom_titme.text = bean?.showText
                orderUtil.time = bean
            }
            dialog.show(childFragmentManager, "std")

        }


        home_bottom_star.onClick {
            setStarSelectAc(AC_START_ADDR, true)
        }

        home_bottom_end.onClick {

            // The end picker opens only once a start is known, either because the location
            // subscriber marked the start city open or because a start address is set. Otherwise
            // the toast explains why, using the last isPoiType stored by initLocation.
            if (orderUtil.isStartCityOpen || orderUtil.startAddressBean != null) {
                setStarSelectAc(AC_END_ADDR, false)
            } else {
                when (orderUtil.isThisCityOpen) {
                    MapPoiAddressBean.IsPoiType.ISPOS_NOADD_ALL -> requireActivity().toast("暂无位置信息")
                    MapPoiAddressBean.IsPoiType.ISPOS_NOOPEN -> requireActivity().toast("当前区域未开通")
                    else -> requireActivity().toast("请选择出发地点")
                }
            }

        }

        home_service_proxy.onClick {

            // A result of -1 asks for login, 1 blocks because an order is running, and 2 opens the
            // passenger list in inner mode.
            when (isOrderStart()) {
                -1 -> startLogin()
                1 -> requireActivity().toast("您有正在进行中的订单")
                2 -> {
                    startActivity<AddPassengersActivity>("isInner" to true)
                }
            }
        }

        home_service_join.onClick {

            if (activity == null) return@onClick

            val appData = MyApplication.instance?.mAppBaseData

            // The subject is the constant JoinEnum.PARTNER_INVITE, which selects the
            // PARTNER_INVITE branch. The other branches build a page URL from app data plus the
            // city codes, and some of them also add the token.
            when (JoinEnum.PARTNER_INVITE) {
                JoinEnum.INNER_RULE -> {
                    var url =
                        appData?.generalRules + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                    if (url.isNotEmpty()) {
                        url += if (url.contains("?")) {
                            "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                        } else {
                            "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                        }
                        startActivity<WebViewActivity>("url" to url)
                    } else {
                        requireActivity().toast(resources.getString(R.string.html_hint))
                    }

                }
                JoinEnum.INTER_RULE -> {
                    var url =
                        appData?.interPriceRule + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                    if (url.isNotEmpty()) {
                        url += if (url.contains("?")) {
                            "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                        } else {
                            "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                        }
                        startActivity<WebViewActivity>("url" to url)
                    } else {
                        requireActivity().toast(resources.getString(R.string.html_hint))
                    }

                }
                JoinEnum.INNER_TIP -> {
                    startActivity<InnerRulesActivity>(
                        "type" to 0,
                        "cityCode" to ""
                    )
                }
                JoinEnum.INTER_CANCEL_RULE -> {
                    var url =
                        appData?.interCancelRules + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                    if (url.isNotEmpty()) {
                        url += if (url.contains("?")) {
                            "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                        } else {
                            "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                        }
                        startActivity<WebViewActivity>("url" to url)
                    } else {
                        requireActivity().toast(resources.getString(R.string.html_hint))
                    }
                }
                JoinEnum.INTER_TIP -> {//跨城小贴士

                    startActivity<InnerRulesActivity>(
                        "type" to 1,
                        "cityCode" to ""
                    )
                }
                JoinEnum.USER_AGREE -> {

                    var url =
                        appData?.userAgree + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                    // Agreement and privacy pages get the city codes but no token.
                    if (url.isNotEmpty()) {
                        startActivity<WebViewActivity>("url" to "$url")
                    } else {
                        requireActivity().toast(resources.getString(R.string.html_hint))
                    }

                }
                JoinEnum.PASSENGER_PRIVACY -> {
                    var url =
                        appData?.passengerPrivacy + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                    if (url.isNotEmpty()) {
                        startActivity<WebViewActivity>("url" to "$url")
                    } else {
                        requireActivity().toast(resources.getString(R.string.html_hint))
                    }

                }
                JoinEnum.PSSENGER_AGREE -> {
                    var url =
                        appData?.pssengerAgree + "&cityCode=${MyApplication.cityCode}&cityAreaCode=${MyApplication.adCody}"
                    if (url.isNotEmpty()) {
                        startActivity<WebViewActivity>("url" to "$url")
                    } else {
                        requireActivity().toast(resources.getString(R.string.html_hint))
                    }

                }
                JoinEnum.PARTNER_INVITE -> {

                    // Uses the invite URL as stored, with no city codes or token; a null or empty
                    // value shows the html_hint toast instead.
                    var url = appData?.parnterInvite

                    if (!url.isNullOrEmpty()) {
                        startActivity<WebViewActivity>("url" to "$url")
                    } else {
                        requireActivity().toast(resources.getString(R.string.html_hint))
                    }
                }
                JoinEnum.CANCEL_RULE -> {

                    startActivity<CancelRulesActivity>("cityCode" to "")
                }

            }
        }
    }

    private fun initData() {

        // While no open start city is known, posts the GET_ADD_INNER type itself as an event on
        // the default bus.
        if (!CreateOrderUtils.get().isStartCityOpen) {//重新定位
            EventBus.getDefault().post(MapPoiAddressBean.IsPoiType.GET_ADD_INNER)
        }


    }

    private fun initView() {
        // The proxy button is always shown. The join button appears only when an invite URL
        // exists, the same condition its PARTNER_INVITE click branch checks.
        home_service_proxy.visible()

        val appData = MyApplication.instance?.mAppBaseData

        var url = appData?.parnterInvite

        if (!url.isNullOrEmpty()) {
            home_service_join.visible()
        }

        if (orderUtil.time == null) {
            home_bottom_titme.text = "现在出发"
        } else {
            home_bottom_titme.text = orderUtil.time?.showText
        }

    }


    /**
     * 定位发生变化后回调
     */
    @SuppressLint("WrongConstant")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun initLocation(
        bean: MapPoiAddressBean
    ) {

        // isThisCityOpen is stored for every event, including types the when below ignores, so the
        // end-address toast reflects the latest location status.
        CreateOrderUtils.get().isThisCityOpen = bean.isPoiType

        when (bean.isPoiType) {
            //未开通
            MapPoiAddressBean.IsPoiType.ISPOS_NOOPEN -> {
                // Both the not-open case and the no-address case clear the start, so the end
                // picker stays locked until a start is chosen manually.
                CreateOrderUtils.get().isStartCityOpen = false
                CreateOrderUtils.get().startAddressBean = null

                home_bottom_star.text = resources.getString(R.string.start_noopen)
            }

            MapPoiAddressBean.IsPoiType.ISPOS_NOADD_ALL -> {
                CreateOrderUtils.get().isStartCityOpen = false
                CreateOrderUtils.get().startAddressBean = null

                home_bottom_star.text = resources.getString(R.string.start_address)
            }
            MapPoiAddressBean.IsPoiType.ISPOS_OKADD -> {
                // Only an event carrying a city changes state. The start address is built from the
                // whole event when a POI exists and is left null otherwise, yet the city is still
                // marked open, which unlocks the end picker.
                if (bean.cityBean != null) {
                    home_bottom_star.text = bean.poi?.title ?: resources.getString(R.string.start_address)
                    CreateOrderUtils.get().isStartCityOpen = true
                    orderUtil.startAddressBean =
                        if (bean.poi != null) SearchAddressBean(
                            bean
                        ) else null
                    log(this, "SearchAddressBean = " + orderUtil.startAddressBean)
                }
            }
            else -> {}
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed pickers leave orderUtil untouched; only RESULT_OK results are
        // applied.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AC_START_ADDR -> {
                    // Expects the picker to return a SearchAddressBean under the "data" key, since
                    // the cast to the non-null type requires one.
                    val bean = data?.getSerializableExtra("data") as SearchAddressBean
                    log(this, bean.toString())
                    orderUtil.startAddressBean = bean
                    EventBus.getDefault()
                        .post(bean)//通知地图更换选中地址

                }
                AC_END_ADDR -> {
                    val bean = data?.getSerializableExtra("data") as SearchAddressBean
                    // The end address is only stored; unlike the start, nothing is posted on the
                    // bus.
                    orderUtil.endAddressBean = bean
                }
            }

        }

    }

    /**
     * 设置出发点
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setClickMarkLocation(bean: StartSerchAddressBean) {

        // Other search types are ignored, so only inner requests open the picker here, and they
        // pass through the same login and running-order gate.
        if (bean.type == StartSerchAddressBean.Type.STARTSERCH_INNER) {
            setStarSelectAc(AC_START_ADDR, true)
        }
    }

    /**
     * 广告bean
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setAdvertising(bean: List<AdvertisingBean>) {

        log(this, "市内收到广告消息", "广告")

        // Each advertisement gets its own tile appended to home_bottom_adbLL. Inflating with
        // attachToRoot false takes layout params from the parent, while addView does the
        // attaching.
        bean.forEach { item ->

            val view = LayoutInflater.from(context).inflate(
                R.layout.view_innerf_adv,
                home_bottom_adbLL,
                false
            )

            val img = view.find<SimpleDraweeView>(R.id.head_adv)
            img.setImageURI(item.uploadImg)

            home_bottom_adbLL.addView(view)

            img.onClick {

                val bean = item as ClickEventBean

                // A link takes precedence over a phone number; with neither, the tap does nothing.
                if(!bean.activeLink.isNullOrEmpty()){
                    var url = bean.activeLink
                    url += if (!url!!.isOwnServer()) "" else if (url.contains("?")) {
                        "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                    } else {
                        "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                    }
                    requireActivity().startActivityForResult<WebViewActivity>(3001, "url" to "$url")
                }else{
                    if(!bean.activePhone.isNullOrEmpty()){
                        requireActivity().callPhone(bean.activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                    }
                }
            }

        }
    }


    /**
     * 优惠劵套餐
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setCouponPackage(bean: CouponPListBean) {
        log(this, "市内收到优惠卷套餐", "优惠卷套餐 " +  bean.data.toString())
        // Rendering is handed to addCouponPackage, which receives the event and the target view.
        addCouponPackage(bean, home_coupon_package)

    }


    /**
     * 2 可以下单
     * 1 有正在进行中的订单
     * -1 未登录
     */
    fun isOrderStart(): Int {
        // A null or empty stored token counts as logged out and returns -1 before the flags are
        // read. With a token, orderingInter true gives 1, and both flags false or null gives 2.
        if (MMKV.defaultMMKV().getString(Const.token, "").isNullOrEmpty()) {
            return -1//未登录
        }
        if (runOrderUtils.orderingInner == true || runOrderUtils.orderingInter == true) {
            return 1
        } else {
            return 2
        }
    }

    /**
     * 地址选择
     */
    fun setStarSelectAc(code: Int, isStart: Boolean) {

        // The code comes back unchanged in onActivityResult and decides whether the result sets
        // the start or the end address; isStart tells the picker which one is being chosen.
        when (isOrderStart()) {
            -1 -> startLogin()

            1 -> requireActivity().toast("您有正在进行中的订单")
            2 -> {

                startActivityForResult<InnerSelectAddressActivity>(
                    code, "isReturn" to true,
                    "isStart" to isStart, "isCallproxy" to false
                )
            }
        }

    }


    fun startLogin() {
        // Posted sticky so that a subscriber registered later still receives the login request.
        EventBus.getDefault().postSticky(StartLoginBean())
    }

}
