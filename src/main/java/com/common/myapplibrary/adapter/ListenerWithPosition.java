package com.common.myapplibrary.adapter;

import android.view.View;

/**
 * Click listener that also hands on the row position captured when it was made, and the holder.
 */
public class ListenerWithPosition implements View.OnClickListener {
    private final int position;
    private final CommonRecyclerHolder holder;
    private OnClickWithPositionListener listener;

    public ListenerWithPosition(int position, CommonRecyclerHolder holder) {
        this.position = position;
        this.holder = holder;
    }

    public void setOnClickListener(OnClickWithPositionListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v, position, holder);
        }
    }

    public interface OnClickWithPositionListener<T> {
        void onClick(View v, int position, T holder);
    }
}
