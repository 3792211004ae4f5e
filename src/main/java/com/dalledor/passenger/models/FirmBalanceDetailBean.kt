/*
 * Carries one page of balance entries: a total amount and an entry count, both as strings, plus
 * the list of BalanceDetail rows. Both the page and each row are Parcelable. The outer parcel
 * writes total, count and then the typed list, and BalanceDetail's own CREATOR rebuilds that list
 * row by row. BalanceDetail also derives a readable order-type label from moduleName and
 * orderType.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class FirmBalanceDetailBean() : Parcelable {

    var total : String? = ""                            //总钱数
    var count : String? = ""                            //总条数
    var list : MutableList<BalanceDetail>? = null       //内容

    constructor(parcel: Parcel) : this() {
        total = parcel.readString()
        count = parcel.readString()
        // Uses the nested BalanceDetail CREATOR for each element. The read order total, count,
        // list must match writeToParcel.
        list = parcel.createTypedArrayList(BalanceDetail)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(total)
        parcel.writeString(count)
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * One balance change. Its codes (income or expense, order type, delete flag, cost type) are
     * kept as strings, with their meanings given in the field comments.
     */
    class BalanceDetail() : Parcelable{

        var id:                     String? = ""            //流水id​
        var passengerId:            String? = ""            //乘客端人员id
        var money:                  String? = ""            //钱数
        var createTime:             String? = ""            //创建时间
        var isIncome:               String? = ""            //是收入还是支出   0:增加 1:扣除
        var serialNumber:           String? = ""            //交易流水号
        var orderId:                String? = ""            //订单号
        var orderType:              String? = ""            //订单类型 0: 即时 1: 预约单
        var adminId:                String? = ""            //管理员id
        var isDelete:               String? = ""            //是否删除 0:正常 1:已删除
        /**
         * This is a non-null Int that defaults to 1, so a freshly built row counts as in-system
         * when orderTypeText is computed.
         */
        var moduleName:             Int = 1                 //模块名 //1:体系内 2:体系外
        /**
         * Defaults to "-1", the cancelled-order refund code, rather than to an empty string.
         */
        var costType:               String? = "-1"          //余额明细的枚举类别  -1:取消订单返回金额 1：师傅服务打点费  2：提现   3：系统加款   4：活动(赠送红包)  5： 平台余额退款  6:客服录入（体系外）
        var moduleTypeName:         String? = null          //表示余额明细的名称
        var orderTypeName:          String? = null          //表示订单类型名称

        /**
         * When moduleName is 1, an orderType of "0" gives the instant label and every other
         * orderType, null included, gives the reservation label. Any other moduleName gives the
         * cross-city label. For example, moduleName 2 with orderType "0" yields "跨城单".
         */
        val orderTypeText:String get() = if(moduleName == 1) { if (orderType == "0") "市内(实时单)" else "市内(预约单)" } else "跨城单"

        /**
         * Reads in exactly the order writeToParcel writes. costType comes last, after
         * moduleTypeName and orderTypeName, which differs from the declaration order. Both sides
         * must change together.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readString()
            passengerId = parcel.readString()
            money = parcel.readString()
            createTime = parcel.readString()
            isIncome = parcel.readString()
            serialNumber = parcel.readString()
            orderId = parcel.readString()
            orderType = parcel.readString()
            adminId = parcel.readString()
            isDelete = parcel.readString()
            moduleName = parcel.readInt()
            moduleTypeName = parcel.readString()
            orderTypeName = parcel.readString()
            costType = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(passengerId)
            parcel.writeString(money)
            parcel.writeString(createTime)
            parcel.writeString(isIncome)
            parcel.writeString(serialNumber)
            parcel.writeString(orderId)
            parcel.writeString(orderType)
            parcel.writeString(adminId)
            parcel.writeString(isDelete)
            // Written with writeInt because moduleName is non-null; the constructor's readInt
            // depends on this.
            parcel.writeInt(moduleName)
            parcel.writeString(moduleTypeName)
            parcel.writeString(orderTypeName)
            parcel.writeString(costType)
        }

        override fun describeContents(): Int {
            return 0
        }
        fun getList(){

        }

        /**
         * The outer class's createTypedArrayList calls this creator to rebuild each row.
         */
        companion object CREATOR : Parcelable.Creator<BalanceDetail> {
            override fun createFromParcel(parcel: Parcel): BalanceDetail {
                return BalanceDetail(parcel)
            }

            override fun newArray(size: Int): Array<BalanceDetail?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Recreates the whole page, including its nested rows, from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FirmBalanceDetailBean> {
        override fun createFromParcel(parcel: Parcel): FirmBalanceDetailBean {
            return FirmBalanceDetailBean(parcel)
        }

        override fun newArray(size: Int): Array<FirmBalanceDetailBean?> {
            return arrayOfNulls(size)
        }
    }
}
