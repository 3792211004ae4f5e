/*
 * Models a response message with metadata strings (type, source, timestamp, result code,
 * signature, ids) plus two lists, and makes it Parcelable. Parceling covers only the seven String
 * fields, written and read in the same order. subList and titleList are not written, so an
 * instance rebuilt from a Parcel has both lists null.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class InvoiceQureFrimBean() : Parcelable {
    var subList: List<Any>? = null
    var srcReserve: String? = null
    var msgType: String? = null
    var responseTimestamp: String? = null
    var msgSrc: String? = null
    var resultCode: String? = null
    var sign: String? = null
    var titleList: ArrayList<InvoiceFrimBean>? = null
    var msgId: String? = null

    /**
     * Reads the seven strings in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        srcReserve = parcel.readString()
        msgType = parcel.readString()
        responseTimestamp = parcel.readString()
        msgSrc = parcel.readString()
        resultCode = parcel.readString()
        sign = parcel.readString()
        msgId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(srcReserve)
        parcel.writeString(msgType)
        parcel.writeString(responseTimestamp)
        parcel.writeString(msgSrc)
        parcel.writeString(resultCode)
        parcel.writeString(sign)
        parcel.writeString(msgId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<InvoiceQureFrimBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceQureFrimBean {
            return InvoiceQureFrimBean(parcel)
        }

        override fun newArray(size: Int): Array<InvoiceQureFrimBean?> {
            return arrayOfNulls(size)
        }
    }
}
