/*
 * Holds a set of nullable text values, each starting as an empty string. The block comment lists
 * sample values as relative paths with a typeId query. The class has no logic, so any value is
 * whatever was assigned last.
 */
package com.dalledor.passenger.models

/**
 * 描述：app基础模型
 */
class AppBasicData {

    /**
     * "userAgree": "/ceshihttp.php/sys/top/noticeDetail?typeId=1 ",
     *     "pssengerAgree": "/ceshihttp.php/sys/top/noticeDetail?typeId=2 ",
     *     "generalRules": "/ceshihttp.php/sys/top/noticeDetail?typeId=3 ",
     *     "interPriceRule": "/ceshihttp.php/sys/top/noticeDetail?typeId=15 ",
     *     "priceRule": "/ceshihttp.php/sys/top/noticeDetail?typeId=yePricing ",
     *     "cancelRules": "/ceshihttp.php/sys/top/noticeDetail?typeId=yePriceDelete ",
     *     "interCancelRules": "/ceshihttp.php/sys/top/noticeDetail?typeId=16 ",
     *     "customerService": "/ceshihttp.php/sys/top/noticeDetail?typeId=21 ",
     *     "innerCancelRules": "/ceshihttp.php/sys/top/noticeDetail?typeId=20 ",
     *     "parnterInvite": "/ceshihttp.php/sys/top/noticeDetail?typeId=22 ",
     *     "userCertification": "/ceshihttp.php/sys/top/noticeDetail?typeId=23 ",
     *     "userRecommendUser": "/ceshihttp.php/sys/top/noticeDetail?typeId=24 ",
     */
    var userAgree:String? = ""
    /**
     * The type is nullable but the default is empty, so readers must treat both null and "" as
     * having no path.
     */
    var pssengerAgree:String? = ""
    /**
     * This field has no sample entry in the listing above. It follows the same
     * nullable-with-empty-default rule as its neighbours.
     */
    var passengerPrivacy:String? = ""
    var generalRules:String? = ""
    var interPriceRule:String? = ""
    var priceRule:String? = ""
    var cancelRules:String? = ""
    var interCancelRules:String? = ""
    var customerService:String? = ""
    var innerCancelRules:String? = ""
    var parnterInvite:String? = ""
    var userCertification:String? = ""
    var userRecommendUser:String? = ""
}
