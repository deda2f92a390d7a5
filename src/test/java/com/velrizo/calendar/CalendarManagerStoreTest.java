/*
 * Saves, queries and deletes events through the CalendarManager singleton and reads the results
 * back as instance rows, with TestServer started before each test so sync calls get answers. Saves
 * and deletes go through helpers that pass a Done callback and block until its onCompleted has
 * run. Tests set the process default time zone, and the @After hook restores the zone captured
 * when the test object was built. Instance queries take epoch seconds that at() builds in a chosen
 * zone.
 */
package com.velrizo.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrizo.calendar.CalendarManager.OperationSpan;
import com.velrizo.db.Cursor;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.CalendarReminderModel;
import com.velrizo.server.TestServer;
import com.velrizo.sync.SyncCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Event save / instance query / span edits through CalendarManager, synced with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarManagerStoreTest {
    /**
     * JUnit builds a new test object for each test, so this holds the zone in force before that
     * test changed it.
     */
    private final TimeZone original = TimeZone.getDefault();
    private final CalendarManager manager = CalendarManager.getInstance();

    @Before
    public void startServer() {
        TestServer.start();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(original);
    }

    /**
     * Calendar months are zero-based, hence m - 1; clear() first zeroes the milliseconds and any
     * other fields, so the result is a whole hour in seconds.
     */
    private static long at(TimeZone zone, int y, int m, int d, int h) {
        Calendar c = Calendar.getInstance(zone);
        c.clear();
        c.set(y, m - 1, d, h, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** begin and title of each instance in [from, to). */
    private List<String> instances(long from, long to) {
        List<String> rows = new ArrayList<>();
        // Each row is begin plus title, so a moved or renamed occurrence shows up as a different
        // string in the list.
        Cursor cursor = manager.queryCursor(from, to);
        while (cursor.moveToNext()) {
            // Columns 2 and 18 are read by position; a change to the query's column order breaks
            // every test that uses this list.
            rows.add(cursor.getLong(2) + " " + cursor.getString(18));
        }
        cursor.close();
        return rows;
    }

    /** A SyncCallback the test waits on: saves and deletes finish after the server answered. */
    private static final class Done extends SyncCallback {
        boolean completed;

        @Override
        public void onCompleted() {
            completed = true;
        }

        void await() {
            TestServer.await(() -> completed);
        }
    }

    /**
     * Blocks until the sync finishes, so the rows queried next already reflect this save.
     */
    private CalendarEventModel save(CalendarEventModel current, CalendarEventModel original, CalendarInstance instance,
                                    OperationSpan span) {
        Done done = new Done();
        CalendarEventModel saved = manager.saveEvent(current, original, instance, span, done);
        done.await();
        return saved;
    }

    private void delete(CalendarEventModel event, CalendarInstance instance, OperationSpan span) {
        Done done = new Done();
        manager.deleteEvent(event, instance, span, done);
        done.await();
    }

    /**
     * Only eventId and beginTime are set: that is all these tests give the manager to pick one
     * occurrence of a series.
     */
    private static CalendarInstance instance(long eventId, long begin) {
        CalendarInstance instance = new CalendarInstance();
        instance.eventId = eventId;
        instance.beginTime = begin;
        return instance;
    }

    @Test
    public void weeklyEventWithChangedAndDeletedOccurrences() throws Exception {
        TimeZone zone = TimeZone.getTimeZone("Asia/Shanghai");
        // The weekly rule is expanded in this zone, so 10:00 on each Monday is fixed to Shanghai
        // time whatever the machine's zone is.
        TimeZone.setDefault(zone);
        CalendarEventModel event = new CalendarEventModel();
        event.title = "Standup";
        event.timezone = zone.getID();
        event.startTime = at(zone, 2026, 3, 2, 10);
        event.endTime = event.startTime + 3600;
        event.rrule = "FREQ=WEEKLY;BYDAY=MO";
        CalendarEventModel saved = save(event, null, null, OperationSpan.None);
        assertTrue(saved.id > 0);

        long from = at(zone, 2026, 3, 1, 0);
        long to = at(zone, 2026, 4, 1, 0);
        // March 2026 has five Mondays (2, 9, 16, 23, 30), so the weekly rule gives five instances
        // in [March 1, April 1).
        assertEquals(5, instances(from, to).size());

        // this occurrence only: moved two hours and renamed
        long mar16 = at(zone, 2026, 3, 16, 10);
        CalendarInstance inst = instance(saved.id, mar16);
        // The model returned for an occurrence carries that occurrence's own start, not the
        // series' first start.
        CalendarEventModel occurrence = manager.getEventByInstance(inst);
        assertEquals(mar16, occurrence.startTime);
        CalendarEventModel changed = occurrence.clone();
        changed.title = "Moved";
        changed.startTime += 7200;
        changed.endTime += 7200;
        // The unchanged occurrence is passed as original with the instance, so only the 16th is
        // replaced and the count stays at five.
        save(changed, occurrence, inst, OperationSpan.ThisEvent);
        List<String> rows = instances(from, to);
        assertEquals(5, rows.size());
        assertTrue(rows.contains((mar16 + 7200) + " Moved"));
        assertTrue(!rows.contains(mar16 + " Standup"));

        // this occurrence only, deleted
        delete(saved, instance(saved.id, at(zone, 2026, 3, 23, 10)), OperationSpan.ThisEvent);
        // Five minus the deleted 23rd leaves four.
        assertEquals(4, instances(from, to).size());

        // this and following from the 9th: the 2nd is left, the changed 16th goes with the rest
        delete(saved, instance(saved.id, at(zone, 2026, 3, 9, 10)), OperationSpan.FutureEvents);
        rows = instances(from, to);
        // Cutting at the 9th removes the 9th, the moved 16th and the 30th, which leaves only the
        // 2nd.
        assertEquals(1, rows.size());
        assertEquals(at(zone, 2026, 3, 2, 10) + " Standup", rows.get(0));

        delete(saved, instance(saved.id, at(zone, 2026, 3, 2, 10)), OperationSpan.AllEvents);
        assertEquals(0, instances(from, to).size());
    }

    @Test
    public void allDayEventKeepsItsDateInEveryZone() {
        long utcMidnight = at(TimeZone.getTimeZone("UTC"), 2026, 3, 10, 0);
        CalendarEventModel event = new CalendarEventModel();
        event.title = "Holiday";
        event.isAllDay = true;
        event.timezone = "UTC";
        event.startTime = utcMidnight;
        event.endTime = utcMidnight + 86400;
        // The event's start and end are UTC midnights one day apart, as an all-day date is stored
        // here.
        save(event, null, null, OperationSpan.None);

        for (String id : new String[]{"America/Los_Angeles", "Asia/Shanghai"}) {
            TimeZone zone = TimeZone.getTimeZone(id);
            TimeZone.setDefault(zone);
            // The neighbouring days stay empty in both a western and an eastern zone, so the date
            // is not shifted by the zone offset.
            assertEquals(id, 0, instances(at(zone, 2026, 3, 9, 0), at(zone, 2026, 3, 10, 0)).size());
            assertEquals(id, 0, instances(at(zone, 2026, 3, 11, 0), at(zone, 2026, 3, 12, 0)).size());
            Cursor cursor = manager.queryCursor(at(zone, 2026, 3, 10, 0), at(zone, 2026, 3, 11, 0));
            assertTrue(id, cursor.moveToNext());
            // start_day and end_day: the Julian day of 2026-03-10
            assertEquals(id, 2461110, cursor.getInt(4));
            // end_day equals start_day, so the exclusive end at the next midnight does not count
            // as a second day.
            assertEquals(id, 2461110, cursor.getInt(5));
            cursor.close();
        }
    }

    /** The instance as the views read it from the query (its hasAlarm field is what draws the "done" look). */
    private CalendarInstance loaded(long begin) {
        InstancesCursor cursor = new InstancesCursor();
        // The one-hour window from begin picks up just the event starting there.
        cursor.setDbCursor(manager.queryCursor(begin, begin + 3600));
        assertTrue(cursor.moveToNext());
        CalendarInstance instance = new CalendarInstance(cursor);
        cursor.close();
        return instance;
    }

    @Test
    public void onlyACompletedEventIsDrawnDoneNotOneWithAReminder() {
        CalendarEventModel event = new CalendarEventModel();
        event.title = "Call the bank";
        event.startTime = at(TimeZone.getDefault(), 2026, 3, 10, 9);
        event.endTime = event.startTime + 3600;
        CalendarReminderModel reminder = new CalendarReminderModel();
        reminder.minutes = 10;
        event.reminders.add(reminder);
        CalendarEventModel saved = save(event, null, null, OperationSpan.None);
        // A reminder alone leaves hasAlarm false.
        assertFalse(loaded(event.startTime).hasAlarm);

        Done done = new Done();
        // Marking the event completed is what turns hasAlarm on, as the next load shows.
        manager.updateCompleted(saved, loaded(event.startTime), true, done);
        done.await();
        assertTrue(loaded(event.startTime).hasAlarm);
    }
}
