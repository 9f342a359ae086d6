/*
 * Robolectric tests that drive the team and one-to-one chat screens through their real views, then
 * check what each step produced. Each test logs in, opens a chat with openTeam or by an intent,
 * and acts with the helpers at the end: bubble finds a message row's content, type fills the input
 * and presses send, action taps an input-panel button by its title, and menu picks a title-menu
 * item through the popup field read by reflection. Results are read from three places: the local
 * MessageStore, the intents queued on each activity's shadow, and the server's tables, which fill
 * asynchronously and so are polled with waitUntil. settle must run after each action so lists lay
 * out their new rows before they are inspected.
 */
package com.zennedor.fglawstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.MessageStore;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zennedor.fglawstaff.activity.MainActivity;
import com.zennedor.fglawstaff.activity.ShareFileToolsActivity;
import com.zennedor.fglawstaff.activity.group.ChatRecordActivity;
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity;
import com.zennedor.fglawstaff.activity.group.CreatOrderActivity;
import com.zennedor.fglawstaff.activity.group.MemberListActivity;
import com.zennedor.fglawstaff.activity.home.FeedBackActivity;
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity;
import com.zennedor.fglawstaff.nim.activity.MyP2PMessageActivity;
import com.zennedor.fglawstaff.nim.activity.MyTeamMessageActivity;
import com.zennedor.fglawstaff.nim.extension.ChatEndAttachment;
import com.zennedor.fglawstaff.nim.extension.QuoteMsgAttachment;
import com.zennedor.fglawstaff.nim.extension.WorkOrderAttachment;
import com.zennedor.fglawstaff.nim.fragment.MyRecentContactsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

/** D3-D9, J6: the team and one-to-one chats, their action buttons and bubbles, sharing a file in. */
public class ChatJobsTest extends AppTestBase {

    /** The group of contract ct01 (team id = contract code), which the IM cloud gives PM and LEGAL. */
    private static final String TEAM = "team1001";

    @Test
    public void teamChatShowsTheClientSendsQuoteRepliesAndOffersItsMenu() throws Exception {
        // The client's text is in the team history before the chat opens, so it is the newest row
        // and bubble(chat, -1) reaches it.
        sent(TEAM, "cl01", "TEXT", "竞业限制怎么约定？", "");
        logInWithIm(PM);
        MyTeamMessageActivity chat = openTeam(TEAM);
        // The title view holds two lines joined by a newline: the group's name, then the company
        // name.
        assertEquals("成都锦程科技有限公司法律服务群\n成都锦程科技有限公司",
                ((TextView) chat.findViewById(R.id.title_text)).getText().toString());

        // A long press puts the newest message into quote mode, so the next send goes out as a
        // QuoteMsgAttachment and not as plain text. The attachment holds the new text, plus the
        // quoted message as JSON. The new bubble's tvQuoteContent shows the quoted sender's name,
        // a full-width colon, then the quoted text.
        bubble(chat, -1).performLongClick();
        type(chat, "我来起草条款");
        IMMessage sent = last(TEAM, SessionTypeEnum.Team);
        QuoteMsgAttachment quote = (QuoteMsgAttachment) sent.getAttachment();
        assertEquals("我来起草条款", quote.getMessage());
        assertTrue(quote.getQuoteJson().contains("竞业限制怎么约定？"));
        assertEquals("孙先生：竞业限制怎么约定？", text(bubble(chat, -1), R.id.tvQuoteContent));
        // a plain text goes to the group's record in the IM cloud
        type(chat, "条款今天发群里");
        // The record reaches the server asynchronously, so this polls the table. The row must
        // carry the exact body, the contract mapped to this team (ct01), the PM's staff id (st01)
        // and the TEXT type.
        waitUntil(() -> server.table("chatLogs").stream().anyMatch(m -> "条款今天发群里".equals(m.get("bodyJson"))
                && "ct01".equals(m.get("contractId")) && "st01".equals(m.get("sendId")) && "TEXT".equals(m.get("type"))));

        // The right title button shows popupImMore, which popup() reads by reflection so its items
        // can be clicked directly.
        tap(chat.findViewById(R.id.btn_title_right));
        assertTrue(popup(chat).isShowing());
        menu(chat, R.id.btnJuBao);
        // getNextStartedActivity removes the intent from the shadow's queue, so each menu item's
        // intent must be read before the next item is picked.
        Intent report = shadowOf(chat).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("一键举报", report.getStringExtra("title"));
        menu(chat, R.id.btnCall);
        // The call item starts no intent here: it shows an alert whose message is the contact's
        // phone number.
        assertEquals("13700000001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        menu(chat, R.id.btnContractInfo);
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(ContractDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("ct01", details.getStringExtra("id"));

        // a group the IM cloud did not give: no phone, no contract
        MyTeamMessageActivity bare = openTeam("team9999");
        // For a team with no contract mapped to it, both the call item and the contract item fall
        // back to toasts. ShadowToast.reset between them makes the second check see the new toast
        // and not the first one again.
        menu(bare, R.id.btnCall);
        assertEquals("暂无联系方式", awaitToast());
        ShadowToast.reset();
        menu(bare, R.id.btnContractInfo);
        assertEquals("暂无合同信息", awaitToast());
    }

    @Test
    public void oneToOneChatOpensFromRecentSessionsAndQuotesAFile() throws Exception {
        // A FILE message from st02 to st01 whose attachment JSON gives a download url under the
        // test server's root, plus a display name. The P2P chat's first row is this file.
        sent("st01", "st02", "FILE", "", "{\"url\":\"" + server.apiRoot() + "android/chat_labor_contract.txt\",\"name\":\"劳动合同.txt\"}");
        logInWithIm(PM);
        MainActivity main = start(MainActivity.class);
        // The group tab shows the recent-contacts fragment. settle lets its list bind rows before
        // the name label is searched for.
        tap(main.findViewById(R.id.tabGroup));
        settle();
        // recentList searches nested fragment managers, because the recent-contacts fragment may
        // sit inside another fragment. findText returns the name label, and its parent is the row
        // that takes the click.
        View row = findText(recentList(main.getSupportFragmentManager()).getView(), "李明律师");
        assertNotNull(row);
        ((View) row.getParent()).performClick();
        Intent open;
        // The main screen may have queued other starts before the chat. The loop drops intents
        // until it reaches the P2P one. If the chat never started, getNextStartedActivity returns
        // null and the loop fails with a NullPointerException.
        do {
            open = shadowOf(main).getNextStartedActivity();
        } while (!MyP2PMessageActivity.class.getName().equals(open.getComponent().getClassName()));

        MyP2PMessageActivity chat = start(MyP2PMessageActivity.class, open);
        assertEquals("李明律师", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        // Position 0 is the file message. Quoting it must record MsgTypeEnum.file's value as the
        // quoted type, and the reply's quote line then shows the sender and the file name.
        bubble(chat, 0).performLongClick();
        type(chat, "收到");
        QuoteMsgAttachment quote = (QuoteMsgAttachment) last("st02", SessionTypeEnum.P2P).getAttachment();
        assertTrue(quote.getQuoteJson().contains("\"type\":\"" + MsgTypeEnum.file.getValue() + "\""));
        View quoteBubble = bubble(chat, 1);
        assertEquals("李明律师：劳动合同.txt", text(quoteBubble, R.id.tvQuoteContent));
        // Tapping the quote of a file opens the preview by an action string, not by a class,
        // passing the file's name and url.
        tap(quoteBubble.findViewById(R.id.layoutQuote));
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.zennedor.FilePreviewActivity", preview.getAction());
        assertEquals("劳动合同.txt", preview.getStringExtra("name"));
        assertTrue(preview.getStringExtra("url").endsWith("android/chat_labor_contract.txt"));
    }

    @Test
    public void picturesPickedOrTakenBecomeImageMessages() throws Exception {
        logInWithIm(PM);
        MyTeamMessageActivity chat = openTeam(TEAM);
        // The count before acting lets the check look only at messages this test adds, whatever
        // the history already holds.
        int before = MessageStore.query(TEAM, SessionTypeEnum.Team).size();
        action(chat, R.string.input_panel_photo);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent picked = new Intent();
        // Two URIs in one ClipData stand for a multi-select from the picker. receiveResult
        // delivers them to the activity's onActivityResult as if the picker returned.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(png("a.png"))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(png("b.png"))));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, picked);

        action(chat, R.string.input_panel_take);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        Intent taken = new Intent();
        // The camera's result carries a thumbnail Bitmap in the "data" extra, not a file URI.
        taken.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, taken);
        settle();
        List<IMMessage> messages = MessageStore.query(TEAM, SessionTypeEnum.Team);
        // There are three new messages: two picked pictures and one taken.
        assertEquals(before + 3, messages.size());
        for (IMMessage m : messages.subList(before, before + 3)) assertEquals(MsgTypeEnum.image, m.getMsgType());
        // the IM cloud keeps each picture, uploaded to the object store
        waitUntil(() -> server.table("chatLogs").stream().filter(m -> "PICTURE".equals(m.get("type"))).count() == 4);
        // The row is found by the first new message's UUID. The url in its attach JSON is fetched
        // and decoded as ISO-8859-1, so each byte maps to one char and the PNG signature can be
        // searched for as text.
        Map<String, Object> picture = row("chatLogs", "id", messages.get(before).getUuid());
        assertTrue(new String(fetch(new JSONObject((String) picture.get("attach")).getString("url")), StandardCharsets.ISO_8859_1).contains("PNG"));

        action(chat, R.string.input_panel_take);
        // A cancelled camera result with null data must end in the error toast, not in an empty
        // message.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("获取图片出错", awaitToast());
    }

    @Test
    public void pickedFileBecomesAFileMessageUnlessItHasNoPath() throws Exception {
        logInWithIm(PM);
        Application app = RuntimeEnvironment.getApplication();
        // Granting READ_EXTERNAL_STORAGE lets the file-pick path go on to sending instead of
        // asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyTeamMessageActivity chat = openTeam(TEAM);
        File doc = new File(app.getFilesDir(), "报价单.txt");
        write(doc, "报价 100 元".getBytes(StandardCharsets.UTF_8));
        pickFile(chat, Uri.fromFile(doc));
        IMMessage sent = last(TEAM, SessionTypeEnum.Team);
        assertEquals(MsgTypeEnum.file, sent.getMsgType());
        assertEquals("报价单.txt", ((FileAttachment) sent.getAttachment()).getDisplayName());
        assertEquals("报价单.txt", text(bubble(chat, -1), R.id.message_item_file_name_label));

        // A content URI with an authority that nothing serves gives no file path. The toast
        // appears, and the store's newest message is still the earlier file, so nothing was sent.
        pickFile(chat, Uri.parse("content://nowhere/doc.pdf"));
        assertEquals("文件路径获取失败", awaitToast());
        assertEquals(sent, last(TEAM, SessionTypeEnum.Team));
    }

    @Test
    public void workOrderCardLetsLegalCreateTheOrder() throws Exception {
        logInWithIm(LEGAL);
        MyTeamMessageActivity chat = openTeam(TEAM);
        // Pressed as LEGAL, the order button posts a WorkOrderAttachment whose rpID is 32
        // characters long. Tapping that card then opens CreatOrderActivity with the rpID and the
        // team's contract id.
        action(chat, R.string.nim_panel_order);
        WorkOrderAttachment card = (WorkOrderAttachment) last(TEAM, SessionTypeEnum.Team).getAttachment();
        assertEquals(32, card.getRpID().length());
        View bubble = bubble(chat, -1);
        assertEquals("处理法务：张晓雯", text(bubble, R.id.tvName));

        tap(bubble);
        // The tap's start may come after a server reply, so the intent is polled for rather than
        // read once.
        Intent create = awaitStarted(chat);
        assertEquals(CreatOrderActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(card.getRpID(), create.getStringExtra("id"));
        assertEquals("ct01", create.getStringExtra("contractId"));
    }

    @Test
    public void workOrderCardOpensAnExistingOrderAndTellsOthersToWait() throws Exception {
        // A type-20 card whose data already has a workId (wo001). Tapping it opens that order's
        // details, even for the PM.
        sent(TEAM, "st03", "CUSTOM", "",
                "{\"type\":\"20\",\"data\":{\"content\":\"请点击此消息完成工单消息\",\"name\":\"张晓雯\",\"createTime\":\"2026-12-01 10:00\",\"workId\":\"wo001\"}}");
        logInWithIm(PM);
        MyTeamMessageActivity chat = openTeam(TEAM);
        tap(bubble(chat, -1));
        Intent order = awaitStarted(chat);
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("wo001", order.getStringExtra("id"));

        // A card the PM posts has no workId yet. Tapping it gives the wait toast instead of
        // opening anything.
        action(chat, R.string.nim_panel_order);
        tap(bubble(chat, -1));
        assertEquals("请等待法务完善工单", awaitToast());
    }

    @Test
    public void endingTheSessionRecordsItAndPostsTheRatingCard() throws Exception {
        logInWithIm(PM);
        MyTeamMessageActivity chat = openTeam(TEAM);
        int before = MessageStore.query(TEAM, SessionTypeEnum.Team).size();
        // Ending the session posts a ChatEndAttachment card. Its rpID is also the id of the
        // evaluations row, which ties the card to the contract, the ending staff member and the
        // team.
        action(chat, R.string.nim_panel_end_session);
        // The card arrives after the server call, so the store is polled until it grows.
        waitUntil(() -> MessageStore.query(TEAM, SessionTypeEnum.Team).size() > before);
        ChatEndAttachment card = (ChatEndAttachment) last(TEAM, SessionTypeEnum.Team).getAttachment();
        Map<String, Object> evaluation = row("evaluations", "id", card.getRpID());
        assertEquals("ct01", evaluation.get("contractId"));
        assertEquals("st01", evaluation.get("staffId"));
        assertEquals(TEAM, evaluation.get("teamId"));
        settle();
        assertNotNull(findText(bubble(chat, -1), "会话已结束，用户可评分！"));

        // The end-session button on a team with no contract toasts and posts nothing.
        MyTeamMessageActivity bare = openTeam("team9999");
        action(bare, R.string.nim_panel_end_session);
        assertEquals("合同信息不存在", awaitToast());
    }

    @Test
    public void bubblesDownloadShareAndOpenTheirTargets() throws Exception {
        // The file message comes first and the workEnd card second, so the file is at -2 and the
        // card at -1.
        sent(TEAM, "cl01", "FILE", "", "{\"url\":\"" + server.apiRoot() + "android/chat_labor_contract.txt\",\"name\":\"劳动合同.txt\",\"size\":78}");
        sent(TEAM, "st02", "CUSTOM", "",
                "{\"type\":\"workEnd\",\"data\":{\"message\":\"工单已完成\",\"sort\":\"文书服务-律师函\",\"remark\":\"已发出\",\"operator\":\"李明律师\",\"workId\":\"wo002\"}}");
        logInWithIm(PM);
        MyTeamMessageActivity chat = openTeam(TEAM);
        View fileBubble = bubble(chat, -2);
        // Share checks for the local copy before doing anything else. Download saves to
        // nim/file/<name> under the external cache dir, and a second download tap only toasts that
        // the file is there.
        tap(fileBubble.findViewById(R.id.btnShare));
        assertEquals("当前文件还未下载,请先下载", awaitToast());
        tap(fileBubble.findViewById(R.id.btnDownload));
        File saved = new File(chat.getExternalCacheDir(), "nim/file/劳动合同.txt");
        waitUntil(saved::exists);
        ShadowToast.reset();
        tap(fileBubble.findViewById(R.id.btnDownload));
        assertEquals("当前文件已下载", awaitToast());
        // A tap on the bubble itself opens the preview, which gets the file's name.
        tap(fileBubble);
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals("劳动合同.txt", preview.getStringExtra("name"));

        View finished = bubble(chat, -1);
        assertNotNull(findText(finished, "工单已完成"));
        // The workEnd card opens the details of the order named by its workId.
        tap(finished);
        Intent order = shadowOf(chat).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("wo002", order.getStringExtra("id"));

        // The record and member buttons each open their screen with the team's contract id under
        // "id".
        action(chat, R.string.nim_panel_record);
        Intent record = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("ct01", record.getStringExtra("id"));
        action(chat, R.string.nim_panel_member);
        Intent members = shadowOf(chat).getNextStartedActivity();
        assertEquals(MemberListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("ct01", members.getStringExtra("id"));
    }

    @Test
    public void fileSharedInFromAnotherAppGoesToTheChosenGroup() throws Exception {
        logInWithIm(PM);
        Application app = RuntimeEnvironment.getApplication();
        File doc = new File(app.getFilesDir(), "起诉状.txt");
        write(doc, "起诉状正文".getBytes(StandardCharsets.UTF_8));
        // ACTION_SEND with EXTRA_STREAM is how another app shares a file in. Before any search the
        // group list fills with 10 rows.
        Intent send = new Intent(app, ShareFileToolsActivity.class).setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc));
        ShareFileToolsActivity share = start(ShareFileToolsActivity.class, send);
        RecyclerView list = share.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        EditText input = share.findViewById(R.id.etInput);
        // The search runs on the IME search action, not on each text change. The filter leaves one
        // group.
        input.setText("锦程");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        settle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("成都锦程科技有限公司法律服务群", text(row, R.id.tvTitle));
        // Tapping a group opens a confirm dialog that shows "[文件]" followed by the file name. Its
        // share button sends the file, toasts, and then opens that group's chat with the team id
        // as "account".
        tap(row.findViewById(R.id.layoutTeam));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[文件]起诉状.txt", ((TextView) dialog.findViewById(R.id.tvFileName)).getText().toString());
        dialog.findViewById(R.id.btnShare).performClick();
        assertEquals("发送成功", awaitToast());
        IMMessage sent = last(TEAM, SessionTypeEnum.Team);
        assertEquals("起诉状.txt", ((FileAttachment) sent.getAttachment()).getDisplayName());
        Intent chat = shadowOf(share).getNextStartedActivity();
        assertEquals(MyTeamMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TEAM, chat.getStringExtra("account"));

        // opened with nothing to share
        ShadowToast.reset();
        // ACTION_VIEW brings no stream. The list and the dialog still work, but sending stops at a
        // toast saying the file does not exist.
        ShareFileToolsActivity empty = start(ShareFileToolsActivity.class, new Intent(app, ShareFileToolsActivity.class).setAction(Intent.ACTION_VIEW));
        RecyclerView list2 = empty.findViewById(R.id.list);
        waitUntil(() -> list2.getAdapter().getItemCount() == 10);
        settle();
        tap(list2.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutTeam));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnShare).performClick();
        assertEquals("分享文件不存在", awaitToast());
    }

    // --- helpers ---

    /** Opens a group chat the way ContractDetailsActivity and ShareFileToolsActivity do. */
    private static MyTeamMessageActivity openTeam(String teamId) {
        // A plain activity stands in as the launcher. MyTeamMessageActivity.start only queues the
        // intent on its shadow, so the intent is read back and started here, with the same extras
        // real callers put in.
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        MyTeamMessageActivity.start(opener, teamId, NimUIKit.getCommonTeamSessionCustomization(), null, null);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        MyTeamMessageActivity chat = start(MyTeamMessageActivity.class, intent);
        settle();
        return chat;
    }

    /**
     * Depth-first over every fragment and its child manager. The isAdded check skips fragments
     * that are not attached, whose getChildFragmentManager would throw. It returns null if none is
     * found.
     */
    private static Fragment recentList(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof MyRecentContactsFragment) return f;
            Fragment found = f.isAdded() ? recentList(f.getChildFragmentManager()) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The newest message of the session. The assertion fails with the session id when the store is
     * empty, instead of an index error.
     */
    private static IMMessage last(String session, SessionTypeEnum type) {
        List<IMMessage> messages = MessageStore.query(session, type);
        assertTrue("no message in " + session, !messages.isEmpty());
        return messages.get(messages.size() - 1);
    }

    /** Runs frames so lists lay out their rows. */
    private static void settle() {
        // Three rounds of 50 ms on the main looper run posted work, delayed posts within that
        // span, and the layout passes that follow each one.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The content of the message row at position, or from the end when negative (what a tap or long press reaches). */
    private static View bubble(Activity chat, int position) {
        settle();
        RecyclerView list = findList(chat.findViewById(R.id.message_fragment_container));
        // A negative position counts from the end: with 5 rows, -1 gives 4 and -2 gives 3.
        position = position < 0 ? list.getAdapter().getItemCount() + position : position;
        // findViewHolderForAdapterPosition returns null for rows that are not bound. Scrolling and
        // settling first binds the target row.
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        // Returns the row's second child, which the callers treat as the bubble that takes taps
        // and long presses.
        return ((ViewGroup) holder.itemView).getChildAt(1);
    }

    /**
     * Depth-first, so the first RecyclerView found is returned. It returns null if there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Matches exact text on any TextView subclass, Buttons included, so it finds action buttons
     * and labels alike. The first match in depth-first order wins.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }


    /** Taps the session's action button with this title. */
    private static void action(Activity chat, int titleId) throws Exception {
        // Buttons are found by their visible title under the message container. The assertion's
        // message is that title, so a missing button is named.
        TextView button = findText(chat.findViewById(R.id.message_fragment_container), chat.getString(titleId));
        assertNotNull(chat.getString(titleId), button);
        tap(button);
        settle();
    }

    /** Types into the input panel and presses send. */
    private static void type(Activity chat, String text) {
        View container = chat.findViewById(R.id.message_fragment_container);
        // findHint returns the first EditText in depth-first order, whatever its hint. The send
        // button is then found by its text.
        EditText input = (EditText) findHint(container);
        input.setText(text);
        findText(container, "发送").performClick();
        settle();
    }

    private static View findHint(View view) {
        if (view instanceof EditText) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findHint(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static BasePopupWindow popup(MyTeamMessageActivity chat) throws Exception {
        // Reads the private field popupImMore. A rename of that field breaks every menu test.
        Field field = MyTeamMessageActivity.class.getDeclaredField("popupImMore");
        field.setAccessible(true);
        return (BasePopupWindow) field.get(chat);
    }

    /** Picks an item of the title menu. */
    private static void menu(MyTeamMessageActivity chat, int id) throws Exception {
        // Uses the base class's idle, not settle, since the menu items start activities or dialogs
        // rather than lay out lists.
        popup(chat).findViewById(id).performClick();
        idle();
    }

    private static void pickFile(Activity chat, Uri uri) throws Exception {
        action(chat, R.string.nim_panel_file);
        // The file picker is started for a result. The reply carries the chosen URI as the
        // intent's data, not in a ClipData.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private static Intent awaitStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // The array lets the lambda store the intent it polled. The wait ends on the first
        // non-null intent, which is returned.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static File png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 bitmap compressed as PNG, so the file starts with the PNG signature that the
            // upload test searches for. The quality argument has no effect for PNG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

}
