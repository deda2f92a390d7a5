package com.velrizo.message;

import com.velrizo.db.CoreStore;
import android.support.annotation.MainThread;

import com.velrizo.base.CppObject;
import com.velrizo.db.NativeHeap;
import com.velrizo.http.ApiClient;
import com.velrizo.http.HttpCallback;
import com.velrizo.sync.SyncManager;
import com.velrizo.models.CalendarChannelMessageModel;
import com.velrizo.models.ContactGroupMessageModel;
import com.velrizo.models.EventMessage;
import com.velrizo.models.MessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * An enum with one constant, so the whole app shares one instance and holds no per-instance state.
 */
public enum  MessageManager {
    INSTANCE;
    private static final String TAG = "MessageManager";

    public static MessageManager getInstance()
    {
        return INSTANCE;
    }

    public static final int DEFAULT_LIMIT = 10;

    /**
     * Each helper below forwards to one CoreStore query or to a SyncManager-plus-ApiClient pair;
     * the public methods call only these.
     */
    private static long nativeGetLastFriendMessage() {
        return CoreStore.lastFriendMessage();
    }
    private static long nativeGetUnreadMessagesCount() {
        return CoreStore.unreadMessages();
    }
    private static long nativeGetUnreadFriendMessagesCount() {
        return CoreStore.unreadFriendMessages();
    }
    private static long nativeGetUnreadCalendarMessagesCount() {
        return CoreStore.unreadCalendarMessages();
    }
    private static long nativeGetUnreadDiscussMessagesCount() {
        return CoreStore.unreadDiscussMessages();
    }
    private static long[] nativeGetFriendMessages() {
        return CoreStore.friendMessages();
    }
    private static long[] nativeGetCalendarMessages() {
        return CoreStore.calendarMessages();
    }
    private static long[] nativeGetEventDiscussMessages() {
        return CoreStore.eventDiscussMessages();
    }
    /**
     * messageId here is a native handle used as the paging anchor (0 when there is none), not a
     * message id.
     */
    private static long[] nativeGetTentativeMessages(long messageId, int limit) {
        return CoreStore.tentativeMessages(messageId, limit);
    }
    private static long[] nativeGetDiscussMessages() {
        return CoreStore.discussMessages();
    }
    private static long[] nativeGetNotificationMessages(long unreadNotificationLastId) {
        return CoreStore.notificationMessages(unreadNotificationLastId);
    }
    private static long nativeGetLastNotificationMessage() {
        return CoreStore.lastNotificationMessage();
    }
    private static long nativeGetLastTentativeMessage() {
        return CoreStore.lastTentativeMessage();
    }
    private static long nativeGetLastAssistantMessage() {
        return CoreStore.lastAssistantMessage();
    }
    private static long nativeGetLastCalendarChannelMessage() {
        return CoreStore.lastCalendarChannelMessage();
    }
    private static long nativeGetLastActDiscussMessage() {
        return CoreStore.lastActDiscussMessage();
    }
    private static long[] nativeGetNewActDiscussMessages(long actId) {
        return CoreStore.newActDiscussMessages(actId);
    }
    private static long[] nativeGetCalendarChannelMessages(long maxNotificationId) {
        return CoreStore.calendarChannelMessages(maxNotificationId);
    }
    private static long[] nativeGetActDiscussMessages(long actId, int limit) {
        return CoreStore.actDiscussMessages(actId, limit);
    }
    /**
     * The local status is written before the request is sent, so it changes whatever the server
     * replies.
     */
    private static void nativeMarkMessageProcessedWithMessageID(long id, HttpCallback callback) {
        nativeMarkMessageProcessedWithMessageID(id);
        ApiClient.post("/messages/processed", ApiClient.params("id", id), callback);
    }
    private static void nativeMarkMessageProcessedWithMessageID(long id) {
        // Local-only variant: stores status value 2 for the message and sends no request.
        CoreStore.setMessageStatus(id, 2);
    }
    private static void nativeMarkFriendMessagesRead(HttpCallback callback) {
        // Each mark-read helper updates SyncManager under a kind string and then posts that same
        // kind to /messages/read.
        SyncManager.markMessagesRead("friend", null);
        ApiClient.post("/messages/read", ApiClient.params("kind", "friend"), callback);
    }
    private static void nativeMarkDiscussMessageRead(String objectId, long maxMessageId, HttpCallback callback) {
        SyncManager.markMessagesRead("discuss", objectId);
        // Discuss reads also send the object id and an upper message id as max_id.
        ApiClient.post("/messages/read", ApiClient.params("kind", "discuss", "object_id", objectId, "max_id", maxMessageId), callback);
    }
    private static void nativeDeleteMessage(long messageId, HttpCallback callback) {
        // The Java side hands the message handle, not its id.
        long id = NativeHeap.getLong(messageId, "Id");
        // The local delete is recorded before the server request is made.
        SyncManager.markMessageDeleted(id);
        ApiClient.post("/messages/delete", ApiClient.params("id", id), callback);
    }
    /**
     * Returns int, unlike the other unread counters, which return long.
     */
    private static int nativeGetUnreadAssistantMessagesCount() {
        return CoreStore.unreadAssistantMessages();
    }
    private static void nativeDeleteAssistantMessage(String assistantApplyId, long messageId) {
        // Changes only the local store; no request is posted.
        CoreStore.deleteAssistantMessage(assistantApplyId, messageId);
    }
    private static void nativeMarkNotificationMessageRead(HttpCallback callback) {
        SyncManager.markMessagesRead("notification", null);
        ApiClient.post("/messages/read", ApiClient.params("kind", "notification"), callback);
    }
    private static long nativeGetMessageWithId(long id) {
        return CoreStore.messageWithId(id);
    }
    private static long nativeGetFriendApplyMessage(long friendId) {
        return CoreStore.friendApplyMessage(friendId);
    }
    private static long[] nativeGetContactGroupMessages(long messageId) {
        return CoreStore.contactGroupMessages(messageId);
    }
    private static long nativeGetLastContactGroupMessage() {
        return CoreStore.lastContactGroupMessage();
    }
    private static void nativeMarkAssistantMessageRead(HttpCallback callback) {
        SyncManager.markMessagesRead("assistant", null);
        ApiClient.post("/messages/read", ApiClient.params("kind", "assistant"), callback);
    }

    public long getUnreadCalendarMessagesCount()
    {
        return  nativeGetUnreadCalendarMessagesCount();
    }

    public long getUnreadDiscussMessagesCount()
    {
        return  nativeGetUnreadDiscussMessagesCount();
    }

    public long getUnreadFriendMessagesCount()
    {
        return nativeGetUnreadFriendMessagesCount();
    }

    // 获取所有日历消息
    public List<EventMessage> getCalendarMessages()
    {
        List<EventMessage> resultArray = new ArrayList<>();
        // Each handle is wrapped, added to the result, and then freeNative is called on the
        // wrapper; the same three steps recur in the other list getters.
        long[] calendarMessages = nativeGetCalendarMessages();
        for (int i = 0; i < calendarMessages.length; i++)
        {
            EventMessage calendarMessage = new EventMessage(calendarMessages[i]);
            resultArray.add(calendarMessage);
            calendarMessage.freeNative();
        }
        return resultArray;
    }

    // 只获取存在活跃状态的日历消息
    public List<EventMessage> getActiveCalendarMessages()
    {
        // Filters the full calendar list; an empty result is returned as the same list instance
        // rather than a copy.
        List<EventMessage> result = getCalendarMessages();
        if(null == result || result.isEmpty())
        {
            return result;
        }
        List<EventMessage> activeCalendarMessages = new ArrayList<>();
        for (EventMessage calendarMessage : result)
        {
            // Only message types 0, 2 and 3 are kept; every other type is dropped.
            switch (calendarMessage.getMessageType()){
                case 0:
                case 2:
                case 3:
                    activeCalendarMessages.add(calendarMessage);
                    break;
            }
        }
        return activeCalendarMessages;
    }

    public List<EventMessage> getTentativeMessages(EventMessage cfMessage, int limit)
    {
        // Pages by native handle: a null anchor becomes 0, otherwise the anchor message's native
        // pointer marks where fetching starts.
        long messageOffset = null == cfMessage ? 0L: cfMessage.getNative();
        List<EventMessage> fetchedCFMessages = new ArrayList<>();
        long[] cfMessages = nativeGetTentativeMessages(messageOffset, limit);
        for (int i = 0; i < cfMessages.length; i++)
        {
            EventMessage cfObject = new EventMessage(cfMessages[i]);
            fetchedCFMessages.add(cfObject);
            cfObject.freeNative();
        }
        // freeNative is called on the caller's anchor message too, so its native state must not be
        // relied on after this call.
        if(null != cfMessage)
        {
            cfMessage.freeNative();
        }
        return fetchedCFMessages;
    }

    public List<EventMessage> getEventDiscussMessages()
    {
        List<EventMessage> fetchedCFMessages = new ArrayList<>();
        long[] cfMessages = nativeGetEventDiscussMessages();
        for (int i = 0; i < cfMessages.length; i++)
        {
            EventMessage cfObject = new EventMessage(cfMessages[i]);
            fetchedCFMessages.add(cfObject);
            cfObject.freeNative();
        }
        return fetchedCFMessages;
    }

    public MessageEntity getLastFriendMessage()
    {
        long lastFriendMessageCpp = nativeGetLastFriendMessage();
        // Any validity check on the handle is left to MessageEntity.fromNativePointer.
        return MessageEntity.fromNativePointer(lastFriendMessageCpp);
    }

    public EventMessage getLastTentativeMessage()
    {
        long lastCalendarMessageCpp = nativeGetLastTentativeMessage();
        // The handle goes straight to EventMessage.getInstance with no validity check here; the
        // other getLast EventMessage getters do the same.
        return EventMessage.getInstance(lastCalendarMessageCpp);
    }

    /**
     * getDiscussMessages 获取群聊消息
     */
    public List<EventMessage> getDiscussMessages()
    {
        List<EventMessage> fetchedCFMessages = new ArrayList<>();
        long[] cfMessages = nativeGetDiscussMessages();
        for (int i = 0; i < cfMessages.length; i++)
        {
            EventMessage cfObject = new EventMessage(cfMessages[i]);
            fetchedCFMessages.add(cfObject);
            cfObject.freeNative();
        }
        return fetchedCFMessages;
    }

    /**
     * getNotificationMessages 获取提醒消息
     */
    public List<EventMessage> getNotificationMessages(long lastMessageIDOffset)
    {
        List<EventMessage> fetchedCFMessages = new ArrayList<>();
        long[] cfMessages = nativeGetNotificationMessages(lastMessageIDOffset);
        for (int i = 0; i < cfMessages.length; i++)
        {
            EventMessage cfObject = new EventMessage(cfMessages[i]);
            fetchedCFMessages.add(cfObject);
            cfObject.freeNative();
        }
        return fetchedCFMessages;
    }


    public EventMessage getLastNotificationMessage()
    {
        long lastCalendarMessageCpp = nativeGetLastNotificationMessage();
        return EventMessage.getInstance(lastCalendarMessageCpp);
    }

    public List<MessageEntity> getFriendMessages()
    {
        List<MessageEntity> fetchedFriendMessages = new ArrayList<>();
        long[] friendMessages = nativeGetFriendMessages();
        for (int i = 0; i < friendMessages.length; i++)
        {
            MessageEntity messageModel = new MessageEntity(friendMessages[i]);
            fetchedFriendMessages.add(messageModel);
            messageModel.freeNative();
        }
        return fetchedFriendMessages;
    }

    public MessageEntity getFriendApplyMessage(long objectId)
    {
        long friendMessageModel = nativeGetFriendApplyMessage(objectId);
        // A non-positive handle means no matching message and yields null.
        if(friendMessageModel > 0)
        {
            return new MessageEntity(friendMessageModel);
        }
        return null;
    }

    public void markFriendMessagesRead(HttpCallback callback)
    {
        nativeMarkFriendMessagesRead(callback);
    }

    private void markDiscussMessageRead(String objectID, long indexAt, HttpCallback callback)
    {
        nativeMarkDiscussMessageRead(objectID, indexAt, callback);
    }

    @MainThread
    public void markDiscussMessageRead(String objectID, HttpCallback callback)
    {
        // Public form that always passes 0 as max_id.
        markDiscussMessageRead(objectID, 0, callback);
    }

    public void markNotificationMessageRead(HttpCallback callback)
    {
        nativeMarkNotificationMessageRead(callback);
    }

    public void markMessageProcessed(long messageId, HttpCallback callback)
    {
        nativeMarkMessageProcessedWithMessageID(messageId, callback);
    }

    public void markMessageProcessed(long messageId)
    {
        nativeMarkMessageProcessedWithMessageID(messageId);
    }

    public void deleteMessage(MessageEntity messageModel, HttpCallback callback)
    {
        // Passes the entity's native handle; nativeDeleteMessage looks the id up from it.
        nativeDeleteMessage(messageModel.getNative(), callback);
    }

    public MessageEntity getMessageWithId(long id)
    {
        long messageCpp = nativeGetMessageWithId(id);
        // Handles at or below 0 produce null; unlike the list getters, freeNative is not called on
        // the returned entity.
        if(messageCpp > 0)
        {
            return new MessageEntity(messageCpp);
        }
        return null;
    }

    public List<EventMessage> getActDiscussMessages(long messageIdOffset, int count)
    {
        List<EventMessage> fetchedCFMessages = new ArrayList<>();
        long[] messages = nativeGetActDiscussMessages(messageIdOffset, count);
        for (int i = 0; i < messages.length; i++)
        {
            EventMessage cfObject = new EventMessage(messages[i]);
            fetchedCFMessages.add(cfObject);
            cfObject.freeNative();
        }
        return fetchedCFMessages;
    }

    public List<CalendarChannelMessageModel> getCalendarChannelMessages(long maxNotificationId)
    {
        List<CalendarChannelMessageModel> messages = new ArrayList<>();
        long[] messagesJNI = nativeGetCalendarChannelMessages(maxNotificationId);
        // Handles failing CppObject.isPtrValid are skipped, so the list can be shorter than the
        // array; no freeNative is called on these models.
        for (long messageCpp : messagesJNI) {
            if (CppObject.isPtrValid(messageCpp)) {
                messages.add(new CalendarChannelMessageModel(messageCpp));
            }
        }
        return messages;
    }

    public List<EventMessage> getNewActDiscussMessages(long lastActMessageId)
    {
        List<EventMessage> fetchedCFMessages = new ArrayList<>();
        long[] messages = nativeGetNewActDiscussMessages(lastActMessageId);
        for (int i = 0; i < messages.length; i++)
        {
            EventMessage cfObject = new EventMessage(messages[i]);
            fetchedCFMessages.add(cfObject);
            cfObject.freeNative();
        }
        return fetchedCFMessages;
    }

    public EventMessage getLastActDiscussMessage()
    {
        long lastActMessageCpp = nativeGetLastActDiscussMessage();
        return EventMessage.getInstance(lastActMessageCpp);
    }

    public void deleteAssistantMessage(String assistantApplyId, long messageId)
    {
        nativeDeleteAssistantMessage(assistantApplyId, messageId);
    }

    public int getUnreadAssistantMessagesCount()
    {
        return nativeGetUnreadAssistantMessagesCount();
    }

    public EventMessage getLastAssistantMessage()
    {
        long messageCpp = nativeGetLastAssistantMessage();
        return EventMessage.getInstance(messageCpp);
    }

    public void markAssistantMessageRead(HttpCallback callback)
    {
        nativeMarkAssistantMessageRead(callback);
    }

    public List<ContactGroupMessageModel> getContactGroupMessages(long messageIDOffset)
    {
        List<ContactGroupMessageModel> messageModels = new ArrayList<>();
        long[] messagesCpp = nativeGetContactGroupMessages(messageIDOffset);
        for (int i = 0; i < messagesCpp.length; i++)
        {
            ContactGroupMessageModel messageModel = new ContactGroupMessageModel(messagesCpp[i]);
            messageModels.add(messageModel);
            messageModel.freeNative();
        }
        return messageModels;
    }

    public ContactGroupMessageModel getLastContactGroupMessage()
    {
        long lastContactGroupMessageCpp = nativeGetLastContactGroupMessage();
        // Non-positive handles produce null; contact group messages check with a sign test, while
        // channel messages use CppObject.isPtrValid.
        if(lastContactGroupMessageCpp <= 0)
        {
            return null;
        }
        return new ContactGroupMessageModel(lastContactGroupMessageCpp);
    }

    public CalendarChannelMessageModel getLastCalendarChannelMessage() {
        long lastCalendarChannelMessageCpp = nativeGetLastCalendarChannelMessage();
        // Invalid handles yield null.
        return CppObject.isPtrValid(lastCalendarChannelMessageCpp) ?
                new CalendarChannelMessageModel(lastCalendarChannelMessageCpp) : null;
    }

}
