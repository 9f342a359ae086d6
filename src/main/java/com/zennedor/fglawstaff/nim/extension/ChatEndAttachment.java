/*
 * A chat-end card whose content text and record id go under the keys "content" and "id" of the
 * data object, inside the base class's type-and-data wrapper.
 */
package com.zennedor.fglawstaff.nim.extension;

import org.json.JSONObject;

/**
 * 会话结束卡片 (type "21"): content, and id (the evaluation record the server keeps).
 */
public class ChatEndAttachment extends CustomAttachment {

    private String rpContent;
    private String rpID;

    public ChatEndAttachment() {
        super(CustomAttachParser.TYPE_CHAT_END);
    }

    public String getRpContent() {
        return rpContent;
    }

    public void setRpContent(String rpContent) {
        this.rpContent = rpContent;
    }

    public String getRpID() {
        return rpID;
    }

    public void setRpID(String rpID) {
        this.rpID = rpID;
    }

    @Override
    protected void parseData(JSONObject data) {
        // optString never returns null, so a parsed card's fields are never null; a missing key
        // reads as an empty string.
        rpContent = data.optString("content");
        rpID = data.optString("id");
    }

    @Override
    protected JSONObject packData() throws Exception {
        JSONObject data = new JSONObject();
        // put with a null value removes the key, so a field left unset is sent without its key and
        // parses back as an empty string.
        data.put("content", rpContent);
        data.put("id", rpID);
        return data;
    }
}
