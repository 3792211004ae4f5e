/*
 * Keeps one CreateOrderBean instance, created on the first get() call, that gathers the departure
 * time and the start and end addresses for an order. It also checks whether those fields are
 * filled in enough to go on.
 */
package com.dalledor.passenger.utils.createOrder

import cn.kt.baselib.utils.getDate
import com.amap.api.maps.model.LatLng
import com.dalledor.passenger.models.CreateOrderBean
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.event.OrderReTimeBean

class CreateOrderUtils private constructor(): CreateOrderBean() {

    companion object{

        private var instance : CreateOrderUtils? = null
        fun get() : CreateOrderUtils {
            if (instance == null){
                instance = CreateOrderUtils()
            }
            return instance as CreateOrderUtils
        }
    }

    /**
     * Clears only the time and the end address, so the start address carries over into the next
     * order.
     */
    fun setDataNull(){
        time = null
        endAddressBean = null
    }
    /**
     *  未设置时间时默认现在出发，并判断起终点数据是否为空
     */
    fun isCreateDataNull():Boolean{
        if (time == null){
            time = OrderReTimeBean(true,"现在出发",getDate().toString())
        }

        // If the start reports isDataNull(true) as false, the data counts as complete whatever the
        // end holds. A null start skips this check, and the result then depends only on the end
        // address.
        if (startAddressBean?.isDataNull(true) == false){
            return false
        }
        return endAddressBean == null || endAddressBean?.isDataNull(false) == true
    }

    fun isStartDataNull():Boolean{
        return startAddressBean == null || startAddressBean?.isDataNull(true) == true
    }
    /**
     * A missing address gives the point (0.0, 0.0) instead of null.
     */
    fun getStartLatLng():LatLng{
        return LatLng(startAddressBean?.lat ?: 0.0, startAddressBean?.lng ?: 0.0)
    }
    fun getEndLatLng():LatLng{
        return LatLng(endAddressBean?.lat ?: 0.0, endAddressBean?.lng ?: 0.0)
    }
    /**
     * JvmName is needed because the default getter name getStartLatLng would clash on the JVM with
     * the function of the same name.
     */
    @get:JvmName("startLatLng") val startLatLng: LatLng get() = getStartLatLng()
    @get:JvmName("endLatLng") val endLatLng: LatLng get() = getEndLatLng()

}
