/*
 * Shows a work-order card with the handling legal staff name and creation time. Tapping it asks
 * the server for the order identified by the attachment's rpID, and the details screen opens if
 * the order is found. If the server says the order does not exist, legal or assistant users go to
 * the order creation screen, prefilled with the id and the group's contractId. Other users are
 * told to wait, and any other error is shown as a toast.
 */
package com.zennedor.fglawstaff.nim.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennedor.fglawstaff.R;
import com.zennedor.fglawstaff.activity.group.CreatOrderActivity;
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity;
import com.zennedor.fglawstaff.entity.OrderBeanEntity;
import com.zennedor.fglawstaff.http.HttpRequest;
import com.zennedor.fglawstaff.http.RetrofitUtils;
import com.zennedor.fglawstaff.nim.extension.WorkOrderAttachment;
import com.common.myapplibrary.network.MyObserver;
import com.common.myapplibrary.utils.FastDoubleClick;
import com.common.myapplibrary.utils.SharedPreferencesUtils;
import com.common.myapplibrary.utils.ToastUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 工单气泡
 */
public class MsgViewHolderWorkOrder extends MsgViewHolderBase {


    private RelativeLayout layout;
    private TextView tvName;
    private TextView tvTime;

    /**
     * Set in bindContentView and read by onItemClick, so a tap uses the last bound message.
     */
    private WorkOrderAttachment workOrderAttachment;

    public MsgViewHolderWorkOrder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        layout = (RelativeLayout) findViewById(R.id.layout);
        tvName = (TextView) findViewById(R.id.tvName);
        tvTime = (TextView) findViewById(R.id.tvTime);
    }

    @Override
    public void bindContentView() {
        workOrderAttachment = (WorkOrderAttachment) message.getAttachment();

        tvName.setText("处理法务："+workOrderAttachment.getName());
        tvTime.setText("创建时间："+workOrderAttachment.getCreatTime());
    }

    @Override
    public void onItemClick() {
        super.onItemClick();
        // The base click handling runs first; rapid repeat taps then stop before any request is
        // sent.
        if (FastDoubleClick.isFastDoubleClick()) return;
        getOrderInfo(workOrderAttachment.getRpID());
    }

    private void getOrderInfo(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        // Only the id is forwarded to the details screen; the returned entity is not passed on.
        HttpRequest.INSTANCE.send(context, RetrofitUtils.getApiServer().getStaffWorkInfo(params), new MyObserver<OrderBeanEntity>(context) {
            @Override
            public void onSuccess(OrderBeanEntity orderBeanEntity) {
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // The missing-order case is detected by matching the server's error text, so if
                // that wording changes, users get the generic toast instead.
                if (errorMsg.contains("工单不存在")) {
                    // The role comes from the "userType" preference and defaults to an empty
                    // string, which leads to the waiting toast.
                    String role = (String) SharedPreferencesUtils.getParam("userType","");
                    if ("legal".equals(role) || "assistant".equals(role)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        // contractId is read from the server extension JSON of this session's
                        // team. If the team is missing, or the JSON is invalid or lacks
                        // contractId, the exception is swallowed and an empty contractId is
                        // passed.
                        Team team = NimUIKit.getTeamProvider().getTeamById(message.getSessionId());
                        String contractId = "";
                        try {
                            String extServer = team.getExtServer();
                            JSONObject jsonObject = new JSONObject(extServer);
                            contractId = jsonObject.getString("contractId");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        bundle.putString("contractId", contractId);
                        Intent intent = new Intent(context, CreatOrderActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else {
                        ToastUtils.showToast("请等待法务完善工单");
                    }
                } else {
                    ToastUtils.showToast(errorMsg);
                }
            }

        });
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_creatwork;
    }

}
