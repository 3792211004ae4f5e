/*
 * Describes one cancellation option: whether it is the default, its type, and its fee as text.
 * Only these three travel through a Parcel.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class CancelIsMoneyBean() : Parcelable {
    var isDefault : Boolean? = false
    var cancelType : String? = ""
    var cancelMoney : String? = ""
    /**
     * Not written to the parcel, so a restored instance always has type -1.
     */
    var type = -1

    constructor(parcel: Parcel) : this() {
        // readValue together with writeValue keeps a null isDefault as null instead of turning it
        // into false.
        isDefault = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        cancelType = parcel.readString()
        cancelMoney = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(isDefault)
        parcel.writeString(cancelType)
        parcel.writeString(cancelMoney)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CancelIsMoneyBean> {
        override fun createFromParcel(parcel: Parcel): CancelIsMoneyBean {
            return CancelIsMoneyBean(parcel)
        }

        override fun newArray(size: Int): Array<CancelIsMoneyBean?> {
            return arrayOfNulls(size)
        }
    }


}
