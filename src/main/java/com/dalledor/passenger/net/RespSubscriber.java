/*
 * Parses a raw ResponseBody into a Resp envelope whose element type is the subclass's type
 * argument. It then routes the result by its code to onSuccess, to the application's logout, or to
 * onError(int, String). The element type is read once in the constructor from the generic
 * superclass, so the subclass must be a concretely parameterised type. Every transport or parsing
 * Throwable is mapped to a code and a message and ends in onError(int, String). That method shows
 * a toast through the helper unless showToast() is overridden to return false.
 */
package com.dalledor.passenger.net;

import cn.kt.baselib.net.RequestHelper;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.dalledor.passenger.application.MyApplication;
import com.dalledor.passenger.models.Resp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

public abstract class RespSubscriber<T> extends HttpSubscriber<ResponseBody> {

    private Gson mGson = new Gson();
    private Type mType;

    public RespSubscriber(RequestHelper helper, Boolean isShowDialog) {
        super(helper, isShowDialog);
        // getClass() is the runtime subclass; for new RespSubscriber<User>(...){} its generic
        // superclass is RespSubscriber<User>, so mType becomes User.
        this.mType = getSuperclassTypeParameter(getClass());
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        e.printStackTrace();
        String msg = "服务器异常，请稍后重试！";
        int code = -1;
        // The order of these checks matters: ConnectException and SocketTimeoutException are
        // IOExceptions, so they must be tested before the general IOException branch or they would
        // get the read/write message.
        if (e instanceof JsonSyntaxException || e instanceof JsonIOException) {
            msg = "数据解析出错！";
        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof SocketTimeoutException) {
            msg = "无法连接网络，请检查你的网络设置。";
        } else if (e instanceof IOException) {
            msg = "读写数据出错！";
        } else if (e instanceof HttpException) {
            HttpException response = (HttpException) e;
            code = response.getCode();
        } else if (e instanceof retrofit2.adapter.rxjava2.HttpException) {
            retrofit2.adapter.rxjava2.HttpException response = (retrofit2.adapter.rxjava2.HttpException) e;
            code = response.code();
        } else {
            msg = "请求出错！";
        }
        // The code stays -1 except in the two HTTP branches; a retrofit 404, for example, yields
        // "404: " followed by the default server-error text.
        onError(code, code + ": " + msg);
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        super.onNext(responseBody);
        if (responseBody == null) {
            onError(new HttpException(-1, "请求出错！"));
            return;
        }
        try {
            // This builds Resp<mType> at runtime, for example Resp<User>, so Gson fills the
            // generic payload with the real element type.
            Type requestType = TypeToken.getParameterized(new TypeToken<Resp>() {
            }.getType(), mType).getType();
            // readStreamToString consumes and closes the body stream, so the body cannot be read a
            // second time.
            Resp resp = mGson.fromJson(readStreamToString(responseBody.byteStream()), requestType);
            if (resp.getCode() == 0) {
                onSuccess(resp, resp.getMsg());//请求成功
            } else if (resp.getCode() == 3004) {
                MyApplication.getInstance().logout(resp.getMsg());
            } else {
                // When a non-zero code comes with a null or empty message, a fixed upload-failure
                // text is used instead, so the toast is never blank.
                if (resp.getMsg() == null || resp.getMsg().isEmpty()) {
                    onError(resp.getCode(), "上传失败");
                    return;
                }
                onError(resp.getCode(), resp.getMsg());
            }
        } catch (JsonSyntaxException e) {
            onError(e);
            e.printStackTrace();
        } catch (JsonIOException e) {
            onError(e);
            e.printStackTrace();
        } catch (ConnectException e) {
            // 连接异常
            onError(e);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            // 连接异常
            onError(e);
            e.printStackTrace();
        } catch (IOException e) {
            // 读写数据异常
            onError(e);
            e.printStackTrace();
        } catch (Exception e) {
            onError(e);
            e.printStackTrace();
        }


    }

    public abstract void onSuccess(Resp<T> response, String msg);

    /**
     * By default this only toasts, guarded by the same reference checks as check(); subclasses
     * override it for custom handling.
     */
    public void onError(int code, String msg) {
        if (showToast() && reference != null && reference.get() != null)
            reference.get().errorToast(msg);
    }

    protected boolean showToast() {
        return true;
    }

    /**
     * 获取当前参数类型
     */
    private static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // canonicalize converts the reflected type argument into Gson's own Type implementation,
        // which TypeToken.getParameterized can then combine.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /**
     * 流转字符串
     */
    public static String readStreamToString(InputStream in) throws IOException {
        // The stream is read in 1 KB chunks until read returns -1, decoded with the platform
        // default charset by toString, and then the input stream is closed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        String result = baos.toString();
        in.close();
        baos.close();
        return result;
    }

}
