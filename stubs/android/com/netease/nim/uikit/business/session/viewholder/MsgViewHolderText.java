// Stand-in for the NetEase IM UI kit's text message view holder: one TextView with
// getDisplayText() (the message text by default).
package com.netease.nim.uikit.business.session.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderText extends MsgViewHolderBase {

    protected TextView bodyTextView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        // Returns 0, where the UI kit's text holder returns its text layout id; this view is built
        // in code by createContentView instead.
        return 0;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        bodyTextView = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        bodyTextView.setPadding(pad, pad, pad, pad);
        bodyTextView.setTextSize(16);
        return bodyTextView;
    }

    @Override
    public void inflateContentView() {
    }

    @Override
    public void bindContentView() {
        MoonUtil.identifyFaceExpression(context, bodyTextView, getDisplayText(), 0);
    }

    protected String getDisplayText() {
        return message.getContent();
    }
}
