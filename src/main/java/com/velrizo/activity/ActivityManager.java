/*
 * Static facade that forwards activity and official-account operations to native methods. Local
 * lookups return a native handle, which is wrapped in a model object only when it is positive and
 * otherwise gives null; the save methods pass a model's handle back to native code. Request
 * methods take an HttpCallback that the native side calls with the result. followAccount and
 * unfollowAccount wrap the caller's callback so a local broadcast goes out first, and
 * getActivityInformation wraps it so the response is edited before the caller sees it. Several
 * fetches pass a fixed parent id of 0.
 */
package com.velrizo.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActivityInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.MomentModel;
import com.velrizo.models.OfficialAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityManager {
    /**
     * Action of the local broadcast sent after a successful follow or unfollow; receivers read
     * extraAccountId as a long and extraIsFollowed as a boolean from the intent.
     */
    public static final String accountChangedAction = "SubscribeAccountChangedNotification";

    public static final String extraAccountId = "key_extra_account_id";
    public static final String extraIsFollowed = "key_extra_is_followed";

    /**
     * A handle of 0 or below means not found, so it yields null: a handle of 0 gives null, and a
     * handle of 42 gives new OfficialAccount(42).
     */
    public static OfficialAccount getOfficialAccount(long accountId) {
        long handle = nativeGetOfficialAccount(accountId);
        return handle > 0 ? new OfficialAccount(handle) : null;
    }

    /**
     * Looks up by the event's uid and instanceTime and passes the event into the wrapper; gives
     * null when no native instance exists. event must be non-null because its fields are read
     * directly.
     */
    public static ActivityInstance getActivityInstance(CalendarEventModel event) {
        ActivityInstance instance = loadActivityInstanceForEvent(event.uid, event.instanceTime, event);
        return instance == null ? null : instance;
    }

    /**
     * Same positive-handle rule as getOfficialAccount, keyed by the instance id instead of uid and
     * time.
     */
    public static ActivityInstance getActivityInstanceById(long activityInstanceId) {
        long handle = nativeGetActivityInstanceWithId(activityInstanceId);
        return handle > 0 ? new ActivityInstance(handle) : null;
    }

    /**
     * A null account returns false without a native call; otherwise the result is the native save
     * result for the account's handle.
     */
    public static boolean saveOfficialAccount(OfficialAccount account) {
        return account == null ? false : nativeSaveOfficialAccount(account.getNativeHandle());
    }

    /**
     * Unlike saveOfficialAccount, this gets the handle through getOrCreateNativeHandle; a null
     * instance returns false without a native call.
     */
    public static boolean saveActivityInstance(ActivityInstance instance) {
        return instance == null ? false : nativeSaveActivityInstance(instance.getOrCreateNativeHandle());
    }

    public static void deleteAllActivities() {
        nativeDeleteAllActivities();
    }

    /**
     * offset, order and length are passed through unchanged; results arrive only through callback,
     * not as a return value.
     */
    public static void getAllOfficialAccounts(long offset, int order, int length, HttpCallback callback) {
        nativeGetAllOfficialAccounts(offset, order, length, callback);
    }

    public static void getOfficialAccounts(long offset, HttpCallback callback) {
        nativeGetOfficialAccounts(offset, callback);
    }

    public static void getSubscribedOfficialAccounts(long offset, int order, int length, HttpCallback callback) {
        nativeGetSubscribedOfficialAccounts(offset, order, length, callback);
    }

    /**
     * Sends the fixed parent id 0 and type.getValue() (ALL 0, ONGOING 1, OVER 2) with the paging
     * values; type must be non-null.
     */
    public static void getActivities(long offset, int order, int length, ActType type, HttpCallback callback) {
        long parentIdLong = 0l;
        fetchActivities(parentIdLong, offset, order, length, type.getValue(), callback);
    }

    /** 获取公众号活动 */
    private static void fetchActivities(long parentIdLong, long offset, int order, int length, int type, HttpCallback callback) {
        nativeGetActivities(parentIdLong, offset, order, length, type, callback);
    }

    /**
     * On success, sends accountChangedAction with the account id and followed=true through
     * LocalBroadcastManager before passing the response on, so listeners are told before the
     * caller reacts. Failures go straight to callback. callback and context must be non-null by
     * the time success arrives.
     */
    public static void followAccount(final long accountId, final HttpCallback callback, final Context context) {
        nativeFollowAccount(accountId, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Intent intent = new Intent();
                intent.setAction(accountChangedAction);
                intent.putExtra(extraAccountId, accountId);
                intent.putExtra(extraIsFollowed, true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(HttpRequestError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Same as followAccount except the broadcast carries followed=false.
     */
    public static void unfollowAccount(final long accountId, final HttpCallback callback, final Context context) {
        nativeUnfollowAccount(accountId, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Intent intent = new Intent();
                intent.setAction(accountChangedAction);
                intent.putExtra(extraAccountId, accountId);
                intent.putExtra(extraIsFollowed, false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(HttpRequestError error) {
                callback.onFailure(error);
            }
        });
    }

    public static void joinActivity(long activityInstanceId, HttpCallback callback) {
        nativeJoinActivity(activityInstanceId, callback);
    }

    /**
     * Reads the activity id from event; when event is null no native call is made and callback is
     * never invoked.
     */
    public static void quitActivity(long accountId, CalendarEventModel event, HttpCallback callback) {
        if (event != null) {
            nativeQuitActivity(accountId, event.getActivityId(), callback);
        }
    }

    private static void fetchActivityInformation(long parentIdLong, String uid, long instanceTime, HttpCallback callback) {
        nativeGetActivityInformation(parentIdLong, uid, instanceTime, callback);
    }

    /**
     * Requests details with parent id 0. On success, markEventJoined edits the response in place
     * before the optional callback gets it, so the caller sees joined=1 in template_instance when
     * userId owns the event. A null callback is allowed on both paths.
     */
    public static void getActivityInformation(final String uid, final long instanceTime, final long userId, final HttpCallback callback) {
        fetchActivityInformation(0, uid, instanceTime, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                markEventJoined(response, userId);
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(HttpRequestError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /** Marks the event's template instance as joined when the given user owns the event. */
    private static void markEventJoined(JSONObject jsonObject, long userId) {
        JSONObject event = jsonObject.optJSONObject("event");
        boolean joined = false;
        // Compares userId with event.owner.id: userId 7 and owner id 7 set joined; any other id
        // leaves the response unchanged.
        if (userId == event.optJSONObject("owner").optLong("id")) {
            joined = true;
        }

        JSONObject template_instance = event.optJSONObject("template_instance");
        if (joined) {
            try {
                // put writes into the JSONObject held inside the response, so the caller's
                // callback sees the change; a JSONException is rethrown as an unchecked
                // IllegalArgumentException.
                template_instance.put("joined", 1);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Like getActivities, always sends parent id 0.
     */
    public static void getActivityParticipants(String uid, long instanceTime, int order, int length, HttpCallback callback) {
        long parentIdLong = 0l;
        fetchActivityParticipants(parentIdLong, uid, instanceTime, order, length, callback);
    }

    private static void fetchActivityParticipants(long parentIdLong, String uid, long instanceTime, int order, int length, HttpCallback callback) {
        nativeGetActivityParticipants(parentIdLong, uid, instanceTime, order, length, callback);
    }

    public static void getSendableStatus(String uid, long instanceTime, HttpCallback callback) {
        nativeGetSendableStatus(uid, instanceTime, callback);
    }

    public static void getPaymentInformation(long accountId, String uid, HttpCallback callback) {
        nativeGetPaymentInformation(accountId, uid, callback);
    }

    public static void verifyCoupon(String couponCode, long activityInstanceId, HttpCallback callback) {
        nativeVerifyCoupon(couponCode, activityInstanceId, callback);
    }

    /**
     * Wraps every native handle in a MomentModel in array order; unlike the single lookups, no
     * handle is filtered out. The raw List holds only MomentModel items.
     */
    public static List getMoments(long accountId) {
        long[] handles = nativeGetMoments(accountId);
        List momentModels = new ArrayList();
        for (long handle : handles) {
            momentModels.add(new MomentModel(handle));
        }
        return momentModels;
    }

    public static void getRecommendedOfficialAccounts(int order, int length, int discoveryCategoryId, HttpCallback callback) {
        nativeGetRecommendedOfficialAccounts(order, length, discoveryCategoryId, callback);
    }

    public static void getRecommendedActivities(int order, int length, HttpCallback callback) {
        nativeGetRecommendedActivities(order, length, callback);
    }

    public static void getTimeSortedRecommendedActivities(int order, int length, long fromTime, long toTime, HttpCallback callback) {
        nativeGetTimeSortedRecommendedActivities(order, length, fromTime, toTime, callback);
    }

    public static void getTypeSortedRecommendedActivities(int order, int length, int activityType, HttpCallback callback) {
        nativeGetTypeSortedRecommendedActivities(order, length, activityType, callback);
    }

    public static void getPopularitySortedRecommendedActivities(int order, int length, HttpCallback callback) {
        nativeGetPopularitySortedRecommendedActivities(order, length, callback);
    }

    /**
     * The array is sized to the list, so toArray fills it in place. uids must be non-null and hold
     * only strings, or toArray throws ArrayStoreException.
     */
    public static void syncActivities(List uids) {
        int n = uids.size();
        String[] arr = new String[n];
        nativeServerSyncActivities((String[])uids.toArray(arr));
    }

    /**
     * Lookup natives return a handle that is positive when found; request natives report through
     * the HttpCallback they are given.
     */
    private static native long nativeGetOfficialAccount(long handle);

    private static native long nativeGetActivityInstance(String uid, long instanceTime);

    private static native long nativeGetActivityInstanceWithId(long activityInstanceId);

    private static native boolean nativeSaveOfficialAccount(long handle);

    private static native boolean nativeSaveActivityInstance(long handle);

    private static native void nativeDeleteAllActivities();

    private static native void nativeGetAllOfficialAccounts(long offset, int order, int length, HttpCallback callback);

    private static native void nativeGetSubscribedOfficialAccounts(long offset, int order, int length, HttpCallback callback);

    private static native void nativeFollowAccount(long accountId, HttpCallback callback);

    private static native void nativeUnfollowAccount(long accountId, HttpCallback callback);

    private static native void nativeJoinActivity(long activityId, HttpCallback callback);

    private static native void nativeQuitActivity(long accountId, long activityId, HttpCallback callback);

    private static native void nativeGetActivities(long parentIdLong, long officialAccountId, int order, int length, int type, HttpCallback callback);

    private static native void nativeGetOfficialAccounts(long offset, HttpCallback callback);

    private static native void nativeGetActivityInformation(long parentIdLong, String uid, long instanceTime, HttpCallback callback);

    private static native void nativeGetActivityParticipants(long parentIdLong, String uid, long instanceTime, int order, int length, HttpCallback callback);

    private static native void nativeGetSendableStatus(String uid, long instanceTime, HttpCallback callback);

    private static native void nativeVerifyCoupon(String couponCode, long activityId, HttpCallback callback);

    private static native void nativeGetPaymentInformation(long accountId, String uid, HttpCallback callback);

    private static native long[] nativeGetMoments(long accountId);

    private static native void nativeGetRecommendedOfficialAccounts(int order, int length, int discoveryCategoryId, HttpCallback callback);

    private static native void nativeGetRecommendedActivities(int order, int length, HttpCallback callback);

    private static native void nativeGetTimeSortedRecommendedActivities(int order, int length, long fromTime, long toTime, HttpCallback callback);

    private static native void nativeGetTypeSortedRecommendedActivities(int order, int length, int activityType, HttpCallback callback);

    private static native void nativeGetPopularitySortedRecommendedActivities(int order, int length, HttpCallback callback);

    private static native void nativeServerSyncActivities(String[] uids);

    /**
     * Same lookup as loadActivityInstanceForEvent, but the wrapper is built without an event.
     */
    private static ActivityInstance loadActivityInstance(String uid, long instanceTime) {
        long handle = nativeGetActivityInstance(uid, instanceTime);
        return handle > 0 ? new ActivityInstance(handle) : null;
    }

    private static ActivityInstance loadActivityInstanceForEvent(String uid, long instanceTime, CalendarEventModel event) {
        long handle = nativeGetActivityInstance(uid, instanceTime);
        return handle > 0 ? new ActivityInstance(handle, event) : null;
    }

    /**
     * Filter for getActivities; getValue is the integer sent to native code.
     */
    public enum ActType {
        ALL(0), ONGOING(1), OVER(2);
        private int value;

        ActType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
