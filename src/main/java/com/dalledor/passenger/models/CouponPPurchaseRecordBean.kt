/*
 * Holds one coupon package purchase record and lets Android pass it between components by
 * flattening it into a Parcel. writeToParcel and the Parcel constructor move the same fourteen
 * fields in the same order, which differs from the declaration order. The reader knows no field
 * names, so moving or adding a field on one side only shifts every later value into the wrong
 * property.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

/**
买乘车券列表
 */
class CouponPPurchaseRecordBean() : Parcelable {
    var id: String? =null
    var payTime: Long? =null
    var payStatus: String? =null
    var packageName: String? =null
    var packagePrice: String? =null
    var packageId: String? =null
    var packageOrder: String? =null
    var orderPrice: String? =null
    var buyNumber: String? =null
    var updateTime: String? =null
    var passengerNickName: String? =null
    var passengerId: String? =null
    var passengerPhone: String? =null
    var createTime: Long? =null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        packageOrder = parcel.readString()
        passengerId = parcel.readString()
        passengerNickName = parcel.readString()
        passengerPhone = parcel.readString()
        packageId = parcel.readString()
        packagePrice = parcel.readString()
        packageName = parcel.readString()
        // readValue brings back the null that writeValue stored for a missing time, and the safe
        // cast also yields null rather than throwing if anything else sits in that slot.
        payTime = parcel.readValue(Long::class.java.classLoader) as? Long
        updateTime = parcel.readString()
        createTime = parcel.readValue(Long::class.java.classLoader) as? Long
        payStatus = parcel.readString()
        buyNumber = parcel.readString()
        orderPrice = parcel.readString()

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(packageOrder)
        parcel.writeString(passengerId)
        parcel.writeString(passengerNickName)
        parcel.writeString(passengerPhone)
        parcel.writeString(packageId)
        parcel.writeString(packagePrice)
        parcel.writeString(packageName)
        parcel.writeValue(payTime)
        parcel.writeString(updateTime)
        parcel.writeValue(createTime)
        parcel.writeString(payStatus)
        parcel.writeString(buyNumber)
        parcel.writeString(orderPrice)

    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework finds it; newArray only allocates a null-filled
     * array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<CouponPPurchaseRecordBean> {
        override fun createFromParcel(parcel: Parcel): CouponPPurchaseRecordBean {
            return CouponPPurchaseRecordBean(parcel)
        }

        override fun newArray(size: Int): Array<CouponPPurchaseRecordBean?> {
            return arrayOfNulls(size)
        }
    }
}
