/*
 * Collects the start, end, time and proxy-caller choices for an order, and remembers the first
 * start picked on the home map so it can be restored.
 */
package com.dalledor.passenger.models

import com.dalledor.passenger.models.event.MapPoiAddressBean
import com.dalledor.passenger.models.event.OrderReTimeBean

/**
 * 下单用
 */
open class CreateOrderBean{
    var startAddressBean: SearchAddressBean?=null
    //用来记录点击首页地图上的点，最初有的值，这个上面的不能被改变
    var recordStartAddressBean:SearchAddressBean?=null
    var endAddressBean: SearchAddressBean?=null
    var isThisCityOpen:MapPoiAddressBean.IsPoiType= MapPoiAddressBean.IsPoiType.ISPOS_NOADD_ALL
    var isStartCityOpen:Boolean=false
    var time: OrderReTimeBean?=null
    var isCallProxy: Boolean? = false
    var callProxy: CallProxyPassengerBean? = null

    fun homeSetStartAddress(addressBean: SearchAddressBean?){
        //第一次
        startAddressBean=addressBean
        recordStartAddressBean=addressBean
        endAddressBean=null
    }

    /**
     * Goes back to the start set by homeSetStartAddress and clears the destination; if that was
     * never called, the start becomes null.
     */
    fun addressSetrecord(){
        startAddressBean=recordStartAddressBean
        endAddressBean=null

    }
}
