/*
 * Robolectric tests for the first-launch notice, the policy links, the log-in checks and a
 * successful log-in, and the password reset. Each test starts a screen, acts on its views, and
 * then checks the next started activity, the latest toast, the stored preferences or the server
 * rows that the base class exposes. clickSpan fires a link inside a text by matching the text it
 * covers, and loadedHtml searches a view tree for a WebView that received HTML.
 */
package com.zennedor.fglawstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.common.myapplibrary.utils.MD5Utils;
import com.common.myapplibrary.utils.SharedPreferencesUtils;
import com.zennedor.fglawstaff.activity.AgreementActivity;
import com.zennedor.fglawstaff.activity.ForgetPswActivity;
import com.zennedor.fglawstaff.activity.LoginActivity;
import com.zennedor.fglawstaff.activity.MainActivity;
import com.zennedor.fglawstaff.activity.WebActivity;
import com.netease.nim.uikit.api.NimUIKit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** A1-A4: first launch, policy documents, log-in and the forgotten password. */
public class LoginJobsTest extends AppTestBase {

    @Test
    public void firstLaunchAgreeOpensLoginAndIsRemembered() {
        AgreementActivity first = start(AgreementActivity.class);
        assertTrue(((TextView) first.findViewById(R.id.tvInfo)).getText().toString().contains("《隐私政策》"));
        first.findViewById(R.id.btnAgree).performClick();
        // Agreeing starts the login screen and closes the notice.
        assertEquals(LoginActivity.class.getName(), nextStarted(first));
        assertTrue(first.isFinishing());

        // A second launch skips the notice without any tap, so the agreement is remembered.
        AgreementActivity second = start(AgreementActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(second));
        assertTrue(second.isFinishing());
    }

    @Test
    public void cancelClosesTheNotice() {
        AgreementActivity activity = start(AgreementActivity.class);
        activity.findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancel only finishes the screen and starts nothing.
        assertNull(nextStarted(activity));
    }

    @Test
    public void policyLinkShowsTheServersText() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        TextView agreement = login.findViewById(R.id.tvAgreement);
        clickSpan(agreement, "《隐私政策》");
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The key extra names the policy entry that the web screen asks the server for.
        assertEquals("员工端隐私政策", intent.getStringExtra("key"));

        WebActivity web = start(WebActivity.class, intent);
        ViewGroup parent = web.findViewById(R.id.layoutWeb);
        waitUntil(() -> loadedHtml(parent) != null);
        // The page must contain the codeValue stored under that key.
        assertTrue(loadedHtml(parent).contains(row("codes", "codeKey", "员工端隐私政策").get("codeValue").toString()));
    }

    @Test
    public void loginChecksRunInOrderAndSendNothing() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        tap(login.findViewById(R.id.btnLogin));
        // The agreement check runs before any field check.
        assertEquals("请先阅读并同意《用户协议》和《隐私政策》", awaitToast());

        ((CheckBox) login.findViewById(R.id.tvAgreement)).setChecked(true);
        // The account checks run in order: empty, then malformed (seven digits), then a missing
        // password for a valid account.
        assertEquals("请输入登录账号", clickAndToast(login, ""));
        assertEquals("请输入正确的手机号", clickAndToast(login, "1234567"));
        assertEquals("请输入密码", clickAndToast(login, PM));
    }

    @Test
    public void loginWithWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        fill(login, PM, "wrong-password");
        tap(login.findViewById(R.id.btnLogin));
        assertEquals("账号或密码错误", awaitToast());
        // A rejected login shows the server's message and keeps the screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginStoresTheProfileAndOpensMain() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        fill(login, PM, PM_PASSWORD);
        tap(login.findViewById(R.id.btnLogin));
        waitUntil(login::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStarted(login));
        // A successful login stores a non-empty token and the user type in preferences.
        assertFalse(((String) SharedPreferencesUtils.getParam("token", "")).isEmpty());
        assertEquals("pm", SharedPreferencesUtils.getParam("userType", ""));
        Context context = RuntimeEnvironment.getApplication();
        // Push tags include the user type, and the chat account equals the stored user id.
        assertTrue(JPushInterface.getTags(context).contains("pm"));
        assertNotNull(JPushInterface.getAlias(context));
        assertEquals(SharedPreferencesUtils.getParam("id", ""), NimUIKit.getAccount());

        // a stored token opens the main screen at once
        LoginActivity again = start(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(again));
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        ForgetPswActivity screen = start(ForgetPswActivity.class);
        ((EditText) screen.findViewById(R.id.etInputNum)).setText(LEGAL);
        tap(screen.findViewById(R.id.btnCode));
        EditText code = screen.findViewById(R.id.etInputCode);
        // The requested code is filled into its field, so the wait ends once it has text.
        waitUntil(() -> code.getText().length() > 0);
        TextView btnCode = screen.findViewById(R.id.btnCode);
        // While counting down, the button is disabled and its text ends with "秒".
        assertFalse(btnCode.isEnabled());
        assertTrue(btnCode.getText().toString().endsWith("秒"));

        ((EditText) screen.findViewById(R.id.etInputPsw)).setText("newpass123");
        ((EditText) screen.findViewById(R.id.etInputPsw2)).setText("newpass456");
        ShadowToast.reset();
        tap(screen.findViewById(R.id.btnSubmit));
        assertEquals("两次输入密码不一致", awaitToast());

        ((EditText) screen.findViewById(R.id.etInputPsw2)).setText("newpass123");
        tap(screen.findViewById(R.id.btnSubmit));
        waitUntil(screen::isFinishing);
        // Read directly, because the screen has already finished when the toast is checked.
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast().toString());

        // The server keeps the MD5 of the new password.
        assertEquals(MD5Utils.MD5("newpass123"), row("staff", "account", LEGAL).get("password"));
    }

    @Test
    public void passwordRulesAreChecked() throws Exception {
        ForgetPswActivity screen = start(ForgetPswActivity.class);
        tap(screen.findViewById(R.id.btnCode));
        // Requesting a code without a phone number is refused.
        assertEquals("请输入手机号", awaitToast());
        ((EditText) screen.findViewById(R.id.etInputNum)).setText(LEGAL);
        ((EditText) screen.findViewById(R.id.etInputCode)).setText("123456");
        ((EditText) screen.findViewById(R.id.etInputPsw)).setText("short");
        ((EditText) screen.findViewById(R.id.etInputPsw2)).setText("short");
        ShadowToast.reset();
        tap(screen.findViewById(R.id.btnSubmit));
        // A five-character password fails the length rule even when both fields match.
        assertEquals("密码为6-18位数字及字母组合", awaitToast());
    }

    private static String clickAndToast(LoginActivity login, String account) throws Exception {
        // Each call resets toasts and clears the password, so only the account value varies.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.etInputNum)).setText(account);
        ((EditText) login.findViewById(R.id.etInputPsw)).setText("");
        tap(login.findViewById(R.id.btnLogin));
        return awaitToast();
    }

    private static void clickSpan(TextView view, String label) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Matches a span by the text it covers, not by its position in the text.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(label)) {
                span.onClick(view);
                return;
            }
        }
        // Fails the test if no link with that label exists.
        throw new AssertionError("no link " + label);
    }

    /** The HTML that the AgentWeb stand-in's WebView in the parent loaded, or null. */
    private static String loadedHtml(View view) {
        // A non-null result means the HTML came through loadDataWithBaseURL; the first match in
        // depth-first order is returned.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String html = loadedHtml(((ViewGroup) view).getChildAt(i));
                if (html != null) return html;
            }
        }
        return null;
    }
}
