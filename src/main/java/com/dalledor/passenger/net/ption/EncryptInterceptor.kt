/*
 * Encrypts outgoing request bodies bound for the app's own host. Some requests pass through
 * untouched: those whose host is not found in Api.BASE_URL, GET and DELETE requests, requests
 * without a body, and multipart bodies. For the rest, the body is written to a buffer and read in
 * its declared charset, then URL-decoded unless it is JSON. It is passed through AESCBCUtils.encrypt_AES when
 * Const.isAes is set and rebuilt with the original content type before the request proceeds.
 */
package com.dalledor.passenger.net.ption

import android.util.Log

import cn.des.util.AESCBCUtils

import com.dalledor.passenger.net.Api
import com.dalledor.passenger.utils.Const

import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer

/**
 * @des 接口加密 Interceptor
 */
class EncryptInterceptor : Interceptor {
    var TAG = "接口请求"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()
        var encoded = "UTF-8"
        //方法
        val method = request.method().toLowerCase().trim()

        val urlStr = (request.url().scheme() + "://" + request.url().host() + ":" + request.url().port() + request.url().encodedPath()).trim()
        Log.e(TAG, "接口 $urlStr")
        val baseStr = request.url().scheme() + "://" + request.url().host() + "/"
        baseStr.trim()//基础地址
        //如果不是以该url为baseUrl则不加密
        if (Api.BASE_URL.indexOf(request.url().host()) == -1)
            return chain.proceed(request)
        if (method == "get" || method == "delete")
            return chain.proceed(request)
        val oldRequestBody = request.body()
        //有post数据，不是get请求
        if (oldRequestBody != null) {
            val contentType = oldRequestBody.contentType()
            if (contentType != null) {
                // charset() returns the declared charset or the given default, so encoded stays
                // UTF-8 when the content type names none.
                encoded = contentType.charset(Charset.forName(encoded))?.toString() ?: encoded
                when (contentType.type().toLowerCase()) {
                    "multipart" -> return chain.proceed(request)
                }
            }
            try {
                val requestBuffer = Buffer()
                oldRequestBody.writeTo(requestBuffer)
                var oldString = requestBuffer.readString(Charset.forName(encoded))
                // URL-decoding turns form text such as a%3Db back into a=b before it is encrypted,
                // and a plus sign becomes a space. JSON bodies are left as they are.
                if (contentType?.subtype()?.toLowerCase() != "json")
                    oldString = URLDecoder.decode(oldString.trim(), "utf-8")
                oldString = if (Const.isAes) AESCBCUtils.encrypt_AES(oldString) else oldString
                val newRequestBody = RequestBody.create(contentType, oldString)
                val builder = request.newBuilder()
                // Only post and put receive the new body; for any other method the built request
                // keeps its original body.
                when (method) {
                    "post" -> builder.post(newRequestBody)
                    "put" -> builder.put(newRequestBody)
                }
                request = builder.build()
            } catch (e: Exception) {
                Log.e("请求加解密",  "加密异常====》$e")
                // If reading, decoding or encrypting fails, the request is sent with its original
                // body.
                return chain.proceed(request)
            }
        }
        return chain.proceed(request)
    }
}
