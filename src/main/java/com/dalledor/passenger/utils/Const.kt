/*
 * Holds app-wide settings: resource-backed string values, fixed feature switches, and the key
 * names used for user data in MMKV storage. The key names are read by isThisPhone, and isAes reads
 * the network config held by the application instance.
 */
package com.dalledor.passenger.utils

import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.tencent.mmkv.MMKV

object Const {

    /**
     * Each lazy value reads its resource once, on first access. If the application instance is
     * still null at that moment, the fallback is stored and kept for the rest of the process.
     */
    val BUCKET_NAME:String by lazy{
        MyApplication.getInstance()?.resources?.getString(R.string.bucket_name) ?:"kuaiyixing"
    }
    val OSS_AK:String by lazy{
        MyApplication.getInstance()?.resources?.getString(R.string.OSS_AK) ?:""
    }
    val OSS_AKS:String by lazy{
        MyApplication.getInstance()?.resources?.getString(R.string.OSS_AKS) ?:""
    }
    val WX_APP_ID:String by lazy{
        MyApplication.getInstance()?.resources?.getString(R.string.WX_APP_ID) ?:""
    }
    val WX_APP_SECRET:String by lazy{
        MyApplication.getInstance()?.resources?.getString(R.string.WX_APP_SECRET) ?:""
    }

    val WX_XCX_ID:String by lazy{
        MyApplication.getInstance()?.resources?.getString(R.string.WX_XCX_ID) ?:""
    }
    //是否有聚合代驾
    const val isAgentDriving = false
    //是否有内部代驾
    const val isInnerProxy = true
    //是否有跨县代驾
    const val isInterProxy = true
    //内部代驾是否显示跨县选择器
    const val isInterSelectCity = true
    //内部代驾是否显示跨县提示
    const val isInterAreaHint = true
    //wx支付 0聚合支付 1原生支付  2小程序支付
    var WX_APP_PAY_TYPE = if (MyApplication.isBaseUrl==0) 0 else 2

    //是否咪蒙支付
    const val isPayZfbYl = false
    //是否小程序支付
    const val isPayWxXcx = false
    //是否支持优惠券
    const val isCoupon = true
    //微信包名
    const val WX_PACKAGE_NAME ="com.tencent.mm"

    /**
     * These vars are storage keys, not user values. Changing one makes data saved under the old
     * key unreachable.
     */
    var  id = "ID"
    var  showId="SHOWID"
    var  phone = "PHONE"
    var  nickName = "NICKNAME"
    var avatar = "AVATAR"
    var  gender = "GENDER"
    var  birthday = "BIRTHDAY"
    var  realName = "REALNAME"
    var  idCard = "IDCARD"
    var  isLock = "ISLOCK"
    var  easemobId = "EASEMOBID"
    var  createTime = "CREATETIME"
    var  easemobPwd = "EASEMOBPWD"
    var  areaNo = "AREANO"
    var  token = "TOKEN"
    var  isAuthentication = "ISAUTHENTICATION"
    var  balance = "BALANCE"
    var firmToken = "FIRMTOKEN"
    var firmMoney = "FIRMMONEY"
    //是否震动
    const val isVibration ="ISVIBRATION"
    //是否语音
    const val isVoice ="ISVOICE"
    //用户协议
    const val isAgreement ="isAgreement"

    /**
     * Reads the stored phone, with a null result treated as empty. It calls next only when the
     * phone contains that digit string, and otherwise does nothing.
     */
    fun isThisPhone(next: () -> Unit) {
        val phoneNumber = MMKV.defaultMMKV().getString(phone, "")
        if ((phoneNumber?:"").contains("13000000000")){
            next();
        }
    }

    /**
     * 是否加密
     */
    val isAes: Boolean get() {
        // Worked out again on every access. It is true only when the instance and its config both
        // exist and enableEncrypt equals 1; a null or any other value gives false.
        return MyApplication.getInstance()
            ?.networkConfigBean != null && MyApplication.getInstance()
            ?.networkConfigBean?.enableEncrypt == 1
    }
}
