package com.dalledor.passenger.models

class BalanceBean {
    /**
     *             balance : 0          返回余额（单位：分 企业版（乘客，未实名乘客））
     *             personalBalance : 0  个人余额（个人用户，微信支付宝）
     *             role                 2企业，1个人
     */
    var role: String = ""
    /**
     * Both balances are Strings, so any arithmetic on them needs parsing first.
     */
    var balance: String = ""
    var personalBalance: String = ""

}
