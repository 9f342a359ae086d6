/*
 * Shows a finished work-order notice with a title, contract name, remark and operator taken from
 * the WorkOrderFinishAttachment, and opens the order details screen for that order when tapped.
 * The attachment is captured in bindContentView and read again on click.
 */
package com.zennedor.fglawstaff.nim.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity;
import com.zennedor.fglawstaff.nim.extension.WorkOrderFinishAttachment;
import com.common.myapplibrary.R;
import com.common.myapplibrary.utils.FastDoubleClick;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderWorkOrderFinish extends MsgViewHolderBase {

    private RelativeLayout layout;
    private TextView tvTitle;
    private TextView tvContractName;
    private TextView tvContent;
    private TextView tvLawyerName;

    private WorkOrderFinishAttachment workOrderAttachment;

    public MsgViewHolderWorkOrderFinish(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        // tvTitle's id comes from the library's R class while the other ids come from the app's;
        // every view must exist in the inflated layout or the setText calls below fail.
        layout = (RelativeLayout) findViewById(com.zennedor.fglawstaff.R.id.layout);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContractName = (TextView) findViewById(com.zennedor.fglawstaff.R.id.tvContractName);
        tvContent = (TextView) findViewById(com.zennedor.fglawstaff.R.id.tvContent);
        tvLawyerName = (TextView) findViewById(com.zennedor.fglawstaff.R.id.tvLawyerName);
    }

    @Override
    public void bindContentView() {
        // Assumes a WorkOrderFinishAttachment; other attachment types throw ClassCastException.
        workOrderAttachment = (WorkOrderFinishAttachment) message.getAttachment();

        tvTitle.setText(workOrderAttachment.getMessage());
        tvContractName.setText(workOrderAttachment.getSort());
        tvContent.setText(workOrderAttachment.getRemark());
        tvLawyerName.setText(workOrderAttachment.getOperator());


    }

    @Override
    public void onItemClick() {
        super.onItemClick();
        // Rapid repeat taps are ignored. The order opens by its work id alone, with no server
        // check first.
        if (FastDoubleClick.isFastDoubleClick()) return;
        String id = workOrderAttachment.getWorkId();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    public int getContentResId() {
        return com.zennedor.fglawstaff.R.layout.nim_message_item_finishwork;
    }

}
