/*
 * Holds the passenger app's server endpoint paths and a few helpers for reaching them. Host
 * strings and MyApplication.isBaseUrl pick a base URL once, when the object is initialized.
 * getConfig can later replace that base with a URL stored in MMKV and pass it to RRetrofit, from
 * which get() builds ApiService proxies. The POST_* constants are relative paths joined to that
 * base. uploadFile works apart from that path: it sends a file to Alibaba Cloud OSS, emits the
 * object's public URL and retries once on failure, while isServer turns the same isBaseUrl switch
 * into a short label.
 */
package com.dalledor.passenger.net

import android.content.Context

import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.suffix

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.Config
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

import java.io.File

/**
 * A Kotlin object, so every var here is a single process-wide value shared by all callers. The
 * endpoint paths below have no leading slash and are meant to be joined to a base URL ending in
 * '/'.
 */
object Api {

    /**
     * Host plus path, with no scheme and no trailing slash; getUrl adds both.
     */
    var SERVICE_IP = "test.passenger-api.example/api/passenger"
    /**
     * Copies SERVICE_IP's value when the object is initialized, so reassigning SERVICE_IP later
     * changes neither BASE_IP nor any URL built from it.
     */
    var BASE_IP = SERVICE_IP

    // 正式地址
    var SERVICE_IP_ZS = "api.passenger-api.example/api/passenger"
    //V2 地址
    var SERVICE_IP2 = "192.168.2.185:10016"
    var BASE_IP2 = SERVICE_IP2

    /**
     * Must stay above getUrl, because property initializers run in declaration order and getUrl
     * reads BASE_IP, BASE_IP2 and BASE_IP_ZS. getConfig also matches stored URLs against this
     * value to decide the environment flag.
     */
    var BASE_IP_ZS = SERVICE_IP_ZS

    // mqtt 端口
    var MQTT_PORT: Int = 15819

    //接口头
    const val POST_HEAD = "POST_HEAD"
    const val HEAD_ORDER_CREATE_FIRM = "ORDER_FIRM"
    const val HEAD_AES_NO = "NO_AES"
    //OCR 接口
    const val TX_OCR_DL = "https://ocr.tencentcloudapi.com"

    //    获取用户信息
    const val GET_WX_USERINFO: String = "https://api.weixin.qq.com/sns/userinfo"

    //    获取openid
    const val GET_WX_GETTOKEN: String = "https://api.weixin.qq.com/sns/oauth2/access_token"

    //创建uri时用的，要加 "/"
    var getUrl: String = when (MyApplication.isBaseUrl) {
        1 -> {
            "https://$BASE_IP/"
        }
        2 -> {
            "http://$BASE_IP2/"
        }
        // 0 and every unlisted value both resolve to the production host over HTTPS.
        0 -> {
            "https://$BASE_IP_ZS/"
        }
        else -> {
            "https://$BASE_IP_ZS/"
        }
    }

    /**
     * Copies getUrl at initialization and afterwards changes only through setBaseUrl; getConfig
     * updates getUrl and RRetrofit but leaves BASE_URL as it was.
     */
    var BASE_URL: String = getUrl

    /*** 字典取数据 */
    const val POST_AUTH_DICT = "passenger/auth/dict"

    /*** 发送短信 */
    const val POST_SEND_SMS = "passenger/auth/sms/send"

    /*** 校验短信验证码 */
    const val POST_AUTH_CHECKSMS = "passenger/auth/code"

    /*** 上传图片 */
    const val POST_IMAGE_UP = "passenger/information/picture"


    //////////////////////////////////
    /////// 公共接口    ///////////////
    //////////////////////////////////
    /*** 应用配置 */
    const val POST_APP_EMQ = "passenger/common/appConfig"

    /*** 查询轮播广告 */
    const val POST_APP_ADVERTISING = "passenger/passenger/show"

    /*** 查询常显 */
    const val POST_APP_OPEN = "passenger/passenger/showCustomer"

    /*** 获取平台通告 */
    const val POST_APP_NOTICE = "passenger/announcement/show/popWindow"

    const val POST_APP_NOTICE1 = "passenger/announcement/selectPassengerAndDriverShowPopUpWindow"

    /*** App 版本 */
    const val POST_APP_VERSION = "passenger/auth/app/version"

    /*** 运营城市 */
    const val POST_CITY_OPRATING = "passenger/passenger/operating"


    //////////////////////////////////
    /////// 登录，注册    ////////////
    //////////////////////////////////
    /*** 根据手机号查看用户信息 */
    const val POST_LOGIN_BINDINFO = "passenger/auth/getBindInfo"

    /*** 第三方登录接口 */
    const val POST_LOGIN_WXREGISTER = "passenger/auth/mobilePhoneThirdPartyRegister"

    /*** 手机号绑定第三方登录接口 */
    const val POST_LOGIN_WXLOGOUT = "passenger/auth/mobilePhoneThirdPartyLogin"

    /*** 换绑手机号 */
    const val POST_LOGIN_ISPHONE = "passenger/auth/mobilePhoneBindThirdPartyLoginValidata"

    /*** 解除第三方登录接口 */
    const val POST_LOGIN_UNBIND = "passenger/auth/thirdPartyUnbind"

    /*** 登录获取切换身份token */
    const val POST_FIRM_TOKEN = "passenger/passenger/role/choose"

    /*** 支付宝授权 */
    const val POST_LOGIN_ALIPAYAUTH = "passenger/auth/alipayUserLoginAuth"

    /*** 乘客登出 */
    const val POST_LOGIN_LOGOUT = "driver/driver/logout"

    /*** 根据坐标获取城市 */
    const val POST_CITY_LIST = "passenger/order/inner/city/list"

    /*** 获取平台通告 */
    const val POST_APP_ANNOUNCEMENT = "passenger/announcement/show"

    const val POST_APP_ANNOUNCEMENT1 =
        "passenger/announcement/selectPassengerAndDriverShowAnnouncement"

    //////////////////////////////////
    /////// 登录广告公告    ///////////
    //////////////////////////////////
    /*** 广告接口 */
    const val POST_LOGIN_ADVERTISING = "passenger/activity/customer/show"

    /*** 公告接口 */
    const val POST_LOGIN_BULLETIN = "passenger/bulletin/customer/show"

    /*** 消息接口 */
    const val POST_LOGIN_SAFETYMESSAGE = "passenger/message/customer/show"

    //////////////////////////////////
    /////// 个人信息    //////////////
    //////////////////////////////////
    /*** 获取用户信息 */
    const val POST_USER_INFO = "passenger/passenger/info"

    /*** 注销接口 */
    const val POST_USER_CANCEL = "passenger/auth/logout"

    /*** 获取个人信息 */
    const val POST_PERSONAL_INFO = "passenger/information/getInfo"

    /*** 修改个人信息 */
    const val POST_PERSONAL_UPDATAINFO = "passenger/information/update"

    /*** 查询余额 */
    const val POST_WALLET_MONEY = "passenger/wallet/balance/get"
    /*** 余额充值前获取信息 */
    const val POST_BALANCE_INFONEW = "passenger/wallet/personal/balance/detail/infoNew"

    /*** 余额充值 */
    const val POST_BALANCE_DETAIL = "passenger/wallet/personal/balance/detail"

    /*** (企业)余额充值 */
    const val POST_FIRMBALANCE_DETAIL = "passenger/wallet/balance/detail"

    //////////////////////////////////////
    /////// 专车       //////////////////
    //////////////////////////////////////
    /*** 专车创建订单 */
    const val POST_ORDER_CREATE = "passenger/order/inner/create"

    /*** 专车历史订单 */
    const val POST_HISTORY_RECORD = "passenger/order/inner/history/record"

    /*** 专车是否在服务中  */
    const val POST_ORDER_ISORDERING = "passenger/order/inner/isOrdering"

    /*** 是否拼单 */
    const val POST_ORDER_ISORDER = "passenger/order/inter/isOrder"

    /*** 企业支付 */
    const val POST_FIRM_PAY = "passenger/order/inner/pay"

    /*** 订单查询 */
    const val POST_ORDER_INFO = "passenger/order/inner/info"

    /*** 获取车费接口 */
    const val POST_ORDER_PRICE = "passenger/order/inner/price/list"

    /*** 获取id查询订单 */
    const val POST_INNERORDER_LIST = "passenger/order/inner/list"

    /**
     * 查询取消费费用
     */
    const val POST_ORDER_CANCELFEE = "passenger/order/inner/money/cancel"

    /**
     * 查询是否需要寻找司机
     */
    const val POST_ORDER_ISSEEK = "passenger/order/inner/isSeekDriver"

    /**
     * 取消订单接口
     */
    const val POST_ORDER_CANCEL = "passenger/order/inner/cancel"

    /**
     * 取消订单原因
     */
    const val POST_CANCEL_REASON = "passenger/order/inner/cancel/reason"

    /**
     * 专车规则
     */
    const val POST_INNERORDER_RULE = "passenger/order/inner/rule/code"


    //////////////////////////////////////
    /////// 城际      //////////////////
    ////////////////////////////////////
    /**
     * 查询是否在叫车，更改代叫人
     */
    const val POST_CALLPROXY_RECORD = "passenger/order/inter/history/call/record"

    /**
     * 查询是否在叫车，更改代叫人  删除订单
     */
    const val POST_CALLPROXY_RECORD_DELETE = "passenger/order/inter/delete/history/call/record"

    /**
     * 查询是否在叫车，更改代叫人  专车
     */
    const val POST_CALLPROXY_RECORD_INNER = "passenger/order/inner/get/substitute/calling"

    /**
     * 查询是否在叫车，更改代叫人  删除订单  专车
     */
    const val POST_CALLPROXY_RECORD_DELETE_INNER = "passenger/order/inner/deleteHistoryCallList"

    /**
     * 获取城际地址列表
     */
    const val POST_INTER_CITY_LIST = "passenger/order/inter/city/list"

    /**
     * 获取目的城市列表
     */
    const val POST_INTER_CITY_ENDLIST = "passenger/order/inter/arrive/city/list"

    /**
     * 获取城际路线信息
     */
    const val POST_INTER_CITY_ROUTER = "passenger/order/inter/router/infoNew"

    /**
     * 获取城际上下车点
     */
    const val POST_INTER_CITY_CHOOSEADDRESS = "passenger/order/inter/chooseAddress"

    /**
     * 获取城际乘车人数
     */
    const val POST_INTER_CITY_CHOOSESEAT = "passenger/order/inter/chooseSeatNew"

    /**
     * 查询城际线路
     */
    const val POST_INTER_CITY_SURELINE = "passenger/order/inter/sureLine"

    /**
     * 查询城际历史订单
     */
    const val POST_INTER_ORDER_HISTORY = "passenger/order/inter/history/record"

    /**
     * 推荐城际乘车人数
     */
    const val POST_INTER_CITY_RECOMMEND = "passenger/order/inter/recommendNew"

    /**
     * 查询城际是否在叫车
     */
    const val POST_INTER_ORDER_ISORDERING = "passenger/order/inter/isOrdering"

    /**
     * 查询城际服务时间
     */
    const val POST_INTER_ORDER_FREE = "passenger/order/inter/order/free/detail"

    /**
     * 叫车
     */
    const val POST_INTER_ORDER_PAY = "passenger/order/inter/pay"

    /**
     * 查询订单
     */
    const val POST_INTER_ORDER_INFO = "passenger/order/inter/order/info"

    /**
     * 获取城际列表弹窗提示
     */
    const val POST_INTER_POP = "passenger/order/inter/pop/up"

    /**
     * 获取城际订单分页
     */
    const val POST_INTER_ORDER_LIST = "passenger/order/inter/getPassengerOrderPage"

    /**
     * 是否收费
     */
    const val POST_INTER_ORDER_ISCHARGE = "passenger/order/inter/cancel/isCharge"

    /**
     * 获取取消订单原因
     */
    const val POST_INTER_ORDER_REASON = "passenger/order/inter/cancel/reason"

    /**
     * 取消订单
     */
    const val POST_INTER_ORDER_CANCEL = "passenger/order/inter/cancel"

    /**
     * 公交线路
     */
    const val POST_BUS = "passenger/readTime/bus/find/lineSJ"

    ////////////////////////////
    //////  公交   ////////////
    ///////////////////////////
    /** 开通城市 */
    const val POST_BUS_OPEN_CITY = "passenger/readTime/bus/openCity"

    /** 开通车辆 */
    const val POST_BUS_OPEN_CARAll = "passenger/readTime/bus/carList"


    //////////////////////////////////////
    /////// 个人中心广告常显   ///////////
    //////////////////////////////////////
    /** 展示顺序 */
    const val POST_HOME_fRAGMENT_OPEN = "passenger/displayOrder/passengerSelectDisplayOrder"


    //////////////////////////////////////////////////
    ////////////////     代金劵  //////////////////////
    /////////////////////////////////////////////////
    /* 兑换码列表*/
    const val POST_CDKEY_HISTORY = "passenger/coupon/getRedemptionCodeList"

    /* 兑换代金劵*/
    const val POST_CDKEY_SAVE = "passenger/coupon/saveRedemptionCode"

    /* 用户领券主界面 */
    const val POST_COUPON_INVITE = "passenger/coupon/selectActivityList"

    /* 获取用券优惠*/
    const val POST_COUPON_INNER_PRICE = "passenger/order/inner/calculation/cupon/amounts"

    /* 获取用券*/
    const val POST_COUPON_INNER_COUPON = "passenger/coupon/selectPassengerOrderOptionalCouponInner"

    /* 获取用券*/
    const val POST_COUPON_INTER_COUPON = "passenger/coupon/selectPassengerOrderOptionalCouponInter"

    /* 获取用券*/
    const val POST_COUPON_INTER_PRICE = "passenger/order/inter/checkSysCouponAndAmount"

    /* 领券banner */
    const val POST_COUPON_BANNER = "passenger/coupon/selectCouponsAvailableShowList"

    /* 根据城市code查询券列表 */
    const val POST_COUPON_GETCITY = "passenger/coupon/selectCouponCityList"

    /* 领取优惠券*/
    const val POST_COUPON_GET = "passenger/coupon/passengerReceiveCoupons"

    /* 一键领取所有优惠券*/
    const val POST_COUPON_GETALL = "passenger/coupon/saveReceiveAll"

    /* 乘客可用优惠券列表*/
    const val POST_COUPON_USERLIST = "passenger/coupon/selectPassengerAvailableCouponList"

    /* 代金券优惠劵领取页（城市下拉） */
    const val POST_COUPON_CITY = "passenger/coupon/selectUserCityList"

    /* 代金券插屏*/
    const val POST_COUPON_COUPONINFO = "passenger/coupon/selectSysCouponInfo"

    /* 代金券使用信息*/
    const val POST_COUPON_USEINFO = "passenger/coupon/selectSysCouponUseInfo"

    /* 优惠券可领取列表*/
    const val POST_COUPON_GETLIST = "passenger/coupon/selectCouponsAvailableList"


    //////////////////////////////////////////////////
    ///////////////  优惠券套餐 //////////////////////
    /////////////////////////////////////////////////  
    /* 优惠券套餐首页缩略信息 */
    const val POST_COUPONP_INFO = "passenger/sysCouponPackage/getSysCouponPackageInfo"

    /* 保存套餐购买记录 */
    const val POST_COUPONP_PURCHASE = "passenger/sysCouponPackage/saveSysCouponPackagePurchaseRecord"

    /*优惠券套餐支付购买信息*/
    const val POST_COUPONP_PAYINFO = "passenger/sysCouponPackage/saveSysCouponPackagePurchaseRecordPay"

    /*查询套餐购买记录状态*/
    const val POST_COUPONP_RECORD = "passenger/sysCouponPackage/selectSysCouponPackagePurchaseRecord"

    /*取消购买套餐*/
    const val POST_COUPONP_CANCEL = "passenger/sysCouponPackage/cancelPayment"

    /*套餐列表*/
    const val POST_COUPONP_LIST = "passenger/sysCouponPackage/getSysCouponPackagePassengerList"



    ///////////////////////////////////////////////////
    //////////////  发票中心  //////////////////////////
    //////////////////////////////////////////////////
    /**历史开票列表 */
    const val POST_INVOICE_HISTORY = "passenger/invoice/record/getRecordList"

    /**重发请求 */
    const val POST_INVOICE_RESEND = "passenger/invoice/record/anewNotifyInvoiceRecord"

    /**发票详情 */
    const val POST_INVOICE_HISTORYINFO = "passenger/invoice/record/getInvoiceNotifyDetails"

    /**开发票申请服务时间 */
    const val POST_INVOICE_ISWORK = "passenger/invoice/isWork"

    /**发票开具申请 */
    const val POST_INVOICE_OUT = "passenger/invoice/record/addOpenInvoiceOrder"

    /**待开发票 */
    const val POST_INVOICE_LIST = "passenger/invoice/record/getOpenInvoiceOrderList"

    /**获取可开票订单 */
    const val POST_INVOICE_ORDER = "passenger/invoice/record/getInvoiceOrderList"

    /**查询企业完整名称 */
    const val POST_INVOICE_QUERYFIRM = "passenger/invoice/third/getQueryFuzzyTitleResultList"

    /**作废发票 */
    const val POST_INVOICE_REVERSE = "passenger/invoice/record/reverseInvoiceRecord"

    /**
     * Calls create on RRetrofit.get() each time, so no ApiService is cached in this object; base
     * URL changes reach the proxy only through what RRetrofit holds.
     */
    fun get(): ApiService {
        return RRetrofit.get().create(ApiService::class.java)
    }

    const val URI_IMAGE_COUPON =
        "https://coupon-assets.example/appImage/coupon.png"
    /**
     * Region endpoint given to every OSSClient that uploadFile builds; the bucket name and
     * credentials come from Const.
     */
    private const val OSS_END_POINT = "https://oss-cn-zhangjiakou.aliyuncs.com"

    /**
     * Returns a cold Flowable: nothing is uploaded until it is subscribed, and each subscription
     * uploads again. isReUpload allows one retry, and isMp3 switches to the audio key layout built
     * from mp3UploadPath and mp3UploadName.
     */
    fun uploadFile(
        context: Context,
        file: File,
        isReUpload: Boolean = true,
        isMp3: Boolean = false,
        mp3UploadPath: String = "",
        mp3UploadName: String = ""
    )
            : Flowable<String> {

        // A new credential provider and client are built on every call, including the retry, so
        // uploads share no OSS client state.
        val credentialProvider = OSSPlainTextAKSKCredentialProvider(Const.OSS_AK, Const.OSS_AKS)
        // Passes the application context, so the client holds that context rather than the one
        // handed in.
        val oss = OSSClient(context.applicationContext, OSS_END_POINT, credentialProvider)
        //设置上传路径
        val upPath =
            if (isMp3) "Dayisi/audio/$mp3UploadPath/" + "$mp3UploadName.${file.suffix()}"
            else "Android/carloan/image/" + "${System.currentTimeMillis()}.${file.suffix()}"
        //具体的上传请求
        val put = PutObjectRequest(Const.BUCKET_NAME, upPath, file.path)
        // The object key is fixed before the Flowable is built. Audio goes to
        // Dayisi/audio/<mp3UploadPath>/<mp3UploadName>.<suffix>, and images go to
        // Android/carloan/image/<millis>.<suffix>, e.g. time 1700000000000 gives
        // Android/carloan/image/1700000000000.<suffix>. With DROP, the URL is discarded if the
        // subscriber has not requested an item when it is emitted.
        val observer =
            Flowable.create<String>({
                // putObject blocks until OSS answers, so whichever thread runs this body is held
                // for the whole upload.
                try {
                    oss.putObject(put)
                    // Emits the public URL for the same bucket and key just written, then
                    // completes, so a successful upload yields exactly one item.
                    it.onNext(oss.presignPublicObjectURL(Const.BUCKET_NAME, upPath))
                    it.onComplete()
                } catch (e: ClientException) {
                    // Client-side failures, such as network or local errors, end up here.
                    e.printStackTrace()
                    // The retry passes isReUpload = false, so recursion stops after one further
                    // attempt. Its URL or error is passed on to this emitter.
                    if (isReUpload)
                        // The retry flips isReUpload to false and passes every other argument
                        // unchanged. An audio retry therefore reuses the same key, while an image
                        // retry gets a fresh timestamp key.
                        uploadFile(context, file, !isReUpload, isMp3, mp3UploadPath, mp3UploadName)
                            .subscribe({ url -> it.onNext(url); it.onComplete() }, it::onError)
                    else it.onError(HttpException(-1, "上传失败！"))

                } catch (e: ServiceException) {
                    // ServiceException means OSS itself returned an error; it gets the same
                    // single-retry handling as ClientException.
                    e.printStackTrace()
                    if (isReUpload)
                        uploadFile(context, file, !isReUpload, isMp3, mp3UploadPath, mp3UploadName)
                            .subscribe({ url -> it.onNext(url); it.onComplete() }, it::onError)
                    else it.onError(HttpException(-1, "上传失败！"))
                }
            }, BackpressureStrategy.DROP)

        // defaultScheduler from baselib wraps the Flowable before it is returned, so callers
        // subscribe to that wrapped result.
        return defaultScheduler(observer)

    }

    /**
     * Maps the current isBaseUrl to a label with a trailing space: 1 gives "v ", 2 gives "v2 ",
     * and 0 or any other value gives "V ". Unlike getUrl, it reads the flag on every call, so it
     * reflects changes made by getConfig.
     */
    fun isServer(): String {
        return when (MyApplication.isBaseUrl) {
            1 -> {
                "v "
            }
            2 -> {
                "v2 "
            }
            0 -> {
                "V "
            }
            else -> {
                "V "
            }
        }
    }

    /**
     * 获取baseurl
     */
    fun getConfig() {
        // Reads the cached app config; the "config" key is expected to hold JSON shaped as Config.
        val mmkv = MMKV.defaultMMKV()
        // A missing key or a null result becomes "", which skips the whole update below and leaves
        // getUrl, isBaseUrl and RRetrofit unchanged.
        val configStr = mmkv.getString("config", "") ?: ""
        if (configStr.isNotEmpty()) {
            // Gson throws on malformed JSON, and that exception leaves getConfig. A null baseUrl
            // becomes "", which then fails the contains check below.
            getUrl = Gson().fromJson<Config>(configStr,
                object : TypeToken<Config>() {}.type).baseUrl ?: ""
            if (getUrl.contains(BASE_IP_ZS)) {
                // 正式环境
                MyApplication.isBaseUrl = 0
            } else {
                // 测试环境
                MyApplication.isBaseUrl = 1
            }
            // Pushes the stored URL into RRetrofit; BASE_URL is left as it was.
            RRetrofit.get().setBaseURI(getUrl)
        }
    }

    /**
     * Changes only BASE_URL; getUrl, isBaseUrl and RRetrofit keep their current values.
     */
    fun setBaseUrl(baseUrl: String) {
        BASE_URL = baseUrl
    }

}
