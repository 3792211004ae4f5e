package com.dalledor.passenger.net

import io.reactivex.Flowable
import kotlin.jvm.JvmSuppressWildcards
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {
    /**
     * post 网络请求
     * @param url 请求地址
     * @param map 请求参数
     * @return 请求
     */
    @FormUrlEncoded
    @POST
    fun post(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Any>): Flowable<ResponseBody>

    /**
     * post 网络请求
     * @param url 请求地址
     * @param body RequestBody
     * @return 请求
     */
    @POST
    fun post(@Url url: String, @Body body: RequestBody): Flowable<ResponseBody>

    /**
     * post 网络请求
     * @param url 请求地址
     * @param body RequestBody
     * @return 请求
     */
    @Headers("POST_HEAD:NO_AES")
    @POST
    fun postAesNo(@Url url: String, @Body body: RequestBody): Flowable<ResponseBody>

    /**
     * post 网络请求，带 ORDER_FIRM 请求头
     * @param url 请求地址
     * @param body RequestBody
     * @return 请求
     */
    @Headers("POST_HEAD:ORDER_FIRM")
    @POST
    fun postFirm(@Url url: String, @Body body: RequestBody): Flowable<ResponseBody>

    /**
     * put 网络请求
     * @param url 请求地址
     * @param map 请求参数
     * @return 请求
     */
    @FormUrlEncoded
    @PUT
    fun put(@Url url: String, @FieldMap map: Map<String, @JvmSuppressWildcards Any>): Flowable<ResponseBody>

    /**
     * put 网络请求
     * @param url 请求地址
     * @param body RequestBody
     * @return 请求
     */
    @PUT
    fun put(@Url url: String, @Body body: RequestBody): Flowable<ResponseBody>

    /**
     * get 网络请求
     * @param url 请求地址
     * @param map 请求参数
     * @return 请求
     */
    @GET
    fun get(@Url url: String, @QueryMap map: Map<String, @JvmSuppressWildcards Any> = emptyMap()): Flowable<ResponseBody>

    /**
     * delete 网络请求
     * @param url 请求地址
     * @param map 请求参数
     * @return 请求
     */
    @DELETE
    fun delete(@Url url: String, @QueryMap map: Map<String, @JvmSuppressWildcards Any>): Flowable<ResponseBody>
    /**
     * 上传文件
     */
    @Multipart
    @POST
    fun uploadFile(@Url url:String,@Part file: List<MultipartBody.Part>):Flowable<ResponseBody>
}
