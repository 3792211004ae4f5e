/*
 * Holds one bus or station entry and passes it through an Android Parcel. The Int fields are
 * written with writeValue and read back with readValue plus a safe cast, so null survives the
 * trip. orderBy is never parceled and comes back null. toString leaves out nextBusInfo and
 * orderBy.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class BusLineInfoBean() : Parcelable {
    var distance: String? = null
    var name: String? = null
    var index: Int? = null
    var lon: String? = null
    var lat: String? = null
    var speed: Int? = null
    var stationId: String? = null
    var nextBusInfo: String? = null
    var minute: Int? = null
    var orderBy: Int? = null

    /**
     * Read order must match writeToParcel field for field; a mismatch would shift every later
     * value.
     */
    constructor(parcel: Parcel) : this() {
        distance = parcel.readString()
        name = parcel.readString()
        // Using as? Int returns null when the parcel held null instead of throwing.
        index = parcel.readValue(Int::class.java.classLoader) as? Int
        lon = parcel.readString()
        lat = parcel.readString()
        speed = parcel.readValue(Int::class.java.classLoader) as? Int
        stationId = parcel.readString()
        minute = parcel.readValue(Int::class.java.classLoader) as? Int
        // nextBusInfo is last in both directions, matching its place in writeToParcel.
        nextBusInfo = parcel.readString()
    }

    /**
     * Only the listed fields appear in the text, so nextBusInfo and orderBy are not visible in
     * logs.
     */
    override fun toString(): String {
        return "BusInfoBean(distance=$distance, name=$name, index=$index, lon=$lon, lat=$lat, speed=$speed, stationId=$stationId, minute=$minute)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(distance)
        parcel.writeString(name)
        parcel.writeValue(index)
        parcel.writeString(lon)
        parcel.writeString(lat)
        parcel.writeValue(speed)
        parcel.writeString(stationId)
        parcel.writeValue(minute)
        parcel.writeString(nextBusInfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusLineInfoBean> {
        override fun createFromParcel(parcel: Parcel): BusLineInfoBean {
            return BusLineInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<BusLineInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
