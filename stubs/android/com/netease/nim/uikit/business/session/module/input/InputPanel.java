// Stand-in for the NetEase IM UI kit's InputPanel: a reply bar (shown while replying to a message),
// a text box with a send button, and a row with the session's action buttons (icon + title; a tap
// calls the action's onClick). Send posts a text message, or while replying hands the text and
// the quoted message to the ReplyListener instead.
package com.netease.nim.uikit.business.session.module.input;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class InputPanel {

    public interface ReplyListener {
        void onReply(IMMessage replyMessage, String reply);
    }

    private final Container container;
    private final TextView replyBar;
    private final EditText messageEditText;
    private final Button sendButton;
    private ReplyListener replyListener;
    private IMMessage replyMessage;

    public InputPanel(Container container, ViewGroup parent, List<BaseAction> actions) {
        this.container = container;
        Context context = parent.getContext();
        int pad = dp(context, 8);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);

        replyBar = new TextView(context);
        replyBar.setPadding(pad, pad / 2, pad, pad / 2);
        replyBar.setVisibility(View.GONE);
        replyBar.setOnClickListener(v -> cancelReply());
        panel.addView(replyBar);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        messageEditText = new EditText(context);
        messageEditText.setHint("请输入消息");
        inputRow.addView(messageEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> onSend());
        inputRow.addView(sendButton);
        panel.addView(inputRow);

        LinearLayout actionRow = new LinearLayout(context);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        for (final BaseAction action : actions) {
            TextView button = new TextView(context);
            button.setText(action.getTitleId());
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, pad, pad, pad);
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            button.setOnClickListener(v -> action.onClick());
            actionRow.addView(button);
        }
        HorizontalScrollView actionScroll = new HorizontalScrollView(context);
        actionScroll.addView(actionRow);
        panel.addView(actionScroll);

        parent.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnReplyListener(ReplyListener listener) {
        this.replyListener = listener;
    }

    /** Quote this message with the next text sent (a long press on it in the list). */
    public void startReply(IMMessage message) {
        replyMessage = message;
        replyBar.setText("回复 " + message.getFromNick() + "：" + summary(message) + "  ✕");
        replyBar.setVisibility(View.VISIBLE);
        messageEditText.requestFocus();
    }

    public void cancelReply() {
        replyMessage = null;
        replyBar.setVisibility(View.GONE);
    }

    private void onSend() {
        String text = messageEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (replyMessage != null && replyListener != null) {
            replyListener.onReply(replyMessage, text);
        } else {
            container.proxy.sendMessage(MessageBuilder.createTextMessage(container.account, container.sessionType, text));
        }
        messageEditText.setText("");
        cancelReply();
    }

    private static String summary(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.image) {
            return "[图片]";
        }
        if (message.getMsgType() == MsgTypeEnum.file) {
            return "[文件]";
        }
        return message.getContent() != null ? message.getContent() : "";
    }

    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
