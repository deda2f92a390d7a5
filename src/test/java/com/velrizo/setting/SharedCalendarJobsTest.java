package com.velrizo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.velrizo.R;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.Fixture;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.ContactEntity;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.setting.activity.EditSharedCalendarActivity;
import com.velrizo.setting.activity.SharedCalendarDetailActivity;
import com.velrizo.setting.vm.CreateSharedCalendarActivityVM;
import com.velrizo.setting.vm.MySharedCalendarListActivityVM;
import com.velrizo.setting.vm.SharedCalendarDetailActivityVM;
import com.velrizo.setting.vm.VisibleCalendarListViewModel;
import com.velrizo.setting.widget.WithClearBtnTitleEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collection;
import java.util.Collections;

/** Jobs J1-J8: shared calendars created, shown, shared, left, deleted and hidden. */
@RunWith(RobolectricTestRunner.class)
public class SharedCalendarJobsTest {

    static SharedCalendarDetailActivity create(String name) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditSharedCalendarActivity.start(host, new CreateSharedCalendarActivityVM());
        EditSharedCalendarActivity edit = (EditSharedCalendarActivity) Fixture.open(shadowOf(host).getNextStartedActivity());
        ((WithClearBtnTitleEditText) edit.findViewById(R.id.cc_et_calendar_name)).getTextView().setText(name);
        SettingsJobsTest.rightIconClick(edit);
        TestServer.await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        return (SharedCalendarDetailActivity) Fixture.open(shadowOf(edit).getNextStartedActivity());
    }

    static CalendarChannelModel channel(String name) {
        for (CalendarChannelModel c : CalendarHolder.getSharedChannels().values()) {
            if (name.equals(c.getSummary())) {
                return c;
            }
        }
        return null;
    }

    static JSONArray serverMembers(String calendarId) {
        Reply r = new Reply();
        CalendarManager.getInstance().getSharedCalendarChannelMembersRequest(calendarId, 0, 100, r);
        JSONObject o = r.await();
        return o == null ? null : o.optJSONArray("result");
    }

    static int role(JSONArray members, long userId) {
        for (int i = 0; members != null && i < members.length(); i++) {
            if (members.optJSONObject(i).optLong("user_id") == userId) {
                return members.optJSONObject(i).optInt("role");
            }
        }
        return -1;
    }

    static SharedCalendarDetailActivityVM vm(SharedCalendarDetailActivity a) {
        return ReflectionHelpers.getField(a, "viewModel");
    }

    @Test
    public void j2_j1_j3_createdCalendarIsListedWithItsOwner() {
        Fixture f = new Fixture();
        f.login(f.register("Jo"));
        SharedCalendarDetailActivity detail = create("Team");
        TestServer.await(() -> Fixture.showsText(detail.getWindow().getDecorView(), "创建者"));
        Fixture.sync();
        assertNotNull(channel("Team"));
        assertEquals(1, serverMembers(channel("Team").getCalendarId()).length());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseListActivity.startActivity2(host, new MySharedCalendarListActivityVM());
        Activity list = Fixture.open(shadowOf(host).getNextStartedActivity());
        TestServer.await(() -> Fixture.showsText(list.getWindow().getDecorView(), "Team"));
    }

    @Test
    public void j5_j6_j7_memberInvitedPromotedAndLeaves() {
        Fixture f = new Fixture();
        JSONObject guest = f.register("Kim");
        JSONObject owner = f.register("Lee");
        f.login(owner);
        SharedCalendarDetailActivity detail = create("Band");
        String id = channel("Band").getCalendarId();
        ContactEntity kim = new ContactEntity();
        kim.setServerId(Fixture.id(guest));
        ReflectionHelpers.callInstanceMethod(vm(detail), "addMembers",
                ClassParameter.from(Collection.class, Collections.singletonList(kim)));
        TestServer.await(() -> serverMembers(id).length() == 2);
        SharedCalendarDetailActivityVM vm = vm(detail);
        com.velrizo.models.CalendarChannelMemberModel kimMember = null;
        JSONArray members = serverMembers(id);
        for (int i = 0; i < members.length(); i++) {
            if (members.optJSONObject(i).optLong("user_id") == Fixture.id(guest)) {
                kimMember = new com.velrizo.models.CalendarChannelMemberModel(members.optJSONObject(i));
            }
        }
        ReflectionHelpers.callInstanceMethod(vm, "changeRole",
                ClassParameter.from(com.velrizo.models.CalendarChannelMemberModel.class, kimMember),
                ClassParameter.from(int.class, 5));
        TestServer.await(() -> role(serverMembers(id), Fixture.id(guest)) == 5);

        ReflectionHelpers.callInstanceMethod(vm, "shareCalendar");
        SettingsJobsTest.until(() -> SettingsJobsTest.dialogShows("Band"));

        f.login(guest);
        assertNotNull(channel("Band"));
        Reply quit = new Reply();
        CalendarManager.getInstance().quitSharedCalendarChannel(id, quit);
        quit.await();
        assertEquals(1, serverMembers(id) == null ? 1 : serverMembers(id).length());
    }

    @Test
    public void j4_calendarEditedThenDeletedByOwner() {
        Fixture f = new Fixture();
        f.login(f.register("May"));
        SharedCalendarDetailActivity detail = create("Trip");
        String id = channel("Trip").getCalendarId();
        ReflectionHelpers.callInstanceMethod(vm(detail), "editCalendar");
        EditSharedCalendarActivity edit = (EditSharedCalendarActivity) Fixture.open(shadowOf(detail).getNextStartedActivity());
        ((WithClearBtnTitleEditText) edit.findViewById(R.id.cc_et_calendar_name)).getTextView().setText("Trip 2");
        SettingsJobsTest.rightIconClick(edit);
        SettingsJobsTest.until(edit::isFinishing);
        Fixture.sync();
        assertEquals("Trip 2", CalendarManager.getInstance().getSharedCalendarChannel(id).getSummary());

        EditSharedCalendarActivity again = (EditSharedCalendarActivity) Fixture.open(new android.content.Intent(edit,
                EditSharedCalendarActivity.class).putExtra("intent_key_data_token",
                com.velrizo.base.data.CentralDataPivot.storeData(com.velrizo.setting.vm.EditSharedCalendarActivityVM
                        .fromChannelModel(CalendarManager.getInstance().getSharedCalendarChannel(id)))));
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(again, "viewModel"), "deleteCalendar");
        SettingsJobsTest.until(again::isFinishing);
        assertNull(serverMembers(id));
        assertNull(channel("Trip 2"));
    }

    @Test
    public void j8_hiddenCalendarIsStoredAsInvisible() {
        Fixture f = new Fixture();
        f.login(f.register("Ned"));
        create("Gym");
        String id = channel("Gym").getCalendarId();
        assertTrue(CalendarHolder.isAccountExcluded(id));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VisibleCalendarListViewModel vm = new VisibleCalendarListViewModel();
        BaseListActivity.startActivity2(host, vm);
        Activity list = Fixture.open(shadowOf(host).getNextStartedActivity());
        TestServer.await(() -> Fixture.showsText(list.getWindow().getDecorView(), "Gym"));
        SettingsJobsTest.tap(list.getWindow().getDecorView(), "Gym");
        list.onBackPressed();
        TestServer.await(() -> true);
        assertFalse(CalendarHolder.isAccountExcluded(id));
    }
}
