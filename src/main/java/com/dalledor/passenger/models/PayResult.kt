package com.dalledor.passenger.models

/**
 * 支付宝支付/授权结果：payV2 / authV2 返回的 map 中的 resultStatus、result、memo。
 * resultStatus "9000" is success, "8000" still being confirmed, "6001" cancelled.
 */
class PayResult(rawResult: Map<String, String>?) {
    var resultStatus: String? = null
    var result: String? = null
    var memo: String? = null

    init {
        rawResult?.forEach { (key, value) ->
            when (key) {
                "resultStatus" -> resultStatus = value
                "result" -> result = value
                "memo" -> memo = value
            }
        }
    }

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
