/*
 * Holds a split of coupons into platform and company lists, together with discount amounts as
 * strings, and passes only the coupon lists and pocket coupon IDs through a Parcel.
 * getCouponInterSelectBean gathers the coupons marked selected from both lists. It pairs them with
 * afterDiscountAmount and discountAmount in a CouponInterSelectBean.
 */
package com.dalledor.passenger.models

import android.os.Parcel
import android.os.Parcelable

class InterCouponPriceBean : Parcelable {
    //平台券
    var platform: List<CouponInfoBean>? = null
    //商家券
    var company: List<CouponInfoBean>? = null
    //独立选中字段
    var checked:Boolean = false
    //折扣金额
    var discountAmount: String? = null
    //超过最大可使用金额金额
    var afterDiscountAmount: String? = null
    //平台优惠券优惠金额
    var platformDiscountAmount: String? = null
    //商家优惠券优惠金额
    var companyDiscountAmount: String? = null
    // 口袋券ID集合
    var sysCouponIdList: List<String>? = null


    /**
     * Reads company, then platform, then the ID list, the same order writeToParcel uses. checked
     * and the amount strings are not in the parcel, so they come back as false and null.
     */
    constructor(parcel: Parcel) : this() {
        this.company = parcel.createTypedArrayList(CouponInfoBean.CREATOR)
        this.platform = parcel.createTypedArrayList(CouponInfoBean.CREATOR)
        this.sysCouponIdList = parcel.createStringArrayList()
    }

    constructor()

    /**
     * Company coupons with isSelect true come first, then platform ones. A null list is skipped,
     * so the result can be empty. For example, company [a selected, b] and platform [c selected]
     * give [a, c].
     */
    fun getCouponInterSelectBean(): CouponInterSelectBean {
        val resultList = arrayListOf<CouponInfoBean>()
        company?.apply {
            for (item in this) {
                if (item.isSelect) {
                    resultList.add(item)
                }
            }
        }
        platform?.apply {
            for (item in this) {
                if (item.isSelect) {
                    resultList.add(item)
                }
            }
        }
        return CouponInterSelectBean(afterDiscountAmount, discountAmount, resultList)
    }

    /**
     * The write order must match the parcel constructor's read order, or the lists would be
     * swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeTypedList(company)
            writeTypedList(platform)
            writeStringList(sysCouponIdList)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InterCouponPriceBean> {
        override fun createFromParcel(parcel: Parcel): InterCouponPriceBean {
            return InterCouponPriceBean(parcel)
        }

        override fun newArray(size: Int): Array<InterCouponPriceBean?> {
            return arrayOfNulls(size)
        }
    }

}
