/*
 * Shows a chat-end custom message as a bold text bubble, reusing the inherited text layout but
 * taking its text from the attachment.
 */
package com.zennedor.fglawstaff.nim.viewholder;

import android.graphics.Typeface;

import com.zennedor.fglawstaff.nim.extension.ChatEndAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 聊天结束气泡
 */
public class MsgViewHolderChatEnd extends MsgViewHolderText {

    public MsgViewHolderChatEnd(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        bodyTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    protected String getDisplayText() {
        // Assumes the attachment is a ChatEndAttachment; any other type throws ClassCastException.
        return ((ChatEndAttachment) message.getAttachment()).getRpContent();
    }
}
