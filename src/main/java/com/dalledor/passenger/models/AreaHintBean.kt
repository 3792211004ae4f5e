package com.dalledor.passenger.models

/**
 * desc: 区域提示
 */

class AreaHintBean {

    /**
     * id : 1
     * noticeContent :
     * noticeState : 返回点生成状态（0：已停止，1：开启中）
     * noticeTitle : title
     */

    var id: String? = ""
    /**
     * All fields are nullable, so readers must handle null as well as the empty default.
     */
    var noticeContent: String? = ""
    var noticeState: String? = ""
    var noticeTitle: String? = ""


}
