/*
 * The passenger app's main screen. On create, all startup work waits behind a privacy-agreement
 * flag stored in MMKV. Once that flag is set, the screen checks for an app update, loads
 * dictionary and profile data, starts SDKs, location and network-state watching, and mounts the
 * home and mine fragments. Location results arrive as a sticky LocationBean event, and getLocation
 * uses them to fetch the coupon banner (only with a saved token) and the announcement pop-up.
 * Login state is read from the MMKV token on every check. Shared state lives in MyApplication
 * companion fields such as city, cityCode, lat, lon, isShowBanner and isShowUpdataDialog, which
 * gate one-shot work for the whole process.
 */
package com.dalledor.passenger.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import cn.kt.baselib.Receiver.NetWorkChangeReceiver
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.dialog.ConfirmNoTitleDialog
import cn.kt.baselib.dialog.LegalProvisionsAndPrivacyPoliciesDialog
import cn.kt.baselib.dialog.msgAndUpdate.MsgAndUpdateBean
import cn.kt.baselib.dialog.msgAndUpdate.isNext
import cn.kt.baselib.models.AppUpdaterBean
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.network.NetwortUtils
import cn.kt.baselib.utils.AppUpDaterUtlis
import cn.kt.baselib.utils.NetworkUtil
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.getClassName
import cn.kt.baselib.utils.log
import cn.velviren.amaplib.util.getCityLevel
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.sysato.mqtt.lib.MqttManager
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication.Companion.adCody
import com.dalledor.passenger.application.MyApplication.Companion.areaName
import com.dalledor.passenger.application.MyApplication.Companion.city
import com.dalledor.passenger.application.MyApplication.Companion.cityCode
import com.dalledor.passenger.application.MyApplication.Companion.instance
import com.dalledor.passenger.application.MyApplication.Companion.isSDK
import com.dalledor.passenger.application.MyApplication.Companion.isShowBanner
import com.dalledor.passenger.application.MyApplication.Companion.isShowUpdataDialog
import com.dalledor.passenger.application.MyApplication.Companion.isStartLocation
import com.dalledor.passenger.application.MyApplication.Companion.lat
import com.dalledor.passenger.application.MyApplication.Companion.lon
import com.dalledor.passenger.application.emqConnect
import com.dalledor.passenger.dialogs.banner.MyBannerDialog
import com.dalledor.passenger.dialogs.imagesMsgDialog.ImgListMsgDialog
import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.ClickEventBean
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.HaveLogin
import com.dalledor.passenger.models.HomeLocationBean
import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.StartLoginBean
import com.dalledor.passenger.models.SystemConfigBean
import com.dalledor.passenger.models.event.AuthenticationBean
import com.dalledor.passenger.models.event.HeadImageBean
import com.dalledor.passenger.models.event.LocationBean
import com.dalledor.passenger.models.event.OpenRightBean
import com.dalledor.passenger.models.event.OpenleftBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.activity.GetCouponActivity
import com.dalledor.passenger.ui.login.LoginActivity
import com.dalledor.passenger.ui.main.fragment.HomeFragment
import com.dalledor.passenger.ui.main.fragment.MineFragment
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.toRequestBody
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments
import org.jetbrains.anko.toast

/**
 * Hosts a DrawerLayout (R.id.ac_main_drawer) with the home fragment in content_frame and the mine
 * fragment in mine_frame. It reacts to EventBus events posted from other screens and from its own
 * login and profile flows.
 */
class MainActivity : BaseActivity() {

    /**
     * Request code that setLogin passes to LoginActivity and that onActivityResult matches.
     * resultCode is never checked, so whether a token is now stored in MMKV decides whether login
     * counts as done.
     */
    val AC_LOGIN = 1003

    /**
     * Drives the shared network banner from NetwortUtils: disconnect shows it, and either a mobile
     * or a wifi connection hides it. initSdk registers it, which happens only after the privacy
     * agreement, and onDestroy unregisters it.
     */
    private val netWorkObserver = object : NetWorkChangeReceiver.NetStateChangeObserver {
        override fun onDisconnect() {
            NetwortUtils.get().show()
        }

        override fun onMobileConnect() {
            NetwortUtils.get().hide()
        }

        override fun onWifiConnect() {
            NetwortUtils.get().hide()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersionBar.statusBarDarkFont(true).transparentStatusBar().init()
        setContentView(R.layout.activity_main)

        // Runs outside the privacy gate, unlike every step inside the showLegal lambda below.
        initEventBus()
        // The lambda runs at once when the agreement is already stored, or later when the user
        // accepts the dialog. The AMap privacy flags are set first, ahead of the location start in
        // initSdk and the district search in getBanner. Fragments are mounted last, after the
        // network requests have been fired.
        showLegal {
            //显示隐私政策
            AMapLocationClient.updatePrivacyShow(this, true, true)
            AMapLocationClient.updatePrivacyAgree(this, true)

            appUpdata()

            initData()

            initSdk()

            initView()

        }
    }

    /**
     * Runs at most once per process, because the companion flag is cleared before the request is
     * sent. After the update check lets startup go on, the method branches on cityCode. If it is
     * still empty, it registers for a location event tagged with this class name so that
     * getLocation runs once a location arrives. Otherwise it calls getLocation directly with a
     * matching LocationBean, so the banner and notice come up without waiting.
     */
    private fun appUpdata() {
        if (isShowUpdataDialog) {
            isShowUpdataDialog = false
            isAppUpter {
                if (cityCode.isNullOrEmpty()) {
                    instance?.addLocationEvent(getClassName())
                } else {
                    getLocation(LocationBean(null, getClassName()))
                }
            }
        }
    }

    /**
     * Asks the server for version info and calls next to continue startup. next runs on error, on
     * a missing body, when no update is needed, and when the updater callback reports false. If
     * that callback reports anything else, next is never called, and the banner and notice chain
     * stops there.
     */
    private fun isAppUpter(next: (() -> Unit)? = null) {
        Api.get()
            .post("passenger/auth/app/version", mapOf("appType" to 3).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<AppUpdaterBean>(this, false) {

                // Returns false, unlike the coupon and data requests below, which return true.
                // Here a failure is only logged.
                override fun showToast(): Boolean = false

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    next?.invoke()
                }

                override fun onSuccess(t: Resp<AppUpdaterBean>?, s: String?) {
                    // A null response or null data is handled the same as "no update needed".
                    if (t?.data == null) {
                        next?.invoke()
                        return
                    }
                    t.data?.let {
                        val updater = AppUpDaterUtlis(act, it)
                        // AppUpDaterUtlis decides whether an update applies, based on the response
                        // it was given.
                        if (updater.isAppUpDater) {
                            updater.upDater {
                                if (it == false) next?.invoke()
                            }
                        } else {
                            next?.invoke()
                        }
                    }
                }

            })
    }

    /**
     * Runs once per process while isShowBanner is set. The flag is cleared before any request, so
     * a failed request is not retried unless something else sets the flag again. All three
     * branches post the same coupon-list request and differ only in cityCode. That value is the
     * adcode resolved by the district search, or null when the search fails or city is empty. A
     * non-empty list opens MyBannerDialog, and tapping an item opens GetCouponActivity with
     * isGet=true and the tapped item.
     */
    fun getBanner() {

        if (!isShowBanner) {
            return
        }

        isShowBanner = false


        // act comes from the base class. If it is null, nothing is requested, but isShowBanner has
        // already been cleared.
        act?.let { context ->
            if (city.isNotEmpty()) {
                //创建行政区查询对象
                val districtSearch = DistrictSearch(context)
                //设置查询监听器
                districtSearch.setOnDistrictSearchListener(object : DistrictSearch.OnDistrictSearchListener {
                    // Runs asynchronously once searchDistrictAsyn completes, so the coupon request
                    // below fires only after the district lookup.
                    override fun onDistrictSearched(districtResult: DistrictResult?) {
                        if (districtResult!!.aMapException.errorCode == 1000) { //表示搜索到了
                            val districtList = districtResult.district
                            // Only the first matched district is used. An empty or null list gives
                            // null here.
                            val toList = districtList?.getOrNull(0)
                            // The "city" level of that district is looked up, and its adcode
                            // becomes cityCode. If getCityLevel returns null, cityCode is sent as
                            // null.
                            val cityLevel = getCityLevel(context, toList, "city")
                            // Apart from cityCode, the body comes from application companion
                            // state: lon, lat, city, adCody and areaName.
                            Api.get()
                                .post(
                                    "passenger/coupon/selectCouponsAvailableShowList",
                                    mapOf(
                                        Pair("cityCode", cityLevel?.adcode),
                                        Pair("lon", lon),
                                        Pair("lat", lat),
                                        Pair("cityName", city),
                                        Pair("areaCode", adCody),
                                        Pair("areaName", areaName)
                                    ).toRequestBody()
                                )
                                .defaultScheduler()
                                .subscribe(object : RespSubscriber<List<CouponInfoBean>>(this@MainActivity, true) {
                                    override fun showToast(): Boolean = true
                                    override fun onError(code: Int, msg: String) {
                                        super.onError(code, msg)
                                        Log.e("utils", "code = $code , msg = $msg ")
                                    }
                                    // A null or empty list shows nothing, and no further step
                                    // follows.
                                    override fun onSuccess(t: Resp<List<CouponInfoBean>>?, s: String?) {
                                        if (!t?.data.isNullOrEmpty()) {
                                            MyBannerDialog()
                                                .withArguments(Pair("data", t?.data))
                                                .apply {
                                                    // The position argument is ignored. Only the tapped
                                                    // item is forwarded to GetCouponActivity.
                                                    setDialogListener { position, data ->
                                                        AnkoInternals.internalStartActivity(this@MainActivity,
                                                            GetCouponActivity::class.java,
                                                            arrayOf(
                                                                Pair("isGet", true),
                                                                Pair("data", data)
                                                            )
                                                        )
                                                    }
                                                    // The "Banner" tag is also used by the announcement
                                                    // dialog in noticeShow.
                                                    show(supportFragmentManager, "Banner")
                                                }
                                        }
                                    }
                                })
                        } else {
                            // Fallback when the district search reports any other error code. It
                            // sends the same request with a null cityCode.
                            Api.get()
                                .post(
                                    "passenger/coupon/selectCouponsAvailableShowList",
                                    mapOf(
                                        Pair("cityCode", null),
                                        Pair("lon", lon),
                                        Pair("lat", lat),
                                        Pair("cityName", city),
                                        Pair("areaCode", adCody),
                                        Pair("areaName", areaName)
                                    ).toRequestBody()
                                )
                                .defaultScheduler()
                                .subscribe(object : RespSubscriber<List<CouponInfoBean>>(this@MainActivity, true) {
                                    override fun showToast(): Boolean = true
                                    override fun onError(code: Int, msg: String) {
                                        super.onError(code, msg)
                                        Log.e("utils", "code = $code , msg = $msg ")
                                    }
                                    override fun onSuccess(t: Resp<List<CouponInfoBean>>?, s: String?) {
                                        if (!t?.data.isNullOrEmpty()) {
                                            MyBannerDialog()
                                                .withArguments(Pair("data", t?.data))
                                                .apply {
                                                    setDialogListener { position, data ->
                                                        AnkoInternals.internalStartActivity(this@MainActivity,
                                                            GetCouponActivity::class.java,
                                                            arrayOf(
                                                                Pair("isGet", true),
                                                                Pair("data", data)
                                                            )
                                                        )
                                                    }
                                                    show(supportFragmentManager, "Banner")
                                                }
                                        }
                                    }
                                })
                        }
                    }
                })
                //按照行政区级别进行查询。
                val query = DistrictSearchQuery()
                // The search keyword is the city name. The query has to be assigned before
                // searchDistrictAsyn is called.
                query.keywords = city
                query.isShowBoundary = true //是否返回边界值
                query.setSubDistrict(3)
                districtSearch.query = query //设置查询条件
                //异步查询行政区
                districtSearch.searchDistrictAsyn()
            } else {
                // With an empty city there is nothing to look up, so the search is skipped and
                // cityCode is sent as null.
                Api.get()
                .post(
                    "passenger/coupon/selectCouponsAvailableShowList",
                    mapOf(
                        Pair("cityCode", null),
                        Pair("lon", lon),
                        Pair("lat", lat),
                        Pair("cityName", city),
                        Pair("areaCode", adCody),
                        Pair("areaName", areaName)
                    ).toRequestBody()
                )
                .defaultScheduler()
                .subscribe(object : RespSubscriber<List<CouponInfoBean>>(this@MainActivity, true) {
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }
                    override fun onSuccess(t: Resp<List<CouponInfoBean>>?, s: String?) {
                        if (!t?.data.isNullOrEmpty()) {
                            MyBannerDialog()
                                .withArguments(Pair("data", t?.data))
                                .apply {
                                    setDialogListener { position, data ->
                                        AnkoInternals.internalStartActivity(this@MainActivity,
                                            GetCouponActivity::class.java,
                                            arrayOf(
                                                Pair("isGet", true),
                                                Pair("data", data)
                                            )
                                        )
                                    }
                                    show(supportFragmentManager, "Banner")
                                }
                        }
                    }
                })
            }
        }
    }

    /**
     * Fetches pop-up announcements for the current cityCode, which may still be null or empty if
     * no location has been resolved. On an error, an empty list, or a dialog callback with
     * position 0, next is handed to isNext. getLocation passes an empty lambda, so in that path
     * nothing follows.
     */
    fun noticeShow(next: (() -> Unit)? = null) {
        Api.get()
            .post(
                "passenger/announcement/show/popWindow",
                mapOf(
                    Pair("station","2"),
                    Pair("cityCode", cityCode)
                ).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<MsgAndUpdateBean>>(this@MainActivity, true) {
                // Returns false, so an announcement failure is only logged.
                override fun showToast(): Boolean = false
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                    isNext(next)
                }
                override fun onSuccess(t: Resp<List<MsgAndUpdateBean>>?, s: String?) {
                    if (!t?.data.isNullOrEmpty()) {
                        ImgListMsgDialog()
                            .withArguments(Pair("data", t?.data))
                            .apply {
                                // Position 0 continues the flow. Any other position carries a
                                // ClickEventBean, and for that bean a link takes priority over a
                                // phone number.
                                setDialogListener { position, data ->
                                    when(position) {
                                        0 -> isNext(next)
                                        else -> data?.let {
                                            val bean = it as ClickEventBean
                                            if (!bean.activeLink.isNullOrEmpty()) {
                                                if (bean.activeLink.isNullOrEmpty()) {
                                                    this@MainActivity.toast(this@MainActivity.resources.getString(R.string.html_hint))
                                                } else {
                                                    with(bean) {
                                                        // The stored token is appended as a query parameter.
                                                        // With a token T, "page?a=1" becomes
                                                        // "page?a=1&token=T" and "page" becomes
                                                        // "page?token=T". With no stored token the value is
                                                        // empty, as in "page?token=".
                                                        val jsStr: String = if (activeLink?.contains("?")!!) {
                                                            "&token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                                        } else {
                                                            "?token=" + (MMKV.defaultMMKV().getString(Const.token, "") ?: "")
                                                        }

                                                        // Opened for result with code 3001. onActivityResult
                                                        // here only acts on AC_LOGIN, so that result goes to
                                                        // the base class alone.
                                                        this@MainActivity.startActivityForResult<WebViewActivity>(
                                                            3001,
                                                            Pair("url", activeLink + jsStr)
                                                        )
                                                    }
                                                }
                                            } else {
                                                // The phone is used only when there is no link. With
                                                // neither, the tap does nothing and next is not
                                                // called from this branch.
                                                if (!bean.activePhone.isNullOrEmpty()) {
                                                    this@MainActivity.callPhone(bean.activePhone, true, PhoneBean(PhoneTypeEnum.OTHER_PHONE))
                                                } else {}
                                            }
                                        }
                                    }
                                }
                                // The "Banner" tag is shared with the coupon dialog in getBanner.
                                show(supportFragmentManager, "Banner")
                            }
                    } else {
                        isNext(next)
                    }
                }
            })
    }

    /**
     * The agreement flag is stored in MMKV under "isAgreement". Declining writes false, calls
     * closeBeforeAc on the application and finishes this activity, so none of the startup work
     * runs. Accepting posts a sticky HomeLocationBean, runs next, and only then writes true. Until
     * that write, the dialog appears again on every launch.
     */
    private fun showLegal(next: () -> Unit) {
        val isAgreement = MMKV.defaultMMKV().decodeBool("isAgreement", false)
        if (isAgreement) {
            next()
        } else {
            LegalProvisionsAndPrivacyPoliciesDialog().apply {
                val window = dialog?.window
                window?.setType(4)
                setDialogListener { p, _ ->
                    if (p == 0) {
                        MMKV.defaultMMKV().encode("isAgreement", false)
                        instance?.closeBeforeAc()
                        finish()
                    } else {
                        EventBus.getDefault().postSticky(HomeLocationBean())
                        next()
                        MMKV.defaultMMKV().encode("isAgreement", true)
                    }
                }
            }.show(supportFragmentManager, "lpapp")
        }
    }

    /**
     * Both containers are replaced with fresh fragment instances, so calling this again (as
     * setHeadImage does) throws away the state of the earlier fragments. commitAllowingStateLoss
     * lets the commits go through even after state has been saved, for example when an event
     * arrives while the activity is stopped.
     */
    private fun initView() {
        val homeFragment = HomeFragment()
        homeFragment.userVisibleHint = true
        val mineFragment = MineFragment()
        mineFragment.userVisibleHint = true

        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, homeFragment, "content")
            .commitAllowingStateLoss()

        supportFragmentManager.beginTransaction()
            .replace(R.id.mine_frame, mineFragment, "mine")
            .commitAllowingStateLoss()
    }

    /**
     * initSDK runs only while isSDK is false. The network observer is registered before the
     * receiver, so the first broadcast already has a listener. MQTT setup happens only when a
     * token is stored.
     */
    private fun initSdk() {

        if (!isSDK) instance?.initSDK()

        startLocation()

        NetWorkChangeReceiver.registerObserver(netWorkObserver)
        NetWorkChangeReceiver.registerReceiver(this)

        val token = MMKV.defaultMMKV().getString(Const.token, "")
        if (!token.isNullOrEmpty()) {

            instance?.apply {
                // networkConfigBean is cached on the application and fetched only when it is
                // missing. onSuccess stores whatever data came back, even null, and then calls
                // emqConnect.
                if (networkConfigBean == null) {
                    Api.get()
                        .post("passenger/common/appConfig", mapOf())
                        .defaultScheduler()
                        .subscribe(object : RespSubscriber<SystemConfigBean>(this@MainActivity, true) {
                            override fun onSuccess(t: Resp<SystemConfigBean>?, s: String?) {
                                networkConfigBean = t?.data
                                emqConnect(this@apply)
                            }
                        })
                } else {
                    emqConnect(this@apply)
                }
                // Called right after the request is started, without waiting for onSuccess. When
                // the config has to be fetched, connect() therefore runs before emqConnect.
                MqttManager.getInstance().connect()
            }
        }

        // NetwortUtils is initialised with this activity, after the observer and receiver are
        // registered.
        NetwortUtils.get().initData(this)
    }

    /**
     * Only the GPS provider is checked. When it is off, the openLocation dialog is shown and no
     * permission request is made.
     */
    private fun startLocation() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGps =
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // 确认是否开启定位服务，没有则弹窗提示开启
        log("卫星定位 isGps = $isGps")
        if (isGps) {//isGps为true，申请定位权限，获取经纬度信息
            // Below Android R (API 30), background location is requested together with fine and
            // coarse. From R on, only fine and coarse are requested, since background location has
            // to be asked for separately there.
            val permission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
            } else {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            //定位权限的请求
            RxPermissions(this)
                .requestEach(*permission)
                .subscribe(
                    { permission ->
                        if (permission.name == Manifest.permission.ACCESS_FINE_LOCATION) {
                            // Only a granted fine-location permission starts location on the
                            // application. Denial, whether it may be asked again or is permanent,
                            // opens the settings dialog and shows a long toast.
                            if (permission.granted) {
                                instance?.startLocation()
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                openLocation()
                                Toast.makeText(this,"由于没有定位权限,无法获取当前位置信息",Toast.LENGTH_LONG).show()
                            } else {
                                openLocation()
                                Toast.makeText(this,"由于拒绝访问定位权限,无法获取当前位置信息",Toast.LENGTH_LONG).show()
                            }
                        } else if (permission.name == Manifest.permission.ACCESS_COARSE_LOCATION) {
                            // A coarse-location denial only shows a toast when a rationale may be
                            // shown. A grant or a permanent denial passes silently.
                            if (permission.shouldShowRequestPermissionRationale) {
                                Toast.makeText(this,"由于拒绝访问WiFi或移动基站信息,关闭GPS后无法获取当前位置信息",Toast.LENGTH_LONG).show()
                            }
                        } else if (permission.name == Manifest.permission.ACCESS_BACKGROUND_LOCATION) {
                            // The background permission is only in the list below Android R, so
                            // this branch can only run there.
                            if (permission.shouldShowRequestPermissionRationale) {
                                Toast.makeText(this,"未获取到后台定位权限,应用切换后台无法获取当前位置信息", Toast.LENGTH_LONG).show()
                            }
                        }
                    },
                    { throwable ->
                        throwable.printStackTrace()
                    })
        } else {//没开启就去开启
            openLocation()
        }
    }

    /**
     * Button index 1 opens this app's details page in system settings, not the location source
     * settings. Any other index just closes the dialog.
     */
    fun openLocation() {
        ConfirmNoTitleDialog()
            .withArguments(
                Pair(
                    "msg", "由于定位服务未开启,出行服务不可使用."
                            + "是否开启定位服务?"
                ),
                Pair("right", "开启"),
                Pair("left", "取消")
            )
            .apply {
                setDialogListener { int, data ->
                    if (int == 1) {
                        this@MainActivity.let { act ->
                            val mIntent =
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            try {
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                if (Build.VERSION.SDK_INT >= 9) {
                                    Log.e("SettingsJump", "APPLICATION_DETAILS_SETTINGS")
                                    mIntent.action =
                                        "android.settings.APPLICATION_DETAILS_SETTINGS"
                                    // The URI takes the form "package:<name>". For example, a
                                    // package name com.example gives "package:com.example", which
                                    // points the settings screen at this app.
                                    mIntent.data =
                                        Uri.fromParts("package", act.packageName, null)
                                } else if (Build.VERSION.SDK_INT <= 8) {
                                    mIntent.action = Intent.ACTION_VIEW
                                    mIntent.setClassName(
                                        "com.android.settings",
                                        "com.android.settings.InstalledAppDetails"
                                    )
                                    mIntent.putExtra(
                                        "com.android.settings.ApplicationPkgName",
                                        act.packageName
                                    )
                                }
                                act.startActivity(mIntent)
                            } catch (e: java.lang.Exception) {
                                // If the details page cannot be started, the general settings
                                // screen is opened instead.
                                Log.e("SettingsJump", e.localizedMessage)
                                val mIntent = Intent(Settings.ACTION_SETTINGS)
                                act.startActivity(mIntent)
                            }
                        }
                    }
                }
            }
            .show(supportFragmentManager, "cd")
    }

    /**
     * With a token, the drawer opens from the start edge. Without one, login is launched. Being
     * sticky, the last OpenleftBean is also delivered when a subscriber registers later, because
     * it is not removed here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @SuppressLint("WrongConstant")
    fun openLeft(bean: OpenleftBean) {
        val token = MMKV.defaultMMKV().getString(Const.token, "")
        if (!token.isNullOrEmpty()) findViewById<DrawerLayout>(R.id.ac_main_drawer).openDrawer(Gravity.START)
        else setLogin(StartLoginBean())
    }

    /**
     * With a token, every open drawer is closed. Without one, login is launched, just as in
     * openLeft.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @SuppressLint("WrongConstant")
    fun openRight(bean: OpenRightBean) {
        val token = MMKV.defaultMMKV().getString(Const.token, "")
        if (!token.isNullOrEmpty()) findViewById<DrawerLayout>(R.id.ac_main_drawer).closeDrawers()
        else setLogin(StartLoginBean())
    }


    /**
     * The network banner is re-synced only if it is currently showing. A connectivity status of 0
     * keeps it shown, and any other value hides it. Location is started again while
     * isStartLocation is false.
     */
    override fun onRestart() {
        super.onRestart()
        if (NetwortUtils.get().isShow() == true) {
            if (NetworkUtil.getConnectivityStatus(this@MainActivity) == 0) {
                NetwortUtils.get().show()
            } else {
                NetwortUtils.get().hide()
            }
        }
        if (!isStartLocation) startLocation()
    }

    /**
     * Stops location on the application, unregisters the network observer and dismisses the shared
     * network banner.
     */
    override fun onDestroy() {
        super.onDestroy()
        instance?.stopLocation()
        NetWorkChangeReceiver.unRegisterObserver(netWorkObserver)
        NetwortUtils.get().dismiss()
    }

    /**
     * A non-empty avatar rebuilds both fragments through initView. This event is posted sticky
     * after login in onActivityResult, and non-sticky from initData when the stored phone changes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setHeadImage(bean: HeadImageBean) {
        if (!bean.headImage.isNullOrEmpty()) {
            initView()
        }
    }

    /**
     * LocationBean events are matched on type against this class name, so events meant for other
     * screens are ignored. The location registration is removed right away so this runs once. The
     * banner is only requested with a token, and the announcement is always requested, with a
     * no-op continuation. appUpdata calls this directly when a cityCode is already known.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getLocation(bean: LocationBean) {
        if (bean.type == getClassName()) {
            instance?.unLocationEvent(getClassName())
            val token = MMKV.defaultMMKV().getString(Const.token, "")
            if (!token.isNullOrEmpty()) {
                getBanner()
            }
            noticeShow {

            }
        }
    }

    /**
     * Starts LoginActivity for AC_LOGIN with no extras. Being sticky, a StartLoginBean posted
     * earlier is also delivered when a subscriber registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setLogin(bean: StartLoginBean) {
        AnkoInternals.internalStartActivityForResult(this, LoginActivity::class.java, AC_LOGIN, arrayOf())
    }

    /**
     * After login, the stored token decides the outcome. With a token, the same config and MQTT
     * setup as initSdk runs, the banner is requested (shown only if isShowBanner is still set), a
     * sticky HaveLogin is posted, and a sticky HeadImageBean is posted if an avatar is stored.
     * That last event makes setHeadImage rebuild the fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AC_LOGIN) {
            val token = MMKV.defaultMMKV().getString(Const.token, "")
            if (!token.isNullOrEmpty()) {
                instance?.apply {
                    if (networkConfigBean == null) {
                        Api.get()
                            .post("passenger/common/appConfig", mapOf())
                            .defaultScheduler()
                            .subscribe(object : RespSubscriber<SystemConfigBean>(this@MainActivity, true) {
                                override fun onSuccess(t: Resp<SystemConfigBean>?, s: String?) {
                                    networkConfigBean = t?.data
                                    emqConnect(this@apply)
                                }
                            })
                    } else {
                        emqConnect(this@apply)
                    }
                    MqttManager.getInstance().connect()
                }
                getBanner()
                EventBus.getDefault().postSticky(HaveLogin())
                val head = MMKV.defaultMMKV().getString(Const.avatar, "") ?: ""
                if (head.isNotEmpty()) EventBus.getDefault().postSticky(HeadImageBean(head))
            }
        }
    }

    /**
     * The dictionary is fetched every time and kept on the application as mAppBaseData, which is
     * left unchanged when data is null. The profile is fetched only with a token and cached in
     * MMKV field by field, for other screens to read.
     */
    private fun initData() {
        Api.get()
            .post("passenger/auth/dict", mapOf())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<AppBasicData>(this, true) {
                override fun showToast(): Boolean = true
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(t: Resp<AppBasicData>?, s: String?) {
                    t?.data?.let {
                        instance?.mAppBaseData = it
                    }
                }
            })
        val token = MMKV.defaultMMKV().getString(Const.token, "")
        if (!token.isNullOrEmpty()) {
            Api.get()
                .post("passenger/passenger/info", mapOf())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<LoginBean>(this@MainActivity, true) {
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    override fun onSuccess(t: Resp<LoginBean>?, s: String?) {
                        if (t?.data != null) {
                            t.data?.let {
                                // The old phone is read before it is overwritten, so the
                                // comparison below can detect a change of account.
                                val phone = MMKV.defaultMMKV().getString(Const.phone.toString(), "") ?: ""
                                MMKV.defaultMMKV().encode(Const.id, it.id)
                                MMKV.defaultMMKV().encode(Const.showId, it.showId)
                                MMKV.defaultMMKV().encode(Const.phone, it.phone)
                                MMKV.defaultMMKV().encode(Const.nickName, it.nickName)
                                MMKV.defaultMMKV().encode(Const.avatar, it.avatar)
                                MMKV.defaultMMKV().encode(Const.gender, it.gender)
                                MMKV.defaultMMKV().encode(Const.birthday, it.birthday)
                                MMKV.defaultMMKV().encode(Const.realName, it.realName)
                                MMKV.defaultMMKV().encode(Const.idCard, it.idCard)
                                MMKV.defaultMMKV().encode(Const.isLock, it.isLock)
                                MMKV.defaultMMKV().encode(Const.easemobId, it.easemobId)
                                MMKV.defaultMMKV().encode(Const.createTime, it.createTime)
                                MMKV.defaultMMKV().encode(Const.easemobPwd, it.easemobPwd)
                                MMKV.defaultMMKV().encode(Const.areaNo, it.areaNo)
                                MMKV.defaultMMKV().encode(Const.balance, it.balance)
                                MMKV.defaultMMKV().encode(Const.isAuthentication, it.isAuthentication.toString())
                                // A changed phone posts a non-sticky HeadImageBean, which rebuilds
                                // the fragments through setHeadImage if the avatar is non-empty.
                                // For example, a stored phone "" with a fetched phone "123" counts
                                // as a change.
                                if (phone != it.phone) EventBus.getDefault().post(HeadImageBean(it.avatar))
                            }

                            // The comparison is made on the string form. An isAuthentication of 0
                            // gives "0" and posts AuthenticationBean(true). A null value gives
                            // "null", and 1 gives "1", and neither posts anything.
                            if (t.data?.isAuthentication.toString() == "0") EventBus.getDefault().post(AuthenticationBean(true))
                        }
                    }
                })
        }
    }
}
