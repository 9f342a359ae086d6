/*
 * Sends a work-order card into the current conversation as a custom message. The message carries a
 * WorkOrderAttachment filled with a prompt text, a fresh id, the sender's nickname and the
 * creation time.
 */
package com.zennedor.fglawstaff.nim.action;

import com.zennedor.fglawstaff.R;
import com.zennedor.fglawstaff.nim.extension.WorkOrderAttachment;
import com.common.myapplibrary.utils.SharedPreferencesUtils;
import com.common.myapplibrary.utils.TimeChange;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.UUID;

/**
 * 创建工单
 *
 */
public class CreatOrderAction extends BaseAction {

    public CreatOrderAction() {
        super(R.drawable.icon_nim_cjgd, R.string.nim_panel_order);
    }

    @Override
    public void onClick() {
        WorkOrderAttachment attachment = new WorkOrderAttachment();
        attachment.setRpContent("请点击此消息完成工单消息");
        // A random UUID with its dashes stripped, giving a 32-character hex id for this order
        // card.
        attachment.setRpID(UUID.randomUUID().toString().replaceAll("-", ""));
        // The nickname saved in preferences, or the built-in default name when none is stored.
        String name = (String) SharedPreferencesUtils.getParam("nickname", "示例客服");
        attachment.setName(name);
        attachment.setCreatTime(TimeChange.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));

        // The prompt text also serves as the message's plain content alongside the attachment.
        IMMessage msg = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), attachment.getRpContent(), attachment);
        sendMessage(msg);
    }
}
