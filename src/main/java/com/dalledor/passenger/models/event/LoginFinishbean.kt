package com.dalledor.passenger.models.event

/**
 * Has no fields because the class itself is the signal.
 */
class LoginFinishbean() {//用于关闭登入 首页展开
}
