package com.dalledor.passenger.models

/**
 * 首页获取是否显示评论的内容
 */
class HomeFragmentIsOpenBean {
    /**
     * Every field starts null, so a missing value in the data stays distinguishable from 0 or an
     * empty string.
     */
    var id                  : String?   = null  //id
    var appIsOpen           : Int?      = null  //app是否开启0:关闭 1:开启
    var wxIsOpen            : Int?      = null  //是否开启微信提交 0:关闭 1：开启
    var showDisplayOrder    : Int?      = null  //是否展示订单 0:不可展示 1:可展示
    var createTime          : Long?      = null //创建
    var updateTime          : Long?      = null //修改时间
    /**
     * showType is a Long holding one code from the list, not a set of bit flags.
     */
    var showType            : Long?      = null //展示类型,十进制显示 0:不展示图片 1:微信 2:支付宝 3:云鼎网关 4:乘客端支付宝支付 5:乘客端微信支付 6:司机端支付宝支付  7:乘客端微信支付 8:司机端微信公众号支付 21:会员卡支付
    var displayOrderId      : String?   = null  //展示订单的ID
    var displayOrderName    : String?   = null  //展示订单的名称
    var displayOrderType    : Int?      = null  //展示订单的类别0:体系内订单 1:体系外订单
}
