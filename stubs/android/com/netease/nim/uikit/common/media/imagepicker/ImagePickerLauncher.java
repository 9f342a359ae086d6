// Stand-in for the NetEase IM UI kit's ImagePickerLauncher: opens the system picker / camera for
// a result (handled by SendImageHelper).
package com.netease.nim.uikit.common.media.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;

public final class ImagePickerLauncher {

    private ImagePickerLauncher() {
    }

    public static void selectImage(Activity activity, int requestCode, ImagePickerOption option) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Opens the system content chooser, unlike the UI kit, which shows its own picker screen;
        // only the option's pick type and multi mode are used.
        intent.setType(option.getPickType() == ImagePickerOption.PickType.Video ? "video/*"
                : option.getPickType() == ImagePickerOption.PickType.All ? "*/*" : "image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, option.isMultiMode());
        start(activity, intent, requestCode);
    }

    /** The camera returns a thumbnail in the result's "data" extra. */
    public static void takePicture(Activity activity, int requestCode, ImagePickerOption option) {
        // The option argument is ignored here.
        start(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
