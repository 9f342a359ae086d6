// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.msg.attachment.ImageAttachment.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import java.io.File;

public class ImageAttachment extends FileAttachment {

    private final int width;

    /** A picture from the IM cloud: its url and name are set after. */
    public ImageAttachment() {
        width = 0;
    }

    public ImageAttachment(File file, String displayName) {
        super(file, displayName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        width = Math.max(options.outWidth, 0);
    }

    public int getWidth() {
        return width;
    }
}
