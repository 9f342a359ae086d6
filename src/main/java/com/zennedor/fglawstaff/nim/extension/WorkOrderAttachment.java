/*
 * A work-order card that carries content text, a name, a creation time and the order id. A sender
 * fills it through the setters, the bubble reads it through the getters, and parseData and
 * packData map the fields to the data keys.
 */
package com.zennedor.fglawstaff.nim.extension;

import org.json.JSONObject;

/**
 * 工单卡片 (type "20"): content, name (handling legal staff), createTime, workId (the order id).
 */
public class WorkOrderAttachment extends CustomAttachment {

    private String rpContent;
    /**
     * Holds the order id, which goes on the wire as "workId", not as "id" the way
     * ChatEndAttachment writes its id.
     */
    private String rpID;
    private String name;
    /**
     * The field and its accessors are spelled creatTime, but the key written and read is
     * "createTime"; changing the key would stop cards already sent from parsing this field.
     */
    private String creatTime;

    public WorkOrderAttachment() {
        super(CustomAttachParser.TYPE_WORK_ORDER);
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    @Override
    protected void parseData(JSONObject data) {
        rpContent = data.optString("content");
        name = data.optString("name");
        creatTime = data.optString("createTime");
        // Reads the same key packData writes, so a card round-trips with its order id unchanged.
        rpID = data.optString("workId");
    }

    @Override
    protected JSONObject packData() throws Exception {
        JSONObject data = new JSONObject();
        data.put("content", rpContent);
        data.put("name", name);
        data.put("createTime", creatTime);
        data.put("workId", rpID);
        return data;
    }
}
