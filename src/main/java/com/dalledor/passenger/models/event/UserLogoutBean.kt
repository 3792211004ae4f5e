package com.dalledor.passenger.models.event

//退出登入
class UserLogoutBean() {
}
