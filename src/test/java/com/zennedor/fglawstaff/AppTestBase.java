package com.zennedor.fglawstaff;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.common.myapplibrary.utils.FastDoubleClick;
import com.common.myapplibrary.utils.MD5Utils;
import com.common.myapplibrary.utils.SharedPreferencesUtils;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageStore;
import com.zennedor.fglawstaff.activity.LoginActivity;
import com.zennedor.fglawstaff.http.RetrofitUtils;
import com.zennedor.fglawstaff.utils.OssUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Runs the app in Robolectric against the server stand-in on a free loopback port: the setting
 * fglaw.api points RetrofitUtils at it. Each test starts from the seed data and no stored log-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Seed accounts of the server stand-in (stubs/server/seed.json). */
    protected static final String PM = "13800000001";
    protected static final String PM_PASSWORD = "pm123456";
    protected static final String LEGAL = "13800000003";

    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        server.reset();
        System.setProperty("fglaw.api", server.apiRoot());
        // RetrofitUtils keeps its service in a static; each test has a new application.
        Field service = RetrofitUtils.class.getDeclaredField("httpService");
        service.setAccessible(true);
        service.set(null, null);
        // FastDoubleClick keeps the last click in a static: a click of the previous test must not
        // swallow the first one of this test.
        Field clicked = FastDoubleClick.class.getDeclaredField("clicked");
        clicked.setAccessible(true);
        clicked.set(null, false);
        // OssUtils keeps its client in statics, and FileProvider its roots (this test's folders).
        for (String name : new String[] {"ossUtils", "ossClient", "mContext"}) {
            Field f = OssUtils.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Whether OssUtils has its client (it asks the server for STS credentials first). */
    protected static boolean ossReady() throws Exception {
        Field f = OssUtils.class.getDeclaredField("ossClient");
        f.setAccessible(true);
        return f.get(null) != null;
    }

    /** The first row of a server table whose field has the value. */
    protected static Map<String, Object> row(String table, String field, Object value) {
        for (Map<String, Object> row : server.table(table)) {
            if (value.equals(row.get(field))) return row;
        }
        throw new AssertionError("no " + table + " with " + field + "=" + value);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (requests finish on OkHttp's threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Clicks a view; first waits out the app's 500 ms double-click filter (FastDoubleClick). */
    protected static void tap(View view) throws InterruptedException {
        Thread.sleep(510);
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast and returns its text. */
    protected static String awaitToast() throws Exception {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** The next screen the activity started, or null. */
    protected static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lays a list out tall enough that every row is bound. */
    protected static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** Row i of a list, laid out. */
    protected static View item(RecyclerView list, int position) {
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Writes the file, with its folder. */
    protected static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The bytes a URL serves (the server stand-in's object store). */
    protected static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** What the picture selector hands back for these files (compressed copies, as it is set up). */
    protected static void pickImages(File... files) {
        List<LocalMedia> picked = new ArrayList<>();
        for (File file : files) {
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            media.setCompressed(true);
            media.setCompressPath(file.getPath());
            picked.add(media);
        }
        PictureSelectionConfig.listener.onResult(picked);
        idle();
    }

    /** Fills LoginActivity's form (agreement ticked). */
    protected static void fill(LoginActivity login, String account, String password) {
        ((CheckBox) login.findViewById(R.id.tvAgreement)).setChecked(true);
        ((EditText) login.findViewById(R.id.etInputNum)).setText(account);
        ((EditText) login.findViewById(R.id.etInputPsw)).setText(password);
    }

    /** logIn, then the IM login as LoginActivity makes it; waits until the IM cloud's messages are in. */
    protected static void logInWithIm(String account) throws Exception {
        logIn(account);
        String id = (String) row("staff", "account", account).get("id");
        NimUIKit.login(new LoginInfo(id, MD5Utils.MD5(id)), null);
        waitUntil(() -> !MessageStore.recentContacts().isEmpty());
    }

    /** A message the IM cloud keeps (a chatLogs row), sent now: to a team id, or to an account. */
    protected static void sent(String to, String from, String type, String bodyJson, String attach) {
        Map<String, Object> row = new HashMap<>();
        row.put("receiveId", to);
        row.put("sendId", from);
        row.put("type", type);
        row.put("bodyJson", bodyJson);
        row.put("attach", attach);
        row.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        server.insert("chatLogs", row);
    }

    /** Logs the seed account in as LoginActivity stores it (token and profile keys). */
    protected static void logIn(String account) {
        Map<String, Object> staff = row("staff", "account", account);
        SharedPreferencesUtils.setParam("token", server.issueToken(account));
        for (String key : new String[] {"id", "userType", "pmId", "nickname", "headImg"}) {
            SharedPreferencesUtils.setParam(key, Objects.toString(staff.get(key), ""));
        }
    }
}
