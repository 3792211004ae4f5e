package com.dalledor.passenger.models

/**
 * 登录/用户信息
 * Every field is kept as the server sends it; each one is stored in MMKV under the Const key of
 * the same name after login.
 */
class LoginBean {
    var id: String? = ""
    var showId: String? = ""
    var phone: String? = ""
    var nickName: String? = ""
    var avatar: String? = ""
    var gender: String? = ""              //1 男 2 女
    var birthday: String? = ""
    var email: String? = ""
    var realName: String? = ""
    var idCard: String? = ""
    var isLock: String? = ""
    var easemobId: String? = ""
    var createTime: String? = ""
    var easemobPwd: String? = ""
    var areaNo: String? = ""
    var token: String? = ""
    var balance: String? = ""
    /**
     * 0 means the passenger has passed real-name authentication.
     */
    var isAuthentication: Int? = null
}
