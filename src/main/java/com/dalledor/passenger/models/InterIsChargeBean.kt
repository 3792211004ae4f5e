/*
 * Carries a cancel reason, a charge and an isResponsible value as nullable strings and moves them
 * through a Parcel. writeToParcel and the parcel constructor must use the same field order.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class InterIsChargeBean() : Parcelable{
        var cancelReason :String ? = null
        var charge :String? = null
        var isResponsible :String? = null

    /**
     * Reads the three strings in the order writeToParcel wrote them. Changing the order on only
     * one side would swap the values.
     */
    constructor(parcel: Parcel) : this() {
        cancelReason = parcel.readString()
        charge = parcel.readString()
        isResponsible = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cancelReason)
        parcel.writeString(charge)
        parcel.writeString(isResponsible)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InterIsChargeBean> {
        override fun createFromParcel(parcel: Parcel): InterIsChargeBean {
            return InterIsChargeBean(parcel)
        }

        override fun newArray(size: Int): Array<InterIsChargeBean?> {
            return arrayOfNulls(size)
        }
    }


}
