/*
 * Sets up the IM UI kit for the app's chats: it registers the custom-attachment parser and the
 * message bubbles for the app's attachment classes, builds the action-button sets for team and
 * one-to-one sessions, and starts those sessions. All state is static. The two customizations are
 * built lazily and cached, and a flag makes registration run once per process. initCustomization
 * clears both caches and installs fresh customizations as the kit's defaults; NimApplication and
 * the recent-contacts fragment call it, and startP2PSession calls it before each start.
 */
package com.zennedor.fglawstaff.nim.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.zennedor.fglawstaff.nim.action.CameraAction;
import com.zennedor.fglawstaff.nim.action.ChatRecordAction;
import com.zennedor.fglawstaff.nim.action.CreatOrderAction;
import com.zennedor.fglawstaff.nim.action.EndSessionAction;
import com.zennedor.fglawstaff.nim.action.FileAction;
import com.zennedor.fglawstaff.nim.action.ImageAction;
import com.zennedor.fglawstaff.nim.action.MemberManageAction;
import com.zennedor.fglawstaff.nim.activity.MyP2PMessageActivity;
import com.zennedor.fglawstaff.nim.activity.MyTeamMessageActivity;
import com.zennedor.fglawstaff.nim.extension.ChatEndAttachment;
import com.zennedor.fglawstaff.nim.extension.CustomAttachParser;
import com.zennedor.fglawstaff.nim.extension.QuoteMsgAttachment;
import com.zennedor.fglawstaff.nim.extension.WorkOrderAttachment;
import com.zennedor.fglawstaff.nim.extension.WorkOrderFinishAttachment;
import com.zennedor.fglawstaff.nim.viewholder.MsgViewHolderChatEnd;
import com.zennedor.fglawstaff.nim.viewholder.MsgViewHolderFile;
import com.zennedor.fglawstaff.nim.viewholder.MsgViewHolderQuoteMsg;
import com.zennedor.fglawstaff.nim.viewholder.MsgViewHolderWorkOrder;
import com.zennedor.fglawstaff.nim.viewholder.MsgViewHolderWorkOrderFinish;

import java.util.ArrayList;

/**
 * 会话配置: the chat panels' action buttons, the message bubbles of the app's attachments and
 * the parser of custom messages, and the way into a session.
 */
public class SessionHelper {

    /**
     * Cached until initCustomization clears it; getTeamCustomization returns this same instance
     * for every team id.
     */
    private static SessionCustomization teamCustomization;
    private static SessionCustomization p2pCustomization;
    /**
     * Guards registerOnce, and is read and written only inside that synchronized method.
     */
    private static boolean registered;

    /** Builds the session customizations afresh, registering the bubbles and the parser once. */
    public static void initCustomization() {
        // Registration comes first, so the parser and bubbles exist before any session built from
        // these customizations shows messages; after the first call it returns at once.
        registerOnce();
        // Clearing both caches makes the getters below build new action objects, so each call
        // gives the kit fresh instances.
        teamCustomization = null;
        p2pCustomization = null;
        NimUIKit.setCommonTeamSessionCustomization(getTeamCustomization(null));
        NimUIKit.setCommonP2PSessionCustomization(getP2PCustomization());
    }

    /** Contract group: pictures, camera, file, work order, end of session, history, members. */
    public static SessionCustomization getTeamCustomization(String tid) {
        // tid is never read, so every team shares one action set; two groups opened one after the
        // other get the same customization object.
        if (teamCustomization == null) {
            ArrayList<BaseAction> actions = new ArrayList<>();
            actions.add(new ImageAction());
            actions.add(new CameraAction());
            actions.add(new FileAction());
            actions.add(new CreatOrderAction());
            actions.add(new EndSessionAction());
            actions.add(new ChatRecordAction());
            actions.add(new MemberManageAction());
            teamCustomization = new SessionCustomization();
            teamCustomization.actions = actions;
        }
        return teamCustomization;
    }

    /** One-to-one chat: pictures, camera, file (the other actions need a contract group). */
    public static SessionCustomization getP2PCustomization() {
        if (p2pCustomization == null) {
            ArrayList<BaseAction> actions = new ArrayList<>();
            actions.add(new ImageAction());
            actions.add(new CameraAction());
            actions.add(new FileAction());
            p2pCustomization = new SessionCustomization();
            p2pCustomization.actions = actions;
        }
        return p2pCustomization;
    }

    /** MyTeamMessageActivity.start builds the customizations afresh itself. */
    public static void startTeamSession(Context context, String tid) {
        // Takes the cached team customization without clearing it, so whatever initCustomization
        // last built is what is passed here.
        MyTeamMessageActivity.start(context, tid, getTeamCustomization(tid), null, null);
    }

    public static void startP2PSession(Context context, String account) {
        // Rebuilds both customizations before each one-to-one start, so the activity gets a newly
        // built action set.
        initCustomization();
        MyP2PMessageActivity.start(context, account, getP2PCustomization(), null);
    }

    /**
     * synchronized together with the flag keeps registration to at most one run, even when it is
     * called from more than one thread.
     */
    private static synchronized void registerOnce() {
        if (registered) {
            return;
        }
        // Set before the calls below, so if one of them throws, later calls still return early and
        // do not try again.
        registered = true;
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        // Maps the SDK's own file messages to the app's file bubble, alongside the app's four
        // custom attachment classes.
        NimUIKit.registerMsgItemViewHolder(FileAttachment.class, MsgViewHolderFile.class);
        NimUIKit.registerMsgItemViewHolder(WorkOrderAttachment.class, MsgViewHolderWorkOrder.class);
        NimUIKit.registerMsgItemViewHolder(WorkOrderFinishAttachment.class, MsgViewHolderWorkOrderFinish.class);
        NimUIKit.registerMsgItemViewHolder(ChatEndAttachment.class, MsgViewHolderChatEnd.class);
        NimUIKit.registerMsgItemViewHolder(QuoteMsgAttachment.class, MsgViewHolderQuoteMsg.class);
    }
}
