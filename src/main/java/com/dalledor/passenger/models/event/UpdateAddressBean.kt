package com.dalledor.passenger.models.event

/**
 * Has no fields because the class itself is the signal.
 */
class UpdateAddressBean() {//刷新所选中 城市选择绑定的尝试
}
