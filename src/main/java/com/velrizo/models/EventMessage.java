/*
 * Carries one event-related chat message: the MessageEntity fields plus event details,
 * message-kind flags and display text, copied out of a native record through NativeHeap.
 * onPopulateFromNative reads the superclass fields first and then this class's fields, and
 * fillNative writes them back in the same order. The event location is one native string but is
 * held here split into a primary and a secondary part. getMessageType and getUpdateKind derive
 * categories from the flags and from updateString. getInstance copies a native record into a new
 * object and then calls freeNative on it.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.util.Log;

/**
 * Messages in conversation such as invite type, only update time or location; and message
 * related to rescheduling event, will be created as this model.
 */
public class EventMessage extends MessageEntity {
    /**
     * Return values of getMessageType.
     */
    public static final int MESSAGE_TYPE_INVITE = 0;
    public static final int MESSAGE_TYPE_RESCHEDULE = 1;
    public static final int MESSAGE_TYPE_UPDATE = 2;
    public static final int MESSAGE_TYPE_OTHER = 3;
    /**
     * Named values for selfAttendeeStatus; getMessageType compares that field with 4 directly
     * rather than with any of these.
     */
    public static final int ATTENDEE_STATUS_NONE = 0;
    public static final int ATTENDEE_STATUS_ACCEPTED = 1;
    public static final int ATTENDEE_STATUS_DECLINED = 2;
    public static final int ATTENDEE_STATUS_TENTATIVE = 3;

    /**
     * Native EventId field; also returned as the data3 slot by getData3AsLong.
     */
    private long eventId;
    /**
     * Native EventOriginalTime field; getEventKey, getBeginTime and getData2AsLong all return this
     * same value.
     */
    private long eventOriginalTime;

    /**
     * Native int values kept as read; eventIsAllDay is an int rather than a boolean, and
     * isLocalSource is the only method here that tests eventSource.
     */
    private int eventType;
    private int eventStatus;
    private int eventIsAllDay;
    private int eventSource;
    private int selfAttendeeStatus;
    /**
     * Copied from the NewMessagesCount native field; nothing here computes it.
     */
    private int newMessagesCount;

    private String eventTimezone;
    private String eventRrule;
    private String eventTitle;
    /**
     * Two parts of the single native EventLocation string: CalendarEventModel splits it on read
     * and joins it on write. locationSecondary has no accessor here and is set only by that read.
     */
    private String locationPrimary;
    private String locationSecondary;

    private long eventStart;
    private long eventEnd;
    private String eventUid;

    /**
     * Kind flags kept exactly as stored; nothing here keeps them mutually exclusive, and
     * getMessageType reads only the invite and update flags.
     */
    private boolean isInviteMessage;
    private boolean isRescheduleMessage;
    private boolean isUpdateTimeOrLocationMessage;
    private boolean isCancelMessage;
    private boolean isDiscussMessage;

    /**
     * Display text taken as-is from the native FormattedTime field.
     */
    private String formattedTime;
    /**
     * String of digit codes scanned by getUpdateKind; it must be non-null before that call, since
     * indexOf is called on it directly.
     */
    private String updateString;

    /**
     * Returns the superclass value unchanged; the event categories of this class come from
     * getMessageType.
     */
    @Override
    @Deprecated
    public int getType() {
        return super.getType();
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public boolean isCancelMessage() {
        return isCancelMessage;
    }

    public boolean isInviteMessage() {
        return isInviteMessage;
    }

    public boolean isRescheduleMessage() {
        return isRescheduleMessage;
    }

    public boolean isUpdateTimeOrLocationMessage() {
        return isUpdateTimeOrLocationMessage;
    }

    public boolean isDiscussMessage() {
        return isDiscussMessage;
    }

    public int getNewMessagesCount() {
        return newMessagesCount;
    }

    public void setInviteMessage(boolean inviteMessage) {
        isInviteMessage = inviteMessage;
    }

    public void setRescheduleMessage(boolean rescheduleMessage) {
        isRescheduleMessage = rescheduleMessage;
    }

    public void setUpdateTimeOrLocationMessage(boolean updateTimeOrLocationMessage) {
        isUpdateTimeOrLocationMessage = updateTimeOrLocationMessage;
    }

    public void setCancelMessage(boolean cancelMessage) {
        isCancelMessage = cancelMessage;
    }

    public void setDiscussMessage(boolean discussMessage) {
        isDiscussMessage = discussMessage;
    }

    public void setFormattedTime(String formattedTime) {
        this.formattedTime = formattedTime;
    }

    public void setNewMessagesCount(int newMessagesCount) {
        this.newMessagesCount = newMessagesCount;
    }

    public String getUpdateString() {
        return updateString;
    }

    public void setUpdateString(String updateString) {
        this.updateString = updateString;
    }

    /**
     * Maps the generic data3 slot to eventId, so code that reads data3 as a long gets the event
     * id.
     */
    @Override
    public long getData3AsLong() {
        return eventId;
    }

    /**
     * The parameter is named data3 because eventId backs the data3 slot through getData3AsLong.
     */
    public void setEventId(long data3) {
        this.eventId = data3;
    }

    public long getEventId() {
        return eventId;
    }

    /**
     * The original time of the event instance, which with the event uid is the event's key.
     */
    public long getEventKey() {
        return eventOriginalTime;
    }

    public long getEventOriginalTime() {
        return eventOriginalTime;
    }

    public long getBeginTime() {
        return eventOriginalTime;
    }

    /** The feed a discussion notification is about (JSON text in data4). */
    public String getFeedJson() {
        return getData4();
    }

    /**
     * Same pattern as data3: the data2 slot maps to eventOriginalTime.
     */
    @Override
    public long getData2AsLong() {
        return eventOriginalTime;
    }

    /**
     * Sets the one value behind data2, getEventKey, getEventOriginalTime and getBeginTime.
     */
    public void setEventOriginalTime(long data2) {
        this.eventOriginalTime = data2;
    }

    public long getEventStart() {
        return eventStart;
    }

    public void setEventStart(long eventStart) {
        this.eventStart = eventStart;
    }

    public long getEventEnd() {
        return eventEnd;
    }

    public void setEventEnd(long eventEnd) {
        this.eventEnd = eventEnd;
    }

    public int getSelfAttendeeStatus() {
        return selfAttendeeStatus;
    }

    public void setSelfAttendeeStatus(int selfAttendeeStatus) {
        this.selfAttendeeStatus = selfAttendeeStatus;
    }

    public String getEventUid() {
        return eventUid;
    }

    public void setEventUid(String eventUid) {
        this.eventUid = eventUid;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public int getEventIsAllDay() {
        return eventIsAllDay;
    }

    public void setEventIsAllDay(int eventIsAllDay) {
        this.eventIsAllDay = eventIsAllDay;
    }

    public int getEventSource() {
        return eventSource;
    }

    public void setEventSource(int eventSource) {
        this.eventSource = eventSource;
    }

    public String getEventTimezone() {
        return eventTimezone;
    }

    public void setEventTimezone(String eventTimezone) {
        this.eventTimezone = eventTimezone;
    }

    public String getEventRrule() {
        return eventRrule;
    }

    public void setEventRrule(String eventRrule) {
        this.eventRrule = eventRrule;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getLocationPrimary() {
        return locationPrimary;
    }

    public void setLocationPrimary(String locationPrimary) {
        this.locationPrimary = locationPrimary;
    }

    /**
     * The invite flag is tested before the update flag. Example: invite with selfAttendeeStatus 1
     * gives MESSAGE_TYPE_INVITE; invite with status 4 gives MESSAGE_TYPE_RESCHEDULE; no invite but
     * the update flag gives MESSAGE_TYPE_UPDATE; anything else gives MESSAGE_TYPE_OTHER.
     * isRescheduleMessage is not read.
     */
    public int getMessageType() {
        if (isInviteMessage) {
            return (selfAttendeeStatus != 4) ? MESSAGE_TYPE_INVITE : MESSAGE_TYPE_RESCHEDULE;
        }
        if (isUpdateTimeOrLocationMessage) {
            return MESSAGE_TYPE_UPDATE;
        }
        return MESSAGE_TYPE_OTHER;
    }

    public int getUpdateKind() {
        boolean isUpdateTime;
        boolean isUpdateLocation;

        // indexOf finds the digit anywhere in the string, so "12" counts as both a time and a
        // location change.
        isUpdateTime = updateString.indexOf("1") >= 0;
        isUpdateLocation = updateString.indexOf("2") >= 0;
        // Code 3 also counts as a time change and is folded in with OR.
        isUpdateTime |= updateString.indexOf("3") >= 0;

        // Time and location gives 2, location only gives 1, neither gives 3, time only gives 0.
        // Traces: "1,2" gives 2, "2" gives 1, "" gives 3, "3" gives 0.
        return isUpdateTime && isUpdateLocation
                ? 2 : !isUpdateTime ? (isUpdateLocation ? 1 : 3) : 0;
    }

    /**
     * A pointer of zero or below yields null. Otherwise the constructor copies every field into
     * Java fields before freeNative runs, which is why the copy has to come first; the getters
     * read only those Java fields.
     */
    public static EventMessage getInstance(long nativePtr) {
        Log.d("freeNative", "EventMessage getInstance() called with: ptr = [" + nativePtr + "]");
        EventMessage model = null;
        if (nativePtr > 0) {
            model = new EventMessage(nativePtr);
            model.freeNative();
        }
        return model;
    }

    /**
     * True only when eventSource equals 8.
     */
    public boolean isLocalSource() {
        return eventSource == 8;
    }

    /**
     * Stores the given pointer in the inherited mPtr, then copies every field out of it.
     */
    public EventMessage(long nativePtr) {
        mPtr = nativePtr;
        populateFromNative(nativePtr);
    }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    @Override
    protected void onFreeNative(long nativePtr) {
        nativeFree(nativePtr);
    }

    @Override
    protected void onPopulateFromNative(long nativePtr) {
        // Superclass fields are read first, and fillNative follows the same order.
        super.onPopulateFromNative(nativePtr);
        isInviteMessage = nativeGetIsInviteMessage(nativePtr);
        isRescheduleMessage = nativeGetIsRescheduleMessage(nativePtr);
        isUpdateTimeOrLocationMessage = nativeGetIsUpdateTimeOrLocationMessage(nativePtr);
        isCancelMessage = nativeGetIsCancelMessage(nativePtr);
        isDiscussMessage = nativeGetIsDiscussMessage(nativePtr);
        formattedTime = nativeGetFormattedTime(nativePtr);

        newMessagesCount = nativeGetNewMessagesCount(nativePtr);
        updateString = nativeGetUpdateString(nativePtr);
        eventId = nativeGetEventId(nativePtr);
        eventOriginalTime = nativeGetEventOriginalTime(nativePtr);
        eventStart = nativeGetEventStart(nativePtr);
        eventEnd = nativeGetEventEnd(nativePtr);
        selfAttendeeStatus = nativeGetEventSelfAttendeeStatus(nativePtr);

        eventUid = nativeGetEventUid(nativePtr);
        eventType = nativeGetEventType(nativePtr);
        eventStatus = nativeGetEventStatus(nativePtr);
        eventIsAllDay = nativeGetEventIsAllDay(nativePtr);
        eventSource = nativeGetEventSource(nativePtr);

        eventTimezone = nativeGetEventTimezone(nativePtr);
        eventRrule = nativeGetEventRrule(nativePtr);
        eventTitle = nativeGetEventTitle(nativePtr);
        // Only the combined location is stored natively; it is split here and rebuilt with
        // joinLocation in fillNative, so edits to locationPrimary are written back together with
        // the stored secondary part.
        String eventLocation = nativeGetEventLocation(nativePtr);
        locationPrimary = CalendarEventModel.extractLocationName(eventLocation);
        locationSecondary = CalendarEventModel.extractLocationAddress(eventLocation);
    }

    @Override
    protected void fillNative(long nativePtr) {
        // Base fields are written before this class's fields, matching the read order in
        // onPopulateFromNative.
        super.fillNative(nativePtr);
        nativeSetIsInviteMessage(nativePtr, isInviteMessage);
        nativeSetIsRescheduleMessage(nativePtr, isRescheduleMessage);
        nativeSetIsUpdateTimeOrLocationMessage(nativePtr, isUpdateTimeOrLocationMessage);
        nativeSetIsCancelMessage(nativePtr, isCancelMessage);
        nativeSetIsDiscussMessage(nativePtr, isDiscussMessage);
        nativeSetFormattedTime(nativePtr, formattedTime);

        nativeSetNewMessagesCount(nativePtr, newMessagesCount);
        nativeSetUpdateString(nativePtr, updateString);
        nativeSetEventId(nativePtr, eventId);
        nativeSetEventOriginalTime(nativePtr, eventOriginalTime);
        nativeSetEventStart(nativePtr, eventStart);
        nativeSetEventEnd(nativePtr, eventEnd);
        nativeSetEventSelfAttendeeStatus(nativePtr, selfAttendeeStatus);
        nativeSetEventUid(nativePtr, eventUid);
        nativeSetEventType(nativePtr, eventType);
        nativeSetEventStatus(nativePtr, eventStatus);
        nativeSetEventIsAllDay(nativePtr, eventIsAllDay);
        nativeSetEventSource(nativePtr, eventSource);
        nativeSetEventTimezone(nativePtr, eventTimezone);
        nativeSetEventRrule(nativePtr, eventRrule);
        nativeSetEventTitle(nativePtr, eventTitle);
        nativeSetEventLocation(nativePtr,
                CalendarEventModel.joinLocation(locationPrimary, locationSecondary));
    }

    /**
     * Allocation is keyed by the class name string; each wrapper below passes a field name, and a
     * getter and its setter use the same name.
     */
    private static long nativeNew() { return NativeHeap.alloc("EventMessage"); }
    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }

    private static boolean nativeGetIsInviteMessage(long ptr) { return NativeHeap.getBoolean(ptr, "IsInviteMessage"); }
    private static boolean nativeGetIsRescheduleMessage(long ptr) { return NativeHeap.getBoolean(ptr, "IsRescheduleMessage"); }
    private static boolean nativeGetIsUpdateTimeOrLocationMessage(long ptr) { return NativeHeap.getBoolean(ptr, "IsUpdateTimeOrLocationMessage"); }
    private static boolean nativeGetIsCancelMessage(long ptr) { return NativeHeap.getBoolean(ptr, "IsCancelMessage"); }
    private static boolean nativeGetIsDiscussMessage(long ptr) { return NativeHeap.getBoolean(ptr, "IsDiscussMessage"); }
    private static String nativeGetFormattedTime(long ptr) { return NativeHeap.getString(ptr, "FormattedTime"); }
    private static int nativeGetNewMessagesCount(long ptr) { return NativeHeap.getInt(ptr, "NewMessagesCount"); }
    private static String nativeGetUpdateString(long ptr) { return NativeHeap.getString(ptr, "UpdateString"); }
    private static long nativeGetEventId(long ptr) { return NativeHeap.getLong(ptr, "EventId"); }
    private static long nativeGetEventOriginalTime(long ptr) { return NativeHeap.getLong(ptr, "EventOriginalTime"); }
    private static long nativeGetEventStart(long ptr) { return NativeHeap.getLong(ptr, "EventStart"); }
    private static long nativeGetEventEnd(long ptr) { return NativeHeap.getLong(ptr, "EventEnd"); }
    private static int nativeGetEventSelfAttendeeStatus(long ptr) { return NativeHeap.getInt(ptr, "EventSelfAttendeeStatus"); }
    private static String nativeGetEventUid(long ptr) { return NativeHeap.getString(ptr, "EventUid"); }
    private static int nativeGetEventType(long ptr) { return NativeHeap.getInt(ptr, "EventType"); }
    private static int nativeGetEventStatus(long ptr) { return NativeHeap.getInt(ptr, "EventStatus"); }
    private static int nativeGetEventIsAllDay(long ptr) { return NativeHeap.getInt(ptr, "EventIsAllDay"); }
    private static int nativeGetEventSource(long ptr) { return NativeHeap.getInt(ptr, "EventSource"); }
    private static String nativeGetEventTimezone(long ptr) { return NativeHeap.getString(ptr, "EventTimezone"); }
    private static String nativeGetEventRrule(long ptr) { return NativeHeap.getString(ptr, "EventRrule"); }
    private static String nativeGetEventTitle(long ptr) { return NativeHeap.getString(ptr, "EventTitle"); }
    private static String nativeGetEventLocation(long ptr) { return NativeHeap.getString(ptr, "EventLocation"); }

    private static void nativeSetIsInviteMessage(long ptr, boolean isInviteMessage) { NativeHeap.set(ptr, "IsInviteMessage", isInviteMessage); }
    private static void nativeSetIsRescheduleMessage(long ptr, boolean isRescheduleMessage) { NativeHeap.set(ptr, "IsRescheduleMessage", isRescheduleMessage); }
    private static void nativeSetIsUpdateTimeOrLocationMessage(long ptr, boolean isUpdateTimeOrLocationMessage) { NativeHeap.set(ptr, "IsUpdateTimeOrLocationMessage", isUpdateTimeOrLocationMessage); }
    private static void nativeSetIsCancelMessage(long ptr, boolean isCancelMessage) { NativeHeap.set(ptr, "IsCancelMessage", isCancelMessage); }
    private static void nativeSetIsDiscussMessage(long ptr, boolean isDiscussMessage) { NativeHeap.set(ptr, "IsDiscussMessage", isDiscussMessage); }
    private static void nativeSetFormattedTime(long ptr, String formattedTime) { NativeHeap.set(ptr, "FormattedTime", formattedTime); }
    private static void nativeSetNewMessagesCount(long ptr, int newMessagesCount) { NativeHeap.set(ptr, "NewMessagesCount", newMessagesCount); }
    private static void nativeSetUpdateString(long ptr, String updateStr) { NativeHeap.set(ptr, "UpdateString", updateStr); }
    private static void nativeSetEventId(long ptr, long eventId) { NativeHeap.set(ptr, "EventId", eventId); }
    private static void nativeSetEventOriginalTime(long ptr, long eventOriginalTime) { NativeHeap.set(ptr, "EventOriginalTime", eventOriginalTime); }
    private static void nativeSetEventStart(long ptr, long eventStart) { NativeHeap.set(ptr, "EventStart", eventStart); }
    private static void nativeSetEventEnd(long ptr, long eventEnd) { NativeHeap.set(ptr, "EventEnd", eventEnd); }
    private static void nativeSetEventSelfAttendeeStatus(long ptr, int selfAttendeeStatus) { NativeHeap.set(ptr, "EventSelfAttendeeStatus", selfAttendeeStatus); }
    private static void nativeSetEventUid(long ptr, String eventUid) { NativeHeap.set(ptr, "EventUid", eventUid); }
    private static void nativeSetEventType(long ptr, int eventType) { NativeHeap.set(ptr, "EventType", eventType); }
    private static void nativeSetEventStatus(long ptr, int eventStatus) { NativeHeap.set(ptr, "EventStatus", eventStatus); }
    private static void nativeSetEventIsAllDay(long ptr, int eventIsAllDay) { NativeHeap.set(ptr, "EventIsAllDay", eventIsAllDay); }
    private static void nativeSetEventSource(long ptr, int eventSource) { NativeHeap.set(ptr, "EventSource", eventSource); }
    private static void nativeSetEventTimezone(long ptr, String eventTimezone) { NativeHeap.set(ptr, "EventTimezone", eventTimezone); }
    private static void nativeSetEventRrule(long ptr, String eventRrule) { NativeHeap.set(ptr, "EventRrule", eventRrule); }
    private static void nativeSetEventTitle(long ptr, String eventTitle) { NativeHeap.set(ptr, "EventTitle", eventTitle); }
    private static void nativeSetEventLocation(long ptr, String eventLocation) { NativeHeap.set(ptr, "EventLocation", eventLocation); }
}
