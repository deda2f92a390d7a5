/*
 * Turns the app's stored messages into one snapshot for the message list and hands it to a
 * MessagesFragmentViewModel. reloadMessages runs a GetMessageAsyncTask whose background step reads
 * every source from MessageManager and packs the results into a MessageData. It then stores that
 * snapshot, asks the conflict helper about its calendar messages, and only in that helper's
 * callback applies the snapshot to the view model. Local broadcasts for message, discussion and
 * feed-read changes call reloadMessages, while logout pushes an empty snapshot instead. The
 * register methods pair with unregisterReceivers, and all of them share one LocalBroadcastManager.
 */
package com.velrizo.message.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.velrizo.account.AccountManager;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.message.MessageManager;
import com.velrizo.message.vm.MessagesFragmentViewModel;
import com.velrizo.models.CalendarChannelMessageModel;
import com.velrizo.models.ContactGroupMessageModel;
import com.velrizo.models.EventMessage;
import com.velrizo.models.MessageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageModel {
    private static final String TAG = "xs[MessageModel]";
    /**
     * Only the message-changed receiver reads this flag, and it is set from outside through
     * setLoading. While it is true, MessageChangedNotification broadcasts start no reload, and
     * this class does not retry them later.
     */
    private boolean loading;
    private MessagesFragmentViewModel viewModel;
    /**
     * Holds the most recent snapshot. Each finished reload replaces it, and the logout receiver
     * leaves it as it is.
     */
    MessageData messageData;
    /**
     * Bound to the application context, so the registrations below do not depend on any Activity's
     * lifetime.
     */
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext());
    private int loadIndex;
    private BroadcastReceiver messageChangedReceiver;
    private BroadcastReceiver discussChangedReceiver;
    private BroadcastReceiver feedReadReceiver;
    private CalendarMessageConflictionQueryHelper conflictQueryHelper;
    private BroadcastReceiver logoutReceiver;


    public MessageModel(MessagesFragmentViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Each register method keeps only its newest receiver in a field, so call each one at most
     * once before unregisterReceivers; a second call would leave the earlier receiver registered
     * and no longer reachable.
     */
    public void registerLogoutReceiver() {
        final IntentFilter filter = new IntentFilter("com.velrizo.action.logout");
        logoutReceiver = new BufferBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                // The empty snapshot is built on the receiving thread, and only the view model
                // call is posted to the main thread. The messageData field keeps the last loaded
                // snapshot until the next reload.
                final MessageData data = MessageData.empty();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        getViewModel().applyMessageData(data);
                    }
                });
            }
        };
        broadcastManager.registerReceiver(logoutReceiver, filter);
    }

    public void registerMessageChangedReceiver() {
        final IntentFilter messageFilter = new IntentFilter("MessageChangedNotification");
        messageChangedReceiver = new BufferBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                // A change that arrives while loading is true is dropped, so the change that
                // triggers the reload has to come after setLoading(false).
                if (!getLoading()) {
                    reloadMessages();
                }
            }
        };
        broadcastManager.registerReceiver(messageChangedReceiver, messageFilter);
    }

    public void registerDiscussChangedReceiver() {
        final IntentFilter discussFilter = new IntentFilter("DiscussChangedNotification");
        discussChangedReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                // Unlike the message-changed receiver, this one reloads even while loading is
                // true.
                reloadMessages();
            }
        };
        broadcastManager.registerReceiver(discussChangedReceiver, discussFilter);
    }

    public void registerFeedReadReceiver() {
        final IntentFilter filter = new IntentFilter("FeedMessageReadNotification");
        // A plain BroadcastReceiver that overrides onReceive directly, so it reloads on every
        // feed-read broadcast.
        feedReadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadMessages();
            }
        };
        broadcastManager.registerReceiver(feedReadReceiver, filter);
    }

    /**
     * The null checks let this run when only some of the register methods were called. The
     * receiver fields are not cleared afterwards.
     */
    public void unregisterReceivers() {
        loadIndex = -1;
        // One try covers all four calls, so an IllegalArgumentException from one call skips the
        // unregister calls after it, and it is logged instead of thrown.
        try {
            if (discussChangedReceiver != null) {
                broadcastManager.unregisterReceiver(discussChangedReceiver);
            }
            if (messageChangedReceiver != null) {
                broadcastManager.unregisterReceiver(messageChangedReceiver);
            }
            if (feedReadReceiver != null) {
                broadcastManager.unregisterReceiver(feedReadReceiver);
            }
            if (logoutReceiver != null) {
                broadcastManager.unregisterReceiver(logoutReceiver);
            }
        } catch (IllegalArgumentException e) {
            CrashUtils.logExceptionWithMessage("取消广播时取消了未注册的广播", e);
        }
    }

    /**
     * Each call starts its own task, and no earlier task is cancelled. When reloads overlap, the
     * last task to finish decides which snapshot stays in the field.
     */
    public void reloadMessages() {
        new GetMessageAsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                onMessagesLoaded((MessageData) o);
            }

            protected void onMessagesLoaded(MessageData messageData) {
                AppDebugLog.logEvent("onPostExecute() called with: messageData = [" + messageData + "]");
                // The field is set before the conflict query so that the callback below can read
                // it.
                MessageModel.this.messageData = messageData;

                /**
                 * 更新日程推荐冲突信息
                 */
                getConflictQueryHelper().queryConflictions(MessageModel.this.messageData.getCalendarMessages(), new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the callback runs, not when the query starts, so
                        // if a later reload has already replaced it, the newer snapshot is the one
                        // applied.
                        getViewModel().applyMessageData(MessageModel.this.messageData);
                    }
                });
                AppDebugLog.logEvent("onPostExecute() called finished.");
                // The result is passed on to DBAsyncTask's own onPostExecute after the view model
                // work has been scheduled.
                super.onPostExecute(messageData);
            }
        }.execute();
    }

    /**
     * Subclasses only add onPostExecute. Whatever buildMessageData returns reaches onPostExecute
     * as an Object, and reloadMessages casts it back to MessageData.
     */
    abstract class GetMessageAsyncTask extends DBAsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return buildMessageData(params);
        }

        protected MessageData buildMessageData(Object... params) {
            AppDebugLog.logEvent("doInBackground() called start, with: params = [" + params + "]");
            // Every read below goes to the MessageManager singleton on the task's background
            // thread. Only the calendar list is wrapped later, and the other values go into the
            // snapshot as returned.
            List<EventMessage> calendarMessages = MessageManager.getInstance().getActiveCalendarMessages();
            EventMessage lastAssistantMessage = MessageManager.getInstance().getLastAssistantMessage();
            if (lastAssistantMessage != null) {
                // The unread assistant count is written onto the message object itself, so the
                // snapshot carries it without a separate field.
                lastAssistantMessage.setNewMessagesCount(MessageManager.getInstance().getUnreadAssistantMessagesCount());
            }
            // The three latest-notification candidates are filtered so that only those with the
            // highest version survive, and the others become null in the snapshot.
            LastNotificationMessageData data = new LastNotificationMessageData(MessageManager.getInstance().getLastNotificationMessage(),
                    MessageManager.getInstance().getLastContactGroupMessage(),
                    MessageManager.getInstance().getLastCalendarChannelMessage());

            MessageEntity friendMessage = MessageManager.getInstance().getLastFriendMessage();
            EventMessage lastTentativeMessage = MessageManager.getInstance().getLastTentativeMessage();
            EventMessage actUpdateMessage = MessageManager.getInstance().getLastActDiscussMessage();
            List<EventMessage> eventDiscussMessages = MessageManager.getInstance().getEventDiscussMessages();
            /**
             * 根据存储的版本号判断活动频道消息是否有新消息
             */
            if (actUpdateMessage != null) {
                // A stored version lower than the message's version marks the activity channel as
                // unread. For example, a stored 5 against a message version of 7 sets the count to
                // 1, and a stored 7 sets it to 0.
                long lastVersion = AccountManager.getLastActMessageVersion(ApplicationUtils.getAppContext());
                if (lastVersion < actUpdateMessage.getVersion()) {
                    actUpdateMessage.setNewMessagesCount(1);
                } else {
                    actUpdateMessage.setNewMessagesCount(0);
                }
            }
            List<CalendarMessageWrapper> calendarMessageWrappers = toCalendarMessageWrappers(calendarMessages);
            MessageData messageData = new MessageData(calendarMessageWrappers,
                    lastAssistantMessage,
                    data.getLastEventMessage(),
                    data.getLastContactGroupMessage(),
                    data.getLastCalendarChannelMessage(),
                    friendMessage,
                    lastTentativeMessage,
                    actUpdateMessage,
                    eventDiscussMessages);
            AppDebugLog.logEvent("doInBackground() called finished, with: " + "messageData = [" + messageData + "]");
            return messageData;
        }
    }

    /**
     * Wraps each message in order, so the wrapped list has the same order and size as the input. A
     * null list would throw NullPointerException in the loop.
     */
    private List<CalendarMessageWrapper> toCalendarMessageWrappers(List<EventMessage> messages) {
        List<CalendarMessageWrapper> messagesWithConflictInfo = new ArrayList<>();
        for (EventMessage message : messages) {
            messagesWithConflictInfo.add(new CalendarMessageWrapper(message));
        }
        return messagesWithConflictInfo;
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public MessagesFragmentViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(MessagesFragmentViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Created on first use and then reused by every later reload.
     */
    public CalendarMessageConflictionQueryHelper getConflictQueryHelper() {
        if (conflictQueryHelper == null) {
            conflictQueryHelper = new CalendarMessageConflictionQueryHelper();
        }
        return conflictQueryHelper;
    }

    /**
     * Compares the latest event, contact-group and calendar-channel messages by version and keeps
     * only the newest, so at most the messages sharing the top version stay visible.
     */
    private static class LastNotificationMessageData {
        private enum LastNotificationKey {
            KEY_LAST_EVENT_MESSAGE,
            KEY_LAST_CONTACT_GROUP_MESSAGE,
            KEY_LAST_CALENDAR_CHANNEL_MESSAGE,
        }

        /**
         * Sized to the number of keys, since the constructor stores exactly one entry per key.
         */
        private Map<LastNotificationKey, MessageEntity> lastMessages = new HashMap<>(LastNotificationKey.values().length);

        public LastNotificationMessageData(EventMessage eventMessage, ContactGroupMessageModel contactGroupMessage, CalendarChannelMessageModel calendarChannelMessage) {
            lastMessages.put(LastNotificationKey.KEY_LAST_EVENT_MESSAGE, eventMessage);
            lastMessages.put(LastNotificationKey.KEY_LAST_CONTACT_GROUP_MESSAGE, contactGroupMessage);
            lastMessages.put(LastNotificationKey.KEY_LAST_CALENDAR_CHANNEL_MESSAGE, calendarChannelMessage);

            keepLatestOnly(lastMessages);
        }

        /**
         * Example: with event at version 10, contact group at 12 and channel null, lastVersion
         * becomes 12, so event is set to null, the group stays and null stays null. When two
         * messages share the top version, both are kept. When all are null, lastVersion stays -1
         * and nothing changes.
         */
        private static void keepLatestOnly(Map<LastNotificationKey, MessageEntity> lastMessages) {
            long lastVersion = -1L;
            //求最新的版本号
            for (Map.Entry<LastNotificationKey, MessageEntity> entry : lastMessages.entrySet()) {
                lastVersion = entry.getValue() != null && entry.getValue().getVersion() > lastVersion ? entry.getValue().getVersion() : lastVersion;
            }
            //将不符合最新版本号的显示信息清空
            for (LastNotificationKey key : lastMessages.keySet()) {
                MessageEntity currEntity = lastMessages.get(key);
                if (currEntity != null && currEntity.getVersion() != lastVersion) {
                    lastMessages.put(key, null);
                }
            }
        }

        /**
         * These casts match the types the constructor stored under each key, and they return null
         * for entries that keepLatestOnly cleared.
         */
        public EventMessage getLastEventMessage() {
            return (EventMessage) lastMessages.get(LastNotificationKey.KEY_LAST_EVENT_MESSAGE);
        }

        public ContactGroupMessageModel getLastContactGroupMessage() {
            return (ContactGroupMessageModel) lastMessages.get(LastNotificationKey.KEY_LAST_CONTACT_GROUP_MESSAGE);
        }

        public CalendarChannelMessageModel getLastCalendarChannelMessage() {
            return (CalendarChannelMessageModel) lastMessages.get(LastNotificationKey.KEY_LAST_CALENDAR_CHANNEL_MESSAGE);
        }
    }

    /**
     * The snapshot handed to the view model. Any of the single-message fields may be null when
     * MessageManager had nothing, when keepLatestOnly cleared the value, or after logout.
     */
    public static class MessageData {
        private final List<CalendarMessageWrapper> calendarMessages;
        /**
         * Filled from the last assistant message, including the unread count set in
         * buildMessageData.
         */
        private final EventMessage unreadEventMessage;
        private final EventMessage lastEventMessage;
        private ContactGroupMessageModel lastContactGroupMessage;
        private CalendarChannelMessageModel lastCalendarChannelMessage;
        private MessageEntity friendMessage;
        private final EventMessage lastTentativeMessage;
        private final EventMessage lastActFeedMessage;
        private final List<EventMessage> eventMessages;

        public MessageData(List<CalendarMessageWrapper> messageWrappers,
                           EventMessage lastAssistantMessage,
                           EventMessage lastEventMessage,
                           ContactGroupMessageModel lastContactGroupMessage,
                           CalendarChannelMessageModel lastCalendarChannelMessage,
                           MessageEntity friendMessage,
                           EventMessage lastTentativeMessage,
                           EventMessage lastActFeedMessage,
                           List<EventMessage> eventDiscussMessages) {
            calendarMessages = messageWrappers;
            this.unreadEventMessage = lastAssistantMessage;
            this.lastEventMessage = lastEventMessage;
            this.lastContactGroupMessage = lastContactGroupMessage;
            this.lastCalendarChannelMessage = lastCalendarChannelMessage;
            this.friendMessage = friendMessage;
            this.lastTentativeMessage = lastTentativeMessage;
            this.lastActFeedMessage = lastActFeedMessage;
            this.eventMessages = eventDiscussMessages;
        }

        /**
         * Uses empty lists rather than null for both list fields, so code that iterates a
         * logged-out snapshot needs no null checks.
         */
        public static MessageData empty() {
            return new MessageData(new ArrayList<CalendarMessageWrapper>(),
                    null, null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    new ArrayList<EventMessage>());
        }

        public List<CalendarMessageWrapper> getCalendarMessages() {
            return calendarMessages;
        }

        public ContactGroupMessageModel getLastContactGroupMessage() {
            return lastContactGroupMessage;
        }

        public CalendarChannelMessageModel getLastCalendarChannelMessage() {
            return lastCalendarChannelMessage;
        }

        public EventMessage getLastEventMessage() {
            return lastEventMessage;
        }

        public EventMessage getUnreadEventMessage() {
            return unreadEventMessage;
        }

        public MessageEntity getFriendMessage() {
            return friendMessage;
        }

        public EventMessage getLastTentativeMessage() {
            return lastTentativeMessage;
        }

        public EventMessage getLastActFeedMessage() {
            return lastActFeedMessage;
        }

        public List<EventMessage> getEventMessages() {
            return eventMessages;
        }
    }
}
