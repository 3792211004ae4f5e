/*
 * Holds the buyer and contact details entered for an invoice request, checks them before
 * submission and parcels them between components. isDataNull runs ordered checks and returns true
 * only when every check passes, showing a toast for the first failing field when the application
 * instance is available. The Parcel constructor and writeToParcel share one field order, and the
 * nullable Int fields go through writeValue/readValue so that null survives.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable
import android.widget.Toast

import com.dalledor.passenger.application.MyApplication

class InvoiceOutBean(): Parcelable {

    var orderIdArray: String? = ""
    /**
     * isDataNull rejects the object outright while carType still holds -1.
     */
    var carType: Int? = -1
    var buyerName: String? = ""
    var buyerAccount: String? = ""
    var buyerTaxCode: String? = ""
    var buyerAddress: String? = ""
    var buyerTelephone: String? = ""
    var buyerBank: String? = ""
    var notifyName: String? = ""
    var notifyEMail: String? = ""
    var identityId: String? = ""
    var notifyMobileNo: String? = ""
    /**
     * With the default of 1, isDataNull requires buyerTaxCode; any other value, or null, skips
     * that check.
     */
    var notifyType: Int? = 1
    var remark: String? = ""
    var isNotify: Int? = 0

    /**
     * Fields default to empty strings, but readString can replace them with null if null was
     * written, so readers must handle both.
     */
    constructor(parcel: Parcel) : this() {
        orderIdArray = parcel.readString()
        carType = parcel.readValue(Int::class.java.classLoader) as? Int
        buyerName = parcel.readString()
        buyerAccount = parcel.readString()
        buyerTaxCode = parcel.readString()
        buyerAddress = parcel.readString()
        buyerTelephone = parcel.readString()
        buyerBank = parcel.readString()
        notifyName = parcel.readString()
        notifyEMail = parcel.readString()
        identityId = parcel.readString()
        notifyMobileNo = parcel.readString()
        notifyType = parcel.readValue(Int::class.java.classLoader) as? Int
        remark = parcel.readString()
        isNotify = parcel.readValue(Int::class.java.classLoader) as? Int
    }


    /**
     * Returns false at the first failed check and true only after all pass, so true means ready to
     * submit. Example: carType 2, names, email and phone filled, an 18-character identityId,
     * notifyType 1 and an empty buyerTaxCode gives one tax-code toast and false.
     */
    fun isDataNull(): Boolean {
        // May be null; each branch still returns false and only the toast is skipped.
        val lumApplication = MyApplication.getInstance()
        // This return shows no toast, so the user gets no message for an unset car type.
        if (carType == -1) {
            return false
        }
        if (buyerName == null || buyerName!!.isEmpty()) {
            if (lumApplication != null) {
                val toast = Toast.makeText(lumApplication, "请填写发票抬头", Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            return false
        } else if (notifyName == null || notifyName!!.isEmpty()) {
            if (lumApplication != null) {
                val toast = Toast.makeText(lumApplication, "请填写出行人", Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            return false
        } else if (notifyEMail == null || notifyEMail!!.isEmpty()) {
            if (lumApplication != null) {
                val toast = Toast.makeText(lumApplication, "请填写电子邮件", Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            return false
        } else if (notifyMobileNo == null || notifyMobileNo!!.isEmpty()) {
            if (lumApplication != null) {
                val toast = Toast.makeText(lumApplication, "请填写联系人电话", Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            return false
        } else if (identityId == null || identityId!!.isEmpty() || identityId!!.length != 18) {
            if (lumApplication != null) {
                val toast = Toast.makeText(lumApplication, "请填写身份证号码", Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            return false
        } else if (notifyName == null || notifyName!!.isEmpty()) {
            if (lumApplication != null) {
                val toast = Toast.makeText(lumApplication, "请填写联系人姓名", Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            return false
        } else if (buyerName == null || buyerName!!.isEmpty()) {
            if (lumApplication != null) {
                val toast = Toast.makeText(lumApplication, "请填写发票抬头", Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            return false
        } else if (notifyType != null && notifyType!! == 1 && (buyerTaxCode == null || buyerTaxCode!!.isEmpty())) {
            if (lumApplication != null) {
                val toast = Toast.makeText(lumApplication, "请填写纳税人识别号", Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            return false
        }
        return true
    }

    /**
     * The order must match the Parcel constructor field for field, so a new field goes at the same
     * position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderIdArray)
        parcel.writeValue(carType)
        parcel.writeString(buyerName)
        parcel.writeString(buyerAccount)
        parcel.writeString(buyerTaxCode)
        parcel.writeString(buyerAddress)
        parcel.writeString(buyerTelephone)
        parcel.writeString(buyerBank)
        parcel.writeString(notifyName)
        parcel.writeString(notifyEMail)
        parcel.writeString(identityId)
        parcel.writeString(notifyMobileNo)
        parcel.writeValue(notifyType)
        parcel.writeString(remark)
        parcel.writeValue(isNotify)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InvoiceOutBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceOutBean {
            return InvoiceOutBean(parcel)
        }

        override fun newArray(size: Int): Array<InvoiceOutBean?> {
            return arrayOfNulls(size)
        }
    }
}
