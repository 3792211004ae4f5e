/*
 * Tracks the coupons chosen for an order and recomputes the payable amount. setMoney stores the
 * starting amount in both money and originalMoney and adopts coupons already flagged isSelect.
 * select toggles a coupon and then recomputes money from originalMoney, applying the first
 * selected coupon of each type in the order 4, 3, 2, 1. isSelect tells whether a coupon may still
 * be added, given the types already chosen and the current money. Every add or remove touches
 * selectList, selectType and the coupon's isSelect flag together, so the lists stay in step.
 */
package com.dalledor.passenger.ui.coupon.utils

import cn.kt.baselib.utils.log

import com.dalledor.passenger.models.CouponInfoBean

private const val COUPON_TAG_SELECT = "优惠卷选择"

@Suppress("UNUSED_VARIABLE")
class CouponInfoSelectUtils {

    /**
     * Holds one couponType entry in selectType for each coupon in selectList.
     */
    var selectList = ArrayList<CouponInfoBean>()
    var selectType = ArrayList<Int>()
    /**
     * Pre-coupon amount; every recomputation starts from here.
     */
    var originalMoney = 0.0
    var money = 0.0
    var discountAmount = ""

    /**
     * Appends the flagged coupons without clearing earlier entries.
     */
    private fun addSelectData(data: ArrayList<CouponInfoBean>) {
        for (i in data) {
            if (i.isSelect) {
                selectList.add(i)
                selectType.add(i.couponType)
            }
        }

    }

    /**
     * A null amount becomes 0.0. A non-numeric string throws before any field changes, so both
     * amounts keep their old values. money is not recomputed here.
     */
    fun setMoney(money: String?, selectCoupon: ArrayList<CouponInfoBean>) {
        try {
            this.money = money?.toDouble() ?: 0.0
            originalMoney = this.money
            addSelectData(selectCoupon)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true when the coupon is added and false when it is removed. It does not consult
     * isSelect. A null item returns true but adds nothing, and the amount is still recomputed.
     */
    fun select(item: CouponInfoBean?): Boolean {
        val result = if (selectList.contains(item)) {
            log("已经选择", COUPON_TAG_SELECT)
            remove(item)
            false
        } else {
            log("未选择", COUPON_TAG_SELECT)
            log("可以使用", COUPON_TAG_SELECT)
            item?.let {
                log("数据设置", COUPON_TAG_SELECT)
                it.isSelect = true
                selectType.add(item.couponType)
                selectList.add(it)
            }
            true
        }
        couponCountMoney()
        log("money = $money", COUPON_TAG_SELECT)
        return result
    }

    /**
     * Removes the first matching type value, so duplicates of the same type leave the other
     * entries in place.
     */
    fun remove(i: CouponInfoBean?) {
        log("已经选择", COUPON_TAG_SELECT)
        selectList.remove(i)
        i?.couponType?.let { selectType.remove(it) }
        i?.isSelect = false
    }


    /**
     * Example: with 100, a type 2 coupon deducting 10 and a type 1 coupon with limit 50 deducting
     * 20, the result is 100 − 10 = 90, then 90 ≥ 50 gives 70.
     */
    private fun couponCountMoney() {
        selectType.apply {
            var resultMoney = originalMoney

            // 同行卷
            val taxiCoupon = getCoupon(4)
            if (contains(4)) {
                resultMoney = countMoney(taxiCoupon, resultMoney)
            }

            // 车站卷
            val stationCoupon = getCoupon(3)
            if (contains(3)) {
                resultMoney = countMoney(stationCoupon, resultMoney)
            }

            // 折扣卷
            val discountMoney = getCoupon(2)
            if (contains(2)) {
                resultMoney = countMoney(discountMoney, resultMoney)
            }

            // 满减卷
            val reductionCoupon = getCoupon(1)
            if (contains(1)) {
                resultMoney = countMoney(reductionCoupon, resultMoney)
            }
            money = resultMoney

        }
    }

    /**
     * A null bean, an unknown type, or a type 1 or type 3 coupon below its useLimitAmount returns
     * the input unchanged.
     */
    private fun countMoney(bean: CouponInfoBean?, thisMoney: Double): Double {
        var resultMoney = thisMoney
        when (bean?.couponType) {
            1 -> {
                // 满减卷

                // 订单金额达到使用门槛
                if (bean.useLimitAmount <= resultMoney) {
                    return resultMoney - bean.maxDeductionAmount
                }
            }
            2 -> {
                // 折扣卷
                return resultMoney - bean.maxDeductionAmount
            }
            3 -> {
                // 车站券
                if (bean.useLimitAmount <= resultMoney) {
                    //打几折
                    val discountMoney = resultMoney / 10 * bean.discount

                    // 折扣金额
                    return if (bean.maxDeductionAmount != 0.0) {
                        // 折扣金额大于最大折扣钱
                        if (resultMoney - discountMoney >= bean.maxDeductionAmount) {
                            resultMoney - bean.maxDeductionAmount
                        } else {
                            discountMoney
                        }
                    } else {
                        discountMoney
                    }
                }
            }
            4 -> {
                // 同行劵
                //打几折
                val discountMoney = resultMoney / 10 * bean.discount

                // 折扣金额
                return if (bean.maxDeductionAmount != 0.0) {
                    // 折扣金额大于最大折扣钱
                    if (resultMoney - discountMoney >= bean.maxDeductionAmount) {
                        resultMoney - bean.maxDeductionAmount
                    } else {
                        discountMoney
                    }
                } else {
                    discountMoney
                }
            }
        }
        return resultMoney
    }

    /**
     * Returns the first selected coupon of the given type, or null.
     */
    fun getCoupon(coude: Int): CouponInfoBean? {
        for (i in selectList) {
            if (i.couponType == coude) return i
        }
        return null
    }

    /**
     * Type 1 is checked against the current money, which is already discounted. Types 3 and 4
     * exclude each other. A null item or an unknown type gives false.
     */
    fun isSelect(item: CouponInfoBean?): Boolean {
        when (item?.couponType) {
            1 -> {
                // 满减卷
                return item.useLimitAmount <= money && !selectType.contains(item.couponType)
            }
            2 -> {
                // 折扣卷
                return !selectType.contains(item.couponType)
            }
            3 -> {
                // 车站卷
                // 已选车站券或同行券时不能选择，且需达到使用门槛
                return item.useLimitAmount <= money && !selectType.contains(3) && !selectType.contains(4)
            }
            4 -> {
                // 同行券
                // 已选车站券或同行券时不能选择
                return !selectType.contains(3) && !selectType.contains(4)
            }

        }
        return false
    }

}
