package com.dalledor.passenger.models

/**
 * 体系内返回规则的类
 */
class InnerRulesBean{
    /**
     * All fields start null; id is the one meant to identify a rule uniquely.
     */
    var id:         String? = null      //票根id，唯一标识
    var city:       String? = null      //城市名
    var cityCode:   String? = null      //城市编码
    var carTypeId:  String? = null      //车辆类型id
    var carTypeName:String? = null      //车辆类型名称
    var cityId:     String? = null      //城市id
}
