package com.dalledor.passenger.ui.coupon.utils

import com.dalledor.passenger.AppTest
import com.dalledor.passenger.models.CouponInfoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The coupon rules the order screens' coupon pickers rest on: which coupon may join, and the price it leaves. */
class CouponInfoSelectUtilsTest : AppTest() {

    private fun coupon(type: Int, limit: Double = 0.0, off: Double = 0.0, discount: Double = 0.0) =
        CouponInfoBean().apply { couponType = type; useLimitAmount = limit; maxDeductionAmount = off; this.discount = discount }

    private fun order(price: String, vararg picked: CouponInfoBean) =
        CouponInfoSelectUtils().apply { setMoney(price, arrayListOf(*picked)) }

    @Test
    fun oneCouponPerTypeAndThePriceEachLeaves() {
        val utils = order("100")
        val rate = coupon(4, off = 5.0, discount = 9.0)       // 10% off, at most 5
        val full = coupon(1, limit = 50.0, off = 10.0)        // 10 off from 50
        val cut = coupon(2, off = 3.0)                         // 3 off
        assertTrue(utils.select(rate))
        assertEquals(95.0, utils.money, 1e-9)
        assertTrue(utils.isSelect(full) && utils.isSelect(cut))
        utils.select(full)
        utils.select(cut)
        // applied discount first, then the cut, then the threshold coupon: 100 → 95 → 92 → 82
        assertEquals(82.0, utils.money, 1e-9)
        assertFalse(utils.isSelect(coupon(1, limit = 10.0, off = 1.0)))
        assertFalse(utils.isSelect(coupon(2, off = 1.0)))
        // rate coupons (3 and 4) exclude each other
        assertFalse(utils.isSelect(coupon(3, discount = 8.0)))
        assertFalse(utils.isSelect(coupon(4, discount = 8.0)))
        // tapping a picked coupon drops it and the price is worked out again
        assertFalse(utils.select(rate))
        assertFalse(rate.isSelect)
        assertEquals(87.0, utils.money, 1e-9)
        assertTrue(utils.isSelect(coupon(3, limit = 50.0, discount = 8.0)))
    }

    @Test
    fun thresholdsAndCapsOfRateCoupons() {
        // a rate coupon below its cap takes the whole rate: 40 at 8折 → 32
        val small = order("40")
        small.select(coupon(4, off = 10.0, discount = 8.0))
        assertEquals(32.0, small.money, 1e-9)
        // a threshold coupon counts against the price already lowered: 52 → 47 leaves 满50 out
        val utils = order("52")
        utils.select(coupon(4, off = 5.0, discount = 9.0))
        assertEquals(47.0, utils.money, 1e-9)
        assertFalse(utils.isSelect(coupon(1, limit = 50.0, off = 10.0)))
        assertFalse(utils.isSelect(coupon(3, limit = 10.0, discount = 8.0)))
        // a station coupon needs its threshold: 30 is below 满50
        assertFalse(order("30").isSelect(coupon(3, limit = 50.0, discount = 8.0)))
        // coupons the order screen already picked count from the start
        val again = order("100", coupon(2, off = 3.0).apply { isSelect = true })
        assertFalse(again.isSelect(coupon(2, off = 1.0)))
        assertTrue(again.isSelect(coupon(1, limit = 50.0, off = 10.0)))
    }
}
