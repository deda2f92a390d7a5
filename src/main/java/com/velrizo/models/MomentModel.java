/*
 * Holds one timeline moment about an activity, a publishing account and a contact, and copies it
 * to and from a native record through NativeHeap. An instance is built from an existing record,
 * whose fields loadFromNative copies in. toNative writes the fields back with saveToNative, first
 * allocating a new record when the pointer is not positive. releaseNative frees the record and
 * zeroes the pointer, and finalize calls it. isExpired and canJoin combine the stored start, delay
 * and join flag, and a second set of getters exposes the same fields under other names.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import com.velrizo.utils.Timezone;
import com.velrizo.utils.ZXDate;

public class MomentModel {
    /**
     * Each constant carries an integer code from 1 to 6, read through getValue. The type field is
     * a plain int, and this class never converts it to or from the enum.
     */
    public enum MomentType {

        FollowActivityAccount(1),
        UnfollowActivityAccount(2),
        PublishActivity(3),
        JoinActivity(4),
        QuitActivity(5),
        ShareActivity(6);

        private int value;

        private MomentType(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    // JSON keys
    public static final String ID_JSON_KEY = "id";
    public static final String TYPE_JSON_KEY = "type";
    public static final String ACTIVITY_ID_JSON_KEY = "activity_id";
    public static final String ACTIVITY_TEMPLATE_ID_JSON_KEY = "activity_template_id";
    public static final String ACTIVITY_PARTICIPANTS_COUNT_JSON_KEY = "activity_participants_count";
    public static final String ACTIVITY_IS_JOINED_JSON_KEY = "activity_is_joined";
    public static final String ACTIVITY_START_JSON_KEY = "activity_start";
    public static final String ACTIVITY_END_JSON_KEY = "activity_end";
    public static final String ACTIVITY_DELAY_TIME_JSON_KEY = "activity_delay_time";
    public static final String ACTIVITY_TIMEZONE_JSON_KEY = "activity_timezone";
    public static final String ACTIVITY_TITLE_JSON_KEY = "activity_title";
    public static final String ACTIVITY_HEAD_IMAGE_URL_JSON_KEY = "activity_head_image_url";
    public static final String ACTIVITY_PRICE_JSON_KEY = "activity_price";
    public static final String ACCOUNT_ID_JSON_KEY = "account_id";
    public static final String ACCOUNT_NAME_JSON_KEY = "account_name";
    public static final String ACCOUNT_LOGO_URL_JSON_KEY = "account_logo_url";
    public static final String ACCOUNT_FOLLOWERS_COUNT_JSON_KEY = "account_followers_count";
    public static final String CONTACT_ID_JSON_KEY = "contact_id";
    public static final String CONTACT_NAME_JSON_KEY = "contact_name";
    public static final String CONTACT_AVATAR_JSON_KEY = "contact_avatar";

    /**
     * Each helper reads or writes one named slot of the record at ptr. A getter and its setter
     * must use the same slot name for saveToNative and loadFromNative to agree.
     */
    private static long nativeNew() { return NativeHeap.alloc("MomentModel"); }
    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }
    private static long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }
    private static void nativeSetId(long ptr, long value) { NativeHeap.set(ptr, "Id", value); }
    private static int nativeGetType(long ptr) { return NativeHeap.getInt(ptr, "Type"); }
    private static void nativeSetType(long ptr, int value) { NativeHeap.set(ptr, "Type", value); }
    private static long nativeGetActivityId(long ptr) { return NativeHeap.getLong(ptr, "ActivityId"); }
    private static void nativeSetActivityId(long ptr, long value) { NativeHeap.set(ptr, "ActivityId", value); }
    private static long nativeGetActivityTemplateId(long ptr) { return NativeHeap.getLong(ptr, "ActivityTemplateId"); }
    private static void nativeSetActivityTemplateId(long ptr, long value) { NativeHeap.set(ptr, "ActivityTemplateId", value); }
    private static long nativeGetActivityParticipantsCount(long ptr) { return NativeHeap.getLong(ptr, "ActivityParticipantsCount"); }
    private static void nativeSetActivityParticipantsCount(long ptr, long value) { NativeHeap.set(ptr, "ActivityParticipantsCount", value); }
    private static int nativeGetActivityIsJoined(long ptr) { return NativeHeap.getInt(ptr, "ActivityIsJoined"); }
    private static void nativeSetActivityIsJoined(long ptr, int value) { NativeHeap.set(ptr, "ActivityIsJoined", value); }
    private static long nativeGetActivityStart(long ptr) { return NativeHeap.getLong(ptr, "ActivityStart"); }
    private static void nativeSetActivityStart(long ptr, long value) { NativeHeap.set(ptr, "ActivityStart", value); }
    private static long nativeGetActivityEnd(long ptr) { return NativeHeap.getLong(ptr, "ActivityEnd"); }
    private static void nativeSetActivityEnd(long ptr, long value) { NativeHeap.set(ptr, "ActivityEnd", value); }
    private static long nativeGetActivityDelayTime(long ptr) { return NativeHeap.getLong(ptr, "ActivityDelayTime"); }
    private static void nativeSetActivityDelayTime(long ptr, long value) { NativeHeap.set(ptr, "ActivityDelayTime", value); }
    private static long nativeGetActivityPrice(long ptr) { return NativeHeap.getLong(ptr, "ActivityPrice"); }
    private static void nativeSetActivityPrice(long ptr, long value) { NativeHeap.set(ptr, "ActivityPrice", value); }
    private static String nativeGetActivityTimezone(long ptr) { return NativeHeap.getString(ptr, "ActivityTimezone"); }
    private static void nativeSetActivityTimezone(long ptr, String value) { NativeHeap.set(ptr, "ActivityTimezone", value); }
    private static String nativeGetActivityTitle(long ptr) { return NativeHeap.getString(ptr, "ActivityTitle"); }
    private static void nativeSetActivityTitle(long ptr, String value) { NativeHeap.set(ptr, "ActivityTitle", value); }
    private static String nativeGetActivityHeadImageUrl(long ptr) { return NativeHeap.getString(ptr, "ActivityHeadImageUrl"); }
    private static void nativeSetActivityHeadImageUrl(long ptr, String value) { NativeHeap.set(ptr, "ActivityHeadImageUrl", value); }
    private static long nativeGetAccountId(long ptr) { return NativeHeap.getLong(ptr, "AccountId"); }
    private static void nativeSetAccountId(long ptr, long value) { NativeHeap.set(ptr, "AccountId", value); }
    private static String nativeGetAccountName(long ptr) { return NativeHeap.getString(ptr, "AccountName"); }
    private static void nativeSetAccountName(long ptr, String value) { NativeHeap.set(ptr, "AccountName", value); }
    private static String nativeGetAccountLogoUrl(long ptr) { return NativeHeap.getString(ptr, "AccountLogoUrl"); }
    private static void nativeSetAccountLogoUrl(long ptr, String value) { NativeHeap.set(ptr, "AccountLogoUrl", value); }
    private static long nativeGetAccountFollowersCount(long ptr) { return NativeHeap.getLong(ptr, "AccountFollowersCount"); }
    private static void nativeSetAccountFollowersCount(long ptr, long value) { NativeHeap.set(ptr, "AccountFollowersCount", value); }
    private static long nativeGetContactId(long ptr) { return NativeHeap.getLong(ptr, "ContactId"); }
    private static void nativeSetContactId(long ptr, long value) { NativeHeap.set(ptr, "ContactId", value); }
    private static String nativeGetContactName(long ptr) { return NativeHeap.getString(ptr, "ContactName"); }
    private static void nativeSetContactName(long ptr, String value) { NativeHeap.set(ptr, "ContactName", value); }
    private static String nativeGetContactAvatar(long ptr) { return NativeHeap.getString(ptr, "ContactAvatar"); }
    private static void nativeSetContactAvatar(long ptr, String value) { NativeHeap.set(ptr, "ContactAvatar", value); }

    /**
     * Holds the pointer the constructor was given. releaseNative sets it to 0, and toNative treats
     * any value of 0 or below as having no record and allocates a new one.
     */
    private long nativePtr = -1;
    /**
     * Ids default to -1 and counts, times and price to 0. The only constructor overwrites every
     * field from the record, so these defaults are replaced as soon as an instance exists.
     */
    private long id = -1;
    private int type = 0;
    private long activityId = -1;
    private long activityTemplateId = -1;
    private long activityParticipantsCount = 0;
    private int activityIsJoined = 0;
    private long activityStart = 0;
    private long activityEnd = 0;
    private long activityDelayTime = 0;
    private long activityPrice = 0;
    /**
     * Defaults to Timezone.defaultId, the same value isDefaultTimezone compares against.
     */
    private String activityTimezone = Timezone.defaultId;
    private String activityTitle = "";
    private String activityHeadImageUrl = "";
    private long accountId = -1;
    private String accountName = "";
    private String accountLogoUrl = "";
    private long accountFollowersCount = 0;
    private long contactId = -1;
    private String contactName = "";
    private String contactAvatar = "";

    /**
     * The record's values are read at construction. From then on this object frees that pointer,
     * through releaseNative or finalize.
     */
    public MomentModel(long nativePtr) {
        this.nativePtr = nativePtr;
        this.loadFromNative(nativePtr);
    }

    @Override
    protected void finalize() {
        // Frees the record when the object is collected. Because releaseNative zeroes nativePtr,
        // this does nothing if release was already called.
        this.releaseNative();
    }

    /**
     * Save java object to native object.
     * @return the native object's pointer
     */
    public long toNative() {
        // Reuses the existing record when the pointer is positive, so repeated calls update one
        // record. After releaseNative the pointer is 0 and a new record is allocated.
        if (nativePtr <= 0) {
            nativePtr = MomentModel.nativeNew();
        }
        this.saveToNative(nativePtr);
        // The returned pointer stays tied to this object and is freed by releaseNative or
        // finalize.
        return nativePtr;
    }

    /**
     * Frees the native object, if any, and sets nativePtr to 0.
     */
    public void releaseNative() {
        // The check together with the reset to 0 makes a second call, including the one from
        // finalize, do nothing instead of freeing the same pointer again.
        if (nativePtr > 0) {
            MomentModel.nativeFree(nativePtr);
            nativePtr = 0;
        }
    }

    /**
     * Reads all twenty fields. saveToNative must write the same slot names for a toNative round
     * trip to keep them.
     */
    private void loadFromNative(long ptr) {
        id = nativeGetId(ptr);
        type = nativeGetType(ptr);
        activityId = nativeGetActivityId(ptr);
        activityTemplateId = nativeGetActivityTemplateId(ptr);
        activityParticipantsCount = nativeGetActivityParticipantsCount(ptr);
        activityIsJoined = nativeGetActivityIsJoined(ptr);
        activityStart = nativeGetActivityStart(ptr);
        activityEnd = nativeGetActivityEnd(ptr);
        activityDelayTime = nativeGetActivityDelayTime(ptr);
        activityTimezone = nativeGetActivityTimezone(ptr);
        activityTitle = nativeGetActivityTitle(ptr);
        activityHeadImageUrl = nativeGetActivityHeadImageUrl(ptr);
        activityPrice = nativeGetActivityPrice(ptr);
        accountId = nativeGetAccountId(ptr);
        accountName = nativeGetAccountName(ptr);
        accountLogoUrl = nativeGetAccountLogoUrl(ptr);
        accountFollowersCount = nativeGetAccountFollowersCount(ptr);
        contactId = nativeGetContactId(ptr);
        contactName = nativeGetContactName(ptr);
        contactAvatar = nativeGetContactAvatar(ptr);
    }

    /**
     * Mirror of loadFromNative; writes the Java fields over whatever the record held.
     */
    private void saveToNative(long ptr) {
        nativeSetId(ptr, id);
        nativeSetType(ptr, type);
        nativeSetActivityId(ptr, activityId);
        nativeSetActivityTemplateId(ptr, activityTemplateId);
        nativeSetActivityParticipantsCount(ptr, activityParticipantsCount);
        nativeSetActivityIsJoined(ptr, activityIsJoined);
        nativeSetActivityStart(ptr, activityStart);
        nativeSetActivityEnd(ptr, activityEnd);
        nativeSetActivityDelayTime(ptr, activityDelayTime);
        nativeSetActivityTimezone(ptr, activityTimezone);
        nativeSetActivityTitle(ptr, activityTitle);
        nativeSetActivityHeadImageUrl(ptr, activityHeadImageUrl);
        nativeSetActivityPrice(ptr, activityPrice);
        nativeSetAccountId(ptr, accountId);
        nativeSetAccountName(ptr, accountName);
        nativeSetAccountLogoUrl(ptr, accountLogoUrl);
        nativeSetAccountFollowersCount(ptr, accountFollowersCount);
        nativeSetContactId(ptr, contactId);
        nativeSetContactName(ptr, contactName);
        nativeSetContactAvatar(ptr, contactAvatar);
    }

    public boolean isExpired() {
        // The moment counts as expired once start plus delay is below the current value from
        // ZXDate.getTimeInSeconds; activityEnd plays no part. Example: start 1000, delay 600 and
        // now 1700 give 1600 < 1700, so it is expired. At now 1600 it is not, because the
        // comparison is strict. Start and delay must be in the same unit as that clock.
        return (activityDelayTime + activityStart) < new ZXDate().getTimeInSeconds();
    }

    public boolean isDefaultTimezone() {
        // Calls equals on the stored zone, so activityTimezone must be non-null when this runs,
        // which also holds for isAllDay.
        return activityTimezone.equals(Timezone.defaultId);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getActivityTemplateId() {
        return activityTemplateId;
    }

    public void setActivityTemplateId(long activityTemplateId) {
        this.activityTemplateId = activityTemplateId;
    }

    public long getActivityParticipantsCount() {
        return activityParticipantsCount;
    }

    public void setActivityParticipantsCount(long activityParticipantsCount) {
        this.activityParticipantsCount = activityParticipantsCount;
    }

    public int getActivityIsJoined() {
        return activityIsJoined;
    }

    public void setActivityIsJoined(int activityIsJoined) {
        this.activityIsJoined = activityIsJoined;
    }

    public long getActivityStart() {
        return activityStart;
    }

    public void setActivityStart(long activityStart) {
        this.activityStart = activityStart;
    }

    public long getActivityEnd() {
        return activityEnd;
    }

    public void setActivityEnd(long activityEnd) {
        this.activityEnd = activityEnd;
    }

    public long getActivityDelayTime() {
        return activityDelayTime;
    }

    public void setActivityDelayTime(long activityDelayTime) {
        this.activityDelayTime = activityDelayTime;
    }

    public long getActivityPrice() {
        return activityPrice;
    }

    public void setActivityPrice(long activityPrice) {
        this.activityPrice = activityPrice;
    }

    public String getActivityTimezone() {
        return activityTimezone;
    }

    public void setActivityTimezone(String activityTimezone) {
        this.activityTimezone = activityTimezone;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getActivityHeadImageUrl() {
        return activityHeadImageUrl;
    }

    public void setActivityHeadImageUrl(String activityHeadImageUrl) {
        this.activityHeadImageUrl = activityHeadImageUrl;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountLogoUrl() {
        return accountLogoUrl;
    }

    public void setAccountLogoUrl(String accountLogoUrl) {
        this.accountLogoUrl = accountLogoUrl;
    }

    public long getAccountFollowersCount() {
        return accountFollowersCount;
    }

    public void setAccountFollowersCount(long accountFollowersCount) {
        this.accountFollowersCount = accountFollowersCount;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactAvatar() {
        return contactAvatar;
    }

    public void setContactAvatar(String contactAvatar) {
        this.contactAvatar = contactAvatar;
    }

    // ---- the names the moment screens read ----

    public long getActId() {
        // Returns the same value as getActivityId. The getters in this block only read the stored
        // fields.
        return activityId;
    }

    public long getStartTime() {
        return activityStart;
    }

    public long getEndTime() {
        return activityEnd;
    }

    /** The moment's place on the timeline: the activity start. */
    public long getTimestamp() {
        // Returns the same value as getStartTime and getActivityStart.
        return activityStart;
    }

    /** Activities kept in the default (UTC) zone are all-day ones. */
    public boolean isAllDay() {
        return isDefaultTimezone();
    }

    public int getPrice() {
        // Narrows the long to int, keeping only the low 32 bits. A price of 4294967301 (2^32 + 5)
        // comes back as 5.
        return (int) activityPrice;
    }

    public String getTitle() {
        return activityTitle;
    }

    /** Moments carry no place of their own. */
    public String getLocation() {
        return "";
    }

    public long getOfficialAccountId() {
        // Returns the same value as getAccountId.
        return accountId;
    }

    public String getPublisherName() {
        // Returns the same value as getAccountName.
        return accountName;
    }

    public int getParticipantCount() {
        // Uses the same low-32-bit narrowing as getPrice.
        return (int) activityParticipantsCount;
    }

    public long getEventType() {
        // Returns the activity template id under this name.
        return activityTemplateId;
    }

    /** Not joined yet and not over. */
    public boolean canJoin() {
        // Any activityIsJoined value other than 1 counts as not joined. So 0 or 2 with an
        // unexpired activity allows joining, while 1, or any expired activity, does not.
        return activityIsJoined != 1 && !isExpired();
    }

    public void setJoinStatus(int joined) {
        // Changes only the Java field. The native record keeps its old value until toNative writes
        // it.
        activityIsJoined = joined;
    }
}
