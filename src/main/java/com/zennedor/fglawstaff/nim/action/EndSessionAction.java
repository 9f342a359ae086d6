/*
 * Ends a group consultation. A click posts a forum-evaluate request to the backend, and a
 * ChatEndAttachment card is sent into the conversation only when that request succeeds, so the
 * user can rate the session. The card and the server record share one generated id, which links
 * the rating message to the stored evaluation. A failed request shows the server's error text and
 * sends nothing.
 */
package com.zennedor.fglawstaff.nim.action;

import com.zennedor.fglawstaff.R;
import com.zennedor.fglawstaff.http.HttpRequest;
import com.zennedor.fglawstaff.http.RetrofitUtils;
import com.zennedor.fglawstaff.nim.extension.ChatEndAttachment;
import com.common.myapplibrary.network.MyObserver;
import com.common.myapplibrary.utils.SharedPreferencesUtils;
import com.common.myapplibrary.utils.ToastUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 结束会话
 *
 */
public class EndSessionAction extends BaseAction {


    public EndSessionAction() {
        super(R.drawable.icon_nim_jshh, R.string.nim_panel_end_session);
    }

    @Override
    public void onClick() {
        createForumEvaluate();
    }

    private void createForumEvaluate() {
        // The contract id comes from the team's server extension JSON. A missing team, bad JSON or
        // absent key is logged and leaves the id empty, and the request is still sent.
        Team team = NimUIKit.getTeamProvider().getTeamById(getAccount());
        String contractId = "";
        try {
            String extServer = team.getExtServer();
            JSONObject jsonObject = new JSONObject(extServer);
            contractId = jsonObject.getString("contractId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cardId = UUID.randomUUID().toString().replaceAll("-", "");
        // Staff id saved in preferences, empty when none is stored.
        String staffId = (String) SharedPreferencesUtils.getParam("id", "");

        HashMap<String, String> map = new HashMap<>();
        map.put("contractId", contractId);
        map.put("id", cardId);
        map.put("staffId", staffId);
        map.put("teamId", getAccount());

        HttpRequest.INSTANCE.send(getActivity(), RetrofitUtils.getApiServer().createForumEvaluate(map), new MyObserver<String>(getActivity()) {
            @Override
            public void onSuccess(String result) {
                ChatEndAttachment attachment = new ChatEndAttachment();
                attachment.setRpContent("会话已结束，用户可评分！");
                // Reusing cardId ties this card to the record just created on the server.
                attachment.setRpID(cardId);
                IMMessage msg = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), attachment.getRpContent(), attachment);
                sendMessage(msg);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                ToastUtils.showToast(errorMsg);
            }
        });
    }
}
