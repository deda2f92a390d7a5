/*
 * Turns feed operations on a conversation into POST requests to /feeds/ endpoints, plus one local
 * reservation call. Each public method checks its model arguments and unwraps them to native
 * handles with getNative(). It then calls a private helper that reads the conversation's "Id" from
 * NativeHeap, serialises feeds or feed uids through ApiJson, and posts the result. Responses go to
 * the caller's HttpCallback. Optional feeds that are null are passed as the handle 0L. reserveFeed
 * alone returns a value directly and goes to CoreStore instead of ApiClient.
 */
package com.velrizo.feed;

import com.velrizo.db.CoreStore;
import com.velrizo.db.NativeHeap;
import com.velrizo.http.ApiClient;
import com.velrizo.http.ApiJson;
import com.velrizo.http.HttpCallback;
import com.velrizo.models.ConversationModel;
import com.velrizo.models.FeedModel;

public class FeedManager {

    /**
     * A null or empty uid returns at once without calling httpCallback, so the caller hears
     * nothing back. Otherwise the uid and timeline are posted, with timeline sent as
     * "original_time".
     */
    public static void fetchConversation(String coversationUid, long timeline, HttpCallback httpCallback) {
        if (coversationUid == null || coversationUid.length() == 0) {
            return;
        }
        nativeGetConversation(coversationUid, timeline, httpCallback);
    }

    private static void nativeGetConversation(String ownerUid, long timeline, HttpCallback httpCallback) {
        ApiClient.post("/feeds/conversation", ApiClient.params("uid", ownerUid, "original_time", timeline), httpCallback);
    }

    /**
     * Both models are required here, since the feed is the anchor the server pages back from.
     * Unlike fetchConversation, a missing argument is reported through onFailure(null), so the
     * caller always gets a callback.
     */
    public static void fetchPreviousFeeds(ConversationModel conversationModel, final FeedModel feedModel, final HttpCallback httpCallback) {
        if (conversationModel == null || feedModel == null) {
            if (httpCallback != null) {
                httpCallback.onFailure(null);
            }
            return;
        }
        nativeGetPreviousFeeds(conversationModel.getNative(), feedModel.getNative(), httpCallback);
    }

    private static void nativeGetPreviousFeeds(long conversationModelNative, long fromFeedNative, HttpCallback httpCallback) {
        ApiClient.post("/feeds/previous", ApiClient.params("conversation_id", NativeHeap.getLong(conversationModelNative, "Id"), "from_feed_uid", ApiJson.feedUid(fromFeedNative)), httpCallback);
    }

    /**
     * The anchor feed is optional and a null one is sent as handle 0L. A null conversation returns
     * silently with no callback.
     */
    public static void fetchFollowingFeeds(final ConversationModel conversationModel, final FeedModel feedModel, final HttpCallback httpCallback) {
        if (conversationModel == null) {
            return;
        }

        long nativeFeedModel = 0L;
        if (feedModel != null) {
            nativeFeedModel = feedModel.getNative();
        }
        nativeGetFollowingFeeds(conversationModel.getNative(), nativeFeedModel, httpCallback);
    }

    private static void nativeGetFollowingFeeds(long conversationModelNative, long fromFeedNative, HttpCallback httpCallback) {
        ApiClient.post("/feeds/following", ApiClient.params("conversation_id", NativeHeap.getLong(conversationModelNative, "Id"), "from_feed_uid", ApiJson.feedUid(fromFeedNative)), httpCallback);
    }

    /**
     * toFeed and replyTo are optional and become 0L when null. currentFeedModel.refresh() runs
     * right after the post call returns, not from the callback. A missing conversation or current
     * feed is reported as onFailure(null).
     */
    public static void publishFeed(final ConversationModel conversationModel, final FeedModel currentFeedModel,
                                   FeedModel toFeed, FeedModel replyTo, final HttpCallback httpCallback) {
        if (conversationModel != null && currentFeedModel != null) {
            long nativeToFeed = 0L;
            if (toFeed != null) {
                nativeToFeed = toFeed.getNative();
            }

            long nativeReplyTo = 0L;
            if (replyTo != null) {
                nativeReplyTo = replyTo.getNative();
            }

            nativePublishFeed(conversationModel.getNative(), currentFeedModel.getNative(),
                    nativeToFeed, nativeReplyTo, httpCallback);
            currentFeedModel.refresh();
        } else {
            if (httpCallback != null) {
                httpCallback.onFailure(null);
            }
        }
    }

    /**
     * readFeed, rewardFeed, likeFeed and unlikeFeed do no null checks, so a null model throws
     * NullPointerException from getNative() before any request is made.
     */
    public static void readFeed(ConversationModel conversationModel, FeedModel feedModel, HttpCallback httpCallback) {
        nativeReadFeed(conversationModel.getNative(), feedModel.getNative(), httpCallback);
    }

    public static void rewardFeed(ConversationModel conversationModel, FeedModel feedModel, int score, HttpCallback httpCallback) {
        nativeRewardFeed(conversationModel.getNative(), feedModel.getNative(), score, httpCallback);
    }

    public static void likeFeed(ConversationModel conversationModel, FeedModel feedModel, HttpCallback httpCallback) {
        nativeLikeFeed(conversationModel.getNative(), feedModel.getNative(), httpCallback);
    }

    public static void unlikeFeed(ConversationModel conversationModel, FeedModel feedModel, HttpCallback httpCallback) {
        nativeUnlikeFeed(conversationModel.getNative(), feedModel.getNative(), httpCallback);
    }

    /**
     * If the conversation or feed is null, nothing is posted and httpCallback is never invoked.
     * toFeed is optional and is sent as 0L when absent.
     */
    public static void editFeed(ConversationModel conversationModel, FeedModel feedModel, FeedModel toFeed, HttpCallback httpCallback) {
        if (conversationModel != null && feedModel != null) {
            long nativeToFeed = 0L;
            if (toFeed != null) {
                nativeToFeed = toFeed.getNative();
            }
            nativeEditFeed(conversationModel.getNative(), feedModel.getNative(), nativeToFeed, httpCallback);
        }
    }

    /**
     * 在Conversation数据结构中预留位置，返回是否成功占位。
     * @param coversationModel 目标Coversation对象
     * @param currentFeedModel 待预留位置Feed
     * @param toFeed 位于待预留位置Feed的父Feed对象，可以为null
     */
    public static boolean reserveFeed(ConversationModel coversationModel, FeedModel currentFeedModel, FeedModel toFeed) {
        // Returns false without touching the store, in the same way a failed reservation does.
        if (coversationModel == null || currentFeedModel == null) {
            return false;
        }

        long nativeToFeed = 0L;
        if (toFeed != null) {
            nativeToFeed = toFeed.getNative();
        }
        boolean result = nativeReserveFeed(coversationModel.getNative(), currentFeedModel.getNative(), nativeToFeed);
        // The model is refreshed only after a successful reservation, so on failure it keeps its
        // previous state.
        if (result) {
            currentFeedModel.refresh();
        }
        return result;
    }

    /**
     * Sends the full serialised feed under "feed", while the target and reply feeds are sent only
     * as uids.
     */
    private static void nativePublishFeed(long conversationModelNative, long FeedModelNative, long toFeedNative, long replyToNative, HttpCallback httpCallback) {
        ApiClient.post("/feeds/publish", ApiClient.params("conversation_id", NativeHeap.getLong(conversationModelNative, "Id"), "feed", ApiJson.feed(FeedModelNative), "to_feed", ApiJson.feedUid(toFeedNative), "reply_to", ApiJson.feedUid(replyToNative)), httpCallback);
    }
    private static void nativeReadFeed(long conversationModelNative, long FeedModelNative, HttpCallback httpCallback) {
        ApiClient.post("/feeds/read", ApiClient.params("conversation_id", NativeHeap.getLong(conversationModelNative, "Id"), "feed_uid", ApiJson.feedUid(FeedModelNative)), httpCallback);
    }
    private static void nativeRewardFeed(long conversationModelNative, long FeedModelNative, int score, HttpCallback httpCallback) {
        // The score parameter is sent under the key "cents".
        ApiClient.post("/feeds/reward", ApiClient.params("conversation_id", NativeHeap.getLong(conversationModelNative, "Id"), "feed_uid", ApiJson.feedUid(FeedModelNative), "cents", score), httpCallback);
    }
    private static void nativeLikeFeed(long conversationModelNative, long FeedModelNative, HttpCallback httpCallback) {
        ApiClient.post("/feeds/like", ApiClient.params("conversation_id", NativeHeap.getLong(conversationModelNative, "Id"), "feed_uid", ApiJson.feedUid(FeedModelNative)), httpCallback);
    }
    private static void nativeUnlikeFeed(long conversationModelNative, long FeedModelNative, HttpCallback httpCallback) {
        ApiClient.post("/feeds/unlike", ApiClient.params("conversation_id", NativeHeap.getLong(conversationModelNative, "Id"), "feed_uid", ApiJson.feedUid(FeedModelNative)), httpCallback);
    }
    /**
     * The third handle is named fromFeed here, but it carries the value passed as toFeed and is
     * sent as "to_feed".
     */
    private static void nativeEditFeed(long coversationModelNative, long FeedModelNative, long fromFeedModelNative, HttpCallback httpCallback) {
        ApiClient.post("/feeds/edit", ApiClient.params("conversation_id", NativeHeap.getLong(coversationModelNative, "Id"), "feed", ApiJson.feed(FeedModelNative), "to_feed", ApiJson.feedUid(fromFeedModelNative)), httpCallback);
    }
    /**
     * The only synchronous operation in this class: the result comes straight from CoreStore, with
     * no HTTP request.
     */
    private static boolean nativeReserveFeed(long enversationModelNative, long FeedModelNative, long fromFeedModelNative) {
        return CoreStore.reserveFeed(enversationModelNative, FeedModelNative, fromFeedModelNative);
    }
}
