/*
 * Keeps one slide-back manager per registered Activity and lets one static switch turn off every
 * later register and unregister call.
 */
package com.common.myapplibrary.slideback.util;

import android.app.Activity;

import java.util.WeakHashMap;

public class SlideBackUtil {

    /**
     * Weak keys let an Activity that is never unregistered still be collected along with its
     * entry.
     */
    private static WeakHashMap<Activity, SlideBackManager> map;
    /**
     * Read at the time of each call, so changing it does not affect managers that are already
     * registered.
     */
    private static boolean isNeedSlideBack = true;

    static {
        map = new WeakHashMap<Activity, SlideBackManager>();
    }

    /**
     * 注册需要滑动返回的Activity
     *
     * @param activity
     */
    public static void register(Activity activity, SlideBackCallBack callback) {
        if (!isNeedSlideBack) {
            return;
        }
        register(activity, false, callback);
    }

    /**
     * 注册需要滑动返回的Activity
     *
     * @param activity
     */
    public static void register(Activity activity, boolean isOnlyTrackingEdges, SlideBackCallBack callback) {
        if (!isNeedSlideBack) {
            return;
        }
        SlideBackManager manager = new SlideBackManager();
        // Stores whatever register returns, not the fresh instance.
        manager = manager.register(activity, isOnlyTrackingEdges, callback);
        map.put(activity, manager);
    }

    /**
     * 反注册需要滑动返回的Activity
     *
     * @param activity
     */
    public static void unregister(Activity activity) {
        if (!isNeedSlideBack) {
            return;
        }
        SlideBackManager manager = map.get(activity);
        if (manager != null) {
            manager.unregister();
        }
        // Runs even when nothing was stored, which is harmless for an Activity that was never
        // registered.
        map.remove(activity);
    }

    /**
     * 是否需要返回
     *
     * @param isNeedSlideBack
     */
    public static void setEnableGesture(boolean isNeedSlideBack) {
        SlideBackUtil.isNeedSlideBack = isNeedSlideBack;
    }
}
