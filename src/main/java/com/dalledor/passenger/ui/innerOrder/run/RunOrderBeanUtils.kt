/*
 * Holds one shared running-order record as a single lazily created instance. Its driver and
 * vehicle fields are filled from an accepted-order bean, and its creation time can be formatted as
 * text.
 */
package com.dalledor.passenger.ui.innerOrder.run

import cn.kt.baselib.utils.toTime

import com.dalledor.passenger.models.OrderAcceptedBean
import com.dalledor.passenger.models.RunOrderBean

class RunOrderBeanUtils private constructor() : RunOrderBean() {

    var acceptedBean: OrderAcceptedBean? = null

    companion object {
        private var instance: RunOrderBeanUtils? = null
        fun get(): RunOrderBeanUtils {
            // Created on the first call; later calls return the same object, so all callers share
            // its fields.
            if (instance == null) {
                instance = RunOrderBeanUtils()
            }
            return instance!!
        }
    }

    fun setOrderAcceptedData(bean: OrderAcceptedBean) {
        driverAvatar = bean.driverAvatar
        driverNickName = bean.driverName
        phone = bean.driverPhone
        vehicleColor = bean.vehicleColor
        vehicleModel = bean.vehicleModel
        vehicleNo = bean.vehicleNo
        state = 3
        acceptedBean = bean
    }

    fun getCreateTime(format: String = "MM月dd日 HH:mm"): String {
        return toTime(createTime,format)
    }
}
