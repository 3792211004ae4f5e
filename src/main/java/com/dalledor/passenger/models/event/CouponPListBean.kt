/*
 * Wraps a mutable coupon package list; it keeps the caller's list reference.
 */
package com.dalledor.passenger.models.event

import com.dalledor.passenger.models.CouponPackageListBean

class CouponPListBean(var data:MutableList<CouponPackageListBean>) {
}
