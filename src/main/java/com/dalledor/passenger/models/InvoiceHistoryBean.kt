/*
 * Models one invoice history record whose fields all start as null, and lets it pass between
 * Android components as a Parcelable. writeToParcel flattens the fields in a fixed order, the
 * Parcel constructor reads them back in that same order, and CREATOR builds instances through that
 * constructor. typeText derives a display label from the numeric status.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Declaration order here does not matter for parceling. Only the sequence shared by the Parcel
 * constructor and writeToParcel does, and that sequence differs from the order below.
 */
class InvoiceHistoryBean() : Parcelable {
//    创建时间
    var addTime: String? = null
    var notifyType:Int? = null
    var notifyName:String? = null
    var notifyEmail:String? = null
    var invoiceType:Int? = null
//    发票内容
var goodsDetail:String? = null
//    发票金额
var amount:Int? = null
    var reNotifyCount:Int? = null
var status:Int? = null
    var id:Int? = null
    var carType:Int? = null
    var orderCount:Int? = null
    var passengerId:String? = null
    var invalidedTime:String? = null
    var updateTime:String? = null
    var successTime:String? = null
    var successData:String? = null
    var invoiceMaterial:Int? = null
    var buyerTaxCode:String? = null
    var buyerTelephone:String? = null
    var buyerName:String? = null
    var buyerAccount:String? = null
    var buyerAddress:String? = null
    var buyerBank:String? = null
    var notifyMobileNo:String? = null
    var identityId:String? = null
    var remark:String? = null

    /**
     * Reads each value in exactly the order writeToParcel wrote it, so changing a field in only
     * one of the two shifts every later read onto the wrong slot. Int fields use readValue, so a
     * written null comes back as null, and as? Int yields null instead of throwing if the slot
     * holds another type.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        passengerId = parcel.readString()
        invoiceMaterial = parcel.readValue(Int::class.java.classLoader) as? Int
        invoiceType = parcel.readValue(Int::class.java.classLoader) as? Int
        buyerName = parcel.readString()
        buyerAccount = parcel.readString()
        buyerTaxCode = parcel.readString()
        buyerAddress = parcel.readString()
        buyerTelephone = parcel.readString()
        buyerBank = parcel.readString()
        notifyName = parcel.readString()
        notifyEmail = parcel.readString()
        notifyMobileNo = parcel.readString()
        identityId = parcel.readString()
        notifyType = parcel.readValue(Int::class.java.classLoader) as? Int
        amount = parcel.readValue(Int::class.java.classLoader) as? Int
        remark = parcel.readString()
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        goodsDetail = parcel.readString()
        successData = parcel.readString()
        carType = parcel.readValue(Int::class.java.classLoader) as? Int
        reNotifyCount = parcel.readValue(Int::class.java.classLoader) as? Int
        orderCount = parcel.readValue(Int::class.java.classLoader) as? Int
        invalidedTime = parcel.readString()
        successTime = parcel.readString()
        updateTime = parcel.readString()
        addTime = parcel.readString()
    }
    /**
     * Recomputed from status on each access. Codes 1 through 8 each map to a fixed label, while
     * null or any other code, such as 0 or 9, falls through the when and returns an empty string.
     */
    val typeText: String get() {
        var result = ""
        when (status) {
            1 -> result = "申 请 中"
            2 -> result = "开票成功"
            3 -> result = "已 作 废"
            4 -> result = "已 撤 销"
            5 -> result = "已 关 闭"
            6 -> result = "已 红 冲"
            7 -> result = "已 拆 分"
            8 -> result = "红 冲 中"
        }
        return result
    }

    /**
     * Must keep the constructor's field order. writeValue stores a type tag with each nullable
     * Int, which lets null round-trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(passengerId)
        parcel.writeValue(invoiceMaterial)
        parcel.writeValue(invoiceType)
        parcel.writeString(buyerName)
        parcel.writeString(buyerAccount)
        parcel.writeString(buyerTaxCode)
        parcel.writeString(buyerAddress)
        parcel.writeString(buyerTelephone)
        parcel.writeString(buyerBank)
        parcel.writeString(notifyName)
        parcel.writeString(notifyEmail)
        parcel.writeString(notifyMobileNo)
        parcel.writeString(identityId)
        parcel.writeValue(notifyType)
        parcel.writeValue(amount)
        parcel.writeString(remark)
        parcel.writeValue(status)
        parcel.writeString(goodsDetail)
        parcel.writeString(successData)
        parcel.writeValue(carType)
        parcel.writeValue(reNotifyCount)
        parcel.writeValue(orderCount)
        parcel.writeString(invalidedTime)
        parcel.writeString(successTime)
        parcel.writeString(updateTime)
        parcel.writeString(addTime)
    }

    /**
     * Zero means the flattened data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the framework finds it as the required static field when rebuilding a
     * parceled instance.
     */
    companion object CREATOR : Parcelable.Creator<InvoiceHistoryBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceHistoryBean {
            return InvoiceHistoryBean(parcel)
        }

        override fun newArray(size: Int): Array<InvoiceHistoryBean?> {
            return arrayOfNulls(size)
        }
    }
}
