// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.msg.MsgService.
// Sending stores the message in memory (MessageStore); it succeeds when an account is logged in.
// A team message is kept in the IM cloud as well (ImCloud).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgService {

    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        // Success depends only on being logged in and is settled at once, and resend is ignored,
        // unlike the NIM SDK, which reports the server's answer later.
        boolean online = NIMClient.getStatus() == StatusCode.LOGINED;
        message.setStatus(online ? MsgStatusEnum.success : MsgStatusEnum.fail);
        if (message.getAttachment() instanceof FileAttachment) {
            message.setAttachStatus(online ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        }
        MessageStore.put(message);
        MessageStore.notifyStatus(message);
        MessageStore.notifyRecent(message);
        if (online && message.getSessionType() == SessionTypeEnum.Team) {
            ImCloud.send(message);
        }
        return online ? InvocationFuture.success(null) : InvocationFuture.failed(ResponseCode.RES_EXCEPTION);
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return InvocationFuture.success(MessageStore.recentContacts());
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        MessageStore.setParser(parser);
    }
}
