/*
 * Holds one selectable region entry and passes it between components as a Parcelable. It is parsed
 * from JSON, where the id comes from the "code" key and nested entries come from "child".
 */
package com.dalledor.passenger.dialogs.cityselect

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SelectBean(
    @SerializedName("code")
    val id: String = "",
    val name: String? = ""
) : Parcelable {


    var isSelected: Boolean = false

    /**
     * Reads the fields back in exactly the order writeToParcel writes them: id, name, selection
     * byte, province name, city name. The child list is not in the parcel, so a rebuilt bean has
     * an empty list.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString()
    ) {
        isSelected = parcel.readByte() != 0.toByte()
        provincesName = parcel.readString()
        citiesName = parcel.readString()
    }

    var provincesName: String? = "" // 省名称
    var citiesName: String? = "" // 市名称

    /**
     * When the backing field is null, the getter returns a new empty list on each call and does
     * not store it.
     */
    @SerializedName("child")
    val list: ArrayList<SelectBean>? = ArrayList()
        get() = field ?: ArrayList()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeString(provincesName)
        parcel.writeString(citiesName)
    }

    override fun describeContents(): Int {
        return 0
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
