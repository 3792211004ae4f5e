/*
 * Holds one evaluation tag (its text, the star level it belongs to, when it was created and
 * whether it is selected) and carries it between Android components through a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: id,
 * commentName, belongingStars, createTime, isSelect.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class EvaluationInfoData() :Parcelable {

    var id:String? = ""                //id
    var commentName:String? = ""       //评价内容
    var belongingStars:String? = ""    //所属星星
    var createTime:Long? = null           //创建时间
    var isSelect:Boolean = false       //是否被选择

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        commentName = parcel.readString()
        belongingStars = parcel.readString()
        // createTime is nullable, so it goes through writeValue/readValue, which stores a type tag
        // and lets null come back as null; the safe cast also yields null if the stored value is
        // not a Long.
        createTime = parcel.readValue(Long::class.java.classLoader) as? Long
        // The Boolean travels as one byte, written as 1 for true and 0 for false; any non-zero
        // byte reads back as true.
        isSelect = parcel.readByte() != 0.toByte()
    }

    override fun toString(): String {
        return "EvaluationInfoData(id=$id, commentName=$commentName, belongingStars=$belongingStars, createTime=$createTime, isSelect=$isSelect)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(commentName)
        parcel.writeString(belongingStars)
        parcel.writeValue(createTime)
        parcel.writeByte(if (isSelect) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EvaluationInfoData> {
        override fun createFromParcel(parcel: Parcel): EvaluationInfoData {
            return EvaluationInfoData(parcel)
        }

        override fun newArray(size: Int): Array<EvaluationInfoData?> {
            return arrayOfNulls(size)
        }
    }
}
