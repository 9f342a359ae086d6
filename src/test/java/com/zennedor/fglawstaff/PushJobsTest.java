/*
 * Checks that a push notification opens the right screen by going through the manifest. Each test
 * builds a notification whose JSON extras carry a "type" and an optional "params" id, delivers it,
 * and reads the next activity Robolectric recorded as started. open() finds the single
 * non-exported receiver declared for the JPush RECEIVE_MESSAGE action, creates it from its
 * declared class name and calls its tapped callback. assertOpened() then checks the target class,
 * the "id" extra and the new-task flag. Ids are taken from the test base's server tables, so the
 * routed ids match records the opened screen can load.
 */
package com.zennedor.fglawstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.common.myapplibrary.utils.SharedPreferencesUtils;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zennedor.fglawstaff.activity.LoginActivity;
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity;
import com.zennedor.fglawstaff.activity.home.ExamineActivity;
import com.zennedor.fglawstaff.activity.home.KnowledgeDetailsActivity;
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity;
import com.zennedor.fglawstaff.jpush.MyPushReceiver;
import com.zennedor.fglawstaff.jpush.PushService;
import com.zennedor.fglawstaff.jpush.XiaomiPushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.NotificationMessage;

/** K1: a tapped push notification opens the screen its type names; the push parts are declared. */
public class PushJobsTest extends AppTestBase {

    @Test
    public void tappedNotificationOpensTheScreenItsTypeNames() throws Exception {
        String contractId = server.table("contracts").get(0).get("id").toString();
        String orderId = server.table("orders").get(0).get("id").toString();
        String knowId = server.table("knowledge").get(0).get("id").toString();

        // The intent is kept because the contract screen is started from it further down.
        Intent contract = open("{\"type\":\"urge\",\"params\":\"" + contractId + "\"}");
        assertOpened(contract, ContractDetailsActivity.class, contractId);
        // "urge" and "assignPm" both lead to the contract details screen with the same id.
        assertOpened(open("{\"type\":\"assignPm\",\"params\":\"" + contractId + "\"}"), ContractDetailsActivity.class, contractId);
        // "workBack" and "workShift" both lead to the order details screen, with the order id as
        // the "id" extra.
        assertOpened(open("{\"type\":\"workBack\",\"params\":\"" + orderId + "\"}"), OrderDetailsActivity.class, orderId);
        assertOpened(open("{\"type\":\"workShift\",\"params\":\"" + orderId + "\"}"), OrderDetailsActivity.class, orderId);
        Intent know = open("{\"type\":\"audit_know\",\"params\":\"" + knowId + "\"}");
        assertOpened(know, KnowledgeDetailsActivity.class, knowId);
        // The knowledge screen is the only target here that gets a second extra, "place" set to
        // "store".
        assertEquals("store", know.getStringExtra("place"));
        // "audit_diy" needs no params; its intent carries no "id" extra, so getStringExtra gives
        // null and matches the expected null.
        assertOpened(open("{\"type\":\"audit_diy\"}"), ExamineActivity.class, null);
        // These types ignore any id and all land on the login screen.
        for (String type : new String[]{"complain", "joinTeam", "feedbackReply"}) {
            assertOpened(open("{\"type\":\"" + type + "\"}"), LoginActivity.class, null);
        }

        // the opened screen loads the record the notification names
        SharedPreferencesUtils.setParam("token", server.issueToken(PM));
        SharedPreferencesUtils.setParam("userType", "pm");
        // The screen gets exactly the intent the receiver built, so it reads the contract id from
        // that intent's "id" extra.
        ContractDetailsActivity details = start(ContractDetailsActivity.class, contract);
        TextView name = details.findViewById(R.id.tvName);
        // The name arrives from the server after the screen starts, so the test polls until the
        // text is non-empty instead of reading it at once.
        waitUntil(() -> name.getText().length() > 0);
        // The loaded name must equal the "conName" of the same first contract row whose id was
        // routed.
        assertEquals(server.table("contracts").get(0).get("conName"), name.getText().toString());
    }

    @Test
    public void emptyUnknownOrIdlessNotificationsOpenNothing() throws Exception {
        // Null and empty extras must be ignored without starting anything.
        assertNull(open(null));
        assertNull(open(""));
        // An unknown type opens nothing even with an id, and so does an id with no type.
        assertNull(open("{\"type\":\"somethingNew\",\"params\":\"1\"}"));
        assertNull(open("{\"params\":\"1\"}"));
        // Every type that routes to a record needs a non-empty "params": a missing or empty id
        // opens nothing. The types that need no id were covered by the first test.
        for (String type : new String[]{"urge", "assignPm", "workBack", "workShift", "audit_know"}) {
            assertNull(type, open("{\"type\":\"" + type + "\"}"));
            assertNull(type, open("{\"type\":\"" + type + "\",\"params\":\"\"}"));
        }
        // a notification that only arrives (not tapped) opens nothing either
        NotificationMessage arrived = new NotificationMessage();
        // The payload is one that would open a screen if tapped, so a null result shows that
        // arrival alone does not route.
        arrived.notificationExtras = "{\"type\":\"urge\",\"params\":\"1\"}";
        new MyPushReceiver().onNotifyMessageArrived(RuntimeEnvironment.getApplication(), arrived);
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pushServiceAndXiaomiReceiverAreDeclaredAndRun() {
        Application app = RuntimeEnvironment.getApplication();
        // Exactly one service in the app's package must answer the JPush user service action, and
        // it must be PushService.
        List<ResolveInfo> services = app.getPackageManager()
                .queryIntentServices(new Intent("cn.jiguang.user.service.action").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        assertEquals(PushService.class.getName(), services.get(0).serviceInfo.name);
        // The service must build and create under Robolectric, and onBind must return null.
        assertNull(Robolectric.buildService(PushService.class).create().get().onBind(new Intent()));

        // Each of the three Xiaomi actions must resolve to exactly one receiver in the package,
        // XiaomiPushMessageReceiver. It must be exported so that broadcasts from outside the app
        // can reach it.
        for (String action : new String[]{"com.xiaomi.mipush.RECEIVE_MESSAGE", "com.xiaomi.mipush.MESSAGE_ARRIVED", "com.xiaomi.mipush.ERROR"}) {
            List<ResolveInfo> receivers = app.getPackageManager()
                    .queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0);
            assertEquals(action, 1, receivers.size());
            assertEquals(XiaomiPushMessageReceiver.class.getName(), receivers.get(0).activityInfo.name);
            assertTrue(receivers.get(0).activityInfo.exported);
        }
        // A clicked Xiaomi message of type "urge" without an id must open nothing, the same rule
        // as for JPush.
        MiPushMessage clicked = new MiPushMessage();
        clicked.getExtra().put("type", "urge");
        new XiaomiPushMessageReceiver().onNotificationMessageClicked(app, clicked);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Delivers a tapped notification as JPush would: to the receiver the manifest declares for its
     * action and the app's package category, on the application context. Returns the screen started.
     */
    private static Intent open(String extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The category is the app's package name, so only a receiver declared with that category
        // matches.
        Intent broadcast = new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        // Exactly one matching receiver is required, and it must not be exported.
        assertEquals(1, receivers.size());
        assertFalse(receivers.get(0).activityInfo.exported);
        // The receiver is created from the manifest's class name, so the test follows the
        // declaration. The cast fails if anything other than MyPushReceiver is declared.
        MyPushReceiver receiver = (MyPushReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .asSubclass(BroadcastReceiver.class).getDeclaredConstructor().newInstance();
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = extras;
        // The tapped callback is called directly rather than by sending the broadcast.
        receiver.onNotifyMessageOpened(app, message);
        idle();
        // getNextStartedActivity gives null when nothing was started and removes what it returns,
        // so each call to open() sees only its own start.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpened(Intent intent, Class<?> screen, String id) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        // The flag is required because the start comes from the application context, not an
        // activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
