/*
 * Drives the app's real screens under Robolectric against a local TestServer, which is started
 * before each test. A splash pass runs before each test and hands on the Intent that later opens
 * MainActivity. One test floods a discussion with text messages and then reads the guest's unread
 * badge. Most of the other tests make two users friends through ContactRequest, open the event
 * editor from MainActivity, pick participants on AddParticipantFragment, save, and then poll the
 * server for the guest's status. newEventWithAFriend must run before pickGroup or any lookup of
 * AddParticipantFragment, because both need the editor's participant page already open.
 */
package com.velrizo.editevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.model.ObjectCallback;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.contact.ContactManager;
import com.velrizo.contact.ContactRequest;
import com.velrizo.detail.Fixture;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.editevent.fragment.AddParticipantFragment;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.http.HttpRequestError;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivityTest;
import com.velrizo.message.MessageJobsTest;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupMemberModel;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.utils.ZXDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** The Messages tab badge and inviting while adding, by touch, through the real screens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditEventMoreJobsTest {
    /**
     * Intent that the splash pass ends with. Tests that add extras copy it first with new
     * Intent(mainIntent), so the stored one stays as the splash left it.
     */
    private Intent mainIntent;

    /**
     * Starts TestServer, then walks through the splash screen and keeps the Intent it would start
     * next.
     */
    @Before
    public void splash() throws Exception {
        TestServer.start();
        mainIntent = WelcomeActivityTest.finishSplash(WelcomeActivityTest.launch());
    }

    /**
     * Returns the first attached fragment of the given class. If none is attached, it throws an
     * AssertionError that names the class, so a page that never opened fails with a readable
     * message rather than a NullPointerException later.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void messagesTabBadgeIsCappedAt99() throws Exception {
        // An invitation fixture with an owner and a guest; the guest accepts, and the owner
        // becomes the logged-in user who will post.
        Fixture f = Fixture.invitation("Retro");
        f.accept();
        f.login(f.owner);
        // A bare Activity acts as launcher, so the Intent built by DetailActivity.start can be
        // captured with getNextStartedActivity and replayed into a real DetailActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.start(host, f.local(), CalendarInstance.fromEventModel(f.local()), DetailActivity.ShowMode.MULTIPLE_RIGHT);
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        FeedFragmentViewModel feed = detail.get().getViewModel().getFeedViewModel();
        // Messages are sent only after the feed reports loaded items.
        TestServer.await(feed::hasLoadedItems);
        // 101 texts, so the guest's unread count exceeds 99 and the badge has to show the cap
        // rather than the real number.
        for (int i = 0; i < 101; i++) {
            feed.sendText("note " + i);
        }
        // At least 102 messages for the guest means the 101 texts plus at least one earlier
        // message have reached the server.
        TestServer.await(() -> f.server.messagesFor(Fixture.id(f.guest)).size() >= 102);
        // the owner leaves the discussion, else its open page would mark the guest's messages read
        detail.pause().stop().destroy();
        // The guest logs in after the owner's page is gone. The page-index extra of 1 opens
        // MainActivity on its second page, which holds the badge.
        f.login(f.guest);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(mainIntent).putExtra("first_enter_page_index", 1)).setup().get();
        TextView badge = main.findViewById(R.id.tv_main_unread_message_number);
        // The unread count arrives asynchronously, so the badge is polled until visible; only then
        // is its text compared.
        TestServer.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("99", badge.getText().toString());
    }

    /** Host and Pal become friends; Host starts a new event (the main "+", a title in quick edit, then 详细编辑) and picks Pal under 邀请联系人. */
    private EditEventActivity newEventInvitingAFriend(Fixture f, String title) throws Exception {
        // Reuses the setup that ends on the open 邀请联系人 page, then taps the row labelled Pal to
        // pick that friend.
        EditEventActivity activity = newEventWithAFriend(f, title);
        Fixture.click(shown(activity, AddParticipantFragment.class).getView(), "Pal");
        return activity;
    }

    /** As newEventInvitingAFriend, up to the open 邀请联系人 page, where nobody is picked yet. */
    private EditEventActivity newEventWithAFriend(Fixture f, String title) throws Exception {
        // Both users are registered fresh, so each test has its own pair of accounts.
        f.owner = f.register("Host");
        f.guest = f.register("Pal");
        f.login(f.owner);
        // The friend request is sent while Host is logged in, and the acceptance while Pal is
        // logged in; each Reply.await blocks until that call answers, so the friendship exists
        // before the editor lists contacts.
        Reply apply = new Reply();
        ContactRequest.applyFriend(Fixture.id(f.guest), apply);
        apply.await();
        f.login(f.guest);
        Reply accept = new Reply();
        ContactRequest.acceptFriend(Fixture.id(f.owner), accept);
        accept.await();
        f.login(f.owner);
        // Host is logged in again before MainActivity opens, so the editor and its contact list
        // belong to Host.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // The event starts two days from now, which keeps its start and reminders in the future.
        EditEventActivity.startAddEvent(main, new ZXDate().addDays(2).getTimeInSeconds(), null);
        EditEventActivity activity = Robolectric.buildActivity(EditEventActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.edit_event_quick_edit_input)).setText(title);
        // Lets the main looper process the typed title before the switch to 详细编辑.
        shadowOf(Looper.getMainLooper()).idle();
        Fixture.click(activity.getWindow().getDecorView(), "详细编辑");
        Fixture.click(activity.getWindow().getDecorView(), "邀请联系人");
        return activity;
    }

    @Test
    public void invitedFriendIsOnTheSavedEvent() throws Exception {
        Fixture f = new Fixture();
        EditEventActivity activity = newEventInvitingAFriend(f, "Planning");
        View root = shown(activity, AddParticipantFragment.class).getView();
        com.velrizo.AppStart.screenshot(activity, "add-participant.png");
        // The participant page's right top-bar icon confirms the pick; the editor's own top-bar
        // icon then saves the event.
        Fixture.tap(root.findViewById(R.id.v_icon_right_in_top_bar));
        Fixture.tap(activity.findViewById(R.id.edit_event_view_top_bar).findViewById(R.id.v_icon_right_in_top_bar));

        // Assumes exactly one local event matches the title. f.event is set so that f.serverStatus
        // can look up the guest's status on this event.
        f.event = CalendarManager.getInstance().getEvent(CalendarManager.getInstance().searchEvents("Planning").get(0).getEventId());
        // Polls until the server reports status 3 for Pal, the value that every invite test here
        // awaits.
        TestServer.await(() -> f.serverStatus(f.guest) == 3);
    }

    /** On the open 邀请联系人 page, 选择群组 and then the group's row in the list it opens. */
    private static void pickGroup(EditEventActivity activity, String group) {
        Fixture.click(shown(activity, AddParticipantFragment.class).getView(), "选择群组");
        // The group list is started for result; Fixture.open builds that activity from the
        // captured Intent.
        Activity groups = Fixture.open(shadowOf(activity).getNextStartedActivityForResult().intent);
        // Waits for the group's row to appear, then taps it and waits until the list finishes
        // itself.
        MessageJobsTest.waitFor(groups, group);
        Fixture.click(groups.getWindow().getDecorView(), group);
        MessageJobsTest.until(groups::isFinishing);
    }

    /** Host's group Crew holds Pal; picked under 选择群组 it stands as a chip in the 邀请联系人 row, which a tap on it drops, and Pal is invited with the saved event. */
    @Test
    public void groupPickedInvitesItsMembers() throws Exception {
        Fixture f = new Fixture();
        EditEventActivity activity = newEventWithAFriend(f, "Regatta");
        // Scans contacts of type 1 for Pal; the last match wins, and pal stays null if none is
        // found.
        ContactEntity pal = null;
        for (ContactEntity c : ContactManager.getContacts(1)) {
            if ("Pal".equals(c.getName())) pal = c;
        }
        // Ids of 0 and Host's own user id as creator; Host is also added as a member alongside
        // Pal.
        ContactGroupModel crew = new ContactGroupModel(0L, 0L, "Crew", "", AccountManager.getUserId(activity), 0L, null, null);
        crew.addMember(AccountManager.buildGroupMemberModel(activity));
        crew.addMember(new ContactGroupMemberModel(pal));
        // One-element array, so the anonymous callback can set a flag that the await lambda reads.
        final boolean[] saved = {false};
        ContactManager.saveContactGroupRequest(crew, new ObjectCallback<ContactGroupModel>() {
            @Override
            public void onSuccess2(ContactGroupModel result) {
                saved[0] = true;
            }

            @Override
            public void onFailure(HttpRequestError error) {
                // A failed save throws from the callback instead of leaving the await to poll on.
                throw new AssertionError(error);
            }
        });
        TestServer.await(() -> saved[0]);

        View root = shown(activity, AddParticipantFragment.class).getView();
        pickGroup(activity, "Crew");
        // After the pick, the participant row must hold a view with the group's name.
        assertNotNull("no chip for the group picked", Fixture.find(root, "Crew"));
        // the chip's tap drops the group again; picked once more it stays
        Fixture.click(root, "Crew");
        // Removal is polled, since the chip may leave the view tree after a later layout pass; the
        // 邀请联系人 label is then expected back.
        MessageJobsTest.until(() -> Fixture.find(root, "Crew") == null);
        assertNotNull(Fixture.find(root, "邀请联系人"));
        pickGroup(activity, "Crew");
        com.velrizo.AppStart.screenshot(activity, "add-participant-group.png");
        Fixture.tap(root.findViewById(R.id.v_icon_right_in_top_bar));
        Fixture.tap(activity.findViewById(R.id.edit_event_view_top_bar).findViewById(R.id.v_icon_right_in_top_bar));

        f.event = CalendarManager.getInstance().getEvent(CalendarManager.getInstance().searchEvents("Regatta").get(0).getEventId());
        TestServer.await(() -> f.serverStatus(f.guest) == 3);
    }

    /** Inviting while adding when the invitation's sync is slow: "不保存" on the 4 s alert leaves for the detail page, and the sync ending later opens it no second time. */
    @Test
    public void slowInvitationOpensTheDetailOnce() throws Exception {
        Fixture f = new Fixture();
        EditEventActivity activity = newEventInvitingAFriend(f, "Slow planning");
        View root = shown(activity, AddParticipantFragment.class).getView();
        // Confirms the picked friend on the participant page before the editor's save.
        Fixture.tap(root.findViewById(R.id.v_icon_right_in_top_bar));
        // the server answers nothing while the test holds it, so the save waits past its 4 s alert
        synchronized (f.server) {
            Fixture.tap(activity.findViewById(R.id.edit_event_view_top_bar).findViewById(R.id.v_icon_right_in_top_bar));
            // Advances the main looper by 4 s while the server is held, so the alert is showing
            // when 不保存 is tapped.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
            Fixture.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不保存");
        }
        // Leaving happens at once: the editor is finishing and DetailActivity is the started
        // activity, which consumes it from the shadow's queue.
        org.junit.Assert.assertTrue(activity.isFinishing());
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        f.event = CalendarManager.getInstance().getEvent(CalendarManager.getInstance().searchEvents("Slow planning").get(0).getEventId());
        TestServer.await(() -> f.serverStatus(f.guest) == 3);
        // Waits until ApiClient's executor has no running or queued task, so the delayed
        // invitation sync has fully ended.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) com.velrizo.http.ApiClient.getExecutor();
        TestServer.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Runs whatever the finished sync posted to the main thread; a second start of the detail
        // page would then be queued and fail the assertNull.
        shadowOf(Looper.getMainLooper()).idle();
        org.junit.Assert.assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The 邀请好友 page (InviteAppFriendFragment) opens with its title in the top bar. */
    @Test
    public void inviteFriendPageShowsItsTitle() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.velrizo.editevent.fragment.InviteAppFriendFragment page = new com.velrizo.editevent.fragment.InviteAppFriendFragment();
        // An empty Bundle is given as arguments before the page is attached.
        page.setArguments(new android.os.Bundle());
        // commitNow attaches the page synchronously into the host's content view, so its view
        // exists for the checks that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        com.velrizo.AppStart.screenshot(host, "invite-friend.png");
        TextView title = page.getView().findViewById(R.id.tv_title_center_in_top_bar);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("邀请好友", title.getText().toString());
    }
}
