/*
 * A city entry for a list sorted by letter, built from a city record, a map district item, or a
 * name and address. Each of these constructors ends by calling setPinYin, which derives the full
 * pinyin, the sort letter and the initials from name, so name must be set before that call. The
 * Parcelable part writes and reads eight fields in one fixed order.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

import com.amap.api.services.district.DistrictItem
import com.dalledor.passenger.utils.PinYinStringHelper

/**
 * 城市 字母排序 实体类
 */
class SortBean() : PinYinInterFace, Parcelable {
    override var name: String? = null
    override var word: String? = null   //排序字符
    override var pinyin: String? = null //拼音
    override var jianpin: String? = null //简拼

    var address: String? = null         //地址
    var code = ""                       //adCode
    var firstWord = ""
    var id = ""                         //cityId


    /**
     * Reads fields in exactly the order writeToParcel writes them, or values land in the wrong
     * fields. code, firstWord and id pass through a template, so a null read becomes the text
     * "null".
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        address = parcel.readString()
        code = "${parcel.readString()}"
        firstWord = "${parcel.readString()}"
        id = "${parcel.readString()}"
        pinyin = parcel.readString()
        word = parcel.readString()
        jianpin = parcel.readString()
    }

    /**
     * Returns false only when code and name are both non-empty and neither is the text "null",
     * which the templated constructors produce from null input; e.g. code "1" with a null name
     * gives true.
     */
    fun isCodeNull():Boolean{
        return if (code.isNotEmpty() && !name.isNullOrEmpty() && code != "null" && name != "null"){
            false
        }else    true
    }

    constructor(
        bean: CityBean.CaityData?
    ) : this() {
        this.name = bean?.name
        this.code = "${bean?.code}"
        this.firstWord = "${bean?.firstWord}"
        this.id = "${bean?.id}"
        setPinYin()
    }

    constructor(bean: DistrictItem?) : this() {
        this.name = "${bean?.name}"
        // code takes the district's citycode, while id and firstWord keep their empty defaults.
        this.code = "${bean?.citycode}"
        setPinYin()
    }

    constructor(
        name: String?,
        address: String?
    ) : this() {
        this.name = name
        this.address = address
        setPinYin()
    }


    override fun setPinYin() {
        pinyin = PinYinStringHelper.getPingYin(name)
        word = PinYinStringHelper.getAlpha(name)
        jianpin = PinYinStringHelper.getPinYinHeadChar(name)
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(code)
        parcel.writeString(firstWord)
        parcel.writeString(id)
        parcel.writeString(pinyin)
        parcel.writeString(word)
        parcel.writeString(jianpin)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds instances from a parcel through this CREATOR, which hands off to the parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<SortBean> {
        override fun createFromParcel(parcel: Parcel): SortBean {
            return SortBean(parcel)
        }

        override fun newArray(size: Int): Array<SortBean?> {
            return arrayOfNulls(size)
        }
    }


}
