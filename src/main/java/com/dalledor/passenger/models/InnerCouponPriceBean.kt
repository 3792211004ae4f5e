/*
 * Holds the coupon outcome for an order: the coupons applied, the amount after discount, and the
 * discount split into platform and company parts. Each amount is a decimal string that defaults to
 * "0.00".
 */
package com.dalledor.passenger.models

class InnerCouponPriceBean {

    var record:                 MutableList<InnerCouponBean>? = null          // 订单使用的优惠券列表​
    var afterDiscountAmount:    String?                       = "0.00"        //优惠之后的金额​
    var platformDiscountAmount: String?                       = "0.00"        //平台券的优惠金额​
    var companyDiscountAmount : String?                       = "0.00"        //企业券的优惠金额​
    var discountAmount:         String?                       = "0.00"        //优惠金额




    /**
     * One applied coupon, identified by recordCode, with its own discount and the amount that
     * remains after it.
     */
    class InnerCouponBean {
        var afterDiscountAmount: String? = "0.00"         //优惠之后的金额​
        var discountAmount:      String? = "0.00"         //优惠金额
        var recordCode:          String? = ""             //记录的唯一标识码​
        var title:               String? = ""             //优惠券的标题
    }


}
