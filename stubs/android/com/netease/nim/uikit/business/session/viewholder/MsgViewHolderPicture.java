// Stand-in for the NetEase IM UI kit's image message view holder: the picture from the local file.
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;

public class MsgViewHolderPicture extends MsgViewHolderBase {

    private ImageView imageView;

    public MsgViewHolderPicture(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return 0;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setContentDescription("[图片]");
        return imageView;
    }

    @Override
    public void inflateContentView() {
    }

    @Override
    public void bindContentView() {
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        String path = attachment != null ? attachment.getPath() : null;
        Bitmap bitmap = null;
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // about 400 px wide is plenty for a bubble
            options.inSampleSize = Math.max(1, attachment.getWidth() / 400);
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        imageView.setImageBitmap(bitmap);
    }
}
