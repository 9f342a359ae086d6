// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;

import java.io.File;

public final class ChatRoomMessageBuilder {

    private ChatRoomMessageBuilder() {
    }

    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        return new RoomMessage(roomId, new ImageAttachment(file, displayName));
    }

    private static class RoomMessage extends IMMessageImpl implements ChatRoomMessage {
        RoomMessage(String roomId, ImageAttachment attachment) {
            super(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.image, "[图片]", attachment);
        }
    }
}
