/*
 * Groups the evaluation tags shown for one star level, with its remarks, and tests whether a
 * numeric star count belongs to that level. It is Parcelable, and the parcel order is id,
 * starLevel, showCommons, the typed tag list, then remarks.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class EvaluationListData() : Parcelable {

    var id:String? = ""
    var starLevel:String? = ""    //几星​
    var showCommons:String? ="" //是否显示评论标签
    var remarks:String? ="" //备注
    var evaluationManagements:MutableList<EvaluationInfoData>? = null //评论标签内容

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        starLevel = parcel.readString()
        showCommons = parcel.readString()
        // Rebuilds each tag with EvaluationInfoData's CREATOR; a null list written by
        // writeTypedList reads back as null. Remarks must be read after the list to match
        // writeToParcel.
        evaluationManagements = parcel.createTypedArrayList(EvaluationInfoData)
        remarks=parcel.readString()
    }



    /**
     * Maps 1 to 10 onto the Chinese numerals and checks whether starLevel contains that numeral.
     * For example, 3 becomes "三", so a starLevel of "三星" matches. Any other number maps to "零". A
     * null starLevel returns false.
     */
    fun isMatching(mStar: Int):Boolean{
        val mStarLevel:String = when(mStar){
            1 -> "一"
            2 -> "二"
            3 -> "三"
            4 -> "四"
            5 -> "五"
            6 -> "六"
            7 -> "七"
            8 -> "八"
            9 -> "九"
            10 -> "十"
            else -> "零"
        }
        return this.starLevel?.contains(mStarLevel) ?: false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(starLevel)
        parcel.writeString(showCommons)
        parcel.writeTypedList(evaluationManagements)
        parcel.writeString(remarks)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EvaluationListData> {
        override fun createFromParcel(parcel: Parcel): EvaluationListData {
            return EvaluationListData(parcel)
        }

        override fun newArray(size: Int): Array<EvaluationListData?> {
            return arrayOfNulls(size)
        }
    }
}
