/*
 * Serializable safety broadcast record whose string form is its message text.
 */
package com.dalledor.passenger.models

import java.io.Serializable

/**
 * 安全广播实体
 */
class SafetyMessageBean : ClickEventBean,Serializable{
    //安全广播ID
    var id : String? = ""

    //状态
    var state: String? = ""

    //站点
    var station: String? = ""

    //创建时间
    var createTime : Long? = 0L

    //更新时间
    var updateTime : Long? = 0L

    //发布时间
    var releaseTime : Long? = 0L

    //过期时间
    var expireTime : Long? = 0L

    //是否生效
    var isEnable : Int? = 0

    //是否删除
    var isDelete : Int? = 0

    //广播消息
    var message : String? = ""

    //宣传广告内容
    var publicityMessage : String? = ""

    //上传文件
    var uploadImg : String? = ""

    constructor()

    /**
     * Sets only message; every other field keeps its default.
     */
    constructor(message: String) {
        this.message = message
    }

    override fun toString(): String {
        // A null message becomes an empty string, so converting this bean to a string never yields
        // the word null.
        return message?:""
    }
}
