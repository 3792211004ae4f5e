/*
 * Carries five optional strings, the firm and bank extras plus a remark, as a Parcelable. The
 * Parcel constructor and writeToParcel both follow declaration order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class InvoiceMoreBean() : Parcelable {
    var firmAddress: String? = null //    公司地址
    var firmPhone: String? = null   //    公司电话
    var bankAddress: String? = null //    银行地址
    var bankNum: String? = null //    银号
    var remark: String? = null
    /**
     * The read order must mirror writeToParcel one field at a time. A null written with
     * writeString comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        firmAddress = parcel.readString()
        firmPhone = parcel.readString()
        bankAddress = parcel.readString()
        bankNum = parcel.readString()
        remark = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firmAddress)
        parcel.writeString(firmPhone)
        parcel.writeString(bankAddress)
        parcel.writeString(bankNum)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InvoiceMoreBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceMoreBean {
            return InvoiceMoreBean(parcel)
        }

        override fun newArray(size: Int): Array<InvoiceMoreBean?> {
            return arrayOfNulls(size)
        }
    }


}
