/*
 * Binds an RxJava subscriber to a RequestHelper at construction and tells the helper the request
 * has finished on each item or on an error. The helper is held through a SoftReference, and every
 * use of it is guarded by check(), so once it has been collected these calls do nothing.
 */
package com.dalledor.passenger.net;

import cn.kt.baselib.net.RequestHelper;

import io.reactivex.subscribers.DisposableSubscriber;

import java.lang.ref.SoftReference;

public class HttpSubscriber<T> extends DisposableSubscriber<T> {
    /**
     * A soft reference does not keep the helper alive, so get() can return null later; that is why
     * each call goes through check().
     */
    protected SoftReference<RequestHelper> reference;
    protected boolean isShowDialog = true;

    public HttpSubscriber(RequestHelper helper) {
        super();
        reference = new SoftReference<>(helper);
        if (check())
            reference.get().onBindHelper(this, false);
    }

    public HttpSubscriber(RequestHelper helper, Boolean isShowDialog) {
        super();
        reference = new SoftReference<>(helper);
        this.isShowDialog = isShowDialog;
        if (check())
            reference.get().onBindHelper(this, isShowDialog);
    }

    protected boolean check() {
        return reference != null && reference.get() != null;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (check())
            reference.get().onRequestFinish(isShowDialog);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T t) {
        // This fires for each item delivered; a single-response request therefore reports finish
        // once.
        if (check())
            reference.get().onRequestFinish(isShowDialog);
    }
}
