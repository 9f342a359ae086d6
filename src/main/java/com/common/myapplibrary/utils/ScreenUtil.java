package com.common.myapplibrary.utils;

import android.content.Context;

public class ScreenUtil {
    /**
     * Height of the system status bar in px; 24dp when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            int height = context.getResources().getDimensionPixelSize(resId);
            if (height > 0) {
                return height;
            }
        }
        return DisplayUtil.dip2px(context, 24);
    }
}
