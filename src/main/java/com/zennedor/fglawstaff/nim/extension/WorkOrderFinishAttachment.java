/*
 * A work-order completion card with five string fields, each read from and written to the data key
 * of the same name. The class has getters but no setters, so its fields are set only by parseData
 * from received JSON.
 */
package com.zennedor.fglawstaff.nim.extension;

import org.json.JSONObject;

/**
 * 工单完成卡片 (type "workEnd"), sent by the server: message, sort, remark, operator, workId.
 */
public class WorkOrderFinishAttachment extends CustomAttachment {

    private String message;
    private String sort;
    private String remark;
    private String operator;
    private String workId;

    public WorkOrderFinishAttachment() {
        super(CustomAttachParser.TYPE_WORK_END);
    }

    public String getMessage() {
        return message;
    }

    public String getSort() {
        return sort;
    }

    public String getRemark() {
        return remark;
    }

    public String getOperator() {
        return operator;
    }

    public String getWorkId() {
        return workId;
    }

    @Override
    protected void parseData(JSONObject data) {
        message = data.optString("message");
        sort = data.optString("sort");
        remark = data.optString("remark");
        operator = data.optString("operator");
        workId = data.optString("workId");
    }

    /**
     * packData mirrors parseData key for key, so repacking a parsed card gives the same data
     * object; any null field is dropped because put with null removes the key.
     */
    @Override
    protected JSONObject packData() throws Exception {
        JSONObject data = new JSONObject();
        data.put("message", message);
        data.put("sort", sort);
        data.put("remark", remark);
        data.put("operator", operator);
        data.put("workId", workId);
        return data;
    }
}
