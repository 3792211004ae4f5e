/*
 * Holds a company's invoice title, tax code, bank and registration details as nullable Strings,
 * and implements Parcelable so they can be written into a Parcel and rebuilt.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class InvoiceFrimBean() : Parcelable {
    //银行账号
    var account: String? = null

    //开户银行
    var bank: String? = null

    //注册地址
    var address: String? = null

    //发票抬头
    var name: String? = null

    //纳税人识别号
    var taxCode: String? = null

    //注册电话
    var telephone: String? = null

    /**
     * Reads the six strings in the same order writeToParcel writes them; a null that was written
     * comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        account = parcel.readString()
        bank = parcel.readString()
        address = parcel.readString()
        name = parcel.readString()
        taxCode = parcel.readString()
        telephone = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(account)
        parcel.writeString(bank)
        parcel.writeString(address)
        parcel.writeString(name)
        parcel.writeString(taxCode)
        parcel.writeString(telephone)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances; newArray returns null
     * slots for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<InvoiceFrimBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceFrimBean {
            return InvoiceFrimBean(parcel)
        }

        override fun newArray(size: Int): Array<InvoiceFrimBean?> {
            return arrayOfNulls(size)
        }
    }
}
