package com.dalledor.passenger.utils.pay

/**
 * @Description 支付回调监听
 */
interface PayListener {
    //支付成功
    fun onPaySuccess()

    //支付未成功
    fun onNoPay(msg: String?)
}
