/*
 * Holds one rating comment on an order and makes it Parcelable. writeToParcel and the Parcel
 * constructor handle the eight fields in declaration order. createTime and orderType go through
 * writeValue and readValue so that a null survives the round trip.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class EvaluationCommentBean() : Parcelable {
    var id: String? = ""
    var createTime: Long? = 0
    var commentPerson: String? = ""//建立评论的人（创建者）
    var driverName: String? = ""
    var orderId: String? = ""
    var orderType: Int? = 0
    var starRating: String? = ""
    var evaluationContent: String? = ""//星级评价内容

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        createTime = parcel.readValue(Long::class.java.classLoader) as? Long
        commentPerson = parcel.readString()
        driverName = parcel.readString()
        orderId = parcel.readString()
        // The safe cast leaves orderType null instead of throwing if the slot holds a null or a
        // non-Int value.
        orderType = parcel.readValue(Int::class.java.classLoader) as? Int
        starRating = parcel.readString()
        evaluationContent = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeValue(createTime)
        parcel.writeString(commentPerson)
        parcel.writeString(driverName)
        parcel.writeString(orderId)
        parcel.writeValue(orderType)
        parcel.writeString(starRating)
        parcel.writeString(evaluationContent)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the framework can rebuild instances and arrays; newArray returns only
     * nulls.
     */
    companion object CREATOR : Parcelable.Creator<EvaluationCommentBean> {
        override fun createFromParcel(parcel: Parcel): EvaluationCommentBean {
            return EvaluationCommentBean(parcel)
        }

        override fun newArray(size: Int): Array<EvaluationCommentBean?> {
            return arrayOfNulls(size)
        }
    }
}
