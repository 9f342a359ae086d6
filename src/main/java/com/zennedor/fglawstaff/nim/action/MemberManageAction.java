/*
 * Opens the member list for the group bound to this conversation. It passes the contract id stored
 * under "contractId" in the team's server-side extension JSON.
 */
package com.zennedor.fglawstaff.nim.action;

import android.content.Intent;
import android.os.Bundle;

import com.zennedor.fglawstaff.R;
import com.zennedor.fglawstaff.activity.group.MemberListActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.team.model.Team;

import org.json.JSONObject;

/**
 * 成员管理
 *
 */

public class MemberManageAction extends BaseAction {

    public MemberManageAction() {
        super(R.drawable.icon_nim_chengyuan, R.string.nim_panel_member);
    }

    @Override
    public void onClick() {
        Team team = NimUIKit.getTeamProvider().getTeamById(getAccount());
        String id = "";
        // An unknown team, an extension that is not JSON or a missing key is only logged. The
        // member list still opens, with an empty id.
        try {
            String extServer = team.getExtServer();
            JSONObject jsonObject = new JSONObject(extServer);
            id = jsonObject.getString("contractId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        Intent intent = new Intent(getActivity(), MemberListActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
}
