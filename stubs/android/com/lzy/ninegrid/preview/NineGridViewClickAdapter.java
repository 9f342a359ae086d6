// Stand-in for NineGridView's NineGridViewClickAdapter: a tap on a cell opens the full-size images
// in ImagePreview, starting at that cell.
package com.lzy.ninegrid.preview;

import android.content.Context;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

import cc.shinichi.library.ImagePreview;

public class NineGridViewClickAdapter extends NineGridViewAdapter {

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        List<String> urls = new ArrayList<>();
        for (ImageInfo info : imageInfo) {
            urls.add(info.getBigImageUrl() != null ? info.getBigImageUrl() : info.getThumbnailUrl());
        }
        // This opens the ImagePreview viewer; NineGridView's adapter opens its own preview screen,
        // animating from the tapped cell.
        ImagePreview.getInstance().setContext(context).setIndex(index).setImageList(urls).start();
    }
}
