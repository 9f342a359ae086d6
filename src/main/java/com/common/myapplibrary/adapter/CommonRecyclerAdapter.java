package com.common.myapplibrary.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T with one item layout; subclasses fill rows in convert.
 * The data list is never null.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerHolder> {
    protected Context mContext;
    private final List<T> mData;
    private final int mLayoutId;

    public CommonRecyclerAdapter(Context context, int layoutId) {
        this(context, null, layoutId);
    }

    /**
     * A given list is used as the adapter's own list.
     */
    public CommonRecyclerAdapter(Context context, List<T> data, int layoutId) {
        this.mContext = context;
        this.mData = data != null ? data : new ArrayList<T>();
        this.mLayoutId = layoutId;
    }

    @NonNull
    @Override
    public CommonRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new CommonRecyclerHolder(mContext != null ? mContext : parent.getContext(), view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonRecyclerHolder holder, int position) {
        // The position must be stored before convert, whose click listeners capture it.
        holder.setListPosition(position);
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public abstract void convert(CommonRecyclerHolder holder, T t);

    /**
     * The adapter's own mutable list.
     */
    public List<T> getData() {
        return mData;
    }

    /**
     * Replaces the rows with a copy of data; null clears them. Off the main thread the change is
     * posted to it.
     */
    public void setData(final List<T> data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setData(data);
                }
            });
            return;
        }
        if (data != mData) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends rows; null adds nothing.
     */
    public void addData(List<T> data) {
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void removeData(int position) {
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            // Every row is bound again, so the positions the rows captured stay right.
            notifyDataSetChanged();
        }
    }
}
