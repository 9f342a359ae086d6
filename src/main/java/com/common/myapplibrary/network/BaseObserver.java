/*
 * Turns RxJava results wrapped in HttpResult into two callbacks: a result whose state is the
 * string "200" passes its data to onSuccess. Any other state, or a stream error converted to text
 * by RxExceptionUtil, goes to onFailure.
 */
package com.common.myapplibrary.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<HttpResult<T>> {
    public BaseObserver() {

    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    /**
     * 处理返回结果
     */
    @Override
    public void onNext(HttpResult<T> result) {
        if (!"200".equals(result.getState())) {//error response
            // Failures reported by the server carry no Throwable, so e is null here.
            onFailure(null, result.getMsg());
        } else {
            onSuccess(result.getData());
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, RxExceptionUtil.exceptionHandler(e));
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e, String errorMsg);
}
