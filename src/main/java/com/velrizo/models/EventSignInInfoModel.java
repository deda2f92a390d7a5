/*
 * Holds a user's sign-in result for an event: rank, sign-in time, continuousOffsets, a percentage
 * and an optional gift, filled from a JSON object or from a native record through NativeHeap.
 * populateFromJson reads the top-level keys, then the nested gift object if present, and clamps
 * the percentage. fillNative and onPopulateFromNative move the same twelve fields to and from
 * native keys whose names differ from the JSON keys. The model keeps its own private nativePtr,
 * and onFreeNative releases that stored handle.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.text.TextUtils;

import com.velrizo.base.CppObject;

import org.json.JSONObject;

public class EventSignInInfoModel extends CppObject {

    public static final int GIFT_STATUS_NONE = 0;
    public static final int GIFT_STATUS_UNOPENED = 1;
    public static final int GIFT_STATUS_OPENED = 2;

    /**
     * -1 fills rank, continuousOffsets, beatPercentage and originalTime when their JSON key is
     * absent; beatPercentage is then clamped to 0.
     */
    private static final long DEFAULT_UNSET_LONG = -1;
    private static final int DEFAULT_UNSET_INT = -1;

    /**
     * Top-level keys come first; the Gift keys are read from the nested object under
     * GIFT_OBJECT_KEY, not from the top level.
     */
    private interface JsonKeys {
        String RANK_KEY = "rank";
        String SIGN_IN_TIME_KEY = "signin_time";
        String CONTINUOUS_OFFSETS_KEY = "continuous_offsets";
        String BEAT_PERCENTAGE_KEY = "beat_percentage";

        String UID_KEY = "uid";
        String ORIGINAL_TIME_KEY = "original_time";

        interface Gift {
            String GIFT_OBJECT_KEY = "user_app_signin_gift";
            String GIFT_NAME_KEY = "gift";
            String GIFT_TYPE_KEY = "type";
            String GIFT_URL_KEY = "url";
            String GIFT_IMG_KEY = "img";
        }
    }

    public EventSignInInfoModel() {
    }

    public EventSignInInfoModel(JSONObject jsonObject) {
        this();
        populateFromJson(jsonObject);
    }

    /**
     * Sets neither id nor openedState; those come only from native data or from setOpenedState.
     */
    public EventSignInInfoModel populateFromJson(JSONObject jsonObject) {
        rank = jsonObject.optInt(JsonKeys.RANK_KEY, DEFAULT_UNSET_INT);
        // optString gives an empty string, not null, for a missing uid or sign-in time.
        signInTime = jsonObject.optString(JsonKeys.SIGN_IN_TIME_KEY);
        continuousOffsets = jsonObject
                .optInt(JsonKeys.CONTINUOUS_OFFSETS_KEY, DEFAULT_UNSET_INT);
        beatPercentage = jsonObject.optInt(JsonKeys.BEAT_PERCENTAGE_KEY, DEFAULT_UNSET_INT);

        uid = jsonObject.optString(JsonKeys.UID_KEY);
        originalTime = jsonObject.optLong(JsonKeys.ORIGINAL_TIME_KEY, DEFAULT_UNSET_LONG);

        // optJSONObject gives null when the key is missing or not an object; then the four gift
        // fields keep their previous values, null or 0 on a new instance.
        final JSONObject giftObject = jsonObject
                .optJSONObject(JsonKeys.Gift.GIFT_OBJECT_KEY);
        if (null != giftObject) {
            gift = giftObject.optString(JsonKeys.Gift.GIFT_NAME_KEY);
            // optInt with no default gives 0 for a missing type.
            giftType = giftObject.optInt(JsonKeys.Gift.GIFT_TYPE_KEY);
            giftUrl = giftObject.optString(JsonKeys.Gift.GIFT_URL_KEY);
            giftImg = giftObject.optString(JsonKeys.Gift.GIFT_IMG_KEY);
        }

        // Clamps to 0..100 after all reads, so the -1 default becomes 0 and a value of 130 becomes
        // 100.
        beatPercentage = Math.min(Math.max(beatPercentage, 0), 100);

        // Returns this so the call can be chained.
        return this;
    }

    /**
     * Also writes id, uid and originalTime, which onPopulateFromNative reads back.
     */
    @Override
    protected void fillNative(long nativePtr) {
        nativeSetId(nativePtr, id);

        nativeSetUid(nativePtr, uid);
        nativeSetOriginalTime(nativePtr, originalTime);
        nativeSetRank(nativePtr, rank);
        // Native keys differ from the field names: signInTime goes to Time, continuousOffsets to
        // ContinuousOffset, beatPercentage to Percentage, giftType to Type, giftImg to ImgUrl,
        // giftUrl to Url, openedState to IsOpened.
        nativeSetTime(nativePtr, signInTime);
        nativeSetContinuousOffset(nativePtr, continuousOffsets);
        nativeSetPercentage(nativePtr, beatPercentage);
        nativeSetType(nativePtr, giftType);
        nativeSetGift(nativePtr, gift);
        nativeSetImgUrl(nativePtr, giftImg);
        nativeSetUrl(nativePtr, giftUrl);
        nativeSetIsOpened(nativePtr, openedState);
    }

    @Override
    protected void onPopulateFromNative(long nativePtr) {
        // Reads the same twelve keys that fillNative writes, one for one.
        id = nativeGetId(nativePtr);
        uid = nativeGetUid(nativePtr);
        originalTime = nativeGetOriginalTime(nativePtr);
        rank = nativeGetRank(nativePtr);
        signInTime = nativeGetTime(nativePtr);
        continuousOffsets = nativeGetContinuousOffset(nativePtr);
        beatPercentage = nativeGetPercentage(nativePtr);
        giftType = nativeGetType(nativePtr);
        gift = nativeGetGift(nativePtr);
        giftImg = nativeGetImgUrl(nativePtr);
        giftUrl = nativeGetUrl(nativePtr);
        openedState = nativeGetIsOpened(nativePtr);
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return true;
    }

    /**
     * Stores the handle in this class's own nativePtr before reading, so onFreeNative later frees
     * this same pointer.
     */
    public EventSignInInfoModel(long nativePtr) {
        this.nativePtr = nativePtr;
        populateFromNative(nativePtr);
    }

    // Frees the pointer held by this model itself, not the one passed in.
    @Override
    protected void onFreeNative(long nativePtr) {
        if (this.nativePtr > 0) {
            nativeFree(this.nativePtr);
            this.nativePtr = 0;
        }
    }

    @Override
    protected long onNativeNew() {
        return nativeNew();
    }

    private long id;

    public long getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public long getOriginalTime() {
        return originalTime;
    }

    public int getRank() {
        return rank;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public int getContinuousOffsets() {
        return continuousOffsets;
    }

    public int getBeatPercentage() {
        return beatPercentage;
    }

    /**
     * Any positive openedState counts as opened; 0 and negative values do not.
     */
    public boolean isGiftOpened() {
        return openedState > 0;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getGiftType() {
        return giftType;
    }

    public String getGift() {
        return gift;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public String getGiftUrl() {
        return giftUrl;
    }



    private String uid;
    private long originalTime;
    private int rank;
    private String signInTime;
    private int continuousOffsets;
    private int beatPercentage;
    private int openedState;

    private int giftType;
    private String gift;
    private String giftUrl;
    private String giftImg;

    /**
     * TextUtils.isEmpty is true for both null and an empty string, so a uid missing from the JSON,
     * read as an empty string, also gives false.
     */
    public boolean hasUid() {
        return !TextUtils.isEmpty(uid);
    }

    /**
     * Private to this class; 0 or below means no handle is held.
     */
    private long nativePtr;

    /**
     * Allocation is keyed by the class name; each getter and setter pair below shares one native
     * field name.
     */
    private static long nativeNew() { return NativeHeap.alloc("EventSignInInfoModel"); }
    private static void nativeFree(long ptr) { NativeHeap.free(ptr); }
    private static long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }
    private static void nativeSetId(long ptr, long id) { NativeHeap.set(ptr, "Id", id); }
    private static String nativeGetUid(long ptr) { return NativeHeap.getString(ptr, "Uid"); }
    private static void nativeSetUid(long ptr, String uid) { NativeHeap.set(ptr, "Uid", uid); }
    private static long nativeGetOriginalTime(long ptr) { return NativeHeap.getLong(ptr, "OriginalTime"); }
    private static void nativeSetOriginalTime(long ptr, long originalTime) { NativeHeap.set(ptr, "OriginalTime", originalTime); }
    private static int nativeGetRank(long ptr) { return NativeHeap.getInt(ptr, "Rank"); }
    private static void nativeSetRank(long ptr, int rank) { NativeHeap.set(ptr, "Rank", rank); }
    private static String nativeGetTime(long ptr) { return NativeHeap.getString(ptr, "Time"); }
    private static void nativeSetTime(long ptr, String time) { NativeHeap.set(ptr, "Time", time); }
    private static int nativeGetContinuousOffset(long ptr) { return NativeHeap.getInt(ptr, "ContinuousOffset"); }
    private static void nativeSetContinuousOffset(long ptr, int continuousOffset) { NativeHeap.set(ptr, "ContinuousOffset", continuousOffset); }
    private static int nativeGetPercentage(long ptr) { return NativeHeap.getInt(ptr, "Percentage"); }
    private static void nativeSetPercentage(long ptr, int percentage) { NativeHeap.set(ptr, "Percentage", percentage); }
    private static int nativeGetIsOpened(long ptr) { return NativeHeap.getInt(ptr, "IsOpened"); }
    private static void nativeSetIsOpened(long ptr, int isOpened) { NativeHeap.set(ptr, "IsOpened", isOpened); }
    private static int nativeGetType(long ptr) { return NativeHeap.getInt(ptr, "Type"); }
    private static void nativeSetType(long ptr, int type) { NativeHeap.set(ptr, "Type", type); }
    private static String nativeGetGift(long ptr) { return NativeHeap.getString(ptr, "Gift"); }
    private static void nativeSetGift(long ptr, String gift) { NativeHeap.set(ptr, "Gift", gift); }
    private static String nativeGetUrl(long ptr) { return NativeHeap.getString(ptr, "Url"); }
    private static void nativeSetUrl(long ptr, String url) { NativeHeap.set(ptr, "Url", url); }
    private static String nativeGetImgUrl(long ptr) { return NativeHeap.getString(ptr, "ImgUrl"); }
    private static void nativeSetImgUrl(long ptr, String imgUrl) { NativeHeap.set(ptr, "ImgUrl", imgUrl); }
}
