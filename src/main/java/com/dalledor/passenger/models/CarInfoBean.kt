/*
 * Carries one car's trip details (route text, driver, vehicle, seats, price, company and city
 * codes) between Android components as a Parcelable. writeToParcel flattens the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR.createFromParcel, reads them back in
 * that same order, so both lists must change together. Strings default to empty and several
 * numbers start at -1 until assigned.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class CarInfoBean() : Parcelable {
    var id = ""
    var lineId = ""
    var describeRouter = ""//路线描述
    var describeRelation = ""//路线关联描述
    var seatDescribe = "" //上车服务 带坐席描述
    var seatDescribeRelation = ""//上车服务关联描述
    var ridingTime: Long = -1 //乘车时间
    var driverName = "" //司机名称
    var phone = "" //司机电话
    var avatar = "" //头像
    /**
     * Nullable, so it goes through writeValue and readValue instead of writeInt; those record a
     * type tag and can carry null.
     */
    var interServerType: Int? = -1//车型
    var vehicleNo = "" //车牌号
    var model = ""// 车辆型号
    var color = "" //车辆颜色
    var seat = "" //座位
    var remainSeat = -1 // 剩余座位 -1未设置
    var specialLabel = ""//特殊标签
    /**
     * Price is kept as text, so its unset default is the string "-1.00" rather than a number.
     */
    var basePrice = "-1.00" //底价
    var showColor = ""//出现颜色
    var shortName = ""//公司简称
    var companyId = ""//公司id
    var operatorId = ""//运营商id
    var startCityCode = ""
    var endCityCode = ""
    var companyLineId = ""
    var showTime: Int = 0

    /**
     * Reads in exactly the order writeToParcel writes, since any mismatch shifts every later
     * value. readString().toString() turns a null string into the text "null".
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString().toString()
        lineId = parcel.readString().toString()
        describeRouter = parcel.readString().toString()
        describeRelation = parcel.readString().toString()
        seatDescribe = parcel.readString().toString()
        seatDescribeRelation = parcel.readString().toString()
        ridingTime = parcel.readLong()
        driverName = parcel.readString().toString()
        phone = parcel.readString().toString()
        avatar = parcel.readString().toString()
        // The safe cast yields null both for a written null and for any value that is not an Int.
        interServerType = parcel.readValue(Int::class.java.classLoader) as? Int
        vehicleNo = parcel.readString().toString()
        model = parcel.readString().toString()
        color = parcel.readString().toString()
        seat = parcel.readString().toString()
        remainSeat = parcel.readInt()
        specialLabel = parcel.readString().toString()
        basePrice = parcel.readString().toString()
        showColor = parcel.readString().toString()
        shortName = parcel.readString().toString()
        companyId = parcel.readString().toString()
        operatorId = parcel.readString().toString()
        startCityCode = parcel.readString().toString()
        endCityCode = parcel.readString().toString()
        companyLineId = parcel.readString().toString()
        showTime = parcel.readInt()
    }

    /**
     * Defines the layout the Parcel constructor reads: ridingTime, remainSeat and showTime are
     * fixed-width numbers, and the rest are strings or one tagged value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(lineId)
        parcel.writeString(describeRouter)
        parcel.writeString(describeRelation)
        parcel.writeString(seatDescribe)
        parcel.writeString(seatDescribeRelation)
        parcel.writeLong(ridingTime)
        parcel.writeString(driverName)
        parcel.writeString(phone)
        parcel.writeString(avatar)
        parcel.writeValue(interServerType)
        parcel.writeString(vehicleNo)
        parcel.writeString(model)
        parcel.writeString(color)
        parcel.writeString(seat)
        parcel.writeInt(remainSeat)
        parcel.writeString(specialLabel)
        parcel.writeString(basePrice)
        parcel.writeString(showColor)
        parcel.writeString(shortName)
        parcel.writeString(companyId)
        parcel.writeString(operatorId)
        parcel.writeString(startCityCode)
        parcel.writeString(endCityCode)
        parcel.writeString(companyLineId)
        parcel.writeInt(showTime)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances. newArray only allocates a null-filled
     * array for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<CarInfoBean> {
        override fun createFromParcel(parcel: Parcel): CarInfoBean {
            return CarInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<CarInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
