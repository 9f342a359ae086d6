/*
 * A quoted-reply attachment. The reply text and the quoted message, held as one JSON string,
 * travel under "message" and "quoteJson" in the data object.
 */
package com.zennedor.fglawstaff.nim.extension;

import org.json.JSONObject;

/**
 * 引用消息 (type "quote"): message (the reply text) and quoteJson (the quoted message as JSON:
 * type, content or url, sendName).
 */
public class QuoteMsgAttachment extends CustomAttachment {

    private String message;
    /**
     * Kept as a raw string that this class never parses, so the quoted message's inner shape is
     * checked only where it is read.
     */
    private String quoteJson;

    public QuoteMsgAttachment() {
        super(CustomAttachParser.TYPE_QUOTE);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getQuoteJson() {
        return quoteJson;
    }

    public void setQuoteJson(String quoteJson) {
        this.quoteJson = quoteJson;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing key reads back as an empty string, so quoteJson may be "" and its readers must
        // handle that before parsing it.
        message = data.optString("message");
        quoteJson = data.optString("quoteJson");
    }

    @Override
    protected JSONObject packData() throws Exception {
        JSONObject data = new JSONObject();
        data.put("message", message);
        data.put("quoteJson", quoteJson);
        return data;
    }
}
