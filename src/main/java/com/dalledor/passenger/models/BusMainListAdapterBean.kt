/*
 * Groups bus lines under a title for a list adapter, with a flag saying whether the children are
 * shown. Only the title and the flag travel through a Parcel.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class BusMainListAdapterBean() : Parcelable {
    var isShowChild: Boolean = true
    var title: String? = ""
    var list: ArrayList<BusLineBean>? = null

    /**
     * Reads the title and then the flag, in the same order that writeToParcel writes them. The
     * list is not in the parcel, so it is null after restoring.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        isShowChild = parcel.readByte() != 0.toByte()
    }

    constructor(title: String?) : this() {
        this.title = title
    }

    /**
     * Swaps a null or empty list for a new ArrayList before adding, so an empty list passed in
     * from outside is replaced rather than appended to.
     */
    fun addLineBean(bean: BusLineBean) {
        if(list==null||list!!.isEmpty()) {
            list = ArrayList()
            list?.add(bean)
        }else{
            list?.add(bean)
        }
    }
    /**
     * Clears the list in place and leaves a null list as null.
     */
    fun clearLineBean(){
        if(list!=null&&!list!!.isEmpty()){
            list?.clear()
        }
    }

    override fun toString(): String {
        return "BusMainListAdapterBean(title=$title, list=$list)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeByte(if (isShowChild) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusMainListAdapterBean> {
        override fun createFromParcel(parcel: Parcel): BusMainListAdapterBean {
            return BusMainListAdapterBean(parcel)
        }

        override fun newArray(size: Int): Array<BusMainListAdapterBean?> {
            return arrayOfNulls(size)
        }
    }


}
