/*
 * Static entry points for official accounts and activities. Local lookups and saves go through
 * CoreStore, which deals in native handles where a value below 1 means nothing was found. Remote
 * queries are posted through ApiClient as a path plus key/value parameters and answer the caller's
 * HttpCallback. Some requests carry a response hook that writes results into local storage: join
 * and payment store the returned instance and its calendar events, quit deletes the event locally,
 * and server sync saves the returned instances. Follow and unfollow wrap the caller's callback so
 * a local broadcast goes out on success.
 */
package com.velrizo.activity;

import com.velrizo.db.CoreStore;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velrizo.base.utils.LibApplicationUtils;
import com.velrizo.db.EventStore;
import com.velrizo.db.NativeHeap;
import com.velrizo.http.ApiClient;
import com.velrizo.http.HttpCallback;
import com.velrizo.sync.SyncManager;
import com.velrizo.http.HttpRequestError;
import com.velrizo.log.LogManager;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.LogRequest;
import com.velrizo.models.MomentModel;
import com.velrizo.models.OfficialAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动管理器，请保留所有public方法。
 */
public class ActManager
{
    /**
     * Action of the local broadcast sent after a successful follow or unfollow. Receivers read the
     * account id and the followed flag from the two extras below.
     */
    public final static String ACTION_SUBSCRIBE_ACCOUNT_CHANGED = "SubscribeAccountChangedNotification";
    public final static String EXTRA_ACCOUNT_ID					= "key_extra_account_id";
    public final static String EXTRA_IS_FOLLOWED				= "key_extra_is_followed";

    /**
     * <h6>To:</h6>
     * 		获取活动平台本地
     * @param id
     * @return
     */
    public static OfficialAccount getOfficialAccount(long id)
    {
        // A handle below 1, such as 0 or -1, means the store has no such account, so null is
        // returned instead of wrapping it.
        long accountNativeHandle = nativeGetOfficialAccount(id);
        if (accountNativeHandle < 1L)
        {
            return null;
        }

        return new OfficialAccount(accountNativeHandle);
    }

    /**
     * Looks up an instance by event uid and original time. A handle below 1 gives null, and the
     * wrapper returned is not bound to any event.
     */
    private static ActInstance getActivityInstance(String uid, long originalTime)
    {
        long instanceHandle = nativeGetActivityInstance(uid, originalTime);

        if (instanceHandle < 1L)
        {
            return null;
        }

        return new ActInstance(instanceHandle);
    }

    /**
     * Same lookup as getActivityInstance, but the event is handed to the ActInstance constructor
     * along with the handle.
     */
    private static ActInstance getActivityInstanceForEvent(String uid, long originalTime, CalendarEventModel event)
    {
        long instanceHandle = nativeGetActivityInstance(uid, originalTime);

        if (instanceHandle < 1L)
        {
            return null;
        }

        return new ActInstance(instanceHandle, event);
    }

    /**
     * 获取日历活动本地实例
     * @param event
     * @return
     */
    public static ActInstance getEventActivityInstance(CalendarEventModel event)
    {
        // uid and originalTime are read straight from the event, so a null event throws
        // NullPointerException here.
        ActInstance ins = getActivityInstanceForEvent(event.uid, event.originalTime, event);
        if(ins == null){
            return null;
        }
        return ins;
    }

    /**
     * <h6>To:</h6>
     * 		获取本地活动
     * @param id
     * @return
     */
    public static ActInstance getActivityInstanceWithId(long id)
    {
        // Lookup by numeric id; a handle below 1 again means not found and gives null.
        long instanceHandle = nativeGetActivityInstanceWithId(id);

        if (instanceHandle < 1L)
        {
            return null;
        }

        return new ActInstance(instanceHandle);
    }

    /**
     * <h6>To:</h6>
     * 		保存平台
     * @param account
     * @return
     */
    public static boolean saveOfficialAccount(OfficialAccount account)
    {
        // A null account is rejected with false before any handle is made.
        if (account == null)
        {
            return false;
        }
        // ensureNativeHandle yields the handle the store saves, and the store's boolean is
        // returned unchanged.
        return nativeSaveOfficialAccount(account.ensureNativeHandle());
    }

    /**
     * <h6>To:</h6>
     * 		保存活动
     * @param activity
     * @return
     */
    public static boolean saveActivityInstance(ActInstance activity)
    {
        // A null activity gives false; otherwise its handle from ensureNativeHandle is saved and
        // the store's result returned.
        if (activity == null)
        {
            return false;
        }
        return nativeSaveActivityInstance(activity.ensureNativeHandle());
    }

    /**
     * <h6>To:</h6>
     * 		删除所有活动数据
     */
    public static void deleteAllActivities()
    {
        // Removal is done by CoreStore.deleteAllActivities in a single call.
        nativeDeleteAllActivities();
    }

    /**
     * <h6>To:</h6>
     * 		获取所有活动平台
	             * @param accountId
	             * @param callback
	             */
	            public static void getAllOfficialAccounts(long accountId, int page, int per_page, HttpCallback callback)
	            {
	                // per_page is passed before page here, matching the order
	                // nativeGetAllOfficialAccounts declares.
	                nativeGetAllOfficialAccounts(accountId, per_page, page, callback);
	            }

	            /**
	             * <h6>To:</h6>
	             * 		获取当前推荐的官方账户
	             * @param accountId
	             * @param callback
	             */
	            public static void getOfficialAccounts(long accountId, HttpCallback callback)
	            {
	                // Posts only the account id to /accounts/list.
	                nativeGetOfficialAccounts(accountId, callback);
	            }

	            /**
	             * <h6>To:</h6>
	             * 		获取订阅的官方账户
	             * @param accountId
	             * @param page
	             * @param per_page
	             * @param callback
	             */
	            public static void getSubscribedOfficialAccounts(long accountId, int page, int per_page, HttpCallback callback)
	            {
	                // As with all accounts, per_page goes before page to match the private
	                // method's parameter order.
	                nativeGetSubscribedOfficialAccounts(accountId, per_page, page, callback);
	            }

	            /**
	             * <h6>To:</h6>
	             * 		获取活动列表
	             * @param accountId
	             * @param per_page
	             * @param pageNum
	             * @param type
	             * @param callback
	             */
	            public static void getActivities(long accountId, int per_page, int pageNum, ActType type, HttpCallback callback)
	            {
	                // from is fixed at 0, and the filter travels as its code, e.g. ActType.ONGOING
	                // sends order_by 1.
	                queryActivities(0L, accountId, per_page, pageNum, type.getCode(), callback);
	            }

	            private static void queryActivities(long from, long accountId, int per_page, int pageNum, int orderBy, HttpCallback callback)
	            {
	                // Posts to /acts/list with from, account_id, per_page, page and order_by.
	                nativeGetActivities(from, accountId, per_page, pageNum, orderBy, callback);
	            }

	            public static void followAccount(final long accountId, final HttpCallback callback)
	            {
	                // The caller's callback is wrapped so the broadcast and log happen even when
	                // callback is null.
	                nativeFollowAccount(accountId, new HttpCallback()
	                {
	                    @Override
	                    public void onSuccess(JSONObject obj)
	                    {
	                        // On every successful follow, a local broadcast carrying the account
	                        // id and followed = true is sent before the caller's onSuccess runs.
	                        Intent i = new Intent();
	                        i.setAction(ACTION_SUBSCRIBE_ACCOUNT_CHANGED);
	                        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
	                        i.putExtra(EXTRA_IS_FOLLOWED, true);
	                        LocalBroadcastManager.getInstance(LibApplicationUtils.getContext()).sendBroadcast(i);

	                        // A null callback is allowed, and the broadcast and log still happen.
	                        if (callback != null)
	                        {
	                            callback.onSuccess(obj);
	                        }
	                        // The follow is logged only after success and after the caller's
	                        // callback has returned. Unfollow logs nothing.
	                        LogManager.logAct(LogRequest.ActLogType.Follow, accountId + "");
	                    }

	                    @Override
	                    public void onFailure(HttpRequestError error)
	                    {
	                        // Failures reach only the caller; no broadcast or log is sent.
	                        if (callback != null)
	                        {
	                            callback.onFailure(error);
	                        }
	                    }
	                });
	            }

	            /**
	             * <h6>To:</h6>
	             * 		退订
	             * @param accountId
	             * @param callback
	             */
	            public static void unfollowAccount(final long accountId, final HttpCallback callback)
	            {
	                // Mirrors followAccount with followed = false and without the log call.
	                nativeUnfollowAccount(accountId, new HttpCallback()
	                {
	                    @Override
	                    public void onSuccess(JSONObject obj)
	                    {
	                        Intent i = new Intent();
	                        i.setAction(ACTION_SUBSCRIBE_ACCOUNT_CHANGED);
	                        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
	                        i.putExtra(EXTRA_IS_FOLLOWED, false);
	                        LocalBroadcastManager.getInstance(LibApplicationUtils.getContext()).sendBroadcast(i);

	                        if (callback != null)
	                        {
	                            callback.onSuccess(obj);
	                        }

	                    }

	                    @Override
	                    public void onFailure(HttpRequestError error)
	                    {
	                        if (callback != null)
	                        {
	                            callback.onFailure(error);
	                        }
	                    }
	                });
	            }

	            /**
	             * <h6>To:</h6>
	             * 		参加活动
	             * @param actId
	             * @param callback
	             */
	            public static void joinActivity(long actId, HttpCallback callback)
	            {
	                nativeJoinActivity(actId, callback);
	            }

	            public static void quitActivity(long actId, CalendarEventModel event, HttpCallback callback)
	            {
	                // With a null event nothing is posted and callback is never invoked. Otherwise
	                // the event's native handle goes along so the quit hook can delete that event
	                // locally.
	                if (event != null)
	                {
	                    nativeQuitActivity(actId, event.getNative(), callback);
	                }
	            }

	            private static void requestActivityInformation(long accountId, String uid, long originalTime,
	                                                           HttpCallback callback)
	            {
	                nativeGetActivityInformation(accountId, uid, originalTime, callback);
	            }

	            private static void nativeGetActivityInformation(long accountId, String uid, long originalTime, HttpCallback callback) {
	            	// Posts uid and original_time to /acts/info with no hook, so nothing is stored
	            	// locally from this answer.
	            	ApiClient.post("/acts/info", ApiClient.params("account_id", accountId, "uid", uid, "original_time", originalTime), callback);
	            }

	            private static void nativeGetActivityParticipants(long accountId, String actUid, long originalTime, int per_page, int pageNum, HttpCallback callback) {
	            	// Paged participants request: per_page and page travel with the act uid and
	            	// original time.
	            	ApiClient.post("/acts/participants", ApiClient.params("account_id", accountId, "uid", actUid, "original_time", originalTime, "per_page", per_page, "page", pageNum), callback);
	            }

	            /**
	             * Sets joined to 1 on event.template_instance only when the event owner's id
	             * equals accountId. For example, accountId 7 with owner id 7 sets it, while owner
	             * id 8 leaves the JSON untouched. The JSON is changed in place.
	             */
	            private static void markOwnedEventJoined(JSONObject json, long accountId)
	            {
	                JSONObject event = json.optJSONObject("event");
	                long ownerId = event.optJSONObject("owner").optLong("id");
	                boolean isOwner = false;
	                if (accountId == ownerId)
	                {
	                    isOwner = true;
	                }
	                JSONObject eventJson = event.optJSONObject("template_instance");
	                if (isOwner)
	                {
	                    try
	                    {
	                        eventJson.put("joined", 1);
	                    }
	                    catch (JSONException e)
	                    {
	                        // JSONException is checked, so it is rethrown unchecked as
	                        // IllegalArgumentException.
	                        throw new IllegalArgumentException(e);
	                    }
	                }
	            }

	            public static void getActivityInformation(String uid, long originalTime, long accountId,
	                                                      final HttpCallback callback)
	            {
	                // The caller's callback is wrapped to filter the success path before
	                // forwarding.
	                requestActivityInformation(0L, uid, originalTime, new HttpCallback()
	                {
	                    @Override
	                    public void onSuccess(JSONObject json)
	                    {
	                        // A null response is dropped, so neither onSuccess nor onFailure
	                        // reaches the caller.
	                        if (json == null)
	                        {
	                            return;
	                        }
	                        if (callback != null)
	                        {
	                            callback.onSuccess(json);
	                        }
	                    }

	                    @Override
	                    public void onFailure(HttpRequestError error)
	                    {
	                        if (callback != null)
	                        {
	                            callback.onFailure(error);
	                        }
	                    }
	                });
	            }

	            /**
	             * <h6>To:</h6>
	             * 		获取活动参与者
	             * @param uid
	             * @param originalTime
	             * @param per_page
	             * @param pageNum
	             * @param callback
	             */
	            public static void getActivityParticipants(String uid, long originalTime, int per_page,
	                                                       int pageNum, HttpCallback callback)
	            {
	                // The participants request is sent with account id 0.
	                requestActivityParticipants(0, uid, originalTime, per_page, pageNum, callback);
	            }

	            private static void requestActivityParticipants(long accountId, String actUid, long originalTime,
	                                                            int per_page, int pageNum, HttpCallback callback)
	            {
	                nativeGetActivityParticipants(accountId, actUid, originalTime, per_page, pageNum, callback);
	            }

	            public static void getSendableStatus(String uid, long originalTime, HttpCallback callback)
	            {
	                nativeGetSendableStatus(uid, originalTime, callback);
	            }

	            private static void nativeGetSendableStatus(String uid, long originalTime, HttpCallback callback) {
	            	// Posts uid and original_time to /acts/sendable with no local side effect.
	            	ApiClient.post("/acts/sendable", ApiClient.params("uid", uid, "original_time", originalTime), callback);
	            }

	            /**
	             * <h6>To:</h6>
	             * 		获取付款信息
	             * @param actId
	             * @param couponCode
	             * @param callback
	             */
	            public static void getPaymentInformation(long actId, String couponCode, HttpCallback callback)
	            {
	                // Uses the same joined-act hook as joinActivity, so a payment answer carrying
	                // an instance is also stored locally.
	                nativeGetPaymentInformation(actId, couponCode, callback);
	            }

	            /**
	             * <h6>To:</h6>
	             * 		验证优惠券
	             * @param couponCode
	             * @param actId
	             * @param callback
	             */
	            public static void verifyCoupon(String couponCode, long actId, HttpCallback callback)
	            {
	                // Sends the coupon code with the activity id for verification.
	                nativeVerifyCoupon(couponCode, actId, callback);
	            }

	            public static List<MomentModel> getMoments(long accountId)
	            {
	                // Each handle from the store becomes a MomentModel before filtering.
	                long[] momentHandles = nativeGetMoments(accountId);
	                List<MomentModel> moments = new ArrayList<MomentModel>();

	                for (long handle : momentHandles)
	                {
	                    moments.add(new MomentModel(handle));
	                }
	                // Walks backward so each removal shifts only elements already checked.
	                for (int i = moments.size() - 1; i >= 0; -- i)
	                {
	                    MomentModel m = moments.get(i);
	                    if (CalendarEventModel.isSpecialEventType(m.getActivityTemplateId()))
	                    {
	                        // Moments whose activity template id is a special event type are
	                        // removed, so they never reach the caller.
	                        moments.remove(m);
	                    }
	                }
	                return moments;
	            }

	            private static long nativeGetOfficialAccount(long id) {
	                // Returns a raw handle; getOfficialAccount treats values below 1 as missing.
	                return CoreStore.officialAccount(id);
	            }

	            private static long nativeGetActivityInstance(String uid, long originalTime) {
	                return CoreStore.activityInstance(uid, originalTime);
	            }

	            private static long nativeGetActivityInstanceWithId(long id) {
	                return CoreStore.activityInstanceWithId(id);
	            }

	            private static boolean nativeSaveOfficialAccount(long accountNativeHandle) {
	                return CoreStore.saveOfficialAccount(accountNativeHandle);
	            }

	            private static boolean nativeSaveActivityInstance(long instanceNativeHandle) {
	                return CoreStore.saveActivityInstance(instanceNativeHandle);
	            }

	            private static void nativeDeleteAllActivities() {
	                CoreStore.deleteAllActivities();
	            }

	            private static void nativeGetAllOfficialAccounts(long accountId, int per_page, int pageNum, HttpCallback callback) {
	            	// Paged request for all official accounts of the given account id.
	            	ApiClient.post("/accounts/all", ApiClient.params("account_id", accountId, "per_page", per_page, "page", pageNum), callback);
	            }

	            private static void nativeGetOfficialAccounts(long accountId, HttpCallback callback) {
	            	ApiClient.post("/accounts/list", ApiClient.params("account_id", accountId), callback);
	            }

	            private static void nativeFollowAccount(long accountId, HttpCallback callback) {
	            	// The follow request itself; broadcast and logging are added by
	            	// followAccount's wrapper.
	            	ApiClient.post("/accounts/follow", ApiClient.params("account_id", accountId), callback);
	            }

	            private static void nativeUnfollowAccount(long accountId, HttpCallback callback) {
	            	ApiClient.post("/accounts/unfollow", ApiClient.params("account_id", accountId), callback);
	            }

	            /** A joined act (the answer holds "instance") is kept, and its event enters the calendar. */
	            private static final ApiClient.ResponseHook JOINED_ACT_STORING = new ApiClient.ResponseHook() {
	            	@Override
	            	public void apply(JSONObject response) {
	            		// Responses without an instance object are ignored entirely.
	            		JSONObject instance = response.optJSONObject("instance");
	            		if (instance == null) {
	            			return;
	            		}
	            		// The instance is stored before its events.
	            		saveActivityInstance(new ActInstance(instance));
	            		JSONArray events = instance.optJSONArray("calendar_events");
	            		// A missing calendar_events array stores only the instance.
	            		for (int i = 0; events != null && i < events.length(); i++) {
	            			try {
	            				// Each event is reparsed from its text, so self_attendee_status 1
	            				// is set on a copy and the response JSON is left unchanged. The
	            				// copy goes to SyncManager.saveEvent.
	            				SyncManager.saveEvent(new JSONObject(events.optJSONObject(i).toString())
	            						.put("self_attendee_status", 1));
	            			} catch (JSONException e) {
	            				// Rethrowing stops the loop, so events before the failing one are
	            				// saved and later ones are not.
	            				throw new IllegalStateException(e);
	            			}
	            		}
	            	}
	            };

	            private static void nativeGetPaymentInformation(long actId, String couponCode, HttpCallback callback) {
	            	// Sends activity_id and coupon, and attaches the joined-act hook so a returned
	            	// instance is stored.
	            	ApiClient.post("/acts/payment", ApiClient.params("activity_id", actId, "coupon", couponCode), callback, JOINED_ACT_STORING);
	            }

	            private static void nativeGetActivities(long from, long accountId, int per_page, int pageNum, int orderBy, HttpCallback callback) {
	            	// All five values go as parameters; order_by carries an ActType code from
	            	// getActivities.
	            	ApiClient.post("/acts/list", ApiClient.params("from", from, "account_id", accountId, "per_page", per_page, "page", pageNum, "order_by", orderBy), callback);
	            }

	            private static void nativeGetSubscribedOfficialAccounts(long accountId, int per_page, int pageNum, HttpCallback callback) {
	            	ApiClient.post("/accounts/subscribed", ApiClient.params("account_id", accountId, "per_page", per_page, "page", pageNum), callback);
	            }

	            private static void nativeJoinActivity(long actId, HttpCallback callback) {
	            	// The joined-act hook stores the returned instance and its calendar events.
	            	ApiClient.post("/acts/join", ApiClient.params("activity_id", actId), callback, JOINED_ACT_STORING);
	            }

	            private static void nativeQuitActivity(long actId, long eventHandle, HttpCallback callback) {
	            	// The hook captures eventHandle from quitActivity, so the event deleted is the
	            	// one passed there. deleteEventLocal's return value is then handed to
	            	// NativeHeap.free.
	            	ApiClient.post("/acts/quit", ApiClient.params("activity_id", actId), callback, new ApiClient.ResponseHook() {
	            		@Override
	            		public void apply(JSONObject response) {
	            			// The act's event leaves the local calendar with it.
	            			NativeHeap.free(EventStore.deleteEventLocal(eventHandle, 0, EventStore.SPAN_ALL));
	            		}
	            	});
	            }

	            private static void nativeVerifyCoupon(String couponCode, long actId, HttpCallback callback) {
	            	// Posts the coupon under the key code together with activity_id.
	            	ApiClient.post("/acts/coupon/verify", ApiClient.params("code", couponCode, "activity_id", actId), callback);
	            }

	            private static long[] nativeGetMoments(long accountId) {
	                // Returns raw moment handles that getMoments wraps and filters.
	                return CoreStore.moments(accountId);
	            }

	            /***********************************************************推荐模块********************************************************/
	            /**
	             * <h6>To:</h6>
	             * 		获取热门推荐活动列表
	             * @param pageNumber
	             * @param perPage
	             * @param callback
	             */
	            public static void getRecommendedActivities(int pageNumber,int perPage,HttpCallback callback){
	                nativeGetRecommendedActivities(pageNumber,perPage,callback);
	            }

	            private static void nativeGetRecommendedActivities(int per_page,int pageNum,HttpCallback callback) {
	            	ApiClient.post("/acts/recommended", ApiClient.params("per_page", per_page, "page", pageNum), callback);
	            }

	            /**
	             * <h6>To:</h6>
	             * 		按照时间过滤推荐活动列表
	             * @param per_page
	             * @param pageNum
	             * @param beginTime
	             * @param endTime
	             * @param callback
	             */
	            public static void getTimeSortedRecommendedActivities(int per_page,int pageNum,long beginTime,long endTime,HttpCallback callback){
	                nativeGetTimeSortedRecommendedActivities(per_page, pageNum, beginTime, endTime, callback);
	            }

	            private static void nativeGetTimeSortedRecommendedActivities(int per_page,int pageNum, long beginTime,long endTime,HttpCallback callback) {
	            	// Time filter: begin and end are sent unchanged alongside the paging values.
	            	ApiClient.post("/acts/recommended/time", ApiClient.params("per_page", per_page, "page", pageNum, "begin", beginTime, "end", endTime), callback);
	            }

	            /**
	             * <h6>To:</h6>
	             * 		按照类型过滤推荐活动列表
	             * @param per_page
	             * @param pageNum
	             * @param typeId
	             * @param callback
	             */
	            public static void getTypeSortedRecommendedActivities(int per_page,int pageNum,int typeId,HttpCallback callback){
	                nativeGetTypeSortedRecommendedActivities(per_page, pageNum, typeId, callback);
	            }

	            private static void nativeGetTypeSortedRecommendedActivities(int per_page,int pageNum,int typeId, HttpCallback callback) {
	            	// Type filter: type_id is sent with the paging values.
	            	ApiClient.post("/acts/recommended/type", ApiClient.params("per_page", per_page, "page", pageNum, "type_id", typeId), callback);
	            }

	            /**
	             * <h6>To:</h6>
	             * 		按照热门过滤推荐活动列表
	             * @param per_page
	             * @param pageNum
	             * @param callback
	             */
	            public static void getPopularitySortedRecommendedActivities(int per_page,int pageNum,HttpCallback callback){
	                nativeGetPopularitySortedRecommendedActivities(per_page, pageNum, callback);
	            }

	            private static void nativeGetPopularitySortedRecommendedActivities(int per_page,int pageNum,HttpCallback callback) {
	            	// Popularity filter sends only the paging values.
	            	ApiClient.post("/acts/recommended/popularity", ApiClient.params("per_page", per_page, "page", pageNum), callback);
	            }

	            /**
	             * <h6>To:</h6>
	             * 		服务段同步活动列表
	             * @param uids
	             */
	            public static void serverSyncActivities(List<String> uids){
	                // The array is sized to the list, so toArray fills it in place and no second
	                // array is allocated.
	                String[] array = new String[uids.size()];
	                uids.toArray(array);
	                nativeServerSyncActivities(array);
	            }

	            private static void nativeServerSyncActivities(String[] uids) {
	            	// No callback: the acts as the server has them replace the stored ones.
	            	ApiClient.post("/acts/sync", ApiClient.params("uids", uids), null, new ApiClient.ResponseHook() {
	            		@Override
	            		public void apply(JSONObject response) {
	            			// Each entry of result becomes an ActInstance and is saved; a missing
	            			// result array saves nothing.
	            			JSONArray result = response.optJSONArray("result");
	            			for (int i = 0; result != null && i < result.length(); i++) {
	            				saveActivityInstance(new ActInstance(result.optJSONObject(i)));
	            			}
	            		}
	            	});
	            }

	            /**
	             * <h6>To:</h6>
	             * 		获取推荐的官方帐号列表
	             * @param callback
	             */
	            public static void getRecommendedOfficialAccountsAtHomePage(HttpCallback callback){
	                nativeGetRecommendedOfficialAccountsAtHomePage(callback);
	            }

	            private static void nativeGetRecommendedOfficialAccountsAtHomePage(HttpCallback callback) {
	            	// Home page request with an empty parameter list.
	            	ApiClient.post("/accounts/recommended/home", ApiClient.params(), callback);
	            }

	            /**
	             * <h6>To:</h6>
	             * 		获取指定分类的官方帐号列表
	             * @param categoryId
	             * @param per_page
	             * @param pageNum
	             * @param callback
	             */
	            public static void getRecommendedOfficialAccounts(int per_page,int pageNum,int categoryId,HttpCallback callback){
	                // categoryId is moved to the front to match the private method's parameter
	                // order.
	                nativeGetRecommendedOfficialAccounts(categoryId, per_page, pageNum, callback);
	            }

	            private static void nativeGetRecommendedOfficialAccounts(int categoryId, int per_page,int pageNum,HttpCallback callback) {
	            	ApiClient.post("/accounts/recommended", ApiClient.params("category_id", categoryId, "per_page", per_page, "page", pageNum), callback);
	            }

	            /**
	             * <h6>To:</h6>
	             * 		获取今日信息
	             */
	            public static void getTodayInfo(HttpCallback callback){
	                nativeGetTodayInfo(callback);
	            }

	            private static void nativeGetTodayInfo(HttpCallback callback) {
	            	// Posts with no parameters to /acts/today.
	            	ApiClient.post("/acts/today", ApiClient.params(), callback);
	            }

    /**
     * 活动列表的筛选类型
     */
    public enum ActType
    {
        /**
         * Codes 0 to 2 are sent as order_by by getActivities.
         */
        ALL(0), ONGOING(1), OVER(2);

        private int code;

        private ActType(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }
    }

	        }
