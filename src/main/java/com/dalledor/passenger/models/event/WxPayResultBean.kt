package com.dalledor.passenger.models.event

/**
 * Defaults to "0", meaning success, so a bare WxPayResultBean() reports success.
 */
class WxPayResultBean(var type: String = "0"){//微信支付结果 0成功 1失败
}
