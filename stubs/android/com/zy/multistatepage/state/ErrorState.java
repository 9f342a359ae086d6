// Stand-in for MultiStatePage's ErrorState: a centred "加载失败，点击重试" text; a tap calls the retry listener.
package com.zy.multistatepage.state;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zy.multistatepage.MultiState;
import com.zy.multistatepage.MultiStateContainer;

public class ErrorState extends MultiState {
    public static final String TEXT = "加载失败，点击重试";

    private OnRetryClickListener retryClickListener;

    public interface OnRetryClickListener {
        void retry();
    }

    public void retry(OnRetryClickListener listener) {
        retryClickListener = listener;
    }

    @Override
    public View onCreateMultiStateView(Context context, LayoutInflater inflater, MultiStateContainer container) {
        return EmptyState.centredText(context, TEXT);
    }

    @Override
    public void onMultiStateViewCreate(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryClickListener != null) retryClickListener.retry();
            }
        });
    }
}
