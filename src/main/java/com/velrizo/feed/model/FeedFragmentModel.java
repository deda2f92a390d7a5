/*
 * Keeps the local feed list for one calendar event's conversation and connects the FeedManager
 * server calls to the view model. The constructor fetches the conversation, and once it arrives it
 * loads the first following page. Each page, whether following or previous, drops summary,
 * duplicate and unsupported entries, is added at the matching end of feeds and is handed to the
 * view model. Sending reserves a feed, uploads its local file when there is one, then publishes
 * and merges any other feeds the server returns. Two local broadcast receivers, matched on the
 * event's uid and original time, either refresh feeds or change the send mode, and
 * unregisterReceivers must be called to detach them.
 */
package com.velrizo.feed.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.MainThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.data.GsonHelper;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.thirdparty.alibaba.OssUploadAutoRetryManager;
import com.velrizo.base.thirdparty.alibaba.UploadCallback;
import com.velrizo.base.thirdparty.wechat.WechatPay;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.feed.FeedManager;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.feed.vm.FeedFragmentViewModel.SendMode;
import com.velrizo.feed.vm.FeedFragmentViewModel.SummaryOp;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.message.MessageManager;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.ConversationModel;
import com.velrizo.models.FeedModel;
import com.velrizo.utils.ZXDate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks in this class call getViewModel() without a null check in most paths, so the view
 * model passed to the constructor must stay set for the model's whole life.
 */
public class FeedFragmentModel {
    private static final String TAG = "FeedFragmentModel";
    private static final String KEY_MODE = "mode";
    private static final String KEY_UID = "uid";
    private static final String KEY_ORIGINAL_TIME = "originalTime";

    private FeedFragmentViewModel viewModel;
    private ConversationModel conversation;
    private CalendarEventModel event;
    /**
     * Previous pages are inserted at the front and following pages at the back, so the list runs
     * from the earliest loaded feed to the latest. The first and last displayable entries act as
     * the paging anchors.
     */
    private List<FeedModel> feeds = new ArrayList<>();
    /**
     * Holds the uids recorded by duplicate filtering and by sendFeed. It is not cleared when feeds
     * is cleared or when an entry is replaced, so a uid can stay here after its feed has left the
     * list.
     */
    private Set<String> feedUids = new HashSet<>();
    /**
     * Taken from the sendable-status response and null until that arrives. speakModeReceiver reads
     * it to decide whether a ban applies.
     */
    private String role;

    private FeedFragmentViewModel getViewModel() {
        return viewModel;
    }



    public FeedModel getFirstDisplayableFeed() {
        return findDisplayableFeed(false);
    }

    public FeedModel getLastDisplayableFeed() {
        return findDisplayableFeed(true);
    }

    public FeedModel getLastFeed() {
        if (feeds == null || feeds.isEmpty()) {
            return null;
        }
        return feeds.get(feeds.size() - 1);
    }

    /**
     * Scans from the front, or from the back when reversed, and returns the first feed whose
     * isDisplayable() is true. It returns null for an empty list or when no feed is displayable.
     */
    private FeedModel findDisplayableFeed(boolean isReversedDirection) {
        if (feeds == null || feeds.isEmpty()) {
            return null;
        }
        int startIndex = isReversedDirection ? feeds.size() - 1 : 0;
        int endIndex = isReversedDirection ? 0 : feeds.size() - 1;
        int step = isReversedDirection ? -1 : 1;

        // The bound compares distances from the start so one condition serves both directions. For
        // a size of 3 reversed, start is 2, end is 0 and step is -1, so i visits 2, 1, 0 and stops
        // at -1 because |(-1) - 2| = 3 > 2.
        for (int i = startIndex; Math.abs(i - startIndex) <= Math.abs(endIndex - startIndex); i += step) {
            FeedModel feedModel = feeds.get(i);
            if (feedModel.isDisplayable()) {
                return feedModel;
            }
        }
        return null;
    }

    private void loadConversation() {
        fetchConversationSilently();
    }

    /**
     * A null anchor asks for the first following page, which is the initial load after the
     * conversation becomes available.
     */
    private void onConversationFetched() {
        loadFollowingFeeds(null);
    }

    /**
     * Does nothing until the conversation has been fetched.
     */
    public void markFeedRead(FeedModel feedModel) {
        if (conversation != null && feedModel != null) {
            FeedManager.readFeed(conversation, feedModel, null);
        }
    }

    /**
     * The value returned here is decided synchronously: NORMAL for non-imported events, and also
     * NORMAL for imported ones. For imported events the real mode arrives later through
     * updateRoleFromJson, which pushes it to the view model.
     */
    public SendMode resolveSendMode() {
        SendMode sendMode = SendMode.NORMAL;

        if (!event.isImported()) {
            sendMode = SendMode.NORMAL;
        } else {
            ActManager.getSendableStatus(event.uid, event.originalTime, new HttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    updateRoleFromJson(response);
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    HttpErrorHandler.showErrorToast(error);
                }
            });
        }

        return sendMode;
    }

    /**
     * The role is stored even when it is empty, but an empty role returns before the view model is
     * touched. Owners and managers get NORMAL. Anyone else gets BANNED when disable_send_msg > 0,
     * otherwise PENDING_INTERVAL_LIMIT when has_limit > 0, otherwise NORMAL. optInt yields 0 for a
     * missing key. For example, role "user" with disable_send_msg 0 and has_limit 1 ends as
     * PENDING_INTERVAL_LIMIT.
     */
    private void updateRoleFromJson(JSONObject response) {
        role = response.optString("role");

        if (TextUtils.isEmpty(role)) {
            return;
        }

        SendMode mode = SendMode.NORMAL;
        if (role.equals("owner") || role.equals("manager")) {
            mode = SendMode.NORMAL;
        } else {
            boolean disable_send_msg = response.optInt("disable_send_msg") > 0;
            if (disable_send_msg) {
                mode = SendMode.BANNED;
            } else {
                boolean has_limit = response.optInt("has_limit") > 0;
                if (has_limit) {
                    mode = SendMode.PENDING_INTERVAL_LIMIT;
                }
            }
        }

        getViewModel().setSendMode(mode);
        getViewModel().release();
    }

    private void cycleMockRole(JSONObject response) {
        if (testRoleIndex % 3 == 1) {
            try {
                response.put("disable_send_msg", 1);
                response.put("has_limit", 1);
                response.put("role", "owner");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (testRoleIndex % 3 == 2) {
            try {
                response.put("disable_send_msg", 0);
                response.put("has_limit", 1);
                response.put("role", "user");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (testRoleIndex % 3 == 0) {
            try {
                response.put("disable_send_msg", 0);
                response.put("has_limit", 1);
                response.put("role", "user");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                resolveSendMode();
            }
        }, 5000L);
    }


    /**
     * Returns early without a conversation, without a feed, or when cents is zero or negative. The
     * server response is handed straight to the pay helper as the payment order. A completed
     * payment refreshes the view, a failed payment resets it, and a request failure shows the
     * error message.
     */
    public void rewardFeed(final FeedModel feedModel, int cents) {
        if (conversation == null || feedModel == null || cents <= 0) {
            return;
        }
        FeedManager.rewardFeed(conversation, feedModel, cents, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                getWechatPay().pay(getViewModel().getFragment().getActivity(), response, new WechatPay.WechatPayCallback() {
                    @Override
                    public void onSuccess() {
                        getViewModel().refresh();
                    }

                    @Override
                    public void onFailure() {
                        getViewModel().resetView();
                    }
                });
            }

            @Override
            public void onFailure(HttpRequestError error) {
                String message = HttpErrorHandler.getErrorMessage(error);
                getViewModel().showMessage(message);
            }
        });
    }

    private WechatPay wechatPay;

    /**
     * Created lazily on first reward and released in unregisterReceivers.
     */
    private WechatPay getWechatPay() {
        if (wechatPay == null) {
            wechatPay = new WechatPay();
        }
        return wechatPay;
    }

    /**
     * The liked state is captured before the request, so success flips it from that captured value
     * even if the model changed meanwhile. The new count comes from the response's "likes" field.
     * Failure only shows a toast and leaves the model unchanged. The callback must be non-null
     * because success calls it directly.
     */
    public void toggleLove(final FeedModel feedModel, final SwitchLoveCallback callback) {
        final boolean liked = feedModel.isLiked();
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                feedModel.setLiked(liked ? 0 : 1);
                feedModel.setLikeCount(response.optInt("likes"));
                callback.onSwitched();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                HttpErrorHandler.showErrorToast(error);
            }
        };
        if (liked) {
            FeedManager.unlikeFeed(conversation, feedModel, httpCallback);
        } else {
            FeedManager.likeFeed(conversation, feedModel, httpCallback);
        }
    }

    public CalendarEventModel getEvent() {
        return event;
    }

    /**
     * Anchors the edit on the current last displayable feed. Success runs the same merge as a
     * publish before forwarding to the optional callback. Failure marks the feed as failed in the
     * view model first.
     */
    public void editFeedWithCallback(final FeedModel feedModel, final HttpCallback httpCallback) {
        FeedModel targetModel = getLastDisplayableFeed();
        FeedManager.editFeed(conversation, feedModel, targetModel, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                onPublishSuccess(result, feedModel);
                if (httpCallback != null) {
                    httpCallback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getViewModel().onSendFailed(feedModel);
                if (httpCallback != null) {
                    httpCallback.onFailure(error);
                }
            }
        });
    }

    public enum Direction {
        PREVIOUS, FOLLOWING
    }

    /**
     * The page can be null after a failed or empty-bodied request, and the view model receives it
     * as null in that case.
     */
    private void dispatchFeeds(List<FeedModel> pagingFeedModels, Direction direction) {
        getViewModel().loadFeeds(pagingFeedModels, direction);
    }

    private void fetchConversationSilently() {
        fetchConversation(null);
    }

    /**
     * Success replaces the conversation and starts the first following load before the caller's
     * callback runs. Failure leaves any existing conversation in place and dispatches a null
     * following page, so the view still gets a load result.
     */
    private void fetchConversation(final HttpCallback callback) {
        FeedManager.fetchConversation(event.uid, event.originalTime, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                AppDebugLog.logStatus("onSuccess() called with: response = [" + response + "]");
                conversation = new ConversationModel(response);
                onConversationFetched();
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(HttpRequestError error) {
                AppDebugLog.logStatus("onFailure() called with: error = [" + error.toString() + "]");
                onFollowingFeedsLoaded(null);
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * The event and view model are assigned before loadConversation because its callbacks use
     * both. The receivers are registered here, so every instance needs a matching
     * unregisterReceivers call.
     */
    public FeedFragmentModel(CalendarEventModel event, FeedFragmentViewModel viewModel) {
        this.event = event;
        this.viewModel = viewModel;
        loadConversation();
        registerReceivers();
    }

    /**
     * A null result or a missing "feeds" array returns null. An empty array returns an empty list,
     * which lets callers tell a failed load from an empty page.
     */
    private List<FeedModel> parseFeeds(JSONObject result) {
        if (result == null) {
            return null;
        }
        JSONArray jsonArray = result.optJSONArray("feeds");
        if (jsonArray == null) {
            return null;
        }
        List<FeedModel> feedModels = new ArrayList<>();
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject Object = jsonArray.optJSONObject(i);
                FeedModel feedModel = new FeedModel(Object);
                feedModels.add(feedModel);
            }
        }
        return feedModels;
    }

    /**
     * A have_more_feeds value of exactly 1 discards every stored feed, both in the view and in the
     * list, before the new page is added. A missing key reads as -1 and keeps them. Because
     * feedUids is kept, reloaded feeds are flagged as duplicates, but replaceOlderFeed then finds
     * no stored copy and keeps them.
     */
    private void onFollowingFeedsLoaded(JSONObject result) {
        List<FeedModel> pagingFeedModels = parseFeeds(result);

        if (result != null) {
            boolean haveMoreFeeds = result.optInt("have_more_feeds", -1) == 1;
            if (haveMoreFeeds && getViewModel() != null) {
                for (FeedModel feedModel : feeds) {
                    getViewModel().removeFeed(feedModel);
                }
                feeds.clear();
            }
        }

        AppDebugLog.logDetail("on following success, pagingFeedModels = [" + pagingFeedModels + "]");
        handleFollowingFeeds(pagingFeedModels);
    }

    /**
     * filterFeeds edits the page in place, so the list that is appended and the list dispatched
     * are the same filtered list.
     */
    private void  handleFollowingFeeds(List<FeedModel> pagingFeedModels) {
        if (pagingFeedModels != null) {
            filterFeeds(pagingFeedModels);

            feeds.addAll(pagingFeedModels);
        }
        AppDebugLog.logDetail("on following success after filter, pagingFeedModels = [" + pagingFeedModels + "]");
        dispatchFeeds(pagingFeedModels, Direction.FOLLOWING);
    }

    @SuppressWarnings("unused")
    private FeedModel createFileFeed(String fileName, String fileUrl) {

        Map<String, Object> feedJson = new HashMap<String, Object>();
        String uuid = UUID.randomUUID().toString();
        feedJson.put("feed_uid", uuid);
        feedJson.put("type", 2);

        Map<String, Object> dataJson = new HashMap<>();
        dataJson.put("name", fileName);
        dataJson.put("url", fileUrl);

        String dataString = GsonHelper.getGson().toJson(dataJson);
        feedJson.put("data", dataString);

        feedJson.put("created_at", new ZXDate().formatDateTime());
        feedJson.put("updated_at", new ZXDate().formatDateTime());
        return new FeedModel(new JSONObject(feedJson));
    }

    /**
     * A feed with a non-empty related id is treated as a summary entry. Each one is taken out of
     * the page, any older stored feed with the same uid is replaced, and the view model is told to
     * delete the summary under that uid. Summary entries are never added to feeds here.
     */
    private void removeSummaryFeeds(List<FeedModel> refreshList) {
        if (refreshList == null) {
            return;
        }
        List<FeedModel> summaryFeedModels = new ArrayList<>();
        for (FeedModel feedModel : refreshList) {
            if (!TextUtils.isEmpty(feedModel.getRelatedId())) {
                summaryFeedModels.add(feedModel);
            }
        }
        if (!summaryFeedModels.isEmpty()) {
            refreshList.removeAll(summaryFeedModels);
            for (FeedModel summaryFeedModel : summaryFeedModels) {
                replaceOlderFeed(summaryFeedModel);
                getViewModel().updateSummary(null, summaryFeedModel.getUid(), summaryFeedModel.getSummaryText(), SummaryOp.DELETE);
            }
        }
    }

    /**
     * Only types 0 to 4 and 11 are kept, and every other type is removed from the page.
     */
    private void removeUnsupportedTypes(List<FeedModel> refreshList) {
        if (refreshList == null) {
            return;
        }

        List<FeedModel> deletedModels = new ArrayList<>();
        for (FeedModel feedModel : refreshList) {
            switch (feedModel.getType()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 11:
                    break;
                default:
                    deletedModels.add(feedModel);
                    break;
            }
        }
        refreshList.removeAll(deletedModels);
    }

    /**
     * Reversing before inserting at index 0 turns a page [B, A] into [A, B]. With stored [C, D],
     * the result is [A, B, C, D]. A null page skips the list but is still dispatched.
     */
    private void onPreviousFeedsLoaded(JSONObject result) {
        List<FeedModel> pagingFeedModels = parseFeeds(result);

        if (pagingFeedModels != null) {
            filterFeeds(pagingFeedModels);

            Collections.reverse(pagingFeedModels);
            feeds.addAll(0, pagingFeedModels);
        }

        dispatchFeeds(pagingFeedModels, Direction.PREVIOUS);

    }

    /**
     * Summaries are removed first, so their uids never reach feedUids. The duplicate check runs
     * before the type filter, so unsupported feeds still have their uids recorded.
     */
    private void filterFeeds(List<FeedModel> pagingFeedModels) {
        removeSummaryFeeds(pagingFeedModels);

        removeDuplicateFeeds(pagingFeedModels);

        removeUnsupportedTypes(pagingFeedModels);
    }


    /**
     * Set.add returns false for a uid already seen, whether it came from earlier loads, from
     * sending, or from earlier in the same page. Without a view model, every duplicate is dropped.
     * Otherwise a duplicate stays in the page only when replaceOlderFeed succeeds. For example, a
     * page copy created after the stored copy replaces it, while a page copy with an equal or
     * earlier time is removed.
     */
    private void removeDuplicateFeeds(List<FeedModel> pagingFeedModels) {
        if (pagingFeedModels == null || pagingFeedModels.isEmpty()) {
            return;
        }

        List<FeedModel> duplicateModels = new ArrayList<>();
        for (FeedModel feedModel : pagingFeedModels) {
            boolean isAdded = feedUids.add(feedModel.getUid());
            if (!isAdded) {
                duplicateModels.add(feedModel);
            }
        }
        if (!duplicateModels.isEmpty()) {
            if (getViewModel() == null) {
                pagingFeedModels.removeAll(duplicateModels);
                return;
            }

            for (FeedModel duplicateModel : duplicateModels) {
                boolean success = replaceOlderFeed(duplicateModel);
                if (!success) {
                    pagingFeedModels.remove(duplicateModel);
                }
            }
        }
    }

    /**
     * Searches from the newest end and returns true when nothing with that uid is stored. When the
     * new feed's created time is strictly later, the stored copy is removed from the view and the
     * list, and the result of that removal is returned. An equal or earlier time returns false.
     * The new feed itself is never added here.
     */
    public boolean replaceOlderFeed(FeedModel newFeedModel) {
        FeedModel oldFeedModel = null;
        for (int i = feeds.size() - 1; i >= 0; i--) {
            FeedModel savedFeed = feeds.get(i);
            if (newFeedModel.getUid().equals(savedFeed.getUid())) {
                oldFeedModel = savedFeed;
                break;
            }
        }

        if (oldFeedModel == null) {
            return true;
        } else {
            boolean isNewer = newFeedModel.getCreatedAt().compareTo(oldFeedModel.getCreatedAt()) > 0;
            if (isNewer) {
                getViewModel().removeFeed(oldFeedModel);

                return feeds.remove(oldFeedModel);
            } else {
                return false;
            }
        }
    }

    /**
     * Both receivers are registered with the application context's LocalBroadcastManager, so they
     * stay registered until unregisterReceivers runs.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter("DiscussChangedNotification");
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext());
        instance.registerReceiver(discussReceiver, filter);

        IntentFilter speakFilter = new IntentFilter("SpeakModeChangedNotification");
        instance.registerReceiver(speakModeReceiver, speakFilter);
    }

    /**
     * Also releases the pay helper when it was ever created.
     */
    public void unregisterReceivers() {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext());
        if (discussReceiver != null) {
            instance.unregisterReceiver(discussReceiver);
        }
        if (speakModeReceiver != null) {
            instance.unregisterReceiver(speakModeReceiver);
        }
        if (wechatPay != null) {
            wechatPay.release();
        }
    }

    /**
     * Reads the JSON extra and compares its uid and originalTime with this event. The time arrives
     * as text, and empty text counts as 0. For example, uid equal to event.uid with originalTime
     * "1500" matches only an event whose originalTime is 1500. Missing or unparsable JSON returns
     * false.
     */
    private boolean isTargetIntent(Intent intent) {
        String json_data = intent.getStringExtra("intent_extra_key_json_data");
        if (TextUtils.isEmpty(json_data)) {
            return false;
        }
        String uid;
        long originalTime;

        try {
            JSONObject Object = new JSONObject(json_data);
            uid = Object.optString(KEY_UID);
            String originalTimeText = Object.optString(KEY_ORIGINAL_TIME);
            originalTime = TextUtils.isEmpty(originalTimeText) ? 0 : Long.parseLong(originalTimeText);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return event.uid.equals(uid) && event.originalTime == originalTime;
    }

    /**
     * Owners and managers always resolve to NORMAL. For others, a "mode" value greater than 0
     * means BANNED. The result is applied only when it is not NORMAL or when the current mode is
     * BANNED, so a NORMAL result can lift a ban but never overrides PENDING_INTERVAL_LIMIT.
     */
    private BroadcastReceiver speakModeReceiver = new BaseBroadcastReceiver() {
        @Override
        public void handleReceive(Context context, Intent intent) {
            if (!isTargetIntent(intent)) {
                return;
            }
            SendMode sendMode = SendMode.NORMAL;
            if (StringUtils.equalsSafely(role, "owner") || StringUtils.equalsSafely(role, "manager")) {
                sendMode = SendMode.NORMAL;
            } else {
                int mode = 0;
                String json_data = intent.getStringExtra("intent_extra_key_json_data");
                try {
                    JSONObject json = new JSONObject(json_data);
                    String modeString = json.optString(KEY_MODE);
                    if (!TextUtils.isEmpty(modeString)) {
                        mode = Integer.parseInt(modeString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMode = SendMode.NORMAL;
                }
                if (mode > 0) {
                    sendMode = SendMode.BANNED;
                }
            }

            if (sendMode != SendMode.NORMAL || getViewModel().getSendMode() == SendMode.BANNED) {
                getViewModel().setSendMode(sendMode);
                getViewModel().release();
            }
        }
    };

    /**
     * On a matching discussion change, the event's discussion messages are marked read and the
     * feeds after the last displayable one are fetched.
     */
    private BroadcastReceiver discussReceiver = new BaseBroadcastReceiver() {
        private long lastReceiveTime;
        private final static long MIN_REFRESH_INTERVAL_MS = 1000L;

        @Override
        public void handleReceive(Context context, Intent intent) {
            if (!isTargetIntent(intent)) {
                return;
            }
            MessageManager.getInstance().markDiscussMessageRead(getEvent().uid, null);
            long nowTime = System.currentTimeMillis();

            lastReceiveTime = nowTime;

            refreshFeeds();
            Log.e(TAG, "收到消息，去请求新数据");
        }
    };

    /**
     * A failed request is routed through onFollowingFeedsLoaded(null), so the view model still
     * receives a FOLLOWING dispatch with a null page.
     */
    private void loadFollowingFeeds(FeedModel lastFeed) {
        FeedManager.fetchFollowingFeeds(conversation, lastFeed, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                onFollowingFeedsLoaded(result);
            }

            @Override
            public void onFailure(HttpRequestError error) {
                onFollowingFeedsLoaded(null);
            }
        });
    }

    public void refreshFeeds() {
        FeedModel lastFeed = getLastDisplayableFeed();
        loadFollowingFeeds(lastFeed);
    }

    /**
     * Anchors on the first displayable feed. A failure dispatches a null PREVIOUS page.
     */
    public void loadPreviousFeeds() {
        FeedModel firstFeed = getFirstDisplayableFeed();
        FeedManager.fetchPreviousFeeds(conversation, firstFeed, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                onPreviousFeedsLoaded(result);
            }

            @Override
            public void onFailure(HttpRequestError error) {
                onPreviousFeedsLoaded(null);
            }
        });
    }

    private static int testRoleIndex = 2;

    public interface SwitchLoveCallback {
        void onSwitched();
    }

    /**
     * Sends immediately when the conversation already exists or the device is offline. Otherwise
     * it fetches the conversation first and sends whatever the outcome. A successful fetch also
     * starts the first following load.
     */
    public void publishFeedWhenReady(final FeedModel feedModel, final HttpCallback httpCallback) {
        final Runnable sendAction = new Runnable() {
            @Override
            public void run() {
                sendFeed(feedModel, httpCallback);
            }
        };

        if (conversation != null || !NetworkUtils.isNetworkConnected()) {
            sendAction.run();
            return;

        }
        fetchConversation(new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                sendAction.run();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                sendAction.run();
            }
        });
    }

    /**
     * A failed reservation goes straight to the failure path and the feed is never added.
     * Otherwise the upload or publish is started, and then the feed is appended to feeds, its uid
     * is recorded and the view model shows it as sending.
     */
    public void sendFeed(final FeedModel feed, final HttpCallback callback) {
        boolean success = FeedManager.reserveFeed(conversation, feed, getLastFeed());

        final PublishFailureAction failureAction = new PublishFailureAction(feed, callback);
        if (!success) {
            failureAction.run();
            return;
        }

        if (hasLocalFile(feed)) {
            String filePath = feed.getLocalPath();
            // Type 3 feeds pass true for both upload flags and every other type passes false.
            boolean isAudio = feed.getType() == 3;
            UploadCallback aliUploadCallback = new UploadCallback() {

                @Override
                public void onSuccess(String url) {
                    AppDebugLog.logDetail("upload onSuccess() called with: url = [" + url + "]");
                    feed.setFileUrl(url);
                    // The stored value is checked after setting it, so a null url fails the send
                    // instead of publishing without a file.
                    if (feed.getFileUrl() == null) {
                        failureAction.run();
                    } else {
                        publishFeedRequest(feed, callback);
                    }
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFailure() {
                    ViewUtils.showShortToast(ResUtils.getString(R.string.upload_failed__please_check_your_network));
                    failureAction.run();
                }
            };
            OssUploadAutoRetryManager.getInstance().uploadFile(filePath, isAudio, isAudio, aliUploadCallback);
        } else {
            publishFeedRequest(feed, callback);
        }
        feeds.add(feed);
        feedUids.add(feed.getUid());
        getViewModel().onSending(feed);
    }

    /**
     * The path must be non-empty, must not be a web URL and must name an existing file. A feed
     * that already points at a remote URL therefore skips the upload.
     */
    private static boolean hasLocalFile(FeedModel feed) {
        String filePath = feed.getLocalPath();
        return !TextUtils.isEmpty(filePath) && !StringUtils.isWebUrl(filePath) && new File(filePath).exists();
    }

    @MainThread
    public void publishFeedRequest(final FeedModel publishFeed, final HttpCallback callback) {
        // Passes both the last feed and the last displayable feed to the server call, read at the
        // moment of publishing. That includes the feed sendFeed has just appended when the publish
        // starts after an upload.
        FeedManager.publishFeed(conversation, publishFeed, getLastFeed(), getLastDisplayableFeed(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                onPublishSuccess(result, publishFeed);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(HttpRequestError error) {
                new PublishFailureAction(publishFeed, callback).run();
            }
        });
    }

    /**
     * Entries in the response's "array" whose uid matches the published feed update it in place,
     * and all other entries are collected. A JSONException stops parsing the remaining entries,
     * but the view model is still told the send succeeded. The collected feeds are merged on the
     * main thread through handleFollowingFeeds, so they pass the same filters and are appended at
     * the end.
     */
    private void onPublishSuccess(JSONObject result, FeedModel publishFeed) {
        final List<FeedModel> otherPulishedResult = new ArrayList<>();
        try {
            if (result != null) {
                JSONArray array = result.optJSONArray("array");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject Object = array.getJSONObject(i);
                        FeedModel feedModel = new FeedModel(Object);
                        if (publishFeed.getUid() != null && publishFeed.getUid().equals(feedModel.getUid())) {
                            publishFeed.updateFromJson(Object);
                        } else {
                            otherPulishedResult.add(feedModel);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppDebugLog.logDetail("onSendingSuccess(), publishFeed = [" + publishFeed + "]");
        getViewModel().onSendSuccess(publishFeed);

        AppDebugLog.logDetail("onSendingSuccess(), otherPulishedResult = [" + otherPulishedResult + "]");
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (!otherPulishedResult.isEmpty()) {
                    handleFollowingFeeds(otherPulishedResult);
                }
            }
        });
    }

    /**
     * The single failure path for sending, used for reservation, upload and publish failures. It
     * marks the feed as failed and passes a null error to the optional callback.
     */
    private class PublishFailureAction implements Runnable {
        final FeedModel feed;
        final HttpCallback callback;

        public PublishFailureAction(FeedModel feed, HttpCallback callback) {
            this.feed = feed;
            this.callback = callback;
        }

        @Override
        public void run() {
            getViewModel().onSendFailed(feed);
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }
}
