/*
 * Keeps the local calendar in LocalStore tables and hands it to native callers as NativeHeap
 * handles: records are read with their memo and completion joined, expanded into occurrences for a
 * time range, written back per edit span, and turned into reminder alarms. A save or delete first
 * changes the local rows, then rebuilds alarms, then passes a handle to the sync hook if one is
 * set, else completes the callback on the main thread. Recurrence exceptions are found through
 * OriginalEvent and OriginalTime. The instance expansion, the span-based save and the span-based
 * delete therefore rely on those two columns matching the master's Uid and occurrence starts. The
 * sync hook, the alarm interface and the set of scheduled alarm keys are static state shared by
 * every caller.
 */
package com.velrizo.db;

import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velrizo.calendar.LocalCalendarAlarmInterface;
import com.velrizo.calendar.utils.EventRecurrence;
import com.velrizo.http.HttpCallback;
import com.velrizo.sync.SyncCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The local calendar behind CalendarManager's natives: events with their recurrence exceptions,
 * memos, sign-in records, channels and alarms. Times are Unix seconds. A recurring event is one
 * row with an Rrule; a changed or removed occurrence is a row with the same Uid, OriginalEvent =
 * that Uid and OriginalTime = the occurrence's original start (Deleted = 1 when removed).
 */
public final class EventStore {
    /**
     * Record kind given to event records that getMomentEvent builds from an activity instance.
     */
    public static final String KIND_EVENT = "CalendarEventModel";

    /**
     * Edit spans for the save and delete paths; there SPAN_NONE is handled exactly like SPAN_ALL,
     * and a non-recurring event takes the whole-record path whatever the span.
     */
    public static final int SPAN_NONE = 0;
    public static final int SPAN_THIS = 1;
    public static final int SPAN_FUTURE = 2;
    public static final int SPAN_ALL = 3;

    /** Column layout of the instances cursor (CalendarInstance.COLUMNS plus origin, sequence). */
    public static final String[] INSTANCE_COLUMNS = {"event_id", "organizer_id", "begin", "end", "start_day", "end_day",
            "start_minute", "end_minute", "organizer_name", "organizer_avatar", "self_attendee_status", "type", "hasAlarm",
            "hasAttendee", "isAllDay", "timezone", "original_time", "uid", "title", "color", "location", "source",
            "audio_url", "completed", "owner_id", "origin", "sequence"};

    /** Hands a saved or deleted event to the server side; set by the sync engine. */
    public interface SyncHook {
        /**
         * Receives a handle made by NativeHeap.copy of the saved handle, so the handle saveEvent
         * returns stays with its caller.
         */
        void eventSaved(long savedEventPtr, int span, SyncCallback syncCallback, HttpCallback httpCallback);

        /**
         * Receives the handle returned by deleteEventLocal; when no hook is set, deleteEvent frees
         * that handle itself.
         */
        void eventDeleted(long deletedEventPtr, int span, SyncCallback syncCallback);
    }

    /**
     * Each user reads this volatile field once into a local, so one call works with a single hook
     * throughout even if the setter runs meanwhile.
     */
    private static volatile SyncHook sSyncHook;
    private static volatile LocalCalendarAlarmInterface sAlarms;
    /**
     * Keys (eventId|title|begin|alarmTime) of the alarms handed over by the last scheduleAlarms
     * run; every access locks on the set itself.
     */
    private static final Set<String> SCHEDULED = new HashSet<>();

    private EventStore() {
    }

    public static void setSyncHook(SyncHook hook) {
        sSyncHook = hook;
    }

    /** The object nativeScheduleAlarms/nativeCancelAllAlarms call back; given by the start. */
    public static void setAlarmInterface(LocalCalendarAlarmInterface alarms) {
        sAlarms = alarms;
    }

    // ------------------------------------------------------------------ reading

    private static boolean isDeleted(NativeHeap.Record r) {
        // markDeleted flags rows with Deleted = 1 instead of removing them; any positive value
        // counts as deleted.
        return r.getLong("Deleted") > 0;
    }

    private static boolean isRecurring(NativeHeap.Record r) {
        // True only for a series master: an exception row has OriginalEvent set, so even with an
        // Rrule in it it is treated as a single event.
        return !TextUtils.isEmpty(r.getString("Rrule")) && TextUtils.isEmpty(r.getString("OriginalEvent"));
    }

    static TimeZone zoneOf(NativeHeap.Record r) {
        // All-day events are expanded and bucketed in UTC because their stored times are UTC
        // midnights; others use their own zone, or the device zone when none is stored.
        if (r.getLong("IsAllDay") > 0) {
            return TimeZone.getTimeZone("UTC");
        }
        String tz = r.getString("TimeZone");
        return TextUtils.isEmpty(tz) ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
    }

    /** All-day times are UTC midnights; they are compared with local ranges as floating times. */
    private static long floating(NativeHeap.Record r, long t) {
        if (r.getLong("IsAllDay") > 0) {
            // Example: with a device offset of +2 h (7200 s), an all-day start at UTC midnight
            // becomes t - 7200, the local midnight of the same date, so it lines up with a range
            // built from local days.
            return t - TimeZone.getDefault().getOffset(t * 1000) / 1000;
        }
        return t;
    }

    public static NativeHeap.Record load(long id) {
        NativeHeap.Record r = LocalStore.byId(LocalStore.EVENTS, id);
        if (r != null) {
            attachExtras(r);
        }
        return r;
    }

    public static NativeHeap.Record loadByKey(String uid, long originalTime) {
        if (uid == null) {
            return null;
        }
        // First the exact row for this occurrence: a live exception, or a single event whose
        // stored OriginalTime matches.
        NativeHeap.Record r = LocalStore.first(LocalStore.EVENTS, "Uid = ? AND OriginalTime = ? AND (Deleted IS NULL OR Deleted = 0)",
                new String[]{uid, LocalStore.arg(originalTime)}, null);
        if (r == null) {
            // An occurrence of a recurring event is known by the event's own key.
            r = LocalStore.first(LocalStore.EVENTS, "Uid = ? AND (OriginalEvent IS NULL OR OriginalEvent = '') AND (Deleted IS NULL OR Deleted = 0)",
                    new String[]{uid}, null);
        }
        if (r != null) {
            attachExtras(r);
        }
        return r;
    }

    /** Memo and completion kept in their own tables join the event record. */
    private static void attachExtras(NativeHeap.Record r) {
        // Extras are keyed by (Uid, OriginalTime), so a master finds those stored under its own
        // OriginalTime while each exception finds its own.
        String uid = r.getString("Uid");
        if (uid == null) {
            return;
        }
        String[] args = {uid, LocalStore.arg(r.getLong("OriginalTime"))};
        NativeHeap.Record memo = LocalStore.first(LocalStore.ATTACHMENTS, "EventUid = ? AND InstanceStart = ?", args, null);
        if (memo != null) {
            List<NativeHeap.Record> list = r.children("Memo");
            // Children already on the record are replaced, leaving one memo and one completion;
            // when nothing is stored the existing children stay as they are.
            list.clear();
            list.add(memo);
        }
        NativeHeap.Record completion = LocalStore.first(LocalStore.COMPLETIONS, "EventUid = ? AND InstanceStart = ?", args, null);
        if (completion != null) {
            List<NativeHeap.Record> list = r.children("Completion");
            list.clear();
            list.add(completion);
        }
    }

    public static long getEvent(long id) {
        return LocalStore.handleOf(load(id));
    }

    /** The event moved to the occurrence that begins at instanceBegin. */
    public static long getEvent(long id, long instanceBegin) {
        NativeHeap.Record r = load(id);
        if (r == null) {
            return 0;
        }
        // Only a master is moved, keeping its duration: Start 1000, End 4600 and instanceBegin
        // 87400 give End 91000. The moved record is only registered, never stored.
        if (isRecurring(r) && instanceBegin > 0) {
            long duration = r.getLong("End") - r.getLong("Start");
            r.put("Start", instanceBegin);
            r.put("End", instanceBegin + duration);
        }
        return NativeHeap.register(r);
    }

    public static long getEvent(String uid, long originalTime) {
        return LocalStore.handleOf(loadByKey(uid, originalTime));
    }

    /**
     * The event of an activity: the stored event with that key, else one made from the stored
     * activity instance.
     */
    public static long getMomentEvent(String uid, long originalTime) {
        // A stored event or exception wins; only when none exists is a record built from the
        // activity instance.
        NativeHeap.Record r = loadByKey(uid, originalTime);
        if (r == null && uid != null) {
            NativeHeap.Record act = LocalStore.first(LocalStore.ACT_INSTANCES, "Uid = ? AND OriginalTime = ?",
                    new String[]{uid, LocalStore.arg(originalTime)}, null);
            if (act != null) {
                // Built in memory only; nothing is written. Columns are renamed on the way:
                // Timezone to TimeZone, TemplateId to Type, UserId to OwnerId.
                r = new NativeHeap.Record(KIND_EVENT);
                r.put("Uid", uid);
                r.put("OriginalTime", originalTime);
                r.put("Title", act.getString("Title"));
                r.put("Start", act.getLong("Start"));
                r.put("End", act.getLong("End"));
                r.put("TimeZone", act.getString("Timezone"));
                r.put("Type", (int) act.getLong("TemplateId"));
                r.put("Clazz", act.getInt("Clazz"));
                r.put("OwnerId", act.getLong("UserId"));
                r.children("Participants").addAll(act.copy().children("Participants"));
            }
        }
        return LocalStore.handleOf(r);
    }

    // ------------------------------------------------------------------ instances

    public static final class Instance {
        /**
         * One occurrence: the row it comes from and its actual begin and end. originalTime is the
         * expanded start for a series occurrence and the stored OriginalTime for a single row or
         * exception. All Instances of one series share the same event record.
         */
        public final NativeHeap.Record event;
        public final long begin;
        public final long end;
        public final long originalTime;

        Instance(NativeHeap.Record event, long begin, long end, long originalTime) {
            this.event = event;
            this.begin = begin;
            this.end = end;
            this.originalTime = originalTime;
        }
    }

    /** Every occurrence overlapping [begin, end), recurring events expanded, sorted by begin. */
    public static List<Instance> instances(long begin, long end) {
        List<Instance> out = new ArrayList<>();
        // A day of slack either side covers all-day events compared as floating times.
        String lo = LocalStore.arg(begin - 86400 * 2);
        String hi = LocalStore.arg(end + 86400 * 2);
        // Singles and exceptions: rows starting before hi and ending at or after lo are fetched,
        // then the exact test runs on floating times. Deleted exceptions are left out here, so a
        // removed occurrence does not appear.
        List<NativeHeap.Record> single = LocalStore.query(LocalStore.EVENTS,
                "(Deleted IS NULL OR Deleted = 0) AND (Rrule IS NULL OR Rrule = '' OR (OriginalEvent IS NOT NULL AND OriginalEvent <> '')) AND Start < ? AND End >= ?",
                new String[]{hi, lo}, "Start", null);
        for (NativeHeap.Record r : single) {
            long s = r.getLong("Start");
            long e = r.getLong("End");
            if (overlaps(floating(r, s), floating(r, e), begin, end)) {
                out.add(new Instance(r, s, e, r.getLong("OriginalTime")));
            }
        }
        // Masters get no lower bound, since a series that began long before the range can still
        // repeat into it.
        List<NativeHeap.Record> masters = LocalStore.query(LocalStore.EVENTS,
                "(Deleted IS NULL OR Deleted = 0) AND Rrule IS NOT NULL AND Rrule <> '' AND (OriginalEvent IS NULL OR OriginalEvent = '') AND Start < ?",
                new String[]{hi}, "Start", null);
        for (NativeHeap.Record m : masters) {
            EventRecurrence rule = EventRecurrence.parse(m.getString("Rrule"));
            long s = m.getLong("Start");
            long duration = Math.max(0, m.getLong("End") - s);
            // A rule that fails to parse leaves the master shown once at its stored time, like a
            // single event.
            if (rule == null) {
                if (overlaps(floating(m, s), floating(m, s + duration), begin, end)) {
                    out.add(new Instance(m, s, s + duration, m.getLong("OriginalTime")));
                }
                continue;
            }
            // OriginalTime of every exception of this series, deleted or not. Expanded occurrences
            // at these times are skipped: a live exception already came in through the singles
            // query, and a deleted one must stay hidden.
            Set<Long> changed = new HashSet<>();
            for (NativeHeap.Record x : LocalStore.query(LocalStore.EVENTS, "OriginalEvent = ?", new String[]{m.getString("Uid")}, null, null)) {
                changed.add(x.getLong("OriginalTime"));
            }
            // For an all-day series this is minus the device offset at the start, so the range
            // handed to expand is moved into stored UTC-midnight terms, and floating moves each
            // result back for the overlap test.
            long shift = floating(m, s) - s;
            for (long t : rule.expand(s, duration, zoneOf(m), begin - shift, end - shift)) {
                if (!changed.contains(t) && overlaps(floating(m, t), floating(m, t + duration), begin, end)) {
                    out.add(new Instance(m, t, t + duration, t));
                }
            }
        }
        // The sort merges the singles and expanded lists; Collections.sort is stable, so ties keep
        // insertion order.
        java.util.Collections.sort(out, (a, b) -> Long.compare(a.begin, b.begin));
        return out;
    }

    private static boolean overlaps(long s, long e, long begin, long end) {
        // Half-open overlap. A zero-length or inverted event (e <= s) counts only when its start
        // lies in [begin, end): s = e = 100 matches [100, 200) but not [0, 100).
        return s < end && (e > begin || (e <= s && s >= begin));
    }

    private static int julianDay(long seconds, TimeZone zone) {
        long millis = seconds * 1000 + zone.getOffset(seconds * 1000);
        // Days since the epoch in the given zone, plus 2440588, so time 0 in UTC gives 2440588;
        // floorDiv puts times before the epoch on the earlier day.
        return (int) Math.floorDiv(millis, 86400000L) + 2440588;
    }

    private static int minuteOfDay(long seconds, TimeZone zone) {
        long millis = seconds * 1000 + zone.getOffset(seconds * 1000);
        // floorMod keeps the result in 0..1439, also for times before the epoch.
        return (int) (Math.floorMod(millis, 86400000L) / 60000);
    }

    /** The instances cursor handle for CalendarManager.nativeQuery. */
    public static long query(long begin, long end) {
        // Rows follow instances(begin, end), so they come sorted by begin and include expanded
        // series occurrences.
        MatrixCursor cursor = new MatrixCursor(INSTANCE_COLUMNS);
        for (Instance i : instances(begin, end)) {
            NativeHeap.Record r = i.event;
            boolean allDay = r.getLong("IsAllDay") > 0;
            // All-day days are counted in UTC to match their stored UTC midnights; other events
            // use the device zone.
            TimeZone dayZone = allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
            // The end day uses the last second inside the event, so 09:00 to the next midnight
            // stays on one day; an empty or inverted event uses its begin.
            long lastSecond = i.end > i.begin ? i.end - 1 : i.begin;
            int completed = r.getInt("Completed");
            List<NativeHeap.Record> completion = r.children("Completion");
            // A Completion child flagged Deleted forces completed to 1 even when the event's own
            // Completed is 0.
            if (!completion.isEmpty() && completion.get(0).getLong("Deleted") > 0) {
                completed = 1;
            }
            boolean hasAttendeeData = !r.children("Participants").isEmpty();
            String organizerName = null;
            String organizerAvatar = null;
            // A Role 2 participant takes precedence, the last one if there are several. Failing
            // that, a participant whose AttendeeId equals OrganizerId is used. Both names stay
            // null when neither exists.
            for (NativeHeap.Record p : r.children("Participants")) {
                // role 2 is the organizer
                if (p.getLong("Role") == 2 || (organizerName == null && p.getLong("AttendeeId") == r.getLong("OrganizerId"))) {
                    organizerName = p.getString("DisplayName");
                    organizerAvatar = p.getString("Avatar");
                }
            }
            cursor.addRow(new Object[]{
                    r.getLong("Id"), r.getLong("OrganizerId"), i.begin, i.end,
                    julianDay(i.begin, dayZone), julianDay(lastSecond, dayZone),
                    minuteOfDay(i.begin, dayZone), minuteOfDay(i.end, dayZone),
                    organizerName, organizerAvatar, r.getInt("SelfAttendeeStatus"), r.getInt("Type"),
                    // position 12 is read as hasAttendee, 13 as hasAttendeeData
                    r.getInt("HasAttendee"), hasAttendeeData ? 1 : 0,
                    allDay ? 1 : 0, r.getString("TimeZone"), i.originalTime, r.getString("Uid"),
                    r.getString("Title"), r.getInt("Color"), r.getString("Location"), r.getInt("Source"),
                    r.getString("AudioUrl"), completed,
                    // position 24 is read as the original time of the occurrence
                    i.originalTime,
                    // position 25 is read as the completed flag (CalendarInstance.hasAlarm draws the "done" look)
                    completed,
                    r.getString("CalendarId")});
        }
        return Cursor.toHandle(cursor);
    }

    // ------------------------------------------------------------------ saving

    private static String untilBefore(long t) {
        // RRULE UNTIL form in UTC, one second before t, so the occurrence starting at t falls
        // outside the rule.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date((t - 1) * 1000));
    }

    private static NativeHeap.Record exceptionOf(NativeHeap.Record master, long originalTime) {
        // Matches live and deleted exceptions alike, so editing or removing an occurrence reuses
        // its row instead of adding a second one for the same time.
        return LocalStore.first(LocalStore.EVENTS, "OriginalEvent = ? AND OriginalTime = ?",
                new String[]{master.getString("Uid"), LocalStore.arg(originalTime)}, null);
    }

    private static long store(NativeHeap.Record r) {
        // Every write through here sets Dirty, including flags set by markDeleted and series cut
        // by endSeriesBefore.
        r.put("Dirty", 1);
        long id = LocalStore.save(LocalStore.EVENTS, r);
        // memo and completion are also kept by key so other records of the same event find them
        List<NativeHeap.Record> memo = r.children("Memo");
        if (!memo.isEmpty()) {
            saveKeyed(LocalStore.ATTACHMENTS, memo.get(0).copy(), r);
        }
        List<NativeHeap.Record> completion = r.children("Completion");
        if (!completion.isEmpty()) {
            saveKeyed(LocalStore.COMPLETIONS, completion.get(0).copy(), r);
        }
        return id;
    }

    private static void saveKeyed(String table, NativeHeap.Record child, NativeHeap.Record event) {
        // Missing keys come from the event, so a memo saved with an exception is filed under that
        // occurrence's OriginalTime.
        if (TextUtils.isEmpty(child.getString("EventUid"))) {
            child.put("EventUid", event.getString("Uid"));
        }
        if (!child.has("InstanceStart")) {
            child.put("InstanceStart", event.getLong("OriginalTime"));
        }
        NativeHeap.Record old = LocalStore.first(table, "EventUid = ? AND InstanceStart = ?",
                new String[]{child.getString("EventUid"), LocalStore.arg(child.getLong("InstanceStart"))}, null);
        // Upsert on (EventUid, InstanceStart): the existing row's Id is reused, or 0 when there is
        // none.
        child.put("Id", old == null ? 0L : old.getLong("Id"));
        LocalStore.save(table, child);
    }

    /** The original start of the occurrence an instance handle stands for. */
    private static long instanceOriginalTime(long instancePtr, NativeHeap.Record event) {
        NativeHeap.Record inst = NativeHeap.get(instancePtr);
        // An exception row already knows its occurrence. For a master, the instance's Begin is
        // used, or the master Start when the instance handle resolves to nothing.
        if (!TextUtils.isEmpty(event.getString("OriginalEvent"))) {
            return event.getLong("OriginalTime");
        }
        return inst == null ? event.getLong("Start") : inst.getLong("Begin");
    }

    /**
     * The local part of CalendarManager.nativeSaveEvent: writes the event for the span and
     * returns a handle of the saved record (0 on failure).
     */
    public static long saveEventLocal(long currentPtr, long originalPtr, long instancePtr, int span) {
        NativeHeap.Record cur = NativeHeap.get(currentPtr);
        if (cur == null) {
            return 0;
        }
        NativeHeap.Record c = cur.copy();
        // A positive Id with no stored row is treated as a new event as well, and its Id is reset.
        NativeHeap.Record stored = c.getLong("Id") > 0 ? load(c.getLong("Id")) : null;
        if (stored == null) {
            c.put("Id", 0L);
            // A new event keeps the Uid it already has; one is generated only when it is empty.
            if (TextUtils.isEmpty(c.getString("Uid"))) {
                c.put("Uid", UUID.randomUUID().toString());
            }
            if (c.getLong("OrganizerId") <= 0 && CoreStore.userId() > 0) {
                // a new event is organized by the signed-in user, who takes part in it
                c.put("OrganizerId", CoreStore.userId());
                if (c.getInt("SelfAttendeeStatus") == 0) {
                    c.put("SelfAttendeeStatus", 1);
                }
            }
            store(c);
            return NativeHeap.register(c);
        }
        // Whole-record path: single events, exceptions (isRecurring is false for them), and series
        // edits with SPAN_ALL or SPAN_NONE.
        if (!isRecurring(stored) || span == SPAN_ALL || span == SPAN_NONE) {
            if (isRecurring(stored) && instancePtr > 0) {
                // an occurrence edited for all: move the series by the same amount
                long shift = c.getLong("Start") - instanceOriginalTime(instancePtr, stored);
                long duration = c.getLong("End") - c.getLong("Start");
                c.put("Start", stored.getLong("Start") + shift);
                c.put("End", stored.getLong("Start") + shift + duration);
                if (shift != 0) {
                    LocalStore.delete(LocalStore.EVENTS, "OriginalEvent = ? AND (Deleted IS NULL OR Deleted = 0)", new String[]{stored.getString("Uid")});
                }
            }
            // Here deleted exceptions are removed too, unlike the shift case above.
            if (isRecurring(stored) && TextUtils.isEmpty(c.getString("Rrule"))) {
                // no longer repeating: the changed and removed occurrences go with the rule
                LocalStore.delete(LocalStore.EVENTS, "OriginalEvent = ?", new String[]{stored.getString("Uid")});
            }
            // Identity columns come from the stored row, so an edit cannot re-key the event or
            // turn a master into an exception.
            c.put("Uid", stored.getString("Uid"));
            c.put("OriginalTime", stored.getLong("OriginalTime"));
            c.put("OriginalEvent", stored.getString("OriginalEvent"));
            store(c);
            return NativeHeap.register(c);
        }
        long originalTime = instanceOriginalTime(instancePtr, stored);
        if (span == SPAN_THIS) {
            NativeHeap.Record old = exceptionOf(stored, originalTime);
            // Reuses the exception row for this occurrence when one exists, even a deleted one;
            // Deleted = 0 below revives it.
            c.put("Id", old == null ? 0L : old.getLong("Id"));
            c.put("Uid", stored.getString("Uid"));
            // The exception carries no rule. instances() reads it through the singles query and
            // hides the series occurrence at originalTime.
            c.put("Rrule", null);
            c.put("OriginalEvent", stored.getString("Uid"));
            c.put("OriginalTime", originalTime);
            c.put("OriginalIsAllDay", stored.getInt("IsAllDay"));
            c.put("Deleted", 0);
            store(c);
            return NativeHeap.register(c);
        }
        // this and following: the old series ends before the occurrence, a new series starts at it
        if (originalTime <= stored.getLong("Start")) {
            return saveEventLocal(currentPtr, originalPtr, 0, SPAN_ALL);
        }
        endSeriesBefore(stored, originalTime);
        c.put("Id", 0L);
        // The later part becomes a separate series with a fresh Uid, so none of the old exceptions
        // attach to it.
        c.put("Uid", UUID.randomUUID().toString());
        c.put("OriginalTime", 0L);
        c.put("OriginalEvent", null);
        EventRecurrence rule = EventRecurrence.parse(c.getString("Rrule"));
        // A COUNT limit is reduced by the occurrences the old series already used. If the old rule
        // yields 3 before originalTime and the edited rule says COUNT=10, the new series gets
        // COUNT=7, and never less than 1.
        if (rule != null && rule.count > 0) {
            EventRecurrence oldRule = EventRecurrence.parse(stored.getString("Rrule"));
            int before = oldRule == null ? 0 : oldRule.expand(stored.getLong("Start"), 0, zoneOf(stored),
                    stored.getLong("Start"), originalTime).size();
            rule.count = Math.max(1, rule.count - before);
            c.put("Rrule", rule.toString());
        }
        store(c);
        return NativeHeap.register(c);
    }

    private static void endSeriesBefore(NativeHeap.Record master, long originalTime) {
        // A rule that cannot be parsed is left unchanged, but the master is still stored and later
        // exceptions are still removed.
        EventRecurrence rule = EventRecurrence.parse(master.getString("Rrule"));
        if (rule != null) {
            master.put("Rrule", rule.toRuleWithUntil(untilBefore(originalTime)));
        }
        store(master);
        // Exceptions at or after the cut are removed outright, live or deleted, since the
        // shortened rule no longer yields those times.
        LocalStore.delete(LocalStore.EVENTS, "OriginalEvent = ? AND OriginalTime >= ?",
                new String[]{master.getString("Uid"), LocalStore.arg(originalTime)});
    }

    /** The local part of CalendarManager.nativeDeleteEvent; returns a handle of what was removed. */
    public static long deleteEventLocal(long currentPtr, long instancePtr, int span) {
        NativeHeap.Record cur = NativeHeap.get(currentPtr);
        if (cur == null) {
            return 0;
        }
        // Found by Id when there is one, else by Uid and OriginalTime, which falls back to the
        // series master.
        NativeHeap.Record stored = cur.getLong("Id") > 0 ? load(cur.getLong("Id")) : loadByKey(cur.getString("Uid"), cur.getLong("OriginalTime"));
        if (stored == null) {
            return 0;
        }
        if (!isRecurring(stored) || span == SPAN_ALL || span == SPAN_NONE) {
            // Rows are flagged, not removed; for a series every exception is flagged as well,
            // already-deleted ones included.
            markDeleted(stored);
            if (isRecurring(stored)) {
                for (NativeHeap.Record x : LocalStore.query(LocalStore.EVENTS, "OriginalEvent = ?", new String[]{stored.getString("Uid")}, null, null)) {
                    markDeleted(x);
                }
            }
            return NativeHeap.register(stored);
        }
        long originalTime = instanceOriginalTime(instancePtr, stored);
        if (span == SPAN_THIS) {
            NativeHeap.Record x = exceptionOf(stored, originalTime);
            // With no exception yet, a tombstone is built from the master at the occurrence's time
            // and length; instances() then skips that time.
            if (x == null) {
                x = stored.copy();
                x.put("Id", 0L);
                x.put("Rrule", null);
                x.put("OriginalEvent", stored.getString("Uid"));
                x.put("OriginalTime", originalTime);
                x.put("Start", originalTime);
                x.put("End", originalTime + stored.getLong("End") - stored.getLong("Start"));
            }
            markDeleted(x);
            return NativeHeap.register(x);
        }
        // Deleting from the first occurrence or earlier deletes the whole series.
        if (originalTime <= stored.getLong("Start")) {
            return deleteEventLocal(currentPtr, 0, SPAN_ALL);
        }
        // The master stays; the handle returned is the shortened master, not a flagged row.
        endSeriesBefore(stored, originalTime);
        return NativeHeap.register(stored);
    }

    private static void markDeleted(NativeHeap.Record r) {
        r.put("Deleted", 1);
        store(r);
    }

    /** Full save: the local write, then the server side through the sync hook. */
    public static long saveEvent(long currentPtr, long originalPtr, long instancePtr, int span,
                                 SyncCallback syncCallback, HttpCallback httpCallback) {
        // When the local write returns 0, nothing else runs, not even the callback.
        long saved = saveEventLocal(currentPtr, originalPtr, instancePtr, span);
        if (saved > 0) {
            // Alarms are rebuilt from the local rows before the hook is called.
            scheduleAlarms();
            SyncHook hook = sSyncHook;
            if (hook != null) {
                hook.eventSaved(NativeHeap.copy(saved), span, syncCallback, httpCallback);
            } else {
                complete(syncCallback);
            }
        }
        return saved;
    }

    public static void deleteEvent(long currentPtr, long instancePtr, int span, SyncCallback callback) {
        // Alarms are rebuilt even when nothing was deleted.
        long deleted = deleteEventLocal(currentPtr, instancePtr, span);
        scheduleAlarms();
        SyncHook hook = sSyncHook;
        // The hook takes over the handle; otherwise it is freed here and the callback completes at
        // once.
        if (hook != null && deleted > 0) {
            hook.eventDeleted(deleted, span, callback);
        } else {
            NativeHeap.free(deleted);
            complete(callback);
        }
    }

    /** SyncCallback.onCompleted on the main thread, as its users touch the UI. */
    public static void complete(final SyncCallback callback) {
        if (callback == null) {
            return;
        }
        // Runs inline on the main thread, else posts, so onCompleted may run after this method
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onCompleted();
        } else {
            new Handler(Looper.getMainLooper()).post(callback::onCompleted);
        }
    }

    // ------------------------------------------------------------------ memos, sign-in, search

    public static void saveAttachment(long ptr) {
        NativeHeap.Record memo = NativeHeap.get(ptr);
        if (memo == null) {
            return;
        }
        NativeHeap.Record copy = memo.copy();
        // Upsert on (EventUid, InstanceStart), the same key attachExtras reads with.
        NativeHeap.Record old = LocalStore.first(LocalStore.ATTACHMENTS, "EventUid = ? AND InstanceStart = ?",
                new String[]{String.valueOf(copy.getString("EventUid")), LocalStore.arg(copy.getLong("InstanceStart"))}, null);
        copy.put("Id", old == null ? 0L : old.getLong("Id"));
        LocalStore.save(LocalStore.ATTACHMENTS, copy);
    }

    public static long getSignInInfo(String uid, long originalTime) {
        return LocalStore.handleOf(LocalStore.first(LocalStore.SIGN_INS, "Uid = ? AND OriginalTime = ?",
                new String[]{String.valueOf(uid), LocalStore.arg(originalTime)}, null));
    }

    /** Stores a sign-in record (server answers are kept by the request side through this). */
    public static void saveSignInInfo(NativeHeap.Record info) {
        // Upsert by (Uid, OriginalTime): a matching row's Id is written into info itself; without
        // a match, info is saved with whatever Id it carries.
        NativeHeap.Record old = LocalStore.first(LocalStore.SIGN_INS, "Uid = ? AND OriginalTime = ?",
                new String[]{String.valueOf(info.getString("Uid")), LocalStore.arg(info.getLong("OriginalTime"))}, null);
        if (old != null) {
            info.put("Id", old.getLong("Id"));
        }
        LocalStore.save(LocalStore.SIGN_INS, info);
    }

    public static void markOpened(long infoPtr, int state) {
        NativeHeap.Record info = NativeHeap.get(infoPtr);
        if (info == null) {
            return;
        }
        // The state is set on the caller's record and, separately, on the stored row; nothing is
        // written when no row matches.
        info.put("IsOpened", state);
        NativeHeap.Record stored = info.getLong("Id") > 0 ? LocalStore.byId(LocalStore.SIGN_INS, info.getLong("Id"))
                : LocalStore.first(LocalStore.SIGN_INS, "Uid = ? AND OriginalTime = ?",
                new String[]{String.valueOf(info.getString("Uid")), LocalStore.arg(info.getLong("OriginalTime"))}, null);
        if (stored != null) {
            stored.put("IsOpened", state);
            LocalStore.save(LocalStore.SIGN_INS, stored);
        }
    }

    public static long[] searchEvents(String query) {
        List<NativeHeap.Record> found = new ArrayList<>();
        // An empty query returns no handles without touching the table.
        if (TextUtils.isEmpty(query)) {
            return new long[0];
        }
        // % and _ are stripped so typed text cannot act as LIKE wildcards; the pattern matches
        // anywhere in title, location or description.
        String like = "%" + query.replace("%", "").replace("_", "") + "%";
        for (NativeHeap.Record e : LocalStore.query(LocalStore.EVENTS,
                "(Deleted IS NULL OR Deleted = 0) AND (Title LIKE ? OR Location LIKE ? OR Description LIKE ?)",
                new String[]{like, like, like}, "Start DESC", "200")) {
            // Each match yields a search summary, not the full event; the newest start comes
            // first, at most 200, and EventId leads back to the row.
            NativeHeap.Record f = new NativeHeap.Record("FtsEventModel");
            f.put("EventId", e.getLong("Id"));
            f.put("Type", e.getInt("Type"));
            f.put("Source", e.getInt("Source"));
            f.put("Title", e.getString("Title"));
            f.put("Location", e.getString("Location"));
            f.put("Description", e.getString("Description"));
            f.put("CalendarId", e.getString("CalendarId"));
            found.add(f);
        }
        return NativeHeap.registerAll(found);
    }

    // ------------------------------------------------------------------ channels

    public static long[] getCalendarChannels() {
        return NativeHeap.registerAll(LocalStore.query(LocalStore.CHANNELS, null, null, "Id", null));
    }

    public static void updateCalendarChannels(long[] ptrs) {
        // A full replace: every channel row is deleted first, then each handle is upserted; member
        // rows are left alone.
        LocalStore.delete(LocalStore.CHANNELS, null, null);
        if (ptrs != null) {
            for (long p : ptrs) {
                saveChannel(p);
            }
        }
    }

    public static long[] getSharedCalendarChannels() {
        return NativeHeap.registerAll(LocalStore.query(LocalStore.CHANNELS, "Type = 1", null, "Id", null));
    }

    public static long getSharedCalendarChannel(String calendarId) {
        return LocalStore.handleOf(LocalStore.first(LocalStore.CHANNELS, "CalendarId = ?", new String[]{String.valueOf(calendarId)}, null));
    }

    /** Upserts a channel by its CalendarId; returns the local id (0 on failure). */
    public static long saveChannel(long ptr) {
        NativeHeap.Record ch = NativeHeap.get(ptr);
        if (ch == null) {
            return 0;
        }
        NativeHeap.Record copy = ch.copy();
        // Keyed on CalendarId, so duplicate CalendarIds in one update end up as one row.
        NativeHeap.Record old = LocalStore.first(LocalStore.CHANNELS, "CalendarId = ?", new String[]{String.valueOf(copy.getString("CalendarId"))}, null);
        copy.put("Id", old == null ? 0L : old.getLong("Id"));
        return LocalStore.save(LocalStore.CHANNELS, copy);
    }

    public static boolean deleteSharedCalendarChannel(String calendarId) {
        // Members go first; the result reports only whether a channel row was removed.
        LocalStore.delete(LocalStore.CHANNEL_MEMBERS, "CalendarId = ?", new String[]{String.valueOf(calendarId)});
        return LocalStore.delete(LocalStore.CHANNELS, "CalendarId = ?", new String[]{String.valueOf(calendarId)}) > 0;
    }

    public static long[] getChannelMembers(String calendarId) {
        return NativeHeap.registerAll(LocalStore.query(LocalStore.CHANNEL_MEMBERS, "CalendarId = ?", new String[]{String.valueOf(calendarId)}, "Id", null));
    }

    public static boolean saveChannelMembers(String calendarId, long[] ptrs) {
        LocalStore.delete(LocalStore.CHANNEL_MEMBERS, "CalendarId = ?", new String[]{String.valueOf(calendarId)});
        boolean ok = true;
        if (ptrs != null) {
            for (long p : ptrs) {
                // &= still evaluates every save, so a failing member does not stop the rest; ok
                // ends false if any failed.
                ok &= saveChannelMember(calendarId, p);
            }
        }
        return ok;
    }

    public static boolean saveChannelMember(String calendarId, long ptr) {
        NativeHeap.Record m = NativeHeap.get(ptr);
        if (m == null) {
            return false;
        }
        NativeHeap.Record copy = m.copy();
        // The calendarId argument replaces the member's own, and the upsert key is (CalendarId,
        // ServerId).
        copy.put("CalendarId", calendarId);
        NativeHeap.Record old = LocalStore.first(LocalStore.CHANNEL_MEMBERS, "CalendarId = ? AND ServerId = ?",
                new String[]{String.valueOf(calendarId), LocalStore.arg(copy.getLong("ServerId"))}, null);
        copy.put("Id", old == null ? 0L : old.getLong("Id"));
        return LocalStore.save(LocalStore.CHANNEL_MEMBERS, copy) > 0;
    }

    // ------------------------------------------------------------------ alarms

    /**
     * Works out the reminders of the next seven days and hands each to the alarm interface,
     * cancelling the ones scheduled before that are gone.
     */
    public static void scheduleAlarms() {
        LocalCalendarAlarmInterface alarms = sAlarms;
        if (alarms == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        Set<String> wanted = new HashSet<>();
        List<Object[]> toSchedule = new ArrayList<>();
        // Occurrences overlapping the past day through the next seven; reminders whose time has
        // passed are skipped below.
        for (Instance i : instances(now - 86400, now + 7 * 86400)) {
            for (NativeHeap.Record reminder : i.event.children("Reminders")) {
                int minutes = reminder.getInt("Minutes");
                // Example: a 15-minute reminder on an occurrence beginning at 36000 gives
                // alarmTime 35100.
                long alarmTime = i.begin - minutes * 60L;
                if (alarmTime < now) {
                    continue;
                }
                long eventId = i.event.getLong("Id");
                String title = i.event.getString("Title");
                wanted.add(eventId + "|" + title + "|" + i.begin + "|" + alarmTime);
                toSchedule.add(new Object[]{eventId, title, i.event.getInt("IsAllDay"), i.begin, i.end, alarmTime, minutes});
            }
        }
        synchronized (SCHEDULED) {
            // Alarms from the last run that are no longer wanted are cancelled before anything is
            // scheduled.
            for (String key : SCHEDULED) {
                if (!wanted.contains(key)) {
                    // Limit -1 keeps empty parts, and begin and alarmTime come from the last two
                    // parts. Example: 42|Standup|1000|700 cancels event 42 with begin 1000 and
                    // alarm 700.
                    String[] p = key.split("\\|", -1);
                    alarms.cancel(Long.parseLong(p[0]), p[1], Long.parseLong(p[p.length - 2]), Long.parseLong(p[p.length - 1]));
                }
            }
            SCHEDULED.clear();
            SCHEDULED.addAll(wanted);
        }
        // Every wanted alarm is handed over again, including ones already scheduled, outside the
        // lock.
        for (Object[] a : toSchedule) {
            alarms.schedule((Long) a[0], (String) a[1], (Integer) a[2], (Long) a[3], (Long) a[4], (Long) a[5], (Integer) a[6]);
        }
    }

    public static void cancelAllAlarms() {
        LocalCalendarAlarmInterface alarms = sAlarms;
        // The set is cleared even when there is no alarm interface, so the next scheduleAlarms
        // cancels nothing from earlier runs.
        synchronized (SCHEDULED) {
            SCHEDULED.clear();
        }
        if (alarms != null) {
            alarms.cancelAll();
        }
    }
}
