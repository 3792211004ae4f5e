/*
 * Holds an intercity order's details on top of RunOrderBean, and turns the stored seat grid and
 * last coordinates into shapes for the map and the seat view. setData copies each field from
 * another instance and then passes the same source to the parent's setData, returning the parent's
 * result. getLastLatLng and getSeatList only read state that setData or deserialization has filled
 * in. getSeatList also changes the seat objects it walks over, so calling it affects what
 * seatDescribe holds.
 */
package com.dalledor.passenger.models

import com.amap.api.maps.model.LatLng
import java.io.Serializable

open class InterOrderInfoBean : RunOrderBean(), Serializable {
    /**
     * 行程ID
     */
    var routerId: String = ""

    /**
     * 乘客ID
     */
    var passengerId: String = ""

    /**
     * 专线ID
     */
    var lineId: String = ""

    /**
     * Returns false and changes nothing when the source is null. Otherwise it overwrites this
     * object's fields, then lets RunOrderBean copy its own part.
     */
    fun setData(runOrderBean: InterOrderInfoBean?): Boolean {
        if (runOrderBean == null) {
            return false
        }
        routerId = runOrderBean.routerId ?: ""
        passengerId = runOrderBean.passengerId ?: ""
        lineId = runOrderBean.lineId ?: ""
        refundNo = runOrderBean.refundNo ?: ""
        driverToDepTime = runOrderBean.driverToDepTime ?: ""
        driverArriveDepTime = runOrderBean.driverArriveDepTime ?: ""
        startTravelTime = runOrderBean.startTravelTime ?: ""
        driverId = runOrderBean.driverId ?: ""
        vehicleId = runOrderBean.vehicleId ?: ""
        payState = runOrderBean.payState ?: ""
        payTime = runOrderBean.payTime ?: ""
        driverSaveMoney = runOrderBean.driverSaveMoney ?: ""
        isSettlement = runOrderBean.isSettlement ?: ""
        checkoutTime = runOrderBean.checkoutTime ?: ""
        // isCharter is a non-null Int, so it is copied with no fallback.
        isCharter = runOrderBean.isCharter
        isThirdParty = runOrderBean.isThirdParty ?: ""
        orderSource = runOrderBean.orderSource ?: ""
        driverLicenseId = runOrderBean.driverLicenseId ?: ""
        companyId = runOrderBean.companyId ?: ""
        companyLineId = runOrderBean.companyLineId ?: ""
        updateTime = runOrderBean.updateTime ?: ""
        isSendMessage = runOrderBean.isSendMessage ?: ""
        isdispatch = runOrderBean.isdispatch ?: ""
        dispatchMoney = runOrderBean.dispatchMoney ?: ""
        dispatchRefundMoney = runOrderBean.dispatchRefundMoney ?: ""
        tag = runOrderBean.tag ?: ""
        isOpenInvoice = runOrderBean.isOpenInvoice ?: ""
        avatar = runOrderBean.avatar ?: ""
        driverName = runOrderBean.driverName ?: ""
        model = runOrderBean.model ?: ""
        color = runOrderBean.color ?: ""
        // A null fee on the source becomes 0.0 here, so after a copy these fees are never null.
        informationServiceFee = runOrderBean.informationServiceFee ?: 0.0
        additionalFee = runOrderBean.additionalFee ?: 0.0
        bonusFee = runOrderBean.bonusFee ?: 0.0
        // These nullable fields are copied as they are, so a null on the source stays null on this
        // object.
        hotline = runOrderBean.hotline
        seatIds = runOrderBean.seatIds
        serviceTime = runOrderBean.serviceTime
        carType = runOrderBean.carType
        count = runOrderBean.count
        routerMoney = runOrderBean.routerMoney
        seatMoney = runOrderBean.seatMoney
        totalMoney = runOrderBean.totalMoney
        cancelTime = runOrderBean.cancelTime
        isCharge = runOrderBean.isCharge

        depCityName = runOrderBean.depCityName ?: ""
        depAreaName = runOrderBean.depAreaName ?: ""
        destCityName = runOrderBean.destCityName ?: ""
        destAreaName = runOrderBean.destAreaName ?: ""

        // Only the list reference is assigned. Both beans then share the same SeatDataBean
        // objects, so getSeatList on either one changes the seats the other sees.
        seatDescribe = runOrderBean.seatDescribe
        lastLon = runOrderBean.lastLon
        lastLat = runOrderBean.lastLat


        // This runs after the subclass fields are set, so the parent's result is the method's only
        // failure signal apart from a null source.
        return super.setData(runOrderBean)


    }

    /**
     * 是否包车
     */
    var isCharter = 0

    var driverToDepTime: String = ""

    var driverArriveDepTime: String = ""

    var startTravelTime: String = ""

    var driverId: String = ""

    var vehicleId: String = ""

    var payState: String = ""

    var payTime: String = ""

    var driverSaveMoney: String = ""

    var isSettlement: String = ""

    var checkoutTime: String = ""

    var isThirdParty: String = ""

    var orderSource: String = ""

    var driverLicenseId: String = ""

    var companyId: String = ""

    var companyLineId: String = ""

    var updateTime: String = ""

    var isSendMessage: String = ""

    var isdispatch: String = ""

    var dispatchMoney: String = ""

    var dispatchRefundMoney: String = ""

    var tag: String = ""

    var isOpenInvoice: String = ""

    /**
     * 司机头像
     */
    var avatar: String = ""

    /**
     * 司机名称
     */
    var driverName: String = ""

    /**
     * 车型
     */
    var model: String = ""

    /**
     * 颜色
     */
    var color: String = ""

    /**
     * These fees are nullable but start at 0.0, so a fresh bean reads zero fees rather than null.
     */
    var informationServiceFee: Double? = 0.0

    var additionalFee: Double? = 0.0

    var bonusFee: Double? = 0.0

    var hotline: String? = null

    var seatIds: String? = null

    var serviceTime: String? = null

    var carType: String? = null

    var count: Int? = null

    var routerMoney: String? = null

    var seatMoney: String? = null

    var totalMoney: String? = null

    /**
     * cancelTime is a Long while the other times here are Strings.
     */
    var cancelTime: Long? = null

    var isCharge: Int? = null

    /**
     * 出发地城市
     */
    var depCityName: String = ""

    /**
     * 出发地区县
     */
    var depAreaName: String = ""

    /**
     * 目的地城市
     */
    var destCityName: String = ""

    /**
     * 目的地区县
     */
    var destAreaName: String = ""


    /**
     * 座位数据
     */
    var seatDescribe: List<List<SeatDataBean>>? = null


    /**
     * 最后一次经纬度
     */
    var lastLon: Double? = null
    var lastLat: Double? = null

    /**
     * A missing coordinate falls back to 0.0 on its own. For example, lastLat null and lastLon
     * 116.4 give LatLng(0.0, 116.4). Latitude goes first.
     */
    fun getLastLatLng(): LatLng {
        return LatLng(lastLat ?: 0.0, lastLon ?: 0.0)
    }


    /**
     * Returns an empty list when seatDescribe is null. Otherwise it keeps the same row count and
     * seat order, building new row lists that hold the original seat objects.
     */
    fun getSeatList(): MutableList<List<SeatDataBean>> {
        val mapSeats: MutableList<List<SeatDataBean>> = mutableListOf()
        if (null != seatDescribe) {
            seatDescribe?.forEach {
                val rawList: MutableList<SeatDataBean> = ArrayList()

                it.forEach { seat ->
                    //状态为9的座位清空底部文字，其余座位禁止点击并隐藏底部
                    seat.setData(seat.seat, seat.state)
                    // State 9 seats keep whatever isClick and isShowBootm values setData left.
                    // Only their bottom text is cleared. For a row with states [9, 3], the first
                    // seat keeps its flags and the second becomes not clickable with its bottom
                    // hidden.
                    if (seat.state == 9) {
                        seat.bootomText = ""
                    } else {
                        seat.isClick = false
                        seat.isShowBootm = false
                    }
                    rawList.add(seat)
                }
                mapSeats.add(rawList)
            }
        }
        return mapSeats
    }

}
