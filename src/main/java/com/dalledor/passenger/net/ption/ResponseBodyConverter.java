/*
 * Turns a Retrofit response body into a typed object. It reads the whole body as text, decrypts it
 * only when the application's network config enables encryption, closes the body, then parses the
 * text with Gson into the stored type. A failed decryption is parsed as an empty string.
 */
package com.dalledor.passenger.net.ption;

import cn.des.util.AESCBCUtils;

import com.google.gson.Gson;
import com.dalledor.passenger.application.MyApplication;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    /**
     * The target type handed to fromJson, not a TypeAdapter.
     */
    private final Type adapter;

    public ResponseBodyConverter(Gson gson, Type adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }


    @Override
    public T convert(ResponseBody value) throws IOException {
        String before = value.string();
        System.out.println("#解密前@#" + before);
        String after;
        /**
         * 仅在网络配置开启加密时解密；解密失败时按空字符串处理。
         */
        try {
            // A missing config, or any flag value other than 1, passes the text through unchanged.
            if (MyApplication.getInstance().getNetworkConfigBean()!=null && MyApplication.getInstance().getNetworkConfigBean().getEnableEncrypt() == 1) {
                try {
                    after = AESCBCUtils.decrypt(before);
                } catch (Exception e) {
                    System.out.println("#解密出错@#" + e.getMessage());
                    after = "";
                }
            } else {
                after = before;
            }
        } finally {
            // The body is closed in finally, so it is released even if the config lookup throws;
            // its text was already read above.
            value.close();
        }
        System.out.println("#解密后@#" + after);
        return gson.fromJson(after, adapter);
    }
}
