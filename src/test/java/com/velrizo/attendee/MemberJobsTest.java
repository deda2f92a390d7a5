/*
 * Changes events from their detail and member screens while logged in as the owner of an event
 * that the fixture creates with a guest. Each test reaches the screen's view model, either by
 * reading the private viewModel field of its fragment by reflection or by tapping texts in the
 * window and its latest dialog. The outcome is read by waiting with TestServer.await on the local
 * event or on a member's status on the server: a reminder appears locally, an added member reaches
 * status 3, a removed one status -1.
 */
package com.velrizo.attendee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.velrizo.attendee.activity.AddParticipantActivity;
import com.velrizo.attendee.activity.DeleteMemberActivity;
import com.velrizo.detail.Fixture;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.fragment.EditReminderFragment;
import com.velrizo.detail.vm.EditReminderFragmentVM;
import com.velrizo.editevent.fragment.AddParticipantFragment;
import com.velrizo.editevent.vm.AddParticipantFragmentVM;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.ContactEntity;
import com.velrizo.server.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

/** Reminders changed on the detail page, members added and removed. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    @Test
    public void reminderChangedFromTheDetailPage() throws Exception {
        Fixture f = Fixture.invitation("Dentist");
        f.login(f.owner);
        DetailActivity a = f.openDetail();
        a.getViewModel().getContentFragmentVM().editReminder();
        TestServer.await(() -> true);
        EditReminderFragmentVM vm = null;
        // The fragment's view model is read from its private field "viewModel"; if more than one
        // EditReminderFragment is found, the last one is used.
        for (Fragment fragment : a.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditReminderFragment) {
                vm = ReflectionHelpers.getField(fragment, "viewModel");
            }
        }
        // One reminder offset, 2, is applied; the wait ends once the local event holds any
        // reminder.
        vm.applyReminderOffsets(new ArrayList<>(Collections.singletonList(2)));
        TestServer.await(() -> !f.local().reminders.isEmpty());
    }

    @Test
    public void participantAddedToAnExistingEvent() throws Exception {
        Fixture f = Fixture.invitation("Kickoff");
        // A third user, not yet invited, is registered before the owner logs in again.
        JSONObject third = f.register("Third");
        f.login(f.owner);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddParticipantActivity.start(host, f.local(), CalendarInstance.fromEventModel(f.local()), 1);
        // The screen was started for a result; Fixture.open builds the activity from that intent.
        Activity add = Fixture.open(shadowOf(host).getNextStartedActivityForResult().intent);
        AddParticipantFragmentVM vm = null;
        for (Fragment fragment : ((android.support.v4.app.FragmentActivity) add).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AddParticipantFragment) {
                vm = ReflectionHelpers.getField(fragment, "viewModel");
            }
        }
        ContactEntity contact = new ContactEntity();
        // The contact carries only the third user's server id.
        contact.setServerId(Fixture.id(third));
        vm.setParticipants(Collections.singletonList(contact));
        // Adding the third user brings them to status 3 on the server, and the guest already
        // invited is at 3 as well.
        TestServer.await(() -> f.serverStatus(third) == 3);
        assertEquals(3, f.serverStatus(f.guest));
    }

    @Test
    public void participantRemoved() throws Exception {
        Fixture f = Fixture.invitation("Retreat");
        f.login(f.owner);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeleteMemberActivity.start(host, f.local(), CalendarInstance.fromEventModel(f.local()));
        Activity list = Fixture.open(shadowOf(host).getNextStartedActivity());
        // The member list loads asynchronously, so the test waits until "Guest" is shown before
        // selecting it.
        TestServer.await(() -> Fixture.showsText(list.getWindow().getDecorView(), "Guest"));
        Fixture.click(list.getWindow().getDecorView(), "Guest");
        Fixture.click(list.getWindow().getDecorView(), "删除");
        // Removal needs the dialog's own "删除" as confirmation; the guest's status on the server
        // then becomes -1.
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        TestServer.await(() -> f.serverStatus(f.guest) == -1);
        assertFalse(list.isFinishing() && f.serverStatus(f.guest) != -1);
    }
}
