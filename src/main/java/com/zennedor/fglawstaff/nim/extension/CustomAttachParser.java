/*
 * Rebuilds the app's custom attachments from a message's JSON. The "type" string picks the
 * attachment class, and the optional "data" object fills that class's fields through parseData.
 * Each attachment passes these same constants to its base constructor, so toJson writes the exact
 * string this switch reads back.
 */
package com.zennedor.fglawstaff.nim.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONObject;

/**
 * Turns a custom message's {"type":..,"data":{..}} back into the app's attachment class.
 * Unknown types and bad JSON give null (the message then shows as plain text).
 */
public class CustomAttachParser implements MsgAttachmentParser {

    public static final String TYPE_WORK_ORDER = "20";
    public static final String TYPE_CHAT_END = "21";
    public static final String TYPE_WORK_END = "workEnd";
    public static final String TYPE_QUOTE = "quote";

    @Override
    public MsgAttachment parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            CustomAttachment attachment;
            // getString throws when "type" is missing, so the catch below returns null, the same
            // result as an unknown type.
            switch (object.getString("type")) {
                case TYPE_WORK_ORDER:
                    attachment = new WorkOrderAttachment();
                    break;
                case TYPE_CHAT_END:
                    attachment = new ChatEndAttachment();
                    break;
                case TYPE_WORK_END:
                    attachment = new WorkOrderFinishAttachment();
                    break;
                case TYPE_QUOTE:
                    attachment = new QuoteMsgAttachment();
                    break;
                default:
                    return null;
            }
            // A missing or non-object "data" is replaced by an empty object, so parseData still
            // runs and the shown attachments read each field as an empty string.
            JSONObject data = object.optJSONObject("data");
            attachment.parseData(data != null ? data : new JSONObject());
            return attachment;
        } catch (Exception e) {
            return null;
        }
    }
}
