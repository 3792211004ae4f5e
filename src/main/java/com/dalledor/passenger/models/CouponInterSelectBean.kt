/*
 * Groups two nullable amount strings with a list of selected coupons, and toString prints all
 * three.
 */
package com.dalledor.passenger.models

class CouponInterSelectBean(var money: String?, var couponMoney: String?, var selectList: ArrayList<CouponInfoBean>?) {
    override fun toString(): String {
        return "CouponInterSelectBean(money=$money, couponMoney=$couponMoney, selectList=$selectList)"
    }
}
