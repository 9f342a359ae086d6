/*
 * End-to-end tests for the group tab and everything reached from a contract group. They cover the
 * conversation list, the contract group list and its search, and contract details with its order
 * filter, call, entitlement, renewal and log screens. They also cover the chat record, its search
 * and member management. Each test logs in with a role account, starts activities, taps views and
 * checks what the screens render, which activities they start and what lands in the test server's
 * tables. Loaded data is checked only after waiting on a condition, and private helpers at the end
 * find rows, drive wheel pickers, read span colours and reach private fields by reflection.
 */
package com.zennedor.fglawstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.myapplibrary.adapter.CommonRecyclerAdapter;
import com.contrarywind.view.WheelView;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.zennedor.fglawstaff.activity.AuthorityActivity;
import com.zennedor.fglawstaff.activity.FilePreviewActivity;
import com.zennedor.fglawstaff.activity.LoginActivity;
import com.zennedor.fglawstaff.activity.MainActivity;
import com.zennedor.fglawstaff.activity.group.AddClientActivity;
import com.zennedor.fglawstaff.activity.group.AddTeamActivity;
import com.zennedor.fglawstaff.activity.group.ChatRecordActivity;
import com.zennedor.fglawstaff.activity.group.ChatRecordSearchActivity;
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity;
import com.zennedor.fglawstaff.activity.group.CreatOrderActivity;
import com.zennedor.fglawstaff.activity.group.GroupSearchActivity;
import com.zennedor.fglawstaff.activity.group.MemberListActivity;
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity;
import com.zennedor.fglawstaff.activity.order.OrderUrgentMoneyActivity;
import com.zennedor.fglawstaff.activity.v2.ContractLogActivity;
import com.zennedor.fglawstaff.activity.v2.ContractLogAddActivity;
import com.zennedor.fglawstaff.activity.v2.ContractMoneyV2Activity;
import com.zennedor.fglawstaff.entity.ContractInfoBeanEntity;
import com.zennedor.fglawstaff.entity.OrderBeanEntity;
import com.zennedor.fglawstaff.fragment.ContractFragment;
import com.zennedor.fglawstaff.fragment.GroupFragment;
import com.zennedor.fglawstaff.nim.activity.MyTeamMessageActivity;
import com.zennedor.fglawstaff.nim.fragment.MyRecentContactsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

/** D1, D2, D10-D14 and E1-E7: the group tab, contract groups and details, chat records, members. */
public class GroupJobsTest extends AppTestBase {

    /**
     * Login account for the chat record test; the other role accounts used here come from the base
     * class.
     */
    private static final String ASSISTANT = "13800000004";

    @Test
    public void groupTabShowsConversationsOpensASessionAndTheSearch() throws Exception {
        // One text message is seeded into team1001 before login, so the recent-contacts list has a
        // newest session whose preview is that text. The login screen must finish before
        // MainActivity is started.
        sent("team1001", "cl01", "TEXT", "合同已收到", "");
        LoginActivity login = start(LoginActivity.class);
        fill(login, LEGAL, "fw123456");
        tap(login.findViewById(R.id.btnLogin));
        waitUntil(login::isFinishing);

        MainActivity main = start(MainActivity.class);
        tap(main.findViewById(R.id.tabGroup));
        GroupFragment group = fragment(main.getSupportFragmentManager().getFragments(), GroupFragment.class);
        MyRecentContactsFragment recent = fragment(group.getChildFragmentManager().getFragments(), MyRecentContactsFragment.class);
        // The recent-contacts fragment's root holds the session list as its first child, so the
        // list is taken by position rather than by id.
        RecyclerView sessions = (RecyclerView) ((ViewGroup) recent.requireView()).getChildAt(0);
        waitUntil(() -> sessions.getAdapter().getItemCount() == 2); // the groups with messages, newest first
        View session = item(sessions, 0);
        assertEquals("成都锦程科技有限公司法律服务群", text(session, R.id.tvTitle));
        assertEquals("合同已收到", text(session, R.id.tvContent));
        assertEquals("四川蓉信商贸有限公司法律服务群", text(item(sessions, 1), R.id.tvTitle));
        session.performClick();
        // Clicking a session starts the team chat with the team id in the "account" extra.
        // getNextStartedActivity consumes that intent, so the later nextStarted call sees only the
        // search screen.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MyTeamMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("team1001", chat.getStringExtra("account"));

        ViewPager pager = group.requireView().findViewById(R.id.viewPager);
        // The management radio button moves the pager to its second page, index 1, which holds the
        // contract list.
        group.requireView().findViewById(R.id.rbManagement).performClick();
        assertEquals(1, pager.getCurrentItem());
        group.requireView().findViewById(R.id.etInput).performClick();
        assertEquals(GroupSearchActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void contractGroupsShowDaysLeftAndTheNewTag() throws Exception {
        logIn(PM);
        MainActivity main = start(MainActivity.class);
        tap(main.findViewById(R.id.tabGroup));
        GroupFragment group = fragment(main.getSupportFragmentManager().getFragments(), GroupFragment.class);
        group.requireView().findViewById(R.id.rbManagement).performClick();
        // ContractFragment is a child of GroupFragment's own fragment manager and is looked up
        // only after switching to the management page.
        ContractFragment contracts = fragment(group.getChildFragmentManager().getFragments(), ContractFragment.class);
        RecyclerView list = contracts.requireView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 10); // page 1 only: load-more is off

        View fresh = item(list, 0); // ct10, 2 days old, 363 days left
        assertEquals("四川星河文化传媒有限公司法律服务群", text(fresh, R.id.tvTitle));
        assertEquals("剩余 363 天", text(fresh, R.id.tvRemParyon));
        // The days-left text carries a ForegroundColorSpan whose colour depends on the days
        // remaining; 363 days and 80 days give the two different values checked. The new tag shows
        // for the 2-day-old contract but not the 12-day-old one.
        assertEquals(0xFF2279FE, colour(fresh.findViewById(R.id.tvRemParyon)));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.tvNewTag).getVisibility());

        View ending = item(list, 3); // ct03, 12 days old, 80 days left
        assertEquals("剩余 80 天", text(ending, R.id.tvRemParyon));
        assertEquals(0xFFFB5844, colour(ending.findViewById(R.id.tvRemParyon)));
        assertEquals(View.GONE, ending.findViewById(R.id.tvNewTag).getVisibility());

        // Row 1 belongs to ct01, so tapping it opens the details with ct01 as the "id" extra.
        tap(item(list, 1));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ContractDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("ct01", details.getStringExtra("id"));

        // A refresh reloads page 1 only, so the count settles back at 10 instead of growing.
        contracts.getContractPage(false); // what a pull to refresh runs
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void groupSearchFindsByKeywordAndOpensTheContract() throws Exception {
        logIn(PM);
        GroupSearchActivity search = start(GroupSearchActivity.class);
        EditText input = search.findViewById(R.id.etInput);
        input.setText("锦程");
        // The search runs on the keyboard's search action, not on typing. The keyword matches one
        // group, and tapping its group layout opens that contract's details.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        View row = item(list, 0);
        assertEquals("成都锦程科技有限公司法律服务群", text(row, R.id.tvTitle));
        tap(row.findViewById(R.id.layoutGroup));
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(ContractDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("ct01", details.getStringExtra("id"));
    }

    @Test
    public void contractDetailsShowTheOrdersAndFilterThemByType() throws Exception {
        logIn(LEGAL);
        // details() returns only after the contract has loaded, so the header fields can be read
        // at once. The remaining-days line includes its label because ct01 is an active contract.
        ContractDetailsActivity details = details("ct01");
        assertEquals("NO.HT20240001", text(details, R.id.tvNo));
        assertEquals("企业基础版", text(details, R.id.tvName));
        assertEquals("1年", text(details, R.id.tvTime));
        assertEquals("剩余天数:362天", text(details, R.id.tvDay));
        assertEquals("服务对象：成都锦程科技有限公司", text(details, R.id.tvServerCompany));
        RecyclerView orders = details.findViewById(R.id.rcList);
        assertEquals(4, orders.getAdapter().getItemCount());
        // a handler may ask for urgent handling of an unfinished order
        View urgent = item(orders, rowOf(orders, "wo001"));
        assertEquals("待处理", text(urgent, R.id.tvStatus));
        // An unfinished order still within its time shows the remaining prefix and the urgent
        // label, with no button. An overdue one shows the overdue prefix and an urgent button that
        // opens the urgent-payment screen.
        assertTrue(text(urgent, R.id.tvTime).startsWith("剩余："));
        assertEquals(View.VISIBLE, urgent.findViewById(R.id.tvUrgentLable).getVisibility());
        assertEquals(View.GONE, urgent.findViewById(R.id.btnUrgent).getVisibility());
        View first = item(orders, rowOf(orders, "wo002"));
        assertEquals("进行中", text(first, R.id.tvStatus));
        assertTrue(text(first, R.id.tvTime).startsWith("逾期："));
        assertEquals(View.VISIBLE, first.findViewById(R.id.btnUrgent).getVisibility());
        tap(first.findViewById(R.id.btnUrgent));
        assertEquals(OrderUrgentMoneyActivity.class.getName(), nextStarted(details));

        tap(details.findViewById(R.id.btnScreen));
        // The filter dialog has one entry for all orders plus one per order type present, so its
        // size is the number of distinct types plus one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView types = dialog.findViewById(R.id.recList);
        assertEquals(4, types.getAdapter().getItemCount()); // 全部 and the three types of its orders
        View litigation = item(types, 2);
        assertEquals("诉讼服务", text(litigation, R.id.tvTitle));
        // Clicking an entry only marks it; the list is filtered when OK is pressed, and the filter
        // button then shows the chosen type. Only wo003 has the litigation type, so one row
        // remains.
        litigation.findViewById(R.id.itemLayout).performClick();
        tap(dialog.findViewById(R.id.btnOK));
        waitUntil(() -> orders.getAdapter().getItemCount() == 1);
        assertEquals("诉讼服务", text(details, R.id.btnScreen));
        View row = item(orders, 0);
        assertTrue(text(row, R.id.tvTime).startsWith("逾期："));
        tap(row.findViewById(R.id.itemLayout));
        Intent order = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("wo003", order.getStringExtra("id"));
    }

    @Test
    public void contractStateLineAndFilterWithoutTypes() throws Exception {
        logIn(PM);
        // For contracts that are pending review, refunded or ended, the days line shows the state
        // instead of the days remaining.
        assertEquals("待审核", text(details("ct10"), R.id.tvDay));
        assertEquals("已退款", text(details("ct11"), R.id.tvDay));
        ContractDetailsActivity ended = details("ct12");
        assertEquals("已结束", text(ended, R.id.tvDay));
        // a pm gets no urgent button
        assertEquals(View.GONE, item(ended.findViewById(R.id.rcList), 0).findViewById(R.id.btnUrgent).getVisibility());

        ShadowToast.reset();
        // ct10 has no orders, so the filter button shows a toast instead of the dialog.
        tap(details("ct10").findViewById(R.id.btnScreen)); // no orders
        assertEquals("暂无更多筛选类型", awaitToast());
    }

    @Test
    public void callAsksThenDialsAndNeedsANumber() throws Exception {
        logIn(PM);
        ContractDetailsActivity details = details("ct01");
        tap(details.findViewById(R.id.btnCall));
        // The call button first asks in a dialog whose message is the contact number. Only the
        // positive button starts the dialer, and idle lets the posted start run before the intent
        // is read.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13700000001", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000001", dial.getData().toString());

        ShadowToast.reset();
        // An id with no contract still opens the screen, but it shows a not-found toast and leaves
        // no contact number. The call button then toasts instead of asking.
        ContractDetailsActivity missing = start(ContractDetailsActivity.class, detailsIntent("ct99"));
        assertEquals("合同不存在", awaitToast());
        ShadowToast.reset();
        tap(missing.findViewById(R.id.btnCall));
        assertEquals("暂无联系方式", awaitToast());
    }

    @Test
    public void authorityListsTwelveEntitlementsWithTheCounts() throws Exception {
        logIn(PM);
        ContractDetailsActivity details = details("ct01");
        tap(details.findViewById(R.id.btnAuthority));
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(AuthorityActivity.class.getName(), intent.getComponent().getClassName());
        // The intent produced by the details screen is started as is, so the entitlement screen
        // gets the same extras.
        AuthorityActivity authority = start(AuthorityActivity.class, intent);
        RecyclerView list = authority.findViewById(R.id.rcList);
        assertEquals(12, list.getAdapter().getItemCount());
        // The count column shows either a free label or a number followed by the times unit. Rows
        // 9 to 11 cover a larger count, a small count and zero.
        assertEquals("免费", text(item(list, 0), R.id.tvCount));
        assertEquals("29次", text(item(list, 9), R.id.tvCount));
        assertEquals("3次", text(item(list, 10), R.id.tvCount));
        assertEquals("0次", text(item(list, 11), R.id.tvCount));
    }

    @Test
    public void renewPicksVersionAndYearsAndChecksTheForm() throws Exception {
        logIn(PM);
        ContractDetailsActivity details = details("ct01");
        tap(details.findViewById(R.id.btnRenew));
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ContractMoneyV2Activity.class.getName(), intent.getComponent().getClassName());
        // Starting the renewal with the details screen's intent carries the contract, so type,
        // contact, current version and unit price are filled in. The price shows two decimals.
        ContractMoneyV2Activity renew = start(ContractMoneyV2Activity.class, intent);
        assertEquals("类型  企业", text(renew, R.id.tvType));
        assertEquals("联系方式  13700000001", text(renew, R.id.tvTel));
        assertEquals("企业基础版", text(renew, R.id.btnSelectBanben));
        EditText price = renew.findViewById(R.id.etPrice);
        assertEquals("6800.00", price.getText().toString());
        price.setText("1234567890.5"); // the integer part is cut to 8 digits
        assertEquals("12345678.5", price.getText().toString());

        tap(renew.findViewById(R.id.btnSelectBanben));
        // The version options arrive asynchronously, so pick is retried until the picker dialog is
        // showing; index 2 is the third version.
        waitUntil(() -> pick(2)); // 企业尊享版, 19800
        assertEquals("企业尊享版", text(renew, R.id.btnSelectBanben));
        assertEquals("19800", price.getText().toString());
        tap(renew.findViewById(R.id.btnSelectYear));
        // Index 2 on the year wheel is three years, and the price becomes unit price times years:
        // 19800 × 3 = 59400, shown without decimals.
        assertTrue(pick(2));
        assertEquals("3年", text(renew, R.id.btnSelectYear));
        assertEquals("59400", price.getText().toString());

        ShadowToast.reset();
        // With a price but no voucher, submitting reports the missing voucher. Once the price is
        // cleared, the missing fee is reported instead, so the price is checked before the
        // voucher. Neither attempt writes a renewal row.
        tap(renew.findViewById(R.id.btnSubmit));
        assertEquals("支付凭证不能为空", awaitToast());
        price.setText("");
        ShadowToast.reset();
        tap(renew.findViewById(R.id.btnSubmit));
        assertEquals("支付费用不能为空", awaitToast());
        assertTrue(server.table("renewals").isEmpty());

        // a contract without a unit price prices the years from 0
        tap(details.findViewById(R.id.btnRenew));
        // The renew button is tapped again to get a fresh intent. Its serialized contract is given
        // a null price and put back before the screen starts.
        Intent noPrice = shadowOf(details).getNextStartedActivity();
        ContractInfoBeanEntity contract = (ContractInfoBeanEntity) noPrice.getSerializableExtra("data");
        contract.setPrice(null);
        ContractMoneyV2Activity unpriced = start(ContractMoneyV2Activity.class, noPrice.putExtra("data", contract));
        tap(unpriced.findViewById(R.id.btnSelectYear));
        // With no unit price, picking two years gives 0 × 2 = 0.
        assertTrue(pick(1));
        assertEquals("0", ((EditText) unpriced.findViewById(R.id.etPrice)).getText().toString());

        ContractDetailsActivity refunded = details("ct11");
        ShadowToast.reset();
        // A refunded contract cannot be renewed, so the button toasts and starts nothing.
        tap(refunded.findViewById(R.id.btnRenew));
        assertEquals("退款合同不能续费", awaitToast());
    }

    @Test
    public void renewUploadsTheVoucherAndSubmits() throws Exception {
        logIn(PM);
        ContractDetailsActivity details = details("ct01");
        tap(details.findViewById(R.id.btnRenew));
        ContractMoneyV2Activity renew = start(ContractMoneyV2Activity.class, shadowOf(details).getNextStartedActivity());
        // The voucher is uploaded during this flow, so the upload side must be ready before the
        // form is touched.
        waitUntil(AppTestBase::ossReady);
        tap(renew.findViewById(R.id.btnSelectBanben));
        waitUntil(() -> pick(2)); // 企业尊享版, 19800
        tap(renew.findViewById(R.id.btnSelectYear));
        // Index 1 on the year wheel is two years: 19800 × 2 = 39600. The server row stores this
        // with two decimals and a newYear of "2".
        assertTrue(pick(1));
        assertEquals("39600", ((EditText) renew.findViewById(R.id.etPrice)).getText().toString());
        RecyclerView grid = renew.findViewById(R.id.recList);
        // The first cell of the image grid opens the media picker. pickImages then answers it with
        // a three-byte file written to the cache directory.
        tap(item(grid, 0).findViewById(com.common.myapplibrary.R.id.layout));
        pickImages(write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "voucher.png"), new byte[] {7, 7, 7}));

        ShadowToast.reset();
        tap(renew.findViewById(R.id.btnSubmit));
        assertEquals("提交成功,请耐心等待后台人员审核", awaitToast());
        assertTrue(renew.isFinishing());
        // The renewal row links ct01 to a new contract id and starts in state "0". Its image URL
        // lies under the test server's android folder, and fetching it returns exactly the bytes
        // that were picked.
        Map<String, Object> row = row("renewals", "contractId", "ct01");
        assertEquals("39600.00", row.get("payMoney"));
        assertEquals("2", row.get("newYear"));
        assertEquals("cv03", row.get("newContractId"));
        assertEquals("0", row.get("state"));
        String url = row.get("payImgs").toString();
        assertTrue(url, url.startsWith(server.apiRoot() + "android/"));
        assertTrue(java.util.Arrays.equals(new byte[] {7, 7, 7}, fetch(url)));
    }

    @Test
    public void contractLogListsDeletesAndAdds() throws Exception {
        logIn(LEGAL);
        ContractDetailsActivity details = details("ct01");
        // The second title-bar button on the details screen opens the contract log.
        tap(details.findViewById(R.id.btn_title_right2));
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ContractLogActivity.class.getName(), intent.getComponent().getClassName());
        ContractLogActivity logs = start(ContractLogActivity.class, intent);
        RecyclerView list = logs.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // Logs are listed newest first, so row 0 is the latest entry.
        assertEquals("律师函事项已安排加急处理。", text(item(list, 0), R.id.tvRemarks));

        tap(item(list, 0).findViewById(R.id.btnDel));
        // Deleting asks for confirmation in a custom dialog. Only its confirm button sends the
        // delete, after which the list reloads to two rows.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除当前日志？", text(confirm.findViewById(R.id.tv_dialog_title)));
        confirm.findViewById(R.id.btn_sure).performClick();
        assertEquals("删除成功", awaitToast());
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(3, server.table("summaries").size());

        tap(logs.findViewById(R.id.btnAddlog));
        Intent addIntent = shadowOf(logs).getNextStartedActivity();
        assertEquals(ContractLogAddActivity.class.getName(), addIntent.getComponent().getClassName());
        ContractLogAddActivity add = start(ContractLogAddActivity.class, addIntent);
        ShadowToast.reset();
        // An empty log is refused with a toast and the add screen stays open.
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入日志内容", awaitToast());
        ((EditText) add.findViewById(R.id.etInputLog)).setText("客户续签意向已确认。");
        add.findViewById(R.id.btnSubmit).performClick();
        waitUntil(add::isFinishing);
        // A saved log finishes the add screen with result code 101 and is stored against the
        // contract id from the intent.
        assertEquals(101, shadowOf(add).getResultCode());
        assertEquals("ct01", row("summaries", "content", "客户续签意向已确认。").get("contractId"));

        // Passing result 101 back to the log list makes it reload, and the new entry appears
        // first.
        shadowOf(logs).receiveResult(addIntent, 101, null);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("客户续签意向已确认。", text(item(list, 0), R.id.tvRemarks));
    }

    @Test
    public void chatRecordDrawsEachTypeAndPagesByCursor() throws Exception {
        logIn(ASSISTANT);
        ContractDetailsActivity details = details("ct01");
        // The group button on the details screen opens the chat record for that contract's group.
        tap(details.findViewById(R.id.btnGroup));
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatRecordActivity.class.getName(), intent.getComponent().getClassName());
        ChatRecordActivity record = start(ChatRecordActivity.class, intent);
        RecyclerView list = record.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 20); // the latest 20: cm011-cm030
        assertEquals("劳动合同.txt", text(item(list, 0), R.id.tvFileName));
        // Each message type has its own layout. A file row shows its file name, voice shows the
        // audio layout, an order card shows the create-order layout with the handler's name, and
        // text and system notices fill the text view.
        assertEquals(View.VISIBLE, item(list, 1).findViewById(R.id.layoutAudio).getVisibility());
        View card = item(list, 16);
        assertEquals(View.VISIBLE, card.findViewById(R.id.layoutCreatOrder).getVisibility());
        assertEquals("处理法务：张晓雯", text(card.findViewById(R.id.layoutCreatOrder), R.id.tvUserName));
        assertEquals("已收到欠款明细", text(item(list, 17), R.id.tvTxt));
        assertEquals("审核律师：李明律师", text(item(list, 18), R.id.tvLawyerName));
        assertEquals("会话已结束，用户可评分！", text(item(list, 19), R.id.tvTxt));

        record.getChatLog(false); // what a pull down runs: the 10 before the first row
        // The 10 older messages go in front of the existing rows, so every row shifts by 10. cm001
        // to cm010 take rows 0 to 9, and the file row that was at 0 is now at 10.
        waitUntil(() -> list.getAdapter().getItemCount() == 30);
        assertEquals(View.VISIBLE, item(list, 9).findViewById(R.id.ivImg).getVisibility()); // cm010
        // Loading past the last row finds nothing newer, so the count stays at 30. settle gives
        // the request time to finish because the screen does not change.
        record.getChatLog(true); // pull up after the last row: nothing more
        settle();
        assertEquals(30, list.getAdapter().getItemCount());

        tap(item(list, 10).findViewById(R.id.layout)); // the file row
        Intent preview = shadowOf(record).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());

        // The order card was at row 16 before the older page came in, so it is now at 26. Its
        // details start only after a request, so the started intent is waited for rather than read
        // at once.
        item(list, 26).findViewById(R.id.layout).performClick(); // order card of wo001
        waitUntil(() -> "wo001".equals(startedId(record, OrderDetailsActivity.class)));

        EditText input = record.findViewById(R.id.etInput);
        input.setText("竞业");
        // A search from the record screen does not filter in place. It opens the search screen
        // with the keyword and the contract id.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(record).getNextStartedActivity();
        assertEquals(ChatRecordSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("竞业", search.getStringExtra("key"));
        assertEquals("ct01", search.getStringExtra("id"));
    }

    @Test
    public void chatRecordSearchPagesAndOpensTheRecordAtARow() throws Exception {
        logInWithIm(LEGAL);
        // An empty key lists every message of the contract, 20 per page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRecordSearchActivity.class)
                .putExtra("id", "ct01").putExtra("key", "");
        ChatRecordSearchActivity search = start(ChatRecordSearchActivity.class, intent);
        RecyclerView list = search.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        search.getChatLog(true); // load-more: page 2 of 2
        waitUntil(() -> list.getAdapter().getItemCount() == 30);

        // Results are newest first, so with 30 rows cm030 is row 0 and cm020 is row 10.
        tap(item(list, 10).findViewById(R.id.layout)); // cm020, newest first
        Intent at = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatRecordActivity.class.getName(), at.getComponent().getClassName());
        assertEquals("cm020", at.getStringExtra("msgId"));
        // Opening a result passes the message id and a "form" extra of "search". A record screen
        // opened this way hides its input bar and starts its list at that message.
        assertEquals("search", at.getStringExtra("form"));
        ChatRecordActivity record = start(ChatRecordActivity.class, at);
        RecyclerView rows = record.findViewById(R.id.list);
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, record.findViewById(R.id.layoutInput).getVisibility());
        assertEquals("cm020", record.getAdapter().getData().get(0).getId());

        EditText input = search.findViewById(R.id.etInput);
        input.setText("竞业");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getAdapter().getItemCount() == 4);

        // a card whose order is not created yet opens the create screen with the group's contract
        server.insert("chatLogs", Map.of("id", "cm099", "contractId", "ct02", "receiveId", "team1002", "sendId", "st03",
                "type", "CUSTOM", "createTime", "2020-01-01 00:00:00",
                "attach", "{\"type\":\"20\",\"data\":{\"content\":\"请点击此消息完成工单消息\",\"name\":\"张晓雯\",\"createTime\":\"2020-01-01\"}}"));
        // The inserted row is a type-20 custom card in ct02 whose data carries no order id.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), ChatRecordSearchActivity.class)
                .putExtra("id", "ct02").putExtra("key", "");
        ChatRecordSearchActivity cards = start(ChatRecordSearchActivity.class, other);
        RecyclerView cardList = cards.findViewById(R.id.list);
        // ct02's unfiltered search lists six rows, including the inserted card.
        waitUntil(() -> cardList.getAdapter().getItemCount() == 6);
        item(cardList, 0).findViewById(R.id.layout).performClick();
        // The row-0 card has no created order yet, so tapping it starts the create-order screen
        // with the group's contract id. startedExtra only peeks, so the repeated check does not
        // consume the intent.
        waitUntil(() -> "ct02".equals(startedExtra(cards, CreatOrderActivity.class, "contractId")));
        item(cardList, 5).findViewById(R.id.layout).performClick(); // a card without its order id does not crash
        // settle leaves time for any work started by the tap, so a crash from it would surface
        // inside this test.
        settle();
    }

    @Test
    public void memberListRemovesForAPmAndOpensTheAddScreens() throws Exception {
        logIn(PM);
        // The cl02 row is copied into a new map, so the original membership stays as it is while
        // the copy joins ct01.
        Map<String, Object> client = new HashMap<>(row("members", "userId", "cl02"));
        client.put("contractId", "ct01"); // a second client joins the group: listed last
        server.insert("members", client);
        MemberListActivity members = start(MemberListActivity.class, memberIntent());
        RecyclerView list = members.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("钱女士", text(item(list, 5), R.id.tv_name));
        // Row 1 has no remove button; the lawyer at row 2 does. Removing that lawyer drops the
        // list to five and deletes st02's ct01 membership on the server.
        assertEquals(View.GONE, item(list, 1).findViewById(R.id.tv_delete).getVisibility());
        View lawyer = item(list, 2);
        assertEquals("律师", text(lawyer, R.id.tv_type));
        assertEquals(View.VISIBLE, lawyer.findViewById(R.id.tv_delete).getVisibility());
        tap(lawyer.findViewById(R.id.tv_delete));
        assertEquals("移除成功", awaitToast());
        assertEquals(5, list.getAdapter().getItemCount());
        for (Map<String, Object> m : server.table("members")) {
            assertFalse("ct01".equals(m.get("contractId")) && "st02".equals(m.get("userId")));
        }

        tap(members.findViewById(R.id.btn_title_right));
        // The popup is kept in a private field once the title button is tapped, so it is read by
        // reflection to reach its buttons.
        Object popup = field(members, "popupMore");
        View content = ((BasePopupWindow) popup).getContentView();
        content.findViewById(R.id.btnAddTeam).performClick();
        Intent add = shadowOf(members).getNextStartedActivity();
        assertEquals(AddTeamActivity.class.getName(), add.getComponent().getClassName());
        // The add-team screen receives the remaining members' ids in list order, each followed by
        // a comma, after the removal.
        assertEquals("cl01,st01,st03,st04,cl02,", add.getStringExtra("menberIds"));
        content.findViewById(R.id.btnAddClient).performClick();
        Intent addClient = shadowOf(members).getNextStartedActivity();
        assertEquals(AddClientActivity.class.getName(), addClient.getComponent().getClassName());
        assertEquals("ct01", addClient.getStringExtra("id"));

        // Result 101 from the add-client screen reloads the list; the count stays at five because
        // nothing was added.
        shadowOf(members).receiveResult(addClient, 101, null);
        waitUntil(() -> list.getAdapter().getItemCount() == 5 && item(list, 0) != null);

        // an attorney has no delete and no add menu
        logIn("13800000002");
        // Under this account the same screen hides every row's delete button and makes the title
        // button invisible rather than gone.
        MemberListActivity attorney = start(MemberListActivity.class, memberIntent());
        RecyclerView rows = attorney.findViewById(R.id.list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, item(rows, 2).findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.INVISIBLE, attorney.findViewById(R.id.btn_title_right).getVisibility());
    }

    @Test
    public void addTeamMemberNeedsAPersonAndAPosition() throws Exception {
        logIn(PM);
        // The passed ids include st02, so among the candidates st02 to st06 the first row shows no
        // choice box. A selectable candidate is then found by name.
        Intent intent = memberIntent().putExtra("menberIds", "cl01,st01,st02,st03,st04,");
        AddTeamActivity add = start(AddTeamActivity.class, intent);
        RecyclerView list = add.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 5); // st02-st06
        assertEquals(View.INVISIBLE, item(list, 0).findViewById(R.id.ctvChoice).getVisibility());
        int free = rowOfMember(list, "陈思远律师");
        assertEquals(View.VISIBLE, item(list, free).findViewById(R.id.ctvChoice).getVisibility());

        ShadowToast.reset();
        // Confirming first checks that a person is chosen and then that a position is set, with a
        // separate toast for each.
        tap(add.findViewById(R.id.btn_title_right2));
        assertEquals("请选择添加的人员", awaitToast());
        item(list, free).findViewById(R.id.ctvChoice).performClick();
        ShadowToast.reset();
        tap(add.findViewById(R.id.btn_title_right2));
        assertEquals("请选择职位", awaitToast());

        item(list, free).findViewById(R.id.tvJob).performClick();
        // Tapping the job cell opens a wheel picker; index 2 is the lawyer position, which the row
        // then shows.
        assertTrue(pick(2)); // 律师
        assertEquals("律师", text(item(list, free), R.id.tvJob));
        tap(add.findViewById(R.id.btn_title_right2));
        waitUntil(add::isFinishing);
        // The toast is read right after the screen finishes rather than awaited, because it was
        // shown before finishing.
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast().toString());
        assertEquals(101, shadowOf(add).getResultCode());
        // The new member is matched on contract, user and position together, because the table
        // also holds other contracts' members.
        boolean added = false;
        for (Map<String, Object> m : server.table("members")) {
            added |= "ct01".equals(m.get("contractId")) && "st05".equals(m.get("userId")) && "律师".equals(m.get("position"));
        }
        assertTrue(added);
    }

    @Test
    public void addClientNeedsAnAccount() throws Exception {
        logIn(PM);
        AddClientActivity add = start(AddClientActivity.class, memberIntent());
        assertEquals("添加客户", text(add, R.id.title_text));
        // An empty account is refused before any lookup. An unknown account is refused after the
        // lookup, and the screen stays open.
        tap(add.findViewById(R.id.btn_title_right2));
        assertEquals("请输入客户账号", awaitToast());
        EditText account = add.findViewById(R.id.etInput);
        account.setText("13700000008");
        ShadowToast.reset();
        tap(add.findViewById(R.id.btn_title_right2));
        assertEquals("客户账号不存在", awaitToast());
        assertFalse(add.isFinishing());

        // A known account adds that client to ct01 and finishes with 101. The client's id is
        // looked up by account to find the new membership row.
        account.setText("13700000009");
        tap(add.findViewById(R.id.btn_title_right2));
        waitUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast().toString());
        assertEquals(101, shadowOf(add).getResultCode());
        String clientId = row("clients", "account", "13700000009").get("id").toString();
        boolean added = false;
        for (Map<String, Object> m : server.table("members")) {
            added |= "ct01".equals(m.get("contractId")) && clientId.equals(m.get("userId"));
        }
        assertTrue(added);
    }

    // ---- helpers ----

    private static Intent detailsIntent(String id) {
        // Builds the intent used by every details test, with the contract id as the "id" extra.
        return new Intent(RuntimeEnvironment.getApplication(), ContractDetailsActivity.class).putExtra("id", id);
    }

    private static ContractDetailsActivity details(String id) throws Exception {
        // Waits until the private data field is filled, which is when the contract has loaded.
        // Tests that expect no contract start the screen directly instead.
        ContractDetailsActivity details = start(ContractDetailsActivity.class, detailsIntent(id));
        waitUntil(() -> field(details, "data") != null);
        return details;
    }

    /** Lets a request that changes nothing on screen finish. */
    private static void settle() throws Exception {
        // The deadline is fixed before waiting, so the condition turns true about 500 ms later
        // whatever the screen does.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static Intent memberIntent() {
        // All member screens here are opened for ct01.
        return new Intent(RuntimeEnvironment.getApplication(), MemberListActivity.class).putExtra("id", "ct01");
    }


    private static int rowOf(RecyclerView list, String orderId) {
        // Reads the adapter's data list rather than the rendered rows, so an order is found by its
        // id. Items must be OrderBeanEntity or the cast fails.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Object bean = ((CommonRecyclerAdapter<?>) list.getAdapter()).getData().get(i);
            if (orderId.equals(((OrderBeanEntity) bean).getId())) return i;
        }
        throw new AssertionError("no order " + orderId);
    }

    private static int rowOfMember(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Matches each row's rendered name text and returns the first match.
            if (name.equals(text(item(list, i), R.id.tv_name))) return i;
        }
        throw new AssertionError("no member " + name);
    }

    /** Picks the option at index in the open picker and confirms it; false while none is open. */
    private static boolean pick(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns false instead of failing when no dialog is showing or the latest one has no
        // select button, so callers can retry it inside waitUntil. A true result means the choice
        // was confirmed and idle has run its follow-up work.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.select) == null) return false;
        // The wheel is found by searching the dialog's whole view tree, so no id for the wheel
        // itself is needed.
        WheelView wheel = wheel(dialog.getWindow().getDecorView());
        wheel.setCurrentItem(index);
        dialog.findViewById(R.id.select).performClick();
        idle();
        return true;
    }

    private static WheelView wheel(View view) {
        // Depth-first search that returns the first WheelView found, or null if the tree has none.
        if (view instanceof WheelView) return (WheelView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WheelView found = wheel(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return sb.toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int colour(TextView view) {
        // The text must be Spanned and hold at least one ForegroundColorSpan; the first span's
        // colour is returned. Plain text or a missing span throws instead.
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private static String startedId(Activity activity, Class<?> cls) {
        return startedExtra(activity, cls, "id");
    }

    private static String startedExtra(Activity activity, Class<?> cls, String key) {
        // peekNextStartedActivity leaves the intent queued, so polling this inside waitUntil does
        // not lose it. It returns null until the next started activity is of the given class.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) return null;
        return intent.getStringExtra(key);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> cls) {
        // Returns the first fragment of the given type and fails the test when none is attached.
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
