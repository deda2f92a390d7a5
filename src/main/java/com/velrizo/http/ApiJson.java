/*
 * Converts between NativeHeap records and server JSON in both directions. Events and attendees go
 * through the two copy overloads with the fixed field tables, reminders and the memo are built by
 * hand, and any other record goes through record(Record), which renames each field with snake.
 * Lookups by handle tolerate a missing record: event and record give an empty object, attendees
 * skips it, and feed gives null.
 */
package com.velrizo.http;

import com.velrizo.db.NativeHeap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Turns the core's records (handles into NativeHeap) into the JSON the server takes, and server
 * JSON back into records. Record fields carry the accessor names (Uid, OriginalTime…); the server
 * uses the JSON keys the Java models read (uid, original_time…).
 */
public final class ApiJson {

    /** Event record field -> event JSON key (as CalendarEventModel.populateFromJson reads them). */
    private static final String[][] EVENT_FIELDS = {
            {"Uid", "uid"}, {"OriginalTime", "original_time"}, {"OriginalEvent", "original_event"},
            {"OriginalIsAllDay", "original_isAllDay"}, {"Title", "title"}, {"Start", "start"}, {"End", "end"},
            {"IsAllDay", "isAllDay"}, {"TimeZone", "timezone"}, {"Rrule", "rrule"}, {"Location", "location"},
            {"Description", "description"}, {"Color", "color"}, {"Type", "type"}, {"Status", "status"},
            {"Clazz", "clazz"}, {"Source", "source"}, {"Url", "url"}, {"AudioUrl", "audio_url"},
            {"Latitude", "latitude"}, {"Longitude", "longitude"}, {"Completed", "completed"}, {"Deleted", "deleted"},
            {"OwnerId", "owner_id"}, {"OrganizerId", "organizer_id"}, {"SelfAttendeeStatus", "self_attendee_status"},
            {"HasAttendee", "hasAttendee"}, {"CalendarId", "calendar_id"}, {"UpdatedAt", "updated_at"}};

    /** Attendee record field -> attendee JSON key (CalendarAttendeeModel's JSON). */
    private static final String[][] ATTENDEE_FIELDS = {
            {"AttendeeId", "participant_id"}, {"DisplayName", "display_name"}, {"Avatar", "avatar"},
            {"Status", "status"}, {"Role", "role"}, {"Type", "type"}, {"AttendeeType", "participant_type"},
            {"Contact", "contact"}, {"ActivityId", "activity_id"}, {"Uid", "uid"}, {"OriginalTime", "original_time"}};

    private ApiJson() {
    }

    /**
     * From record to JSON, fields the record lacks (null) are left out, so the JSON holds only
     * keys that were set.
     */
    private static void copy(NativeHeap.Record from, JSONObject to, String[][] fields) throws JSONException {
        for (String[] f : fields) {
            Object v = from.get(f[0]);
            if (v != null) {
                to.put(f[1], v);
            }
        }
    }

    /**
     * From JSON to record, absent keys and JSON null are both skipped, so this copy never writes
     * JSONObject.NULL into a record.
     */
    private static void copy(JSONObject from, NativeHeap.Record to, String[][] fields) {
        for (String[] f : fields) {
            if (from.has(f[1]) && !from.isNull(f[1])) {
                to.put(f[0], from.opt(f[1]));
            }
        }
    }

    public static JSONObject event(long handle) {
        // A handle with no record gives an empty object, not null.
        NativeHeap.Record r = NativeHeap.get(handle);
        JSONObject out = new JSONObject();
        if (r == null) {
            return out;
        }
        try {
            copy(r, out, EVENT_FIELDS);
            // participants and reminders are written for every found record, as empty arrays when
            // there are no children, while memo appears only when a Memo child exists.
            JSONArray participants = new JSONArray();
            for (NativeHeap.Record p : r.children("Participants")) {
                JSONObject a = new JSONObject();
                copy(p, a, ATTENDEE_FIELDS);
                participants.put(a);
            }
            out.put("participants", participants);
            JSONArray reminders = new JSONArray();
            for (NativeHeap.Record m : r.children("Reminders")) {
                // Only Minutes and Method are read from each reminder child.
                reminders.put(new JSONObject().put("minutes", m.getInt("Minutes")).put("method", m.getInt("Method")));
            }
            out.put("reminders", reminders);
            List<NativeHeap.Record> memo = r.children("Memo");
            if (!memo.isEmpty()) {
                // the user's own memo on the event (CalendarAttachmentModel)
                out.put("memo", new JSONObject().put("content", memo.get(0).getString("Content"))
                        .put("updated_at", memo.get(0).getString("UpdateAt")));
            }
        } catch (JSONException e) {
            // A JSONException here comes from a value JSONObject cannot hold, such as NaN, and is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return out;
    }

    public static JSONArray attendees(long[] handles) {
        JSONArray out = new JSONArray();
        try {
            // A null handle array is treated as empty.
            for (long h : handles == null ? new long[0] : handles) {
                NativeHeap.Record p = NativeHeap.get(h);
                if (p != null) {
                    JSONObject a = new JSONObject();
                    copy(p, a, ATTENDEE_FIELDS);
                    out.put(a);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** A server event (with participants and reminders) as an event record ready to be stored. */
    public static NativeHeap.Record eventRecord(JSONObject json) {
        NativeHeap.Record r = new NativeHeap.Record("CalendarEventModel");
        copy(json, r, EVENT_FIELDS);
        JSONArray participants = json.optJSONArray("participants");
        for (int i = 0; participants != null && i < participants.length(); i++) {
            NativeHeap.Record p = new NativeHeap.Record("CalendarAttendeeModel");
            copy(participants.optJSONObject(i), p, ATTENDEE_FIELDS);
            // The event fields must be copied first, because each participant takes the event's
            // Uid and OriginalTime from r; these overwrite any such keys the participant JSON
            // carried.
            p.put("Uid", r.getString("Uid"));
            p.put("OriginalTime", r.getLong("OriginalTime"));
            r.children("Participants").add(p);
        }
        JSONArray reminders = json.optJSONArray("reminders");
        for (int i = 0; reminders != null && i < reminders.length(); i++) {
            NativeHeap.Record m = new NativeHeap.Record("CalendarReminderModel");
            // optInt turns a missing minutes or method into 0.
            m.put("Minutes", reminders.optJSONObject(i).optInt("minutes"));
            m.put("Method", reminders.optJSONObject(i).optInt("method"));
            r.children("Reminders").add(m);
        }
        return r;
    }

    /** A feed record keeps the whole feed JSON (FeedModel); 0 or a record without it gives null. */
    public static JSONObject feed(long handle) {
        // The record keeps the feed as raw JSON text under Json, and text that does not parse also
        // gives null.
        String json = NativeHeap.getString(handle, "Json");
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String feedUid(long handle) {
        JSONObject feed = feed(handle);
        // Prefers feed_uid, then uid from the feed JSON (an empty string if neither exists);
        // without feed JSON it falls back to the record's own Uid field.
        return feed == null ? NativeHeap.getString(handle, "Uid") : feed.optString("feed_uid", feed.optString("uid"));
    }

    /**
     * Any other record as JSON: each field under its snake_case name (ServerId -> server_id),
     * child lists as arrays under theirs.
     */
    public static JSONObject record(long handle) {
        NativeHeap.Record r = NativeHeap.get(handle);
        return r == null ? new JSONObject() : record(r);
    }

    public static JSONArray records(long[] handles) {
        JSONArray out = new JSONArray();
        // Gives one entry per handle, in order; a missing record contributes an empty object, so
        // positions still line up with the handles.
        for (long h : handles == null ? new long[0] : handles) {
            out.put(record(h));
        }
        return out;
    }

    private static JSONObject record(NativeHeap.Record r) {
        JSONObject out = new JSONObject();
        try {
            // toJson is read for its "v" map of values and its "c" map of child lists. From "c"
            // only the list names are used: the children are rebuilt recursively from r.children,
            // so nested records get snake_case keys too.
            JSONObject all = r.toJson();
            JSONObject values = all.optJSONObject("v");
            for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                String key = it.next();
                out.put(snake(key), values.get(key));
            }
            JSONObject children = all.optJSONObject("c");
            for (Iterator<String> it = children.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray list = new JSONArray();
                List<NativeHeap.Record> records = r.children(key);
                for (NativeHeap.Record c : records) {
                    list.put(record(c));
                }
                out.put(snake(key), list);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /**
     * Puts an underscore before each upper-case letter except the first and lower-cases it, so
     * ServerId becomes server_id and OriginalTime becomes original_time. Each capital in a run
     * gets its own underscore, so URL becomes u_r_l.
     */
    static String snake(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (Character.isUpperCase(ch)) {
                if (i > 0) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
