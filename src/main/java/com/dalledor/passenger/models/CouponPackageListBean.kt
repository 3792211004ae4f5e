/*
 * Describes a coupon package offered for sale, with its list of coupon groups, and makes both
 * levels Parcelable. The outer writeToParcel writes its own fields and hands the group list to
 * writeTypedList, which calls each CouponPackageGroupBean.writeToParcel in turn. The Parcel
 * constructor reads back in the same sequence through createTypedArrayList and the nested CREATOR.
 * Both classes keep field order identical between writer and reader, so a change on one side must
 * be mirrored on the other.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

//优惠券的套餐列表
class CouponPackageListBean() : Parcelable {
    var titleName: String? = null
    var packagePrice: String? = null
    var id: String? = null
    var createTime: Long? = null
    var couponGroup: List<CouponPackageGroupBean>? = null
    var packageDescription: String? = null
    var buyNumber: Int? = null

    class CouponPackageGroupBean() : Parcelable {
        var id: String? = null

        /**
         * Non-null with "" as the default, unlike id, so callers can read these strings without
         * null checks.
         */
        var discount: String = ""

        var promotionType: String = ""
        var amount: String = ""
        var titleDetails: String = ""
        var packagePrice: Double? = 0.00
        var sysCouponNumber: Int? = 0

        var sysCouponPackageName: String? = ""

        override fun toString(): String {
            return "CouponPackageGroupBean(id=$id, discount='$discount', promotionType='$promotionType', amount='$amount', titleDetails='$titleDetails', packagePrice=$packagePrice, sysCouponNumber=$sysCouponNumber, sysCouponPackageName=$sysCouponPackageName)"
        }


        /**
         * The when has only an else branch, so this always returns titleDetails as it is.
         */
        val infoText: String get() {
            when (titleDetails) {
                else -> return "$titleDetails"
            }
        }

        constructor(parcel: Parcel) : this() {
            id = parcel.readString()
            // toString on the nullable result turns a null written string into the text "null",
            // which keeps this property non-null.
            discount = parcel.readString().toString()
            promotionType = parcel.readString().toString()
            amount = parcel.readString().toString()
            titleDetails = parcel.readString().toString()
            packagePrice = parcel.readValue(Double::class.java.classLoader) as? Double
            // writeValue and readValue keep a null count or price as null, and the safe casts give
            // null instead of throwing on a mismatched value.
            sysCouponNumber = parcel.readValue(Int::class.java.classLoader) as? Int

            sysCouponPackageName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(discount)
            parcel.writeString(promotionType)
            parcel.writeString(amount)
            parcel.writeString(titleDetails)
            parcel.writeValue(packagePrice)
            parcel.writeValue(sysCouponNumber)
            parcel.writeString(sysCouponPackageName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CouponPackageGroupBean> {
            override fun createFromParcel(parcel: Parcel): CouponPackageGroupBean {
                return CouponPackageGroupBean(parcel)
            }

            override fun newArray(size: Int): Array<CouponPackageGroupBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this() {
        titleName = parcel.readString()
        packagePrice = parcel.readString()
        id = parcel.readString()
        createTime = parcel.readValue(Long::class.java.classLoader) as? Long
        // Reads the count written by writeTypedList, then builds each group with the nested
        // CREATOR; a list written as null comes back as null, and an empty one comes back as an
        // empty list.
        couponGroup = parcel.createTypedArrayList(CouponPackageGroupBean.CREATOR)
        packageDescription = parcel.readString()
        buyNumber = parcel.readValue(Int::class.java.classLoader) as? Int

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(titleName)
        parcel.writeString(packagePrice)
        parcel.writeString(id)
        parcel.writeValue(createTime)
        parcel.writeTypedList(couponGroup)
        parcel.writeString(packageDescription)
        parcel.writeValue(buyNumber)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CouponPackageListBean> {
        override fun createFromParcel(parcel: Parcel): CouponPackageListBean {
            return CouponPackageListBean(parcel)
        }

        override fun newArray(size: Int): Array<CouponPackageListBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Prints couponGroup through each group's own toString.
     */
    override fun toString(): String {
        return "CouponPackageListBean(titleName=$titleName, packagePrice=$packagePrice, id=$id, createTime=$createTime, couponGroup=$couponGroup, packageDescription=$packageDescription, buyNumber=$buyNumber)"
    }
}
