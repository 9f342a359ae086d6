package com.common.myapplibrary.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ViewHeightUtil {
    /**
     * Sizes the view's height from the screen width: width = (screen width - marginDp) / columns,
     * height = width * designH / designW. For example (0, 1, 375, 235) on a 1080px screen gives
     * 676px.
     */
    public static void setViewHeight(Activity activity, View view, int marginDp, int columns, int designW, int designH) {
        if (activity == null || view == null || designW <= 0) {
            return;
        }
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int width = (screenWidth - DisplayUtil.dip2px(activity, marginDp)) / Math.max(columns, 1);
        int height = width * designH / designW;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}
