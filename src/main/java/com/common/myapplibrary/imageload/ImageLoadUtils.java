/*
 * Loads a URL into an ImageView through Glide. Every public overload funnels into load, which
 * skips a null view or a finishing activity. It builds RequestOptions from the placeholder and
 * crop flags, and hands Glide a null model when the URL is empty.
 */
package com.common.myapplibrary.imageload;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide. An empty url shows the placeholder, or clears the view when there
 * is none.
 */
public class ImageLoadUtils {

    public static void showImageView(Context context, String url, ImageView imageView) {
        load(context, 0, url, imageView, false);
    }

    public static void showImageView(Context context, int placeholderRes, String url, ImageView imageView) {
        load(context, placeholderRes, url, imageView, false);
    }

    /**
     * Cropped to a circle.
     */
    public static void showImageViewCircle(Context context, String url, ImageView imageView) {
        load(context, 0, url, imageView, true);
    }

    public static void showImageViewCircle(Context context, int placeholderRes, String url, ImageView imageView) {
        load(context, placeholderRes, url, imageView, true);
    }

    /**
     * As loaded, with no placeholder or crop.
     */
    public static void showImageViewNomer(Context context, String url, ImageView imageView) {
        // Same path as the three-argument showImageView.
        load(context, 0, url, imageView, false);
    }

    private static void load(Context context, int placeholderRes, String url, ImageView imageView, boolean circle) {
        if (imageView == null) {
            return;
        }
        if (context == null) {
            // The view's own context stands in for a null one, so Glide still gets a lifecycle to
            // bind to.
            context = imageView.getContext();
        }
        // Glide refuses a destroyed activity.
        Activity activity = findActivity(context);
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholderRes != 0) {
            // The placeholder is also the error image, so a failed load looks like one still
            // pending. 0 means no placeholder is set.
            options = options.placeholder(placeholderRes).error(placeholderRes);
        }
        if (circle) {
            options = options.circleCrop();
        }
        // Glide takes a null model as a failed load and shows the error or placeholder drawable,
        // so an empty string never reaches the network.
        RequestBuilder<Drawable> request = Glide.with(context).load(TextUtils.isEmpty(url) ? null : url);
        request.apply(options).into(imageView);
    }

    private static Activity findActivity(Context context) {
        // Walks through wrappers such as a ContextThemeWrapper down to the activity beneath. An
        // application context ends the walk with null, and the activity check is then skipped.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
