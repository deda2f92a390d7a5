/*
 * Holds one official account record that can be filled from server JSON or mirrored into a record
 * in NativeHeap. JSON comes in through fromJson, parseList or updateFromJson. The native copy is
 * written by ensureNativeHandle, which allocates on first use and pushes every field, and is read
 * back by the handle constructor or refresh. The instance owns the handle it holds and frees it in
 * releaseNative or on finalization, so clones and deserialized copies start with handle 0.
 * Accounts whose ids are in HIDDEN_ACCOUNT_IDS are dropped from parsed lists and ranked first when
 * ActInstance lists are sorted.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialAccount implements Serializable, Cloneable {

    /**
     * JSON key names read by updateFromJson and readFollowed.
     */
    private interface Keys {
        String ID = "id";
        String ACCOUNT_ID = "account_id";
        String OWNER_ID = "owner_id";
        String NAME = "name";
        String LOGO = "logo";
        String FOLLOWERS_COUNT = "followers_count";
        String ACTIVITIES_COUNT = "activities_count";
        String STATUS = "status";
        String DESCRIPTION = "description";
        String FOLLOWED = "followed";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * Address of the owned NativeHeap record; 0 means none is held, and any value above 0 is freed
     * by releaseNative.
     */
    private long nativeHandle;

    /**
     * Local id, INVALID_ID (-1) until set by setId or read from native; JSON parsing leaves it
     * unchanged.
     */
    private long id = -1;

    /**
     * Server account id, filled from the JSON "id" key, or -1 when that key is absent or not
     * numeric; it decides isHidden and the sort rank.
     */
    private long accountId = -1;

    private long ownerId = -1;

    private String name;

    private String logo;

    private long followersCount;

    private long activitiesCount;

    private int status;

    private String description;

    private boolean followed;

    private String createdAt;

    private String updatedAt;

    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_SECONDARY = 1;

    public static final int TYPE_TERTIARY = 2;

    private static final long serialVersionUID = -2237860454635289242L;

    private static final long INVALID_ID = -1;

    private static final long HIDDEN_ID_1 = 616;

    private static final long HIDDEN_ID_2 = 602;

    private static final long HIDDEN_ID_3 = 535;

    // Accounts left out of parsed lists; their order here also sets the sort priority.
    private static final List<Long> HIDDEN_ACCOUNT_IDS = Arrays.asList(
            HIDDEN_ID_1, HIDDEN_ID_2, HIDDEN_ID_3
    );

    /**
     * Only reached through fromJson, which screens out null input.
     */
    private OfficialAccount(JSONObject json) {
        updateFromJson(json);
    }

    /**
     * Returns null for null input instead of throwing, which lets parseList skip array slots that
     * are not objects.
     */
    public static OfficialAccount fromJson(JSONObject json) {
        return json == null ? null : new OfficialAccount(json);
    }

    /**
     * Adopts an existing native record and copies all its fields into Java; this object then owns
     * the handle and frees it in releaseNative or finalize, so the caller must not free it as
     * well.
     */
    public OfficialAccount(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        pullFromNative(this.nativeHandle);
    }

    /**
     * Catches handles that were never released explicitly; releaseNative resets the handle to 0,
     * so after an explicit release this does nothing.
     */
    @Override
    protected void finalize() {
        releaseNative();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The copy does not own the original's native object; it creates its own through
        // ensureNativeHandle.
        nativeHandle = 0;
    }

    /**
     * Allocates a native record only when none is held, then writes every Java field into it on
     * each call, so the native side reflects all edits made since the last call. The returned
     * handle stays owned by this object.
     */
    public long ensureNativeHandle() {
        if (nativeHandle <= 0) {
            nativeHandle = nativeNew();
        }
        pushToNative(nativeHandle);
        return nativeHandle;
    }

    /**
     * Frees the record once and zeroes the handle, so repeated calls and the later finalize do
     * nothing.
     */
    public void releaseNative() {
        if (nativeHandle > 0) {
            nativeFree(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * Never returns null: a null json, a missing key, a non-array value or an empty array all give
     * an empty list. Elements that are not JSON objects are skipped, and so are accounts with
     * hidden ids; the rest keep the array's order.
     */
    @NonNull
    public static List<OfficialAccount> parseList(JSONObject json, String key) {
        List<OfficialAccount> result = new ArrayList<>();
        if (json != null) {
            final JSONArray array = json.optJSONArray(key);
            if (array != null && 0 != array.length()) {
                final int count = array.length();
                for (int i = 0; i < count; ++i) {
                    OfficialAccount account = fromJson(array.optJSONObject(i));
                    if (account != null && !account.isHidden()) {
                        result.add(account);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The long accountId is boxed and compared by equals against the Long entries of the list.
     */
    private boolean isHidden() {
        return HIDDEN_ACCOUNT_IDS.contains(accountId);
    }

    /**
     * Sorts in place by the index of each item's account id in HIDDEN_ACCOUNT_IDS; ids not in the
     * list share rank Integer.MAX_VALUE and go last. Ranks are only 0 to 2 or MAX_VALUE, so the
     * subtraction cannot overflow, and Collections.sort is stable, so unlisted items keep their
     * order. Example: ids [535, 9, 616] have ranks [2, MAX, 0] and become [616, 535, 9].
     */
    public static void sortByAccountPriority(List<ActInstance> list) {
        Collections.sort(list, new Comparator<ActInstance>() {
            @Override
            public int compare(ActInstance actInstance1, ActInstance actInstance2) {
                return priorityOf(actInstance1) - priorityOf(actInstance2);
            }

            private int priorityOf(ActInstance actInstance) {
                int i = HIDDEN_ACCOUNT_IDS.indexOf(actInstance.getAccountId());
                return i < 0 ? Integer.MAX_VALUE : i;
            }
        });
    }

    /**
     * json must be non-null. Every field but id is overwritten here: missing ids become -1,
     * missing text becomes optString's empty string, and missing counts and status become 0.
     */
    public void updateFromJson(JSONObject json) {
        accountId = json.optLong(Keys.ID, INVALID_ID);

        ownerId = json.optLong(Keys.OWNER_ID, INVALID_ID);
        name = json.optString(Keys.NAME);
        logo = json.optString(Keys.LOGO);
        followersCount = json.optLong(Keys.FOLLOWERS_COUNT);
        activitiesCount = json.optLong(Keys.ACTIVITIES_COUNT);
        status = json.optInt(Keys.STATUS);
        description = json.optString(Keys.DESCRIPTION);
        followed = readFollowed(json);
        createdAt = json.optString(Keys.CREATED_AT);
        updatedAt = json.optString(Keys.UPDATED_AT);
    }

    /**
     * Accepts an Integer, where only 1 counts as followed, or a Boolean. A missing key or any
     * other type, such as the string "true", gives false. Example: 1 gives true, 2 gives false,
     * true gives true.
     */
    private boolean readFollowed(JSONObject json) {
        final Object object = json.opt(Keys.FOLLOWED);
        if (object instanceof Integer) {
            return ((int) object) == 1;
        } else if (object instanceof Boolean) {
            return ((boolean) object);
        } else {
            return false;
        }
    }

    /**
     * Overwrites every mapped field from the record; followed is true only when the native
     * IsSubscribed int equals 1.
     */
    private void pullFromNative(long nativeHandle) {
        id = nativeGetId(nativeHandle);
        accountId = nativeGetAccountId(nativeHandle);
        ownerId = nativeGetOwnerId(nativeHandle);
        name = nativeGetName(nativeHandle);
        logo = nativeGetLogoUrl(nativeHandle);
        followersCount = nativeGetFollowersCount(nativeHandle);
        activitiesCount = nativeGetActivitiesCount(nativeHandle);
        status = nativeGetStatus(nativeHandle);
        description = nativeGetDescription(nativeHandle);
        followed = (nativeGetIsSubscribed(nativeHandle) == 1);
        createdAt = nativeGetCreatedAt(nativeHandle);
        updatedAt = nativeGetUpdatedAt(nativeHandle);
    }

    /**
     * Writes the same set of fields that pullFromNative reads, id included, so a push followed by
     * a pull round-trips the values; followed is stored as 1 or 0.
     */
    private void pushToNative(long nativeHandle) {
        nativeSetId(nativeHandle, id);
        nativeSetAccountId(nativeHandle, accountId);
        nativeSetOwnerId(nativeHandle, ownerId);
        nativeSetName(nativeHandle, name);
        nativeSetLogoUrl(nativeHandle, logo);
        nativeSetFollowersCount(nativeHandle, followersCount);
        nativeSetActivitiesCount(nativeHandle, activitiesCount);
        nativeSetStatus(nativeHandle, status);
        nativeSetDescription(nativeHandle, description);
        nativeSetIsSubscribed(nativeHandle, followed ? 1 : 0);
        nativeSetCreatedAt(nativeHandle, createdAt);
        nativeSetUpdatedAt(nativeHandle, updatedAt);
    }

    /**
     * Reloads all fields from the held handle without allocating or pushing, so Java edits not yet
     * pushed are discarded.
     */
    public void refresh() {
        pullFromNative(nativeHandle);
    }

    /**
     * The shallow copy keeps the field values but drops the handle, so the two objects never free
     * the same native record; the copy gets its own record through ensureNativeHandle.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        final OfficialAccount that = (OfficialAccount) super.clone();
        that.nativeHandle = 0;
        return that;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logo;
    }

    public void setLogoUrl(String logoUrl) {
        this.logo = logoUrl;
    }

    public long getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(long followersCount) {
        this.followersCount = followersCount;
    }

    public long getActivitiesCount() {
        return activitiesCount;
    }

    public void setActivitiesCount(long activitiesCount) {
        this.activitiesCount = activitiesCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    /**
     * Replaces the held handle without freeing the previous one; releaseNative and finalize will
     * then free the new value.
     */
    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    /*------------------------------------- Native Methods ------------------------------------*/

    private static long nativeNew() { return NativeHeap.alloc("OfficialAccount"); }

    /**
     * Each accessor below maps one field to a named slot of the NativeHeap record; a getter and
     * its setter must use the same slot name for round trips to hold.
     */
    private static void nativeFree(long nativeHandle) { NativeHeap.free(nativeHandle); }

    private static long nativeGetId(long nativeHandle) { return NativeHeap.getLong(nativeHandle, "Id"); }

    private static void nativeSetId(long nativeHandle, long id) { NativeHeap.set(nativeHandle, "Id", id); }

    private static long nativeGetAccountId(long nativeHandle) { return NativeHeap.getLong(nativeHandle, "AccountId"); }

    private static void nativeSetAccountId(long nativeHandle, long accountId) { NativeHeap.set(nativeHandle, "AccountId", accountId); }

    private static long nativeGetOwnerId(long nativeHandle) { return NativeHeap.getLong(nativeHandle, "OwnerId"); }

    private static void nativeSetOwnerId(long nativeHandle, long ownerId) { NativeHeap.set(nativeHandle, "OwnerId", ownerId); }

    private static String nativeGetName(long nativeHandle) { return NativeHeap.getString(nativeHandle, "Name"); }

    private static void nativeSetName(long nativeHandle, String name) { NativeHeap.set(nativeHandle, "Name", name); }

    private static String nativeGetLogoUrl(long nativeHandle) { return NativeHeap.getString(nativeHandle, "LogoUrl"); }

    private static void nativeSetLogoUrl(long nativeHandle, String logoUrl) { NativeHeap.set(nativeHandle, "LogoUrl", logoUrl); }

    private static long nativeGetFollowersCount(long nativeHandle) { return NativeHeap.getLong(nativeHandle, "FollowersCount"); }

    private static void nativeSetFollowersCount(long nativeHandle, long followersCount) { NativeHeap.set(nativeHandle, "FollowersCount", followersCount); }

    private static long nativeGetActivitiesCount(long nativeHandle) { return NativeHeap.getLong(nativeHandle, "ActivitiesCount"); }

    private static void nativeSetActivitiesCount(long nativeHandle, long activitiesCount) { NativeHeap.set(nativeHandle, "ActivitiesCount", activitiesCount); }

    private static int nativeGetStatus(long nativeHandle) { return NativeHeap.getInt(nativeHandle, "Status"); }

    private static void nativeSetStatus(long nativeHandle, int status) { NativeHeap.set(nativeHandle, "Status", status); }

    private static String nativeGetDescription(long nativeHandle) { return NativeHeap.getString(nativeHandle, "Description"); }

    private static void nativeSetDescription(long nativeHandle, String description) { NativeHeap.set(nativeHandle, "Description", description); }

    /**
     * The followed state is stored in this slot as an int, 1 or 0.
     */
    private static int nativeGetIsSubscribed(long nativeHandle) { return NativeHeap.getInt(nativeHandle, "IsSubscribed"); }

    private static void nativeSetIsSubscribed(long nativeHandle, int isSubscribed) { NativeHeap.set(nativeHandle, "IsSubscribed", isSubscribed); }

    private static String nativeGetCreatedAt(long nativeHandle) { return NativeHeap.getString(nativeHandle, "CreatedAt"); }

    private static void nativeSetCreatedAt(long nativeHandle, String createdAt) { NativeHeap.set(nativeHandle, "CreatedAt", createdAt); }

    private static String nativeGetUpdatedAt(long nativeHandle) { return NativeHeap.getString(nativeHandle, "UpdatedAt"); }

    private static void nativeSetUpdatedAt(long nativeHandle, String updatedAt) { NativeHeap.set(nativeHandle, "UpdatedAt", updatedAt); }

    /**
     * Alias of getLogoUrl.
     */
    public String getAvatarUrl() {
        return getLogoUrl();
    }

    /**
     * Alias of getFollowersCount.
     */
    public long getFollowerCount() {
        return getFollowersCount();
    }
}
