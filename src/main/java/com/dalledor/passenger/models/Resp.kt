package com.dalledor.passenger.models

/**
 * 接口返回的统一外壳：code 为 0 表示成功，msg 为服务器提示，data 为具体数据。
 * A body without "code" keeps -1, so it is never taken for a success. exclusive is only sent by
 * the car list (1 exclusive, 0 shared).
 */
class Resp<T>(
    val code: Int = -1,
    val msg: String? = null,
    val data: T? = null,
    val exclusive: Int? = null
) {
    override fun toString(): String {
        return "Resp(code=$code, msg=$msg, data=$data, exclusive=$exclusive)"
    }
}
