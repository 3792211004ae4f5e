/*
 * Groups cities under an index letter and carries each city as a Parcelable record with pinyin
 * search keys. CityBean holds one letter and its CaityData entries, and its setPinYin fans out to
 * each entry, which derives pinyin, word and jianpin from its name through PinYinStringHelper. A
 * CaityData can nest child entries in list, which are parceled recursively through the same
 * CREATOR. setData clones another entry under a new display name and keeps the source name in
 * actualName.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

import com.dalledor.passenger.utils.PinYinStringHelper

//城市排序列表
class CityBean {
    var letter: String = ""
    var data: List<CaityData>? = null

    class CaityData : PinYinInterFace, Parcelable {
        override var name: String? = ""
        var code: String = ""
        var firstWord: String = ""
        var id: String = ""
        /**
         * Child entries of the same type. writeTypedList and createTypedArrayList keep a null list
         * null and an empty list empty.
         */
        var list: List<CaityData>? = null
        var actualName: String? = ""
        var lat: String = ""
        var lon: String = ""
        var cityCode: String = "" //行政代码
        override var pinyin: String? = "" //拼音
        override var word: String? = ""
        override var jianpin: String? = "" //简拼

        constructor()

        /**
         * The read order must match writeToParcel. Nullable fields keep null through readString,
         * while the non-null ones pass through toString, which turns null into the text "null".
         */
        constructor(parcel: Parcel) : this() {
            name = parcel.readString()
            code = parcel.readString().toString()
            firstWord = parcel.readString().toString()
            id = parcel.readString().toString()
            list = parcel.createTypedArrayList(CREATOR)
            actualName = parcel.readString()
            lat = parcel.readString().toString()
            lon = parcel.readString().toString()
            cityCode = parcel.readString().toString()
            pinyin = parcel.readString()
            word = parcel.readString()
            jianpin = parcel.readString()
        }

        /**
         * Takes everything from data except two fields: name gets the argument and actualName gets
         * data.name. list is the same object rather than a copy. The copied pinyin keys still
         * describe data.name until setPinYin runs on this entry.
         */
        fun setData(name: String, data: CaityData) {
            this.name = name
            actualName = data.name
            code = data.code
            firstWord = data.firstWord
            id = data.id
            list = data.list
            lat = data.lat
            lon = data.lon
            cityCode = data.cityCode
            pinyin = data.pinyin
            word = data.word
            jianpin = data.jianpin
        }

        /**
         * Overwrites all three keys from the current name, so call it after name is final.
         */
        override fun setPinYin() {
            pinyin = PinYinStringHelper.getPingYin(name)
            word = PinYinStringHelper.getAlpha(name)
            jianpin = PinYinStringHelper.getPinYinHeadChar(name)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(code)
            parcel.writeString(firstWord)
            parcel.writeString(id)
            parcel.writeTypedList(list)
            parcel.writeString(actualName)
            parcel.writeString(lat)
            parcel.writeString(lon)
            parcel.writeString(cityCode)
            parcel.writeString(pinyin)
            parcel.writeString(word)
            parcel.writeString(jianpin)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "CaityData(name=$name, code='$code', firstWord='$firstWord', id='$id', list=$list, actualName=$actualName, lat='$lat', lon='$lon', cityCode='$cityCode', pinyin=$pinyin, word=$word, jianpin=$jianpin)"
        }

        companion object CREATOR : Parcelable.Creator<CaityData> {
            override fun createFromParcel(parcel: Parcel): CaityData {
                return CaityData(parcel)
            }

            override fun newArray(size: Int): Array<CaityData?> {
                return arrayOfNulls(size)
            }
        }

    }

    override fun toString(): String {
        return "CityBean(letter='$letter', data=$data)"
    }

    /**
     * Does nothing when data is null.
     */
    fun setPinYin() {
        data?.forEach {
            it.setPinYin()
        }
    }

}
