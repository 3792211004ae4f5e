package com.dalledor.passenger.models.event

//个人认证通过
class AuthenticationBean(var  isAuthentication: Boolean) {
}
