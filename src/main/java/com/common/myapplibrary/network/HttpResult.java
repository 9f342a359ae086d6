package com.common.myapplibrary.network;

/**
 * JSON envelope of every backend answer: state "200" on success, msg, and the data.
 */
public class HttpResult<T> {
    private String state;
    private String msg;
    private T data;

    public String getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
