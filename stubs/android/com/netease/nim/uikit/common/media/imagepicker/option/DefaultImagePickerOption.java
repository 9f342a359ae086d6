// Stand-in for the NetEase IM UI kit's DefaultImagePickerOption: a fresh option with the defaults.
package com.netease.nim.uikit.common.media.imagepicker.option;

public final class DefaultImagePickerOption {

    private DefaultImagePickerOption() {
    }

    public static ImagePickerOption getInstance() {
        return new ImagePickerOption();
    }
}
