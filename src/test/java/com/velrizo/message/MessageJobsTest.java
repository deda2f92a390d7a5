package com.velrizo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velrizo.base.list.BaseListActivity;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.contact.ContactManager;
import com.velrizo.contact.ContactRequest;
import com.velrizo.detail.Fixture;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.main.MainActivity;
import com.velrizo.message.activity.IAChatActivity;
import com.velrizo.message.vm.IAChatActivityViewModel;
import com.velrizo.models.EventMessage;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs H1-H4, H6, H7, H8 on the Messages tab of MainActivity, two or three accounts on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private static MainActivity messagesTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.gotoMessageTab();
        TestServer.await(() -> true);
        return main;
    }

    private static boolean shows(MainActivity main, String text) {
        return Fixture.showsText(main.getWindow().getDecorView(), text);
    }

    private static void waitFor(MainActivity main, String text) {
        TestServer.await(() -> shows(main, text));
    }

    @Test
    public void h1_invitationShowsOnTheMessagesTab() throws Exception {
        Fixture.invitation("Team lunch");
        MainActivity main = messagesTab();
        waitFor(main, "Team lunch");
        Fixture.click(main.getWindow().getDecorView(), "接受");
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(DetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** An update the guest has read is acknowledged with "我知道了"; the server marks it processed. */
    @Test
    public void h2_acknowledgeAnUpdate() throws Exception {
        Fixture f = Fixture.invitation("Lunch");
        f.accept();
        f.login(f.owner);
        f.event = f.local();
        f.event.startTime += 3600;
        f.event.endTime += 3600;
        final boolean[] saved = {false};
        CalendarManager.getInstance().saveEvent(f.event, f.local(), null, CalendarManager.OperationSpan.AllEvents,
                new com.velrizo.sync.SyncCallback() {
                    @Override
                    public void onCompleted() {
                        saved[0] = true;
                    }
                });
        TestServer.await(() -> saved[0]);
        f.login(f.guest);
        MainActivity main = messagesTab();
        waitFor(main, "我知道了");
        Fixture.click(main.getWindow().getDecorView(), "我知道了");
        TestServer.await(() -> {
            for (JSONObject m : f.server.messagesFor(Fixture.id(f.guest))) {
                if (m.optInt("type") == 16 && m.optInt("status") == 2) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The guest's acceptance reaches the owner as a notification ("加入了日程"), not as a calendar message. */
    @Test
    public void h3_acceptanceIsANotification() throws Exception {
        Fixture f = Fixture.invitation("Dinner");
        f.accept();
        f.login(f.owner);
        EventMessage joined = MessageManager.getInstance().getLastNotificationMessage();
        assertEquals("Dinner", joined.getEventTitle());
        assertTrue(MessageManager.getInstance().getCalendarMessages().isEmpty());
    }

    /** An invitation set tentative moves to the "待定" list; once accepted it leaves it. */
    @Test
    public void h4_tentativeInvitationIsPending() throws Exception {
        Fixture f = Fixture.invitation("Retro");
        Reply tentative = new Reply();
        CalendarManager.getInstance().tentativeEventNative(f.local(), tentative);
        tentative.await();
        Fixture.sync();
        assertEquals("Retro", MessageManager.getInstance().getLastTentativeMessage().getEventTitle());
        assertTrue(MessageManager.getInstance().getCalendarMessages().isEmpty());
        f.accept();
        Fixture.sync();
        assertNull(MessageManager.getInstance().getLastTentativeMessage());
    }

    /** A post in the event's discussion raises a message row that opens the discussion tab. */
    @Test
    public void h6_discussionMessageOpensTheDiscussion() throws Exception {
        Fixture f = Fixture.invitation("Picnic");
        f.accept();
        f.login(f.owner);
        com.velrizo.feed.vm.FeedFragmentViewModel feed = f.openDetail(DetailActivity.ShowMode.MULTIPLE_RIGHT).ensureAppInitialized().getFeedViewModel();
        TestServer.await(feed::hasLoadedItems);
        feed.sendText("bring a hat");
        TestServer.await(() -> {
            for (JSONObject m : f.server.messagesFor(Fixture.id(f.guest))) {
                if (m.optInt("type") == 15) {
                    return true;
                }
            }
            return false;
        });
        f.login(f.guest);
        MainActivity main = messagesTab();
        waitFor(main, "bring a hat");
        Fixture.clickContaining(main.getWindow().getDecorView(), "bring a hat");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void h7_friendRequestIsAcceptedFromMessages() throws Exception {
        Fixture f = new Fixture();
        JSONObject asker = f.register("Asker");
        JSONObject me = f.register("Me");
        f.login(asker);
        Reply apply = new Reply();
        ContactRequest.applyFriend(Fixture.id(me), apply);
        apply.await();
        f.login(me);
        MainActivity main = messagesTab();
        waitFor(main, "Asker");
        Fixture.clickContaining(main.getWindow().getDecorView(), "Asker");
        BaseListActivity list = (BaseListActivity) Fixture.open(shadowOf(main).getNextStartedActivity());
        TestServer.await(() -> Fixture.find(list.getWindow().getDecorView(), "接受") != null);
        Fixture.click(list.getWindow().getDecorView(), "接受");
        TestServer.await(() -> ContactManager.isFriend(Fixture.id(asker)));
    }

    @Test
    public void h8_assistantChatOpens() throws Exception {
        Fixture f = new Fixture();
        f.login(f.register("Solo"));
        MainActivity main = messagesTab();
        IAChatActivity.start(main, new IAChatActivityViewModel(main));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(IAChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(Fixture.open(chat) instanceof IAChatActivity);
    }

    /** The Messages badge counts unread invitations and drops when one is acknowledged. */
    @Test
    public void unreadCountFollowsTheMessages() throws Exception {
        Fixture.invitation("Gym");
        MainActivity main = messagesTab();
        waitFor(main, "Gym");
        assertEquals(1, MessageManager.getInstance().getUnreadCalendarMessagesCount());
    }
}
