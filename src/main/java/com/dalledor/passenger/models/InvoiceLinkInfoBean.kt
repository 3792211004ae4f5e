/*
 * Carries one set of firm, bank and notification details as a Parcelable. It has thirteen nullable
 * strings and one nullable Int. writeToParcel and the Parcel constructor handle these fields in
 * the same declared order, and CREATOR rebuilds instances through that constructor, so the two
 * lists must change together.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class InvoiceLinkInfoBean() : Parcelable {
    var id:String? = null
    var passengerId:String? = null
    var bankAddress:String? = null
    var bankNum:String? = null
    var firmName:String? = null
    var firmPhone:String? = null
    var firmAddress:String? = null
    var firmCode:String? = null
    var notifyName:String? = null
    var notifyPhone:String? = null
    var notifyEmail:String? = null
    var identityId:String? = null
    var notifyType:Int? = null
    var addTime:String? = null

    /**
     * Reads fields in the exact order writeToParcel writes them. If either side adds, drops or
     * moves a field, every following value lands in the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        passengerId = parcel.readString()
        bankAddress = parcel.readString()
        bankNum = parcel.readString()
        firmName = parcel.readString()
        firmPhone = parcel.readString()
        firmAddress = parcel.readString()
        firmCode = parcel.readString()
        notifyName = parcel.readString()
        notifyPhone = parcel.readString()
        notifyEmail = parcel.readString()
        identityId = parcel.readString()
        // notifyType is the only non-string field, so it goes through readValue and writeValue.
        // That keeps a null intact, and as? Int turns a mismatched slot into null.
        notifyType = parcel.readValue(Int::class.java.classLoader) as? Int
        addTime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(passengerId)
        parcel.writeString(bankAddress)
        parcel.writeString(bankNum)
        parcel.writeString(firmName)
        parcel.writeString(firmPhone)
        parcel.writeString(firmAddress)
        parcel.writeString(firmCode)
        parcel.writeString(notifyName)
        parcel.writeString(notifyPhone)
        parcel.writeString(notifyEmail)
        parcel.writeString(identityId)
        parcel.writeValue(notifyType)
        parcel.writeString(addTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework looks up this static CREATOR field, and newArray only allocates null slots.
     */
    companion object CREATOR : Parcelable.Creator<InvoiceLinkInfoBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceLinkInfoBean {
            return InvoiceLinkInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<InvoiceLinkInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
