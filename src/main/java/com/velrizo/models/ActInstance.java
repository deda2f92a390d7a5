/*
 * Holds one activity instance and moves its fields between three sources: a JSON payload
 * (fillFromJson), a NativeHeap record addressed by a long handle (loadFromNative reads it,
 * pushToNative writes it), and plain setters. The participants list is sorted and mirrored as
 * clones into the first calendar event's attendees after every native load and after a JSON load
 * that carries participants. The object owns nativeHandle: ensureNativeHandle allocates on demand
 * and pushes the current fields, releaseNative or finalize frees it, and clone leaves the copy
 * without a handle. Status, expiry and the join deadline are derived from start, delayTime, joined
 * and the price flags.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import com.velrizo.activity.ActManager;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActInstance implements Cloneable {
    /**
     * Every id field starts at this value, fillFromJson falls back to it when an id key is absent,
     * and getOfficialAccount skips its lookup while accountId still holds it.
     */
    private static final long UNSET_VALUE = -1L;
    /**
     * getDelayedStartDate returns null when delayTime is at or above this value; isExpired and
     * getDelayedStartTime do not consult it.
     */
    private static final long FAR_FUTURE_THRESHOLD = 2049840000L;
    /**
     * Passed to CalendarAttendeeModel.fromJsonArray when participants are parsed from JSON; native
     * loads and addParticipant do not use it.
     */
    public static final int MAX_PARTICIPANTS = 16;

    private long id = UNSET_VALUE;
    private long activityId = UNSET_VALUE;
    private long accountId = UNSET_VALUE;
    private long templateId = UNSET_VALUE;
    private long conversationId = UNSET_VALUE;
    private String uid;
    private long originalTime;
    private int participantsCount;
    private String timezone;
    private long userId = UNSET_VALUE;
    private int joined;
    private long start;
    private long end;
    private long delayTime;
    private int clazz;
    private String title;
    /**
     * Zero or a negative value is reported by getLimit as -1.
     */
    private long capacity;
    private String headImageUrl;
    private String detailLink;
    private int price;
    private boolean openCode;
    private boolean openReward;
    private boolean freeJoin;
    private boolean openInvite;
    private int freeAmount;
    private int extra;
    /**
     * Filled from JSON, by the setter or lazily by getOfficialAccount; it is never read from or
     * written to the native record.
     */
    private OfficialAccount officialAccount;
    /**
     * Final so the list object stays the same; setters and loads replace its contents in place.
     * Only the first element is used for attendee mirroring, uid and originalTime.
     */
    private final List<CalendarEventModel> calendarEvents = new ArrayList<CalendarEventModel>(1);
    /**
     * Put in CalendarAttendeeModel.sortAttendees order after each load; addParticipant appends
     * without sorting.
     */
    private List<CalendarAttendeeModel> participants = new ArrayList<>();
    /**
     * NativeHeap handle owned by this object; zero or less means none is allocated.
     */
    private long nativeHandle;
    private CalendarInstance calendarInstance;

    /**
     * Adopts an existing native record and copies its fields in; from then on the handle is freed
     * by releaseNative or finalization.
     */
    public ActInstance(long handle) {
        nativeHandle = handle;
        loadFromNative(nativeHandle);
    }

    /**
     * The event is added before loading so that syncEventAttendees, run at the end of
     * loadFromNative, copies the native participants into it.
     */
    public ActInstance(long handle, CalendarEventModel event) {
        nativeHandle = handle;
        calendarEvents.add(event);
        loadFromNative(nativeHandle);
    }

    public ActInstance(JSONObject json) {
        fillFromJson(json);
    }

    /**
     * setJoined runs after parsing, so true overrides any JSON value; with false the JSON value,
     * or 0 when the key is absent, stands.
     */
    public ActInstance(JSONObject json, boolean joined) {
        fillFromJson(json);
        if (joined) {
            setJoined(1);
        }
    }

    /**
     * Frees the native record if one is still held.
     */
    @Override
    protected void finalize() {
        releaseNative();
    }

    /**
     * Allocates a record only when none is held, but writes every mirrored field on each call, so
     * Java-side changes reach native code only through this method.
     */
    public long ensureNativeHandle() {
        if (nativeHandle <= 0L) {
            nativeHandle = nativeNew();
        }
        pushToNative(nativeHandle);
        return nativeHandle;
    }

    /**
     * Zeroing the handle after freeing makes a second call, including the one from finalize, do
     * nothing.
     */
    public void releaseNative() {
        if (nativeHandle > 0L) {
            nativeFree(nativeHandle);
            nativeHandle = 0L;
        }
    }

    /**
     * Compares the delayed start with the current time in seconds: start 1000 and delayTime 60
     * give 1060, which is expired once now reaches 1061. At exactly 1060 it is not yet expired.
     */
    public boolean isExpired() {
        return getDelayedStartTime() < new ZXDate().getTimeInSeconds();
    }

    private long getDelayedStartTime() {
        return getDelayTime() + getStart();
    }

    /**
     * A null result is read by getDeadline and isEnabled as having no deadline.
     */
    public ZXDate getDelayedStartDate() {
        if (getDelayTime() >= FAR_FUTURE_THRESHOLD) {
            return null;
        }
        return new ZXDate(getDelayedStartTime());
    }

    /**
     * Overwrites the scalar fields, using UNSET_VALUE for absent ids and the org.json defaults, 0
     * or an empty string, for other absent keys. Events are parsed before participants so that
     * syncEventAttendees copies into the new first event.
     */
    public void fillFromJson(JSONObject json) {
        clearCachedState();
        // activityId comes from the "id" key; the id field itself is not set here and keeps its
        // prior value.
        activityId = json.optLong(Keys.ID, UNSET_VALUE);
        accountId = json.optLong(Keys.ACTIVITY_OFFICIAL_ACCOUNT_ID, UNSET_VALUE);
        templateId = json.optLong(Keys.TEMPLATE_ID, UNSET_VALUE);
        conversationId = json.optLong(Keys.CONVERSATION_ID, UNSET_VALUE);
        participantsCount = json.optInt(Keys.PARTICIPANTS_COUNT);
        timezone = json.optString(Keys.TIMEZONE);
        userId = json.optLong(Keys.USER_ID, UNSET_VALUE);
        // Passing the current value as default keeps joined unchanged when the key is absent.
        joined = json.optInt(Keys.JOINED, joined);
        start = json.optLong(Keys.START);
        end = json.optLong(Keys.END);
        delayTime = json.optLong(Keys.DELAY_TIME);
        clazz = json.optInt(Keys.CLAZZ);
        title = json.optString(Keys.TITLE);
        capacity = json.optLong(Keys.CAPACITY);
        headImageUrl = json.optString(Keys.HEAD_IMAGE);
        detailLink = json.optString(Keys.DETAIL_LINK);
        uid = json.optString(Keys.UID);
        originalTime = json.optLong(Keys.ORIGINAL_TIME);
        officialAccount = OfficialAccount.fromJson(json.optJSONObject(Keys.ACTIVITY_OFFICIAL_ACCOUNT));
        // An absent array leaves the existing events and calendarInstance in place; an empty array
        // clears the events but keeps uid and originalTime from the top-level keys.
        JSONArray eventsJson = json.optJSONArray(Keys.CALENDAR_EVENTS);
        if (eventsJson != null) {
            calendarEvents.clear();
            calendarEvents.addAll(CalendarEventModel.fromJsonArray(eventsJson));
            if (calendarEvents.size() > 0) {
                CalendarEventModel firstEvent = calendarEvents.get(0);
                // The first event's uid and originalTime take precedence over the top-level keys
                // read above.
                uid = firstEvent.uid;
                originalTime = firstEvent.originalTime;
                calendarInstance = CalendarInstance.fromEventModel(firstEvent);
            }
        }
        // Only the value 1 counts as true here, whereas loadFromNative treats any positive value
        // as true.
        openInvite = json.optInt(Keys.OPEN_INVITE) == 1;
        openReward = json.optInt(Keys.OPEN_REWARD) == 1;
        freeAmount = json.optInt(Keys.FREE_AMOUNT);
        price = json.optInt(Keys.PRICE);
        openCode = json.optInt(Keys.OPEN_CODE) == 1;
        freeJoin = json.optInt(Keys.FREE_JOIN) == 1;

        JSONArray participantsJson = json.optJSONArray(Keys.ACTIVITY_PARTICIPANTS);
        // An absent or empty array leaves the current participants, and the first event's
        // attendees, untouched.
        if (participantsJson != null && participantsJson.length() > 0) {
            participants.clear();
            participants.addAll(CalendarAttendeeModel.fromJsonArray(participantsJson, MAX_PARTICIPANTS));
            for (CalendarAttendeeModel attendee : participants) {
                // Stamps each parsed attendee with the activityId read above from the same JSON.
                attendee.activityId = activityId;
            }
            normalizeParticipants();
            syncEventAttendees();
        }
    }

    private void normalizeParticipants() {
        if (participants.size() > 0) {
            CalendarAttendeeModel.sortAttendees(participants);
        }
    }

    /**
     * openInvite, freeJoin, freeAmount, extra, officialAccount, calendarEvents and
     * calendarInstance have no native field and keep their current values. Participants are always
     * rebuilt, one CalendarAttendeeModel per child handle, so a null or empty child list leaves
     * the list empty.
     */
    private void loadFromNative(long handle) {
        clearCachedState();
        this.id = nativeGetId(handle);
        this.activityId = nativeGetActivityId(handle);
        this.accountId = nativeGetAccountId(handle);
        this.templateId = nativeGetTemplateId(handle);
        this.conversationId = nativeGetConversationId(handle);
        this.uid = nativeGetUid(handle);
        this.originalTime = nativeGetOriginalTime(handle);
        // The native count is read as long and narrowed to int.
        this.participantsCount = (int) nativeGetParticipantsCount(handle);
        this.timezone = nativeGetTimezone(handle);
        this.userId = nativeGetUserId(handle);
        this.joined = nativeGetIsJoined(handle);
        this.start = nativeGetStart(handle);
        this.end = nativeGetEnd(handle);
        this.delayTime = nativeGetDelayTime(handle);
        this.clazz = nativeGetClazz(handle);
        this.title = nativeGetTitle(handle);
        this.capacity = nativeGetCapacity(handle);
        this.headImageUrl = nativeGetHeadImageUrl(handle);
        this.detailLink = nativeGetDetailLink(handle);
        this.price = nativeGetPriceInCents(handle);
        this.openCode = nativeGetOpenCode(handle) > 0;
        this.openReward = nativeGetOpenReward(handle) > 0;

        participants.clear();
        long[] attendeeHandles = nativeGetParticipants(handle);
        if (attendeeHandles != null && attendeeHandles.length > 0) {
            for (long ptr : attendeeHandles) {
                participants.add(new CalendarAttendeeModel(ptr));
            }
        }
        normalizeParticipants();
        syncEventAttendees();
    }

    /**
     * Copies clones rather than references, so the first event's attendees do not share objects
     * with participants. With no events it does nothing; with no participants the attendees end up
     * empty. If a clone throws, copying stops and the attendees added so far remain.
     */
    private void syncEventAttendees() {
        if (calendarEvents.isEmpty()) {
            return;
        }
        final CalendarEventModel model = calendarEvents.get(0);
        model.attendees.clear();
        if (!participants.isEmpty()) {
            try {
                for (CalendarAttendeeModel attendee : participants) {
                    model.attendees.add(attendee.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearCachedState() {
    }

    /**
     * Writes the same field set loadFromNative reads, with booleans as 1 or 0. Native participants
     * are cleared and then re-linked to each attendee's own native handle in Java list order.
     */
    private void pushToNative(long handle) {
        nativeSetId(handle, id);
        nativeSetActivityId(handle, activityId);
        nativeSetAccountId(handle, accountId);
        nativeSetTemplateId(handle, templateId);
        nativeSetConversationId(handle, conversationId);
        nativeSetUid(handle, uid);
        nativeSetOriginalTime(handle, originalTime);
        nativeSetParticipantsCount(handle, participantsCount);
        nativeSetTimezone(handle, timezone);
        nativeSetUserId(handle, userId);
        nativeSetIsJoined(handle, joined);
        nativeSetStart(handle, start);
        nativeSetEnd(handle, end);
        nativeSetDelayTime(handle, delayTime);
        nativeSetClazz(handle, clazz);
        nativeSetTitle(handle, title);
        nativeSetCapacity(handle, capacity);
        nativeSetHeadImageUrl(handle, headImageUrl);
        nativeSetDetailLink(handle, detailLink);
        nativeSetPriceInCents(handle, price);
        nativeSetOpenCode(handle, openCode ? 1 : 0);
        nativeSetOpenReward(handle, openReward ? 1 : 0);
        nativeClearParticipants(handle);
        for (CalendarAttendeeModel attendee : participants) {
            nativeAddParticipant(handle, attendee.getNative());
        }
    }

    /**
     * Drops Java-side changes to mirrored fields by re-reading them from the current handle.
     */
    public void reload() {
        loadFromNative(nativeHandle);
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the calendarEvents and
     * participants lists and their elements with this instance. Zeroing the handle keeps both
     * objects from freeing the same native record; the clone gets its own on its first
     * ensureNativeHandle call.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ActInstance cloned = (ActInstance) super.clone();
        cloned.nativeHandle = 0L;
        return cloned;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getOriginalTime() {
        return originalTime;
    }

    public void setOriginalTime(long originalTime) {
        this.originalTime = originalTime;
    }

    public int getParticipantsCount() {
        return participantsCount;
    }

    public void setParticipantsCount(int participantsCount) {
        this.participantsCount = participantsCount;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Returns the raw value; isJoined treats only 1 as joined.
     */
    public int getJoined() {
        return joined;
    }

    public boolean isJoined() {
        return joined == 1;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public int getClazz() {
        return clazz;
    }

    public void setClazz(int clazz) {
        this.clazz = clazz;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Joining closes when the (delayed) start is reached. */
    public ZXDate getDeadline() {
        return getDelayedStartDate();
    }

    /**
     * Enabled when there is no deadline or the deadline is still strictly ahead; at the exact
     * deadline second it is already disabled.
     */
    public boolean isEnabled() {
        ZXDate deadline = getDeadline();
        return deadline == null || deadline.getTimeInSeconds() > new ZXDate().getTimeInSeconds();
    }

    /** The number of places, -1 when unlimited. */
    public int getLimit() {
        // Capacity 20 gives 20, while 0 or a negative value gives -1; values above
        // Integer.MAX_VALUE wrap in the int cast.
        return capacity > 0 ? (int) capacity : -1;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public static long getUnsetValue() {
        return UNSET_VALUE;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public void setDetailLink(String detailLink) {
        this.detailLink = detailLink;
    }

    /**
     * Looks the account up through ActManager only while none is cached and accountId is set; a
     * null result is not cached, so the lookup repeats on the next call.
     */
    public OfficialAccount getOfficialAccount() {
        if (officialAccount == null && getAccountId() != UNSET_VALUE) {
            officialAccount = ActManager.getOfficialAccount(getAccountId());
        }
        return officialAccount;
    }

    public void setOfficialAccount(OfficialAccount account) {
        officialAccount = account;
    }

    /**
     * Returns the live internal list, so changes made through it affect this instance directly.
     */
    public List<CalendarEventModel> getCalendarEvents() {
        return calendarEvents;
    }

    public CalendarEventModel getFirstCalendarEvent() {
        if (calendarEvents != null && !calendarEvents.isEmpty()) {
            return calendarEvents.get(0);
        }
        return null;
    }

    /**
     * Copies the given elements into the existing list rather than keeping the caller's list.
     */
    public void setCalendarEvents(List<CalendarEventModel> events) {
        calendarEvents.clear();
        calendarEvents.addAll(events);
    }

    /**
     * A null event is stored as a single null element, which getFirstCalendarEvent then returns.
     */
    public void setCalendarEvent(CalendarEventModel event) {
        List<CalendarEventModel> list = new ArrayList<>(1);
        list.add(event);
        setCalendarEvents(list);
    }

    public CalendarInstance getCalendarInstance() {
        return calendarInstance;
    }

    public void setCalendarInstance(CalendarInstance calendarInstance) {
        this.calendarInstance = calendarInstance;
    }

    public boolean isFreeJoin() {
        return freeJoin;
    }

    public void setFreeJoin(boolean freeJoin) {
        this.freeJoin = freeJoin;
    }

    public boolean isOpenCode() {
        return openCode;
    }

    public void setOpenCode(boolean openCode) {
        this.openCode = openCode;
    }

    public boolean isOpenInvite() {
        return openInvite;
    }

    public void setOpenInvite(boolean openInvite) {
        this.openInvite = openInvite;
    }

    public boolean isOpenReward() {
        return openReward;
    }

    public void setOpenReward(boolean openReward) {
        this.openReward = openReward;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getFreeAmount() {
        return freeAmount;
    }

    public void setFreeAmount(int freeAmount) {
        this.freeAmount = freeAmount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Counts the loaded participant list, unlike getParticipantsCount, which returns the stored
     * participants_count value.
     */
    public int getParticipantCount() {
        return participants.size();
    }

    /**
     * Indexes the sorted list; ArrayList.get throws IndexOutOfBoundsException outside 0 to
     * getParticipantCount() - 1.
     */
    public CalendarAttendeeModel getParticipant(int index) {
        return participants.get(index);
    }

    /**
     * Matching uses CalendarAttendeeModel.equals through List.contains.
     */
    public boolean containsParticipant(CalendarAttendeeModel participant) {
        return participants.contains(participant);
    }

    /**
     * Appends without sorting, without stamping activityId and without updating the first event's
     * attendees; the native record sees it at the next ensureNativeHandle.
     */
    public void addParticipant(CalendarAttendeeModel participant) {
        participants.add(participant);
    }

    /**
     * Checks in a fixed order: joined wins over expired, and expiry wins over price. An unjoined,
     * unexpired instance with price 500, freeJoin false and openCode true yields
     * PAY_WITH_COUPON_JOINABLE; price 0 or freeJoin true yields FREE_JOINABLE. No NOT_INITIALIZED
     * value is returned here.
     */
    public ActStatus getActStatus() {
        if (isJoined()) {
            return ActStatus.JOINED;
        } else if (isExpired()) {
            return ActStatus.EXPIRED;
        } else {
            if (getPrice() > 0 && !isFreeJoin()) {
                if (isOpenCode()) {
                    return ActStatus.PAY_WITH_COUPON_JOINABLE;
                } else {
                    return ActStatus.PAY_JOINABLE;
                }
            } else {
                return ActStatus.FREE_JOINABLE;
            }
        }
    }

    /**
     * Looks the event up by uid and originalTime among regular events, then among moment events,
     * then falls back to the current first event; whichever is found becomes the only element of
     * calendarEvents, and that is null when all three are null.
     */
    public CalendarEventModel resolveCalendarEvent() {
        CalendarManager manager = CalendarManager.getInstance();
        CalendarEventModel eventModel = this.getFirstCalendarEvent();
        CalendarEventModel result = manager.getEventByKey(this.getUid(), this.getOriginalTime());
        if (result == null) {
            result = manager.getMomentEventByKey(this.getUid(), this.getOriginalTime());
        }
        if (result == null) {
            result = eventModel;
        }
        this.setCalendarEvent(result);
        return result;
    }

    /**
     * evt is dereferenced whenever actinst is null or not joined, so it must be non-null in those
     * cases.
     */
    public static boolean isVisibleFor(ActInstance actinst, CalendarEventModel evt, long userId) {
        return (actinst != null && actinst.isJoined()) // activity instance is not null and joined
                || evt.isImportedOwnedBy(userId);
    }

    /**
     * Delegates the decision to CalendarEventModel using templateId.
     */
    public boolean isTemplateBased() {
        return CalendarEventModel.isSpecialEventType(templateId);
    }

    /**
     * Each native accessor stores or reads one named field on the NativeHeap record; a setter and
     * its getter must use the same name string, or loads will not see what pushes wrote.
     */
    private static long nativeNew() { return NativeHeap.alloc("ActInstance"); }
    private static void nativeFree(long instance) { NativeHeap.free(instance); }
    private static void nativeSetId(long instance, long id) { NativeHeap.set(instance, "Id", id); }
    private static void nativeSetActivityId(long instance, long activityId) { NativeHeap.set(instance, "ActivityId", activityId); }
    private static void nativeSetAccountId(long instance, long accountId) { NativeHeap.set(instance, "AccountId", accountId); }
    private static void nativeSetTemplateId(long instance, long templateId) { NativeHeap.set(instance, "TemplateId", templateId); }
    private static void nativeSetConversationId(long instance, long conversationId) { NativeHeap.set(instance, "ConversationId", conversationId); }
    private static void nativeSetUid(long instance, String uid) { NativeHeap.set(instance, "Uid", uid); }
    private static void nativeSetOriginalTime(long instance, long originalTime) { NativeHeap.set(instance, "OriginalTime", originalTime); }
    private static void nativeSetParticipantsCount(long instance, long participantsCount) { NativeHeap.set(instance, "ParticipantsCount", participantsCount); }
    private static void nativeSetTimezone(long instance, String timezone) { NativeHeap.set(instance, "Timezone", timezone); }
    private static void nativeSetUserId(long instance, long userId) { NativeHeap.set(instance, "UserId", userId); }
    private static void nativeSetIsJoined(long instance, int isJoined) { NativeHeap.set(instance, "IsJoined", isJoined); }
    private static void nativeSetStart(long instance, long start) { NativeHeap.set(instance, "Start", start); }
    private static void nativeSetEnd(long instance, long end) { NativeHeap.set(instance, "End", end); }
    private static void nativeSetDelayTime(long instance, long delayTime) { NativeHeap.set(instance, "DelayTime", delayTime); }
    private static void nativeSetClazz(long instance, int clazz) { NativeHeap.set(instance, "Clazz", clazz); }
    private static void nativeSetTitle(long instance, String title) { NativeHeap.set(instance, "Title", title); }
    private static void nativeSetCapacity(long instance, long capacity) { NativeHeap.set(instance, "Capacity", capacity); }
    private static void nativeSetHeadImageUrl(long instance, String headImageUrl) { NativeHeap.set(instance, "HeadImageUrl", headImageUrl); }
    private static void nativeSetDetailLink(long instance, String detailLink) { NativeHeap.set(instance, "DetailLink", detailLink); }
    private static void nativeSetPriceInCents(long instance, int priceInCents) { NativeHeap.set(instance, "PriceInCents", priceInCents); }
    private static void nativeSetOpenCode(long instance, int openCode) { NativeHeap.set(instance, "OpenCode", openCode); }
    private static void nativeSetOpenReward(long instance, int openReward) { NativeHeap.set(instance, "OpenReward", openReward); }
    /**
     * Participants are held as a child list of attendee handles rather than as a plain field.
     */
    private static void nativeClearParticipants(long instance) { NativeHeap.clearChildren(instance, "Participants"); }
    private static void nativeAddParticipant(long instance, long attendeeHandle) { NativeHeap.addChild(instance, "Participants", attendeeHandle); }

    private static long nativeGetId(long instance) { return NativeHeap.getLong(instance, "Id"); }
    private static long nativeGetActivityId(long instance) { return NativeHeap.getLong(instance, "ActivityId"); }
    private static long nativeGetAccountId(long instance) { return NativeHeap.getLong(instance, "AccountId"); }
    private static long nativeGetTemplateId(long instance) { return NativeHeap.getLong(instance, "TemplateId"); }
    private static long nativeGetConversationId(long instance) { return NativeHeap.getLong(instance, "ConversationId"); }
    private static String nativeGetUid(long instance) { return NativeHeap.getString(instance, "Uid"); }
    private static long nativeGetOriginalTime(long instance) { return NativeHeap.getLong(instance, "OriginalTime"); }
    private static long nativeGetParticipantsCount(long instance) { return NativeHeap.getLong(instance, "ParticipantsCount"); }
    private static String nativeGetTimezone(long instance) { return NativeHeap.getString(instance, "Timezone"); }
    private static long nativeGetUserId(long instance) { return NativeHeap.getLong(instance, "UserId"); }
    private static int nativeGetIsJoined(long instance) { return NativeHeap.getInt(instance, "IsJoined"); }
    private static long nativeGetStart(long instance) { return NativeHeap.getLong(instance, "Start"); }
    private static long nativeGetEnd(long instance) { return NativeHeap.getLong(instance, "End"); }
    private static long nativeGetDelayTime(long instance) { return NativeHeap.getLong(instance, "DelayTime"); }
    private static int nativeGetClazz(long instance) { return NativeHeap.getInt(instance, "Clazz"); }
    private static String nativeGetTitle(long instance) { return NativeHeap.getString(instance, "Title"); }
    private static long nativeGetCapacity(long instance) { return NativeHeap.getLong(instance, "Capacity"); }
    private static String nativeGetHeadImageUrl(long instance) { return NativeHeap.getString(instance, "HeadImageUrl"); }
    private static String nativeGetDetailLink(long instance) { return NativeHeap.getString(instance, "DetailLink"); }
    private static int nativeGetPriceInCents(long instance) { return NativeHeap.getInt(instance, "PriceInCents"); }
    private static int nativeGetOpenCode(long instance) { return NativeHeap.getInt(instance, "OpenCode"); }
    private static int nativeGetOpenReward(long instance) { return NativeHeap.getInt(instance, "OpenReward"); }
    private static long[] nativeGetParticipants(long instance) { return NativeHeap.getChildren(instance, "Participants"); }

    /**
     * JSON key names read by fillFromJson. Each _ALT constant holds the same string as its
     * counterpart, so either name reads the same key.
     */
    public interface Keys {
        String FREE_AMOUNT = "free_amount";
        String OPEN_INVITE = "open_invite";
        String ACTIVITY_OFFICIAL_ACCOUNT = "activityOfficialAccount";
        String INSTANCE = "instance";
        String CALENDAR_EVENTS = "calendar_events";
        String OPEN_INVITE_ALT = "open_invite";
        String OPEN_REWARD = "open_reward";
        String FREE_AMOUNT_ALT = "free_amount";
        String PRICE = "price";
        String OPEN_CODE = "open_code";
        String FREE_JOIN = "free_join";
        String ACTIVITY_PARTICIPANTS = "activity_participants";
        String ID = "id";
        String ACTIVITY_ID = "activity_id";
        String ACTIVITY_OFFICIAL_ACCOUNT_ID = "activity_official_account_id";
        String TEMPLATE_ID = "template_id";
        String CONVERSATION_ID = "conversation_id";
        String UID = "uid";
        String ORIGINAL_TIME = "original_time";
        String PARTICIPANTS_COUNT = "participants_count";
        String TIMEZONE = "timezone";
        String USER_ID = "user_id";
        String JOINED = "joined";
        String START = "start";
        String END = "end";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
        String DELETED_AT = "deleted_at";
        String DELAY_TIME = "delay_time";
        String CLAZZ = "clazz";
        String TITLE = "title";
        String CAPACITY = "capacity";
        String HEAD_IMAGE = "head_image";
        String DETAIL_LINK = "detail_link";
        String IS_SINGLE_EVENT = "is_single_event";
        String REVIEWING = "reviewing";
        String OPEN_REWARD_ALT = "open_reward";
        String PRICE_ALT = "price";
    }

    public enum ActStatus {
        @Deprecated NOT_INITIALIZED,
        NOT_INITIALIZED_JOINED,
        NOT_INITIALIZED_NOT_JOINED,
        JOINED,
        EXPIRED,
        FREE_JOINABLE,
        PAY_WITH_COUPON_JOINABLE,
        PAY_JOINABLE;

        /**
         * A null status counts as uninitialized, as do the three NOT_INITIALIZED variants; every
         * other value returns false.
         */
        public static boolean isUninitialized(ActStatus status) {
            if (status == null) {
                return true;
            }
            switch (status) {
                case NOT_INITIALIZED_JOINED:
                case NOT_INITIALIZED_NOT_JOINED:
                case NOT_INITIALIZED:
                    return true;
                default:
                    return false;
            }
        }
    }
}
