/*
 * Opens the chat-record screen for the group bound to this conversation. It passes the group's
 * contract id, read from the team's server-side extension JSON under the key "contractId".
 */
package com.zennedor.fglawstaff.nim.action;

import android.content.Intent;
import android.os.Bundle;

import com.zennedor.fglawstaff.R;
import com.zennedor.fglawstaff.activity.group.ChatRecordActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.team.model.Team;

import org.json.JSONObject;

/**
 * 聊天记录
 *
 */

public class ChatRecordAction extends BaseAction {

    public ChatRecordAction() {
        super(R.drawable.icon_nim_ltjl, R.string.nim_panel_record);
    }

    @Override
    public void onClick() {
        Team team = NimUIKit.getTeamProvider().getTeamById(getAccount());
        String id = "";
        // Any failure here is only logged, such as an unknown team, extension text that is not
        // JSON, or no contractId key. The screen still opens, with an empty id.
        try {
            String extServer = team.getExtServer();
            JSONObject jsonObject = new JSONObject(extServer);
            id = jsonObject.getString("contractId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        Intent intent = new Intent(getActivity(), ChatRecordActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
}
