/*
 * Converts a request Throwable into a user-facing message and logs it first. HTTP errors are
 * mapped further by status code, and codes not listed fall back to the exception's own message.
 */
package com.common.myapplibrary.network;

import com.common.myapplibrary.utils.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public class RxExceptionUtil {
    /**
     * 异常处理，将不同的异常转换为提示信息
     */
    public static String exceptionHandler(Throwable e) {
        LogUtil.v("okhttp", "请求异常信息={" + e.getMessage() + "}");
        // The order of checks matters: UnknownHostException and SocketTimeoutException are
        // IOException subclasses, so they must be tested before the general IOException branch.
        if (e instanceof UnknownHostException) {
            return "网络或服务器不可用";
        } else if (e instanceof SocketTimeoutException) {
            return "请求网络超时";
        } else if (e instanceof HttpException) {
            return convertStatusCode((HttpException) e);
        } else if (e instanceof ParseException || e instanceof JSONException) {
            return "数据解析错误";
        } else if (e instanceof IOException) {
            return "服务器维护中...";
        } else {
            return "未知错误";
        }
    }

    /**
     * 网络错误code处理
     */
    private static String convertStatusCode(HttpException httpException) {
        LogUtil.v("okhttp", "请求码={" + httpException.code() + "}");
        String msg = "";
        switch (httpException.code()) {
            case 400:
                msg = "无效的请求";
                break;
            case 401:
                msg = "登录信息已过期，请重新登录";
                break;

            case 441:
                msg = "您的账号已被冻结，请联系客服";
                break;
            case 444:
                msg = "参数签名错误";
                break;
            case 404:
                msg = "请求接口路径错误";
                break;
            case 413:
                msg = "请求实体过大";
                break;

            case 500:
                msg = "请检查网络连接";
                break;
            case 502:
                msg = "服务器维护中...";
                break;
            case 504:
                msg = "请检查网络连接...";
                break;
            default:
                // For a code not listed, such as 503, the text is the HTTP reason phrase that the
                // exception carries.
                msg = httpException.message();
                break;
        }
        return msg;
    }

}
