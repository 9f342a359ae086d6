/*
 * Checks how the app reacts when the network goes wrong: a session made stale by a second login,
 * an API host that refuses connections, and HTTP error codes from a gateway. Each test points the
 * client at a target, either the shared `server` or a URL in the "fglaw.api" system property. It
 * then triggers a request through an activity and waits for the outcome. Last, it reads which
 * activity the application asked to start next, through `nextStartedByApp`.
 */
package com.zennedor.fglawstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.common.myapplibrary.ErrorActivity;
import com.common.myapplibrary.network.MyObserver;
import com.common.myapplibrary.utils.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;
import com.zennedor.fglawstaff.activity.LoginActivity;
import com.zennedor.fglawstaff.activity.MainActivity;
import com.zennedor.fglawstaff.activity.WebActivity;
import com.zennedor.fglawstaff.entity.HomeInfoBeanEntity;
import com.zennedor.fglawstaff.http.HttpRequest;
import com.zennedor.fglawstaff.http.RetrofitUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** K2 (logged in elsewhere) and K3 (network failure). */
public class NetworkJobsTest extends AppTestBase {

    @Test
    public void loginElsewhereEndsThisSessionAtTheNextRequest() throws Exception {
        // The token is stored before `MainActivity` starts, so the request made below carries it.
        SharedPreferencesUtils.setParam("token", server.issueToken(PM));
        MainActivity main = start(MainActivity.class);
        // The assertions below need the earlier token to be rejected once a second one has been
        // issued.
        server.issueToken(PM); // the same account logs in on another device

        // A one-element array lets the anonymous observer hand its message back, since it can only
        // capture effectively final locals.
        String[] failure = new String[1];
        HttpRequest.INSTANCE.send(main, RetrofitUtils.getApiServer().getHomeInfo(), new MyObserver<HomeInfoBeanEntity>() {
            @Override
            public void onSuccess(HomeInfoBeanEntity data) {
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                failure[0] = errorMsg;
            }
        });
        // Polls until `onFailure` has run, then lets pending work settle so the logout steps are
        // done before the checks.
        waitUntil(() -> failure[0] != null);
        idle();
        assertEquals("登录信息已过期，请重新登录", failure[0]);
        // `getParam` falls back to "" here, so a cleared token and a removed key both read as
        // empty.
        assertEquals("", SharedPreferencesUtils.getParam("token", ""));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStartedByApp());
    }

    @Test
    public void unreachableServerShowsTheErrorScreen() throws Exception {
        int closedPort;
        // Binding port 0 takes a free ephemeral port. Closing it at once leaves a port with no
        // listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("fglaw.api", "http://127.0.0.1:" + closedPort + "/law-abiding/");
        WebActivity web = openPolicy();
        // The web screen finishes itself when its request fails to connect.
        waitUntil(web::isFinishing);
        assertEquals(ErrorActivity.class.getName(), nextStartedByApp());

        // Robolectric only records the start intent, so the error screen is launched by hand to
        // test its button.
        ErrorActivity error = start(ErrorActivity.class);
        error.findViewById(com.common.myapplibrary.R.id.tvTips).performClick();
        assertTrue(error.isFinishing());
    }

    @Test
    public void gatewayErrorShowsTheErrorScreenButOtherCodesDoNot() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads the status through this array, so the test can switch from 502 to 500
        // without restarting the server.
        int[] code = {502};
        gateway.createContext("/", exchange -> {
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(code[0], -1);
            exchange.close();
        });
        gateway.start();
        try {
            System.setProperty("fglaw.api", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/law-abiding/");
            WebActivity web = openPolicy();
            waitUntil(web::isFinishing);
            assertEquals(ErrorActivity.class.getName(), nextStartedByApp());

            code[0] = 500;
            ShadowToast.reset();
            WebActivity other = openPolicy();
            assertEquals("请检查网络连接", awaitToast());
            assertTrue(!other.isFinishing());
            // The ErrorActivity intent was already taken off the queue above, so null here means
            // the 500 started nothing.
            assertNull(nextStartedByApp());
        } finally {
            // This runs in `finally`, so the gateway is stopped even when an assertion fails.
            gateway.stop(0);
        }
    }

    /**
     * Opens the privacy-policy page. The network tests rely on this screen making a request when
     * it starts.
     */
    private static WebActivity openPolicy() {
        Bundle extras = new Bundle();
        extras.putString("title", "隐私政策");
        extras.putString("key", "员工端隐私政策");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtras(extras);
        return start(WebActivity.class, intent);
    }

    /**
     * `getNextStartedActivity` removes the intent it returns, so each call sees the next start, or
     * null once none is left.
     */
    private static String nextStartedByApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
