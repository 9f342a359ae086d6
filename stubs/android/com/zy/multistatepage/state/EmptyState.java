// Stand-in for MultiStatePage's EmptyState: a centred "暂无数据" text.
package com.zy.multistatepage.state;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zy.multistatepage.MultiState;
import com.zy.multistatepage.MultiStateContainer;

/**
 * Builds a bare text view in code, while the library's EmptyState inflates its own layout that
 * shows an icon as well as a message.
 */
public class EmptyState extends MultiState {
    public static final String TEXT = "暂无数据";

    @Override
    public View onCreateMultiStateView(Context context, LayoutInflater inflater, MultiStateContainer container) {
        return centredText(context, TEXT);
    }

    @Override
    public void onMultiStateViewCreate(View view) {
    }

    /** The grey centred text the empty and error states show. */
    static TextView centredText(Context context, String value) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        text.setTextSize(15);
        text.setText(value);
        return text;
    }
}
