/*
 * Configures the shared HTTP client for the app's API on top of BaseHttpManager and hands out one
 * lazily created Retrofit HttpService. The overrides supply the base class with its base URL, its
 * logging and its status codes. getHttpParamsInterceptor signs outgoing requests: it gathers the
 * request parameters, turns them into a string with MapSortUtils.mapKeyToASCII, and sends sign =
 * MD5(that string + MD5(timestamp + fixed suffix)) with the timestamp and stored token as headers.
 * Query-style methods are signed from their URL and POST form bodies from their fields; multipart
 * and JSON bodies only receive the extra parameters.
 */
package com.zennedor.fglawstaff.http;

import android.text.TextUtils;

import com.zennedor.fglawstaff.MyApplication;
import com.common.myapplibrary.network.BaseHttpManager;
import com.common.myapplibrary.network.MapSortUtils;
import com.common.myapplibrary.utils.LogUtil;
import com.common.myapplibrary.utils.MD5Utils;
import com.common.myapplibrary.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类
 */
public class RetrofitUtils extends BaseHttpManager {
    /**
     * volatile so that the double-checked read in getApiServer sees a fully built service from
     * other threads.
     */
    private static volatile HttpService httpService;

    private RetrofitUtils() {
        super(MyApplication.getContext());
    }

    public static HttpService getApiServer() {
        // Double-checked locking: the unsynchronized check avoids locking after the first call,
        // and the second check inside the lock keeps two racing threads from each building a
        // client and service.
        if (httpService == null) {
            synchronized (RetrofitUtils.class) {
                if (httpService == null) {
                    httpService = new RetrofitUtils().getRetrofit();
                }
            }
        }
        return httpService;
    }

    public HttpService getRetrofit() {
        // retrofit is the base-class field; each call creates a new proxy, which is why
        // getApiServer caches the result.
        return retrofit.create(HttpService.class);
    }

    @Override
    protected HashMap<String, String> headers() {
        String token = (String) SharedPreferencesUtils.getParam("token", "");
        HashMap<String, String> headerParams = new HashMap<>();
        //请求头参数
        if (!TextUtils.isEmpty(token)) {//登录之后再添加下面的参数
            headerParams.put("token", token);
        }
        headerParams.put("api-version", "1");
        long time = System.currentTimeMillis();
        headerParams.put("apiSecret", MD5Utils.MD5(time + "ccys"));
        headerParams.put("timestamp", "" + time);
        return null;
    }

    @Override
    protected String getBaseUrl() {
        // The JVM system property "fglaw.api" overrides the host when it is set; otherwise
        // HttpUrls.API_HOST is used.
        return System.getProperty("fglaw.api", HttpUrls.API_HOST);
    }

    @Override
    protected String accountFrozenAction() {
        return null;
    }

    @Override
    protected String otherDevicesLoginAction() {
        return context.getPackageName();
    }

    @Override
    protected String sslName() {
        return null;
    }

    @Override
    protected boolean isSingleLogin() {
        return true;
    }

    @Override
    protected String unLoginAction() {
        return null;
    }

    @Override
    protected HashMap<String, String> params() {
        // No common parameters are supplied, so paramsMap in the interceptor is null and every
        // merge loop below is skipped.
        return null;
    }

    @Override
    protected int otherDevicesLoginCode() {
        // 401 is the status code handed to the base class as the other-device-login code,
        // alongside isSingleLogin returning true.
        return 401;
    }

    @Override
    protected int accountFrozenCode() {
        return 0;
    }

    @Override
    protected int unLoginCode() {
        return 0;
    }


    @Override
    protected Interceptor getLogInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY logs headers and the full request and response bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

    @Override
    public Interceptor getHttpParamsInterceptor() {
        Interceptor addQueryParameterInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                HashMap<String, String> paramsMap = params();
                Request.Builder requestBuilder = originalRequest.newBuilder();
                // These methods are signed from the URL query only; any body they carry is passed
                // on unchanged.
                if ((originalRequest.method().equalsIgnoreCase("GET")
                        || originalRequest.method().equalsIgnoreCase("HEAD")
                        || originalRequest.method().equalsIgnoreCase("PUT")
                        || originalRequest.method().equalsIgnoreCase("DELETE")
                        || originalRequest.method().equalsIgnoreCase("PATCH"))) {
                    //给 所有请求添加 固定参数
                    HttpUrl newBaseUrl = originalRequest.url().newBuilder().build();
                    HttpUrl.Builder modifiedUrlBuilder = newBaseUrl.newBuilder();
                    if (paramsMap != null && paramsMap.size() > 0) {
                        for (String key : paramsMap.keySet()) {
                            modifiedUrlBuilder.addQueryParameter(key, paramsMap.get(key));
                        }
                    }
                    // 更新请求链接
                    newBaseUrl = modifiedUrlBuilder.build();
                    // Names are read back from the rebuilt URL so the signature covers both
                    // original and added parameters. For a repeated name only the first value is
                    // kept: for ?a=1&a=2, queryParameter("a") gives 1.
                    Set<String> paramsName = newBaseUrl.queryParameterNames();
                    Map<String, String> ascParams = new HashMap<>();
                    for (String pamName : paramsName) {
                        ascParams.put(pamName, newBaseUrl.queryParameter(pamName));
                    }
                    String pamsStr = MapSortUtils.mapKeyToASCII(ascParams);

                    long time = System.currentTimeMillis();

                    // Example: at time 1000 the secret is MD5 of "1000" plus the suffix, and sign
                    // is MD5 of the parameter string plus that secret; the timestamp header
                    // carries the same 1000, so both come from one clock reading.
                    String secret = MD5Utils.MD5(time + "ccys");
                    String sign = MD5Utils.MD5(pamsStr + secret);
                    requestBuilder.addHeader("timestamp", time + "");
                    requestBuilder.addHeader("sign", sign);
                    String token = (String) SharedPreferencesUtils.getParam("token", "");
                    // When no token is stored an empty string is sent, so the header is always
                    // present.
                    requestBuilder.addHeader("token", token);
                    LogUtil.v("okhttp", "pamsStr=" + pamsStr);
                    return chain.proceed(requestBuilder.url(newBaseUrl).build());
                } else {
                    RequestBody requestBody = originalRequest.body();
                    // A request without a body has nothing to merge and is sent as it is.
                    if (requestBody == null) {
                        return chain.proceed(originalRequest);
                    }
                    if (requestBody instanceof FormBody) {
                        FormBody formBody = (FormBody) originalRequest.body();
                        FormBody.Builder formBodyBuilder = new FormBody.Builder();
                        for (int i = 0; i < formBody.size(); i++) {
                            // Names and values are copied in encoded form so the original bytes
                            // are not escaped a second time.
                            formBodyBuilder.addEncoded(formBody.encodedName(i),
                                    formBody.encodedValue(i));
                        }
                        if (paramsMap != null && paramsMap.size() > 0) {
                            for (String key : paramsMap.keySet()) {
                                formBodyBuilder.addEncoded(key, paramsMap.get(key));
                            }
                        }
                        formBody = formBodyBuilder.build();
                        Map<String, String> ascParams = new HashMap<>();
                        // The signing map uses decoded names and values; with a repeated field
                        // name the later value replaces the earlier one.
                        for (int i = 0; i < formBody.size(); i++) {
                            ascParams.put(formBody.name(i), formBody.value(i));
                        }
                        String pamsStr = MapSortUtils.mapKeyToASCII(ascParams);

                        long time = System.currentTimeMillis();

                        String secret = MD5Utils.MD5(time + "ccys");
                        String sign = MD5Utils.MD5(pamsStr + secret);
                        requestBuilder.addHeader("timestamp", time + "");
                        requestBuilder.addHeader("sign", sign);
                        String token = (String) SharedPreferencesUtils.getParam("token", "");
                        requestBuilder.addHeader("token", token);
                        LogUtil.v("okhttp", "pamsStr=" + pamsStr);
                        // Only POST is rebuilt with the signed headers and merged form; other
                        // methods with a form body continue with the untouched original request.
                        if (originalRequest.method().equalsIgnoreCase("POST")) {
                            return chain.proceed(requestBuilder.post(formBody).build());
                        }
                        return chain.proceed(originalRequest);
                    } else if (requestBody instanceof MultipartBody) {
                        MultipartBody multipartBody = (MultipartBody) originalRequest.body();
                        List<MultipartBody.Part> parts = multipartBody.parts();
                        // A fresh builder generates a new boundary, so the rebuilt body and its
                        // Content-Type differ from the original's; only the original multipart
                        // type is copied over.
                        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                        multipartBuilder.setType(multipartBody.type());
                        for (int i = 0; i < parts.size(); i++) {
                            multipartBuilder.addPart(parts.get(i));
                        }
                        if (paramsMap != null && paramsMap.size() > 0) {
                            for (String key : paramsMap.keySet()) {
                                multipartBuilder.addFormDataPart(key, paramsMap.get(key));
                            }
                        }
                        multipartBody = multipartBuilder.build();
                        if (originalRequest.method().equalsIgnoreCase("POST")) {
                            // Multipart requests get no timestamp, sign or token headers here,
                            // only the merged parts.
                            return chain.proceed(originalRequest.newBuilder().post(multipartBody).build());
                        }
                        return chain.proceed(originalRequest);
                    }
                    //以下是把公共参数添加到body里面
                    Buffer buffer = new Buffer();
                    // Any other body is read into memory in full so that it can be parsed as JSON.
                    requestBody.writeTo(buffer);

                    Charset charset = Charset.forName("UTF-8");
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        // charset returns the media type's own charset, or the UTF-8 default when
                        // it names none.
                        Charset charsetNew = contentType.charset(charset);
                        if (charsetNew != null) {
                            //这里可以获取到原有的body参数

                            String oldParamsJson = buffer.readString(charsetNew);
                            // A body that is not a JSON object, such as an array or plain text,
                            // throws JSONException, and the request is then sent unchanged.
                            try {
                                //创建一个新的JSONObject对象
                                JSONObject bodyNew = new JSONObject(oldParamsJson);
                                //添加新的属性
                                if (paramsMap != null) {
                                    for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                                        // put replaces a body field of the same name, so a common
                                        // parameter overrides the caller's value.
                                        bodyNew.put(entry.getKey(), entry.getValue());
                                    }
                                }
                                //最后构建新的RequestBody对象
                                requestBody = RequestBody.create(requestBody.contentType(), bodyNew.toString());
                                if (originalRequest.method().equalsIgnoreCase("POST")) {
                                    return chain.proceed(originalRequest.newBuilder().post(requestBody).build());
                                }
                                return chain.proceed(originalRequest);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return chain.proceed(originalRequest);
                            }
                        }
                    }
                }
                // Reached when the body has no content type; the request is sent unchanged.
                return chain.proceed(originalRequest);
            }
        };
        return addQueryParameterInterceptor;
    }
}
