/*
 * Holds one fee record for a user and moves it across Android parcels. writeToParcel flattens the
 * ten fields, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class UserFeedetailBean():Parcelable {

    var id = ""
    var orderType = 1
    var payType = 1
    var costType = 1
    var money = ""
    var cancelMoney = ""
    var refundNo = ""
    var tradeNo = ""
    var fareType = ""
    var createTime = 0L


    /**
     * Reads must follow writeToParcel's order exactly. createTime comes third here, not last as
     * declared, and changing either side alone shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        // A null string read becomes the text "null", not an empty string, through the string
        // template.
        id = "${parcel.readString()}"
        orderType = parcel.readInt()
        createTime = parcel.readLong()
        payType = parcel.readInt()
        costType = parcel.readInt()
        money = "${parcel.readString()}"
        cancelMoney = "${parcel.readString()}"
        refundNo = "${parcel.readString()}"
        tradeNo = "${parcel.readString()}"
        fareType = "${parcel.readString()}"


    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(orderType)
        parcel.writeLong(createTime)
        parcel.writeInt(payType)
        parcel.writeInt(costType)
        parcel.writeString(money)
        parcel.writeString(cancelMoney)
        parcel.writeString(refundNo)
        parcel.writeString(tradeNo)
        parcel.writeString(fareType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<UserFeedetailBean> {

        override fun createFromParcel(parcel: Parcel): UserFeedetailBean {
            return UserFeedetailBean(parcel)
        }

        override fun newArray(size: Int): Array<UserFeedetailBean?> {
            return arrayOfNulls(size)
        }
    }
}
