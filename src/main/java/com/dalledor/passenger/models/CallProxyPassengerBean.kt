/*
 * Carries the name and phone of a person a passenger calls on behalf of. Gson maps the fields from
 * JSON, and a Parcel carries them between Android components.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class CallProxyPassengerBean() : Parcelable {
    /**
     * The JSON keys linkMan and linkPhone fill name and phone, so the Kotlin names differ from the
     * wire names.
     */
    @SerializedName("linkMan") var name : String? = ""
    @SerializedName("linkPhone") var phone : String? = ""

    constructor(name: String?, phone: String?) : this() {
        this.name = name
        this.phone = phone
    }

    /**
     * Reads name and then phone, matching the order in writeToParcel. Swapping either side would
     * exchange the two values.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        phone = parcel.readString()
    }

    /**
     * Sets only the phone, so name keeps its default of an empty string.
     */
    constructor(phone: String?) : this() {
        this.phone = phone
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CallProxyPassengerBean> {
        override fun createFromParcel(parcel: Parcel): CallProxyPassengerBean {
            return CallProxyPassengerBean(parcel)
        }

        override fun newArray(size: Int): Array<CallProxyPassengerBean?> {
            return arrayOfNulls(size)
        }
    }


}
