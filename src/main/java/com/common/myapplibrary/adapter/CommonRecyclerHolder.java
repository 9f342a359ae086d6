/*
 * RecyclerView holder that caches child views by id, so that repeated binds of a recycled item
 * skip findViewById. Its chained setters fetch views through getView and return this. It also
 * stores a list position, which the adapter must set with setListPosition before calling
 * setOnClickListener, because the click wrapper copies the position at that moment.
 */
package com.common.myapplibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.myapplibrary.R;
import com.common.myapplibrary.imageload.ImageLoadUtils;

public class CommonRecyclerHolder extends RecyclerView.ViewHolder {
    private Context context;
    /**
     * Maps a view id to the child view found in mConvertView, and is filled lazily by getView.
     */
    private SparseArray<View> mViews;
    private View mConvertView;
    private int position;

    public CommonRecyclerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.mConvertView = itemView;
        mViews = new SparseArray<View>();
    }

    /**
     * 通过控件的Id获取对于的控件，如果没有则加入mViews
     *
     * @param <T>
     * @param viewId
     * @return
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // Later calls for the same id return the cached view without searching the item layout
            // again.
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong type throws ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    /**
     * 为TextView设置字符串
     *
     * @param viewId
     * @param text
     * @return
     */
    public CommonRecyclerHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        // Null and empty text both clear the view, so text left over from a recycled item never
        // shows.
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        } else {
            view.setText("");
        }
        return this;
    }

    /**
     * 为ImageView设置图片
     *
     * @param viewId
     * @param drawableId
     * @return CommonRecyclerHolder
     */
    public CommonRecyclerHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * 为ImageView设置图片
     *
     * @param viewId
     * @param bm
     * @return CommonRecyclerHolder
     */
    public CommonRecyclerHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    /**
     * 通过url加载ImageView
     *
     * @param viewId
     * @param url
     * @return
     */
    public CommonRecyclerHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // Loading goes through ImageLoadUtils with the context given to the constructor.
        ImageLoadUtils.showImageView(context, url, view);
        return this;
    }

    /**
     * 加载圆形图片,默认图片为ic_stub
     *
     * @param viewId
     * @param url
     * @return
     */
    public CommonRecyclerHolder setCircularImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        ImageLoadUtils.showImageViewCircle(context, R.drawable.ic_stub,url, view);
        return this;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public void setListPosition(int position) {
        this.position = position;
    }

    public int getListPosition() {
        return this.position;
    }

    /**
     * 点击事件，同setOnClickListener
     *
     * @param listener
     * @param viewId
     * @return
     */
    public CommonRecyclerHolder setOnClickListener(ListenerWithPosition.OnClickWithPositionListener listener, int... viewId) {
        // The position is read now, so a later setListPosition does not change listeners already
        // attached. One wrapper is shared by all the given ids, and with no ids nothing is
        // attached.
        ListenerWithPosition positionListener = new ListenerWithPosition(this.position, this);
        positionListener.setOnClickListener(listener);
        for (int id : viewId) {
            getView(id).setOnClickListener(positionListener);
        }
        return this;
    }
}
