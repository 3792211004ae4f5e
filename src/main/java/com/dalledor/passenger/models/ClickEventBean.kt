/*
 * Parcelable holder for an activity link and phone, both nullable and carried as nullable strings.
 * The class is open, but CREATOR only rebuilds a plain ClickEventBean, and only these two fields
 * are written.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

open class ClickEventBean() : Parcelable {
    var activeLink: String? = null     // 活动链接
    var activePhone: String? = null    // 活动电话

    constructor(parcel: Parcel) : this() {
        activeLink = parcel.readString()
        activePhone = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(activeLink)
        parcel.writeString(activePhone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClickEventBean> {
        override fun createFromParcel(parcel: Parcel): ClickEventBean {
            return ClickEventBean(parcel)
        }

        override fun newArray(size: Int): Array<ClickEventBean?> {
            return arrayOfNulls(size)
        }
    }
}
