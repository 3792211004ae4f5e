package com.dalledor.passenger.models.event

//跨城取消订单
class AdcOrderCancelBean() {
}
