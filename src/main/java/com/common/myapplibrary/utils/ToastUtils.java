/*
 * Shows short toasts from any thread, using the application context so that no screen has to stay
 * alive for the toast.
 */
package com.common.myapplibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.myapplibrary.BaseApplication;

public class ToastUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A short toast on the application context; null or empty text shows nothing.
     */
    public static void showToast(final String msg) {
        final Context context = BaseApplication.getContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Toasts are made on the main thread. A call from another thread is posted through the
        // shared main-looper handler and shows a little later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
