package com.common.myapplibrary.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the backend from the settings a subclass gives. Answers whose
 * HTTP code is one of the login codes are broadcast under the matching action.
 */
public abstract class BaseHttpManager {
    protected Context context;
    protected Retrofit retrofit;

    public BaseHttpManager(Context context) {
        this.context = context;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        Interceptor paramsInterceptor = getHttpParamsInterceptor();
        if (paramsInterceptor != null) {
            builder.addInterceptor(paramsInterceptor);
        }
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Asked on every request, since the headers may change after login.
                HashMap<String, String> headers = headers();
                if (headers == null || headers.isEmpty()) {
                    return chain.proceed(chain.request());
                }
                Request.Builder request = chain.request().newBuilder();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        request.header(entry.getKey(), entry.getValue());
                    }
                }
                return chain.proceed(request.build());
            }
        });
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                checkLoginCode(response.code());
                return response;
            }
        });
        Interceptor logInterceptor = getLogInterceptor();
        if (logInterceptor != null) {
            builder.addInterceptor(logInterceptor);
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Sends the broadcast of the code/action pair that matches the HTTP code, if any.
     */
    private void checkLoginCode(int code) {
        if (isSingleLogin() && otherDevicesLoginCode() != 0 && code == otherDevicesLoginCode()) {
            send(otherDevicesLoginAction());
        } else if (accountFrozenCode() != 0 && code == accountFrozenCode()) {
            send(accountFrozenAction());
        } else if (unLoginCode() != 0 && code == unLoginCode()) {
            send(unLoginAction());
        }
    }

    private void send(String action) {
        if (context == null || TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Root URL of the API, ending in "/".
     */
    protected abstract String getBaseUrl();

    /**
     * Headers added to every request; null for none.
     */
    protected HashMap<String, String> headers() {
        return null;
    }

    /**
     * Parameters added to every request; null for none.
     */
    protected HashMap<String, String> params() {
        return null;
    }

    /**
     * Interceptor that adds params() and signs the request; null for none.
     */
    protected Interceptor getHttpParamsInterceptor() {
        return null;
    }

    /**
     * Logging interceptor; null for none.
     */
    protected Interceptor getLogInterceptor() {
        return null;
    }

    /**
     * Name of a certificate to pin. Not read: the client uses the system trust store.
     */
    protected String sslName() {
        return null;
    }

    /**
     * Whether a login on another device ends this one (otherDevicesLoginCode).
     */
    protected boolean isSingleLogin() {
        return false;
    }

    protected int otherDevicesLoginCode() {
        return 0;
    }

    protected String otherDevicesLoginAction() {
        return null;
    }

    protected int accountFrozenCode() {
        return 0;
    }

    protected String accountFrozenAction() {
        return null;
    }

    protected int unLoginCode() {
        return 0;
    }

    protected String unLoginAction() {
        return null;
    }
}
