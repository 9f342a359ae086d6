package com.common.myapplibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.myapplibrary.BaseApplication;

/**
 * Network state of the device.
 */
public class ToolNetwork {
    private static ToolNetwork instance;

    private ToolNetwork() {
    }

    public static synchronized ToolNetwork getInstance() {
        if (instance == null) {
            instance = new ToolNetwork();
        }
        return instance;
    }

    /**
     * False only when the system reports no connected network; without a context or a
     * ConnectivityManager the answer is true, so requests still go out.
     */
    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
