/*
 * Robolectric tests for the file features as an attorney account sees them: attaching files to an
 * order, picking pictures for feedback, previewing and downloading, sharing through the file
 * provider, and listing downloads. Before each test, logIn stores a server-issued token and clears
 * toasts. Screens are started with intents, and results are read from adapters, dialogs, toasts,
 * the server's tables and files under the app's external Downloads directory. The preview screen
 * embeds a TbsReaderView, replaced here by a shadow so the screen can be built. menu reaches the
 * preview's title popup by reflection.
 */
package com.zennedor.fglawstaff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.myapplibrary.selectimage.SelectedImgAdapter;
import com.common.myapplibrary.update.update_app.view.NumberProgressBar;
import com.common.myapplibrary.utils.SharedPreferencesUtils;
import cc.shinichi.library.view.ImagePreviewActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.TbsReaderView;
import com.zennedor.fglawstaff.activity.FileManagerActivity;
import com.zennedor.fglawstaff.activity.FilePreviewActivity;
import com.zennedor.fglawstaff.activity.group.FinishOrderActivity;
import com.zennedor.fglawstaff.activity.home.FeedBackActivity;
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity;
import com.zennedor.fglawstaff.entity.AffixBean;
import com.zennedor.fglawstaff.utils.FileShareUtils;
import com.zennedor.fglawstaff.utils.OssUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Files: J1 preview, J2 download, J3 share, J4 attachment upload, J5 pictures, J7 downloaded files.
 * Tencent's TbsReaderView refuses to be made without its X5 core, which it downloads at run time;
 * here it is an empty view that opens nothing, so the preview screen's own code can run.
 */
@Config(shadows = FileJobsTest.ShadowTbsReaderView.class)
public class FileJobsTest extends AppTestBase {

    /**
     * Replaces the constructor and preOpen, so no reader core is needed. preOpen returning false
     * means the viewer reports that it cannot open the file. onStop does nothing, so closing the
     * screen calls nothing on the view.
     */
    @Implements(TbsReaderView.class)
    public static class ShadowTbsReaderView extends org.robolectric.shadows.ShadowViewGroup {
        @Implementation
        protected void __constructor__(Context context, TbsReaderView.ReaderCallback callback) {
        }

        @Implementation
        protected boolean preOpen(String extension, boolean fromLocal) {
            return false;
        }

        @Implementation
        protected void onStop() {
        }
    }

    /**
     * The attorney's phone number, used as the account that the test server issues a token for.
     */
    private static final String ATTORNEY = "13800000002";

    @Before
    public void logIn() throws Exception {
        SharedPreferencesUtils.setParam("token", server.issueToken(ATTORNEY));
        ShadowToast.reset();
    }

    @Test
    public void attachmentIsPickedUploadedAndListed() throws Exception {
        // The upload needs the object-store client, so the test waits for ossReady before picking.
        FinishOrderActivity screen = start(FinishOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinishOrderActivity.class).putExtra("id", "wo001"));
        waitUntil(AppTestBase::ossReady);
        tap(screen.findViewById(R.id.btnChoice));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        byte[] text = "诉讼请求：返还货款".getBytes(StandardCharsets.UTF_8);
        File file = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "起诉状.txt"), text);
        // Sending the file URI back as the picker's result starts the upload. A progress dialog
        // titled as uploading shows first, then the success toast.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("文件上传中...", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.common.myapplibrary.R.id.tvTitle)).getText().toString());
        assertEquals("上传成功", awaitToast());

        AffixBean row = screen.getFileAdapter().getData().get(0);
        assertEquals("起诉状.txt", row.getNickname());
        assertEquals("", row.getTemplate());
        // The stored address is the server root plus android/, 32 lowercase hex characters and the
        // picked file's extension, so the object name does not come from the file name. Fetching
        // it must return the bytes written.
        assertTrue(row.getAddress(), row.getAddress().matches(java.util.regex.Pattern.quote(server.apiRoot()) + "android/[0-9a-f]{32}\\.txt"));
        assertArrayEquals(text, fetch(row.getAddress()));
        View item = item(screen.findViewById(R.id.rcListFile), 0);
        assertEquals("起诉状.txt", ((TextView) item.findViewById(R.id.tvFileName)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.btnMobanType).getVisibility());

        // a row rebound to another file shows that file's template, not the one picked before
        File second = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "证据.txt"), text);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
        waitUntil(() -> screen.getFileAdapter().getItemCount() == 2);
        View first = item(screen.findViewById(R.id.rcListFile), 0);
        tap(first.findViewById(R.id.btnMobanType));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((com.contrarywind.view.WheelView) picker.findViewById(R.id.options1)).setCurrentItem(1);
        picker.findViewById(R.id.select).performClick();
        assertEquals("网络模板", row.getTemplate());
        tap(first.findViewById(R.id.btnRemove));
        View rebound = item(screen.findViewById(R.id.rcListFile), 0);
        assertEquals("证据.txt", ((TextView) rebound.findViewById(R.id.tvFileName)).getText().toString());
        assertEquals("选择模板类型>", ((TextView) rebound.findViewById(R.id.btnMobanType)).getText().toString());
    }

    @Test
    public void pickedFileWithoutPathIsRefused() throws Exception {
        FinishOrderActivity screen = start(FinishOrderActivity.class);
        tap(screen.findViewById(R.id.btnChoice));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // An https URI has no local file path, so the screen toasts and adds no row.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("https://host.invalid/a.pdf")));
        assertEquals("文件路径获取失败", awaitToast());
        assertEquals(0, screen.getFileAdapter().getItemCount());
    }

    @Test
    public void picturesArePickedPreviewedRemovedAndUploaded() throws Exception {
        FeedBackActivity screen = start(FeedBackActivity.class);
        waitUntil(AppTestBase::ossReady);
        RecyclerView grid = screen.findViewById(R.id.recList);
        SelectedImgAdapter adapter = (SelectedImgAdapter) grid.getAdapter();
        File[] images = new File[3];
        for (int i = 0; i < 3; i++) {
            images[i] = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png"), new byte[] {(byte) i, 9, 9});
        }
        // With nothing picked, position 0 is the add slot. It opens the picture picker, which
        // allows 9.
        tap(item(grid, 0).findViewById(com.common.myapplibrary.R.id.layout));
        assertTrue(nextStarted(screen).startsWith("com.luck.picture.lib."));
        assertEquals(9, PictureSelectionConfig.getInstance().maxSelectNum);
        pickImages(images);
        // Three pictures plus the add slot, which moves to the end, give 4 items.
        assertEquals(4, adapter.getItemCount());

        // Item 1 is the second picture, so the preview opens at index 1 over all 3 picked paths.
        tap(item(grid, 1).findViewById(com.common.myapplibrary.R.id.layout));
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals("cc.shinichi.library.view.ImagePreviewActivity", preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra(ImagePreviewActivity.EXTRA_INDEX, -1));
        assertEquals(3, preview.getStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES).size());
        // Removing item 2 removes the third picture. The add slot moves to position 2, and opening
        // the picker from it allows 7, that is 9 minus the 2 kept.
        tap(item(grid, 2).findViewById(com.common.myapplibrary.R.id.btnDel));
        assertEquals(Arrays.asList(images[0].getPath(), images[1].getPath()), adapter.getUrlData());
        tap(item(grid, 2).findViewById(com.common.myapplibrary.R.id.layout));
        assertEquals(7, PictureSelectionConfig.getInstance().maxSelectNum);

        ((EditText) screen.findViewById(R.id.etInput)).setText("上传附件偶尔失败");
        tap(screen.findViewById(R.id.btnSubmit));
        waitUntil(screen::isFinishing);
        assertEquals("提交成功", awaitToast());
        // The feedback row's imgs field is a comma-joined list of the uploaded urls. Each must lie
        // under the server's android/ path.
        String[] urls = feedback("上传附件偶尔失败").get("imgs").toString().split(",");
        assertEquals(2, urls.length);
        List<byte[]> got = new ArrayList<>();
        for (String url : urls) {
            assertTrue(url, url.startsWith(server.apiRoot() + "android/"));
            got.add(fetch(url));
        }
        // Sorting by each file's first byte (0 or 1) makes the check independent of the order of
        // the urls.
        got.sort((a, b) -> a[0] - b[0]);
        assertArrayEquals(new byte[] {0, 9, 9}, got.get(0));
        assertArrayEquals(new byte[] {1, 9, 9}, got.get(1));
    }

    @Test
    public void anyFailedPictureShowsItsToastAndSendsNothing() throws Exception {
        FeedBackActivity screen = start(FeedBackActivity.class);
        waitUntil(AppTestBase::ossReady);
        // One real file and one that was never written, so one of the two uploads fails.
        File good = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png"), new byte[] {1});
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        tap(item(screen.findViewById(R.id.recList), 0).findViewById(com.common.myapplibrary.R.id.layout));
        pickImages(good, gone);
        ((EditText) screen.findViewById(R.id.etInput)).setText("图片丢了");
        tap(screen.findViewById(R.id.btnSubmit));
        assertEquals("图片上传失败", awaitToast());
        // The pause and idle let any late callback run, so the checks show that the screen stayed
        // open and no feedback row with this text was stored.
        Thread.sleep(300);
        idle();
        assertFalse(screen.isFinishing());
        for (Map<String, Object> row : server.table("feedback")) {
            assertFalse("图片丢了".equals(row.get("content")));
        }
    }

    @Test
    public void previewNamesTheFileFromItsNameUrlOrContentTypeAndOpensLocalCopies() throws Exception {
        // The name has no extension, so the one in the url (.txt) is used for the saved file.
        String url = OssUtils.getObjectRoot() + "android/wo001_debt_list.txt";
        start(FilePreviewActivity.class, preview(url, "债权清单"));
        waitUntil(() -> new File(downloads(), "债权清单.txt").exists());
        idle();
        // neither name nor URL has an extension: the object store's content type (HeadObject) gives it
        String scan = OssUtils.getObjectRoot() + "android/chat_scan";
        start(FilePreviewActivity.class, preview(scan, "起诉状扫描件"));
        File pdf = new File(downloads(), "起诉状扫描件.pdf");
        waitUntil(() -> pdf.exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(fetch(scan), java.nio.file.Files.readAllBytes(pdf.toPath()));
        // already downloaded: opened as it is, nothing fetched again
        start(FilePreviewActivity.class, preview(url, "债权清单.txt"));
        idle();
        assertFalse(new File(downloads(), "债权清单(1).txt").exists());
        // the menu asks for the download before a share
        FilePreviewActivity other = start(FilePreviewActivity.class, preview(server.apiRoot() + "android/none.doc", "未下载.doc"));
        assertEquals("下载取消", awaitToast());
        ShadowToast.reset();
        menu(other, R.id.btnShare).performClick();
        assertEquals("请下载文件再分享", awaitToast());
    }

    @Test
    public void downloadSavesUnderDownloadsAndTheMenuSavesAnotherCopy() throws Exception {
        FilePreviewActivity screen = start(FilePreviewActivity.class,
                preview(OssUtils.getObjectRoot() + "android/wo001_debt_list.txt", "债权清单.txt"));
        // The latest dialog at start is the download progress. After the download it is still the
        // latest, so no other dialog was shown, and its bar stands at 100.
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberProgressBar progress = dialog.findViewById(R.id.progressView);
        File first = new File(downloads(), "债权清单.txt");
        waitUntil(() -> first.exists() && !dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog()); // the preview's own download asks nothing
        assertEquals(100, progress.getProgress());
        byte[] seed = fetch(OssUtils.getObjectRoot() + "android/wo001_debt_list.txt");
        assertArrayEquals(seed, java.nio.file.Files.readAllBytes(first.toPath()));

        // The menu's download does not overwrite the first file: it saves a second copy with "(1)"
        // before the extension.
        menu(screen, R.id.btnDownload).performClick();
        assertEquals("下载成功！", awaitToast());
        assertArrayEquals(seed, java.nio.file.Files.readAllBytes(new File(downloads(), "债权清单(1).txt").toPath()));
    }

    @Test
    public void downloadNeedsAUrlAndClosingTheDialogCancelsIt() throws Exception {
        // An empty url stops at a toast before any request.
        start(FilePreviewActivity.class, preview("", "空链接.pdf"));
        assertEquals("下载链接为空", awaitToast());

        // A local server on a free port announces 1 MiB (1 << 20 bytes) but sends only 4096 bytes,
        // then holds the response open on the latch for up to 10 seconds. This keeps the download
        // in progress while the dialog is closed.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch release = new CountDownLatch(1);
        slow.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 1 << 20);
            OutputStream os = ex.getResponseBody();
            os.write(new byte[4096]);
            os.flush();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // ends the answer
            }
            ex.close();
        });
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        try {
            ShadowToast.reset();
            start(FilePreviewActivity.class, preview("http://127.0.0.1:" + slow.getAddress().getPort() + "/big.pdf", "案卷.pdf"));
            File file = new File(downloads(), "案卷.pdf");
            waitUntil(file::exists);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btnClose).performClick();
            // Closing the dialog must stop the transfer and delete the partial file. The pause and
            // idle then show that no toast follows.
            waitUntil(() -> !file.exists());
            assertFalse(dialog.isShowing());
            Thread.sleep(200);
            idle();
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            // Releasing the latch ends the held response so the server can stop without waiting.
            release.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void shareSendsTheDownloadedFileThroughTheFileProvider() throws Exception {
        byte[] text = "借款合同".getBytes(StandardCharsets.UTF_8);
        // The file is written into Downloads beforehand, so share finds it with no download.
        write(new File(downloads(), "借款合同.txt"), text);
        FilePreviewActivity screen = start(FilePreviewActivity.class, preview(server.apiRoot() + "android/x.txt", "借款合同.txt"));
        menu(screen, R.id.btnShare).performClick();
        // With no matching app installed, share only toasts.
        assertEquals("没有可分享的应用", awaitToast());

        // the one app it is pinned to, installed with its share filter
        ComponentName target = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        packages.addIntentFilterForActivity(target, filter);
        menu(screen, R.id.btnShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND of type text/plain. Its stream is a URI of the app's
        // file provider with a download path and the URL-encoded file name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zennedor.fglawstaff.myfileprovider/download/" + Uri.encode("借款合同.txt"), uri.toString());
        // the provider maps it back to the downloaded file
        try (android.database.Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("借款合同.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(text.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void downloadOffersTheFolderWhichListsEveryDownloadedFileAndSharesOne() throws Exception {
        // A file in a subfolder of Downloads, which the file list must show next to the file
        // downloaded here.
        write(new File(downloads(), "照片/现场.png"), new byte[10]);
        OrderDetailsActivity details = start(OrderDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("id", "wo002"));
        RecyclerView steps = details.findViewById(R.id.recRecord);
        // The order's history shows 4 steps. Step 1's look-file link opens a dialog whose first
        // row has a download button.
        waitUntil(() -> steps.getAdapter().getItemCount() == 4);
        tap(item(steps, 1).findViewById(R.id.tvLookFile));
        tap(item(ShadowDialog.getLatestDialog().findViewById(R.id.rec), 0).findViewById(R.id.btnDownload));
        // The toast gives the save location. The confirm dialog that follows opens
        // FileManagerActivity, which is started here from the queued intent.
        assertTrue(awaitToast().startsWith("文件已成功保存至"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("下载成功是否打开对应文件夹？", ((TextView) ask.findViewById(R.id.tv_dialog_title)).getText().toString());
        tap(ask.findViewById(R.id.btn_confirm));
        FileManagerActivity screen = start(FileManagerActivity.class, shadowOf(details).getNextStartedActivity());
        RecyclerView list = screen.findViewById(R.id.list);
        // Two rows: the subfolder's picture and the downloaded text file, in an order the loop
        // does not depend on. The size reads as the byte count plus "B", and the icon follows the
        // extension.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        idle();
        for (int i = 0; i < 2; i++) {
            View row = item(list, i);
            String name = ((TextView) row.findViewById(R.id.tvFileName)).getText().toString();
            String size = ((TextView) row.findViewById(R.id.tvFileSize)).getText().toString();
            int icon = shadowOf(((ImageView) row.findViewById(R.id.ivFileIcon)).getDrawable()).getCreatedFromResId();
            if ("审查意见.txt".equals(name)) {
                assertEquals(new File(downloads(), name).length() + "B", size);
                assertEquals(R.drawable.file_ic_txt, icon);
                // the row shares its own file (J3); here it has gone meanwhile
                new File(downloads(), name).delete();
                tap(row.findViewById(R.id.btnShare));
            } else {
                assertEquals("现场.png", name);
                assertEquals("10B", size);
                assertEquals(R.drawable.file_ic_image, icon);
            }
        }
        assertEquals("分享文件不存在！", awaitToast());
    }

    private static File downloads() {
        // The app's external Downloads directory, where the preview saves and the file list reads.
        return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    private static Intent preview(String url, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class).putExtra("url", url).putExtra("name", name);
    }

    /** A view of the title menu (PopupFileMore). */
    private static View menu(FilePreviewActivity screen, int id) throws Exception {
        // Reads the private field popupFileMore. A rename of that field breaks the share and
        // menu-download steps.
        Field f = FilePreviewActivity.class.getDeclaredField("popupFileMore");
        f.setAccessible(true);
        return ((razerdp.basepopup.BasePopupWindow) f.get(screen)).findViewById(id);
    }


    private static Map<String, Object> feedback(String content) {
        // The feedback row whose content column matches, looked up in the server's feedback table.
        return row("feedback", "content", content);
    }



}
