/*
 * Runs a one-to-one chat screen on top of the UI kit's P2P activity, adding a custom title bar and
 * a way to send quote replies. start() puts the contact account, the customization and an optional
 * anchor message into the intent extras. fragment() later passes those same extras to a
 * MessageFragment as its arguments, adds the P2P session type, and keeps the fragment in
 * p2pfragment. On every resume, a reply listener is set on that fragment's input panel. The
 * listener wraps the quoted message and the reply text in a QuoteMsgAttachment custom message and
 * sends it through the fragment.
 */
package com.zennedor.fglawstaff.nim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zennedor.fglawstaff.R;
import com.zennedor.fglawstaff.nim.extension.QuoteMsgAttachment;
import com.common.myapplibrary.BaseTitleBar;
import com.common.myapplibrary.gson.GsonUtils;
import com.common.myapplibrary.statusbar.StatuBarUtils;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class MyP2PMessageActivity extends P2PMessageActivity {

    /**
     * Looked up in initToolBar; setTitle writes through it, so it must be set before any non-empty
     * title arrives.
     */
    private BaseTitleBar           titleBar;
    /**
     * Set only by fragment(); onResume reaches the input panel through it, so fragment() must have
     * run before the first resume.
     */
    public  MessageFragment        p2pfragment            = null;

    /**
     * The extras keys "account", "customization" and "anchor" are what fragment() later passes on
     * as fragment arguments; when anchor is null the key is left out.
     */
    public static void start(Context context, String contactId, SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", contactId);
        intent.putExtra("customization", customization);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, MyP2PMessageActivity.class);
        // Together these flags reuse an instance already in the task and clear the activities
        // above it, so no second chat screen is stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // Runs after the parent's toolbar setup so that the layout's own title bar gets the back
        // handler.
        titleBar=(BaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyP2PMessageActivity.this.finish();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null or empty titles are ignored, so the bar keeps whatever text it already shows.
        if (TextUtils.isEmpty(title)){
            return;
        }
        titleBar.setTitle(title.toString());
    }

    @Override
    protected MessageFragment fragment() {
        // The launch extras are reused as arguments, so the account, customization and anchor from
        // start() reach the fragment along with the session type.
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        p2pfragment = fragment;
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        StatuBarUtils.setImmerseLayout(this,true,-1);
        return R.layout.nim_message_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is replaced on each resume, so only one reply handler is active at a time.
        p2pfragment.inputPanel.setOnReplyListener(new InputPanel.ReplyListener() {
            @Override
            public void onReply(IMMessage replyMessage, String reply) {
                //组装引用消息的实体类
                QuoteMsgAttachment quoteMsgAttachment=new QuoteMsgAttachment();
                quoteMsgAttachment.setMessage(reply);
                //把被引用消息放入map
                Map<String, String> quoteMsg = new HashMap<>();
                // The quoted map depends on the message type. For an image it is type (the enum
                // value as a string), url and sendName, with no content. For text, content is the
                // message text. For another quote, type is the literal "quote" and content is only
                // that quote's reply text, so just one level of nesting is carried. Any other type
                // leaves the map empty.
                if (replyMessage.getMsgType()== MsgTypeEnum.text){
                    quoteMsg.put("type",""+replyMessage.getMsgType().getValue());
                    quoteMsg.put("content",replyMessage.getContent());
                    quoteMsg.put("sendName",replyMessage.getFromNick());
                }else if (replyMessage.getMsgType()==MsgTypeEnum.file){
                    FileAttachment fileAttachment= (FileAttachment) replyMessage.getAttachment();
                    quoteMsg.put("type",""+replyMessage.getMsgType().getValue());
                    quoteMsg.put("content",fileAttachment.getDisplayName());
                    quoteMsg.put("url",fileAttachment.getUrl());
                    quoteMsg.put("sendName",replyMessage.getFromNick());
                }else if (replyMessage.getMsgType()==MsgTypeEnum.image){
                    ImageAttachment imageAttachment= (ImageAttachment) replyMessage.getAttachment();
                    quoteMsg.put("type",""+replyMessage.getMsgType().getValue());
                    quoteMsg.put("url",imageAttachment.getUrl());
                    quoteMsg.put("sendName",replyMessage.getFromNick());
                }else if (replyMessage.getMsgType()==MsgTypeEnum.custom
                        &&replyMessage.getAttachment()instanceof QuoteMsgAttachment){
                    QuoteMsgAttachment quoteAttachment= (QuoteMsgAttachment) replyMessage.getAttachment();
                    quoteMsg.put("type","quote");
                    quoteMsg.put("content",quoteAttachment.getMessage());
                    quoteMsg.put("sendName",replyMessage.getFromNick());
                }
                //把被引用消息的map对象转json存入自定义消息的实体类
                quoteMsgAttachment.setQuoteJson(GsonUtils.gsonToString(quoteMsg));
                // The fixed text becomes the custom message's content; the quoted data travels
                // only in the attachment's JSON.
                IMMessage replyMsg = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P, "引用消息",quoteMsgAttachment);

                p2pfragment.sendMessage(replyMsg);
            }
        });
    }
}
