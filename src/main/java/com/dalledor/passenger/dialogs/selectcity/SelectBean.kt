/*
 * A province or city node that Gson fills from JSON, with "code" mapped to id and "child" to list,
 * and that Android can pass between components as a Parcelable. The selection flag and the
 * province and city names are set in code and are not read from JSON.
 */
package com.dalledor.passenger.dialogs.selectcity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SelectBean(
        @SerializedName("code")
        val id:String="",
        val name:String?="") : Parcelable
{
    var isSelected = false

    var provincesName: String? = ""

    var citiesName: String? = ""

    // The reads must keep the order that writeToParcel writes: id, name, selection byte,
    // provincesName, citiesName.
    constructor(parcel: Parcel) : this(parcel.readString().toString(), parcel.readString()) {
        isSelected = parcel.readByte() != 0.toByte()
        provincesName = parcel.readString()
        citiesName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        // The boolean is stored as the byte 1 or 0 and read back as true for any nonzero byte.
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeString(provincesName)
        parcel.writeString(citiesName)
    }

    override fun describeContents(): Int {
        return 0
    }

    @SerializedName("child")
    val list:ArrayList<SelectBean>? = ArrayList()
    get() {
        // Gson can store null here despite the initializer, so the getter hands back a new empty
        // list in that case and callers never see null.
        return field?:ArrayList()
    }

    companion object CREATOR : Parcelable.Creator<SelectBean> {
        override fun createFromParcel(parcel: Parcel): SelectBean {
            return SelectBean(parcel)
        }

        override fun newArray(size: Int): Array<SelectBean?> {
            return arrayOfNulls(size)
        }
    }
}
