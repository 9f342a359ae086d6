package com.zennedor.fglawstaff.nim.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * Base of the app's custom message attachments. On the wire each one is
 * {"type": type, "data": {...}}, the shape the chat-history screens read.
 */
public abstract class CustomAttachment implements MsgAttachment {

    private final String type;

    protected CustomAttachment(String type) {
        this.type = type;
    }

    /** Reads this attachment's fields from "data". */
    protected abstract void parseData(JSONObject data);

    /** Writes this attachment's fields as "data". */
    protected abstract JSONObject packData() throws Exception;

    @Override
    public String toJson(boolean send) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("data", packData());
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
