// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.NIMClient: the service registry and
// the login state (kept in memory; AuthService changes it).
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public final class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String account;

    private NIMClient() {
    }

    /**
     * One instance per service class (the stand-in's services are plain classes).
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no IM service " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }

    public static StatusCode getStatus() {
        return status;
    }

    /** The account logged in, or null. */
    public static String getCurrentAccount() {
        return account;
    }

    // set by AuthService
    public static void setLoginState(StatusCode newStatus, String newAccount) {
        status = newStatus;
        account = newAccount;
    }
}
