/*
 * Robolectric tests that drive the knowledge-base screens from the home tile through lists,
 * details, review, recycle bin, history and editing. Each test logs in as a role, starts each next
 * activity from the intent the previous screen fired, and waits with waitUntil for asynchronous
 * loads before checking views or the server's stored rows through row(). The helpers at the end
 * read the view tree directly: collect walks a hierarchy by type, texts and titles read what a
 * list shows, fragment pulls pages from the ViewPager adapter, and popup reads the details
 * screen's private menu by reflection. Most assertions hold only after the main looper has run the
 * server responses, so the waits cannot be dropped.
 */
package com.zennedor.fglawstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.contrarywind.view.WheelView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zennedor.fglawstaff.activity.FilePreviewActivity;
import com.zennedor.fglawstaff.activity.MainActivity;
import com.zennedor.fglawstaff.activity.home.KnowledgeActivity;
import com.zennedor.fglawstaff.activity.home.KnowledgeDetailsActivity;
import com.zennedor.fglawstaff.activity.home.KnowledgeEditActivity;
import com.zennedor.fglawstaff.activity.home.MyKnowledgeActivity;
import com.zennedor.fglawstaff.entity.KnowLedgeBeanEntity;
import com.zennedor.fglawstaff.fragment.KnowledgeFragment;
import com.zennedor.fglawstaff.utils.OssUtils;
import com.zennedor.fglawstaff.view.PopupMore;
import com.zy.multistatepage.MultiStateContainer;
import com.zy.multistatepage.state.EmptyState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** F1-F7: the knowledge base, opened from the home tab. */
public class KnowledgeJobsTest extends AppTestBase {
    /**
     * Attorney account passed to logIn, alongside the PM and LEGAL accounts that the other tests
     * use.
     */
    private static final String ATTORNEY = "13800000002";

    @Test
    public void browseByTypeSearchPageAndSwitchToTheRecycleBin() throws Exception {
        logIn(PM);
        // Opened as a PM, so the bottom bar with the add and recycle buttons is expected to be
        // visible.
        KnowledgeActivity k = openKnowledge();
        assertEquals(View.VISIBLE, k.findViewById(R.id.layoutBottom).getVisibility());
        ViewPager pager = k.findViewById(R.id.viewPager);
        // The pager holds four category pages, and only pages 0 and 1 are checked here.
        assertEquals(4, pager.getAdapter().getCount());
        KnowledgeFragment first = fragment(k, 0);
        // The first load stops at 20 rows, one page, although the category count shows 24
        // articles.
        waitUntil(() -> titles(first).size() == 20);
        assertTrue(texts(first.requireView().findViewById(R.id.rcListType)).contains("劳动合同(24)"));
        assertEquals("劳动合同要点：试用期约定", titles(first).get(0));
        assertTrue(texts(first.requireView().findViewById(R.id.rcListContext)).contains("劳动合同要点：试用期约定"));

        // Scrolling past the end fetches the second page, which adds the last 4 of the 24.
        loadMore(first.requireView().findViewById(R.id.refreshLayout));
        waitUntil(() -> titles(first).size() == 24);

        EditText input = k.findViewById(R.id.etInput);
        input.setText("竞业");
        // The search starts from the keyboard's search action rather than from a button, and it
        // filters every page, not just the visible one.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> titles(first).size() == 1);
        assertEquals("劳动合同要点：竞业限制", titles(first).get(0));
        KnowledgeFragment second = fragment(k, 1);
        // The same keyword yields nothing on the second page, which shows that the search reaches
        // all pages.
        waitUntil(() -> titles(second).isEmpty());

        input.setText("");
        // Clearing the input first keeps the earlier keyword from also filtering the recycle-bin
        // lists.
        tapPlain(k.findViewById(R.id.btnRecycle));
        // In bin mode the type counts are recomputed from recycled articles only, for example one
        // lease contract.
        waitUntil(() -> texts(first.requireView().findViewById(R.id.rcListType)).contains("租赁合同(1)"));
        waitUntil(() -> titles(first).isEmpty()); // 劳动合同 stays selected: nothing of it is in the bin
        // Index 2 is the third category row; its one binned article is the old lease template.
        clickType(first, 2);
        waitUntil(() -> titles(first).size() == 1);
        assertEquals("（旧）房屋租赁合同范本", titles(first).get(0));

        View row = item(first.requireView().findViewById(R.id.rcListContext), 0);
        tap(row.findViewById(R.id.llAll));
        Intent details = shadowOf(k).getNextStartedActivity();
        assertEquals("ZS00035", details.getStringExtra("number"));
        // The place extra tells the details screen that the article came from the bin.
        assertEquals("recycle", details.getStringExtra("place"));
    }

    @Test
    public void bottomBarOnlyForAttorneyAndPm() throws Exception {
        logIn(LEGAL);
        KnowledgeActivity k = openKnowledge();
        // A legal-staff login hides the bottom bar entirely.
        assertEquals(View.GONE, k.findViewById(R.id.layoutBottom).getVisibility());
    }

    @Test
    public void myKnowledgeListsOwnArticlesAndOpensThem() throws Exception {
        logIn(ATTORNEY);
        KnowledgeActivity k = openKnowledge();
        // The add button opens the user's own article list rather than an editor.
        tapPlain(k.findViewById(R.id.btnAdd));
        Intent intent = shadowOf(k).getNextStartedActivity();
        MyKnowledgeActivity my = start(MyKnowledgeActivity.class, intent);
        RecyclerView list = my.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 13); // one page of 20
        assertTrue(texts(list).contains("跨境买卖合同的法律适用")); // own, failed review
        assertFalse(texts(list).contains("劳动合同要点：竞业限制")); // another's

        tap(item(list, 0).findViewById(R.id.llAll));
        Intent details = shadowOf(my).getNextStartedActivity();
        assertEquals(KnowledgeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("my", details.getStringExtra("place"));
        // Looks up the opened article in the server table by the number the row passed, to compare
        // dates and titles.
        Map<String, Object> article = row("knowledge", "number", details.getStringExtra("number"));
        // The row shows only the first 16 characters of createTime after its label.
        assertEquals("更新时间：" + article.get("createTime").toString().substring(0, 16), text(item(list, 0), R.id.tvTime));
        KnowledgeDetailsActivity d = start(KnowledgeDetailsActivity.class, details);
        waitUntil(() -> text(d, R.id.tvTitle).length() > 0);
        assertEquals(article.get("title"), text(d, R.id.tvTitle));

        // Switching users needs no restart, because the new screen reads the new login.
        logIn(LEGAL); // no articles of their own
        MyKnowledgeActivity none = start(MyKnowledgeActivity.class);
        // An account with no articles ends in the empty state, not in an empty list.
        waitUntil(() -> ((MultiStateContainer) none.findViewById(R.id.multiStateContainer)).getCurrentState() instanceof EmptyState);
    }

    @Test
    public void detailsShowTheArticleAndDownloadItsAttachment() throws Exception {
        logIn(PM);
        // Opening by number, as the list screens do, with place "store" for the normal library.
        KnowledgeDetailsActivity d = openDetails("ZS00001", "store", null);
        waitUntil(() -> text(d, R.id.tvTitle).length() > 0);
        assertEquals("劳动合同要点：试用期约定", text(d, R.id.tvTitle));
        assertEquals("51", text(d, R.id.tvViewNum));
        assertTrue(text(d, R.id.tvContent).startsWith("本文整理了劳动合同中关于试用期约定"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.layoutFile).getVisibility());
        // A normal stored article gets no review bar.
        assertEquals(View.GONE, d.findViewById(R.id.layoutBottom).getVisibility());
        RecyclerView files = d.findViewById(R.id.rcListFile);
        View file = item(files, 0);
        assertEquals("试用期约定条款示例.txt", ((TextView) file.findViewById(R.id.tvFileName)).getText().toString());

        // Cleared so that awaitToast returns the download message and not an earlier toast.
        ShadowToast.reset();
        file.findViewById(R.id.btnDownload).performClick();
        String toast = awaitToast();
        assertTrue(toast, toast.startsWith("文件已成功保存至"));
        // The toast carries the saved path after its prefix, and the file must be non-empty.
        assertTrue(new java.io.File(toast.substring("文件已成功保存至".length())).length() > 0);
        tap(file.findViewById(R.id.layoutMain)); // the row itself opens the preview (J1)
        Intent preview = shadowOf(d).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The URL and file name are joined with a space so that one assertion checks both extras.
        assertEquals(OssUtils.getObjectRoot() + "android/kn001_template.txt 试用期约定条款示例.txt", preview.getStringExtra("url") + " " + preview.getStringExtra("name"));
    }

    @Test
    public void menuRefusedUntilTheArticleIsLoaded() throws Exception {
        logIn(PM);
        KnowledgeDetailsActivity d = openDetails("ZS99999", "store", null);
        // An unknown number leaves the screen without an article.
        assertEquals("知识不存在", awaitToast());
        ShadowToast.reset();
        tap(d.findViewById(R.id.btn_title_right));
        // Without loaded data, the title-bar menu only shows a refusal toast.
        assertEquals("暂无数据，不可操作", awaitToast());
    }

    @Test
    public void reviewPassesAfterTheConfirmDialog() throws Exception {
        logIn(PM);
        // Audit entries open by id instead of number; a pending article shows the review bar to a
        // PM.
        KnowledgeDetailsActivity d = openDetails(null, "store", "kn201");
        waitUntil(() -> d.findViewById(R.id.layoutBottom).getVisibility() == View.VISIBLE);
        tap(d.findViewById(R.id.btnSuccess));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认审核成功？", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        tap(dialog.findViewById(R.id.btn_confirm));
        assertEquals("操作成功", awaitToast());
        waitUntil(d::isFinishing);
        // Passing a review stores flowState "1".
        assertEquals("1", row("knowledge", "id", "kn201").get("flowState"));
    }

    @Test
    public void reviewFailSendsStateTwoAndOthersGetNoReviewBar() throws Exception {
        logIn(ATTORNEY);
        KnowledgeDetailsActivity d = openDetails(null, "store", "kn202");
        waitUntil(() -> d.findViewById(R.id.layoutBottom).getVisibility() == View.VISIBLE);
        tap(d.findViewById(R.id.btnFail));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认审核失败？", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        tap(dialog.findViewById(R.id.btn_confirm));
        waitUntil(d::isFinishing);
        // Failing a review stores flowState "2", and an attorney may review too.
        assertEquals("2", row("knowledge", "id", "kn202").get("flowState"));

        logIn(LEGAL);
        KnowledgeDetailsActivity other = openDetails(null, "store", "kn201");
        waitUntil(() -> text(other, R.id.tvTitle).length() > 0);
        // Legal staff see the pending article but get no review bar.
        assertEquals(View.GONE, other.findViewById(R.id.layoutBottom).getVisibility());
    }

    @Test
    public void deleteToTheRecycleBinAndRestoreReloadTheLists() throws Exception {
        logIn(PM);
        KnowledgeActivity k = openKnowledge();
        KnowledgeFragment first = fragment(k, 0);
        // The list must be loaded first so that the later reload can be seen.
        waitUntil(() -> titles(first).contains("劳动合同要点：保密义务"));

        KnowledgeDetailsActivity d = openDetails("ZS00003", "store", null);
        waitUntil(() -> text(d, R.id.tvTitle).length() > 0);
        menu(d, R.id.btnDel);
        assertEquals("操作成功！", awaitToast());
        assertTrue(d.isFinishing());
        assertEquals("recycle", row("knowledge", "id", "kn003").get("state"));
        // After the delete, the open list reloads by itself and stays at 20 rows, with the deleted
        // article gone.
        waitUntil(() -> titles(first).size() == 20 && !titles(first).contains("劳动合同要点：保密义务"));

        KnowledgeDetailsActivity bin = openDetails("ZS00003", "recycle", null);
        waitUntil(() -> bin.findViewById(R.id.btnRecovery).getVisibility() == View.VISIBLE);
        // A binned article's menu hides delete, and restore is offered as a visible button
        // instead.
        assertEquals(View.GONE, popup(bin).findViewById(R.id.btnDel).getVisibility());
        ShadowToast.reset();
        tap(bin.findViewById(R.id.btnRecovery));
        assertEquals("操作成功！", awaitToast());
        assertEquals("normal", row("knowledge", "id", "kn003").get("state"));
        // Restoring sets the state back to "normal" and again reloads the list that is still open.
        waitUntil(() -> titles(first).contains("劳动合同要点：保密义务"));
    }

    @Test
    public void historyDialogOpensAnEarlierVersionReadOnly() throws Exception {
        logIn(PM);
        KnowledgeDetailsActivity d = openDetails("ZS00001", "store", null);
        waitUntil(() -> text(d, R.id.tvTitle).length() > 0);
        menu(d, R.id.btnHistory);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.recHistory);
        List<String> texts = texts(rows);
        // ZS00001 has two earlier versions; each row shows the edit time first and the editor
        // last.
        assertEquals(2, texts.size());
        assertTrue(texts.get(0), texts.get(0).startsWith("编辑时间：") && texts.get(0).endsWith("编辑者:李明律师"));
        tap(item(rows, 0).findViewById(R.id.layoutMain));
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals("kh002", intent.getStringExtra("id"));
        // History rows open the details screen by history id, with the extra "form" set to
        // "history".
        assertEquals("history", intent.getStringExtra("form"));

        KnowledgeDetailsActivity old = start(KnowledgeDetailsActivity.class, intent);
        waitUntil(() -> text(old, R.id.tvTitle).length() > 0);
        assertEquals("劳动合同要点：试用期约定（初稿）", text(old, R.id.tvTitle));
        // An old version is read-only: the history and delete menu entries are hidden.
        assertEquals(View.GONE, popup(old).findViewById(R.id.btnHistory).getVisibility());
        assertEquals(View.GONE, popup(old).findViewById(R.id.btnDel).getVisibility());

        KnowledgeDetailsActivity none = openDetails("ZS00003", "store", null);
        waitUntil(() -> text(none, R.id.tvTitle).length() > 0);
        ShadowToast.reset();
        menu(none, R.id.btnHistory);
        // An article without versions answers the history entry with a toast, not a dialog.
        assertEquals("暂无历史版本", awaitToast());
    }

    @Test
    public void editChangesCategoryTitleAndDropsASavedAttachment() throws Exception {
        logIn(PM);
        KnowledgeDetailsActivity d = openDetails("ZS00001", "store", null);
        waitUntil(() -> text(d, R.id.tvTitle).length() > 0);
        menu(d, R.id.btnEdit);
        // Choosing edit closes the details screen and passes the article id to the editor.
        assertTrue(d.isFinishing());
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals("kn001", intent.getStringExtra("id"));
        KnowledgeEditActivity e = start(KnowledgeEditActivity.class, intent);
        assertEquals("合同范本-劳动合同", text(e, R.id.tvType));
        assertEquals("劳动合同要点：试用期约定", ((EditText) e.findViewById(R.id.etInputTitle)).getText().toString());

        Dialog picker = typePicker(e);
        // Wheel 1 is the child column; value 1 picks its second child, which turns the label into
        // "合同范本-买卖合同".
        wheels(picker).get(1).setValue(1);
        picker.findViewById(R.id.select).performClick();
        assertEquals("合同范本-买卖合同", text(e, R.id.tvType));

        RecyclerView files = e.findViewById(R.id.rcListFile);
        tap(item(files, 0).findViewById(R.id.btnDel));
        // Removing a saved attachment only records its id for the submit; the server is not called
        // yet.
        assertEquals("af_kn001_template", e.getDelAffixIds());

        EditText title = e.findViewById(R.id.etInputTitle);
        EditText content = e.findViewById(R.id.etInputContent);
        // Whitespace-only input counts as empty, so the title check fails on two spaces.
        title.setText("  ");
        tap(e.findViewById(R.id.btnSubmit));
        assertEquals("请填写文章标题", awaitToast());
        title.setText("试用期约定（修订）");
        String oldContent = content.getText().toString();
        content.setText(" ");
        ShadowToast.reset();
        tap(e.findViewById(R.id.btnSubmit));
        assertEquals("请填写文章内容", awaitToast());
        // The original body is restored so that only the title change and the category change are
        // saved.
        content.setText(oldContent);
        ShadowToast.reset();
        tap(e.findViewById(R.id.btnSubmit));
        assertEquals("提交成功", awaitToast());
        assertTrue(e.isFinishing());

        Map<String, Object> saved = row("knowledge", "id", "kn001");
        assertEquals("试用期约定（修订）", saved.get("title"));
        // The new category is stored as the child id in tree2Id.
        assertEquals("kt12", saved.get("tree2Id"));
        assertTrue(((List<?>) saved.get("affixList")).isEmpty());
        // The table is expected to hold three history rows after this save.
        assertEquals(3, server.table("knowledgeHistory").size());

        // A top-level type with an empty parentId and no children.
        server.insert("knowledgeTypes", Map.of("id", "kt5", "parentId", "", "name", "其他"));
        KnowledgeEditActivity again = start(KnowledgeEditActivity.class, intent);
        picker = typePicker(again);
        wheels(picker).get(1).setValue(0);
        // Index 4 selects the new type; with no child, the label ends with an empty name after the
        // dash.
        wheels(picker).get(0).setValue(4); // a type without children
        picker.findViewById(R.id.select).performClick();
        assertEquals("其他-", text(again, R.id.tvType));
    }

    // ---- helpers ----

    /** Opens the edit screen's category picker and waits for it (not the waiting dialog). */
    private static Dialog typePicker(KnowledgeEditActivity e) throws Exception {
        tap(e.findViewById(R.id.btnType));
        // A one-element array lets the lambda store the dialog it finds.
        Dialog[] shown = new Dialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only a showing dialog that contains wheels qualifies; if several match, the last
                // one in the list wins.
                if (dialog.isShowing() && !wheels(dialog).isEmpty()) shown[0] = dialog;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private static List<WheelView> wheels(Dialog dialog) {
        List<WheelView> wheels = new ArrayList<>();
        // Searching the decor view finds the wheels in tree order, so index 0 is the parent column
        // and index 1 is the child column.
        collect(dialog.getWindow().getDecorView(), WheelView.class, wheels);
        return wheels;
    }

    /** Home tab, knowledge tile. */
    private static KnowledgeActivity openKnowledge() throws Exception {
        MainActivity main = start(MainActivity.class);
        tap(main.findViewById(R.id.btnKnowledge));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowledgeActivity.class.getName(), intent.getComponent().getClassName());
        KnowledgeActivity k = start(KnowledgeActivity.class, intent);
        // The pager's adapter is set only once loading finishes, so returning earlier would leave
        // fragment() with nothing to read.
        waitUntil(() -> ((ViewPager) k.findViewById(R.id.viewPager)).getAdapter() != null);
        return k;
    }

    /** The details screen as its openers start it (number+place from lists, id+place from audits). */
    private static KnowledgeDetailsActivity openDetails(String number, String place, String id) {
        Bundle extras = new Bundle();
        // Only non-null keys are put, so the screen can tell the number path from the id path;
        // place is always set.
        if (number != null) extras.putString("number", number);
        if (id != null) extras.putString("id", id);
        extras.putString("place", place);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeDetailsActivity.class).putExtras(extras);
        return start(KnowledgeDetailsActivity.class, intent);
    }

    private static KnowledgeFragment fragment(KnowledgeActivity k, int index) {
        ViewPager pager = k.findViewById(R.id.viewPager);
        // The page is fetched through the adapter by position and then cast.
        return (KnowledgeFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static List<String> titles(KnowledgeFragment f) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's data rather than the views, so the result includes rows that have
        // not been laid out.
        for (KnowLedgeBeanEntity bean : f.getContentAdapter().getData()) out.add(bean.getTitle());
        return out;
    }

    private static void clickType(KnowledgeFragment f, int index) {
        item(f.requireView().findViewById(R.id.rcListType), index).findViewById(R.id.tvTypeName).performClick();
        // Idling runs the work the click posts, such as reloading the list for the chosen type.
        idle();
    }

    /** Title-bar menu, then one of its entries. */
    private static void menu(KnowledgeDetailsActivity d, int entry) throws Exception {
        tap(d.findViewById(R.id.btn_title_right));
        // The entry is clicked in the popup's content view, which the title-bar tap has just
        // shown.
        popup(d).findViewById(entry).performClick();
        idle();
    }

    private static View popup(KnowledgeDetailsActivity d) throws Exception {
        // Reflection on the private popupMore field; renaming the field makes getDeclaredField
        // throw NoSuchFieldException.
        Field field = KnowledgeDetailsActivity.class.getDeclaredField("popupMore");
        field.setAccessible(true);
        return ((PopupMore) field.get(d)).getContentView();
    }

    /** Pulls the list up past its end. */
    private static void loadMore(SmartRefreshLayout refresh) {
        refresh.autoLoadMore();
        // Moving the main looper two seconds ahead lets the load-more request and its delayed
        // callbacks complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void tapPlain(View view) {
        // A bare click followed by idle, with no extra waiting.
        view.performClick();
        idle();
    }




    /** The texts a list shows, its rows bound. */
    private static List<String> texts(View view) {
        // Lays out a RecyclerView first so that its rows are bound and their TextViews exist.
        if (view instanceof RecyclerView) layOut((RecyclerView) view);
        List<TextView> found = new ArrayList<>();
        collect(view, TextView.class, found);
        List<String> out = new ArrayList<>();
        // Empty TextViews are skipped, so blank labels never appear in the result.
        for (TextView t : found) if (t.getText().length() > 0) out.add(t.getText().toString());
        return out;
    }

    private static <T> void collect(View view, Class<T> cls, List<T> out) {
        // The root itself can match; children are then visited depth-first in child order.
        if (cls.isInstance(view)) out.add(cls.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), cls, out);
        }
    }
}
