/*
 * Shows a swipe-refreshable, paged list of notifications. Each page merges notification,
 * contact-group and calendar-channel messages, sorts them by version from newest to oldest, and
 * keeps at most ten. Each kept message becomes a FriendMessageItemViewModel whose click opens the
 * matching event, group or shared calendar. The view model and its loading task share a version
 * cursor and a load generation. Each task copies both when it is created, so a full reload makes
 * results from earlier tasks stale, and they are dropped.
 */
package com.velrizo.message.vm;

import android.support.annotation.WorkerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.velrizo.R;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.attendee.vm.abs.AbsMemberInfoViewModel;
import com.velrizo.base.IViewModel;
import com.velrizo.base.list.SwipeRefreshableListUI;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.recyclerview.PageLoadingListMultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.message.MessageManager;
import com.velrizo.message.vm.abs.AbsBasePageLoadingListViewModel;
import com.velrizo.message.widget.FriendMessageItemView;
import com.velrizo.models.CalendarChannelMessageModel;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.ContactGroupMessageModel;
import com.velrizo.models.EventMessage;
import com.velrizo.models.MessageEntity;
import com.velrizo.setting.activity.SharedCalendarDetailActivity;
import com.velrizo.setting.vm.GroupMemberInfoActivityVM;
import com.velrizo.setting.vm.SharedCalendarDetailActivityVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationListViewModel extends AbsBasePageLoadingListViewModel<SwipeRefreshableListUI>
        implements  FriendMessageItemViewModel.FriendMessageItemHandler {

    /**
     * Keeps markNotificationMessageRead(null) to at most one call per instance, however many items
     * expire.
     */
    private boolean allMarkedRead;

    //version of the last loaded message, used as paging cursor
    private long lastCursor;

    //incremented on every full reload, so pages started before it are dropped
    private int loadGeneration;

    public NotificationListViewModel() {
        // Set before the first load starts, so the end-of-list text is ready even if the first
        // page comes back empty.
        noMoreText = "已显示全部通知";

        // Loading starts in the constructor, before any UI is attached, which is why
        // onMessagesLoaded checks isUiAttached.
        loadInitialData();
    }

    protected void loadInitialData() {
        // Incremented before the task is created so the new task captures the new generation.
        // Tasks started earlier then see a mismatch and discard their results.
        loadGeneration++;
        // A full reload queries from cursor 0, not from wherever earlier paging had reached.
        lastCursor = 0;
        // Passing true makes the finished task clear the current items before adding the new page.
        GetMessageAsyncTask task = new GetMessageAsyncTask(true);
        task.execute();
    }

    @Override
    public void onApply(FriendMessageItemViewModel viewModel) {
        //do nothing
    }

    @Override
    public void onExpired(FriendMessageItemViewModel viewModel) {
        // The expired item is flagged as handled and released, and only the first expiry also
        // marks notification messages read.
        viewModel.setHandled(true);
        viewModel.release();

        if (!allMarkedRead) {
            allMarkedRead = true;
            MessageManager.getInstance().markNotificationMessageRead(null);
        }
    }

    @Override
    public TopBarViewModel createTopBarViewModel() {
        // Built once and cached in the inherited field, so later calls return the same top bar.
        if (topBarViewModel == null) {
            topBarViewModel = new TopBarViewModel();

            TopBarItemVM leftItem = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_gray, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListUi().getActivity2().finish();
                }
            });

            topBarViewModel.setLeftItem(leftItem);

            TopBarItemVM titleItem = new TopBarItemVM.TopBarTextItemVM(
                    ResUtils.getString(R.string.message_title_notification),
                    null
            );
            topBarViewModel.setTitleItem(titleItem);
        }

        return topBarViewModel;
    }

    @Override
    public void onResume() {
        //do nothing by default
    }

    @Override
    protected Map<Class, Class> createItemViewMap() {
        Map<Class, Class> map = new HashMap<>();
        // Only FriendMessageItemViewModel is mapped, which matches loadMessages, the only producer
        // of items here.
        map.put(FriendMessageItemViewModel.class, FriendMessageItemView.class);

        return map;
    }

    @Override
    protected void loadNextPage() {
        // The no-argument task appends rather than clears, and it captures the current lastCursor
        // and generation when it is created.
        new GetMessageAsyncTask().execute();
    }

    @WorkerThread
    private List<MessageEntity> queryMessages(long cursor) {
        List<MessageEntity> messages = new ArrayList<>();

        // 通知
        messages.addAll(MessageManager.getInstance().getNotificationMessages(cursor));
        // 群消息
        messages.addAll(MessageManager.getInstance().getContactGroupMessages(cursor));
        messages.addAll(MessageManager.getInstance().getCalendarChannelMessages(cursor));

        // order all messages by version descending
        Collections.sort(messages, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByTime((MessageEntity) lhs, (MessageEntity) rhs);
            }

            public int compareByTime(MessageEntity left, MessageEntity right) {
                long l = left.getVersion();
                long r = right.getVersion();
                // Higher versions sort first. Collections.sort is stable, so messages with equal
                // versions keep the order they were added in: notifications, then group messages,
                // then channel messages.
                return l > r ? -1 : (l < r ? 1 : 0);
            }
        });

        // With exactly 10 messages, subList(10, 10) is empty and the clear does nothing.
        if (messages.size() >= 10) {
            messages.subList(10, messages.size()).clear();
        }

        return messages;
    }

    @Override
    public boolean isSwipeRefreshEnabled() {
        return true;
    }

    @Override
    public SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter's loading state is reset before the reload so that paging can run
                // again after an earlier page marked the end.
                PageLoadingListMultiTypeAdapter adapter = (PageLoadingListMultiTypeAdapter) getAdapter();
                adapter.resetLoadingState();
                loadInitialData();
            }
        };
    }

    private class GetMessageAsyncTask extends DBAsyncTask {
        private boolean clearBeforeShow;
        /**
         * These initializers run when the task is constructed on the calling thread, so each task
         * works from a snapshot of the cursor and generation, not live values.
         */
        private final long cursor = lastCursor;
        private final int generation = loadGeneration;
        /**
         * Starts equal to the snapshot cursor, so a task that loads nothing leaves lastCursor
         * where it was.
         */
        private long nextCursor = cursor;

        public GetMessageAsyncTask() {
            this(false);
        }

        public GetMessageAsyncTask(boolean clearBeforeShow) {
            super();
            this.clearBeforeShow = clearBeforeShow;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The background half only builds view models. Shared list state is changed only in
            // onMessagesLoaded.
            return loadMessages(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The unchecked cast holds because loadMessages always returns a List<IViewModel>.
            onMessagesLoaded((List<IViewModel>) result);
        }

        protected List<IViewModel> loadMessages(Object... params) {
            List<IViewModel> friendMessages = new ArrayList<IViewModel>();

            List<MessageEntity> notificationMessages = queryMessages(cursor);
            // nextCursor becomes the oldest kept version; e.g. a kept page ending at version 2 sets it
            // to 2. An empty result leaves the cursor unchanged.
            if(!notificationMessages.isEmpty()){
                nextCursor = notificationMessages.get(notificationMessages.size() - 1).getVersion();
                for (final MessageEntity message : notificationMessages) {
                    // Stays null for any message type not handled below, and such messages are
                    // skipped when the list is built.
                    FriendMessageItemViewModel msgViewModel = null;
                    if (message instanceof EventMessage) {
                        final EventMessage eventMessage = (EventMessage) message;

                        // The fifth argument is true for any non-zero message status.
                        msgViewModel = new FriendMessageItemViewModel(
                                message.getSenderAvatar(),
                                message.getSenderName(),
                                "加入了日程: " + eventMessage.getEventTitle(),
                                FriendMessageItemViewModel.ButtonType.NONE,
                                message.getStatus() != 0,
                                message,
                                NotificationListViewModel.this
                        );
                        // Looks up the event by uid and original start time on each click, and
                        // does nothing when the event is not found locally.
                        msgViewModel.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CalendarEventModel model = CalendarManager.getInstance().getEventByKey(eventMessage.getEventUid(),eventMessage.getEventOriginalTime());
                                if(model != null){
                                    DetailActivity.start(getHostActivity(),model, CalendarInstance.fromEventModel(model));
                                }
                            }
                        });
                    } else if (message instanceof ContactGroupMessageModel) {
                        final ContactGroupMessageModel groupMessage = (ContactGroupMessageModel) message;

                        msgViewModel = new FriendMessageItemViewModel(
                                message.getSenderAvatar(),
                                message.getSenderName(),
                                FeedMessageItemViewModel.groupMessageText(
                                        (ContactGroupMessageModel) message,
                                        FeedMessageItemViewModel.Type.GROUP_MESSAGE
                                ),
                                FriendMessageItemViewModel.ButtonType.NONE,
                                message.getStatus() != 0,
                                message,
                                NotificationListViewModel.this
                        );
                        msgViewModel.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens member info for the group id, with null as the second
                                // start argument.
                                AbsMemberInfoViewModel infoModel = GroupMemberInfoActivityVM.createForId(groupMessage.getGroupId());
                                MemberInfoActivity.start(getHostActivity(), null, infoModel);
                            }
                        });
                    } else if (message instanceof CalendarChannelMessageModel) {
                        final CalendarChannelMessageModel channelMessage = (CalendarChannelMessageModel) message;

                        msgViewModel = new FriendMessageItemViewModel(
                                message.getSenderAvatar(),
                                message.getSenderName(),
                                FeedMessageItemViewModel.calendarMessageText(
                                        (CalendarChannelMessageModel) message,
                                        FeedMessageItemViewModel.Type.CALENDAR_MESSAGE
                                ),
                                FriendMessageItemViewModel.ButtonType.NONE,
                                message.getStatus() != 0,
                                message,
                                NotificationListViewModel.this
                        );
                        msgViewModel.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The channel is looked up by calendar id at click time, and a
                                // missing channel makes the click do nothing.
                                CalendarChannelModel channel = CalendarHolder.findChannel(channelMessage.getCalendarId());
                                if (channel != null) {
                                    SharedCalendarDetailActivityVM model = new SharedCalendarDetailActivityVM(channel);
                                    SharedCalendarDetailActivity.start(getHostActivity(), model);
                                }
                            }
                        });
                    }

                    if (msgViewModel != null) {
                        friendMessages.add(msgViewModel);
                    }
                }
            }
            return friendMessages;
        }

        protected void onMessagesLoaded(List<IViewModel> items) {
            // The superclass post-execute step and resetPaging run before the generation check, so
            // even a stale task clears the paging state.
            super.onPostExecute(items);
            resetPaging();
            // For example, a next-page task created in generation 1 finishes after a swipe refresh
            // has set generation 2; it returns here without moving the cursor or touching the
            // items.
            if (generation != loadGeneration) {
                return;
            }
            lastCursor = nextCursor;

            // An empty page marks the end of data without clearing, so a refresh that loads
            // nothing leaves the earlier items on screen.
            if (items.isEmpty()) {
                markNoMoreData();
            } else {
                if (clearBeforeShow) {
                    // The count is read before clearing so the adapter can be told how many rows
                    // were removed. It is notified only when a UI is attached.
                    int count = NotificationListViewModel.this.items.size();
                    NotificationListViewModel.this.items.clear();
                    if (NotificationListViewModel.this.isUiAttached()) {
                        ((PageLoadingListMultiTypeAdapter) getAdapter()).notifyItemRangeRemoved(0, count);
                    }
                }
                addItems(items);
            }
            // Only results from the current generation get here, so only they update the refresh
            // indicator.
            if (isUiAttached()) {
                getListUi().updateRefreshing();
            }
        }
    }
}
