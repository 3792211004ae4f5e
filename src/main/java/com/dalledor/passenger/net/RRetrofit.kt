/*
 * Holds one lazily made client stack: an OkHttpClient and a Retrofit built on it with
 * Api.BASE_URL, Gson conversion and RxJava2 call adapters. The client's interceptors run in the
 * order EncryptInterceptor, DecryptInterceptor, LogInterceptor, and then a network interceptor
 * adds auth and config headers. Callers reach the stack through get() and make service proxies
 * with create. setBaseURI swaps the base URL at runtime by writing Retrofit's private fields
 * through reflection and clearing its method cache.
 */
package com.dalledor.passenger.net

import cn.kt.baselib.utils.log
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.net.ption.DecryptInterceptor
import com.dalledor.passenger.net.ption.EncryptInterceptor
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RRetrofit private constructor() {

    companion object {
        /**
         * The getter makes the instance on first read and returns that same one afterwards; get()
         * reads through this getter, so the !! there does not meet null.
         */
        private var instance: RRetrofit? = null
            get() {
                if (field == null) {
                    field = RRetrofit()
                }

                return field
            }

        fun get(): RRetrofit {
            return instance!!
        }
    }


    /**
     * Application interceptors see the request before the network interceptor runs, so the headers
     * added there are not among those LogInterceptor prints. Connect, write and read timeouts are
     * each 30 seconds.
     */
    private val http = OkHttpClient.Builder()
        .addInterceptor(EncryptInterceptor())
        .addInterceptor(DecryptInterceptor())
        .addInterceptor(LogInterceptor())
        .addNetworkInterceptor {
            val request: Request = it.request()

            // POST_HEAD 决定使用哪个 token 以及是否加密
            val headers = request.headers("POST_HEAD")
            val newBuilder = request.newBuilder()
            // The user token defaults to an empty string when nothing is stored under Const.token.
            val token =
                MMKV.defaultMMKV().decodeString(Const.token, "")
            val source = MyApplication.instance?.resources
                ?.getString(R.string.source)

            // The first POST_HEAD value picks the branch. ORDER_FIRM sends the firm token with
            // encrypt taken from the config. NO_AES sends the user token with encrypt forced to
            // false. Any other value adds none of these headers. With no POST_HEAD header at all,
            // the user token is sent and encrypt follows the config.
            if (headers != null && headers.size > 0) {
                val type = headers.get(0)
                when (type) {
                    "ORDER_FIRM" -> {
                        val token =
                            MMKV.defaultMMKV().decodeString(Const.firmToken, "")
                        this.log("是否加密 = ${MyApplication.instance?.networkConfigBean?.enableEncrypt == 1}")
                        // encrypt is true only when networkConfigBean exists and enableEncrypt is
                        // exactly 1, so a missing config gives false. Missing version or author
                        // values are sent as the text null, because toString on a Kotlin null
                        // returns it.
                        newBuilder.addHeader("Authorization", token.toString())
                            .addHeader("passengerType", "2")
                            .addHeader("source", source)
                            .addHeader(
                                "encrypt",
                                (MyApplication.instance?.networkConfigBean?.enableEncrypt == 1).toString()
                            )
                            .addHeader(
                                "version",
                                MyApplication.instance?.networkConfigBean?.headersVersion.toString()
                            )
                            .addHeader(
                                "author",
                                MyApplication.instance?.networkConfigBean?.headersAuthor.toString()
                            )
                    }

                    "NO_AES" -> {

                        this.log("是否加密 = false")

                        newBuilder.addHeader("Authorization", token.toString())
                            .addHeader("passengerType", "2")
                            .addHeader("source", source)
                            .addHeader("encrypt", false.toString())
                            .addHeader(
                                "version",
                                MyApplication.instance?.networkConfigBean?.headersVersion.toString()
                            )
                            .addHeader(
                                "author",
                                MyApplication.instance?.networkConfigBean?.headersAuthor.toString()
                            )
                    }
                }
            } else {
                this.log("是否加密 = ${MyApplication.instance?.networkConfigBean?.enableEncrypt == 1}")

                newBuilder.addHeader("Authorization", token.toString())
                    .addHeader("passengerType", "2")
                    .addHeader("source", source)
                    .addHeader(
                        "encrypt",
                        (MyApplication.instance?.networkConfigBean?.enableEncrypt == 1).toString()
                    )
                    .addHeader(
                        "version",
                        MyApplication.instance?.networkConfigBean?.headersVersion.toString()
                    )
                    .addHeader(
                        "author",
                        MyApplication.instance?.networkConfigBean?.headersAuthor.toString()
                    )

            }

            it.proceed(newBuilder.build())
        }
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)


        .build()


    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(Api.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(http)
        .build()


    /**
     * Each call returns a proxy for the given interface, backed by the shared client and the
     * current base URL.
     */
    fun <T> create(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }

    fun setBaseURI(baseUri: String) {
        try {
            Api.setBaseUrl(baseUri)
            RRetrofit.get().retrofit.apply {
                val clazz = this.javaClass
                val field = clazz.getDeclaredField("baseUrl")
                field.isAccessible = true
                // The private baseUrl field of the live Retrofit is replaced, so requests built
                // from now on resolve relative paths against the new address.
                field.set(this, HttpUrl.parse(baseUri))

                val serviceMethodCacheField = clazz.getDeclaredField("serviceMethodCache")
                serviceMethodCacheField.isAccessible = true

                val cache = serviceMethodCacheField.get(this)
                // Retrofit keeps parsed service methods in serviceMethodCache. The same map is
                // cleared in place and set back, so each method is parsed again against the new
                // base URL on its next call.
                serviceMethodCacheField.set(this, (cache as MutableMap<*, *>).apply {
                    clear()
                })
            }

        } catch (e: Exception) {
            // Any reflection failure, such as a missing field, is only printed and logged, and
            // Retrofit may keep its previous base URL even though Api was already given the new
            // one.
            e.printStackTrace()
            this.log("反射修改BaseUrl 出错")
        }
    }
}
