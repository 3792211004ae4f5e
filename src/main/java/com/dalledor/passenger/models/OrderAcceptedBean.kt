/*
 * Carries the driver and vehicle shown once an order is taken; each field is a non-null String
 * that starts out empty.
 */
package com.dalledor.passenger.models

/**
 * 订单已被接单（MQTT 101）：接单司机与车辆信息。
 */
class OrderAcceptedBean {
    var orderId: String = ""
    var driverAvatar: String = ""                 //司机头像
    var driverName: String = ""                   //司机名字
    var driverPhone: String = ""                  //司机电话
    var vehicleColor: String = ""                 //颜色
    var vehicleModel: String = ""                 //车型
    var vehicleNo: String = ""                    //车牌号
}
