// Stand-in for the NetEase IM UI kit's MsgViewHolderBase: draws one message row. The row (view)
// holds the sender line and a frame with the content: the layout getContentResId() names, or the
// view createContentView() builds. Received messages sit on the left, own ones on the right.
// A tap on the content calls onItemClick(); a long press starts a reply to the message.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class MsgViewHolderBase {

    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected View view;
    protected IMMessage message;

    private LinearLayout row;
    private TextView nameTimeLabel;
    private FrameLayout contentContainer;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    /** The content layout; 0 when createContentView builds it. */
    public abstract int getContentResId();

    /** Finds the content's views (once per row view). */
    public abstract void inflateContentView();

    /** Shows message in the content views (on every bind). */
    public abstract void bindContentView();

    public void onItemClick() {
    }

    protected int leftBackground() {
        return 0;
    }

    protected int rightBackground() {
        return 0;
    }

    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(getContentResId(), parent, false);
    }

    protected boolean isReceivedMessage() {
        return !TextUtils.equals(message.getFromAccount(), NimUIKit.getAccount());
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    public MsgAdapter getMsgAdapter() {
        return (MsgAdapter) adapter;
    }

    /** Builds the row for parent (called by the adapter). */
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameTimeLabel = new TextView(context);
        nameTimeLabel.setTextSize(12);
        nameTimeLabel.setTextColor(Color.GRAY);
        row.addView(nameTimeLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer = new FrameLayout(context);
        row.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer.addView(createContentView(contentContainer));
        view = row;
        inflateContentView();
        contentContainer.setOnClickListener(v -> onItemClick());
        contentContainer.setOnLongClickListener(v -> {
            MsgAdapter.ReplyHandler handler = getMsgAdapter().getReplyHandler();
            if (handler != null) {
                handler.onReply(message);
            }
            return true;
        });
        return row;
    }

    /** Shows a message in this row (called by the adapter). */
    public void bind(IMMessage msg) {
        message = msg;
        boolean received = isReceivedMessage();
        row.setGravity(received ? Gravity.START : Gravity.END);
        String time = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(msg.getTime()));
        String failed = msg.getStatus() == MsgStatusEnum.fail ? "  发送失败" : "";
        nameTimeLabel.setText(msg.getFromNick() + "  " + time + failed);
        int background = received ? leftBackground() : rightBackground();
        if (background != 0) {
            contentContainer.setBackgroundResource(background);
        }
        bindContentView();
    }
}
