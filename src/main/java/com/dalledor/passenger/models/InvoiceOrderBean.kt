/*
 * Carries one order's invoice-related details (ids, addresses, payment amount, riding time, car
 * type, city) and makes them Parcelable so they can pass between Android components. The Parcel
 * constructor and writeToParcel must list the fields in the same order, because a Parcel is read
 * back by position.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class InvoiceOrderBean(): Parcelable {

    var orderId: String? = null
    var passengerId: String? = null
    var depAddress: String? = null
    var destAddress: String? = null
    var payMoney: String? = null
    var ridingTime: Long? = null
    var carType: Int? = null
    var cityName: String? = null

    /**
     * Reads the fields in exactly the sequence writeToParcel wrote them; reordering either side
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        orderId = parcel.readString()
        passengerId = parcel.readString()
        depAddress = parcel.readString()
        destAddress = parcel.readString()
        payMoney = parcel.readString()
        // readValue keeps a written null as null, and the safe cast also gives null if the stored
        // value is not a Long.
        ridingTime = parcel.readValue(Long::class.java.classLoader) as? Long
        carType = parcel.readValue(Int::class.java.classLoader) as? Int
        cityName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(passengerId)
        parcel.writeString(depAddress)
        parcel.writeString(destAddress)
        parcel.writeString(payMoney)
        parcel.writeValue(ridingTime)
        parcel.writeValue(carType)
        parcel.writeString(cityName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances; newArray returns an all-null array of
     * the requested size.
     */
    companion object CREATOR : Parcelable.Creator<InvoiceOrderBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceOrderBean {
            return InvoiceOrderBean(parcel)
        }

        override fun newArray(size: Int): Array<InvoiceOrderBean?> {
            return arrayOfNulls(size)
        }
    }
}
