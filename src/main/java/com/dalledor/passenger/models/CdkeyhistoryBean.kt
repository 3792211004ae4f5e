/*
 * Every field is nullable and starts null, so any value never filled in stays null. Times are Long
 * values and flags are Int.
 */
package com.dalledor.passenger.models

/*
*   *****兑换码列表实体类*****
*/

class CdkeyhistoryBean {
    var createTime: Long? = null
    var id: String? = null
    var isDelete: Int? = null
    var passengerId: String? = null
    var redemptionCode: String? = null
    var redemptionTime: Long? = null
    var status: Int? = null
    var sysCouponId: String? = null
    var sysCouponNumber: String? = null
    var sysCouponTitle: String? = null
}
