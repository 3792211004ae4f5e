/*
 * Drives the intercity booking panel of the home screen. It wires the departure-time,
 * start-address, end-address and service buttons, and it reacts to EventBus messages that carry a
 * map location, coupon packages, adverts and marker taps. Shared state lives in the
 * CreateInterOrderUtils singleton held as utils. That object stores the chosen time and start
 * address, which the click handlers and the result handling read back. Every address or proxy
 * action first passes through isOrderStart, which sends users who are not logged in to login
 * through a sticky event and blocks users who have a running order.
 */
package com.dalledor.passenger.ui.main.fragment.home

import android.annotation.SuppressLint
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

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.selectTime.SelectTimeDialog
import com.dalledor.passenger.models.AdvertisingBean
import com.dalledor.passenger.models.ClickEventBean
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.StartLoginBean
import com.dalledor.passenger.models.event.CouponPListBean
import com.dalledor.passenger.models.event.MapPoiAddressBean
import com.dalledor.passenger.models.event.StartSerchAddressBean
import com.dalledor.passenger.ui.callproxy.AddPassengersActivity
import com.dalledor.passenger.ui.innerOrder.activity.InnerRulesActivity
import com.dalledor.passenger.ui.interOrder.activity.InterSelectAddressActivity
import com.dalledor.passenger.ui.interOrder.activity.InterSelectCityActivity
import com.dalledor.passenger.ui.mine.activity.CancelRulesActivity
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.addCouponPackage
import com.dalledor.passenger.utils.createOrder.CreateInterOrderUtils
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.fragment_inter.*
import kotlinx.android.synthetic.main.view_innerf_adv.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.toast

class InterFragment : BaseFragment() {
    /**
     * Request code for both start-address pickers. onActivityResult matches on it to either
     * publish the chosen start address or record it.
     */
    val AC_START_ADDR = 100//选择门牌代码
    /**
     * Request code for the end-address city picker. onActivityResult matches it but takes no
     * action for it.
     */
    val AC_END_ADDR = 101//选择门牌代码

    /**
     * Order-status holder whose orderingInter, orderingInner and listOrder values are the only
     * inputs isOrderStart reads besides the login token.
     */
    var runOrderUtils = IsRunOrderUtils.get()

    /**
     * Order builder fetched on first access. Its time and startAddressBean are written by the time
     * dialog and the location subscriber, and read by the address click flow and onActivityResult.
     */
    val utils by lazy { CreateInterOrderUtils.get() }

    override fun contentViewId(): Int {
        return R.layout.fragment_inter
    }

    override fun initAcCreated(savedInstanceState: Bundle?) {
        super.initAcCreated(savedInstanceState)
        initEventBus()
    }

    /**
     * Views are bound and listeners attached only when the fragment first becomes visible, not
     * when the activity is created, so labels reflect utils at that moment.
     */
    override fun onFirstVisibleToUser() {
        initView()
        initClick()
    }

    private fun initClick() {
        home_BI_titme.onClick {
            showTimeDialog()
        }
        home_BI_star.onClick {
            startAddressActivity(true)
        }
        home_BI_end.onClick {
            startAddressActivity(false)
        }
        home_service_proxy.onClick {
            // Same gate as the address buttons: -1 posts a login request, 1 shows a running-order
            // toast and stops, and 2 opens AddPassengersActivity with isInner set to false.
            when (isOrderStart()) {
                -1 -> startLogin()
                1 -> toast("您有正在进行中的订单")
                2 -> {//无正在进行中的订单 跳转代叫乘客界面
                    requireActivity().startActivity<AddPassengersActivity>("isInner" to false)
                }
            }
        }
        home_service_join.onClick {
            activity?.apply {
                // The when subject is the literal 8, so each tap takes the partner-invite branch
                // below.
                when (8) {
                    0 -> {
                        var data = MyApplication.instance?.mAppBaseData?.generalRules
                        data +=
                            "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                        val IS_WV = -1//调转的页面 -1
                        if (data!!.isNotEmpty()) {
                            val token = if (data.contains("?")) {
                                "&token=${MMKV.defaultMMKV().getString(
                                    Const.token,
                                    ""
                                ) ?: ""}"
                            } else {
                                "?token=${MMKV.defaultMMKV().getString(
                                    Const.token,
                                    ""
                                ) ?: ""}"
                            }
                            if (IS_WV == -1)
                                startActivity<WebViewActivity>("url" to data + token)
                            else startActivityForResult<WebViewActivity>(IS_WV, "url" to data + token)
                        } else {
                            toast(if ("".isEmpty()) resources.getString(R.string.html_hint) else "")
                        }
                    }
                    1 -> {
                        var data = MyApplication.instance?.mAppBaseData?.interPriceRule
                        data +=
                            "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                        val IS_WV = -1//调转的页面 -1
                        if (data!!.isNotEmpty()) {
                            val token = if (data.contains("?")) {
                                "&token=${MMKV.defaultMMKV().getString(
                                    Const.token,
                                    ""
                                ) ?: ""}"
                            } else {
                                "?token=${MMKV.defaultMMKV().getString(
                                    Const.token,
                                    ""
                                ) ?: ""}"
                            }
                            if (IS_WV == -1)
                                startActivity<WebViewActivity>("url" to data + token)
                            else startActivityForResult<WebViewActivity>(IS_WV, "url" to data + token)
                        } else {
                            toast(if ("".isEmpty()) resources.getString(R.string.html_hint) else "")
                        }
                    }
                    2 -> {
                        startActivity<InnerRulesActivity>("type" to 0,"cityCode" to "")
                    }
                    3 -> {
                        var data =
                            MyApplication.instance?.mAppBaseData?.interCancelRules
                        data +=
                            "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                        val IS_WV = -1//调转的页面 -1
                        if (data!!.isNotEmpty()) {
                            val token = if (data.contains("?")) {
                                "&token=${MMKV.defaultMMKV().getString(
                                    Const.token,
                                    ""
                                ) ?: ""}"
                            } else {
                                "?token=${MMKV.defaultMMKV().getString(
                                    Const.token,
                                    ""
                                ) ?: ""}"
                            }
                            if (IS_WV == -1)
                                startActivity<WebViewActivity>("url" to data + token)
                            else startActivityForResult<WebViewActivity>(IS_WV, "url" to data + token)
                        } else {
                            toast(if ("".isEmpty()) resources.getString(R.string.html_hint) else "")
                        }
                    }
                    4 -> {
                        startActivity<InnerRulesActivity>("type" to 1,"cityCode" to "")
                    }
                    5 -> {
                        var data = MyApplication.instance?.mAppBaseData?.userAgree
                        data +=
                            "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                        val IS_WV = -1//调转的页面 -1
                        if (data!!.isNotEmpty()) {
                            if (IS_WV == -1)
                                startActivity<WebViewActivity>("url" to "" + data)
                            else startActivityForResult<WebViewActivity>(IS_WV, "url" to "" + data)
                        } else {
                            toast(if ("".isEmpty()) resources.getString(R.string.html_hint) else "")
                        }
                    }
                    6 -> {
                        var data =
                            MyApplication.instance?.mAppBaseData?.passengerPrivacy
                        data +=
                            "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                        val IS_WV = -1//调转的页面 -1
                        if (data!!.isNotEmpty()) {
                            if (IS_WV == -1)
                                startActivity<WebViewActivity>("url" to "" + data)
                            else startActivityForResult<WebViewActivity>(IS_WV, "url" to "" + data)
                        } else {
                            toast(if ("".isEmpty()) resources.getString(R.string.html_hint) else "")
                        }
                    }
                    7 -> {
                        var data =
                            MyApplication.instance?.mAppBaseData?.pssengerAgree
                        data +=
                            "&cityCode=" + MyApplication.cityCode + "&cityAreaCode=" + MyApplication.adCody
                        val IS_WV = -1//调转的页面 -1
                        if (data!!.isNotEmpty()) {
                            if (IS_WV == -1)
                                startActivity<WebViewActivity>("url" to "" + data)
                            else startActivityForResult<WebViewActivity>(IS_WV, "url" to "" + data)
                        } else {
                            toast(if ("".isEmpty()) resources.getString(R.string.html_hint) else "")
                        }
                    }
                    // The partner-invite URL is opened as is, with no token appended. A null value
                    // becomes "" through the elvis operator, and then the html_hint string is
                    // shown as a toast instead. initView shows this button only when the value is
                    // non-empty.
                    8 -> {
                        val data = MyApplication.instance?.mAppBaseData?.parnterInvite ?: ""
                        val IS_WV = -1//调转的页面 -1
                        if (data.isNotEmpty()) {
                            if (IS_WV == -1)
                                startActivity<WebViewActivity>("url" to "" + data)
                            else startActivityForResult<WebViewActivity>(IS_WV, "url" to "" + data)
                        } else {
                            toast(if ("".isEmpty()) resources.getString(R.string.html_hint) else "")
                        }
                    }
                    9 -> {
                        startActivity<CancelRulesActivity>("cityCode" to "")
                    }
                }
            }
        }
    }

    private fun initView() {
        // The label is replaced only when a time was already chosen, for example through the
        // dialog. Otherwise the layout's own text stays.
        if (utils?.time != null)
            home_BI_titme.text = utils.time?.showText//展示文字
      // The proxy-call entry is shown unconditionally, while the partner entry below depends on
      // config.
      home_service_proxy.visible()//代叫乘客
        // isNullOrEmpty covers both a missing base-data object and an empty link, so either case
        // keeps the join button in its layout state.
        if (!MyApplication.instance?.mAppBaseData?.parnterInvite.isNullOrEmpty())
            home_service_join.visible()//合伙人加入

    }

    /*选择时间*/
    fun showTimeDialog() {
        val dialog = SelectTimeDialog()
        val bundle = Bundle().apply {
            putBoolean("isShowCityViwe", false)
            // "num" comes from the network config's showCreateOrderTime and falls back to 15 when
            // the config or the field is null. "minutes" is always 20, and the city view is turned
            // off.
            putInt(
                "num",
                MyApplication.instance?.networkConfigBean?.showCreateOrderTime ?: 15
            )//实时时间开关 分钟
            putInt("minutes", 20)
        }
        dialog.arguments = bundle
        // A pick updates both the label and utils.time. startAddressActivity checks utils.time
        // before it allows end-address selection.
        dialog.setDialogListener { _, it ->
            home_BI_titme.text = it?.showText//展示文字
            utils.time = it
        }
        dialog.show(childFragmentManager, "std")
    }

    //监听事件
    @SuppressLint("WrongConstant")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun initLocation(bean: MapPoiAddressBean) {
        // Delivered on the main thread and sticky, so the most recent location posted before
        // registration still arrives. Each of the three handled types rewrites the start label and
        // the builder's start address, and any other type changes nothing.
        when (bean.isPoiType) {
            MapPoiAddressBean.IsPoiType.ISPOS_OKADD_INTER -> {//获取到可用的地址
                home_BI_star.text = bean.poi?.title.toString()
                // Storing a non-null start address here makes the next start tap open
                // InterSelectAddressActivity instead of the city picker.
                utils.homeSetStartAddress(SearchAddressBean(bean))//设置信息
            }
            MapPoiAddressBean.IsPoiType.ISPOS_NOADD_ALL -> {//点击地图或者拖动地图 未拖到地址中心
                home_BI_star.text = resources.getString(R.string.start_address)
                // Clearing the start address to null sends the next start tap to the city picker
                // and makes an end tap show the choose-start toast.
                utils.homeSetStartAddress(null)
            }
            MapPoiAddressBean.IsPoiType.ISPOS_NOOPEN_INTER -> {//无可用的跨城地址
                home_BI_star.text = resources.getString(R.string.start_inter_noopen)
                utils.homeSetStartAddress(null)
            }
            else -> {}
        }

    }

    //查询用户订单
    fun isOrderStart(): Int {
        // getString is given "" as its default, and isNullOrEmpty treats a null result the same
        // way, so any missing or empty token means "not logged in" and returns -1.
        if (MMKV.defaultMMKV().getString(Const.token, "").isNullOrEmpty()) {//未登录
            return -1
        } else {
            var boolean = false
            // The intercity order list is scanned only when orderingInter is exactly true. A false
            // or null value leaves boolean false.
            if (runOrderUtils.orderingInter != true) {//无进行中的订单
            } else {
                runOrderUtils.listOrder?.forEach {//循环跨城订单 判断状态
                    // A null order or null state defaults to 2, which counts as running. For
                    // example, states [3, 1] set boolean to true, while [3, 4] leave it false.
                    if ((it?.state ?: 2) < 3) boolean = true
                }
            }
            // Either an inner-city order flag or an intercity order with state below 3 yields 1,
            // meaning an order is in progress.
            if (runOrderUtils.orderingInner == true || boolean == true) {//到了这一步 城市订单界面是有订单 查询所有订单 否则无单
                return 1
            }
        }
        // Reached only for a logged-in user with no in-progress order of either kind.
        return 2
    }

    //开启选择地址
    fun startAddressActivity(isStart: Boolean) {
        when (isOrderStart()) {
            -1 -> startLogin()
            1 -> toast("您有正在进行中的订单")
            2 -> { //无正在进行中的订单 跳转地址页面
                if (isStart) {//开始地点
                    // With no start address yet, the user first picks a city. Once a start exists,
                    // the address picker opens directly. Both use AC_START_ADDR so the result
                    // handling is shared.
                    if (utils.startAddressBean == null)//为空时 跳转城市页面逻辑
                        startActivityForResult<InterSelectCityActivity>(
                            AC_START_ADDR,
                            "isStart" to isStart
                        )
                    else startActivityForResult<InterSelectAddressActivity>(
                        AC_START_ADDR,
                        "isStart" to isStart
                    )
                } else {
                    // An end address requires a departure time first, so a missing time opens the
                    // time dialog instead of any picker.
                    if (utils.time == null) {//时间为空 弹出时间弹窗
                        showTimeDialog()
                    } else if (utils.startAddressBean != null && utils.startAddressBean?.isDataNull() != false)//已有起点 跳转城市页面
                        startActivityForResult<InterSelectCityActivity>(AC_END_ADDR
                            , "isStart" to isStart
                        )
                    else
                        toast("请先选择起点信息")
                }
            }
        }

    }

    /**
     * Dispatches on requestCode alone. resultCode and the returned Intent are not read, so the
     * same branch runs whether the picker finished or was cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            AC_START_ADDR -> {//设置新的地址信息
                // Only a result of exactly true publishes the address. Both false and a null bean
                // or null result go to addressSetrecord instead.
                if (utils?.startAddressBean?.isDataNull() == true) {
                    log(utils?.startAddressBean.toString())
                    // Posted as a normal event, not sticky, so only subscribers registered at this
                    // moment receive the start address.
                    EventBus.getDefault().post(utils?.startAddressBean)
                } else {//门牌号为空设置当前未设置
                    utils.addressSetrecord()
                }
            }
            AC_END_ADDR -> {
            }
        }
    }

    /**
     * 设置优惠卷包
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setCouponPackage(bean: CouponPListBean) {
        log("城际收到优惠卷套餐", "优惠卷套餐 ${bean.data.toString()}")
        // addCouponPackage receives the sticky package bean together with the home_coupon_package
        // container to render into.
        addCouponPackage(bean, home_coupon_package)
    }

    /**
     * 设置广告
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setAdvertising(bean: MutableList<AdvertisingBean>) {
        log("跨城收到广告消息", "广告")
        // Each delivery appends one inflated view per advert and never clears home_BI_adbLL, so
        // the number of views grows with every delivery.
        bean.forEach {
            val view = LayoutInflater.from(context).inflate(
                R.layout.view_innerf_adv,
                home_BI_adbLL, false
            )
            val img = view.head_adv
            // The image is loaded from the advert's uploadImg string through setImageURI on the
            // inflated head_adv view.
            img.setImageURI(it.uploadImg)
            home_BI_adbLL.addView(view)
            img.onClick { _ ->
                requireActivity().apply {
                    val clickBean = it as ClickEventBean
                    // Because IS_WV is 3001, the link opens through startActivityForResult on the
                    // host activity with request code 3001, not through this fragment.
                    val IS_WV = 3001
                    // An active link takes precedence. The phone number is used only when the link
                    // is null or empty, and an advert with neither does nothing on tap.
                    if (!clickBean.activeLink.isNullOrEmpty()) {//有活动链接 打开网页
                        val link = clickBean.activeLink
                        if (!link.isNullOrEmpty()) {
                            // The token is appended as a query parameter. For example, "a?b=1"
                            // becomes "a?b=1&token=T", while "a" becomes "a?token=T". A missing
                            // stored token appends an empty value.
                            val token = if (link.contains("?")) {
                                "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                            } else {
                                "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                            }
                            if (IS_WV == -1)
                                startActivity<WebViewActivity>("url" to link + token)
                            else startActivityForResult<WebViewActivity>(IS_WV, "url" to link + token)
                        } else {
                            toast(if ("".isEmpty()) resources.getString(R.string.html_hint) else "")
                        }
                    } else if (!clickBean.activePhone.isNullOrEmpty()) {//有活动电话 拨打电话
                        // Dials the advert's phone number through callPhone with the OTHER_PHONE
                        // type and the flag set to true.
                        callPhone(clickBean.activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                    }
                }
            }
        }
    }

    /*地图锚点点击*/
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setClickMarkLocation(bean: StartSerchAddressBean) {
        // Only marker taps typed STARTSERCH_INTER are handled. They go through the same login and
        // running-order gate as tapping the start button.
        if (bean.type == StartSerchAddressBean.Type.STARTSERCH_INTER) {
            startAddressActivity(true)//开启地址页面
        }
    }

    fun startLogin() {
        // Posted sticky so that a login subscriber registered later still receives the most recent
        // StartLoginBean.
        EventBus.getDefault().postSticky(StartLoginBean())
    }

}
