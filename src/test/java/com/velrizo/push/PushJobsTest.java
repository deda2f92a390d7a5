/*
 * Robolectric tests that drive the push and notification paths end to end against the local
 * TestServer. Other accounts act on the server through raw authenticated HTTP posts. The server
 * messages those posts create are read back and handed to the Getui receiver or
 * ThirdPartyPushManager as push payloads. Each test then polls the shadowed NotificationManager
 * for a notification with an exact text. Further tests cover the app's own PushService connection,
 * the static network-listener registry, and the launch log and crash-reporting user sent after
 * login.
 */
package com.velrizo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velrizo.ZXApplication;
import com.velrizo.base.network.NetworkChangedBroadcastReceiver;
import com.velrizo.base.network.NetworkChangedListener;
import com.velrizo.base.push.GetuiPushReceiver;
import com.velrizo.base.push.ThirdPartyPushManager;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.detail.Fixture;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivity;
import com.velrizo.message.ZXNotificationManager;
import com.velrizo.message.broadcast.FriendOperationBroadcastReceiver;
import com.velrizo.models.MessageEntity;
import com.velrizo.server.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.fabric.sdk.android.Fabric;

/** Push channels, message notifications, network changes, usage logs. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Set fresh in setUp before each test; notifications is read through its Robolectric shadow to
     * see everything posted.
     */
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // The server is started before the application is initialized; post calls start() again
        // only to read the URL from the value it returns.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        ZXApplication.getInstance().initialize();
    }

    /** What another account's app sends to the server, with that account's token. */
    private static JSONObject post(JSONObject account, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start().getUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // optString yields an empty string if the account has no token field, and the header is
        // still sent.
        c.setRequestProperty("Authorization", "Token " + account.optString("token"));
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // A reply that is not a JSON object, an empty body included, becomes an empty object, so
        // callers' optLong then reads 0.
        return answer.startsWith("{") ? new JSONObject(answer) : new JSONObject();
    }

    /** The newest server message of {@code type} for {@code user}: the payload a push carries. */
    private static JSONObject message(Fixture f, JSONObject user, int type) {
        // The loop keeps overwriting hit, so the last match in the server's list order wins. For
        // types [0, 1, 0] and type 0, the third entry is returned.
        JSONObject hit = null;
        for (JSONObject m : f.server.messagesFor(Fixture.id(user))) {
            if (m.optInt("type") == type) {
                hit = m;
            }
        }
        assertNotNull("no message of type " + type, hit);
        return hit;
    }

    /**
     * Polls until some notification's EXTRA_TEXT equals text exactly. The one-element array is a
     * mutable holder the lambda can write to. If several match, the last one scanned is returned.
     */
    private Notification awaitNotification(String text) {
        final Notification[] found = {null};
        TestServer.await(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                // String.valueOf turns a missing text into "null", so notifications without text
                // never match an ordinary expected string.
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void publishComment(Fixture f, JSONObject author) throws Exception {
        // The conversation for the event (uid plus original_time) is requested first, and its id
        // is needed to publish. A reply without conversation_id makes optLong send 0.
        JSONObject conv = post(author, "/feeds/conversation",
                new JSONObject().put("uid", f.event.uid).put("original_time", f.event.originalTime));
        post(author, "/feeds/publish", new JSONObject().put("conversation_id", conv.optLong("conversation_id"))
                .put("feed", new JSONObject().put("type", 0).put("content", "See you there")));
    }

    /** A Getui payload (friend request) is synced and notified with "接受"; accepting reaches the server and the applicant is told. */
    @Test
    public void getuiFriendRequestNotifiedAndAccepted() throws Exception {
        Fixture f = new Fixture();
        JSONObject ann = f.register("Ann");
        JSONObject bob = f.register("Bob");
        f.login(bob);
        // The push service is off, so the notification below can only come from the Getui receiver
        // path.
        assertFalse(PushService.isStarted());
        post(ann, "/friends/apply", new JSONObject().put("uid", Fixture.id(bob)));

        Intent getui = new Intent().putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1")
                .putExtra("payload", message(f, bob, 0).toString().getBytes(StandardCharsets.UTF_8));
        new GetuiPushReceiver().onReceive(app, getui);
        Notification request = awaitNotification("Ann申请加你为联系人");
        assertEquals(1, request.actions.length);
        assertEquals("接受", request.actions[0].title.toString());

        // The saved intent is what the action's PendingIntent would send. The test invokes the
        // receiver with it directly instead of firing it.
        Intent accept = shadowOf(request.actions[0].actionIntent).getSavedIntent();
        assertEquals(FriendOperationBroadcastReceiver.class.getName(), accept.getComponent().getClassName());
        new FriendOperationBroadcastReceiver().onReceive(app, accept);
        // Done once the acceptance has produced any server message for Ann.
        TestServer.await(() -> !f.server.messagesFor(Fixture.id(ann)).isEmpty());

        f.login(ann);
        // handlePayload takes the payload as a string, unlike the Getui receiver's byte extra.
        ThirdPartyPushManager.handlePayload(app, message(f, ann, 1).toString());
        awaitNotification("Bob成为了您的联系人");
    }

    /** A friend request handed to ZXNotificationManager is posted with the app's icon and name, naming the applicant. */
    @Test
    public void messageNotificationNamesItsSender() throws Exception {
        Fixture f = new Fixture();
        JSONObject ann = f.register("Ann");
        JSONObject bob = f.register("Bob");
        f.login(bob);
        post(ann, "/friends/apply", new JSONObject().put("uid", Fixture.id(bob)));
        MessageEntity request = new MessageEntity(message(f, bob, 0));
        ZXNotificationManager.showNotification(app, request);
        // The notification is looked up under the message id narrowed to int.
        Notification n = shadowOf(notifications).getNotification((int) request.getId());
        assertNotNull(n.getSmallIcon());
        assertEquals("Ann", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** The Getui payload of another account's invitation is synced and notified with decline, tentative and accept; its update and cancellation too. */
    @Test
    public void getuiInvitationNotified() throws Exception {
        Fixture f = Fixture.invitation("Board meeting");
        new GetuiPushReceiver().onReceive(app, new Intent().putExtra("action", 10001).putExtra("taskid", "t2")
                .putExtra("messageid", "m2").putExtra("payload", message(f, f.guest, 10).toString().getBytes(StandardCharsets.UTF_8)));
        Notification invite = awaitNotification("Owner邀请您加入日程：Board meeting");
        assertEquals(3, invite.actions.length);
        // the owner renames it: the update (type 16) is synced and notified with the new title
        JSONObject renamed = new JSONObject(f.server.events().event(f.event.uid, f.event.originalTime).toString()).put("title", "Board talk");
        post(f.owner, "/events/save", new JSONObject().put("event", renamed));
        ThirdPartyPushManager.handlePayload(app, message(f, f.guest, 16).toString());
        awaitNotification("Owner更新了日程：Board talk");
        // the owner deletes the event: the cancel payload carries the event, whose title is shown
        post(f.owner, "/events/delete", new JSONObject().put("uid", f.event.uid).put("original_time", f.event.originalTime));
        ThirdPartyPushManager.handlePayload(app, message(f, f.guest, 14).toString());
        awaitNotification("Owner取消了日程：Board talk");
    }

    /** A new comment on a shared event is notified; the tap opens the event's detail (discussion tab). */
    @Test
    public void commentNotificationOpensTheDiscussion() throws Exception {
        Fixture f = Fixture.invitation("Retro");
        // The guest accepts before the comment, so the comment's type-15 message for the guest is
        // then read.
        f.accept();
        publishComment(f, f.owner);
        ThirdPartyPushManager.handlePayload(app, message(f, f.guest, 15).toString());
        Notification n = awaitNotification("Owner发表了一条评论");

        // The tap leads to WelcomeActivity with the FEED jump type rather than straight to the
        // detail page.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(MainActivity.NotificationJumpType.FEED, tap.getSerializableExtra("intent_key_notification_jump_type"));
        // WelcomeActivity hands the extras on to MainActivity, which opens the event's discussion
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtras(tap)).setup().get();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** The app's own push connection brings a change made by another account (sync + broadcast) without a manual sync. */
    @Test
    public void ownPushConnectionSyncsNews() throws Exception {
        Fixture f = Fixture.invitation("Standup");
        f.accept();
        final String[] discussed = {null};
        // Captures the JSON string carried by the local "DiscussChangedNotification" broadcast.
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                discussed[0] = intent.getStringExtra("intent_extra_key_json_data");
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(r, new IntentFilter("DiscussChangedNotification"));
        ServiceController<PushService> service = Robolectric.buildService(PushService.class,
                new Intent().setAction(PushService.ACTION_START)).create().startCommand(0, 1);
        try {
            TestServer.await(PushService::isStarted);
            // No payload is handed over by hand here, so the broadcast can only arrive through the
            // service's own connection.
            publishComment(f, f.owner);
            TestServer.await(() -> discussed[0] != null);
            assertEquals(f.event.uid, new JSONObject(discussed[0]).optString("uid"));
        } finally {
            service.get().onStartCommand(new Intent().setAction(PushService.ACTION_STOP), 0, 2);
            LocalBroadcastManager.getInstance(app).unregisterReceiver(r);
        }
        assertFalse(PushService.isStarted());
    }

    /** A connectivity broadcast reaches the registered network listeners. */
    @Test
    public void networkChangeIsPassedOn() {
        final Intent[] got = {null};
        NetworkChangedListener listener = new NetworkChangedListener() {
            @Override
            public void onNetworkChanged(Context context, Intent intent) {
                got[0] = intent;
            }
        };
        // The listener registry is static, so removal in finally keeps this listener from
        // outliving the test.
        NetworkChangedBroadcastReceiver.addListener(listener);
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Draining the main looper delivers the broadcast before the assertions run.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(got[0]);
            assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, got[0].getAction());
        } finally {
            NetworkChangedBroadcastReceiver.removeListener(listener);
        }
    }

    /** On login MainActivity sends the launch log to the server and names the user to crash reporting. */
    @Test
    public void launchLogAndCrashReportingUser() {
        // Both hold after the app initialization done in setUp.
        assertTrue(Fabric.isInitialized());
        assertTrue(CrashUtils.isCrashlyticsEnabled());
        Fixture f = new Fixture();
        JSONObject kim = f.register("Kim");
        // MainActivity is already running when the login happens.
        Robolectric.buildActivity(MainActivity.class).setup();
        f.login(kim);
        TestServer.await(() -> {
            for (JSONObject log : f.server.getLogs()) {
                // A launch log is taken to be any log with this user's id and no type key.
                if (log.optLong("user_id") == Fixture.id(kim) && !log.has("type")) {
                    return true;
                }
            }
            return false;
        });
        boolean named = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            // The OR accumulates over every Crashlytics log item, so one matching message anywhere
            // is enough.
            named |= ("user identifier: " + Fixture.id(kim)).equals(item.msg);
        }
        assertTrue(named);
    }
}
