/*
 * Opens the PictureSelector gallery for choosing several images, and clears the picker's cache,
 * both through the context given to getInstance. The selection model is built in one chain, and
 * the preselected items are added when present. forResult then hands the listener over to the
 * picker. Thumbnails and previews are drawn by one shared engine backed by Glide.
 */
package com.common.myapplibrary.selectimage;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.util.List;

/**
 * Picks images from the gallery with PictureSelector.
 */
public class SelectPicUtils {
    private final Context context;

    private SelectPicUtils(Context context) {
        this.context = context;
    }

    /**
     * Gives a new object on every call, each holding its own context; nothing is shared between
     * them.
     */
    public static SelectPicUtils getInstance(Context context) {
        return new SelectPicUtils(context);
    }

    /**
     * Opens the gallery for up to maxCount images; selection (may be null) is shown as already
     * picked. The choice arrives in listener.onResult. Needs an Activity context.
     */
    public void openMultiplePictureSelector(int maxCount, List<LocalMedia> selection, OnResultCallbackListener<LocalMedia> listener) {
        // A non-activity context, or a count of zero or less, returns without opening anything,
        // and the listener is not called.
        if (!(context instanceof Activity) || maxCount <= 0) {
            return;
        }
        // Images only, several at a time up to maxCount, compressed before they are handed back.
        PictureSelectionModel model = PictureSelector.create((Activity) context)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.INSTANCE)
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(maxCount)
                .isCompress(true);
        if (selection != null) {
            model.selectionData(selection);
        }
        // The picker delivers the choice to the listener later; nothing is returned from here.
        model.forResult(listener);
    }

    /**
     * Removes the picker's cached files (compressed and camera copies).
     */
    public void deleteAllCacheDirFile() {
        // A null context does nothing.
        if (context != null) {
            PictureFileUtils.deleteAllCacheDirFile(context);
        }
    }

    /**
     * Thumbnails and previews of the picker, loaded with Glide.
     */
    private static class GlideEngine implements ImageEngine {
        /**
         * One engine holds no state and serves every picker opened here.
         */
        static final GlideEngine INSTANCE = new GlideEngine();

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView,
                              SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            // Loads into imageView the same way as the three-argument form.
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            // centerCrop scales the image to fill the view and cuts off what overflows, unlike the
            // plain loads above.
            Glide.with(context).load(url).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }
    }
}
