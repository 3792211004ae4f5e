/*
 * Rewrites each successful response so later code reads a decrypted body. The whole body is
 * buffered and read as text in the response charset, or UTF-8 when none is declared. It goes
 * through AESCBCUtils.decrypt when Const.isAes is set, is trimmed, and is wrapped in a new body
 * with the original content type.
 */
package com.dalledor.passenger.net.ption

import android.util.Log

import cn.des.util.AESCBCUtils

import com.dalledor.passenger.utils.Const

import java.io.IOException
import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * @des 接口返回 Aes 解密 Interceptor
 */
class DecryptInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        if (response.isSuccessful) {
            response.body()?.let { body ->
                try {
                    val source = body.source()
                    // Requesting Long.MAX_VALUE makes the source pull the entire body into its
                    // buffer, so the read below sees all of it.
                    source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                    val buffer = source.buffer()
                    var charset = Charset.forName("UTF-8")
                    val contentType = body.contentType()
                    if (contentType != null) {
                        charset = contentType.charset(charset)
                    }
                    // Reading from a clone leaves the bytes in the source buffer untouched.
                    var bodyString = buffer.clone().readString(charset)
                    bodyString = if (Const.isAes) AESCBCUtils.decrypt(bodyString) else bodyString
                    val responseBody = ResponseBody.create(contentType, bodyString.trim())
                    response = response.newBuilder().body(responseBody).build()
                } catch (e: Exception) {
                    Log.e("请求解密",  "解密异常====》$e")
                }

            }?:Log.e("请求解密",  "响应体为空")
        }
        return response
    }
}
