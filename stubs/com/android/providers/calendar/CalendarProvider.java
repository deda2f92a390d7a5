/*
 * Stands in for the device's calendar provider (authority "com.android.calendar", the phone's own
 * calendars), which Robolectric does not have. A plain ContentProvider over SQLite with the
 * CalendarContract tables and URIs that LocalCalendarProvider uses: calendars, events, an event's
 * exceptions, reminders, attendees and instances/when/<begin>/<end>, whose rows are the
 * occurrences of the events in visible calendars, repeating events expanded. Like a phone, it
 * starts with one calendar of its own. The start command and the tests register it.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.velrizo.calendar.utils.Duration;
import com.velrizo.calendar.utils.EventRecurrence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class CalendarProvider extends ContentProvider {
    private static final int CALENDARS = 1, CALENDAR = 2, EVENTS = 3, EVENT = 4, EXCEPTION = 5, REMINDERS = 6,
            ATTENDEES = 7, INSTANCES = 8;
    /**
     * Only these eight URI patterns are matched, and any other, such as instances/whenbyday, which
     * the platform's calendar provider serves, throws IllegalArgumentException here.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = CalendarContract.AUTHORITY;
        MATCHER.addURI(a, "calendars", CALENDARS);
        MATCHER.addURI(a, "calendars/#", CALENDAR);
        MATCHER.addURI(a, "events", EVENTS);
        MATCHER.addURI(a, "events/#", EVENT);
        MATCHER.addURI(a, "exception/#", EXCEPTION);
        MATCHER.addURI(a, "reminders", REMINDERS);
        MATCHER.addURI(a, "attendees", ATTENDEES);
        MATCHER.addURI(a, "instances/when/#/#", INSTANCES);
    }

    private static final String[] TABLES = {null, "Calendars", "Calendars", "Events", "Events", "Events",
            "Reminders", "Attendees", "Instances"};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The tables hold only the columns created here, fewer than the platform's (no
                // dirty, deleted or sync columns, for example), so a projection or selection
                // naming any other column fails.
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, calendar_displayName TEXT,"
                        + " calendar_color INTEGER, visible INTEGER NOT NULL DEFAULT 1, account_name TEXT, account_type TEXT,"
                        + " calendar_access_level INTEGER)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_id TEXT, calendar_id INTEGER,"
                        + " title TEXT, eventLocation TEXT, description TEXT, eventColor INTEGER, eventStatus INTEGER,"
                        + " selfAttendeeStatus INTEGER NOT NULL DEFAULT 0, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT,"
                        + " duration TEXT, allDay INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0, rrule TEXT,"
                        + " original_id INTEGER, original_sync_id TEXT, originalInstanceTime INTEGER, originalAllDay INTEGER,"
                        + " hasAttendeeData INTEGER NOT NULL DEFAULT 0, organizer TEXT)");
                db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                        + " method INTEGER)");
                db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName TEXT,"
                        + " attendeeEmail TEXT, attendeeStatus INTEGER, attendeeRelationship INTEGER, attendeeType INTEGER,"
                        + " attendeeIdentity TEXT, attendeeIdNamespace TEXT)");
                db.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, begin INTEGER,"
                        + " end INTEGER, startDay INTEGER, endDay INTEGER, startMinute INTEGER, endMinute INTEGER)");
                ContentValues phone = new ContentValues();
                phone.put("name", "Phone");
                phone.put("calendar_displayName", "手机日历");
                phone.put("calendar_color", 0xFF3D8BF2);
                phone.put("account_name", "Phone");
                phone.put("account_type", CalendarContract.ACCOUNT_TYPE_LOCAL);
                phone.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
                db.insert("Calendars", null, phone);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** The selection of a URI that names one row by its id. */
    private static String byId(Uri uri, String selection) {
        String id = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
    }

    /**
     * No calendar permission is checked here or in insert, update and delete, unlike the
     * platform's provider, which requires READ_CALENDAR and WRITE_CALENDAR.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (code == INSTANCES) {
            List<String> segments = uri.getPathSegments();
            // Instances are rebuilt from all events on every such query, whereas the platform's
            // provider keeps an expanded range and extends it when needed.
            fillInstances(db, Long.parseLong(segments.get(2)), Long.parseLong(segments.get(3)));
            Cursor c = db.query("Instances JOIN Events ON Instances.event_id = Events._id"
                    + " JOIN Calendars ON Events.calendar_id = Calendars._id", projection, selection, selectionArgs, null, null, sortOrder);
            // read now, before another query refills the table
            c.getCount();
            return c;
        }
        String where = code == CALENDAR || code == EVENT ? byId(uri, selection) : selection;
        return db.query(TABLES[code], projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (code == EXCEPTION) {
            values = exceptionOf(db, ContentUris.parseId(uri), values);
            code = EVENTS;
        }
        long id = db.insert(TABLES[code], null, values);
        return id < 0 ? null : ContentUris.withAppendedId(Uri.withAppendedPath(CalendarContract.CONTENT_URI,
                TABLES[code].toLowerCase()), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        String where = code == CALENDAR || code == EVENT ? byId(uri, selection) : selection;
        return helper.getWritableDatabase().update(TABLES[code], values, where, selectionArgs);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (code == EVENT) {
            // an event goes with its exceptions, reminders and attendees
            String[] id = {String.valueOf(ContentUris.parseId(uri))};
            db.delete("Events", "original_id = ?", id);
            db.delete("Reminders", "event_id = ?", id);
            db.delete("Attendees", "event_id = ?", id);
        }
        String where = code == CALENDAR || code == EVENT ? byId(uri, selection) : selection;
        return db.delete(TABLES[code], where, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform's provider returns a MIME type for its calendar,
        // event, instance and other URIs.
        return null;
    }

    /** A changed or cancelled occurrence: the series' fields, with the given ones over them. */
    private static ContentValues exceptionOf(SQLiteDatabase db, long originalId, ContentValues values) {
        ContentValues row = new ContentValues();
        try (Cursor c = db.query("Events", null, "_id = ?", new String[]{String.valueOf(originalId)}, null, null, null)) {
            if (c.moveToFirst()) {
                for (String column : new String[]{"calendar_id", "title", "eventLocation", "description", "eventColor",
                        "eventTimezone", "allDay", "hasAlarm", "hasAttendeeData", "organizer"}) {
                    int i = c.getColumnIndex(column);
                    row.put(column, c.getString(i));
                }
                row.put("original_sync_id", c.getString(c.getColumnIndex("_sync_id")));
                row.put("originalAllDay", c.getInt(c.getColumnIndex("allDay")));
                long start = values.getAsLong("originalInstanceTime");
                row.put("dtstart", start);
                row.put("dtend", start + durationMillis(c.getString(c.getColumnIndex("duration"))));
            }
        }
        row.putAll(values);
        row.put("original_id", originalId);
        row.remove("rrule");
        row.remove("duration");
        return row;
    }

    private static long durationMillis(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        Duration d = new Duration();
        try {
            d.parse(duration);
            return d.getMillis();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Writes the occurrences of every event that overlap [begin, end) (milliseconds) to Instances. */
    private static void fillInstances(SQLiteDatabase db, long begin, long end) {
        db.beginTransaction();
        try {
            db.delete("Instances", null, null);
            Set<String> changed = new HashSet<>();
            try (Cursor c = db.query("Events", new String[]{"original_id", "originalInstanceTime"}, "original_id IS NOT NULL",
                    null, null, null, null)) {
                while (c.moveToNext()) {
                    changed.add(c.getLong(0) + ":" + c.getLong(1));
                }
            }
            try (Cursor c = db.query("Events", new String[]{"_id", "dtstart", "dtend", "duration", "rrule", "allDay",
                    "eventTimezone", "eventStatus"}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    if (c.getInt(7) == CalendarContract.Events.STATUS_CANCELED) {
                        continue;
                    }
                    long id = c.getLong(0);
                    long start = c.getLong(1);
                    boolean allDay = c.getInt(5) != 0;
                    TimeZone zone = allDay ? TimeZone.getTimeZone("UTC") : c.isNull(6) ? TimeZone.getDefault() : TimeZone.getTimeZone(c.getString(6));
                    // all-day events are kept at midnight UTC and fall on that date wherever the phone is
                    long shift = allDay ? TimeZone.getDefault().getOffset(start) : 0;
                    EventRecurrence rule = EventRecurrence.parse(c.getString(4));
                    long length = rule != null || c.isNull(2) ? durationMillis(c.getString(3)) : c.getLong(2) - start;
                    List<Long> starts = new ArrayList<>();
                    if (rule == null) {
                        if (start - shift < end && start + length - shift > begin) {
                            starts.add(start);
                        }
                    } else {
                        for (long t : rule.expand(start / 1000, length / 1000, zone, (begin + shift) / 1000, (end + shift) / 1000)) {
                            if (!changed.contains(id + ":" + t * 1000)) {
                                starts.add(t * 1000);
                            }
                        }
                    }
                    for (long t : starts) {
                        ContentValues row = new ContentValues();
                        row.put("event_id", id);
                        row.put("begin", t);
                        row.put("end", t + length);
                        TimeZone dayZone = allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
                        row.put("startDay", julianDay(t, dayZone));
                        row.put("endDay", julianDay(Math.max(t, t + length - 1), dayZone));
                        row.put("startMinute", minuteOfDay(t, dayZone));
                        row.put("endMinute", minuteOfDay(t + length, dayZone));
                        db.insert("Instances", null, row);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static int julianDay(long millis, TimeZone zone) {
        return (int) Math.floorDiv(millis + zone.getOffset(millis), 86400000L) + 2440588;
    }

    private static int minuteOfDay(long millis, TimeZone zone) {
        return (int) (Math.floorMod(millis + zone.getOffset(millis), 86400000L) / 60000);
    }
}
