/*
 * Persists the logged-in user's profile into the default MMKV store under Const keys, clears it
 * again, and wraps typed MMKV reads and writes for arbitrary keys. Every function is an extension
 * on Any and never uses its receiver, so any object can call them. mmkvSaveInfo and mmkvDeleteInfo
 * cover the same seventeen keys. A field added to one must be added to the other, or it will
 * outlive logout or never be stored.
 */
package com.dalledor.passenger.utils

import com.dalledor.passenger.models.LoginBean
import com.tencent.mmkv.MMKV

/**
 * A null bean writes nothing, so earlier stored values remain untouched. With isEncodeToken false,
 * the stored token is left as it is, so profile fields can be refreshed without replacing the
 * current session token.
 */
fun Any.mmkvSaveInfo(bean: LoginBean?, isEncodeToken: Boolean = true) {
    if (bean != null) {
        MMKV.defaultMMKV().encode(Const.id, bean.id)
        MMKV.defaultMMKV().encode(Const.showId, bean.showId)
        MMKV.defaultMMKV().encode(Const.phone, bean.phone)
        MMKV.defaultMMKV().encode(Const.nickName, bean.nickName)
        MMKV.defaultMMKV().encode(Const.avatar, bean.avatar)
        MMKV.defaultMMKV().encode(Const.gender, bean.gender)
        MMKV.defaultMMKV().encode(Const.birthday, bean.birthday)
        MMKV.defaultMMKV().encode(Const.realName, bean.realName)
        MMKV.defaultMMKV().encode(Const.idCard, bean.idCard)
        MMKV.defaultMMKV().encode(Const.isLock, bean.isLock)
        MMKV.defaultMMKV().encode(Const.easemobId, bean.easemobId)
        MMKV.defaultMMKV().encode(Const.createTime, bean.createTime)
        MMKV.defaultMMKV().encode(Const.easemobPwd, bean.easemobPwd)
        MMKV.defaultMMKV().encode(Const.areaNo, bean.areaNo)
        if (isEncodeToken)
            MMKV.defaultMMKV().encode(Const.token, bean.token)
        MMKV.defaultMMKV().encode(Const.balance, bean.balance)
        // isAuthentication is stored in its string form, so it has to be read back as a string,
        // for example through mmkvGetInfo.
        MMKV.defaultMMKV().encode(Const.isAuthentication, bean.isAuthentication.toString())
    }

}

fun Any.mmkvDeleteInfo() {
    MMKV.defaultMMKV().removeValueForKey(Const.id)
    MMKV.defaultMMKV().removeValueForKey(Const.showId)
    MMKV.defaultMMKV().removeValueForKey(Const.phone)
    MMKV.defaultMMKV().removeValueForKey(Const.nickName)
    MMKV.defaultMMKV().removeValueForKey(Const.avatar)
    MMKV.defaultMMKV().removeValueForKey(Const.gender)
    MMKV.defaultMMKV().removeValueForKey(Const.birthday)
    MMKV.defaultMMKV().removeValueForKey(Const.realName)
    MMKV.defaultMMKV().removeValueForKey(Const.idCard)
    MMKV.defaultMMKV().removeValueForKey(Const.isLock)
    MMKV.defaultMMKV().removeValueForKey(Const.easemobId)
    MMKV.defaultMMKV().removeValueForKey(Const.createTime)
    MMKV.defaultMMKV().removeValueForKey(Const.easemobPwd)
    MMKV.defaultMMKV().removeValueForKey(Const.areaNo)
    MMKV.defaultMMKV().removeValueForKey(Const.token)
    MMKV.defaultMMKV().removeValueForKey(Const.balance)
    MMKV.defaultMMKV().removeValueForKey(Const.isAuthentication)
}

fun Any.mmkvEncode(key: String, value: String?) {
    MMKV.defaultMMKV().encode(key, value)
}

fun Any.mmkvEncode(key: String, value: Boolean) {
    MMKV.defaultMMKV().encode(key, value)
}

fun Any.mmkvEncode(key: String, value: Int) {
    MMKV.defaultMMKV().encode(key, value)
}

fun Any.mmkvEncode(key: String, value: Double) {
    MMKV.defaultMMKV().encode(key, value)
}

/**
 * Removes only the token and leaves every profile key in place, unlike mmkvDeleteInfo.
 */
fun Any.mmkvRemoveToken() {
    MMKV.defaultMMKV().removeValueForKey(Const.token)
}

fun Any.mmkvRemove(key: String) {
    MMKV.defaultMMKV().removeValueForKey(key)
}

fun Any.mmkvGetBoolean(key: String, defvalue: Boolean = false): Boolean {
    return MMKV.defaultMMKV().getBoolean(key, defvalue)
}

/**
 * When no token is stored, this returns the empty-string default rather than a missing value.
 */
fun Any.mmkvGetTooken(): String? {
    return MMKV.defaultMMKV().getString(Const.token, "")
}

/**
 *  获取如果是int类型的 数据
 */
fun Any.mmkvGetInt(key: String, defvalue: Int = -1): Int {
    // A missing key yields -1 unless the caller passes another default.
    return MMKV.defaultMMKV().getInt(key, defvalue)
}

/**
 *  获取如果是DOUBLE类型的 数据
 */
fun Any.mmkvGetDouble(key: String, defvalue: Double = 0.0): Double {
    return MMKV.defaultMMKV().decodeDouble(key, defvalue)
}

fun Any.mmkvGetInfo(key: String, defvalue: String = ""): String {

    // The elvis guards the nullable platform return, so callers always get a non-null String,
    // which is "" for a missing key by default.
    return MMKV.defaultMMKV().getString(key, defvalue) ?: defvalue
}
