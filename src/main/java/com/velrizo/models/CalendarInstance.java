/*
 * Represents calendar event instances, loaded from a legacy cursor laid out by PROJECTION, from a
 * database cursor laid out by COLUMNS, or from a CalendarEventModel. load picks the cursor path
 * from whether the InstancesCursor has a primary cursor and records that choice in isRepeating,
 * which later decides how getCalendarId resolves the calendar. Instances sort through compareWith,
 * cross process boundaries as Parcelables, and push a subset of their fields into a NativeHeap
 * record through the CppObject hooks. startDate and endDate are built lazily from beginTime and
 * endTime unless loadFromEventModel has already set them.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velrizo.base.CppObject;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.InstancesCursor;
import com.velrizo.calendar.model.EventType;
import com.velrizo.utils.Timezone;
import com.velrizo.utils.ZXDate;

/**
 * Fields are public and set directly by the loaders and by callers. The cached calendarId,
 * startDate and endDate are filled on demand, so writing beginTime, endTime or eventId afterwards
 * does not refresh them.
 */
public class CalendarInstance extends CppObject implements Parcelable, Comparable {
    public static final String EVENT_ID_KEY = "event_id";
    public static final String ORGANIZER_ID_KEY = "organizer_id";
    public static final String BEGIN_KEY = "begin";
    public static final String END_KEY = "end";
    public static final String START_DAY_KEY = "start_day";
    public static final String END_DAY_KEY = "end_day";
    public static final String START_MINUTE_KEY = "start_minute";
    public static final String END_MINUTE_KEY = "end_minute";


    public static final String ORGANIZER_NAME_KEY = "organizer_name";
    public static final String ORGANIZER_AVATAR_KEY = "organizer_avatar";
    public static final String SELF_ATTENDEE_STATUS_KEY = "self_attendee_status";
    public static final String TYPE_KEY = "type";
    public static final String HAS_ALARM_KEY = "hasAlarm";
    public static final String HAS_ATTENDEE_KEY = "hasAttendee";
    public static final String IS_ALL_DAY_KEY = "isAllDay";
    public static final String TIMEZONE_KEY = "timezone";
    public static final String ORIGINAL_TIME_KEY = "original_time";
    public static final String UID_KEY = "uid";
    public static final String TITLE_KEY = "title";
    public static final String COLOR_KEY = "color";

    public static final String LOCATION_KEY = "location";




    /**
     * Same text as EVENT_ID_KEY. COLUMNS uses this constant and the legacy PROJECTION uses
     * EVENT_ID_KEY, so both layouts start with the event_id column.
     */
    public static final String EVENT_ID_COLUMN = "event_id";

    public static final String SOURCE_KEY = "source";
    public static final String AUDIO_URL_KEY = "audio_url";
    public static final String COMPLETED_KEY = "completed";
    public static final String OWNER_ID_KEY = "owner_id";



    /**
     * Column order for the database cursor read by loadFromDbCursor. Each name's position must
     * equal its index constant below: for example, title sits at 18 to match
     * PROJECTION_TITLE_COLUMN_INDEX, and source, audio_url, completed and owner_id take 21 to 24.
     * Inserting a name shifts every later index.
     */
    public static final String[] COLUMNS = new String[]{
            EVENT_ID_COLUMN, ORGANIZER_ID_KEY, BEGIN_KEY, END_KEY, START_DAY_KEY, END_DAY_KEY,
            START_MINUTE_KEY, END_MINUTE_KEY, ORGANIZER_NAME_KEY, ORGANIZER_AVATAR_KEY,
            SELF_ATTENDEE_STATUS_KEY, TYPE_KEY, HAS_ALARM_KEY, HAS_ATTENDEE_KEY, IS_ALL_DAY_KEY,
            TIMEZONE_KEY, ORIGINAL_TIME_KEY, UID_KEY, TITLE_KEY,COLOR_KEY, LOCATION_KEY ,
            SOURCE_KEY,AUDIO_URL_KEY, COMPLETED_KEY, OWNER_ID_KEY
    };

    /**
     * Indexes 21 to 24 point into the tail of COLUMNS. PROJECTION_CHANNEL_INDEX lands on the
     * source column, which loadFromDbCursor stores in kind.
     */
    public static final int PROJECTION_CHANNEL_INDEX = 21;
    public static final int PROJECTION_AUDIO_URL_INDEX = 22;
    public static final int PROJECTION_COMPLETED_INDEX = 23;
    public static final int PROJECTION_OWNER_ID_INDEX = 24;
    public static final int PROJECTION_ORIGIN_INDEX = 25;
    public static final int PROJECTION_SEQUENCE_INDEX = 26;


    /**
     * Positions 0 to 20 of COLUMNS, read by fixed position in loadFromDbCursor rather than looked
     * up by name.
     */
    public static final int PROJECTION_EVENT_ID_INDEX = 0;
    public static final int PROJECTION_ORGANIZER_ID_INDEX = 1;
    public static final int PROJECTION_BEGIN_COLUMN_INDEX = 2;
    public static final int PROJECTION_END_COLUMN_INDEX = 3;
    public static final int PROJECTION_START_DAY_COLUMN_INDEX = 4;
    public static final int PROJECTION_END_DAY_COLUMN_INDEX = 5;
    public static final int PROJECTION_START_MINUTE_INDEX = 6;
    public static final int PROJECTION_END_MINUTE_INDEX = 7;
    public static final int PROJECTION_ORGANIZER_NAME_INDEX = 8;
    public static final int PROJECTION_ORGANIZER_AVATAR_INDEX = 9;
    public static final int PROJECTION_SELF_STATUS_INDEX = 10;
    public static final int PROJECTION_TYPE_INDEX = 11;

    public static final int PROJECTION_HAS_ALARM_INDEX = 12;
    public static final int PROJECTION_HAS_ATTENDEE_INDEX = 13;
    public static final int PROJECTION_IS_ALL_DAY_INDEX = 14;
    public static final int PROJECTION_TIMEZONE_INDEX = 15;
    public static final int PROJECTION_ORIGINAL_TIME_INDEX = 16;
    public static final int PROJECTION_UID_INDEX = 17;
    public static final int PROJECTION_TITLE_COLUMN_INDEX = 18;
    public static final int PROJECTION_COLOR_COLUMN_INDEX = 19;
    public static final int PROJECTION_LOCATION_COLUMN_INDEX = 20;

    // Projection for instances of repeating events.
    public static final String TITLE_KEY_LEGACY = "title";
    public static final String COLOR_KEY_LEGACY = "eventColor";
    public static final String BEGIN_KEY_LEGACY = "begin";
    public static final String END_KEY_LEGACY = "end";
    public static final String START_DAY_KEY_LEGACY = "startDay";
    public static final String END_DAY_KEY_LEGACY = "endDay";
    public static final String TIMEZONE_KEY_LEGACY = "eventTimezone";
    public static final String ALL_DAY_KEY_LEGACY = "allDay";
    public static final String HAS_ALARM_KEY_LEGACY = "hasAlarm";
    public static final String LOCATION_KEY_LEGACY = "eventLocation";
    public static final String DESCRIPTION_KEY = "description";
    public static final String ORGANIZER_KEY = "organizer";
    public static final String HAS_ATTENDEE_DATA_KEY = "hasAttendeeData";
    public static final String SELF_ATTENDEE_STATUS_KEY_LEGACY = "selfAttendeeStatus";

    /**
     * Positions within the legacy PROJECTION array, read by loadFromCursor. Index 0 holds
     * EVENT_ID_KEY, so for example PROJECTION_BEGIN_INDEX is 3 because begin is the fourth name.
     */
    public static final int PROJECTION_EVENT_ID_INDEX_LEGACY = 0;
    public static final int PROJECTION_TITLE_INDEX = 1;
    public static final int PROJECTION_COLOR_INDEX = 2;
    public static final int PROJECTION_BEGIN_INDEX = 3;
    public static final int PROJECTION_END_INDEX = 4;
    public static final int PROJECTION_START_DAY_INDEX = 5;
    public static final int PROJECTION_END_DAY_INDEX = 6;
    public static final int PROJECTION_TIMEZONE_INDEX_LEGACY = 7;
    public static final int PROJECTION_ALL_DAY_INDEX = 8;
    public static final int PROJECTION_HAS_ALARM_INDEX_LEGACY = 9;
    public static final int PROJECTION_LOCATION_INDEX = 10;
    public static final int PROJECTION_DESCRIPTION_INDEX = 11;
    public static final int PROJECTION_ORGANIZER_INDEX = 12;
    public static final int PROJECTION_HAS_ATTENDEE_DATA_INDEX = 13;
    public static final int PROJECTION_SELF_ATTENDEE_STATUS_INDEX = 14;


    /**
     * Column order for the legacy cursor. It must stay aligned with the index constants above,
     * because loadFromCursor reads each column by fixed position.
     */
    public static final String[] PROJECTION = new String[]{
            EVENT_ID_KEY, TITLE_KEY_LEGACY, COLOR_KEY_LEGACY, BEGIN_KEY_LEGACY, END_KEY_LEGACY, START_DAY_KEY_LEGACY, END_DAY_KEY_LEGACY,
            TIMEZONE_KEY_LEGACY, ALL_DAY_KEY_LEGACY, HAS_ALARM_KEY_LEGACY, LOCATION_KEY_LEGACY, DESCRIPTION_KEY, ORGANIZER_KEY, HAS_ATTENDEE_DATA_KEY,
            SELF_ATTENDEE_STATUS_KEY_LEGACY

    };








    /**
     * True when load took the primary-cursor path or when the event model is local. getCalendarId
     * then asks CalendarHolder by eventId instead of deriving a label from eventType.
     */
    public boolean isRepeating;

    public long eventId;

    public long originalTime;

    public long organizerId;

    public String title = null;

    public int eventType;
    public int eventColor;
    public int kind;

    public String organizerName;
    public String organizerAvatar;




    public double latitude;
    public double longitude;

    public String timezone;

    public boolean allDay;

    public ZXDate startDate;

    public ZXDate endDate;

    /**
     * On the legacy path this is the cursor value divided by 1000 with truncation; the database
     * cursor and event model values are stored as read. compareWith orders by it, and getStartDate
     * builds startDate from it.
     */
    public long beginTime;

    public long endTime;

    /**
     * From an event model this is the Julian day of startDate; the cursor paths copy the stored
     * day column. fillNative passes it on to the native record.
     */
    public int startDay;

    public int endDay;

    public int selfAttendeeStatus;

    public boolean hasAlarm;

    /**
     * The legacy path sets this to true and the database path to originalTime == organizerId. From
     * an event model it is true for local events, or when organizerId equals ownerId.
     */
    public boolean isSameBeginAndEnd;

    public String organizerNameValue;

    public String organizerAvatarValue;

    public boolean hasAttendee;

    public boolean hasAttendeeData;

    /**
     * Cache for getCalendarId. isChannelEnabled reads it directly, and it is carried through the
     * parcel.
     */
    public String calendarId;

    public int displayOrder;
    public int reminderCount;
    public int attendeeCount;
    public int colorIndex;
    public int priority;





    public int sequence;

    public int revision;

    public int flags;


    /**
     * The raw Comparable lets any Object in, but the cast throws ClassCastException for anything
     * that is not a CalendarInstance. A null argument fails inside compareWith when b.allDay is
     * read.
     */
    @Override
    public int compareTo(Object another) {
        return compareWith((CalendarInstance)another);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later field is read from the wrong bytes. eventColor,
     * startDate and endDate are not in the parcel, so a copy has eventColor 0 and rebuilds its
     * dates lazily from beginTime and endTime.
     */
    public static final Creator<CalendarInstance> CREATOR = new Creator<CalendarInstance>() {
        @Override
        public CalendarInstance createFromParcel(Parcel source) {
            CalendarInstance entity = new CalendarInstance();
            // Booleans travel as one byte each, and any nonzero byte reads as true.
            entity.isRepeating = source.readByte() != 0;
            entity.eventId = source.readLong();
            entity.originalTime = source.readLong();
            entity.organizerId = source.readLong();
            entity.title = source.readString();
            entity.eventType = source.readInt();
            entity.kind = source.readInt();
            entity.organizerName = source.readString();
            entity.organizerAvatar = source.readString();
            entity.latitude = source.readDouble();
            entity.longitude = source.readDouble();
            entity.timezone = source.readString();
            entity.allDay = source.readByte() != 0;
            entity.beginTime = source.readLong();
            entity.endTime = source.readLong();
            entity.startDay = source.readInt();
            entity.endDay = source.readInt();
            entity.selfAttendeeStatus = source.readInt();
            entity.hasAlarm = source.readByte() != 0;
            entity.isSameBeginAndEnd = source.readByte() != 0;
            entity.organizerNameValue = source.readString();
            entity.organizerAvatarValue = source.readString();
            entity.hasAttendee = source.readByte() != 0;
            entity.hasAttendeeData = source.readByte() != 0;
            entity.displayOrder = source.readInt();
            entity.reminderCount = source.readInt();
            entity.attendeeCount = source.readInt();
            entity.colorIndex = source.readInt();
            entity.priority = source.readInt();

            entity.sequence = source.readInt();
            entity.revision = source.readInt();
            entity.flags = source.readInt();
            entity.calendarId = source.readString();

            return entity;
        }

        @Override
        public CalendarInstance[] newArray(int size) {
            return new CalendarInstance[size];
        }
    };

    /**
     * Leaves every field at its default; CREATOR uses this before filling fields from the parcel.
     */
    public CalendarInstance() {

    }

    public CalendarInstance(InstancesCursor cursor) {
        load(cursor);
    }

    /**
     * Private, so callers go through fromEventModel, which handles a null model.
     */
    private CalendarInstance(CalendarEventModel event) {
        loadFromEventModel(event);
    }

    /**
     * With a primary cursor the legacy PROJECTION columns are read; otherwise the COLUMNS layout
     * of the database cursor is used. isRepeating keeps the choice for getCalendarId.
     */
    public void load(InstancesCursor cursor) {
        isRepeating = cursor.hasPrimaryCursor();
        if (isRepeating)
            loadFromCursor(cursor.getCursor());
        else
            loadFromDbCursor(cursor.getDbCursor());
    }

    /**
     * Reads by fixed position in PROJECTION, so the cursor must have been queried with that array.
     * Begin and end are divided by 1000 with integer truncation, so 5999 becomes 5. Boolean
     * columns here test != 0, so any nonzero value, negatives included, counts as true. Fields
     * with no legacy column, such as organizerId and kind, keep their previous values.
     */
    private void loadFromCursor(Cursor cursor) {
        isSameBeginAndEnd = true;
        eventId = cursor.getLong(PROJECTION_EVENT_ID_INDEX_LEGACY);
        title = cursor.getString(PROJECTION_TITLE_INDEX);
        beginTime = cursor.getLong(PROJECTION_BEGIN_INDEX) / 1000;
        endTime = cursor.getLong(PROJECTION_END_INDEX) / 1000;
        startDay = cursor.getInt(PROJECTION_START_DAY_INDEX);
        endDay = cursor.getInt(PROJECTION_END_DAY_INDEX);
        timezone = cursor.getString(PROJECTION_TIMEZONE_INDEX_LEGACY);
        allDay = cursor.getInt(PROJECTION_ALL_DAY_INDEX) != 0;
        hasAttendee = cursor.getInt(PROJECTION_HAS_ALARM_INDEX_LEGACY) != 0;
        organizerName = cursor.getString(PROJECTION_LOCATION_INDEX);
        hasAttendeeData = cursor.getInt(PROJECTION_HAS_ATTENDEE_DATA_INDEX) != 0;
        selfAttendeeStatus = cursor.getInt(PROJECTION_SELF_ATTENDEE_STATUS_INDEX);
        eventColor = cursor.getInt(PROJECTION_COLOR_INDEX);
    }


    /**
     * Reads by fixed position in COLUMNS. Boolean columns here test > 0, so zero and negative
     * values both give false.
     */
    private void loadFromDbCursor(com.velrizo.db.Cursor cursor) {
        eventId = cursor.getLong(PROJECTION_EVENT_ID_INDEX);
        beginTime = cursor.getLong(PROJECTION_BEGIN_COLUMN_INDEX);
        endTime = cursor.getLong(PROJECTION_END_COLUMN_INDEX);
        startDay = cursor.getInt(PROJECTION_START_DAY_COLUMN_INDEX);
        endDay = cursor.getInt(PROJECTION_END_DAY_COLUMN_INDEX);
        organizerNameValue = cursor.getString(PROJECTION_ORGANIZER_NAME_INDEX);
        organizerAvatarValue = cursor.getString(PROJECTION_ORGANIZER_AVATAR_INDEX);
        selfAttendeeStatus = cursor.getInt(PROJECTION_SELF_STATUS_INDEX);
        hasAttendee = cursor.getInt(PROJECTION_HAS_ALARM_INDEX) > 0;
        hasAttendeeData = cursor.getInt(PROJECTION_HAS_ATTENDEE_INDEX) > 0;
        allDay = cursor.getInt(PROJECTION_IS_ALL_DAY_INDEX) > 0;
        timezone = cursor.getString(PROJECTION_TIMEZONE_INDEX);

        title = cursor.getString(PROJECTION_TITLE_COLUMN_INDEX);
        // The location column carries two parts, which CalendarEventModel splits into
        // organizerName and organizerAvatar.
        String location = cursor.getString(PROJECTION_LOCATION_COLUMN_INDEX);
        organizerName = CalendarEventModel.extractLocationName(location);
        organizerAvatar = CalendarEventModel.extractLocationAddress(location);
        kind = cursor.getInt(PROJECTION_CHANNEL_INDEX);
        // The raw type column goes through validateEventType before it is stored.
        eventType = CalendarEventModel.validateEventType(cursor.getInt(PROJECTION_TYPE_INDEX));
        // When the read at PROJECTION_ORIGIN_INDEX yields -1, the default passed here, hasAlarm
        // falls back to the completed column. Any other value decides hasAlarm by itself, with a
        // positive value meaning true.
        int hasAlarmInt = cursor.getInt(PROJECTION_ORIGIN_INDEX, -1);
        if (hasAlarmInt == -1)
            hasAlarm = cursor.getInt(PROJECTION_COMPLETED_INDEX) > 0;
        else
            hasAlarm = hasAlarmInt > 0;
        originalTime = cursor.getLong(PROJECTION_OWNER_ID_INDEX);
        organizerId = cursor.getLong(PROJECTION_ORGANIZER_ID_INDEX);
        isSameBeginAndEnd = originalTime == organizerId;
        calendarId = cursor.getString(PROJECTION_SEQUENCE_INDEX);

    }

    /**
     * Returns the cached value when it is non-empty; otherwise it resolves the value and stores
     * it. Repeating instances ask CalendarHolder for the local calendar of eventId, and others use
     * the label of eventType. An empty or null result is stored but not treated as cached, so the
     * lookup runs again on the next call.
     */
    public String getCalendarId() {
        if (!TextUtils.isEmpty(calendarId))
            return calendarId;
        if (isRepeating)
            calendarId = CalendarHolder.getLocalCalendarId(eventId);
        else
            calendarId = EventType.labelForCode(eventType);
        return calendarId;
    }

    /**
     * Returns null for a null model instead of throwing, so callers can pass an optional event.
     */
    public static CalendarInstance fromEventModel(CalendarEventModel event) {
        return null == event ? null : new CalendarInstance(event);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the contract with CREATOR. The parameter named flags shadows the field,
     * so the field is written as this.flags near the end.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isRepeating ? 1 : 0));
        dest.writeLong(eventId);
        dest.writeLong(originalTime);
        dest.writeLong(organizerId);
        dest.writeString(title);
        dest.writeInt(eventType);
        dest.writeInt(kind);
        dest.writeString(this.organizerName);
        dest.writeString(this.organizerAvatar);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(this.timezone);
        dest.writeByte((byte) (allDay ? 1 : 0));
        dest.writeLong(this.beginTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.startDay);
        dest.writeInt(this.endDay);
        dest.writeInt(this.selfAttendeeStatus);
        dest.writeByte((byte) (hasAlarm ? 1 : 0));
        dest.writeByte((byte) (isSameBeginAndEnd ? 1 : 0));
        dest.writeString(this.organizerNameValue);
        dest.writeString(this.organizerAvatarValue);
        dest.writeByte((byte) (hasAttendee ? 1 : 0));
        dest.writeByte((byte) (hasAttendeeData ? 1 : 0));
        dest.writeInt(this.displayOrder);
        dest.writeInt(this.reminderCount);
        dest.writeInt(this.attendeeCount);
        dest.writeInt(this.colorIndex);
        dest.writeInt(this.priority);
        dest.writeInt(this.sequence);

        dest.writeInt(this.revision);
        dest.writeInt(this.flags);
        dest.writeString(this.calendarId);
    }

    /**
     * Copies the event model into this instance. Unlike both cursor paths, it also sets latitude,
     * longitude and the two cached dates, and kind comes from event.source.
     */
    public void loadFromEventModel(CalendarEventModel event) {
        isRepeating = event.isLocal;
        eventId = event.id;
        // A local event sets this to true without comparing organizerId and ownerId; for any other
        // event it is true only when the two ids match.
        isSameBeginAndEnd = isRepeating || event.organizerId == event.ownerId;
        title = event.title;
        beginTime = event.startTime;
        endTime = event.endTime;
        allDay = event.isAllDay;
        timezone = event.timezone;
        eventType = event.eventType;
        kind = event.source;
        eventColor = event.color;
        organizerName = event.locationName;
        latitude = event.latitude;
        longitude = event.longitude;
        // startDate and endDate are built in the device's zone, as getStartDate builds them and as
        // the weekday and hour shown from them are read, and startDay and endDay come from those
        // dates. This must happen after beginTime and endTime are set.
        startDate = new ZXDate(beginTime);
        endDate = new ZXDate(endTime);
        startDay = startDate.getJulianDay();
        endDay = endDate.getJulianDay();
        // Taken directly from the model, so getCalendarId returns it without a lookup unless it is
        // empty.
        calendarId = event.calendarKey;
    }

    /**
     * CppObject hook that allocates a NativeHeap record tagged CalendarInstance.
     */
    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    @Override
    protected void onFreeNative(long ptr) {
        nativeFree(ptr);
    }

    /**
     * Answers true here, whereas ContactDetailEntity answers false, to CppObject's question about
     * freeing on finalize.
     */
    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return true;
    }

    /**
     * Empty: nothing is copied back from the native record, so the Java fields stay as they are.
     */
    @Override
    protected void onPopulateFromNative(long ptr) {

    }

    /**
     * Only six fields reach the native record: eventId, beginTime, endTime, organizerId, startDay
     * and endDay. Title, timezone and all-day state stay on the Java side.
     */
    @Override
    protected void fillNative(long ptr) {
        nativeSetEventId(ptr, eventId);
        nativeSetBegin(ptr, beginTime);
        nativeSetEnd(ptr, endTime);
        nativeSetOrganizerId(ptr, organizerId);
        nativeSetStartDay(ptr, startDay);
        nativeSetEndDay(ptr, endDay);
    }

    /**
     * Orders all-day instances first, then by earlier beginTime, then by later endTime so that
     * longer instances come first, then by smaller eventId. For example, with two timed instances
     * both beginning at 100, A ending at 200 and B at 300, b.endTime 300 is not below 200, so
     * A.compareWith(B) returns 1 and B sorts first. The comparisons avoid subtraction of long
     * values, so they cannot overflow.
     */
    public int compareWith(CalendarInstance b) {
       if (this == b)
           return 0;
        // All-day maps to 0 and timed to 1, so an all-day this against a timed b gives 0 - 1 = -1.
        int ret = (allDay ? 0 : 1) - (b.allDay ? 0 : 1);
        if (0 == ret)
            ret = beginTime == b.beginTime ? 0 : (beginTime < b.beginTime ? -1 : 1);
        if (0 == ret)
            ret = b.endTime == endTime ? 0 : (b.endTime < endTime ? -1 : 1);
        if (0 == ret)
            ret = eventId == b.eventId ? 0 : (eventId < b.eventId ? -1 : 1);
        return ret;
    }

    /**
     * True only for the status values 3 and 4; every other value, including the default 0, gives
     * false.
     */
    public boolean isSelfAttendeeUndecided() {
        return selfAttendeeStatus == 3 || selfAttendeeStatus == 4;
    }

    /**
     * Builds startDate from beginTime on first use and keeps it. A later change to beginTime is
     * not reflected until setStartDate clears or replaces the cache.
     */
    public ZXDate getStartDate() {
        if (startDate == null)
            startDate = new ZXDate(beginTime);
        return startDate;
    }

    /**
     * Passing null makes the next getStartDate rebuild the date from beginTime.
     */
    public void setStartDate(ZXDate startDate) {
        this.startDate = startDate;
    }

    public ZXDate getEndDate() {
        if (endDate == null)
            endDate = new ZXDate(endTime);
        return endDate;
    }

    public void setEndDate(ZXDate endDate) {
        this.endDate = endDate;
    }

    /**
     * kind comes from the source column on the database path or from event.source on a model; the
     * legacy path does not set it.
     */
    public boolean isKindEight() {
        return kind == 8;
    }

    public boolean isChannel() {
        return kind == 7;
    }

    public boolean isSpecialEventType() {
        return CalendarEventModel.isSpecialEventType(eventType);
    }

    /**
     * Channel instances must also pass isChannelEnabled; for others that check is skipped, and
     * only the visibility of getCalendarId decides. Calling getCalendarId here can fill the
     * calendarId cache as a side effect.
     */
    public boolean isVisible() {
        return (!isChannel() || isChannelEnabled()) && CalendarHolder.isCalendarVisible(getCalendarId());
    }

    /**
     * Looks up the channel by the calendarId field as it stands, without going through
     * getCalendarId. Returns false for non-channel instances and when no channel is found.
     */
    public boolean isChannelEnabled() {
        if (isChannel()) {
            CalendarChannelModel channel = CalendarHolder.findChannel(calendarId);
            if (channel != null)
                return channel.isEnabled();
        }
        return false;
    }

    /**
     * Thin wrappers over NativeHeap that allocate a record tagged with the class name and store
     * values under named keys in the record at ptr.
     */
    private static long nativeNew() { return NativeHeap.alloc("CalendarInstance"); }
    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }
    private static void nativeSetBegin(long ptr, long begin) { NativeHeap.set(ptr, "Begin", begin); }
    private static void nativeSetEnd(long ptr, long end) { NativeHeap.set(ptr, "End", end); }
    private static void nativeSetEventId(long ptr, long eventId) { NativeHeap.set(ptr, "EventId", eventId); }
    private static void nativeSetOrganizerId(long ptr, long organizerId) { NativeHeap.set(ptr, "OrganizerId", organizerId); }
    private static void nativeSetStartMinute(long ptr, int startMinute) { NativeHeap.set(ptr, "StartMinute", startMinute); }
    private static void nativeSetEndMinute(long ptr, int endMinute) { NativeHeap.set(ptr, "EndMinute", endMinute); }
    private static void nativeSetStartDay(long ptr, int startDay) { NativeHeap.set(ptr, "StartDay", startDay); }
    private static void nativeSetEndDay(long ptr, int endDay) { NativeHeap.set(ptr, "EndDay", endDay); }

}
