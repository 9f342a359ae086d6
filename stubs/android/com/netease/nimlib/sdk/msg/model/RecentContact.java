// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.msg.model.RecentContact: one session
// and its latest message.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * A class built from one message here; in the NIM SDK RecentContact is an interface whose objects
 * the SDK makes.
 */
public class RecentContact implements Serializable {

    private final IMMessage last;

    public RecentContact(IMMessage last) {
        this.last = last;
    }

    public String getContactId() {
        return last.getSessionId();
    }

    public SessionTypeEnum getSessionType() {
        return last.getSessionType();
    }

    public String getFromAccount() {
        return last.getFromAccount();
    }

    public MsgTypeEnum getMsgType() {
        return last.getMsgType();
    }

    /** The latest message's text, or a label for its kind. */
    public String getContent() {
        switch (last.getMsgType()) {
            case text:
                return last.getContent();
            case image:
                return "[图片]";
            case file:
                return "[文件]";
            default:
                return last.getContent() != null && !last.getContent().isEmpty() ? last.getContent() : "[消息]";
        }
    }

    public long getTime() {
        return last.getTime();
    }
}
