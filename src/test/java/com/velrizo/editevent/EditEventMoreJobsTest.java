package com.velrizo.editevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.contact.ContactRequest;
import com.velrizo.detail.Fixture;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.editevent.fragment.AddParticipantFragment;
import com.velrizo.editevent.fragment.EditDescriptionFragment;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivityTest;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.utils.ZXDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** B1 (the Messages tab badge), C5 (inviting while editing) and C8 (notes) through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class EditEventMoreJobsTest {
    private Intent mainIntent;

    @Before
    public void splash() throws Exception {
        TestServer.start();
        mainIntent = WelcomeActivityTest.finishSplash(WelcomeActivityTest.launch());
    }

    private static CalendarEventModel saveEvent(String title) {
        CalendarEventModel event = new CalendarEventModel();
        event.title = title;
        event.startTime = new ZXDate().addDays(2).getTimeInSeconds();
        event.endTime = event.startTime + 3600;
        return CalendarManager.getInstance().saveEvent(event, null, null, CalendarManager.OperationSpan.None, null);
    }

    /** Opens the full form on a saved event as the detail page does. */
    private static EditEventActivity startEdit(CalendarEventModel event) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "detail").commitNow();
        EditEventActivity.startEditForResult(fragment, 1, event, CalendarInstance.fromEventModel(event),
                CalendarManager.OperationSpan.AllEvents.getValue());
        EditEventActivity activity = Robolectric.buildActivity(EditEventActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static EditEventViewModel vm(EditEventActivity activity) throws Exception {
        Field field = EditEventActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        return (EditEventViewModel) field.get(activity);
    }

    /** The save button at the right of a fragment's own top bar. */
    private static void clickSave(View fragmentRoot) {
        View icon = fragmentRoot.findViewById(R.id.v_icon_right_in_top_bar);
        View text = fragmentRoot.findViewById(R.id.tv_right_in_top_bar);
        (icon != null && icon.isShown() ? icon : text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void b1_messagesTabBadgeIsCappedAt99() throws Exception {
        Fixture f = Fixture.invitation("Retro");
        f.accept();
        f.login(f.owner);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.start(host, f.local(), CalendarInstance.fromEventModel(f.local()), DetailActivity.ShowMode.MULTIPLE_RIGHT);
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        FeedFragmentViewModel feed = detail.get().ensureAppInitialized().getFeedViewModel();
        TestServer.await(feed::hasLoadedItems);
        for (int i = 0; i < 101; i++) {
            feed.sendText("note " + i);
        }
        TestServer.await(() -> f.server.messagesFor(Fixture.id(f.guest)).size() >= 102);
        // the owner leaves the discussion, else its open page would mark the guest's messages read
        detail.pause().stop().destroy();
        f.login(f.guest);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(mainIntent).putExtra("first_enter_page_index", 1)).setup().get();
        TextView badge = main.findViewById(R.id.tv_main_unread_message_number);
        TestServer.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("99", badge.getText().toString());
    }

    @Test
    public void c5_invitedFriendIsOnTheSavedEvent() throws Exception {
        Fixture f = new Fixture();
        f.owner = f.register("Host");
        f.guest = f.register("Pal");
        f.login(f.owner);
        Reply apply = new Reply();
        ContactRequest.applyFriend(Fixture.id(f.guest), apply);
        apply.await();
        f.login(f.guest);
        Reply accept = new Reply();
        ContactRequest.acceptFriend(Fixture.id(f.owner), accept);
        accept.await();
        f.login(f.owner);
        f.event = saveEvent("Planning");

        EditEventActivity activity = startEdit(f.event);
        activity.findViewById(R.id.rl_detail_edit_invite_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = shown(activity, AddParticipantFragment.class).getView();
        ListView list = root.findViewById(R.id.lv_detail_add_invite_friend_list);
        int pal = -1;
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount() && pal < 0; i++) {
            row = list.getAdapter().getView(i, null, list);
            if (row.getTag(R.id.data) != null && Fixture.showsText(row, "Pal")) pal = i;
        }
        list.performItemClick(row, pal, list.getAdapter().getItemId(pal));
        clickSave(root);
        assertTrue(vm(activity).getEditModel().getCalendarEvent().getAttendeeIds().contains(Fixture.id(f.guest)));

        vm(activity).saveEvent();
        TestServer.await(() -> f.serverStatus(f.guest) == 3);
        assertTrue(f.local().getAttendeeIds().contains(Fixture.id(f.guest)));
    }

    @Test
    public void c8_noteIsSavedWithTheEvent() throws Exception {
        new Fixture().login(new Fixture().register("Writer"));
        CalendarEventModel event = saveEvent("Review");
        EditEventActivity activity = startEdit(event);
        activity.findViewById(R.id.rl_detail_edit_note_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = shown(activity, EditDescriptionFragment.class).getView();
        ((EditText) root.findViewById(R.id.et_note)).setText("  bring the slides ");
        clickSave(root);

        vm(activity).saveEvent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bring the slides", CalendarManager.getInstance().getEventByKey(event.uid, event.originalTime).description);
    }
}
