/*
 * Models one coupon as mutable fields that default to -1, 0, empty text or null, and Gson fills
 * them from JSON. It can be passed between Android components as a Parcelable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so any new field
 * must go at the same position in both. innerUseCoupon checks the coupon against an order's coupon
 * list and marks it selected when one matches.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CouponInfoBean() : Parcelable {
    var id: String = ""
    var recordId: String = ""
    var picture: String = ""
    var isShow = -1
    var grantType = -1
    var couponTitle = ""
    var couponRange = -1
    var couponType = -1
    var useLimitAmount = 0.0
    var maxDeductionAmount = 0.0
    var discount = 0.0
    var receiveStartTime: Long = 0
    var receiveEndTime: Long = 0
    var useStartTime: Long = 0
    /**
     * Nullable unlike the other times, so it is parceled with writeValue and readValue, which can
     * carry null.
     */
    var useEndTime: Long? = null
    var sysCouponRecordId = ""
    var descriptionInfo = ""
    var sysCouponId = ""
    var costBear = ""
    var receiveLimit = -1
    var receiveLimitNumber = -1
    var restrictUser = -1
    var receiveType = -1
    var innerOverlayUse = -1
    var useChannel = -1
    var useValidDate = -1
    var useDateLimit = -1
    var useDateNumber = -1
    var couponStatus = -1
    var isAllInnerCity = -1
    var useDateStr: String? = null
    var msg: List<String>? = null
    var receiveNumber: String? = null
    /**
     * Gson's SerializedName binds the JSON key "checked" to this property.
     */
    @SerializedName("checked")
    var isSelect = false

    /**
     * Compares each entry's recordId with this coupon's sysCouponRecordId, not with its recordId.
     * On the first match it sets isSelect and returns this. A null list, an empty list or no match
     * gives null and leaves isSelect unchanged. For example, with sysCouponRecordId "a" and
     * entries with recordIds "b" and "a", the loop stops at the second entry.
     */
    fun innerUseCoupon(bean:List<OrderCouponBean>?):CouponInfoBean?{
        if (bean==null)return null
        for (info in bean){
            if (info.recordId == sysCouponRecordId){
                isSelect = true
                return this
            }
        }
        return null
    }

    /**
     * Called through CREATOR. Non-null String fields go through toString(), so a null read from
     * the parcel is stored as the text "null".
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString().toString()
        recordId = parcel.readString().toString()
        picture = parcel.readString().toString()
        isShow = parcel.readInt()
        grantType = parcel.readInt()
        couponTitle = parcel.readString().toString()
        couponRange = parcel.readInt()
        couponType = parcel.readInt()
        useLimitAmount = parcel.readDouble()
        maxDeductionAmount = parcel.readDouble()
        discount = parcel.readDouble()
        receiveStartTime = parcel.readLong()
        receiveEndTime = parcel.readLong()
        useStartTime = parcel.readLong()
        // readValue returns a boxed Long or null, and the as? cast also yields null for any other
        // type.
        useEndTime = parcel.readValue(Long::class.java.classLoader) as? Long
        sysCouponRecordId = parcel.readString().toString()
        descriptionInfo = parcel.readString().toString()
        sysCouponId = parcel.readString().toString()
        costBear = parcel.readString().toString()
        // Read here, between costBear and receiveLimit, because writeToParcel writes it at this
        // point, not where it is declared.
        useDateStr = parcel.readString()
        receiveLimit = parcel.readInt()
        receiveLimitNumber = parcel.readInt()
        restrictUser = parcel.readInt()
        receiveType = parcel.readInt()
        innerOverlayUse = parcel.readInt()
        useChannel = parcel.readInt()
        useValidDate = parcel.readInt()
        useDateLimit = parcel.readInt()
        useDateNumber = parcel.readInt()
        couponStatus = parcel.readInt()
        isAllInnerCity = parcel.readInt()
        // Returns null when writeStringList was given a null list.
        msg = parcel.createStringArrayList()
        receiveNumber = parcel.readString()
        // The boolean travels as one byte: 1 for true, 0 for false, and any nonzero byte reads as
        // true.
        isSelect = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(recordId)
        parcel.writeString(picture)
        parcel.writeInt(isShow)
        parcel.writeInt(grantType)
        parcel.writeString(couponTitle)
        parcel.writeInt(couponRange)
        parcel.writeInt(couponType)
        parcel.writeDouble(useLimitAmount)
        parcel.writeDouble(maxDeductionAmount)
        parcel.writeDouble(discount)
        parcel.writeLong(receiveStartTime)
        parcel.writeLong(receiveEndTime)
        parcel.writeLong(useStartTime)
        parcel.writeValue(useEndTime)
        parcel.writeString(sysCouponRecordId)
        parcel.writeString(descriptionInfo)
        parcel.writeString(sysCouponId)
        parcel.writeString(costBear)
        parcel.writeString(useDateStr)
        parcel.writeInt(receiveLimit)
        parcel.writeInt(receiveLimitNumber)
        parcel.writeInt(restrictUser)
        parcel.writeInt(receiveType)
        parcel.writeInt(innerOverlayUse)
        parcel.writeInt(useChannel)
        parcel.writeInt(useValidDate)
        parcel.writeInt(useDateLimit)
        parcel.writeInt(useDateNumber)
        parcel.writeInt(couponStatus)
        parcel.writeInt(isAllInnerCity)
        parcel.writeStringList(msg)
        parcel.writeString(receiveNumber)
        parcel.writeByte(if (isSelect) 1 else 0)
    }

    /**
     * Zero signals that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks for a static field named CREATOR to rebuild instances. newArray returns an
     * array of the requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<CouponInfoBean> {
        override fun createFromParcel(parcel: Parcel): CouponInfoBean {
            return CouponInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<CouponInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
