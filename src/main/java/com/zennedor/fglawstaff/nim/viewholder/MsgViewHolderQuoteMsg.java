/*
 * Renders a reply bubble: the reply text with emoji on top and a quoted excerpt below, aligned
 * left for received and right for sent messages. A JSON string in the QuoteMsgAttachment describes
 * the quoted message. Its type, content, url and sendName fields decide both what the excerpt
 * shows and what tapping it opens. Image quotes show a thumbnail and open a full-screen preview,
 * while file quotes show a type icon and open a file preview by intent action.
 */
package com.zennedor.fglawstaff.nim.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.shinichi.library.ImagePreview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennedor.fglawstaff.R;
import com.zennedor.fglawstaff.nim.activity.file.FileIcons;
import com.zennedor.fglawstaff.nim.extension.QuoteMsgAttachment;
import com.common.myapplibrary.imageload.ImageLoadUtils;
import com.common.myapplibrary.utils.FastDoubleClick;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

/**
 * 引用消息气泡
 */
public class MsgViewHolderQuoteMsg extends MsgViewHolderBase {


    private LinearLayout layout;
    private RelativeLayout layoutQuote;
    private TextView tvMsg;
    private TextView tvQuoteContent;
    private ImageView ivImg;

    private QuoteMsgAttachment quoteMsgAttachment;

    /**
     * Reused across binds; they start as empty strings and each successful parse overwrites them.
     */
    private String typeMsg = "";
    private String content = "";
    private String url = "";
    private String sendName = "";

    public MsgViewHolderQuoteMsg(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        layout = (LinearLayout) findViewById(R.id.layout);
        layoutQuote = (RelativeLayout) findViewById(R.id.layoutQuote);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        tvQuoteContent = (TextView) findViewById(R.id.tvQuoteContent);
        ivImg = (ImageView) findViewById(R.id.ivImg);
    }

    /**
     * Both directions use the same white shape, so sent and received quotes differ only in
     * alignment.
     */
    @Override
    protected int leftBackground() {
        return R.drawable.shape_full_bg_white;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.shape_full_bg_white;
    }

    @Override
    public void bindContentView() {
        if (isReceivedMessage()){
            layout.setGravity(Gravity.LEFT);
        }else {
            layout.setGravity(Gravity.RIGHT);
        }
        quoteMsgAttachment = (QuoteMsgAttachment) message.getAttachment();
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), tvMsg, quoteMsgAttachment.getMessage(), 0);
        String quoteJson = quoteMsgAttachment.getQuoteJson();
        try {
            JSONObject quoted = JSON.parseObject(quoteJson);
            // Concatenating with "" turns a missing key into the string "null" rather than null,
            // which is why content is compared with "null" below. If parsing throws, all four
            // fields keep their earlier values.
            typeMsg = quoted.get("type") + "";
            content = quoted.get("content") + "";
            url = quoted.get("url") + "";
            sendName = quoted.get("sendName") + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        String msg = "";
        // Example: with content missing it reads "null", so the excerpt becomes just sendName
        // followed by the full-width colon.
        if (!"null".equals(content) && !TextUtils.isEmpty(content)) {
            msg = sendName + "：" + ((TextUtils.isEmpty(content)) ? "" : content);
        } else {
            msg = sendName + "：";
        }
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), tvQuoteContent, msg, 0);

        // typeMsg is compared with the decimal string of each MsgTypeEnum value; text, the literal
        // "quote" and any unknown type hide the image view.
        if (("" + MsgTypeEnum.text.getValue()).equals(typeMsg)) {
            ivImg.setVisibility(View.GONE);
        } else if ("quote".equals(typeMsg)) {
            ivImg.setVisibility(View.GONE);
        } else if (("" + MsgTypeEnum.file.getValue()).equals(typeMsg)) {
            // For file quotes content holds the file name, and the icon is chosen from it.
            int iconResId = FileIcons.smallIcon(content);

            ivImg.setImageResource(iconResId);
            ivImg.setVisibility(View.VISIBLE);
        } else if (("" + MsgTypeEnum.image.getValue()).equals(typeMsg)) {
            ivImg.setVisibility(View.VISIBLE);
            ImageLoadUtils.showImageView(context, url, ivImg);
        } else {
            ivImg.setVisibility(View.GONE);
        }
        layoutQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped; only image and file quotes react to a tap.
                if (FastDoubleClick.isFastDoubleClick()) return;
                if (("" + MsgTypeEnum.image.getValue()).equals(typeMsg)) {
                    // Opens a single-image preview of url at index 0 that can be closed by
                    // dragging and has no download button.
                    ImagePreview.getInstance()
                            .setContext(context)
                            .setIndex(0)
                            .setImage(url)
                            .setEnableUpDragClose(true)
                            .setEnableDragClose(true)
                            .setShowDownButton(false)
                            .start();
                } else if (("" + MsgTypeEnum.file.getValue()).equals(typeMsg)){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("name", content);
                    // Launched by action string rather than by class, so an activity must declare
                    // that action or startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent("com.zennedor.FilePreviewActivity");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onItemClick() {
        super.onItemClick();
    }




    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_quotemsg;
    }

}
