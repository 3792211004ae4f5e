package com.dalledor.passenger.models

class AnnouncementBean {

    /**
     * id :  公告id
     * announcementTitle :  公告标题
     * createTime : 1556971159000  创建时间
     * publishContent : 345453435  公告内容
     * publishEndTime : 1556971159000  公告结束时间
     * publishLocation : 地址
     * publishStartTime : 1556971159000  公告开始时间
     * status : 2
     * isDelete : 0  删除
     */

    var id: String = ""
    /**
     * Times are Longs and start at 0, while status and isDelete are Strings here even though their
     * sample values are numbers.
     */
    var announcementTitle: String = ""
    var createTime: Long = 0
    var publishContent: String = ""
    var publishEndTime: Long = 0
    var publishLocation: String = ""
    var publishStartTime: Long = 0
    var status: String = ""
    var isDelete: String = ""

}
