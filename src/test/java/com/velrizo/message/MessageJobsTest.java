/*
 * Drives the Messages tab of MainActivity, and the pages it opens, through taps on a small
 * Robolectric screen, with two or three accounts registered on TestServer. Each test builds its
 * state through Fixture or the managers, opens a fresh tab, waits for a row's text, taps it, and
 * checks both what the screen shows and what the server recorded. The static helpers share one
 * waiting scheme. until advances the main looper's clock inside TestServer.await, settle also
 * waits for the HTTP executor to drain, and open taps text and builds the activity the tap
 * started. Several tests fill the DBThreadPool with blocked tasks and release them with a latch,
 * to replay a slow device.
 */
package com.velrizo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velrizo.AppStart;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.contact.ContactManager;
import com.velrizo.contact.ContactRequest;
import com.velrizo.detail.Fixture;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.main.MainActivity;
import com.velrizo.message.activity.IAChatActivity;
import com.velrizo.message.vm.IAChatActivityViewModel;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.sync.SyncCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The Messages tab of MainActivity, by touch, two or three accounts on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageJobsTest {

    /**
     * Each call builds a new MainActivity, so a later call shows what the current login's data
     * reloads to, not what an older screen kept. The trailing await with an always-true condition
     * gives the tab one pass before the caller looks at it.
     */
    public static MainActivity messagesTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.gotoMessageTab();
        TestServer.await(() -> true);
        return main;
    }

    /**
     * The decor view is the root that the Fixture lookups and count search from.
     */
    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Waits as a user looks on: frames pass (the lists lay out their changes) until {@code done} holds. */
    public static void until(java.util.function.BooleanSupplier done) {
        // Each poll moves the main looper's clock 100 ms ahead and runs the work that fell due
        // before testing done. How often it polls and how long it gives up after are
        // TestServer.await's rules.
        TestServer.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /**
     * Waits until the requests started so far have answered and what they sent on (syncs, list
     * reloads) has been shown, as a user waits for a page to settle before tapping.
     */
    public static void settle() {
        // The cast requires ApiClient's executor to be a ThreadPoolExecutor; any other executor
        // fails here with ClassCastException.
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) com.velrizo.http.ApiClient.getExecutor();
        // Quiet means that no request thread is busy and none is queued. A reply that starts a
        // further request keeps the condition false until that request ends too.
        until(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        // One more pass of frames after the last reply, so that UI work posted by the replies has
        // run before the caller looks.
        until(() -> true);
    }

    public static void waitFor(Activity a, String text) {
        until(() -> Fixture.findContaining(root(a), text) != null);
    }

    /** Taps a row or button and opens the page it starts. */
    public static Activity open(Activity a, String text) {
        Fixture.clickContaining(root(a), text);
        // peek leaves the intent in place for the next line. getNextStartedActivity then removes
        // it, so a later open sees only newer starts.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return Fixture.open(shadowOf(a).getNextStartedActivity());
    }

    private static int count(View v, String text) {
        // A view adds 1 only if it is a TextView, isShown holds for it and its ancestors, and its
        // text contains the given text. A row whose title and subtitle both contain "Retro" would
        // add 2, which is why the assertions that expect exactly 1 also catch a doubled label.
        int n = v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText().toString().contains(text) ? 1 : 0;
        // The instanceof test is part of the loop condition, so a view that is not a group runs
        // the loop zero times.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            n += count(((android.view.ViewGroup) v).getChildAt(i), text);
        }
        return n;
    }

    /** The owner saves one more event with the guest invited. */
    private static CalendarEventModel invite(Fixture f, String title) {
        CalendarEventModel e = new CalendarEventModel();
        e.title = title;
        // The end comes 3600 seconds after the start: 1900103600 − 1900100000 = 3600, a one-hour
        // event.
        e.startTime = 1900100000L;
        e.endTime = 1900103600L;
        CalendarAttendeeModel a = new CalendarAttendeeModel();
        // The guest's account id as attendee is what makes the saved event reach the guest as an
        // invitation.
        a.attendeeId = Fixture.id(f.guest);
        e.attendees.add(a);
        // A one-element array lets the anonymous callback set a flag that the waiting lambda
        // reads, because captured locals must be effectively final.
        final boolean[] saved = {false};
        CalendarEventModel stored = CalendarManager.getInstance().saveEvent(e, null, null, CalendarManager.OperationSpan.None,
                new SyncCallback() {
                    @Override
                    public void onCompleted() {
                        saved[0] = true;
                    }
                });
        // The sync callback must complete before returning, so the server already holds the event
        // when the test logs in as the guest. The returned model's uid and originalTime are what
        // later calls use to find the event.
        TestServer.await(() -> saved[0]);
        return stored;
    }

    @Test
    public void invitationAcceptedFromItsRowStaysAccepted() throws Exception {
        Fixture f = Fixture.invitation("Team lunch");
        MainActivity main = messagesTab();
        waitFor(main, "Team lunch");
        AppStart.screenshot(main, "messages-invitation-accepted.png");
        // The tap on the row's 接受 button is expected to start DetailActivity, which the next lines
        // wait for and check.
        Fixture.click(root(main), "接受");
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(DetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Status 1 is the server's value that this test expects after the acceptance.
        assertEquals(1, f.serverStatus(f.guest));
        // A newly built tab reloads from scratch, so this checks that the accepted row does not
        // come back, not just that it left the first screen.
        assertFalse(Fixture.showsText(root(messagesTab()), "Team lunch"));
    }

    @Test
    public void invitationRefusedFromItsRowLeavesTheList() throws Exception {
        Fixture f = Fixture.invitation("Board game");
        MainActivity main = messagesTab();
        waitFor(main, "Board game");
        Fixture.click(root(main), "拒绝");
        // The refusal only goes through after the confirm button of the latest dialog is tapped.
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        // First the server, then the live list, then settle and a second look. This catches a late
        // reload that puts the row back after it had gone.
        TestServer.await(() -> f.serverStatus(f.guest) == 2);
        until(() -> !Fixture.showsText(root(main), "Board game"));
        settle();
        assertFalse(Fixture.showsText(root(main), "Board game"));
    }

    /** Two updates of an accepted event fold into one row; "我知道了" handles each, on the server and for good. */
    @Test
    public void acknowledgedUpdatesStayHandled() throws Exception {
        Fixture f = Fixture.invitation("Lunch");
        f.accept();
        f.login(f.owner);
        for (int i = 0; i < 2; i++) {
            CalendarEventModel e = f.local();
            // Each pass moves the start and end another hour, so after two passes the event sits
            // two hours later than the one the guest accepted.
            e.startTime += 3600;
            e.endTime += 3600;
            final boolean[] saved = {false};
            CalendarManager.getInstance().saveEvent(e, f.local(), null, CalendarManager.OperationSpan.AllEvents,
                    new SyncCallback() {
                        @Override
                        public void onCompleted() {
                            saved[0] = true;
                        }
                    });
            TestServer.await(() -> saved[0]);
        }
        f.login(f.guest);
        MainActivity main = messagesTab();
        waitFor(main, "我知道了");
        AppStart.screenshot(main, "update.png");
        // Tapped twice, once for each of the two updates. The wait below is what ends when no 我知道了
        // is left.
        Fixture.click(root(main), "我知道了");
        Fixture.click(root(main), "我知道了");
        until(() -> !Fixture.showsText(root(main), "我知道了"));
        // Exactly two type-16 messages with status 2 for the guest means that each update was
        // marked on the server, not only the one the row showed.
        TestServer.await(() -> f.server.messagesFor(Fixture.id(f.guest)).stream()
                .filter(m -> m.optInt("type") == 16 && m.optInt("status") == 2).count() == 2);
        // A full sync followed by a fresh tab shows that the handled state holds after the local
        // data is reloaded.
        Fixture.sync();
        assertFalse(Fixture.showsText(root(messagesTab()), "我知道了"));
    }

    /** Two acceptances reach the owner as two notifications; the 通知 row names the latest (sender, event) and lists each once. */
    @Test
    public void notificationsAreListedOnce() throws Exception {
        Fixture f = Fixture.invitation("Dinner");
        f.login(f.owner);
        // The owner invites the guest to a second event. The returned model's uid and originalTime
        // let the later acceptance find it through getEventByKey.
        CalendarEventModel supper = invite(f, "Supper");
        f.accept();
        Reply r = new Reply();
        CalendarManager.getInstance().acceptEvent(CalendarManager.getInstance().getEventByKey(supper.uid, supper.originalTime), r);
        // Blocks until the acceptance of Supper has its reply, so both acceptances exist before
        // the owner looks.
        r.await();
        f.login(f.owner);
        MainActivity main = messagesTab();
        waitFor(main, "通知");
        AppStart.screenshot(main, "messages-notifications-row.png");
        // The row text names the later acceptance, Supper, not Dinner.
        assertTrue(Fixture.showsText(root(main), "Guest 加入了日程 #Supper#"));
        BaseListActivity list = (BaseListActivity) open(main, "通知");
        waitFor(list, "Supper");
        AppStart.screenshot(list, "notifications.png");
        // One row per event in the notification list: neither acceptance is listed twice.
        assertEquals(1, count(root(list), "Dinner"));
        assertEquals(1, count(root(list), "Supper"));
    }

    /** "待定" on an invitation holds it tentative: the server knows, and the 待定日程 list shows it once, titled. */
    @Test
    public void tentativeInvitationIsListedUnderPending() throws Exception {
        Fixture f = Fixture.invitation("Retro");
        MainActivity main = messagesTab();
        waitFor(main, "Retro");
        Fixture.click(root(main), "待定");
        // Status 4 is the server value this test expects after 待定.
        TestServer.await(() -> f.serverStatus(f.guest) == 4);
        // the live list trades the invitation's row for the 待定日程 row
        until(() -> Fixture.showsText(root(main), "待定日程") && !Fixture.showsText(root(main), "拒绝"));
        settle();
        BaseListActivity list = (BaseListActivity) open(main, "待定日程");
        waitFor(list, "Retro");
        AppStart.screenshot(list, "pending.png");
        assertEquals(1, count(root(list), "Retro"));
        // a slow phone: the list's own reload (on the busy DBThreadPool) answers after the accepted row has gone
        java.util.concurrent.CountDownLatch slowDb = new java.util.concurrent.CountDownLatch(1);
        // Five tasks each hold a DBThreadPool thread for up to 30 seconds, until slowDb opens.
        // While the pool's threads are taken, the list's own database reload queues behind them.
        for (int i = 0; i < 5; i++) {
            com.velrizo.calendar.utils.DBThreadPool.getInstance().submit(() -> slowDb.await(30, java.util.concurrent.TimeUnit.SECONDS));
        }
        Fixture.click(root(list), "接受");
        TestServer.await(() -> f.serverStatus(f.guest) == 1);
        // The accepted row must leave the live list while the reload is still blocked. Only
        // afterwards does countDown let the reload answer, and it must not bring the row back.
        until(() -> !Fixture.showsText(root(list), "Retro"));
        slowDb.countDown();
        // the emptied list's hint is centred in it, as the app's other empty hints
        waitFor(list, "没有待定消息哟");
        AppStart.screenshot(list, "pending-empty.png");
        android.widget.TextView hint = (android.widget.TextView) Fixture.find(root(list), "没有待定消息哟");
        // Fixture.centre's first value minus half the width gives the hint's left edge. Adding the
        // left padding and the first line's offset gives where the text starts, and half the line
        // width gives its middle. The screen is 360dp at xhdpi, a 720 px root, so the text's
        // middle must fall at 360 ± 2 px.
        assertEquals(root(list).getWidth() / 2f, Fixture.centre(hint)[0] - hint.getWidth() / 2f + hint.getTotalPaddingLeft()
                + hint.getLayout().getLineLeft(0) + hint.getLayout().getLineWidth(0) / 2, 2);

        // the guest's reply (type 17) is no invitation of the owner's: her 待定日程 stays empty
        f.login(f.owner);
        // A fresh tab under the owner's login, reading the owner's own messages.
        MainActivity owner = messagesTab();
        waitFor(owner, "通知");
        AppStart.screenshot(owner, "owner.png");
        assertFalse(Fixture.showsText(root(owner), "待定日程"));
    }

    /** The 待定日程 list, emptied by an accept, shows the next invitation held tentative from its notification. */
    @Test
    public void emptiedPendingListShowsTheNextTentativeInvitation() throws Exception {
        Fixture f = Fixture.invitation("Retro");
        f.login(f.owner);
        CalendarEventModel quiz = invite(f, "Quiz");
        f.login(f.guest);
        // The guest holds Retro tentative through the notification path, without tapping any row.
        tentativeFromNotification(f.event);
        TestServer.await(() -> f.serverStatus(f.guest) == 4);
        BaseListActivity list = (BaseListActivity) open(messagesTab(), "待定日程");
        waitFor(list, "Retro");
        Fixture.click(root(list), "接受");
        waitFor(list, "没有待定消息哟");
        settle();
        // Quiz is held tentative only after the list has emptied and settled, so its row has to
        // reach the list that is already open.
        tentativeFromNotification(quiz);
        waitFor(list, "Quiz");
        AppStart.screenshot(list, "pending-next.png");
    }

    private static void tentativeFromNotification(CalendarEventModel e) {
        // onReceive runs at once on the test thread. The operation type and the event's key, uid
        // and original time, go as extras on an Intent that has no action.
        new com.velrizo.message.broadcast.MessageOperationBroadcastReceiver().onReceive(org.robolectric.RuntimeEnvironment.getApplication(), new Intent()
                .putExtra("intent_key_notification_no_jump_type", com.velrizo.message.broadcast.MessageOperationBroadcastReceiver.OperationType.TENTATIVE)
                .putExtra("intent_key_event_uid", e.uid).putExtra("intent_key_event_original_time", e.originalTime));
    }

    /** A discussion message of a joined act raises the 活动动态 row, whose list shows the post. */
    @Test
    public void actDiscussionUpdatesAreListed() throws Exception {
        Fixture f = new Fixture();
        JSONObject poster = f.register("Runner");
        JSONObject me = f.register("Me");
        // Seconds, matching the server's act times.
        long now = System.currentTimeMillis() / 1000;
        long account = com.velrizo.moment.ServerData.addOfficialAccount(f.server, "夜跑号", "desc");
        // The act starts a day ahead (86400 s) and ends 90000 s out, so it lasts 3600 s.
        long act = com.velrizo.moment.ServerData.addAct(f.server, account, "夜跑", now + 86400, now + 90000, 0,
                com.velrizo.calendar.model.EventType.Party.getValue());
        f.login(me);
        Reply join = new Reply();
        com.velrizo.activity.ActManager.joinActivity(act, join);
        // The joined instance's uid and original_time identify the occurrence that the message
        // below is about.
        JSONObject instance = join.await().getJSONObject("instance");
        // the server's own record of a post in the act's discussion, for its member
        java.lang.reflect.Method user = com.velrizo.server.ApiServer.class.getDeclaredMethod("user", long.class);
        user.setAccessible(true);
        java.lang.reflect.Method message = com.velrizo.server.ApiServer.class.getDeclaredMethod("message",
                user.getReturnType(), long.class, int.class, String[].class);
        message.setAccessible(true);
        // The feed is a JSON string whose data field is itself a serialized JSON object, so the
        // post text is encoded twice.
        String feed = new JSONObject().put("type", 0).put("data", new JSONObject().put("type", 0).put("text", "meet at the gate").toString()).toString();
        // Held under the server object's monitor, so the call does not interleave with code that
        // synchronizes on the same object.
        synchronized (f.server) {
            // Sent from the poster to me with type 100. The arguments are the instance uid, its
            // original time, the act id and the feed.
            message.invoke(f.server, user.invoke(f.server, Fixture.id(poster)), Fixture.id(me), 100, new String[]{
                    instance.getString("uid"), String.valueOf(instance.getLong("original_time")), String.valueOf(act), feed});
        }
        f.login(me);
        MainActivity main = messagesTab();
        waitFor(main, "活动动态");
        settle();
        // a slow phone: the DBThreadPool is busy while the list opens, and the user switches away and back
        // before its first page is read; then one thread frees, which reads the page and the reload in turn
        java.util.concurrent.CountDownLatch slowDb = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch oneFree = new java.util.concurrent.CountDownLatch(1);
        for (int i = 0; i < 5; i++) {
            // The first task waits on oneFree and the other four on slowDb, so exactly one thread
            // can be freed on its own.
            java.util.concurrent.CountDownLatch latch = i == 0 ? oneFree : slowDb;
            com.velrizo.calendar.utils.DBThreadPool.getInstance().submit(() -> latch.await(30, java.util.concurrent.TimeUnit.SECONDS));
        }
        Fixture.clickContaining(root(main), "活动动态");
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        org.robolectric.android.controller.ActivityController<BaseListActivity> page =
                Robolectric.buildActivity(BaseListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The pause and resume come before any thread is free, so the first page read and the
        // reload are both still queued.
        page.pause().resume();
        // One thread frees and runs the queued reads one after the other.
        oneFree.countDown();
        BaseListActivity list = page.get();
        waitFor(list, "meet at the gate");
        settle();
        slowDb.countDown();
        AppStart.screenshot(list, "act-feed.png");
        // Exactly one copy of the post: the reload did not add its rows on top of the first
        // page's.
        assertEquals(1, count(root(list), "meet at the gate"));
    }

    /** A post in the event's discussion raises a message row that opens the discussion tab. */
    @Test
    public void discussionMessageOpensTheDiscussion() throws Exception {
        Fixture f = Fixture.invitation("Picnic");
        f.accept();
        f.login(f.owner);
        // The owner opens the event's detail in MULTIPLE_RIGHT mode to reach its feed view model.
        // The post is only sent once the feed has loaded.
        com.velrizo.feed.vm.FeedFragmentViewModel feed = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT).getViewModel().getFeedViewModel();
        TestServer.await(feed::hasLoadedItems);
        feed.sendText("bring a hat");
        // A type-15 message for the guest on the server is the sign that the post went out.
        TestServer.await(() -> f.server.messagesFor(Fixture.id(f.guest)).stream().anyMatch(m -> m.optInt("type") == 15));
        f.login(f.guest);
        MainActivity main = messagesTab();
        waitFor(main, "bring a hat");
        Fixture.clickContaining(root(main), "bring a hat");
        // Read with no wait, so the tap is expected to start the activity during the click itself.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** Each post of an event's discussion is a group chat message of its own, while the event's discussion row folds them. */
    @Test
    public void discussionPostsAreEachAGroupChatMessage() throws Exception {
        Fixture f = Fixture.invitation("Picnic");
        f.accept();
        f.login(f.owner);
        com.velrizo.feed.vm.FeedFragmentViewModel feed = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT).getViewModel().getFeedViewModel();
        TestServer.await(feed::hasLoadedItems);
        for (String post : new String[]{"bring a hat", "and water"}) {
            // The count taken before each post, and the wait for it to grow, let each post reach
            // the guest before the next one is sent.
            long before = f.server.messagesFor(Fixture.id(f.guest)).stream().filter(m -> m.optInt("type") == 15).count();
            feed.sendText(post);
            TestServer.await(() -> f.server.messagesFor(Fixture.id(f.guest)).stream().filter(m -> m.optInt("type") == 15).count() > before);
        }
        f.login(f.guest);
        Fixture.sync();
        // The two posts fold into one event discussion entry but stay two separate discussion
        // messages.
        assertEquals(1, MessageManager.getInstance().getEventDiscussMessages().size());
        assertEquals(2, MessageManager.getInstance().getDiscussMessages().size());
    }

    @Test
    public void friendRequestIsAcceptedFromMessages() throws Exception {
        Fixture f = new Fixture();
        JSONObject asker = f.register("Asker");
        JSONObject me = f.register("Me");
        f.login(asker);
        Reply apply = new Reply();
        // Sent while logged in as the asker, to me's account id. The wait lets the request reach
        // the server before logging in as me.
        ContactRequest.applyFriend(Fixture.id(me), apply);
        apply.await();
        f.login(me);
        MainActivity main = messagesTab();
        waitFor(main, "Asker");
        BaseListActivity list = (BaseListActivity) open(main, "Asker");
        waitFor(list, "接受");
        AppStart.screenshot(list, "friend-request-accepted.png");
        // The request list names the asker exactly once.
        assertEquals(1, count(root(list), "Asker"));
        Fixture.click(root(list), "接受");
        // Ends once ContactManager reports the asker as a friend after the acceptance.
        TestServer.await(() -> ContactManager.isFriend(Fixture.id(asker)));
    }

    @Test
    public void assistantChatOpens() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Solo"));
        MainActivity main = messagesTab();
        // start only records the intent under Robolectric. The next lines check its target and
        // then build the page.
        IAChatActivity.start(main, new IAChatActivityViewModel(main));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(IAChatActivity.class.getName(), chat.getComponent().getClassName());
        Activity page = Fixture.open(chat);
        assertTrue(page instanceof IAChatActivity);
        AppStart.screenshot(page, "assistant.png");
    }

    /** A hide asked for while the chat shows no location picker leaves the picker free to slide in when asked for. */
    @Test
    public void locationPickerOpensAfterAHideWithNoneShown() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Solo"));
        MainActivity main = messagesTab();
        IAChatActivityViewModel vm = new IAChatActivityViewModel(main);
        IAChatActivity.start(main, vm);
        IAChatActivity page = (IAChatActivity) Fixture.open(shadowOf(main).getNextStartedActivity());
        // The hide is requested while no location picker has been shown.
        page.hideFragmentContainer();
        // A null first argument and a callback that ignores the picked place; only the picker's
        // showing matters here.
        vm.showLocationPicker(null, poi -> { });
        // Two seconds of main-looper time let the container's slide-in finish before its
        // visibility is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, page.findViewById(com.velrizo.R.id.fl_container_fragment_anim).getVisibility());
        AppStart.screenshot(page, "assistant-location-picker.png");
    }

    /** The Messages badge counts unread invitations. */
    @Test
    public void unreadCountFollowsTheMessages() throws Exception {
        Fixture.invitation("Gym");
        MainActivity main = messagesTab();
        waitFor(main, "Gym");
        // A single unread invitation gives a count of exactly 1.
        assertEquals(1, MessageManager.getInstance().getUnreadCalendarMessagesCount());
    }
}
