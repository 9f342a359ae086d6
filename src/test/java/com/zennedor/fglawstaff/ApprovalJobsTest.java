/*
 * Drives the approval screens in Robolectric: each test logs a seed account in, opens the
 * approvals list from MainActivity, then taps through the apply, detail, approve, reject and
 * finish screens, checking both what they show and the rows the StubServer's tables hold
 * afterwards. A tap only records the started Intent, so the tests read it from the shadow, start
 * that activity themselves and hand results back by hand. The private helpers reach a ViewPager
 * page's views through the fragment manager and find list rows by their text, so the rows must be
 * laid out before they are searched.
 */
package com.zennedor.fglawstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.myapplibrary.selectimage.SelectedImgAdapter;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zennedor.fglawstaff.activity.MainActivity;
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity;
import com.zennedor.fglawstaff.activity.home.ApplyActivity;
import com.zennedor.fglawstaff.activity.home.ChoicePersonalActivity;
import com.zennedor.fglawstaff.activity.home.ExamineActivity;
import com.zennedor.fglawstaff.activity.home.ExamineDetailsActivity;
import com.zennedor.fglawstaff.activity.home.ExamineFailActivity;
import com.zennedor.fglawstaff.activity.home.ExamineSuccessActivity;
import com.zennedor.fglawstaff.activity.home.KnowledgeDetailsActivity;
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cc.shinichi.library.view.ImagePreviewActivity;

/** G1-G7: the approval screens opened from the home tab (the executor picker G8 is used as it is). */
public class ApprovalJobsTest extends AppTestBase {
    /**
     * Non-PM seed account; in the apply test its new audits row is expected to carry userId st02
     * and executorId st01, the same id the notices test counts as the PM's.
     */
    private static final String ATTORNEY = "13800000002";

    /**
     * Waits for the PM's waiting list to hold exactly 4 rows. A knowledge-review row must open
     * KnowledgeDetailsActivity with the article id and place "store", and a plain request row must
     * open ExamineDetailsActivity with its audit id.
     */
    @Test
    public void waitingListOpensTheArticleOrTheRequest() throws Exception {
        ExamineActivity examine = openApprovals(PM);
        RecyclerView list = waitingList(examine, 4);
        View request = rowWithTitle(list, "申请采购办公用品");
        assertEquals("发起人：李明律师", text(request, R.id.tvExamineName));

        // Tapping only records the Intent and does not launch the next screen, so examine stays in
        // front and its rows can still be tapped afterwards.
        tap(rowWithTitle(list, "知识审核：劳动合同要点：电子劳动合同签署"));
        Intent know = shadowOf(examine).getNextStartedActivity();
        assertEquals(KnowledgeDetailsActivity.class.getName(), know.getComponent().getClassName());
        assertEquals("kn201", know.getStringExtra("id"));
        assertEquals("store", know.getStringExtra("place"));

        tap(request);
        Intent diy = shadowOf(examine).getNextStartedActivity();
        assertEquals(ExamineDetailsActivity.class.getName(), diy.getComponent().getClassName());
        assertEquals("al003", diy.getStringExtra("id"));
    }

    /**
     * Switches to page index 1 with its radio button and waits for a first batch of 10 rows. It
     * then loads more until every notice is shown, and checks which screen and id each kind of
     * notice opens.
     */
    @Test
    public void noticesPageAndOpenWhatTheirParamsName() throws Exception {
        ExamineActivity examine = openApprovals(PM);
        tap(examine.findViewById(R.id.rbShtz));
        assertEquals(1, ((ViewPager) examine.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView list = pageView(examine, 1, R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("您被指派为四川星河文化传媒有限公司的主管", text(rowWith(list, R.id.title, "新合同分配"), R.id.text));

        SmartRefreshLayout refresh = pageView(examine, 1, R.id.refreshLayout);
        refresh.autoLoadMore();
        // The expected total is counted from the auditMsgs table itself, so the test does not
        // depend on how many notices belong to st01.
        long mine = server.table("auditMsgs").stream().filter(m -> "st01".equals(m.get("userId"))).count();
        waitUntil(() -> {
            // idleFor advances the paused main looper's clock by 200 ms each round, so tasks
            // posted with a delay can run; idle() alone runs only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return list.getAdapter().getItemCount() == mine;
        });

        assertOpens(examine, rowWith(list, R.id.title, "知识审核通过"), KnowledgeDetailsActivity.class, "kn107");
        assertOpens(examine, rowWith(list, R.id.title, "新合同分配"), ContractDetailsActivity.class, "ct10");
        assertOpens(examine, rowWith(list, R.id.title, "工单退回"), OrderDetailsActivity.class, "wo003");
        assertOpens(examine, rowWith(list, R.id.title, "工单转派"), OrderDetailsActivity.class, "wo006");
    }

    /**
     * Submits three times: empty, title only, then title and content. Each refusal is read from
     * its toast, and the final submit must add one diy row in state 0.
     */
    @Test
    public void applyNeedsTitleAndContentAndGoesToMyPm() throws Exception {
        ExamineActivity examine = openApprovals(ATTORNEY);
        tap(examine.findViewById(R.id.btnSubmit));
        // ApplyActivity is started by hand from the Intent the tap recorded.
        ApplyActivity apply = start(ApplyActivity.class, shadowOf(examine).getNextStartedActivity());
        EditText title = apply.findViewById(R.id.etInputTitle);
        EditText content = apply.findViewById(R.id.etInputContent);
        assertEquals("请输入标题", submitAndToast(apply));
        title.setText("申请年假");
        assertEquals("请输入内容", submitAndToast(apply));
        content.setText("下周一至周三休年假三天。");
        // Counted just before the valid submit, so before + 1 means this submit added exactly one
        // row.
        int before = server.table("audits").size();
        assertEquals("提交成功", submitAndToast(apply));
        assertTrue(apply.isFinishing());

        List<Map<String, Object>> audits = server.table("audits");
        assertEquals(before + 1, audits.size());
        Map<String, Object> step = row("audits", "title", "申请年假");
        assertEquals("diy", step.get("type"));
        assertEquals("下周一至周三休年假三天。", step.get("content"));
        assertEquals("st02", step.get("userId"));
        assertEquals("st01", step.get("executorId"));
        assertEquals("0", step.get("state"));
    }

    /**
     * Both pictures are named ticket.png but sit in different folders and differ in their first
     * byte. Both must be uploaded as separate objects under android/, checked by fetching each URL
     * in the comma-separated imgs field.
     */
    @Test
    public void applyUploadsItsPicturesAndSendsTheirUrls() throws Exception {
        ExamineActivity examine = openApprovals(ATTORNEY);
        tap(examine.findViewById(R.id.btnSubmit));
        ApplyActivity apply = start(ApplyActivity.class, shadowOf(examine).getNextStartedActivity());
        ((EditText) apply.findViewById(R.id.etInputTitle)).setText("报销差旅费");
        ((EditText) apply.findViewById(R.id.etInputContent)).setText("出差广州车票两张。");
        RecyclerView grid = apply.findViewById(R.id.rcList);
        // The grid's first cell is tapped before pickImages, which hands the files to
        // PictureSelectionConfig.listener as the selector would.
        tap(item(grid, 0).findViewById(com.common.myapplibrary.R.id.layout));
        pickImages(write(new File(apply.getCacheDir(), "ticket.png"), new byte[] {0, 5}), // same name, two folders
                write(new File(apply.getFilesDir(), "ticket.png"), new byte[] {1, 5}));
        // Two entries show that both pictures were added despite their equal names.
        assertEquals(2, ((SelectedImgAdapter) grid.getAdapter()).getUrlData().size());

        assertEquals("提交成功", submitAndToast(apply));
        assertTrue(apply.isFinishing());
        String[] urls = row("audits", "title", "报销差旅费").get("imgs").toString().split(",");
        assertEquals(2, urls.length);
        List<Byte> firsts = new ArrayList<>();
        for (String url : urls) {
            assertTrue(url, url.startsWith(server.apiRoot() + "android/"));
            byte[] got = fetch(url);
            // Both files share second byte 5, which confirms the body is one of them; the first
            // byte tells which one.
            assertEquals(5, got[1]);
            firsts.add(got[0]);
        }
        // Both first bytes must appear; if one upload had replaced the other under the same name,
        // both URLs would serve the same bytes.
        assertTrue(firsts.contains((byte) 0) && firsts.contains((byte) 1));
    }

    /**
     * For the PM, the request shows the approve and reject layout and hides the finish button.
     * Tapping the second grid picture starts ImagePreviewActivity at index 1 with that picture's
     * URL.
     */
    @Test
    public void detailsShowTheRequestAndPreviewItsPictures() throws Exception {
        ExamineDetailsActivity details = openRequest(openApprovals(PM), "申请采购办公用品");
        assertEquals("发起人：李明律师", text(details, R.id.tvNickName));
        // Only the label and the leading "20" of a year are checked, so no exact time is pinned.
        assertTrue(text(details, R.id.tvTime).startsWith("发起时间：20"));
        assertEquals("律师", text(details, R.id.tvRole));
        assertEquals("需采购打印纸10箱、硒鼓2个，预计费用1200元。", text(details, R.id.tvContent));
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutExamine).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btnFinish).getVisibility());

        ViewGroup grid = details.findViewById(R.id.nineGridView);
        assertEquals(2, grid.getChildCount());
        // Clicked with performClick rather than tap, so no 510 ms wait precedes it.
        grid.getChildAt(1).performClick();
        Intent preview = shadowOf(details).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra(ImagePreviewActivity.EXTRA_INDEX, -1));
        assertTrue(preview.getStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES).get(1).endsWith("apply_ad003_2.png"));
    }

    /**
     * Submitting with no executor is refused. The picker is then started from the recorded
     * for-result Intent, and one lawyer is picked on page 2. A refresh must clear that pick,
     * another lawyer is picked, and the result is delivered back by hand before the approval is
     * submitted.
     */
    @Test
    public void approvePassesTheRequestToThePickedExecutor() throws Exception {
        ExamineActivity examine = openApprovals(PM);
        ExamineDetailsActivity details = openRequest(examine, "申请采购办公用品");
        tap(details.findViewById(R.id.btnSuccess));
        ExamineSuccessActivity success = start(ExamineSuccessActivity.class, shadowOf(details).getNextStartedActivity());
        assertEquals("请选择执行人", submitAndToast(success));

        tap(success.findViewById(R.id.btnChoice));
        ShadowActivity.IntentForResult pick = shadowOf(success).getNextStartedActivityForResult();
        assertEquals(ChoicePersonalActivity.class.getName(), pick.intent.getComponent().getClassName());
        ChoicePersonalActivity choice = start(ChoicePersonalActivity.class, pick.intent);
        ((ViewPager) choice.findViewById(R.id.viewPager)).setCurrentItem(2); // 律师
        idle();
        RecyclerView people = pageView(choice, 2, R.id.list);
        waitUntil(() -> people.getAdapter().getItemCount() > 0);
        tap(rowWith(people, R.id.tvName, "李明律师"));
        ((SmartRefreshLayout) pageView(choice, 2, R.id.refreshLayout)).autoRefresh(); // a new list drops the pick
        // The first pick must show unchecked after the refresh before the second tap, so the
        // second pick is made on the new list.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !((CheckedTextView) rowWith(people, R.id.tvName, "李明律师").findViewById(R.id.ctvChoice)).isChecked();
        });
        tap(rowWith(people, R.id.tvName, "陈思远律师"));
        tap(choice.findViewById(R.id.btn_title_left));
        // Leaving through the title bar's back button sets result code 102. The test then delivers
        // the result to success itself with the original request Intent.
        assertEquals(102, shadowOf(choice).getResultCode());
        shadowOf(success).receiveResult(pick.intent, 102, shadowOf(choice).getResultIntent());
        idle();
        assertEquals("陈思远律师", text(success, R.id.tvName));
        assertEquals("律师", text(success, R.id.tvRole));
        // The picked lawyer's account fills the input; the new audits row below is expected to
        // carry executorId st05 for this pick.
        assertEquals("13800000005", text(success, R.id.etInput));

        ((RadioButton) success.findViewById(R.id.rbShenhe)).setChecked(true);
        ((EditText) success.findViewById(R.id.etInputRemarks)).setText("同意采购");
        assertEquals("提交成功", submitAndToast(success));
        // al003 moves to state 1 with the remarks as verdict. A new row for the executor links
        // back to ad003 with nextState audit, after the rbShenhe option was checked.
        Map<String, Object> passed = row("audits", "id", "al003");
        assertEquals("1", passed.get("state"));
        assertEquals("同意采购", passed.get("verdict"));
        Map<String, Object> next = row("audits", "executorId", "st05");
        assertEquals("ad003", next.get("auditId"));
        assertEquals("audit", next.get("nextState"));
        // The PM's waiting list, 4 rows at the start, must drop to 3 once the approved request
        // leaves it.
        assertClosedAndReloaded(examine, 3, details, success);
    }

    /**
     * A reject without a reason is refused and leaves al004 in state 0. With a reason, al004 moves
     * to state 2, keeps the reason as verdict and adds a 审核未通过 notice for st03.
     */
    @Test
    public void rejectNeedsAReason() throws Exception {
        ExamineActivity examine = openApprovals(PM);
        ExamineDetailsActivity details = openRequest(examine, "申请外出调查取证");
        tap(details.findViewById(R.id.btnFail));
        ExamineFailActivity fail = start(ExamineFailActivity.class, shadowOf(details).getNextStartedActivity());
        assertEquals("请输入失败理由", submitAndToast(fail));
        assertEquals("0", row("audits", "id", "al004").get("state"));

        ((EditText) fail.findViewById(R.id.etInputReason)).setText("案件已结，无需取证");
        assertEquals("提交成功", submitAndToast(fail));
        Map<String, Object> rejected = row("audits", "id", "al004");
        assertEquals("2", rejected.get("state"));
        assertEquals("案件已结，无需取证", rejected.get("verdict"));
        assertEquals("st03", row("auditMsgs", "title", "审核未通过").get("userId"));
        assertClosedAndReloaded(examine, 3, details, fail);
    }

    /**
     * For the executor, the request hides the approve and reject layout and shows the finish
     * button. Cancelling the confirm dialog leaves al006 in state 0. Confirming sets state 3, adds
     * a notice for st04 and leaves one waiting row.
     */
    @Test
    public void executorConfirmsTheRequestCarriedOut() throws Exception {
        ExamineActivity examine = openApprovals(ATTORNEY);
        ExamineDetailsActivity details = openRequest(examine, "申请调整客户回访时间");
        assertEquals(View.GONE, details.findViewById(R.id.layoutExamine).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnFinish).getVisibility());

        tap(details.findViewById(R.id.btnFinish));
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertEquals("确认执行完成？", ((TextView) cancel.findViewById(R.id.tv_dialog_title)).getText().toString());
        cancel.findViewById(R.id.btn_cancel).performClick();
        assertFalse(cancel.isShowing());
        assertEquals("0", row("audits", "id", "al006").get("state"));

        tap(details.findViewById(R.id.btnFinish));
        // The latest dialog is read again after the second tap, so the confirm goes to the dialog
        // that tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitUntil(details::isFinishing);
        assertEquals("3", row("audits", "id", "al006").get("state"));
        assertEquals("st04", row("auditMsgs", "title", "执行完成").get("userId"));
        waitUntil(() -> waitingCount(examine) == 1);
    }

    // ---- helpers ----

    /** Logs the account in as LoginActivity stores it, then home tab → approvals tile. */
    private static ExamineActivity openApprovals(String account) throws Exception {
        // logIn writes the token and profile before MainActivity starts, so it opens logged in.
        logIn(account);
        MainActivity main = start(MainActivity.class);
        tap(main.findViewById(R.id.btnExamine));
        Intent intent;
        // Recorded Intents are drained until the ExamineActivity one turns up, skipping any other
        // screen MainActivity started first.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!ExamineActivity.class.getName().equals(intent.getComponent().getClassName()));
        return start(ExamineActivity.class, intent);
    }

    private static RecyclerView waitingList(ExamineActivity examine, int rows) throws Exception {
        waitUntil(() -> waitingCount(examine) == rows);
        return pageView(examine, 0, R.id.list);
    }

    /**
     * Finds page 0's list again on every call, so waitUntil loops read the list currently shown.
     */
    private static int waitingCount(ExamineActivity examine) {
        RecyclerView list = pageView(examine, 0, R.id.list);
        return list.getAdapter().getItemCount();
    }

    /**
     * Waits for any row first, because rowWith fails at once when the title is absent.
     */
    private static ExamineDetailsActivity openRequest(ExamineActivity examine, String title) throws Exception {
        RecyclerView list = pageView(examine, 0, R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        tap(rowWithTitle(list, title));
        return start(ExamineDetailsActivity.class, shadowOf(examine).getNextStartedActivity());
    }

    /**
     * Finishing is checked at once, but the row count is polled, since the list changes only after
     * a server round trip.
     */
    private static void assertClosedAndReloaded(ExamineActivity examine, int rows, Activity... closed) throws Exception {
        for (Activity activity : closed) {
            assertTrue(activity.isFinishing());
        }
        waitUntil(() -> waitingCount(examine) == rows);
    }

    private static void assertOpens(Activity from, View row, Class<?> screen, String id) throws Exception {
        tap(row);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
    }

    /**
     * ShadowToast.reset clears the earlier toast, so awaitToast returns only the one this submit
     * produces.
     */
    private static String submitAndToast(Activity screen) throws Exception {
        ShadowToast.reset();
        tap(screen.findViewById(R.id.btnSubmit));
        return awaitToast();
    }

    /**
     * Searches the view of the fragment that the pager's FragmentPagerAdapter returns for the
     * page. getItem is compared by identity, so the adapter must hand back the fragment instance
     * it created. A page whose view does not exist yet ends in the AssertionError.
     */
    private static <T extends View> T pageView(androidx.fragment.app.FragmentActivity activity, int page, int id) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && pager.getAdapter() instanceof androidx.fragment.app.FragmentPagerAdapter
                    && ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page) == f) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    private static View rowWithTitle(RecyclerView list, String title) {
        return rowWith(list, R.id.tvTitle, title);
    }

    /** The first laid-out row whose view id shows the text. */
    private static View rowWith(RecyclerView list, int id, String value) {
        // Only attached children are searched; layOut first makes the list tall enough that every
        // row is bound.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (value.equals(text(row, id))) return row;
        }
        throw new AssertionError("no row with " + value);
    }



}
