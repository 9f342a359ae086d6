// Stand-in for MultiStatePage's ErrorState: a centred "加载失败，点击重试" text; a tap calls the retry listener.
package com.zy.multistatepage.state;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        text.setTextSize(15);
        text.setText(TEXT);
        return text;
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
