/*
 * Holds a line's names and its bus entries, and can be passed through an Android Parcel.
 * getBusInfos picks the entry with the fewest minutes and writes a "next bus" text into it, taken
 * from the runner-up. The parcel constructor reads fields in the same order writeToParcel writes
 * them. isShow is never written, so it comes back false after a round trip.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class BusLineBean() : Parcelable {
    var lineName: String? = null
    var finalName: String? = null
    var busList: ArrayList<BusLineInfoBean>? = null
    var bus: BusLineInfoBean? = null
    var isShow: Boolean = false

    /**
     * Read order must match writeToParcel exactly: lineName, finalName, busList, bus.
     */
    constructor(parcel: Parcel) : this() {
        lineName = parcel.readString()
        finalName = parcel.readString()
        busList = parcel.createTypedArrayList(BusLineInfoBean)
        bus = parcel.readParcelable(BusLineInfoBean::class.java.classLoader)
    }

    // Picks the two buses with the fewest minutes; the nearest one carries the info of the next
    fun getBusInfos(): BusLineInfoBean? {
        // A null or empty list returns null, and no entry is changed.
        if (busList.isNullOrEmpty()) {
            return null
        }
        var firstBus: BusLineInfoBean? = null
        var twoBus: BusLineInfoBean? = null

        // i is the position in busList. The first two positions seed the pair, and later ones
        // compete with it.
        var i = 0
        busList?.forEach {
            when (i) {
                0 -> {
                    firstBus = it
                }
                1 -> {
                    // A null minute counts as 0. On a tie, the earlier entry stays first.
                    if (firstBus?.minute ?: 0 <= it.minute ?: 0) {
                        twoBus = it
                    } else {
                        twoBus = firstBus
                        firstBus = it
                    }
                }
                else -> {
                    // Trace for minutes [5,3,8,1]: first=5; then first=3, two=5; 8 changes
                    // nothing; 1 gives first=1, two=3.
                    if (firstBus?.minute ?: 0 <= it.minute ?: 0 && twoBus?.minute ?: 0 > it.minute
                                    ?: 0) {
                        twoBus = it
                    }
                    if (firstBus?.minute ?: 0 > it.minute ?: 0) {
                        twoBus = firstBus
                        firstBus = it
                    }
                }
            }
            i++
        }
        // With one entry, twoBus stays null and nextBusInfo is left unchanged.
        if (twoBus != null && firstBus != null) {
            firstBus!!.nextBusInfo = "下辆 ${twoBus?.index}站 ${twoBus?.minute}分钟"
        }
        return when {
            twoBus != null -> firstBus
            else -> firstBus
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lineName)
        parcel.writeString(finalName)
        parcel.writeTypedList(busList)
        parcel.writeParcelable(bus, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusLineBean> {
        override fun createFromParcel(parcel: Parcel): BusLineBean {
            return BusLineBean(parcel)
        }

        override fun newArray(size: Int): Array<BusLineBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The list is created on the first add, so busList is null until then.
     */
    fun busListAdd(bus: BusLineInfoBean) {
        if (busList == null) {
            busList = arrayListOf()
        }
        busList?.add(bus)
    }
}
