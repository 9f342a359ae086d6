// Stand-in for the NetEase IM UI kit's MsgViewHolderFactory: which view holder draws a message.
// A holder registered for the attachment's exact class wins; otherwise text and images get the
// kit's holders and anything else a text line.
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public final class MsgViewHolderFactory {

    private static final Map<Class<?>, Class<? extends MsgViewHolderBase>> holders = new HashMap<>();

    private MsgViewHolderFactory() {
    }

    public static synchronized void register(Class<? extends MsgAttachment> attachClass,
                                             Class<? extends MsgViewHolderBase> viewHolder) {
        holders.put(attachClass, viewHolder);
    }

    public static synchronized Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        Class<? extends MsgViewHolderBase> holder = attachment != null ? holders.get(attachment.getClass()) : null;
        if (holder != null) {
            return holder;
        }
        if (message.getMsgType() == MsgTypeEnum.text) {
            return MsgViewHolderText.class;
        }
        if (message.getMsgType() == MsgTypeEnum.image) {
            return MsgViewHolderPicture.class;
        }
        return MsgViewHolderUnknown.class;
    }
}
