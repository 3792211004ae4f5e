/*
 * Tracks live activities and foreground state through lifecycle callbacks, keeps app-wide state in
 * its companion, and drives location updates, SDK setup and forced logout. Each AMap fix
 * overwrites the companion's location fields. When the city changes, a district search resolves
 * cityCode before postLocationEvent posts one sticky LocationBean per tag registered through
 * addLocationEvent. The activity list filled by the callbacks is what closeBeforeAc,
 * getEndActivity and logout use to finish screens and reach the last one. initSDK pre-initialises
 * analytics and push, while pushInit performs the push init on a background thread.
 */
package com.dalledor.passenger.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.Toast

import cn.kt.baselib.BaseApplication
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.log
import cn.velviren.amaplib.util.getCityLevel

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.sysato.mqtt.lib.MqttConfig
import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.HomeFragmentIsOpenBean
import com.dalledor.passenger.models.NettyServiceListening
import com.dalledor.passenger.models.NetworkConfigBean
import com.dalledor.passenger.models.event.LocationBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.AccountLogoutHelper
import com.dalledor.passenger.ui.login.LoginActivity
import com.dalledor.passenger.ui.main.MainActivity
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.DeviceTokenInterface
import com.umeng.message.PushAgent
import com.umeng.message.PushHelper

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.startActivity

import kotlin.jvm.JvmStatic

class MyApplication : BaseApplication() {
    /**
     * Number of activities started but not yet stopped. Opening B over A takes it from 1 to 2 when
     * B starts, then back to 1 once A stops.
     */
    var count = 0
    companion object {
        /**
         * Set in onCreate only after Api.getConfig() returns, so getInstance and instance give
         * null before that point.
         */
        var context: MyApplication? = null
        public var isBaseUrl:Int=0
        public var isSDK = false
        public var isTips: Boolean? = null
        public var interCityList:List<CityBean>? =null
        public var openCityList:List<CityBean>? =null
        public var homeTabList:List<HomeFragmentIsOpenBean>? =null
        public var isShowBanner:Boolean =true
        public var isShowUpdataDialog:Boolean =true
        public var isStartLocation = false
        /**
         * These location fields are overwritten by every location callback, including fixes that
         * report an error code, and are read when events are posted.
         */
        var lat:Double=0.0
        var lon:Double=0.0
        var address:String=""
        var adCody:String=""
        var areaName:String = ""
        var province:String=""
        var city:String=""
        var bearing:Float = 0F
        /**
         * City-level adcode from the district search, or the fixed fallback code when the search
         * fails; empty until the first search finishes.
         */
        var cityCode:String=""


        @JvmStatic
        fun getInstance(): MyApplication? {
            return context
        }
        @get:JvmName("instance") val instance get() = getInstance()

    }
    public var networkConfigBean: NetworkConfigBean? =null
    override fun onCreate() {
        super.onCreate()
        Api.getConfig()
        context = this
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
    }

    /**
     * Activities in creation order, added on create and removed on destroy; the last element is
     * the most recently created one still alive.
     */
    val activitys: ArrayList<Activity> by lazy {
        ArrayList<Activity>()
    }
    private val mActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks{
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activitys.add(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            activitys.remove(activity)
        }
        override fun onActivityResumed(activity: Activity) {
        }
        override fun onActivityStarted(activity: Activity) {
            // Logs the switch to the foreground only on the 0 to 1 transition.
            if (count == 0) {
                log(this,">>>>>>>>>>>>>>>>>>>App切到前台")
            }
            count++
        }
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }
        override fun onActivityStopped(activity: Activity) {
            count--
        }
        override fun onActivityPaused(activity: Activity) {
        }
    }

    fun initSDK(){
        // Runs only while isBaseUrl is 0; otherwise nothing is initialised and isSDK keeps its
        // value.
        if (isBaseUrl!=0){
            return
        }
        isSDK=true

        // The analytics preInit comes first, PushHelper.preInit next, and the full
        // UMConfigure.init after both.
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "Umeng");

        PushHelper.preInit(this);

        UMConfigure.init(
            this,
            "YOUR_UMENG_APPKEY",
            "Umeng",
            UMConfigure.DEVICE_TYPE_PHONE,
            "YOUR_UMENG_MESSAGE_SECRET"
        )
        UMConfigure.setLogEnabled(false)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        val mPushAgent = PushAgent.getInstance(this)
        mPushAgent.setResourcePackageName("com.dalledor.inter")

    }

    fun pushInit(){
        // Runs PushHelper.init on a new thread so the caller is not blocked; the device token and
        // notification click callbacks do nothing.
        Thread { PushHelper.init(applicationContext,object : DeviceTokenInterface{
            override fun setDeviceToken(code: Int, deviceToken: String?) {
            }

            override fun notificationClick(code: String?) {
            }

        })
        }.start()
    }

    public fun closeBeforeAc(isFinshMain:Boolean=true){
        // Does nothing with 0 or 1 tracked activities; otherwise finishes every tracked activity
        // except the last one. For example, [MainActivity, A, B] with isFinshMain false finishes
        // only A.
        if (activitys.size!=0&&activitys.size!=1){
            val current = activitys[activitys.size - 1]
            // Iterates a copy because finished activities are later removed from activitys through
            // onActivityDestroyed.
            val newList = ArrayList<Activity>()
            newList.addAll(activitys)
            newList.remove(current)
            newList.forEach {
                if (!isFinshMain){
                    if (it is MainActivity){
                        return@forEach
                    }
                }
                it?.finish()
                log(this,"关闭Activity $it")
            }
            newList.clear()
        }
    }

    private var mClient: AMapLocationClient? = null
    /**
     * Stops and destroys the client and clears isStartLocation, so the next startLocation builds a
     * fresh client.
     */
    fun stopLocation(){
        mClient?.stopLocation()
        mClient?.onDestroy()
        mClient = null
        isStartLocation = false
    }
    /**
     * Tags of current location subscribers. Duplicates are allowed and each copy gets its own
     * event, while unLocationEvent removes only one copy.
     */
    var mLocationListening=ArrayList<String>()
    fun startLocation(){
        // Guard so repeated calls do not create a second location client; the flag is reset by
        // stopLocation and when starting fails.
        if (isStartLocation){
            return
        }
        isStartLocation=true
        try{
            val mLocationClient = AMapLocationClient(this)
            mClient = mLocationClient
            val option = AMapLocationClientOption()
            //设置定位模式
            option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // Options: high accuracy, mock locations allowed, sensors on, no cached fixes, a fix
            // every 5000 ms, a 10000 ms network timeout and no Wi-Fi scan.
            option.isMockEnable = true
            option.isSensorEnable = true
            option.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Transport
            option.isLocationCacheEnable = false
            option.interval = 5000
            option.httpTimeOut = 10000
            option.isWifiScan = false
            mLocationClient.setLocationOption(option)
            mLocationClient.setLocationListener { l ->
                    if (l.errorCode != 0) {
                        log(this,"定位出错  l.errorCode = " + l.errorCode +
                                " " + l.errorInfo + " ")
                    }
                    lat = l.latitude//获取纬度
                    lon = l.longitude//获取经度
                    address = l.address
                    adCody = l.adCode
                    province = l.province
                    areaName = l.district
                    // A district search runs only when the reported city is non-empty and differs
                    // from the stored one. A first fix in city X triggers a search, while later
                    // fixes in X post at once with the stored cityCode.
                    if (city != l.city&&!l.city.isNullOrEmpty()) {
                        // city changes before the asynchronous search returns. Fixes arriving
                        // meanwhile take the else branch and post with the previous cityCode,
                        // which postLocationEvent drops while it is still empty.
                        city = l.city
                        val instance = getInstance()
                        if (instance!=null){
                            val context: Context = instance
                            if (city.isEmpty()){
                                cityCode = "140100"
                                postLocationEvent(l)
                                return@setLocationListener
                            }
                            val search = DistrictSearch(context);
                            search.setOnDistrictSearchListener(object : DistrictSearch.OnDistrictSearchListener {
                                override fun onDistrictSearched(districtResult: DistrictResult) {
                                    when (districtResult.getAMapException().getErrorCode()) {
                                        // Code 1000 is AMap's success code; the city-level adcode
                                        // is then used, with the fixed fallback when it is
                                        // missing.
                                        1000 -> {
                                            val cityLevel =
                                                getCityLevel(context, districtResult.getDistrict()?.get(0), "city")
                                                cityCode = if (cityLevel?.getAdcode()!=null) cityLevel.getAdcode() else "140100"
                                            postLocationEvent(l)
                                        }
                                        else -> {
                                            // Any other error code still sets the fallback and
                                            // posts, so subscribers keep receiving fixes.
                                            cityCode = "140100"
                                            postLocationEvent(l)
                                        }
                                    }
                                }
                            });
                            val query = DistrictSearchQuery();
                            query.keywords = city
                            query.isShowBoundary = true;
                            query.subDistrict = 3;
                            search.setQuery(query);
                            search.searchDistrictAsyn()
                        }
                    } else {
                        postLocationEvent(l)
                    }
            }
            mLocationClient.startLocation()
        }catch (e: Exception){
            log(this, "定位开启出错: ${e.printStackTrace()}")
            // Clearing the flag lets a later call retry after the client failed to start.
            isStartLocation=false

        }


    }


    fun postLocationEvent(l: AMapLocation) {
        log(this,"lat = $lat lng = $lon city = "+
                l.city+"  adCody = "+l.adCode+" address = "+l.address+" cityCode = $cityCode")
        // Nothing is posted while no tag is registered. Otherwise the fix needs non-zero latitude
        // and longitude, a city, an adcode and a non-empty cityCode.
        if (mLocationListening.isNotEmpty()){
            val latitude = l.latitude
            val longitude = l.longitude
            if (latitude == 0.0||longitude == 0.0) {
                return
            }
            if (l.city.isNullOrEmpty()) {
                return
            }
            if (l.adCode.isNullOrEmpty()) {
                return
            }
            if (cityCode.isEmpty()) {
                return
            }
            // Loops over a snapshot, so a subscriber that calls unLocationEvent while handling the
            // event cannot disturb the loop. Being sticky, the last posted LocationBean also
            // reaches subscribers that register later.
            mLocationListening.toList().forEach {
                EventBus.getDefault().postSticky(LocationBean(l,it))
            }
        }
    }
    fun addLocationEvent(tag: String){
        mLocationListening.add(tag)
    }
    fun unLocationEvent(tag: String){
        mLocationListening.remove(tag)
    }

   /**
    * Wraps the lambda in a NettyServiceListening. This and the overload below both replace any
    * earlier listener, since only one is held.
    */
   fun setNettyListening(next: (Int)->Unit){
        mNettyServiceListening = object : NettyServiceListening{
            override fun isNettyLink(type: Int) {
                next.invoke(type)
            }
        }
    }
    fun setNettyListening(nettyListening: NettyServiceListening){
        mNettyServiceListening = nettyListening
    }
    public var mNettyServiceListening: NettyServiceListening?=null
    public var mMqttConfig: MqttConfig?=null
    public var mAppBaseData: AppBasicData?=null

    public fun isApplicationInForeground():Boolean{
        // True when at least one activity is started, so it returns true while the app is in the foreground.
        return count > 0
    }
    public fun getEndActivity(): Activity? {
        // Returns null when no activity is alive.
        return activitys.lastOrNull()
    }

    public fun logout(mes: String = "您的账号在其他设备登录，如不是本人操作，请尽快修改密码！已自动退出登录") {
        // Skipped when the last tracked activity is already LoginActivity, so repeated triggers do
        // not stack.
        if (getEndActivity() !is LoginActivity) {
        disconnect()
        val helper: RequestHelper = AccountLogoutHelper()
        // AccountLogoutSubscriber handles the server result and clears the stored token on success
        // and failure alike.
        Api.get().post("driver/driver/logout", emptyMap<String, String>())
            .defaultScheduler()
            .subscribe(AccountLogoutSubscriber(true, helper, true, helper, true,this))
        // The screen changes are posted to the main thread, so logout may be called from any
        // thread.
        runOnUiThread {
            if (activitys.isNotEmpty()) {
                                // Finishes everything except MainActivity and the last activity.
                                // Because finish is asynchronous, activitys still ends with that
                                // same activity, which opens LoginActivity with logout = 1 and
                                // then finishes itself, leaving MainActivity beneath.
                                closeBeforeAc(false)
                                val obj = activitys.get(activitys.size - 1)
                obj?.startActivity<LoginActivity>("logout" to 1)
                obj?.finish()
                // The toast shows mes, which by default says the account was signed in on another
                // device and has been logged out.
                val toast = Toast.makeText(this, mes, Toast.LENGTH_SHORT)
                toast.show()
                showOutDialog()
            }
        }}
    }
}
