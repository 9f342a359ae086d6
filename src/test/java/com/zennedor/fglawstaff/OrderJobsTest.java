/*
 * Exercises the order tab and the screens it opens. It covers filtering, sorting, searching and
 * paging the list, urging orders, role-dependent buttons on the details screen, and the create,
 * edit, complete, return, add-step, hand-over and fee flows. Each test logs in, starts activities
 * with intents that usually come from `withId`, drives views with `tap`, `pick` and `setText`, and
 * uses `waitUntil` for asynchronous loads. It then checks toasts, result codes and rows read back
 * from `server.table`: 101 after a successful submit and 102 from the person picker. `rows`,
 * `texts` and `all` walk view trees, `picker` and `pick` drive the wheel dialog, and `voucher`
 * with `assertStored` cover picking a picture and finding its bytes in storage.
 */
package com.zennedor.fglawstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.zennedor.fglawstaff.activity.FilePreviewActivity;
import com.zennedor.fglawstaff.activity.MainActivity;
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity;
import com.zennedor.fglawstaff.activity.group.CreatOrderActivity;
import com.zennedor.fglawstaff.activity.group.FinishOrderActivity;
import com.zennedor.fglawstaff.activity.home.ChoicePersonalActivity;
import com.zennedor.fglawstaff.activity.home.PendingActivity;
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity;
import com.zennedor.fglawstaff.activity.order.OrderEditProcessActivity;
import com.zennedor.fglawstaff.activity.order.OrderFailActivity;
import com.zennedor.fglawstaff.activity.order.OrderHandleActivity;
import com.zennedor.fglawstaff.activity.order.OrderMoneyActivity;
import com.zennedor.fglawstaff.activity.order.OrderUrgentMoneyActivity;
import com.zennedor.fglawstaff.entity.ExecutorBeanEntity;
import com.zennedor.fglawstaff.fragment.OrderFragment;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.common.myapplibrary.utils.TimeChange;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** C1-C11 and G8: the order tab, order details and the screens it opens. */
public class OrderJobsTest extends AppTestBase {
    /**
     * Account numbers passed to `logIn`. The details test expects ATTORNEY's number as the handler
     * account of wo002.
     */
    private static final String ATTORNEY = "13800000002";
    private static final String ASSISTANT = "13800000004";

    @Test
    public void orderTabFiltersSortsSearchesAndPages() throws Exception {
        MainActivity main = openOrderTab(PM);
        OrderFragment fragment = orderFragment(main);
        View root = fragment.requireView();
        // `all` walks the tree depth-first, so the indices used below follow layout order. The
        // tests treat 0 as the order list, 1 as the state options, 2 as the first type level and 3
        // as the sort options.
        List<View> lists = all(root, R.id.list);
        RecyclerView list = (RecyclerView) lists.get(0);
        // solo: the pm's own orders (handled or created by him)
        waitUntil(() -> rows(list).size() == 4);
        // This login gets six state options, while `othersSeeThreeStatesAndNoTeamSwitch` expects
        // three for another account.
        assertEquals(6, rows((RecyclerView) lists.get(1)).size());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnType).getVisibility());

        // team: 16 orders, 10 a page, load-more adds the rest
        tap(root.findViewById(R.id.btnType));
        waitUntil(() -> rows(list).size() == 10);
        // With `true` the call loads the next page, so the list grows from the first 10 rows to
        // all 16.
        fragment.getStaffWorkPage(true);
        waitUntil(() -> rows(list).size() == 16);

        // state 进行中
        ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.dropDownMenu)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        // State option 3 is 进行中, as the tab label checked below confirms.
        rows((RecyclerView) lists.get(1)).get(3).performClick();
        waitUntil(() -> rows(list).size() == 4 && texts(list, R.id.tvStateValue).stream().allMatch("进行中"::equals));
        assertEquals("进行中", ((TextView) tabs.getChildAt(0)).getText().toString());

        // type: opening the tab loads the types; level one does not reload, level two does
        tabs.getChildAt(1).performClick();
        RecyclerView types1 = (RecyclerView) lists.get(2);
        // The first type level has no rows until its tab is opened, so this waits for the load.
        waitUntil(() -> rows(types1).size() == 4);
        rows(types1).get(1).performClick(); // 文书服务
        idle();
        RecyclerView types2 = (RecyclerView) root.findViewById(R.id.recList2);
        assertEquals(4, rows(types2).size());
        // Still 4 rows: choosing a first-level type only fills the second level and does not
        // reload the orders.
        assertEquals(4, rows(list).size());
        rows(types2).get(2).performClick(); // 合同审查
        // Choosing a second-level type does reload, and narrows the list to the single 合同审查 order.
        waitUntil(() -> rows(list).size() == 1);
        assertEquals("文书服务-合同审查", texts(list, R.id.tvTitle).get(0));
        assertEquals("文书服务/合同审查", ((TextView) tabs.getChildAt(1)).getText().toString());
        rows(types1).get(2).performClick(); // 诉讼服务 drops 合同审查 from the next load
        tabs.getChildAt(0).performClick();
        // Picking 全部 on the state tab starts a reload. The rows that come back must all be 诉讼服务
        // ones, which shows the later first-level choice replaced the 合同审查 filter.
        rows((RecyclerView) lists.get(1)).get(0).performClick(); // 全部
        waitUntil(() -> rows(list).size() > 0 && texts(list, R.id.tvTitle).stream().allMatch(t -> t.startsWith("诉讼服务-")));

        // the team switch clears every filter and its highlight; then sort by due time and search from the keyboard
        tabs.getChildAt(2).performClick();
        rows((RecyclerView) lists.get(3)).get(1).performClick(); // 加急优先
        // Two taps switch team mode off and on again. Each switch clears every filter, so the list
        // returns to the 10-row first team page.
        tap(root.findViewById(R.id.btnType));
        tap(root.findViewById(R.id.btnType));
        waitUntil(() -> rows(list).size() == 10);
        tabs.getChildAt(2).performClick();
        assertEquals("排序方式", ((TextView) tabs.getChildAt(2)).getText().toString());
        // 0xFF2279FE is an opaque ARGB color. The highlight moving back to option 0 shows the sort
        // choice was reset.
        assertEquals(0xFF2279FE, ((TextView) rows((RecyclerView) lists.get(3)).get(0).findViewById(R.id.tvTitle)).getCurrentTextColor());
        rows((RecyclerView) lists.get(3)).get(2).performClick(); // 到期时间
        // The due-time sort puts the overdue 诉讼代理 order first.
        waitUntil(() -> "诉讼服务-诉讼代理".equals(texts(list, R.id.tvTitle).get(0)));
        assertTrue(((TextView) rows(list).get(0).findViewById(R.id.tvTime)).getText().toString().startsWith("逾期："));
        EditText input = root.findViewById(R.id.etInput);
        input.setText("律师函");
        // Calling `onEditorAction` with IME_ACTION_SEARCH stands for pressing the keyboard's
        // search key. The list then narrows to the two 律师函 orders.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rows(list).size() == 2);

        // a row opens the details; a 101 from there reloads the list
        tap(rows(list).get(1).findViewById(R.id.root));
        // The row opens details for a result, so the intent is taken from the for-result queue.
        Intent details = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("wo001", details.getStringExtra("id"));
        input.setText("股权转让"); // the reload reads the current search text
        // Result code 101 makes the tab reload. The reload uses the text set just before, so only
        // the single 股权转让 order remains.
        shadowOf(main).receiveResult(details, 101, null);
        waitUntil(() -> rows(list).size() == 1);
    }

    @Test
    public void othersSeeThreeStatesAndNoTeamSwitch() throws Exception {
        MainActivity main = openOrderTab(ATTORNEY);
        View root = orderFragment(main).requireView();
        List<View> lists = all(root, R.id.list);
        waitUntil(() -> rows((RecyclerView) lists.get(0)).size() == 10);
        assertEquals(3, rows((RecyclerView) lists.get(1)).size());
        assertEquals(View.GONE, root.findViewById(R.id.btnType).getVisibility());
        // A non-empty `texts` list shows the rows do contain the urge button, which the loop below
        // then checks is hidden in each row.
        assertFalse(texts((RecyclerView) lists.get(0), R.id.tvSend).isEmpty());
        for (View row : rows((RecyclerView) lists.get(0))) {
            assertEquals(View.GONE, row.findViewById(R.id.tvSend).getVisibility());
        }
    }

    @Test
    public void pmUrgesFromTheListAndFromDetails() throws Exception {
        MainActivity main = openOrderTab(PM);
        RecyclerView list = (RecyclerView) all(orderFragment(main).requireView(), R.id.list).get(0);
        waitUntil(() -> rows(list).size() == 4);
        View first = rows(list).get(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvSend).getVisibility());
        first.findViewById(R.id.tvSend).performClick();
        assertEquals("催单成功", awaitToast());
        // The stored count is read through `Number.doubleValue` with a zero delta, so any numeric
        // type in the table compares equal to 1.
        assertEquals(1.0, ((Number) row("orders", "id", "wo006").get("urgeCount")).doubleValue(), 0);

        // the pending list (team): the first unfinished order of the team
        ShadowToast.reset();
        PendingActivity pending = start(PendingActivity.class);
        // Switches the pending screen to team mode before its first row is urged.
        tap(pending.findViewById(R.id.btnType));
        RecyclerView pendingList = pending.findViewById(R.id.list);
        waitUntil(() -> !rows(pendingList).isEmpty());
        rows(pendingList).get(0).findViewById(R.id.tvSend).performClick();
        assertEquals("催单成功", awaitToast());

        ShadowToast.reset();
        OrderDetailsActivity details = details("wo002");
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnReminder).getVisibility());
        // On another handler's order this login gets only the reminder button, with no bottom bar.
        assertEquals(View.GONE, details.findViewById(R.id.layoutBottom).getVisibility());
        tap(details.findViewById(R.id.btnReminder));
        assertEquals("催单成功", awaitToast());
        assertEquals(1.0, ((Number) row("orders", "id", "wo002").get("urgeCount")).doubleValue(), 0);
        long urged = server.table("orders").stream().filter(o -> o.get("urgeCount") != null).count();
        // Three rows with a count means the pending-list urge hit an order other than wo006 and
        // wo002.
        assertEquals(3, urged);

        ShadowToast.reset();
        // Started without an "id" extra, so the screen's own load fails with 工单不存在 before the
        // reminder is tapped.
        OrderDetailsActivity none = start(OrderDetailsActivity.class);
        assertEquals("工单不存在", awaitToast()); // its own load, answered before the tap
        ShadowToast.reset();
        tap(none.findViewById(R.id.btnReminder));
        assertEquals("暂无工单数据", awaitToast());
    }

    @Test
    public void detailsShowTheOrderItsStepsAndTheHandlersButtons() throws Exception {
        logIn(ATTORNEY);
        OrderDetailsActivity details = details("wo002");
        assertEquals("进行中", text(details, R.id.tvStatus));
        assertEquals("文书服务-合同审查", text(details, R.id.tvName));
        assertTrue(text(details, R.id.tvDay).startsWith("逾期："));
        assertEquals("李明律师", text(details, R.id.tvNickName));
        assertEquals("处理人账号：13800000002", text(details, R.id.tvAccount));
        assertEquals("律师", text(details, R.id.tvRole));
        assertEquals("审查与供应商签订的年度采购合同，重点关注违约条款。", text(details, R.id.tvDescribe));
        // The handler of wo002 gets the bottom bar with the return, complete and speed buttons,
        // but not hand-over.
        for (int id : new int[] {R.id.layoutBottom, R.id.btnReturn, R.id.btnComplete, R.id.btnSpeed}) {
            assertEquals(View.VISIBLE, details.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, details.findViewById(R.id.btnHandle).getVisibility());

        RecyclerView files = details.findViewById(R.id.recFile);
        TextView file = rows(files).get(0).findViewById(R.id.tvFileName);
        assertEquals("客户模板 - 年度采购合同.txt", file.getText().toString());
        tap(file);
        Intent preview = shadowOf(details).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The shown file name carries a "客户模板 - " prefix, but the preview gets the bare name.
        assertEquals("年度采购合同.txt", preview.getStringExtra("name"));

        // newest step first: the unpaid charge shows its pay button, the review its files
        RecyclerView steps = details.findViewById(R.id.recRecord);
        assertEquals(List.of("收取审查费", "初步审查", "分配工单", "创建工单"), texts(steps, R.id.tvTitle));
        assertEquals(View.VISIBLE, rows(steps).get(0).findViewById(R.id.tvPayMoney).getVisibility());
        tap(rows(steps).get(0).findViewById(R.id.tvPayMoney));
        Intent pay = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderMoneyActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the flow-log id of the charge step and its amount, not the order
        // id.
        assertEquals("fl039", pay.getStringExtra("id"));
        assertEquals("500.00", pay.getStringExtra("money"));
        tap(rows(steps).get(1).findViewById(R.id.tvLookFile));
        // Tapping the step's file link opens a dialog, which is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View fileRow = rows(dialog.findViewById(R.id.rec)).get(0);
        assertEquals("公司模板 - 审查意见.txt", ((TextView) fileRow.findViewById(R.id.tvFileName)).getText().toString());
        fileRow.findViewById(R.id.btnPreview).performClick();
        assertEquals("审查意见.txt", shadowOf(details).getNextStartedActivity().getStringExtra("name"));

        tap(details.findViewById(R.id.btnContractInfo));
        Intent contract = shadowOf(details).getNextStartedActivity();
        assertEquals(ContractDetailsActivity.class.getName(), contract.getComponent().getClassName());
        assertEquals("ct01", contract.getStringExtra("id"));
        tap(details.findViewById(R.id.btnChatRecord));
        Intent chat = shadowOf(details).getNextStartedActivity();
        // The chat screen gets the order id as "msgId" and the contract id as "id".
        assertEquals("wo002", chat.getStringExtra("msgId"));
        assertEquals("ct01", chat.getStringExtra("id"));

        // an urgent request waiting for review; a finished order hides edit and shows the finish time
        OrderDetailsActivity urgent = details("wo001");
        assertEquals("待审核", texts(urgent.findViewById(R.id.recRecord), R.id.tvFlowState).get(0));
        // The paid urgent log gets the current time, so it lands first in the newest-first step
        // list of wo004.
        server.insert("flowLogs", Map.of("id", "fl_paid", "workId", "wo004", "title", "申请加急", "type", "urgent",
                "payWay", "online", "payState", "1", "createTime", TimeChange.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")));
        OrderDetailsActivity done = details("wo004");
        TextView paid = rows(done.findViewById(R.id.recRecord)).get(0).findViewById(R.id.tvFlowState);
        assertEquals("已支付", paid.getText().toString());
        assertEquals(View.VISIBLE, paid.getVisibility());
        assertEquals("已结束", text(done, R.id.tvStatus));
        assertTrue(text(done, R.id.tvDay).startsWith("完成："));
    }

    @Test
    public void legalHandlerSeesHandOverAndUrgentButOthersNoBottomBar() throws Exception {
        logIn(LEGAL);
        OrderDetailsActivity mine = details("wo006");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layoutBottom).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btnHandle).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btnUrgent).getVisibility());
        // The legal handler's bar offers hand-over and urgent but not complete.
        assertEquals(View.GONE, mine.findViewById(R.id.btnComplete).getVisibility());
        OrderDetailsActivity other = details("wo001");
        assertEquals(View.GONE, other.findViewById(R.id.layoutBottom).getVisibility());
    }

    @Test
    public void createAnOrderFromAContract() throws Exception {
        logIn(LEGAL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatOrderActivity.class);
        // The new order is later looked up as "card0001", without the hyphen in this extra.
        intent.putExtra("id", "card-0001");
        intent.putExtra("contractId", "ct01");
        CreatOrderActivity create = start(CreatOrderActivity.class, intent);
        View submit = create.findViewById(R.id.btnSubmit);
        // Each submit reports only the first missing field. The checks below fill them in one at a
        // time: type, category, fee, description, then assistant.
        tap(submit);
        assertEquals("请选择类型", awaitToast());
        tap(create.findViewById(R.id.tvType1));
        pick(1, 0);
        assertEquals("案件", text(create, R.id.tvType1));
        ShadowToast.reset();
        tap(submit);
        assertEquals("请选择分类", awaitToast());

        // a category without sub-categories leaves the day count for the user
        server.insert("orderTypes", Map.of("id", "ot4", "parentId", "", "type", "工单类型", "name", "其他服务"));
        tap(create.findViewById(R.id.tvType2));
        // The category picker opens only after its list loads, so the test polls for it.
        waitUntil(() -> picker() != null);
        // Index 3 is the inserted category, after the three existing ones.
        pick(3, 0);
        assertEquals("", text(create, R.id.etInputDay));

        // 诉讼代理 uses a lawsuit entitlement; ct01 has none left, so the fee row shows
        tap(create.findViewById(R.id.tvType2));
        waitUntil(() -> picker() != null);
        // Index 1 with its first sub-category is 诉讼服务-诉讼代理. Choosing it fills 30 days, and shows
        // the fee row because ct01 has no lawsuit entitlement left.
        pick(1, 0);
        assertEquals("诉讼服务-诉讼代理", text(create, R.id.tvType2));
        assertEquals("30", text(create, R.id.etInputDay));
        assertEquals(View.VISIBLE, create.findViewById(R.id.layoutMoney).getVisibility());
        ShadowToast.reset();
        tap(submit);
        assertEquals("请输入费用", awaitToast());
        ((EditText) create.findViewById(R.id.etInputMoney)).setText("800");
        ShadowToast.reset();
        tap(submit);
        assertEquals("请输入描述", awaitToast());
        ((EditText) create.findViewById(R.id.etInputDescribe)).setText("代理买卖合同纠纷一审。");

        tap(create.findViewById(R.id.tvAssistant));
        // Waits for a picker whose first wheel holds two entries (max index 1), that is the
        // assistant list and not the earlier category picker.
        waitUntil(() -> picker() != null && picker().getMaxValue() == 1);
        pick(1, 0);
        assertEquals("赵一帆", text(create, R.id.tvAssistant));
        ShadowToast.reset();
        tap(submit);
        assertEquals("提交成功", awaitToast());
        assertEquals(101, shadowOf(create).getResultCode());
        Map<String, Object> order = row("orders", "id", "card0001");
        // The chosen assistant becomes the order's staff, and the fee is stored with two decimals:
        // 800 becomes "800.00".
        assertEquals("st04", order.get("staffId"));
        assertEquals("ot21", order.get("tree2Id"));
        assertEquals("800.00", order.get("exceedMoney"));
        assertEquals("30", order.get("estimate"));
    }

    @Test
    public void editAnOrderFromDetails() throws Exception {
        logIn(LEGAL);
        OrderDetailsActivity details = details("wo001");
        tap(details.findViewById(R.id.btn_title_right2));
        // The edit button starts the editor for a result. Robolectric only records that intent, so
        // it is launched by hand.
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        CreatOrderActivity edit = start(CreatOrderActivity.class, intent);
        assertEquals("文书服务-律师函", text(edit, R.id.tvType2));
        assertEquals("3", text(edit, R.id.etInputDay));
        // Edit mode hides the type row, while the category and day count come prefilled from
        // wo001.
        assertEquals(View.GONE, edit.findViewById(R.id.layoutType).getVisibility());
        RecyclerView files = edit.findViewById(R.id.rcListFile);
        assertEquals(1, rows(files).size());
        tap(rows(files).get(0).findViewById(R.id.btnDel));
        assertEquals(0, rows(files).size());
        ((EditText) edit.findViewById(R.id.etInputDay)).setText("5");
        ((EditText) edit.findViewById(R.id.etInputDescribe)).setText("改为催款并附和解方案。");
        tap(edit.findViewById(R.id.btnSubmit));
        assertEquals("提交成功", awaitToast());
        assertEquals(101, shadowOf(edit).getResultCode());
        Map<String, Object> order = row("orders", "id", "wo001");
        assertEquals("改为催款并附和解方案。", order.get("remark"));
        assertEquals("5", order.get("estimate"));
        // Deleting the only attachment and submitting stores an empty attachment list.
        assertTrue(((List<?>) order.get("affixList")).isEmpty());
    }

    @Test
    public void completeAnOrder() throws Exception {
        logIn(ATTORNEY);
        FinishOrderActivity finish = start(FinishOrderActivity.class, withId(FinishOrderActivity.class, "wo002"));
        tap(finish.findViewById(R.id.btnSubmit));
        assertEquals("请输入描述", awaitToast());
        ((EditText) finish.findViewById(R.id.etInputDescribe)).setText("审查意见已交付客户。");
        ShadowToast.reset();
        tap(finish.findViewById(R.id.btnSubmit));
        assertEquals("工单已完成", awaitToast());
        assertEquals(101, shadowOf(finish).getResultCode());
        // Finishing sets the state to "1" and logs the description under a 完成工单 step.
        assertEquals("1", row("orders", "id", "wo002").get("state"));
        assertEquals("审查意见已交付客户。", row("flowLogs", "title", "完成工单", "workId", "wo002").get("remark"));
    }

    @Test
    public void returnAnOrderWithAReason() throws Exception {
        logIn(ATTORNEY);
        OrderFailActivity fail = start(OrderFailActivity.class, withId(OrderFailActivity.class, "wo008"));
        tap(fail.findViewById(R.id.btnSubmit));
        assertEquals("请输入退回理由", awaitToast());
        ((EditText) fail.findViewById(R.id.etInputReason)).setText("客户资料缺失。");
        ShadowToast.reset();
        tap(fail.findViewById(R.id.btnSubmit));
        assertEquals("提交成功", awaitToast());
        assertEquals(101, shadowOf(fail).getResultCode());
        // Returning hands wo008 to st03 and logs the reason under a 退回工单 step.
        assertEquals("st03", row("orders", "id", "wo008").get("staffId"));
        assertEquals("客户资料缺失。", row("flowLogs", "title", "退回工单", "workId", "wo008").get("remark"));
    }

    @Test
    public void addAGeneralStepAndCheckAChargeStep() throws Exception {
        logIn(ATTORNEY);
        OrderEditProcessActivity step = start(OrderEditProcessActivity.class, withId(OrderEditProcessActivity.class, "wo008"));
        View submit = step.findViewById(R.id.btnSubmit);
        tap(submit);
        assertEquals("请输入流程名称", awaitToast());
        ((EditText) step.findViewById(R.id.etInputName)).setText("电话沟通");
        tap(step.findViewById(R.id.btnType));
        pick(1, 0);
        // Picker index 1 is 收款流程. Choosing it makes an amount and a payment voucher required.
        assertEquals("收款流程", text(step, R.id.btnType));
        ShadowToast.reset();
        tap(submit);
        assertEquals("请输入收款金额", awaitToast());
        ((EditText) step.findViewById(R.id.etInputMoney)).setText("300");
        ShadowToast.reset();
        tap(submit);
        assertEquals("请上传支付凭证", awaitToast());

        tap(step.findViewById(R.id.btnType));
        // Back to index 0, the general step, which needs neither amount nor voucher, so the submit
        // goes through.
        pick(0, 0);
        ((EditText) step.findViewById(R.id.etInputRemarks)).setText("已电话答复客户。");
        ShadowToast.reset();
        tap(submit);
        assertEquals("添加成功", awaitToast());
        assertEquals(101, shadowOf(step).getResultCode());
        Map<String, Object> log = row("flowLogs", "title", "电话沟通", "workId", "wo008");
        assertEquals("general", log.get("type"));
        assertEquals("已电话答复客户。", log.get("remark"));
        // Adding a step to wo008 leaves the order in state "2".
        assertEquals("2", row("orders", "id", "wo008").get("state"));
    }

    @Test
    public void handAnOrderToAnExecutorPickedInThePicker() throws Exception {
        logIn(ASSISTANT);
        OrderHandleActivity handle = start(OrderHandleActivity.class, withId(OrderHandleActivity.class, "wo007"));
        tap(handle.findViewById(R.id.btnSubmit));
        assertEquals("请先选择执行人", awaitToast());
        tap(handle.findViewById(R.id.btnSelect));
        Intent pickIntent = shadowOf(handle).getNextStartedActivityForResult().intent;
        // The "form" extra of 处理工单 tells the picker this is a hand-over, which gives it two tabs.
        assertEquals("处理工单", pickIntent.getStringExtra("form"));

        // G8: 主管 and 律师 tabs for a hand-over; pick the second lawyer
        ChoicePersonalActivity choice = start(ChoicePersonalActivity.class, pickIntent);
        androidx.viewpager.widget.ViewPager pager = choice.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle();
        // Fragments are read in the order the manager holds them, and index 1 is taken as the
        // lawyer tab just selected.
        Fragment lawyers = choice.getSupportFragmentManager().getFragments().get(1);
        RecyclerView people = lawyers.requireView().findViewById(R.id.list);
        waitUntil(() -> rows(people).size() == 2);
        assertEquals("律师", ((TextView) rows(people).get(0).findViewById(R.id.tvType)).getText().toString());
        rows(people).get(1).findViewById(R.id.rllCheck).performClick();
        idle();
        // The title's back button closes the picker with code 102. The chosen executor goes in
        // "data" and its tab name in "type".
        tap(choice.findViewById(R.id.btn_title_left));
        assertEquals(102, shadowOf(choice).getResultCode());
        Intent result = shadowOf(choice).getResultIntent();
        ExecutorBeanEntity chosen = (ExecutorBeanEntity) result.getSerializableExtra("data");
        assertEquals("st05", chosen.getId());
        assertEquals("律师", result.getStringExtra("type"));

        // The picker's result is fed back by hand, since Robolectric does not deliver it between
        // separately started activities.
        shadowOf(handle).receiveResult(pickIntent, 102, result);
        idle();
        // The select button now shows the executor's account, and the name row shows the
        // executor's name.
        assertEquals("13800000005", text(handle, R.id.btnSelect));
        assertEquals("陈思远律师", text(handle, R.id.tvName));
        ShadowToast.reset();
        tap(handle.findViewById(R.id.btnSubmit));
        assertEquals("请输入备注内容", awaitToast());
        ((EditText) handle.findViewById(R.id.etInputRemarks)).setText("转律师处理仲裁。");
        ShadowToast.reset();
        tap(handle.findViewById(R.id.btnSubmit));
        assertEquals("提交成功", awaitToast());
        assertEquals(101, shadowOf(handle).getResultCode());
        assertEquals("st05", row("orders", "id", "wo007").get("staffId"));
    }

    @Test
    public void urgentAndStepFeeAmountRulesAndChecks() throws Exception {
        logIn(LEGAL);
        Intent intent = withId(OrderUrgentMoneyActivity.class, "wo006");
        // Starts the urgent-fee screen with "0" as the passed amount.
        intent.putExtra("money", "0");
        OrderUrgentMoneyActivity urgent = start(OrderUrgentMoneyActivity.class, intent);
        assertEquals("加急费用", ((TextView) urgent.findViewById(R.id.titleBar).findViewById(R.id.title_text)).getText().toString());
        checkAmountRules(urgent);

        // The same test logs in again with another account before opening the step-fee screen.
        logIn(PM);
        Intent fee = withId(OrderMoneyActivity.class, "fl039");
        fee.putExtra("money", "500.00");
        OrderMoneyActivity money = start(OrderMoneyActivity.class, fee);
        // The step-fee screen is prefilled with the amount passed as "money".
        assertEquals("500.00", text(money, R.id.etPrice));
        checkAmountRules(money);
    }

    @Test
    public void urgentFeeWithAVoucherIsSentFromDetails() throws Exception {
        logIn(LEGAL);
        OrderDetailsActivity details = details("wo006");
        tap(details.findViewById(R.id.btnUrgent));
        OrderUrgentMoneyActivity urgent = start(OrderUrgentMoneyActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        ((EditText) urgent.findViewById(R.id.etPrice)).setText("200");
        // The upload and the submit are asynchronous, so the test waits for the screen to finish
        // before reading the toast and the rows.
        byte[] voucher = voucher(urgent, 1);
        tap(urgent.findViewById(R.id.btnSubmit));
        waitUntil(urgent::isFinishing);
        assertEquals("提交成功,请耐心等待后台人员审核", awaitToast());
        assertEquals(101, shadowOf(urgent).getResultCode());
        Map<String, Object> order = row("orders", "id", "wo006");
        assertEquals("200.00", order.get("urgentMoney"));
        // The order points to its urgent flow log through "urgentMoneyId", and that log holds the
        // voucher URL.
        Map<String, Object> log = row("flowLogs", "id", order.get("urgentMoneyId"));
        assertEquals("urgent", log.get("type"));
        assertStored(voucher, log.get("payImgs"));
    }

    @Test
    public void stepFeeWithAVoucherIsPaidFromDetails() throws Exception {
        logIn(ATTORNEY);
        OrderDetailsActivity details = details("wo002");
        tap(rows(details.findViewById(R.id.recRecord)).get(0).findViewById(R.id.tvPayMoney));
        // This time the pay screen is started with a plain intent, not for a result.
        OrderMoneyActivity money = start(OrderMoneyActivity.class, shadowOf(details).getNextStartedActivity());
        byte[] voucher = voucher(money, 2);
        tap(money.findViewById(R.id.btnSubmit));
        waitUntil(money::isFinishing);
        assertEquals("提交成功,请耐心等待后台人员审核", awaitToast());
        Map<String, Object> log = row("flowLogs", "id", "fl039");
        assertEquals("500.00", log.get("paidMoney"));
        // After payment the step keeps its id and gains the paid amount. Its pay state is "0",
        // where a newly added charge step reads "-1".
        assertEquals("0", log.get("payState"));
        assertStored(voucher, log.get("payImgs"));
    }

    @Test
    public void chargeStepWithAVoucherIsAdded() throws Exception {
        logIn(ATTORNEY);
        OrderEditProcessActivity step = start(OrderEditProcessActivity.class, withId(OrderEditProcessActivity.class, "wo008"));
        ((EditText) step.findViewById(R.id.etInputName)).setText("收取代理费");
        tap(step.findViewById(R.id.btnType));
        pick(1, 0);
        ((EditText) step.findViewById(R.id.etInputMoney)).setText("300");
        byte[] voucher = voucher(step, 3);
        tap(step.findViewById(R.id.btnSubmit));
        waitUntil(step::isFinishing);
        assertEquals("添加成功", awaitToast());
        assertEquals(101, shadowOf(step).getResultCode());
        Map<String, Object> log = row("flowLogs", "title", "收取代理费", "workId", "wo008");
        assertEquals("charge", log.get("type"));
        assertEquals("300.00", log.get("payMoney"));
        assertEquals("-1", log.get("payState"));
        // A charge step stores its voucher under "chargeImgs", not the "payImgs" used when a fee
        // is paid.
        assertStored(voucher, log.get("chargeImgs"));
    }

    /**
     * Checks the amount field's input rules and the order of its submit checks. The five cases:
     * "." becomes "0."; "0.125" is cut to "0.12", not rounded; a leading "05" becomes "0"; ten
     * digits keep the first eight; and "123456789.5" drops its ninth integer digit but keeps the
     * fraction. Last, an empty amount and then a missing voucher each block the submit, and the
     * screen stays open.
     */
    private void checkAmountRules(Activity screen) throws Exception {
        EditText price = screen.findViewById(R.id.etPrice);
        price.setText(".");
        assertEquals("0.", price.getText().toString());
        price.setText("0.125");
        assertEquals("0.12", price.getText().toString());
        price.setText("05");
        assertEquals("0", price.getText().toString());
        price.setText("1234567890");
        assertEquals("12345678", price.getText().toString());
        price.setText("123456789.5");
        assertEquals("12345678.5", price.getText().toString());
        price.setText("");
        ShadowToast.reset();
        tap(screen.findViewById(R.id.btnSubmit));
        assertEquals("支付费用不能为空", awaitToast());
        price.setText("200");
        ShadowToast.reset();
        tap(screen.findViewById(R.id.btnSubmit));
        assertEquals("支付凭证不能为空", awaitToast());
        assertFalse(screen.isFinishing());
    }

    // ---- helpers ----

    /** Picks one picture as the voucher (what the picture selector hands back), once the OSS client is ready. */
    private static byte[] voucher(Activity screen, int seed) throws Exception {
        // Waits for the storage client to be ready, as the voucher upload needs it.
        waitUntil(AppTestBase::ossReady);
        // The first byte is the seed, so each test's voucher differs and `assertStored` can tell
        // the uploads apart.
        byte[] bytes = {(byte) seed, 7, 7};
        // Tapping the first tile of the picture grid opens the selector. `pickImages` then answers
        // with the file written to the cache directory.
        tap(item(screen.findViewById(R.id.recList), 0).findViewById(com.common.myapplibrary.R.id.layout));
        pickImages(write(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "voucher" + seed + ".png"), bytes));
        // Clears the toasts shown while picking, so the caller's `awaitToast` sees only the submit
        // result.
        ShadowToast.reset();
        return bytes;
    }

    /** The single uploaded url holds the picked bytes in the server stand-in's object store. */
    private static void assertStored(byte[] bytes, Object urls) throws Exception {
        String url = String.valueOf(urls);
        // The pattern allows no comma after "android/", so a comma-separated list of URLs fails,
        // and only one URL under the API root passes.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.apiRoot()) + "android/[^,]+"));
        org.junit.Assert.assertArrayEquals(bytes, fetch(url));
    }

    private static MainActivity openOrderTab(String account) throws Exception {
        logIn(account);
        MainActivity main = start(MainActivity.class);
        tap(main.findViewById(R.id.tabOrder));
        return main;
    }

    private static OrderFragment orderFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) return (OrderFragment) f;
        }
        // Reached when the order tab's fragment has not been added to the activity.
        throw new AssertionError("no order tab");
    }

    private static OrderDetailsActivity details(String id) throws Exception {
        OrderDetailsActivity details = start(OrderDetailsActivity.class, withId(OrderDetailsActivity.class, id));
        // The name field fills only when the order load returns, so callers get a populated
        // screen.
        waitUntil(() -> !text(details, R.id.tvName).isEmpty());
        return details;
    }

    private static Intent withId(Class<?> cls, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id);
    }


    /** The first row of a table matching two fields. */
    private static Map<String, Object> row(String table, String f1, Object v1, String f2, Object v2) {
        for (Map<String, Object> row : server.table(table)) {
            // `v1` and `v2` must be non-null. A row that lacks a field reads null there and simply
            // does not match.
            if (v1.equals(row.get(f1)) && v2.equals(row.get(f2))) return row;
        }
        throw new AssertionError("no " + table + " row");
    }

    /** The first wheel of the open picker (not the loading dialog), or null. */
    private static WheelView picker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is open or the latest one is dismissed, which lets callers
        // poll it in `waitUntil`.
        return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.options1) : null;
    }

    /** Turns the wheels of the open picker and confirms. */
    private static void pick(int first, int second) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.options1)).setCurrentItem(first);
        WheelView two = dialog.findViewById(R.id.options2);
        // Single-level pickers leave the second wheel hidden or absent, so it is turned only when
        // visible.
        if (two != null && two.getVisibility() == View.VISIBLE) two.setCurrentItem(second);
        // The select button confirms the choice, and the following idle lets the chosen values
        // reach the screen.
        dialog.findViewById(R.id.select).performClick();
        idle();
    }

    /** The bound rows of a list, laid out at a tall size so every row binds. */
    private static List<View> rows(RecyclerView list) {
        layOut(list);
        List<View> out = new ArrayList<>();
        // Collects only the attached children, which `layOut` has bound, as a snapshot in display
        // order.
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            TextView tv = row.findViewById(id);
            // Rows without the view are skipped, so the result can be shorter than the row count.
            if (tv != null) out.add(tv.getText().toString());
        }
        return out;
    }

    private static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        // The root is added before its children, so matches come in depth-first layout order.
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }
}
