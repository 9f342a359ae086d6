// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.InvocationFuture.
// The stand-in's calls finish at once, so the callback runs as soon as it is set.
package com.netease.nimlib.sdk;

public class InvocationFuture<T> {

    private final int code;
    private final T result;
    private final Throwable exception;

    public InvocationFuture(int code, T result, Throwable exception) {
        this.code = code;
        this.result = result;
        this.exception = exception;
    }

    public static <T> InvocationFuture<T> success(T result) {
        return new InvocationFuture<>(ResponseCode.RES_SUCCESS, result, null);
    }

    public static <T> InvocationFuture<T> failed(int code) {
        return new InvocationFuture<>(code, null, null);
    }

    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (exception != null) {
            callback.onException(exception);
        } else if (code == ResponseCode.RES_SUCCESS) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(code);
        }
    }
}
