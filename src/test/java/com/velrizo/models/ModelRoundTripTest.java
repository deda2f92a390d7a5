/*
 * Checks that models written into their native record and copied with NativeHeap.copy read back
 * the same in a new Java model. The cases are an event with its reminders, attendees and
 * attachment, an event from JSON without coordinates, and a group member built from a contact.
 * Each test fills a model, copies its native handle, wraps the copy in a new model and compares
 * field by field. The event test then frees the source record, to show that the copy holds its own
 * children. One more test sets the JVM default zone to check that CalendarInstance dates follow
 * the device's zone.
 */
package com.velrizo.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velrizo.db.NativeHeap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What Java puts into the native record comes back out, children included and copied. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelRoundTripTest {

    @Test
    public void eventFieldsAndChildrenRoundTrip() throws Exception {
        CalendarEventModel event = new CalendarEventModel();
        event.id = 7;
        event.ownerId = 11;
        event.organizerId = 12;
        event.title = "Review";
        event.description = "notes";
        event.locationName = "Room 1";
        event.locationAddress = "Main St";
        event.latitude = 31.2;
        event.longitude = 121.5;
        event.startTime = 1772416800;
        event.endTime = 1772420400;
        event.isAllDay = false;
        event.timezone = "Asia/Shanghai";
        event.rrule = "FREQ=WEEKLY;BYDAY=MO";
        event.uid = "uid-1";
        // originalTime stays 0 and is not asserted; only the other fields are compared directly.
        event.originalTime = 0;
        event.eventType = 1002;
        event.color = 5;
        event.source = 7;
        event.selfAttendeeStatus = 1;
        event.calendarKey = "channel-1";
        CalendarReminderModel reminder = new CalendarReminderModel();
        reminder.minutes = 15;
        reminder.method = CalendarReminderModel.METHOD_ALERT;
        event.reminders.add(reminder);
        CalendarAttendeeModel attendee = new CalendarAttendeeModel();
        attendee.displayName = "Li";
        event.attendees.add(attendee);
        // Set through setAttachmentText and read back through the attachment's getContent, so both
        // ends of the text path are covered.
        event.setAttachmentText("<p>memo</p>");

        // The copy is a separate native handle, and the constructor taking a handle builds the
        // Java model from it.
        long copy = NativeHeap.copy(event.getNative());
        CalendarEventModel back = new CalendarEventModel(copy);
        assertEquals(event.id, back.id);
        assertEquals(event.ownerId, back.ownerId);
        assertEquals(event.organizerId, back.organizerId);
        assertEquals("Review", back.title);
        assertEquals("notes", back.description);
        assertEquals("Room 1", back.locationName);
        assertEquals("Main St", back.locationAddress);
        assertEquals(31.2, back.latitude, 0);
        assertEquals(121.5, back.longitude, 0);
        assertEquals(event.startTime, back.startTime);
        assertEquals(event.endTime, back.endTime);
        assertEquals("Asia/Shanghai", back.timezone);
        assertEquals(event.rrule, back.rrule);
        assertEquals("uid-1", back.uid);
        assertEquals(1002, back.eventType);
        assertEquals(5, back.color);
        assertEquals(7, back.source);
        assertEquals(1, back.selfAttendeeStatus);
        assertEquals("channel-1", back.calendarKey);
        assertEquals(1, back.reminders.size());
        assertEquals(15, back.reminders.get(0).minutes);
        assertEquals(1, back.attendees.size());
        assertEquals("Li", back.attendees.get(0).displayName);
        assertEquals("<p>memo</p>", back.attachment.getContent());
        // isUnchanged must find no difference between the source and a faithful copy.
        assertTrue(event.isUnchanged(back));

        // the copy's children are its own: freeing the first record leaves it whole
        event.freeNative();
        // After the source is freed, refresh rereads back from its own record. Finding one
        // reminder still there shows the children were copied, not shared.
        back.refresh();
        assertEquals(1, back.reminders.size());
        back.title = "Changed";
        // back's changed title is carried through one more copy, and isUnchanged must report it.
        CalendarEventModel again = new CalendarEventModel(NativeHeap.copy(back.getNative()));
        assertFalse(event.isUnchanged(again));
    }

    /** An event JSON without coordinates (an act's) is kept as "no coordinate", 360, and can be stored. */
    @Test
    public void missingCoordinatesAreStoredAs360() throws Exception {
        CalendarEventModel event = new CalendarEventModel();
        // The JSON carries only uid, title and start, with no latitude or longitude keys.
        event.populateFromJson(new org.json.JSONObject().put("uid", "act-1").put("title", "Run").put("start", 1772416800L));
        CalendarEventModel back = new CalendarEventModel(NativeHeap.copy(event.getNative()));
        assertEquals(360.0, back.latitude, 0);
        assertEquals(360.0, back.longitude, 0);
        // Turning the stored record back into JSON must not throw; the result itself is not
        // checked.
        NativeHeap.get(back.getNative()).toJson();
    }

    /** An instance's dates, and the weekday and hour read from them, are the device's, whatever the event's zone. */
    @Test
    public void instanceDatesAreInTheDeviceZone() {
        java.util.TimeZone device = java.util.TimeZone.getDefault();
        // The default zone is changed for this test only. The finally block puts the machine's
        // zone back even when an assertion fails, so later tests do not run in Los Angeles time.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            CalendarEventModel event = new CalendarEventModel();
            // Wed 2026-12-16 19:34 in Los Angeles, Thu 11:34 in Shanghai
            event.startTime = 1797478440L;
            event.endTime = event.startTime + 3600;
            event.timezone = "Asia/Shanghai";
            CalendarInstance instance = CalendarInstance.fromEventModel(event);
            // 16 and 19 are the Los Angeles day of month and hour, not Shanghai's 17th at 11.
            assertEquals(16, instance.getStartDate().getDay());
            assertEquals(19, instance.getStartDate().getHour());
        } finally {
            java.util.TimeZone.setDefault(device);
        }
    }

    @Test
    public void groupMembersRoundTripAsContacts() {
        ContactEntity contact = new ContactEntity();
        contact.setName("张三");
        contact.setServerId(42);
        contact.setPhone("13800000000");
        ContactGroupMemberModel member = new ContactGroupMemberModel(contact);
        member.setRole(10);
        member.setStatus(1);
        member.setGroupId(3);

        ContactGroupMemberModel back = new ContactGroupMemberModel(NativeHeap.copy(member.getNative()));
        assertEquals("张三", back.getName());
        // The contact's server id reads back as the member's user id.
        assertEquals(42, back.getUserId());
        assertEquals(10, back.getRole());
        assertEquals(3, back.getGroupId());
        // Status 1, as set above, reads back as an active member.
        assertTrue(back.isActive());
        assertEquals("13800000000", back.getPhone());
        assertEquals('Z', back.getSortKey().charAt(0));
    }
}
