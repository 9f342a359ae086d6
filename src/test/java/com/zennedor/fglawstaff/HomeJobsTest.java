/*
 * Robolectric tests that drive the staff app's home tab, pending-order list, statistics, message
 * centre, feedback, policy links and log-out against a fake server whose tables the tests seed and
 * read back. Each test logs in as a seeded staff account, starts a screen, waits for asynchronous
 * loads and then asserts on views, started intents, toasts, stored preferences and server rows.
 * The private helpers at the bottom reach into internals by reflection: they read badge views held
 * in fragment fields, call SmartRefreshLayout's listeners directly, read its no-more-data flag,
 * and search adapter data lists for a row by order id or notice phase.
 */
package com.zennedor.fglawstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.common.myapplibrary.badgeview.QBadgeView;
import com.common.myapplibrary.update.update_app.view.NumberProgressBar;
import com.common.myapplibrary.utils.SharedPreferencesUtils;
import com.common.myapplibrary.utils.TimeChange;
import com.contrarywind.view.WheelView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zennedor.fglawstaff.activity.LoginActivity;
import com.zennedor.fglawstaff.activity.MainActivity;
import com.zennedor.fglawstaff.activity.WebActivity;
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity;
import com.zennedor.fglawstaff.activity.home.ExamineActivity;
import com.zennedor.fglawstaff.activity.home.FeedBackActivity;
import com.zennedor.fglawstaff.activity.home.KnowledgeActivity;
import com.zennedor.fglawstaff.activity.home.KnowledgeDetailsActivity;
import com.zennedor.fglawstaff.activity.home.MessageGgaoDetailsActivity;
import com.zennedor.fglawstaff.activity.home.MessagenNoticeActivity;
import com.zennedor.fglawstaff.activity.home.MessageggaoActivity;
import com.zennedor.fglawstaff.activity.home.NewsCentreActivity;
import com.zennedor.fglawstaff.activity.home.PendingActivity;
import com.zennedor.fglawstaff.activity.home.SettingActivity;
import com.zennedor.fglawstaff.activity.home.StatisticsActivity;
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity;
import com.zennedor.fglawstaff.entity.GaogaoBeanEntity;
import com.zennedor.fglawstaff.entity.OrderBeanEntity;
import com.zy.multistatepage.MultiStateContainer;
import com.zy.multistatepage.state.EmptyState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** B1-B3 (home tab, pending orders, statistics), H1-H4 (messages), I1-I2 (feedback, log-out). */
public class HomeJobsTest extends AppTestBase {
    /**
     * Login of a non-manager account. It serves as the attorney case for pending orders, notices
     * and message counts, and as the account whose stored user type the role-label test overrides.
     */
    private static final String ATTORNEY = "13800000002";

    @Test
    public void homeTabShowsTheProfileDotsAndOpensItsScreens() throws Exception {
        // The IM client is signed out first, so the LOGINED check further down can only pass if
        // the home screen's first load signs in again.
        NIMClient.getService(AuthService.class).logout();
        logIn(PM);
        MainActivity main = start(MainActivity.class);
        // The first fragment in the manager is taken as the home tab; the badge reflection below
        // depends on that.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        View root = home.getView();
        assertEquals("王建国", text(root, R.id.tvName));
        assertEquals("主管", text(root, R.id.tvRole));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnData).getVisibility());
        // badge() returns the badge text from the fragment's private field. An empty string is
        // treated as a dot with no number, and null as no badge.
        waitUntil(() -> "".equals(badge(home, "badgeNews")));
        assertNull(badge(home, "badgePending")); // the pm holds no work order himself
        // first load: the IM sign-in again, the storage permission asked for
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals("st01", NimUIKit.getAccount());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // tiles and screens are parallel arrays: tapping tiles[i] must start screens[i], so
        // reorder both together.
        int[] tiles = {R.id.btnKnowledge, R.id.btnPending, R.id.btnNews, R.id.btnExamine, R.id.btnData, R.id.btnSetting};
        Class<?>[] screens = {KnowledgeActivity.class, PendingActivity.class, NewsCentreActivity.class,
                ExamineActivity.class, StatisticsActivity.class, SettingActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            tap(root.findViewById(tiles[i]));
            assertEquals(screens[i].getName(), nextStarted(main));
        }

        // a work order handed to him shows its dot on the next pull
        Map<String, Object> order = new HashMap<>();
        // The order is assigned to st01, the IM account checked above, so it counts as the
        // manager's own pending work.
        order.put("id", "wo100");
        order.put("staffId", "st01");
        order.put("state", "0");
        server.insert("orders", order);
        // Calling the refresh listener stands in for a pull-down. The badge query runs again and
        // should now find the new order.
        pull(root.findViewById(R.id.refresh), false);
        waitUntil(() -> "".equals(badge(home, "badgePending")));
    }

    @Test
    public void roleLabelsAndTheStatisticsTileFollowTheStoredUserType() throws Exception {
        // Each row holds the stored userType, the expected role label and the statistics tile's
        // state. Only "attorney" hides the tile, and the empty type falls back to the default
        // label.
        String[][] cases = {{"attorney", "律师", "invisible"}, {"legal", "法务", "visible"},
                {"assistant", "助理", "visible"}, {"agency", "代理", "visible"}, {"", "暂无", "visible"}};
        logIn(ATTORNEY);
        for (String[] c : cases) {
            // The type is written after logIn, so it replaces whatever the login stored. A new
            // MainActivity per case makes the home fragment read the new value.
            SharedPreferencesUtils.setParam("userType", c[0]);
            View root = start(MainActivity.class).getSupportFragmentManager().getFragments().get(0).getView();
            assertEquals(c[1], text(root, R.id.tvRole));
            // Any value other than "visible" expects INVISIBLE, not GONE, so the tile keeps its
            // space in the grid.
            assertEquals(c[2].equals("visible") ? View.VISIBLE : View.INVISIBLE, root.findViewById(R.id.btnData).getVisibility());
        }
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
        Map<String, Object> version = new HashMap<>();
        version.put("versionCode", 2);
        version.put("versionName", "1.1.0");
        version.put("url", server.apiRoot() + "android/fglawstaff-1.0.0.apk");
        version.put("content", "修复已知问题");
        // Seeding a version row before login is what makes MainActivity's startup check show the
        // update dialog.
        server.insert("appVersion", version);
        logIn(PM);
        start(MainActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1.0", shadowOf(dialog).getTitle().toString());
        // The progress bar has no id here, so find() walks the dialog's view tree for the first
        // NumberProgressBar.
        NumberProgressBar bar = find(dialog.getWindow().getDecorView(), NumberProgressBar.class);
        assertEquals(View.GONE, bar.getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The bar stays GONE until the positive button starts the download; idle() lets that
        // click's work run first.
        assertEquals(View.VISIBLE, bar.getVisibility());
        dialog.dismiss();
    }

    @Test
    public void pendingOrdersOfThePmsTeamPageShowTheirStateAndCanBeUrged() throws Exception {
        logIn(PM);
        PendingActivity screen = start(PendingActivity.class);
        MultiStateContainer states = screen.findViewById(R.id.multiStateContainer);
        // The manager holds no orders of his own, so the list first settles on the empty state.
        waitUntil(() -> states.getCurrentState() instanceof EmptyState); // none of his own
        // btnType switches to the team's orders, whose first page holds 10 rows.
        tap(screen.findViewById(R.id.btnType));
        RecyclerView list = screen.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        // After the first page the footer flag is still false. The next page adds 3 rows to reach
        // 13, which is fewer than a full page of 10, so the flag turns true.
        assertFalse(noMoreData(refresh));
        pull(refresh, true);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        assertTrue(noMoreData(refresh));

        // Rows are located by order id rather than position, so a change in server sort order
        // doesn't break these checks.
        View overdue = item(list, indexOfOrder(list, "wo003"));
        assertEquals("进行中", text(overdue, R.id.tvType));
        // An overdue order shows its time with one prefix and an open order with another, as the
        // next item shows.
        assertTrue(text(overdue, R.id.tvTime).startsWith("逾期："));
        assertEquals(View.GONE, overdue.findViewById(R.id.tvRrgentTag).getVisibility());
        View open = item(list, indexOfOrder(list, "wo007"));
        assertEquals("待处理", text(open, R.id.tvType));
        assertTrue(text(open, R.id.tvTime).startsWith("剩余："));
        assertEquals("服务对象：" + orderOf(list, "wo007").getSerName(), text(open, R.id.tvSeverObj));
        assertEquals("待发送", text(item(list, indexOfOrder(list, "wo005")), R.id.tvType));
        // Only wo001 is expected to carry the urgent tag; wo003 above shows that the tag is GONE
        // otherwise.
        assertEquals(View.VISIBLE, item(list, indexOfOrder(list, "wo001")).findViewById(R.id.tvRrgentTag).getVisibility());

        // The toast history is cleared so awaitToast() can only return the toast raised by this
        // click.
        ShadowToast.reset();
        open.findViewById(R.id.tvSend).performClick();
        assertEquals("催单成功", awaitToast());
        // The counter comes back as a Long, so the expected value must be 1L; an int 1 would fail
        // assertEquals(Object, Object).
        assertEquals(1L, row("orders", "id", "wo007").get("urgeCount"));
        List<Map<String, Object>> messages = server.table("messages");
        // Urging appends a message row, so the last row should be the urge notice addressed to the
        // order's staff member, st04.
        assertEquals("urge", messages.get(messages.size() - 1).get("phase"));
        assertEquals("st04", messages.get(messages.size() - 1).get("userId"));

        tap(open.findViewById(R.id.list_item));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The details screen receives the order id in the "id" extra.
        assertEquals("wo007", intent.getStringExtra("id"));
    }

    @Test
    public void othersSeeTheirOwnOrdersWithoutTeamSwitchOrUrge() throws Exception {
        logIn(ATTORNEY);
        PendingActivity screen = start(PendingActivity.class);
        RecyclerView list = screen.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Non-managers get neither the team switch nor the urge button. Their own 10 orders load
        // directly, with no empty state first.
        assertEquals(View.GONE, screen.findViewById(R.id.btnType).getVisibility());
        assertEquals(View.GONE, item(list, 0).findViewById(R.id.tvSend).getVisibility());
    }

    @Test
    public void statisticsOfAPickedTeamMemberAndMonth() throws Exception {
        logIn(PM);
        StatisticsActivity screen = start(StatisticsActivity.class);
        TextView title = screen.findViewById(R.id.title_text);
        RecyclerView grid = screen.findViewById(R.id.rcData);
        // For the manager the title carries a down arrow, which marks it as a member picker. Cell
        // 0 starts with his own figure.
        waitUntil(() -> "王建国↓".equals(title.getText().toString()) && "4.9".equals(cell(grid, 0)));

        tap(title);
        Dialog members = ShadowDialog.getLatestDialog();
        ((WheelView) members.findViewById(R.id.options1)).setCurrentItem(1);
        // The wheel's index 1 picks the second member, and "select" confirms. idle() runs the
        // dialog callback before the title is checked.
        members.findViewById(R.id.select).performClick();
        idle();
        assertEquals("李明律师↓", title.getText().toString());
        waitUntil(() -> "4.8".equals(cell(grid, 0)));
        assertEquals("95%", cell(grid, 1));
        assertEquals("1.8小时", cell(grid, 2));
        // Cell 7 is the last figure checked for the picked member; cells 3 to 6 aren't asserted
        // here.
        assertEquals("1", cell(grid, 7));

        TextView btnDate = screen.findViewById(R.id.btnDate);
        // The month button defaults to the current month as yyyy-MM followed by a space and an
        // arrow, while the title's arrow has no space.
        assertEquals(TimeChange.formatTime(System.currentTimeMillis(), "yyyy-MM") + " ↓", btnDate.getText().toString());
        tap(btnDate);
        Dialog months = ShadowDialog.getLatestDialog();
        ((WheelView) months.findViewById(R.id.year)).setCurrentItem(0); // the range starts at 2021-01
        ((WheelView) months.findViewById(R.id.month)).setCurrentItem(0);
        // Picking index 0 on both wheels selects the earliest month of the range, whose figures
        // are expected to be empty.
        months.findViewById(R.id.select).performClick();
        idle();
        assertEquals("2021-01 ↓", btnDate.getText().toString());
        waitUntil(() -> "0/0".equals(cell(grid, 6)));
    }

    @Test
    public void othersSeeTheirOwnFiguresAndNoMemberPicker() throws Exception {
        logIn(LEGAL);
        StatisticsActivity screen = start(StatisticsActivity.class);
        TextView title = screen.findViewById(R.id.title_text);
        RecyclerView grid = screen.findViewById(R.id.rcData);
        waitUntil(() -> "4.7".equals(cell(grid, 0)));
        // A non-manager's title has no arrow, and tapping it shows a toast instead of the picker.
        assertEquals("张晓雯", title.getText().toString());
        ShadowToast.reset();
        tap(title);
        assertEquals("暂无相关人员", awaitToast());
    }

    @Test
    public void messageCentreCountsWhatTheListsHaveNotShown() throws Exception {
        logIn(ATTORNEY);
        NewsCentreActivity centre = start(NewsCentreActivity.class);
        TextView notices = centre.findViewById(R.id.tvNoticeNum);
        TextView sys = centre.findViewById(R.id.tvSysNum);
        // Both badges count messages the lists haven't shown yet: 14 announcements and 6 system
        // notices for this account.
        waitUntil(() -> "14".equals(notices.getText().toString()));
        assertEquals("6", sys.getText().toString());
        assertEquals(View.VISIBLE, sys.getVisibility());
        tap(centre.findViewById(R.id.btnNotice));
        assertEquals(MessageggaoActivity.class.getName(), nextStarted(centre));
        tap(centre.findViewById(R.id.btnSys));
        assertEquals(MessagenNoticeActivity.class.getName(), nextStarted(centre));

        // Opening the announcement list loads only its first page of 10, so 14 − 10 = 4 stay
        // counted.
        RecyclerView first = start(MessageggaoActivity.class).findViewById(R.id.list);
        waitUntil(() -> first.getAdapter().getItemCount() == 10);
        RecyclerView second = start(MessagenNoticeActivity.class).findViewById(R.id.list);
        // The system list loads all 6 at once, so its count drops to zero.
        waitUntil(() -> second.getAdapter().getItemCount() == 6);
        NewsCentreActivity again = start(NewsCentreActivity.class);
        TextView left = again.findViewById(R.id.tvNoticeNum);
        waitUntil(() -> "4".equals(left.getText().toString()));
        // A zero count hides the badge as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.tvSysNum).getVisibility());
    }

    @Test
    public void announcementsPageAndOpenOneWithItsHtml() throws Exception {
        logIn(ATTORNEY);
        MessageggaoActivity screen = start(MessageggaoActivity.class);
        RecyclerView list = screen.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        assertFalse(noMoreData(refresh));
        pull(refresh, true);
        // The second page adds the remaining 4 announcements, which ends paging.
        waitUntil(() -> list.getAdapter().getItemCount() == 14);
        assertTrue(noMoreData(refresh));

        View first = item(list, 0);
        assertEquals("关于春节假期值班安排的通知", text(first, R.id.tvTitle));
        first.findViewById(R.id.ly_unitem).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The intent produced by the click is handed straight to the details screen, so the extras
        // it reads are the ones the list put in.
        MessageGgaoDetailsActivity details = start(MessageGgaoDetailsActivity.class, intent);
        Map<String, Object> notice = row("messages", "id", "ms001");
        assertEquals(notice.get("title"), text(details.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(notice.get("createTime"), text(details.getWindow().getDecorView(), R.id.tvTime));
        WebView web = details.findViewById(R.id.webView);
        // The WebView gets its HTML through loadDataWithBaseURL. The test only requires that the
        // stored content appears inside the loaded data, so any wrapper markup is allowed.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(notice.get("content").toString()));
    }

    @Test
    public void systemNoticesOpenWhatTheirPhaseNames() throws Exception {
        Map<String, Object> empty = new HashMap<>();
        empty.put("type", "sys");
        empty.put("userId", "st02");
        empty.put("phase", "workBack");
        // The inserted notice has an empty params value. With it the list grows from the 6 notices
        // counted earlier to 7.
        empty.put("params", "");
        empty.put("title", "工单退回");
        empty.put("createTime", "2000-01-01 00:00:00");
        server.insert("messages", empty);
        logIn(ATTORNEY);
        MessagenNoticeActivity screen = start(MessagenNoticeActivity.class);
        RecyclerView list = screen.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 7);
        // A workBack notice with empty params must start nothing. openNotice() takes the first row
        // of that phase.
        assertNull(openNotice(screen, list, "workBack", null));
        assertEquals("wo003", openNotice(screen, list, "urge", OrderDetailsActivity.class));
        assertEquals("wo001", openNotice(screen, list, "workShift", OrderDetailsActivity.class));
        assertEquals("kn203", openNotice(screen, list, "audit_know", KnowledgeDetailsActivity.class));
        // audit_diy opens the review screen without an "id" extra, so the returned value is null.
        assertNull(openNotice(screen, list, "audit_diy", ExamineActivity.class));
        assertNull(openNotice(screen, list, "complain", null));

        logIn(PM);
        MessagenNoticeActivity pm = start(MessagenNoticeActivity.class);
        RecyclerView pmList = pm.findViewById(R.id.list);
        // The manager's list holds 8 notices, including the assignPm one that opens a contract by
        // id.
        waitUntil(() -> pmList.getAdapter().getItemCount() == 8);
        assertEquals("ct01", openNotice(pm, pmList, "assignPm", ContractDetailsActivity.class));
    }

    @Test
    public void feedbackNeedsContentAndReachesTheServer() throws Exception {
        logIn(LEGAL);
        SettingActivity settings = start(SettingActivity.class);
        tap(settings.findViewById(R.id.btnFeedBack));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
        FeedBackActivity screen = start(FeedBackActivity.class, intent);
        ShadowToast.reset();
        // An empty input only raises a toast, and the feedback table must stay empty.
        tap(screen.findViewById(R.id.btnSubmit));
        assertEquals("请填写反馈内容", awaitToast());
        assertTrue(server.table("feedback").isEmpty());

        ((EditText) screen.findViewById(R.id.etInput)).setText("工单列表加载较慢");
        ShadowToast.reset();
        tap(screen.findViewById(R.id.btnSubmit));
        // A successful submit finishes the screen. The success toast is read after that, without a
        // reset in between.
        waitUntil(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast().toString());
        Map<String, Object> feedback = row("feedback", "content", "工单列表加载较慢");
        // The row is tied to the logged-in LEGAL account (st03) and is tagged with the staff port.
        assertEquals("st03", feedback.get("userId"));
        assertEquals("staff", feedback.get("port"));

        // the chat's report entry opens it with a title
        Intent report = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class).putExtra("title", "一键举报");
        // A "title" extra replaces the screen's default heading.
        assertEquals("一键举报", text(start(FeedBackActivity.class, report).getWindow().getDecorView(), R.id.title_text));
    }

    @Test
    public void documentButtonsOpenThePolicies() throws Exception {
        logIn(LEGAL);
        SettingActivity settings = start(SettingActivity.class);
        int[] buttons = {R.id.btnAbout, R.id.btnAgreement, R.id.btnPrivacy};
        // keys is parallel to buttons. Each button opens WebActivity with the matching code key in
        // the "key" extra.
        String[] keys = {"员工端关于我们", "员工端用户协议", "员工端隐私政策"};
        for (int i = 0; i < buttons.length; i++) {
            tap(settings.findViewById(buttons[i]));
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(keys[i], intent.getStringExtra("key"));
            row("codes", "codeKey", keys[i]);
        }
    }

    @Test
    public void logOutAsksFirstThenClearsEverythingAndShowsTheLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        logIn(PM);
        // An alias is set before the log-out so the test can later prove it was cleared.
        JPushInterface.setAlias(context, 1, "st01");
        MainActivity main = start(MainActivity.class);
        // The test waits for the IM login, so the UNLOGIN check at the end shows that log-out
        // actually signed out.
        waitUntil(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        SettingActivity settings = start(SettingActivity.class);

        tap(settings.findViewById(R.id.btnExit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认退出登录？", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_title));
        dialog.findViewById(R.id.btn_cancel).performClick();
        idle();
        // Cancel only closes the dialog; the settings screen stays open.
        assertFalse(dialog.isShowing());
        assertFalse(settings.isFinishing());

        tap(settings.findViewById(R.id.btnExit));
        // The second tap builds a new dialog, so the latest dialog is fetched again before
        // pressing OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(settings::isFinishing);
        // Log-out also finishes MainActivity, not only settings, before the login screen starts.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(settings));
        // The token and id are cleared, the IM account is gone, and the push alias and tags are
        // removed.
        assertEquals("", SharedPreferencesUtils.getParam("token", ""));
        assertEquals("", SharedPreferencesUtils.getParam("id", ""));
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        assertNull(NimUIKit.getAccount());
        assertNull(JPushInterface.getAlias(context));
        assertTrue(JPushInterface.getTags(context).isEmpty());
    }


    /**
     * Reads a QBadgeView from a private fragment field named by the caller. A renamed field throws
     * NoSuchFieldException, and an unset field throws NullPointerException.
     */
    private static String badge(Fragment home, String name) throws Exception {
        Field field = home.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return ((QBadgeView) field.get(home)).getBadgeText();
    }

    /** What a pull down (or up, for the next page) of the refresh layout calls. */
    private static void pull(SmartRefreshLayout layout, boolean more) throws Exception {
        // The listener fields are read and called directly, without simulating a drag gesture. If
        // the screen never set a listener, the call throws NullPointerException.
        Field field = SmartRefreshLayout.class.getDeclaredField(more ? "mLoadMoreListener" : "mRefreshListener");
        field.setAccessible(true);
        if (more) {
            ((OnLoadMoreListener) field.get(layout)).onLoadMore(layout);
        } else {
            ((OnRefreshListener) field.get(layout)).onRefresh(layout);
        }
        // idle() runs the work the listener posted, so callers can then wait on the adapter.
        idle();
    }

    /**
     * Reads the layout's private flag that marks the last page as loaded.
     */
    private static boolean noMoreData(SmartRefreshLayout layout) throws Exception {
        Field field = SmartRefreshLayout.class.getDeclaredField("mFooterNoMoreData");
        field.setAccessible(true);
        return field.getBoolean(layout);
    }


    /**
     * Grid cells keep their value in tvData, so position n reads the n-th statistic.
     */
    private static String cell(RecyclerView grid, int position) {
        return text(item(grid, position), R.id.tvData);
    }

    private static List<?> data(RecyclerView list) {
        // Assumes the list uses the app library's CommonRecyclerAdapter; any other adapter throws
        // ClassCastException.
        return ((com.common.myapplibrary.adapter.CommonRecyclerAdapter<?>) list.getAdapter()).getData();
    }

    private static OrderBeanEntity orderOf(RecyclerView list, String id) {
        // Works only on lists of OrderBeanEntity rows; the id lookup goes through indexOfOrder().
        return (OrderBeanEntity) data(list).get(indexOfOrder(list, id));
    }

    private static int indexOfOrder(RecyclerView list, String id) {
        List<?> rows = data(list);
        // A linear scan returns the first matching id. A missing id fails with a message instead
        // of returning −1 and hitting an index error later.
        for (int i = 0; i < rows.size(); i++) {
            if (id.equals(((OrderBeanEntity) rows.get(i)).getId())) return i;
        }
        throw new AssertionError("no order " + id);
    }

    /** Taps the first notice of the phase; checks the screen it opens and returns its id extra. */
    private static String openNotice(Activity screen, RecyclerView list, String phase, Class<?> opens) {
        // Only the first row of the phase is tapped. With opens null, the click must start
        // nothing; otherwise the intent's class is checked and its "id" extra returned, which may
        // be null.
        List<?> rows = data(list);
        for (int i = 0; i < rows.size(); i++) {
            if (phase.equals(((GaogaoBeanEntity) rows.get(i)).getPhase())) {
                item(list, i).findViewById(R.id.layout).performClick();
                Intent intent = shadowOf(screen).getNextStartedActivity();
                if (opens == null) {
                    assertNull(intent);
                    return null;
                }
                assertNotNull(intent);
                assertEquals(opens.getName(), intent.getComponent().getClassName());
                return intent.getStringExtra("id");
            }
        }
        // The list had no row with this phase, so the expected notice never loaded.
        throw new AssertionError("no notice " + phase);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A depth-first search that checks the view itself before its children and returns the
        // first match.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        // Reached when neither the view nor any descendant matches, so callers get null.
        return null;
    }
}
