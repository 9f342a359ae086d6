package com.common.myapplibrary.utils;

import android.content.Context;

public class DisplayUtil {
    /**
     * dp to px, rounded; for example 10dp on a 3x screen gives 30px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
