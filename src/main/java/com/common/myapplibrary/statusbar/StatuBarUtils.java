package com.common.myapplibrary.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.common.myapplibrary.utils.ScreenUtil;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Status bar helpers. darkFont asks for dark status bar icons (for light headers).
 */
public class StatuBarUtils {
    /**
     * Views already padded by the status bar height, so a second call does not pad twice.
     */
    private static final Set<View> padded = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /**
     * A status bar of the given color above the content. Safe before setContentView.
     */
    public static void setImmerseLayout(Activity activity, boolean darkFont, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.getDecorView().setSystemUiVisibility(darkFont ? lightStatusBarFlag() : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * A transparent status bar with the content drawn under it.
     */
    public static void setImmerseLayout(Activity activity, boolean darkFont) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkFont) {
            flags |= lightStatusBarFlag();
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * A transparent status bar, with the given view (a title bar) moved down below it: its top
     * padding, and a fixed height, grow by the status bar height.
     */
    public static void setImmerseLayout(Activity activity, View view, boolean darkFont) {
        setImmerseLayout(activity, darkFont);
        if (view == null || padded.contains(view)) {
            return;
        }
        padded.add(view);
        int height = ScreenUtil.getStatusBarHeight(activity);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += height;
            view.setLayoutParams(lp);
        }
    }

    private static int lightStatusBarFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
    }
}
