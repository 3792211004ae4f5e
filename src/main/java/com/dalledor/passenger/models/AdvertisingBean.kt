package com.dalledor.passenger.models

class AdvertisingBean : ClickEventBean() {

    /**
     * id :
     * state : -1
     * station : fuzhou
     * createTime : -1
     * updateTime : -1
     * releaseTime : -1
     * expireTime : -1
     * isEnable : -1
     * isDelete : -1
     * adminId :
     * timeDuration : -1
     * title :
     * uploadImg :
     */
    var id: String = ""
    /**
     * Every numeric field starts at -1 rather than 0, so a value left unset by the payload can be
     * told apart from a real zero.
     */
    var state: Int = -1
    var station: String = ""
    var createTime: Long = -1
    var updateTime: Long = -1
    var releaseTime: Long = -1
    var expireTime: Long = -1
    var isEnable: Int = -1
    var isDelete: Int = -1
    var adminId: String = ""
    var timeDuration: Long = -1
    var title: String = ""
    var uploadImg: String = ""
}
