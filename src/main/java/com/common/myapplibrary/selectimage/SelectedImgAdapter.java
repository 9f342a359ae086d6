/*
 * Shows a three-column grid of chosen image paths that always ends with a "占位图" placeholder cell
 * which opens the picture picker. The constructor waits for the RecyclerView's first measured
 * pre-draw to size the cells from its width and the height ratio, then refreshes once. Picked
 * paths are inserted before the placeholder, and the placeholder is hidden once the limit is
 * reached. Tapping a real image previews all paths without the placeholder, and the delete button
 * removes that cell.
 */
package com.common.myapplibrary.selectimage;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cc.shinichi.library.ImagePreview;

import com.common.myapplibrary.R;
import com.common.myapplibrary.adapter.CommonRecyclerAdapter;
import com.common.myapplibrary.adapter.CommonRecyclerHolder;
import com.common.myapplibrary.adapter.ListenerWithPosition;
import com.common.myapplibrary.utils.DisplayUtil;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片adapter
 *
 */
public class SelectedImgAdapter extends CommonRecyclerAdapter<String> {

    private int gridWidth = 0;
    private int gridHeight = 0;
    private int totalWidth = 0;
    private int gridSpacing = 0;
    /**
     * Stores the caller's limit plus one, so it counts the placeholder too.
     */
    private int max = 0;
    private int uploadImg = R.drawable.icon_addpic_unfocused;
    private float ratio = 1.0F;

    public SelectedImgAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, 9);
    }

    public SelectedImgAdapter(Context context, RecyclerView recyclerView, int max) {
        super(context, new ArrayList<String>(), R.layout.layout_item_selected_img);
        // With the default 9 this becomes 10, so 9 images plus the placeholder fill the list.
        this.max = max + 1;
        this.getData().add("占位图");
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Layout has not measured the view yet while the width is 0, so the listener waits
                // for a later pass.
                if (recyclerView.getMeasuredWidth() > 0) {
                    //在这里获取recyclerView宽度并设置item图片宽高
                    gridSpacing = DisplayUtil.dip2px(context, gridSpacing);
                    totalWidth = recyclerView.getMeasuredWidth();
                    // Three columns share the width minus two gaps; for example, 900 px with no
                    // spacing gives 300 px cells.
                    gridWidth = (totalWidth - gridSpacing * 2) / 3;
                    if (1.0F == ratio) {
                        gridHeight = gridWidth;
                    } else {
                        // For example, a ratio of 0.75 with 300 px cells gives 225 px tall cells.
                        gridHeight = (int) (ratio * gridWidth);
                    }
                    notifyDataSetChanged();
                    // Removing the listener keeps the spacing from being converted from dp to px
                    // again on later passes.
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return false;
            }
        });

    }

    /**
     * 可单独设置图片比例
     *
     * @param context
     * @param recyclerView
     * @param w
     * @param h
     */
    public SelectedImgAdapter(Context context, RecyclerView recyclerView, int w, int h) {
        // The ratio is set before the first pre-draw, so it is used when the cells are first
        // sized.
        this(context, recyclerView, 9);
        setRatio(w, h);
    }

    @Override
    public void setData(List<String> data) {
        if (null != data) {
            // Appends the placeholder to the caller's own list so that it stays the last item.
            data.add("占位图");
        }
        super.setData(data);
    }

    @Override
    public int getItemCount() {
        // When the list holds the limit plus the placeholder, the last cell (the placeholder) is
        // dropped from the count, so no add button shows.
        if (this.max == getData().size()) {
            return this.max - 1;
        }
        return getData().size();
    }

    @Override
    public void convert(CommonRecyclerHolder holder, String data) {
        LinearLayout layout = holder.getView(R.id.layout);
        layout.getLayoutParams().width = gridWidth;
        layout.getLayoutParams().height = gridHeight;
        ImageView btnDel = holder.getView(R.id.btnDel);
        if ("占位图".equals(data)) {
            holder.setImageResource(R.id.ivImg, uploadImg);
            btnDel.setVisibility(View.INVISIBLE);
        } else {
            holder.setImageByUrl(R.id.ivImg, data);
            btnDel.setVisibility(View.VISIBLE);
        }
        holder.setOnClickListener(new ListenerWithPosition.OnClickWithPositionListener() {
            @Override
            public void onClick(View view, int position, Object object) {
                int id = view.getId();
                if (id == R.id.layout) {
                    if ("占位图".equals(data)) {
                        selectedImg();
                    } else {
                        // The position is passed as the preview index; it lines up with the list
                        // because the placeholder sits last.
                        perviewImg(position, getUrlData());
                    }
                } else if (id == R.id.btnDel) {
                    removeData(position);
                }
            }
        }, R.id.layout, R.id.btnDel);
    }

    /**
     * 选中图片
     */
    private void selectedImg() {
        // Requests only the slots left; for example, 10 minus (3 images + placeholder) allows 6
        // more.
        SelectPicUtils.getInstance(mContext).openMultiplePictureSelector(max - getData().size(), null, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> list) {
                List<String> selectedImgs = new ArrayList<>();
                for (LocalMedia media : list) {
                    //如果是压缩过
                    if (media.isCompressed()) {
                        selectedImgs.add(media.getCompressPath());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        selectedImgs.add(media.getAndroidQToPath());
                    } else {
                        selectedImgs.add(media.getPath());
                    }
                }
                // Inserting at size minus one keeps the placeholder at the end.
                getData().addAll(getData().size() - 1, selectedImgs);
                notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 预览图片
     *
     * @param urls
     */
    private void perviewImg(int pos, List<String> urls) {
        ImagePreview.getInstance().setContext(mContext).setIndex(pos).setImageList(urls).setEnableUpDragClose(true).setEnableDragClose(true)
                //下载按钮关闭
                .setShowDownButton(false).start();
    }

    /**
     * 删除图片选择缓存
     */
    public void delCache() {
        SelectPicUtils.getInstance(mContext).deleteAllCacheDirFile();
    }

    /**
     * 获取数据 返回不包含占位图
     *
     * @return
     */
    public List<String> getUrlData() {
        List<String> urls = new ArrayList<>();
        urls.addAll(getData());
        // Removes only the first match, which is the single placeholder this adapter adds.
        urls.remove("占位图");
        return urls;
    }

    /**
     * 设置默认图
     *
     * @param resId
     */
    public void setUploadImg(int resId) {
        this.uploadImg = resId;
    }

    /**
     * 设置图片比例
     *
     * @param w
     * @param h
     */
    public void setRatio(int w, int h) {
        // The ratio is height over width, so (4, 3) gives 0.75.
        this.ratio = (h * 1.0F / w);
    }
}
