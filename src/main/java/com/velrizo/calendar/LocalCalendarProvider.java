/*
 * Reads and writes the device calendar store through the ContentResolver of the application
 * context captured when the singleton is first used. Query methods turn cursor rows into calendar,
 * event, attendee and reminder models and close their cursors, except queryInstances and
 * queryAllEvents, which hand the open cursor to the caller. Write methods never touch the store
 * themselves: they append ContentProviderOperation entries to a caller-owned list, and
 * applyOperations then runs that list as one batch. The back-reference variants expect the event
 * insert to already sit at index parentRef of that same list before the batch is applied.
 */
package com.velrizo.calendar;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.util.Log;

import com.velrizo.base.utils.LibApplicationUtils;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.CalendarModel;
import com.velrizo.models.CalendarReminderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-element enum used as the singleton, so INSTANCE and getInstance return the same object.
 */
public enum LocalCalendarProvider {
    INSTANCE;
    private static final String TAG = "LocalCalendarProvider";
    /**
     * Raw content URIs for the calendar provider tables; the event, reminder and attendee methods
     * below build on these, while queryAllEvents uses the CalendarContract constant instead.
     */
    public static Uri calendarsUri = Uri
            .parse("content://com.android.calendar/calendars");
    public static Uri eventsUri = Uri
            .parse("content://com.android.calendar/events");
    public static Uri remindersUri = Uri
            .parse("content://com.android.calendar/reminders");
    public static Uri attendeesUri = Uri
            .parse("content://com.android.calendar/attendees");
    public static Uri instancesUri = Uri
            .parse("content://com.android.calendar/instances/when");

    public static LocalCalendarProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Set once in the constructor from LibApplicationUtils, so that helper must already hold a
     * context when INSTANCE is first touched.
     */
    private transient Context context;

    private LocalCalendarProvider() {
        context = LibApplicationUtils.getContext();
    }

    /**
     * Appends the id to the calendars URI and reads at most one row; returns null when the cursor
     * is null or empty.
     */
    public CalendarModel getCalendar(long localCalendarId) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(calendarsUri, localCalendarId);
        Cursor cursor = cr.query(uri, CalendarModel.PROJECTION, null, null, null);
        CalendarModel rst = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rst = new CalendarModel(cursor);
            }
            cursor.close();
        }
        return rst;
    }

    public List<CalendarModel> getCalendars() {
        ContentResolver cr = context.getContentResolver();

        // Fetch a list of all calendars sync'd with the device and their
        // display names
        Cursor cursor = cr.query(calendarsUri, CalendarModel.PROJECTION, null, null, null);
        List<CalendarModel> rst;
        // A null cursor yields an empty list rather than null, so callers can iterate without
        // checking.
        if (cursor == null) {
            Log.d(TAG, "no available calendar to use");
            rst = new ArrayList<>();
        } else {
            rst = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row exactly once.
            while (cursor.moveToNext()) {
                rst.add(new CalendarModel(cursor));
            }
            cursor.close();
        }
        return rst;
    }

    /**
     * Writes the values to one calendar row without sync-adapter parameters; the affected-row
     * count from update is dropped.
     */
    public void updateCalendar(long localCalendarId, ContentValues values) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(calendarsUri, localCalendarId);
        cr.update(uri, values, null, null);
    }

    /**
     * The Instances helper places the start and end millis in the query URI, so recurring events
     * come back as one row per occurrence in that window; the caller owns the returned cursor and
     * must close it.
     */
    public Cursor queryInstances(long startMilliseconds, long endMilliseconds) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = CalendarContract.Instances.query(cr, CalendarInstance.PROJECTION, startMilliseconds,
                endMilliseconds);
        return cursor;
    }

    /**
     * Queues an event insert; nothing is written until applyOperations runs the list. The index
     * this operation gets in the list is the value later passed as parentRef to the back-reference
     * methods.
     */
    public void addEventInsertOperation(ArrayList<ContentProviderOperation> operations,
                                        ContentValues calendarEventContentValues) {
        operations.add(ContentProviderOperation.newInsert(eventsUri)
                .withValues(calendarEventContentValues)
                .build());
    }

    public void addEventUpdateOperation(
            ArrayList<ContentProviderOperation> operations,
            CalendarEventModel oldCalendarEvent,
            ContentValues newCalendarEventContentValues,
            boolean isSyncAdapter) {
        ContentProviderOperation.Builder op;
        Uri uri = eventsUri;
        // Calls flagged with CALLER_IS_SYNCADAPTER must also name the owning account, so the
        // account name and type are read from the calendar the old event belongs to.
        if (isSyncAdapter) {
            CalendarModel calendarModel = getCalendar(oldCalendarEvent.localCalendarId);
            uri = uri.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendarModel.accountName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, calendarModel.accountType)
                    .build();
        }
        // The event id is appended after the query parameters, so the update targets only the old
        // event's row.
        op = ContentProviderOperation.newUpdate(
                ContentUris.withAppendedId(uri, oldCalendarEvent.id))
                .withValues(newCalendarEventContentValues);
        operations.add(op.build());
    }

    /**
     * Queues a delete of the old event's row by id, with no sync-adapter parameters.
     */
    public void addEventDeleteOperation(
            ArrayList<ContentProviderOperation> operations, CalendarEventModel oldCalendarEvent) {
        ContentProviderOperation.Builder op;
        op = ContentProviderOperation.newDelete(
                ContentUris.withAppendedId(eventsUri, oldCalendarEvent.id));
        operations.add(op.build());
    }

    /**
     * Runs the queued operations in list order as one batch under the calendar authority and
     * returns one result per operation. Any exception is printed and null is returned, so callers
     * must treat null as failure.
     */
    public ContentProviderResult[] applyOperations(ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver()
                    .applyBatch(CalendarContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Returns an open cursor over every event with only the id and calendar columns; the caller
     * must close it.
     */
    public Cursor queryAllEvents() {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                CalendarEventModel.ID_CALENDAR_PROJECTION, null, null, null);
        return cursor;
    }

    public long getEventCalendarId(long localEventId) {
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(eventsUri, localEventId),
                CalendarEventModel.ID_CALENDAR_PROJECTION, null, null, null);
        // Stays -1 when the cursor is null or no event row has that id.
        long calendarId = -1;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                // column 1 of the projection holds the calendar id
                calendarId = cursor.getLong(1);
            }
            cursor.close();
        }
        return calendarId;
    }

    public CalendarEventModel getEvent(long localEventId) {
        CalendarEventModel rst = null;
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(eventsUri, localEventId), CalendarEventModel.PROJECTION, null,
                null, null);
        // The row is copied into the model and the cursor closed before fillEventDetails issues
        // its own reminder and attendee queries.
        if (cursor != null) {
            CalendarEventModel calendarEventModel = null;
            if (cursor.moveToFirst()) {
                calendarEventModel = new CalendarEventModel(cursor);
            }
            cursor.close();
            if (calendarEventModel != null) {
                // Marks the model as read from the device store before its details are filled.
                calendarEventModel.isLocal = true;
                rst = fillEventDetails(calendarEventModel);
            }
        }
        return rst;
    }

    /**
     * Fills reminders and attendees into the given model in place and returns that same object, or
     * null for null input.
     */
    public CalendarEventModel fillEventDetails(CalendarEventModel event) {
        CalendarEventModel rst = null;
        if (event == null) {
            rst = null;
        } else {
            // Reminders are queried only when the event row reports an alarm; otherwise
            // event.reminders is left unchanged.
            if (event.hasAlarm) {
                event.reminders = getReminders(event.id);
            }
            event.addAttendees(getAttendees(event.id));

            // Scans all attendees, including any the model held before, so when several carry the
            // organizer role the last one wins.
            for (CalendarAttendeeModel attendee : event.attendees) {
                if (attendee.role == CalendarAttendeeModel.RELATIONSHIP_ORGANIZER) {
                    event.organizer = attendee;
                }
            }
            rst = event;
        }
        return rst;
    }

    /**
     * Collects every attendee row whose event_id matches, passed as a bound selection argument; an
     * event without attendees gives an empty list.
     */
    public ArrayList<CalendarAttendeeModel> getAttendees(long localEventId) {
        ContentResolver cr = context.getContentResolver();
        final String[] whereArgs = {
                Long.toString(localEventId)
        };
        final String whereClause = "event_id = ? ";
        ArrayList<CalendarAttendeeModel> rst = new ArrayList<>();
        Cursor cursor = cr.query(attendeesUri, CalendarAttendeeModel.PROJECTION, whereClause, whereArgs, null);
        while (cursor.moveToNext()) {
            rst.add(new CalendarAttendeeModel(cursor));
        }
        cursor.close();
        return rst;
    }

    /**
     * Collects every reminder row for the event the same way; no rows gives an empty list.
     */
    public ArrayList<CalendarReminderModel> getReminders(long localEventId) {
        ContentResolver cr = context.getContentResolver();
        final String[] whereArgs = {
                Long.toString(localEventId)
        };
        final String whereClause = "event_id=?";
        Cursor cursor = cr.query(remindersUri, CalendarReminderModel.PROJECTION, whereClause, whereArgs, null);
        ArrayList<CalendarReminderModel> rst = new ArrayList<>();
        while (cursor.moveToNext()) {
            rst.add(new CalendarReminderModel(cursor));
        }
        cursor.close();
        return rst;
    }

    /**
     * Rewrites reminders for an event inserted earlier in the same batch. Returns false and queues
     * nothing when the lists are equal and forceUpdate is false, otherwise queues a delete plus
     * one insert per new reminder and returns true. List.equals compares order and each model's
     * equals.
     */
    public boolean addReminderDiffOperations(ArrayList<ContentProviderOperation> operations,
                                          int parentRef,
                                          ArrayList<CalendarReminderModel> newReminders,
                                          ArrayList<CalendarReminderModel> oldReminders,
                                          boolean forceUpdate) {
        if (newReminders.equals(oldReminders) && !forceUpdate) {
            return false;
        } else {
            ContentProviderOperation.Builder op;
            op = ContentProviderOperation.newDelete(remindersUri);
            // The one-slot selection array is filled when the batch runs: argument 0 takes the id
            // produced by operation parentRef, so that event's existing reminders are deleted
            // before the inserts that follow.
            op.withSelection("event_id = ?", new String[1]);
            op.withSelectionBackReference(0, parentRef);
            operations.add(op.build());
        }
        final int n = newReminders.size();
        for (int i = 0; i < n; i++) {
            final ContentValues values = newReminders.get(i).toContentValues();
            final ContentProviderOperation.Builder op = ContentProviderOperation
                    .newInsert(remindersUri).withValues(values);
            // event_id is taken from the same result; with the event insert at index 0 and
            // parentRef 0, every reminder is linked to that new event id.
            op.withValueBackReference("event_id", parentRef);
            operations.add(op.build());
        }
        return true;
    }

    /**
     * Same rewrite for an event whose id is already known, so event_id is written as a plain value
     * instead of a back reference; nothing is queued when the lists are equal and forceUpdate is
     * false.
     */
    public void replaceReminders(ArrayList<ContentProviderOperation> operations,
                                 long eventId,
                                 ArrayList<CalendarReminderModel> newReminders,
                                 ArrayList<CalendarReminderModel> oldReminders,
                                 boolean forceUpdate) {
        if (newReminders.equals(oldReminders) && !forceUpdate) {
            return;
        }
        // The delete is queued ahead of the inserts because batch operations run in order, so the
        // new rows are not removed by it.
        deleteReminders(operations, eventId);

        final int reminderCount = newReminders.size();
        for (int index = 0; index < reminderCount; ++index) {
            final CalendarReminderModel reminder = newReminders.get(index);
            final ContentValues reminderValues = reminder.toContentValues();
            reminderValues.put("event_id", eventId);
            final ContentProviderOperation.Builder op = ContentProviderOperation
                    .newInsert(remindersUri).withValues(reminderValues);
            operations.add(op.build());
        }
    }

    public void deleteReminders(ArrayList<ContentProviderOperation> operations,
                                 long eventId) {
        // Ids of zero or below queue no delete.
        if (eventId > 0) {
            String[] whereParams = new String[]{Long.toString(eventId)};
            final ContentProviderOperation.Builder op = ContentProviderOperation.newDelete(remindersUri);
            op.withSelection("event_id=?", whereParams);
            operations.add(op.build());
        }
    }

    /**
     * Attendee counterpart of addReminderDiffOperations: same equality test, same back references
     * to operation parentRef, same true or false result.
     */
    public boolean addAttendeeDiffOperations(ArrayList<ContentProviderOperation> operations,
                                             int parentRef,
                                             ArrayList<CalendarAttendeeModel> newAttendees,
                                             ArrayList<CalendarAttendeeModel> oldAttendees,
                                             boolean forceUpdate) {
        if (newAttendees.equals(oldAttendees) && !forceUpdate) {
            return false;
        } else {
            ContentProviderOperation.Builder op = ContentProviderOperation.newDelete(attendeesUri);
            op.withSelection("event_id = ?", new String[1]);
            op.withSelectionBackReference(0, parentRef);
            operations.add(op.build());
            final int attendeeSize = newAttendees.size();
            for (int i = 0; i < attendeeSize; i++) {
                final CalendarAttendeeModel attendee = newAttendees.get(i);
                final ContentValues values = attendee.toContentValues();
                // op is reused for each insert after the delete has been built and queued.
                op = ContentProviderOperation.newInsert(attendeesUri).withValues(values);
                op.withValueBackReference("event_id", parentRef);
                operations.add(op.build());
            }
            return true;
        }
    }

    /**
     * Attendee counterpart of replaceReminders: deletes by the known event id, then inserts each
     * new attendee with event_id set directly.
     */
    public void replaceAttendees(ArrayList<ContentProviderOperation> operations,
                                  long eventId,
                                  ArrayList<CalendarAttendeeModel> newAttendees,
                                  ArrayList<CalendarAttendeeModel> oldAttendees,
                                  boolean forceUpdate) {
        if (newAttendees.equals(oldAttendees) && !forceUpdate) {
            return;
        }
        deleteAttendees(operations, eventId);
        final int attendeeSize = newAttendees.size();
        for (int i = 0; i < attendeeSize; i++) {
            final CalendarAttendeeModel attendee = newAttendees.get(i);
            final ContentValues values = attendee.toContentValues();
            values.put("event_id", eventId);
            final ContentProviderOperation.Builder op = ContentProviderOperation
                    .newInsert(attendeesUri).withValues(values);
            operations.add(op.build());
        }
    }

    public void deleteAttendees(ArrayList<ContentProviderOperation> operations,
                            long eventId) {
        // Ids of zero or below queue no delete.
        if (eventId > 0) {
            String[] whereParams = new String[]{Long.toString(eventId)};
            final ContentProviderOperation.Builder op = ContentProviderOperation
                    .newDelete(attendeesUri);
            op.withSelection("event_id = ?", whereParams);
            operations.add(op.build());
        }
    }
}
