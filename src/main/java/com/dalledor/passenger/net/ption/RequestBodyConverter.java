package com.dalledor.passenger.net.ption;

import cn.des.util.AESCBCUtils;
import com.dalledor.passenger.utils.Const;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Retrofit converter that turns a request object into a JSON-typed body, holding encrypted text
 * when the network config enables encryption.
 */
public class RequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    static final Charset UTF_8 = Charset.forName("UTF-8");
    Gson gson;
    TypeAdapter adapter;

    RequestBodyConverter(Gson gson, TypeAdapter adapter) {
        this.gson = gson;
        this.adapter = adapter;
        System.out.println("#IRequestBodyConverter初始化#");
    }


    @Override
    public RequestBody convert(T value) throws IOException {
        /**
         * 将对象序列化为json，开启加密时加密后作为请求体；加密失败时请求体为空字符串。
         */
        String json = gson.toJson(value);
        System.out.println("#加密前#" + json);
        String json_after = "";
        try {
            // Encrypts only when the network config enables it, as the response converter decrypts.
            json_after = Const.INSTANCE.isAes() ? AESCBCUtils.encrypt_AES(json) : json;
        } catch (Exception e) {
            System.out.println("#加密出错#" + e.getMessage());
        }
        System.out.println("#加密后#" + json_after);
        // The media type stays JSON even when the body is the encrypted string.
        return RequestBody.create(MEDIA_TYPE, json_after);
    }
}
