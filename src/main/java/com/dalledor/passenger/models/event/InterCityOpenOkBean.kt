package com.dalledor.passenger.models.event

//跨城已打开的取消
class InterCityOpenOkBean() {
}
