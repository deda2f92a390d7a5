/*
 * Reads one row of the system calendar provider into public fields and names the calendar by a
 * "LOCAL:"-prefixed key. The constructor reads columns by position, so it depends on the cursor
 * having been queried with PROJECTION.
 */
package com.velrizo.models;

import android.database.Cursor;
import android.provider.CalendarContract;

/**
 * A calendar of the phone's own calendar provider (CalendarContract.Calendars), known in the app
 * by the key "LOCAL:" + its id.
 */
public class CalendarModel {
    public static final String LOCAL_KEY_PREFIX = "LOCAL:";

    /**
     * The column order here must match the indices 0..7 that the constructor reads; inserting or
     * reordering a column shifts every field after it.
     */
    public static final String[] PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR,
            CalendarContract.Calendars.VISIBLE,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
            CalendarContract.Calendars.NAME,
    };

    public long id;
    public String title;
    public int color;
    public int visible;
    public String accountName;
    public String accountType;
    public int accessLevel;
    public String summary;

    public CalendarModel(Cursor cursor) {
        id = cursor.getLong(0);
        title = cursor.getString(1);
        color = cursor.getInt(2);
        visible = cursor.getInt(3);
        accountName = cursor.getString(4);
        accountType = cursor.getString(5);
        accessLevel = cursor.getInt(6);
        summary = cursor.getString(7);
        // summary holds the NAME column and falls back to the display name when the provider
        // stores none.
        if (summary == null) {
            summary = title;
        }
    }

    public static String getCalendarKey(long calendarId) {
        // For example, calendar id 42 gives "LOCAL:42".
        return LOCAL_KEY_PREFIX + calendarId;
    }

    public static String getLocalCalendarKey(long calendarId) {
        // Gives exactly the same key as getCalendarKey.
        return getCalendarKey(calendarId);
    }

    public long getId() {
        return id;
    }

    public String getCalendarId() {
        return getCalendarKey(id);
    }

    public boolean isOwner() {
        // True for the owner access level and for any level above it, such as root.
        return accessLevel >= CalendarContract.Calendars.CAL_ACCESS_OWNER;
    }
}
