package com.dalledor.passenger.models

/**
 * 地图标点数据：位置、地址，以及起终点窗口显示的接驾时间、到达时间、里程和用时。
 */
class MarkDataBean(var lat: Double, var lng: Double) {

    var address: String? = null          //地址
    var time: String? = null             //司机接驾时间（分钟）
    var mileage: String? = null          //里程
    var expendTime: String? = null       //用时
    private var priceBean: QueryPriceBean? = null

    /**
     * 预计到达时间，由询价结果算出；read only when the arrival marker is drawn.
     */
    val endTime: String?
        get() = priceBean?.arriveTime

    /**
     * The order's start point, or its end point when isStart is false.
     */
    constructor(bean: RunOrderBean, isStart: Boolean = true) : this(
        if (isStart) bean.depLat else bean.destLat,
        if (isStart) bean.depLon else bean.destLon
    ) {
        address = if (isStart) bean.depAddress else bean.destAddress
    }

    /**
     * A chosen address, with the times and distance of the chosen price; a missing address sits
     * at 0.0, 0.0.
     */
    constructor(addressBean: SearchAddressBean?, bean: QueryPriceBean?) : this(
        addressBean?.lat ?: 0.0,
        addressBean?.lng ?: 0.0
    ) {
        address = addressBean?.addressName
        time = bean?.driverArriveTime
        mileage = bean?.distance
        expendTime = bean?.duration
        priceBean = bean
    }
}
