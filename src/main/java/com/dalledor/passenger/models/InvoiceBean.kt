/*
 * Holds one order's invoice details plus an isSelect flag, and implements Parcelable so instances
 * can be written into a Parcel and rebuilt. writeToParcel and the Parcel constructor must handle
 * fields in the same order with matching types, and CREATOR rebuilds instances from that stream.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class InvoiceBean() : Parcelable{
    //订单号
    var orderId: String? = ""

    //乘客id
    var passengerId: String? = ""

    //出发地址
    var depAddress: String? = ""

    //支付金额
    var payMoney: Double? = 0.toDouble()

    //目的地
    var destAddress: String? = ""

    //乘车时间
    var ridingTime: Long? = 0

    var isSelect: Boolean = false

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later field.
     */
    constructor(parcel: Parcel) : this() {
        orderId = parcel.readString()
        passengerId = parcel.readString()
        depAddress = parcel.readString()
        // readValue gives null back where null was written, and as? keeps payMoney null instead of
        // throwing.
        payMoney = parcel.readValue(Double::class.java.classLoader) as? Double
        destAddress = parcel.readString()
        ridingTime = parcel.readValue(Long::class.java.classLoader) as? Long
        // The boolean travels as one byte: 1 for true, 0 for false.
        isSelect = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(passengerId)
        parcel.writeString(depAddress)
        parcel.writeValue(payMoney)
        parcel.writeString(destAddress)
        parcel.writeValue(ridingTime)
        parcel.writeByte(if (isSelect) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "InvoiceBean(orderId=$orderId, passengerId=$passengerId, depAddress=$depAddress, payMoney=$payMoney, destAddress=$destAddress, ridingTime=$ridingTime, isSelect=$isSelect)"
    }

    companion object CREATOR : Parcelable.Creator<InvoiceBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceBean {
            return InvoiceBean(parcel)
        }

        override fun newArray(size: Int): Array<InvoiceBean?> {
            return arrayOfNulls(size)
        }
    }


}
