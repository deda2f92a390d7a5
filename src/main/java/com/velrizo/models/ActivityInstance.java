/*
 * Holds one activity occurrence and keeps it in step with a native counterpart addressed by a long
 * handle, loading it either from server JSON or from that native object. updateFromJson and
 * loadFromNative fill the fields, rebuild the participant list, link participants and copy them
 * into the first calendar event; saveToNative writes fields and participant handles back.
 * getOrCreateNativeHandle creates the native object on demand and pushes the current state, while
 * release, also run from finalize, frees it and zeroes the handle. getActStatus derives a join
 * state from joined, start plus delay, price and the free-join and coupon flags.
 */
package com.velrizo.models;

import com.velrizo.activity.ActivityManager;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityInstance implements Cloneable {
    /*
     * Data elements. Methods are provided
     * to calculate some derived data, like startDate.
     */
    private long    id          = getDefaultId();
    /**
     * Every id field starts at NOT_SET (-1) through getDefaultId; getOfficialAccount treats an
     * accountId equal to it as having no account.
     */
    private long    activityId  = getDefaultId();
    private long    accountId   = getDefaultId();
    private long    templateId  = getDefaultId();
    private long    conversationId  = getDefaultId();
    private String  uid;
    private String  timezone;
    private long    originalTime;
    private long    start;
    private long    end;
    /**
     * Added to start for the expiry check and the shown start date; at or above
     * NEVER_EXPIRES_TIME, getStartDate returns null.
     */
    private long    delayTime;
    private long    capacity;
    private long    userId  = getDefaultId();
    /**
     * Count as read from JSON or native, kept apart from the participants list;
     * getParticipantsCount returns this field, getParticipantCount returns the list size.
     */
    private int     participantsCount;
    /**
     * isJoined treats only the value 1 as joined.
     */
    private int     joined;
    private int     clazz;
    private String  title;
    private String  headImageUrl;
    private OfficialAccount officialAccount;
    private CalendarInstance calendarInstance;

    /**
     * Passed to CalendarAttendeeModel.fromJsonArray when participants are parsed from JSON.
     */
    public static final int  PARTICIPANT_LIMIT = 16;
    /**
     * Replaced by updateFromJson and loadFromNative, then copied into the first calendar event's
     * attendees; addParticipant appends without that copy.
     */
    private List<CalendarAttendeeModel> participants = new ArrayList<>();

    /*
     * Calendar Event. To manage calendar data, we use one-to-one relationship between
     * ActivityInstance And CalendarEventModel. Use a list to hold this only CalendarEventModel.
     */
    private final List<CalendarEventModel> calendarEvents = new ArrayList<>(1);

    /**
     * Zero or negative means no native object exists; release sets it back to 0 after freeing.
     */
    private long            nativeHandle;
    private boolean         openReward;
    private int             price;

    private boolean         openInvite;                 // 可否邀请
    private boolean         freeJoin;
    private boolean         openCode;                   // 优惠券
    /**
     * Set only through setQuota; neither JSON nor native loading touches it.
     */
    private int             quota;
    private int             freeAmount;
    /**
     * Only compared against delayTime in getStartDate.
     */
    private static final long NEVER_EXPIRES_TIME = 2049840000L;

    private static final long NOT_SET = -1;

    /**
     * JSON field names read by updateFromJson; some constants share the same string, so changing
     * one does not change the key another reads.
     */
    public interface Keys {
        public static final String OPEN_INVITE = "open_invite";
        public static final String OFFICIAL_ACCOUNT  = "activityOfficialAccount";
        public static final String INSTANCE = "instance";
        public static final String CALENDAR_EVENTS = "calendar_events";

        public static final String OPEN_INVITE_2 = "open_invite";

        public static final String OPEN_REWARD = "open_reward";
        public static final String FREE_AMOUNT = "free_amount";
        public static final String PRICE = "price";
        public static final String OPEN_CODE = "open_code";
        public static final String FREE_JOIN = "free_join";

        public static final String ACTIVITY_PARTICIPANTS = "activity_participants";

        public static final String ID = "id";
        public static final String ACTIVITY_ID = "activity_id";
        public static final String ACTIVITY_OFFICIAL_ACCOUNT_ID = "activity_official_account_id";
        public static final String TEMPLATE_ID = "template_id";
        public static final String CONVERSATION_ID = "conversation_id";
        public static final String UID = "uid";
        public static final String ORIGINAL_TIME = "original_time";
        public static final String PARTICIPANTS_COUNT = "participants_count";
        public static final String TIMEZONE = "timezone";
        public static final String USER_ID = "user_id";
        public static final String JOINED = "joined";
        public static final String START = "start";
        public static final String END = "end";
        public static final String CREATED_AT = "created_at";
        public static final String UPDATED_AT = "updated_at";
        public static final String DELETED_AT = "deleted_at";
        public static final String DELAY_TIME = "delay_time";
        public static final String CLAZZ = "clazz";
        public static final String TITLE = "title";
        public static final String CAPACITY = "capacity";
        public static final String HEAD_IMAGE = "head_image";
        public static final String IS_SINGLE_EVENT = "is_single_event";
        public static final String REVIEWING = "reviewing";
        public static final String OPEN_REWARD_2 = "open_reward";
        public static final String PRICE_2 = "price";
        public static final String FREE_AMOUNT_2 = "free_amount";
    }

    /**
     * Copies the native object's state into the fields; the handle is then held by this instance,
     * and release or finalize frees it.
     */
    public ActivityInstance(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        loadFromNative(nativeHandle);
    }

    public ActivityInstance(long nativeHandle, CalendarEventModel ev) {
        this.nativeHandle = nativeHandle;
        // Added before loadFromNative so that syncEventParticipants finds this event and fills its
        // attendees from the native participants.
        calendarEvents.add(ev);
        loadFromNative(nativeHandle);
    }

    /**
     * Builds from server JSON with no native object; one is created later by
     * getOrCreateNativeHandle.
     */
    public ActivityInstance(JSONObject json) {
        updateFromJson(json);
    }

    public ActivityInstance(JSONObject json, boolean joined) {
        updateFromJson(json);
        // Forces joined to 1 after parsing, overriding any joined value in the JSON; passing false
        // leaves the parsed value.
        if (joined) {
            this.setJoined(1);
        }
    }

    @Override
    protected void finalize() {
        // Frees the native object when the instance is collected, if release has not already done
        // so.
        release();
    }

    /*
     * Creates the native object if needed and copies this instance's data into it.
     */
    public long getOrCreateNativeHandle() {
        // Example: a JSON-built instance has handle 0, so nativeNew runs once; later calls reuse
        // that handle but still rewrite every field.
        if (nativeHandle <= 0) {
            nativeHandle = nativeNew();
        }
        this.saveToNative(nativeHandle);
        return nativeHandle;
    }

    public void release() {
        // The check and the zeroing together make repeated calls, including the one from finalize,
        // free the native object at most once.
        if (nativeHandle > 0) {
            this.nativeFree(nativeHandle);
            nativeHandle = 0;
        }
    }

    public boolean isExpired() {
        // Example: start 1000 plus delayTime 500 gives 1500, which counts as expired once the
        // current ZXDate millis value passes 1500.
        return getStartWithDelay() < new ZXDate().getTimeInMillis();
    }

    private long getStartWithDelay() {
        return getDelayTime() + getStart();
    }

    public ZXDate getStartDate() {
        // Delays at or above the constant yield no start date; below it, the date is start plus
        // delay.
        if (getDelayTime() >= NEVER_EXPIRES_TIME) {
            return null;
        } else {
            return new ZXDate(getStartWithDelay());
        }
    }

    public void updateFromJson(JSONObject json) {
        reset();
        // The JSON id key fills activityId, and the local id field is left unchanged; missing ids
        // become NOT_SET.
        this.activityId = json.optLong(Keys.ID, NOT_SET);
        this.accountId = json.optLong(Keys.ACTIVITY_OFFICIAL_ACCOUNT_ID, getDefaultId());
        this.templateId = json.optLong(Keys.TEMPLATE_ID, NOT_SET);
        this.conversationId = json.optLong(Keys.CONVERSATION_ID, NOT_SET);
        this.participantsCount = json.optInt(Keys.PARTICIPANTS_COUNT);
        this.timezone = json.optString(Keys.TIMEZONE);
        this.userId = json.optLong(Keys.USER_ID, NOT_SET);
        // Defaults to the current joined value, so a missing key keeps a joined flag that was set
        // earlier.
        this.joined = json.optInt(Keys.JOINED, this.joined);
        this.start = json.optLong(Keys.START);
        this.end = json.optLong(Keys.END);
        this.delayTime = json.optLong(Keys.DELAY_TIME);
        this.clazz = json.optInt(Keys.CLAZZ);
        this.title = json.optString(Keys.TITLE);
        this.capacity = json.optLong(Keys.CAPACITY);
        this.headImageUrl = json.optString(Keys.HEAD_IMAGE);
        this.uid = json.optString(Keys.UID);
        this.originalTime = json.optLong(Keys.ORIGINAL_TIME);
        this.officialAccount = OfficialAccount.fromJson(json.optJSONObject(Keys.OFFICIAL_ACCOUNT));

        // 处理 calendar events
        JSONArray eventsArray = json.optJSONArray(Keys.CALENDAR_EVENTS);
        // Events are replaced only when the key is present; otherwise the existing list, including
        // any event added earlier, is kept.
        if (eventsArray != null) {
            calendarEvents.clear();
            calendarEvents.addAll(CalendarEventModel.fromJsonArray(eventsArray));
        }

        // Each flag is true only for the integer 1; a missing key reads as 0 and so gives false.
        this.openInvite = json.optInt(Keys.OPEN_INVITE) == 1;
        this.openReward = json.optInt(Keys.OPEN_REWARD) == 1;
        this.freeAmount = json.optInt(Keys.FREE_AMOUNT);
        this.price = json.optInt(Keys.PRICE);
        this.openCode = json.optInt(Keys.OPEN_CODE) == 1;
        this.freeJoin = json.optInt(Keys.FREE_JOIN) == 1;

        JSONArray attendessArray = json.optJSONArray(Keys.ACTIVITY_PARTICIPANTS);
        // A missing or empty array leaves the previous participants and the event attendees
        // untouched.
        if (attendessArray != null && attendessArray.length() > 0) {
            participants.clear();
            List<CalendarAttendeeModel> list = CalendarAttendeeModel.fromJsonArray(attendessArray, PARTICIPANT_LIMIT);
            participants.addAll(list);
            for (CalendarAttendeeModel m : list) {
                // Each parsed attendee is tagged with this activity's id before it is linked and
                // copied into the event.
                m.activityId = activityId;
            }
            refreshParticipantLinks();
            syncEventParticipants();
        }
    }

    private void refreshParticipantLinks() {
        if (participants.size() > 0) {
            CalendarAttendeeModel.linkParticipants(participants);
        }
    }

    /**
     * Unlike the JSON path, this always clears the participant list and rebuilds each participant
     * from its id alone. openInvite, freeJoin, freeAmount, quota and officialAccount keep their
     * current values.
     */
    private void loadFromNative(long nativeHandle) {
        reset();
        this.id = nativeGetId(nativeHandle);
        this.activityId = nativeGetActivityId(nativeHandle);
        this.accountId = nativeGetAccountId(nativeHandle);
        this.templateId = nativeGetTemplateId(nativeHandle);
        this.conversationId = nativeGetConversationId(nativeHandle);
        this.uid = nativeGetUid(nativeHandle);
        this.originalTime = nativeGetOriginalTime(nativeHandle);
        this.participantsCount = (int)nativeGetParticipantsCount(nativeHandle);
        this.timezone = nativeGetTimezone(nativeHandle);
        this.userId = nativeGetUserId(nativeHandle);
        this.joined = nativeGetIsJoined(nativeHandle);
        this.start = nativeGetStart(nativeHandle);
        this.end = nativeGetEnd(nativeHandle);
        this.delayTime = nativeGetDelayTime(nativeHandle);
        this.clazz = nativeGetClazz(nativeHandle);
        this.title = nativeGetTitle(nativeHandle);
        this.capacity = nativeGetCapacity(nativeHandle);
        this.headImageUrl = nativeGetHeadImageUrl(nativeHandle);
        this.price = nativeGetPriceInCents(nativeHandle);
        this.openCode = nativeGetOpenCode(nativeHandle) > 0;
        this.openReward = nativeGetOpenReward(nativeHandle) > 0;

        this.participants.clear();
        long[] participantIds = nativeGetParticipants(nativeHandle);
        if (participantIds != null && participantIds.length > 0) {
            for (long id : participantIds) {
                participants.add(new CalendarAttendeeModel(id));
            }
        }
        refreshParticipantLinks();
        syncEventParticipants();
    }

    private void syncEventParticipants() {
        // Only the first calendar event is kept in step; with no events nothing happens. Otherwise
        // its attendee list is cleared and refilled with copy() of each participant, in
        // participant order.
        if (!calendarEvents.isEmpty()) {
            CalendarEventModel event = calendarEvents.get(0);
            event.attendees.clear();
            if (!participants.isEmpty()) {
                try {
                    for (CalendarAttendeeModel cm : participants) {
                        event.attendees.add(cm.copy());
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void reset() {
    }

    /**
     * Booleans are written as 1 or 0, matching loadFromNative's greater-than-zero reads.
     * Participants are cleared first so repeated saves do not add them twice. Each participant is
     * then added by its own native handle, which getOrCreateNativeHandle creates and fills as
     * needed.
     */
    private void saveToNative(long handle) {
        nativeSetId(handle, this.id);
        nativeSetActivityId(handle, this.activityId);
        nativeSetAccountId(handle, this.accountId);
        nativeSetTemplateId(handle, this.templateId);
        nativeSetConversationId(handle, this.conversationId);
        nativeSetUid(handle, this.uid);
        nativeSetOriginalTime(handle, this.originalTime);
        nativeSetParticipantsCount(handle, this.participantsCount);
        nativeSetTimezone(handle, this.timezone);
        nativeSetUserId(handle, this.userId);
        nativeSetIsJoined(handle, this.joined);
        nativeSetStart(handle, this.start);
        nativeSetEnd(handle, this.end);
        nativeSetDelayTime(handle, this.delayTime);
        nativeSetClazz(handle, this.clazz);
        nativeSetTitle(handle, this.title);
        nativeSetCapacity(handle, this.capacity);
        nativeSetHeadImageUrl(handle, this.headImageUrl);
        nativeSetPriceInCents(handle, this.price);
        nativeSetOpenCode(handle, this.openCode ? 1 : 0);
        nativeSetOpenReward(handle, this.openReward ? 1 : 0);
        nativeClearParticipants(handle);
        // update participants
        for (CalendarAttendeeModel m : participants) {
            nativeAddParticipant(handle, m.getOrCreateNativeHandle());
        }
    }

    public void reloadFromNative() {
        // With no native object there is nothing to reload, so the current fields stay as they
        // are.
        if (nativeHandle <= 0) {
            return;
        }
        loadFromNative(nativeHandle);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so the participants and calendarEvents lists are
        // shared with the original.
        ActivityInstance i = (ActivityInstance)super.clone();
        // Zeroing the handle keeps the clone's release or finalize from freeing the original's
        // native object; the clone gets its own on getOrCreateNativeHandle.
        i.nativeHandle = 0;
        return i;
    }

    /*
     * Getter and setter
     */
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

    public static long getDefaultId() {
        return NOT_SET;
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public OfficialAccount getOfficialAccount() {
        // Looked up from ActivityManager on first use when an account id is set, then cached; a
        // null result causes another lookup on the next call.
        if (officialAccount == null && getAccountId() != getDefaultId()) {
            officialAccount = ActivityManager.getOfficialAccount(getAccountId());
        }

        return officialAccount;
    }

    public void setOfficialAccount(OfficialAccount officialAccount) {
        this.officialAccount = officialAccount;
    }

    public List<CalendarEventModel> getCalendarEvents() {
        return calendarEvents;
    }


    public void setCalendarEvents(List<CalendarEventModel> calendarEvents) {
        // The field is final, so the given events are copied into the existing list instead of
        // replacing it.
        this.calendarEvents.clear();
        this.calendarEvents.addAll(calendarEvents);
    }

    public void setCalendarEvents(CalendarEventModel event) {
        // Wraps the single event so that it replaces all current events.
        List<CalendarEventModel> list = new ArrayList<CalendarEventModel>(1);
        list.add(event);
        setCalendarEvents(list);
    }

    public CalendarInstance getCalendarInstance() {
        return calendarInstance;
    }

    public void setCalendarInstance(CalendarInstance instance) {
        this.calendarInstance = instance;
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

    public int getQuota() {
        return quota;
    }

    public void setQuota(int quota) {
        this.quota = quota;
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

    /*
     * Participants & Members
     */

    public int getParticipantCount() {
        // Size of the participants list, which can differ from the stored participantsCount.
        return participants.size();
    }

    public CalendarAttendeeModel getParticipant(int index) {
        return participants.get(index);
    }

    public boolean hasParticipant(CalendarAttendeeModel participant) {
        // Membership relies on CalendarAttendeeModel's equals through List.contains.
        return participants.contains(participant);
    }

    public void addParticipant(CalendarAttendeeModel participant) {
        // Appends to participants only; the first event's attendees are not updated until the next
        // load from JSON or native.
        participants.add(participant);
    }

    /**
     * Activity 的状态
     * PAY_WITH_COUPON_JOINABLE 待参与，有优惠码
     * PAY_JOINABLE, FREE_JOINABLE
     */
    public enum ActStatus { NOT_INITIALIZED, JOINED, EXPIRED, FREE_JOINABLE, PAY_WITH_COUPON_JOINABLE, PAY_JOINABLE }

    public ActStatus getActStatus() {
        // Checks run in this order, so a joined activity reports JOINED even after expiry.
        // Example: not joined, not expired, price 500, freeJoin false and openCode true gives
        // PAY_WITH_COUPON_JOINABLE. A price of 0 gives FREE_JOINABLE whatever the coupon flag.
        if (isJoined()) {
            return ActStatus.JOINED;
        } else if (isExpired()) {
            return ActStatus.EXPIRED;
            // 待参与,未失效
        } else if (getPrice() <= 0 || isFreeJoin()) {
            // 是否是免费活动
            return ActStatus.FREE_JOINABLE;
        } else if (isOpenCode()) {
            // 是否可以输入优惠码
            return ActStatus.PAY_WITH_COUPON_JOINABLE;
        } else {
            // 收费活动，不能输入优惠码
            return ActStatus.PAY_JOINABLE;
        }
    }

    /*
     * Native Method
     */
    private static native long nativeNew();
    private static native void nativeFree(long handle);

    private static native long nativeGetId(long handle);
    private static native long nativeGetActivityId(long handle);
    private static native long nativeGetAccountId(long handle);
    private static native long nativeGetTemplateId(long handle);
    private static native long nativeGetConversationId(long handle);
    private static native String nativeGetUid(long handle);
    private static native long nativeGetOriginalTime(long handle);
    private static native long nativeGetParticipantsCount(long handle);
    private static native String nativeGetTimezone(long handle);
    private static native long nativeGetUserId(long handle);
    private static native int nativeGetIsJoined(long handle);
    private static native long nativeGetCapacity(long handle);
    private static native String nativeGetHeadImageUrl(long handle);
    private static native long nativeGetStart(long handle);
    private static native long nativeGetEnd(long handle);
    private static native long nativeGetDelayTime(long handle);
    private static native int nativeGetClazz(long handle);
    private static native String nativeGetTitle(long handle);
    private static native int nativeGetOpenCode(long handle);
    private static native int nativeGetOpenReward(long handle);
    private static native int nativeGetPriceInCents(long handle);
    /**
     * Returns participant ids, each of which loadFromNative turns into a CalendarAttendeeModel;
     * null or an empty array means no participants.
     */
    private static native long[] nativeGetParticipants(long handle);

    private static native void nativeSetId(long handle, long value);
    private static native void nativeSetActivityId(long handle, long value);
    private static native void nativeSetAccountId(long handle, long value);
    private static native void nativeSetTemplateId(long handle, long value);
    private static native void nativeSetConversationId(long handle, long value);
    private static native void nativeSetUid(long handle, String value);
    private static native void nativeSetOriginalTime(long handle, long value);
    private static native void nativeSetParticipantsCount(long handle, long value);
    private static native void nativeSetTimezone(long handle, String value);
    private static native void nativeSetUserId(long handle, long value);
    private static native void nativeSetIsJoined(long handle, int value);
    private static native void nativeSetStart(long handle, long value);
    private static native void nativeSetEnd(long handle, long value);
    private static native void nativeSetDelayTime(long handle, long value);
    private static native void nativeSetClazz(long handle, int value);
    private static native void nativeSetTitle(long handle, String value);
    private static native void nativeSetCapacity(long handle, long value);
    private static native void nativeSetHeadImageUrl(long handle, String value);
    private static native void nativeSetPriceInCents(long handle, int value);
    private static native void nativeSetOpenCode(long handle, int value);
    private static native void nativeSetOpenReward(long handle, int value);
    private static native void nativeClearParticipants(long handle);
    /**
     * saveToNative passes each participant's native handle here.
     */
    private static native void nativeAddParticipant(long handle, long participantId);
}
