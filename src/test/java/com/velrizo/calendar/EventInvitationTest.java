/*
 * Runs an invitation end to end against a test server. One account saves an event that names a
 * second account as attendee, then the test logs in as that second account, syncs and accepts.
 * Each step waits on the server or on a callback flag before asserting. Logins are strictly
 * ordered: the owner's comes before the save, and the guest's replaces it only after logout.
 */
package com.velrizo.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.message.MessageManager;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.EventMessage;
import com.velrizo.server.ApiServer;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.sync.SyncCallback;
import com.velrizo.sync.SyncManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Create an event with a participant -> it reaches the server -> the invitee syncs, sees the invitation and accepts. */
@RunWith(RobolectricTestRunner.class)
public class EventInvitationTest {
    private ApiServer server;
    private Context context;

    @Before
    public void setUp() {
        // A fresh server for each test, whose recorded codes, events and messages are what the
        // assertions read.
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private JSONObject register(String name) {
        // Random eight-digit tail from 10000000 to 99999998 after 137, so 11 digits in all; with
        // Math.random() at 0.5 the tail is 10000000 + 44999999, giving 13754999999.
        String phone = "137" + (10000000 + (long) (Math.random() * 89999999));
        UserRequest.getVerifyCode(phone, new Reply());
        // signUp needs the code the server issued, so this polls until one is recorded for this
        // phone.
        TestServer.await(() -> server.lastCode(phone) != null);
        Reply signUp = new Reply();
        UserRequest.signUp(phone, "pw", name, server.lastCode(phone), signUp);
        return signUp.await();
    }

    private void sync() {
        // One-element array so the anonymous callback can set a flag that the lambda below reads.
        final boolean[] done = {false};
        SyncManager.sync(new SyncCallback() {
            @Override
            public void onCompleted() {
                done[0] = true;
            }
        });
        TestServer.await(() -> done[0]);
    }

    @Test
    public void invitedUserSeesInvitationAndAccepts() throws Exception {
        JSONObject owner = register("Owner");
        JSONObject guest = register("Guest");
        long guestId = guest.getJSONObject("user").getLong("id");
        assertTrue(AccountManager.saveLoginResponse(context, owner));
        SyncManager.install();

        CalendarEventModel event = new CalendarEventModel();
        event.title = "Team lunch";
        event.startTime = 1900000000L;
        event.endTime = 1900003600L;
        CalendarAttendeeModel attendee = new CalendarAttendeeModel();
        attendee.attendeeId = guestId;
        attendee.displayName = "Guest";
        event.attendees.add(attendee);
        final boolean[] saved = {false};
        // The saved copy is returned at once and its uid keys every later lookup; the callback
        // only signals completion.
        CalendarEventModel stored = CalendarManager.getInstance().saveEvent(event, null, null,
                CalendarManager.OperationSpan.None, new SyncCallback() {
                    @Override
                    public void onCompleted() {
                        saved[0] = true;
                    }
                });
        assertNotNull(stored);
        TestServer.await(() -> saved[0]);
        assertNotNull(server.events().event(stored.uid, 0));

        // Logout comes first and the guest's login second, so the next sync reads the guest's
        // data.
        AccountManager.logout(context, null);
        assertTrue(AccountManager.saveLoginResponse(context, guest));
        sync();
        List<EventMessage> messages = MessageManager.getInstance().getCalendarMessages();
        // Exactly one calendar message, pointing at the owner's event, shows the invitation
        // arrived.
        assertEquals(1, messages.size());
        assertEquals(stored.uid, messages.get(0).getEventUid());

        CalendarEventModel invited = CalendarManager.getInstance().getEventByKey(stored.uid, 0);
        assertEquals("Team lunch", invited.title);
        Reply accept = new Reply();
        CalendarManager.getInstance().acceptEvent(invited, accept);
        assertNotNull(accept.await());
        // Acceptance is checked both locally, in the stored event's own status, and on the server,
        // in the first message held for the owner.
        assertEquals(CalendarAttendeeModel.STATUS_ACCEPTED,
                CalendarManager.getInstance().getEventByKey(stored.uid, 0).selfAttendeeStatus);
        assertEquals(12, server.messagesFor(owner.getJSONObject("user").getLong("id")).get(0).getInt("type"));
    }
}
