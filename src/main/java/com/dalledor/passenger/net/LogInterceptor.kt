/*
 * Logs each call through the client: it proceeds with the request, reads the whole response body
 * into a string and copies the request body out through an okio Buffer. It then prints the method,
 * URL, headers, request body and response text, decrypting both bodies with AESCBCUtils when
 * Const.isAes is set. Finally it returns a response rebuilt around the text it read, and longlog
 * splits long messages into chunks so Log.e does not cut them off.
 */
package com.dalledor.passenger.net

import android.util.Log
import cn.des.util.AESCBCUtils
import com.dalledor.passenger.utils.Const
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

class LogInterceptor : Interceptor {
    var TAG: String = "接口请求"
    var UTF8 = Charset.forName("UTF-8")
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        // t1 is taken before proceed and t2 only after both bodies are read, so the logged time
        // covers the network call plus reading the bodies.
        val t1 = System.currentTimeMillis()
        val response: Response = chain.proceed(request)
        val body: RequestBody? = request.body()
        val mediaType: MediaType? = response.body()?.contentType()
        // The whole body is read and logged, which also closes the original body. The body
        // rebuilt below carries this text.
        val responseString: String = response.body()?.string() ?: ""

        // The request body is written into a fresh Buffer and read back with the charset from its
        // content type, or UTF-8 when none is given; a call without a body logs an empty string.
        val buffer: String = if (body != null) {
            val requestBuffer = Buffer()
            body.writeTo(requestBuffer)
            val charset = UTF8
            requestBuffer.readString(body.contentType()?.charset(UTF8) ?: charset)
        } else {
            ""
        }

        val t2 = System.currentTimeMillis()
        Log.e(TAG, "----------Start----------------")
        // An empty response string is logged as it is instead of being passed to decrypt.
        longlog(
            "${request.method()} ${request.url()} \n" +
                    " headers: ${request.headers()}" +
                    "   body: ${if (Const.isAes) AESCBCUtils.decrypt(buffer) else buffer}" +
                    "\r\n 返回数据 ${
                        if (Const.isAes) {
                            if (responseString.isNullOrEmpty()) responseString else AESCBCUtils.decrypt(
                                responseString
                            )
                        } else {
                            responseString
                        }
                    }"
        )

        Log.e(TAG, "----------End:" + (t2 - t1) + "毫秒" + ("----------"))
        // The response is rebuilt from the logged string, so its body is the text read above, not the
        // original stream.
        return response.newBuilder().body(ResponseBody.create(mediaType, responseString)).build()
    }

    /*
    把 log 分段打印：Log.e 单行长度有限，过长会被截断，这里每 3072 个字符输出一段
    */
    fun longlog(msg: String?) {
        if (TAG.isNullOrEmpty() || msg.isNullOrEmpty()) return
        if (msg.length > 3072) {
            var str: String = msg
            // Example: a 7000-character message prints two 3072-character chunks in this loop and
            // the last 856 characters after it.
            while (str.length > 3072) {
                val str1 = str.substring(0, 3072)
                str = str.substring(3072)
                Log.e(TAG, str1)
            }
            Log.e(TAG, str)
        } else {
            Log.e(TAG, msg)
        }
    }

}
