// Stand-in for the NetEase IM SDK's com.netease.nim.highavailable.LogUtils: logs to android.util.Log.
package com.netease.nim.highavailable;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
