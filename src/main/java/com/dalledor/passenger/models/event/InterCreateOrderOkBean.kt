package com.dalledor.passenger.models.event

//跨城创建订单
class InterCreateOrderOkBean() {
}
