/*
 * Runs a group chat screen on top of the UI kit's team activity, with a custom title bar, a "more"
 * popup menu and quote-reply sending. start() calls SessionHelper to build the customization and
 * puts the team customization, the back-target class and an optional anchor into the intent.
 * findViews looks up the team by sessionId and parses its server extension JSON into a string map.
 * That map supplies the second title line ("serName") and the phone number and contract id used by
 * the popup entries. fragment() creates a TeamMessageFragment from the launch extras. onResume
 * sets a listener on its input panel that turns a quoted message plus reply text into a
 * QuoteMsgAttachment custom message and sends it through the fragment.
 */
package com.zennedor.fglawstaff.nim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennedor.fglawstaff.R;
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity;
import com.zennedor.fglawstaff.activity.home.FeedBackActivity;
import com.zennedor.fglawstaff.nim.extension.QuoteMsgAttachment;
import com.zennedor.fglawstaff.nim.session.SessionHelper;
import com.zennedor.fglawstaff.view.PopupImMore;
import com.common.myapplibrary.BaseTitleBar;
import com.common.myapplibrary.gson.GsonUtils;
import com.common.myapplibrary.statusbar.StatuBarUtils;
import com.common.myapplibrary.utils.CallPhoneUtils;
import com.common.myapplibrary.utils.LogUtil;
import com.common.myapplibrary.utils.StringUtils;
import com.common.myapplibrary.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.fragment.TeamMessageFragment;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
  * 群组聊天界面
 */
public class MyTeamMessageActivity extends TeamMessageActivity{

    /**
     * Created in findViews; the title bar's right area toggles it open and closed.
     */
    private PopupImMore            popupImMore            = null;
    /**
     * Fetched from the UI kit's team provider by sessionId; it stays null when the provider
     * returns no team.
     */
    private Team team = null;
    /**
     * Parsed from the team's extension JSON; it stays null when there is no team or the extension
     * is empty, and the phone and contract entries check for that.
     */
    private Map<String, String> map = null;

    public static void start(Context context, String contactId, SessionCustomization customization, Class<? extends Activity> backToClass, IMMessage anchor) {
        // Called before getTeamCustomization is read, so the customization placed in the intent
        // comes from SessionHelper's prepared state rather than from the customization argument.
        SessionHelper.initCustomization();
        Intent intent = new Intent();
        intent.putExtra("account", contactId);
        intent.putExtra("customization", SessionHelper.getTeamCustomization(null));
        intent.putExtra("backToClass", backToClass);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, MyTeamMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void findViews() {
        super.findViews();
        popupImMore=new PopupImMore(this);
        popupImMore.setOnSelectCallback(new PopupImMore.OnSelectCallback() {
            @Override
            public void onClick(String item) {
                // Branches on the label text of the tapped popup entry. The report entry opens
                // FeedBackActivity with that label as its "title". The phone and contract entries
                // both depend on map.
                switch (item){
                    case "一键举报":
                        Bundle bundle=new Bundle();
                        bundle.putString("title",item);
                        Intent intent=new Intent(MyTeamMessageActivity.this, FeedBackActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case "电话联系":
                        // Without extension data a toast is shown and nothing is dialled. If map
                        // lacks "userPhone", the dialog receives null.
                        if (map==null){
                            ToastUtils.showToast("暂无联系方式");
                            return;
                        }
                        String userPhone=map.get("userPhone");
                        CallPhoneUtils.getInstent(MyTeamMessageActivity.this).showDialogPhone(userPhone);
                        break;
                    case "合同详情":
                        // The contract id is read from the same extension map; if the key is
                        // missing, ContractDetailsActivity receives a null "id".
                        if (map==null){
                            ToastUtils.showToast("暂无合同信息");
                            return;
                        }
                        Bundle b=new Bundle();
                        b.putString("id",map.get("contractId"));
                        Intent intent2=new Intent(MyTeamMessageActivity.this, ContractDetailsActivity.class);
                        intent2.putExtras(b);
                        startActivity(intent2);
                        break;
                }
            }
        });
        BaseTitleBar titleBar=(BaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTeamMessageActivity.this.finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the right area closes the open popup instead of showing it
                // again.
                if (popupImMore.isShowing()){
                    popupImMore.dismiss();
                    return;
                }
                popupImMore.showPopupWindow(titleBar);
            }
        });
        TextView titleText = titleBar.getTitleText();
        // Multi-line is enabled so the team name and the service line can stack in the title.
        titleText.setSingleLine(false);
        titleText.setTextSize(17);

        team = NimUIKit.getTeamProvider().getTeamById(sessionId);
        if (team!=null){
            // Example: team name "Team A" with extension {"serName":"S"} gives "Team A\nS". The
            // styling range starts at indexOf("\n") = 6 and runs to the end, so the second line is
            // drawn at size 12 in grey while the name keeps size 17. If serName is missing,
            // Objects.toString yields "". If the extension is empty, the parent's title stays.
            if (!TextUtils.isEmpty(team.getExtServer())) {
                String json=team.getExtServer();
                LogUtil.v("TAG--","json="+json);
                Type type=new TypeToken<Map<String,String>>(){}.getType();
                map= GsonUtils.gsonJson(json,type);

                String s = team.getName() + "\n" + Objects.toString(map.get("serName"), "");
                CharSequence styledTitle= StringUtils.changePartTextSizeAndColor(this,s,12, Color.parseColor("#666666"),s.indexOf("\n"),s.length());
                titleText.setText(styledTitle);
            }
        }
    }

    @Override
    protected MessageFragment fragment() {
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.Team);
        // Assigns the inherited fragment field, which onResume later reads to reach the input
        // panel and send replies.
        fragment = new TeamMessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        // Sets the immersive status bar before handing back the team layout id.
        StatuBarUtils.setImmerseLayout(this,true,-1);
        return R.layout.nim_team_message_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds the same type-dependent quote map as the one-to-one screen. Example: a quoted
        // file gives type, content (the file's display name), url and sendName. A message type not
        // covered by the branches is sent with an empty quote map.
        fragment.inputPanel.setOnReplyListener(new InputPanel.ReplyListener() {
            @Override
            public void onReply(IMMessage replyMessage, String reply) {
                //组装引用消息的实体类
                QuoteMsgAttachment quoteMsgAttachment=new QuoteMsgAttachment();
                quoteMsgAttachment.setMessage(reply);
                //把被引用消息放入map
                Map<String, String> quoteMsg = new HashMap<>();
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
                // The Team session type makes the custom message go to the group identified by
                // sessionId rather than to a single contact.
                IMMessage replyMsg = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.Team, "引用消息",quoteMsgAttachment);

                // Sent through the team fragment, so the reply appears in this group's message
                // list the same way as other outgoing messages.
                fragment.sendMessage(replyMsg);
            }
        });
    }
}
