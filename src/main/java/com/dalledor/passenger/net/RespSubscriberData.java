/*
 * Works like the Resp-based subscriber but parses the whole body straight into the subclass's type
 * argument, with no envelope. Because of that, no server code is inspected and onSuccess always
 * receives an empty message. Failures go through onError(Throwable), which maps them to a code and
 * text and passes them to onError(int, String) for a helper toast.
 */
package com.dalledor.passenger.net;

import cn.kt.baselib.net.RequestHelper;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

public abstract class RespSubscriberData<T> extends HttpSubscriber<ResponseBody> {

    private Gson mGson = new Gson();
    private Type mType;

    public RespSubscriberData(RequestHelper helper, Boolean isShowDialog) {
        super(helper, isShowDialog);
        // This uses the same reflection as RespSubscriber; a subclass declared without a type
        // argument makes getSuperclassTypeParameter throw here.
        this.mType = getSuperclassTypeParameter(getClass());
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        e.printStackTrace();
        String msg = "无法连接网络，请检查你的网络设置。";
        int code = -1;
        if (e instanceof JsonSyntaxException) {
            msg = "数据解析出错！";
        } else if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
            msg = "无法连接网络，请检查你的网络设置。";
        } else if (e instanceof HttpException && ((HttpException) e).getMsg() == null) {
            code = ((HttpException) e).getCode();
            msg = "服务器异常，请稍后重试！";
        } else if (e instanceof HttpException) {
            code = ((HttpException) e).getCode();
            msg = ((HttpException) e).getMsg();
        } else {
            msg = "请求出错！";
        }
        onError(code, msg);
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        super.onNext(responseBody);
        if (responseBody == null) {
            // A null body becomes an HttpException with code -1 and a message, so
            // onError(Throwable) shows that message through the HttpException branch.
            onError(new HttpException(-1, "请求出错！"));
            return;
        }
        try {
            Type type = mType;
            // mType is the canonicalised type argument, for example List<Order>, so Gson builds
            // the full generic structure; an empty string is passed because there is no envelope
            // message.
            onSuccess(mGson.fromJson(readStreamToString(responseBody.byteStream()),type), "");
        } catch (JsonSyntaxException e) {
            onError(e);
            e.printStackTrace();
        } catch (JsonIOException e) {
            onError(e);
            e.printStackTrace();
        } catch (IOException e) {
            onError(e);
            e.printStackTrace();
        } catch (Exception e) {
            onError(e);
            e.printStackTrace();
        }


    }

    public abstract void onSuccess(T response, String msg);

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
            throw new RuntimeException("Missing isShowCityViwe parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /**
     * This is the same chunked read as in RespSubscriber: it reads 1 KB at a time, decodes with
     * the default charset and closes the input stream.
     */
    public static String readStreamToString(InputStream in) throws IOException {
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
