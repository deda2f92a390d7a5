package com.velrizo.message.vm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.list.BaseListViewModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.contact.ContactRequest;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.main.MainActivity;
import com.velrizo.message.MessageManager;
import com.velrizo.message.fragment.MessagesFragment;
import com.velrizo.message.model.CalendarMessageWrapper;
import com.velrizo.message.model.MessageModel;
import com.velrizo.message.widget.ContentEmptyView;
import com.velrizo.message.widget.EventMessageItemView;
import com.velrizo.message.widget.FeedMessageItemView;
import com.velrizo.message.widget.FriendMessageItemView;
import com.velrizo.models.CalendarChannelMessageModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.ContactGroupMessageModel;
import com.velrizo.models.EventMessage;
import com.velrizo.models.MessageEntity;
import com.velrizo.setting.activity.AddFriendActivity;
import com.velrizo.setting.vm.AddFriendActivityViewModel;
import com.velrizo.sync.SyncManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragmentViewModel extends BaseListViewModel<MessagesFragment, RecyclerView.Adapter>
        implements  EventMessageItemViewModel.CalendarMessageItemHandler,
        FeedMessageItemViewModel.FeedMessageItemHandler,
        FriendMessageItemViewModel.FriendMessageItemHandler {

    private static final String TAG = "MessagesFragmentViewMod";

    private MessageModel messageModel = new MessageModel(this);
    private BroadcastReceiver messageChangedReceiver;
    private final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext());

    private boolean friendsMarked;
    private boolean active;
    private boolean reloadPending;
    private int unreadBadgeCount;
    private BroadcastReceiver discussChangedReceiver;
    private BroadcastReceiver feedReadReceiver;

    private MainActivity mainActivity;

    private Integer backgroundColor;

    @Override
    public void onResume() {
    }

    @Override
    public void release() {
        // Refreshes the fragment UI if one is attached and forwards to the main activity if one is
        // set. Every badge change in this class is followed by a call here.
        if (getListUi() != null) {
            getListUi().onUiRefresh();
        }

        if (getMainActivity() != null) {
            getMainActivity().release();
        }
    }

    public void bindToFragment() {
        if (getListUi() != null) {
            getListUi().bindViewModel(this);
        }
    }

    /**
     * Messages are loaded before the receivers are registered. onRelease unregisters the three
     * local receivers created by registerReceivers.
     */
    public MessagesFragmentViewModel() {
        loadInitialMessages();
        registerReceivers();
        registerModelReceivers();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        localBroadcastManager.unregisterReceiver(messageChangedReceiver);
        localBroadcastManager.unregisterReceiver(discussChangedReceiver);
        localBroadcastManager.unregisterReceiver(feedReadReceiver);
    }

    @Override
    public IView createView(Activity activity) {
        ContentEmptyView contentEmptyView = new ContentEmptyView(activity);
        contentEmptyView.bindViewModel(new ContentEmptyViewModel(ResUtils.getString(R.string.message_no_feed)));
        return contentEmptyView;
    }

    protected void loadInitialMessages() {
        getMessageModel().reloadMessages();
        bindToFragment();
    }

    private void registerReceivers() {
        registerMessageChangedReceiver();
        registerDiscussChangedReceiver();
        registerFeedReadReceiver();
    }

    protected void registerModelReceivers() {
        getMessageModel().registerMessageChangedReceiver();
        getMessageModel().registerDiscussChangedReceiver();
        getMessageModel().registerFeedReadReceiver();
        getMessageModel().registerLogoutReceiver();
    }

    @Override
    public TopBarViewModel createTopBarViewModel() {
        // Created lazily and reused on later calls.
        if (topBarViewModel == null) {
            topBarViewModel = createTopBarModel();
        }
        return topBarViewModel;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Becoming active triggers a reload. Going inactive resets the badge to 0 and refreshes at
     * once.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            reloadMessages();
        } else {
            setUnreadBadgeCount(0);
            release();
        }
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }

    public void setMessageModel(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    /**
     * Does nothing while inactive or while the model is loading. The badge sum is computed in the
     * task, and the UI is refreshed only after it.
     */
    public void reloadMessages() {
        if (active && !getMessageModel().getLoading()) {
            new DBAsyncTask<Object, Integer, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    reloadMessageBadgeValue();
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    release();
                }
            }.execute();
        }
    }

    public int getUnreadBadgeCount() {
        return unreadBadgeCount;
    }

    public void setUnreadBadgeCount(int unreadBadgeCount) {
        this.unreadBadgeCount = unreadBadgeCount;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onBadgeCountChanged(int deltaCount) {
        // The delta is added as is; nothing keeps the count from going below zero.
        setUnreadBadgeCount(getUnreadBadgeCount() + deltaCount);
        release();
    }

    /**
     * The loop runs through the last visible position, so that item is marked too. Positions index
     * items directly, including the divider at index 0 when present. The flag is set even when no
     * list UI is attached.
     */
    public void markVisibleFriendsHandled() {
        friendsMarked = true;
        if (getListUi() != null) {
            int start = getListUi().getFirstVisiblePosition();
            int end = getListUi().getLastVisiblePosition();
            for (int i = Math.max(start, 0); i <= end; i++) {
                IViewModel item = items.get(i);
                if (item instanceof FriendMessageItemViewModel) {
                    FriendMessageItemViewModel friendItem = (FriendMessageItemViewModel) item;
                    if (!friendItem.isHandled()) {
                        friendItem.setHandled(true);
                    }
                }
            }
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Activity activity) {
        // Built once; later calls return the same adapter, which was given the items field.
        if (adapter == null) {
            HashMap multiTypeMap = createMultiTypeMap();
            adapter = new MultiTypeAdapter<>(getMainActivity(), items, multiTypeMap);
        }
        return adapter;
    }

    public void applyMessageData(MessageModel.MessageData data) {
        Log.i(TAG, "onDataReceived: start");
        List<CalendarMessageWrapper> nonTentativeCalendarMessageWrappers = data.getCalendarMessages();
        EventMessage lastEnterEvent = data.getLastEventMessage();
        EventMessage unreadIaEvent = data.getUnreadEventMessage();

        ContactGroupMessageModel contactGroupMessage = data.getLastContactGroupMessage();
        CalendarChannelMessageModel calendarChannelMessage = data.getLastCalendarChannelMessage();
        MessageEntity friendMessages = data.getFriendMessage();
        EventMessage processFeedTentativeEvent = data.getLastTentativeMessage();
        EventMessage lastActFeed = data.getLastActFeedMessage();
        List<EventMessage> eventMessages = data.getEventMessages();
        AppDebugLog.logEvent("onDataReceived() called with: nonTentativeCalendarMessageWrappers.size() = [" + nonTentativeCalendarMessageWrappers.size() + "],friendMessages = [" + friendMessages + "], ");

        // With nothing to show, the list is cleared and decorations are refreshed, which also
        // drops the divider.
        if (nonTentativeCalendarMessageWrappers.isEmpty() && friendMessages == null && contactGroupMessage == null
                && calendarChannelMessage == null && lastEnterEvent == null && processFeedTentativeEvent == null && lastActFeed == null
                && eventMessages.isEmpty() && unreadIaEvent == null) {
            items.clear();
            refreshDecorations();
            bindToFragment();
        } else {
            // Items are rebuilt from scratch in display order: event groups first, then the feeds
            // in the numbered order below. refreshDecorations adds the divider at index 0
            // afterwards.
            items.clear();
            addEventItems(nonTentativeCalendarMessageWrappers);

            // A JSONException stops at the failing feed. Feeds already added stay, and the
            // remaining feeds are skipped.
            try {
                //1. 未读的I+A
                FeedMessageItemViewModel iaFeed = FeedMessageItemViewModel.createEventItem(unreadIaEvent, FeedMessageItemViewModel.Type.IA, this);
                if (iaFeed != null) {
                    items.add(iaFeed);
                }
                //2. 最近进出场Feed
                FeedMessageItemViewModel lastEnterEventFeed = FeedMessageItemViewModel.createEventItem(lastEnterEvent, FeedMessageItemViewModel.Type.LAST_ENTER_EVENT, null);
                if (lastEnterEventFeed != null) {
                    items.add(lastEnterEventFeed);
                }
                //3. 群消息
                FeedMessageItemViewModel groupFeed = FeedMessageItemViewModel.createGroupItem(contactGroupMessage, FeedMessageItemViewModel.Type.LAST_GROUP_MESSAGE);
                if (groupFeed != null) {
                    items.add(groupFeed);
                }
                //4. 日历频道消息
                FeedMessageItemViewModel calendarFeed = FeedMessageItemViewModel.createCalendarItem(calendarChannelMessage, FeedMessageItemViewModel.Type.LAST_CALENDAR_MESSAGE);
                if (calendarFeed != null) {
                    items.add(calendarFeed);
                }
                //5. 好友消息
                if (friendMessages != null) {
                    // The unread count comes from MessageManager as a long and is narrowed to int.
                    FeedMessageItemViewModel friendFeed = new FeedMessageItemViewModel(FeedMessageItemViewModel.Type.LAST_FRIEND,
                            ResUtils.getString(R.string.friend),
                            describeFriend(friendMessages),
                            (int) MessageManager.getInstance().getUnreadFriendMessagesCount(),
                            false,
                            null,
                            null);
                    items.add(friendFeed);
                }
                //6. 有缺席活动的Feed
                FeedMessageItemViewModel nextEventFeed = FeedMessageItemViewModel.createEventItem(processFeedTentativeEvent, FeedMessageItemViewModel.Type.LAST_TENTATIVE, null);
                if (nextEventFeed != null) {
                    items.add(nextEventFeed);
                }
                //7. 活动邀请Feed
                FeedMessageItemViewModel actFeed = FeedMessageItemViewModel.createEventItem(lastActFeed, FeedMessageItemViewModel.Type.LAST_ACT_FEED, null);
                if (actFeed != null) {
                    items.add(actFeed);
                }
                //8. 普通活动变更Feed
                for (EventMessage message : eventMessages) {
                    //创建FeedMessageItemViewModel
                    FeedMessageItemViewModel changeFeed = FeedMessageItemViewModel.createEventItem(message, message.isLocalSource() ? FeedMessageItemViewModel.Type.ACT_FEED : FeedMessageItemViewModel.Type.EVENT_FEED, this);
                    if (changeFeed != null) {
                        items.add(changeFeed);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "解析FeedMessageData错误", e);
            }
            refreshDecorations();
            bindToFragment();
        }
    }

    public void addEventItems(List<CalendarMessageWrapper> eventWrappers) {
        sortWrappersByTime(eventWrappers);
        // Collections.sort is stable, so this second pass only lifts type 0 messages to the front
        // and keeps the newest-first order from the time sort inside each part. Swapping the two
        // calls would lose that order.
        sortWrappersByType(eventWrappers);

        List<List<CalendarMessageWrapper>> lists = groupWrappers(eventWrappers);
        for (List<CalendarMessageWrapper> list : lists) {
            EventMessageItemViewModel eventModel = EventMessageItemViewModel.create(list, this);
            items.add(eventModel);
        }
    }

    private void registerMessageChangedReceiver() {
        // All three notifications funnel into reloadMessages, so they are ignored while inactive
        // or loading.
        messageChangedReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                reloadMessages();
            }
        };

        IntentFilter intentFilter = new IntentFilter("MessageChangedNotification");
        localBroadcastManager.registerReceiver(messageChangedReceiver, intentFilter);
    }

    private void registerFeedReadReceiver() {
        feedReadReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                reloadMessages();
            }
        };
        IntentFilter intentFilter = new IntentFilter("FeedMessageReadNotification");
        localBroadcastManager.registerReceiver(feedReadReceiver, intentFilter);
    }

    private void registerDiscussChangedReceiver() {
        discussChangedReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                reloadMessages();
            }
        };
        IntentFilter intentFilter = new IntentFilter("DiscussChangedNotification");
        localBroadcastManager.registerReceiver(discussChangedReceiver, intentFilter);
    }

    private static String describeFriend(MessageEntity friendMessage) {
        String result;
        // Type 0 with status 2 and every other type use the accept text; type 0 with any other
        // status uses the apply text.
        switch (friendMessage.getType()) {
            case 0: {
                if (friendMessage.getStatus() == 2) {
                    result = String.format(ResUtils.getString(R.string.message_desc_friend_accept), friendMessage.getDisplayName());
                } else {
                    result = String.format(ResUtils.getString(R.string.message_desc_friend_apply), friendMessage.getDisplayName());
                }
                break;
            }
            default: {
                result = String.format(ResUtils.getString(R.string.message_desc_friend_accept), friendMessage.getDisplayName());
                break;
            }
        }
        return result;
    }

    private void sortWrappersByTime(List<CalendarMessageWrapper> wrappers) {
        if (wrappers.size() > 1) {
            //降序排列
            Collections.sort(wrappers, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareWrappers((CalendarMessageWrapper) o1, (CalendarMessageWrapper) o2);
                }

                public int compareWrappers(CalendarMessageWrapper wrapper1, CalendarMessageWrapper wrapper2) {
                    return -wrapper1.getEventMessage().getMessageTime().compareTo(wrapper2.getEventMessage().getMessageTime());
                }
            });
        }
    }

    private static void sortWrappersByType(List<CalendarMessageWrapper> wrappers) {
        // moves messages of type 0 to the front
        List<Integer> typeOrderList = new ArrayList<>();
        typeOrderList.add(0);
        Comparator<CalendarMessageWrapper> typeComparator = new Comparator<CalendarMessageWrapper>() {
            int typeA;
            int typeB;

            @Override
            public int compare(CalendarMessageWrapper o1, CalendarMessageWrapper o2) {
                return compareWrappers(o1, o2);
            }

            public int compareWrappers(CalendarMessageWrapper wrapper1, CalendarMessageWrapper wrapper2) {
                typeA = wrapper1.getEventMessage().getMessageType();
                typeB = wrapper2.getEventMessage().getMessageType();

                // Only type 0 is in typeOrderList, so it has index 0 and every other type has
                // index -1. For example, A of type 0 and B of type 1 give -(0 - (-1)) = -1, so A
                // sorts first. Two types other than 0 compare as 0 and keep their order.
                return -(typeOrderList.indexOf(typeA) - typeOrderList.indexOf(typeB));
            }
        };
        Collections.sort(wrappers, typeComparator);
    }

    // each type 0 message gets a group of its own, type 1 messages share one group, all others share another
    private static List<List<CalendarMessageWrapper>> groupWrappers(List<CalendarMessageWrapper> wrappers) {
        List<List<CalendarMessageWrapper>> result = new ArrayList<>();
        if (!wrappers.isEmpty()) {
            List<Integer> firstTypeList = new ArrayList<>();
            List<Integer> typeOrderList = new ArrayList<>();
            typeOrderList.add(1);

            Map<Integer, List<CalendarMessageWrapper>> groupByTypeMap = new HashMap<>();

            int type = wrappers.get(0).getEventMessage().getMessageType();
            firstTypeList.add(type);

            for (CalendarMessageWrapper wrapper : wrappers) {
                type = wrapper.getEventMessage().getMessageType();

                if (type == 0) {
                    List<CalendarMessageWrapper> iaList = new ArrayList<>();
                    iaList.add(wrapper);
                    result.add(iaList);

                    continue;
                }

                // typeOrderList holds only 1, so type 1 maps to key 0 and every other type maps to
                // key -1. A group is appended to result when its first member appears, so groups
                // follow the sorted order: type 0 singletons first, then the type 1 group and the
                // other group, in order of their newest message. An empty input yields an empty
                // list.
                int index = typeOrderList.indexOf(type);
                if (index > -1) {
                    List<CalendarMessageWrapper> wrapperGroup;
                    if (groupByTypeMap.get(index) == null) {
                        wrapperGroup = new ArrayList<>();
                        groupByTypeMap.put(index, wrapperGroup);
                        result.add(wrapperGroup);
                    }

                    groupByTypeMap.get(index).add(wrapper);
                } else {
                    List<CalendarMessageWrapper> wrapperGroup;
                    if (groupByTypeMap.get(-1) == null) {
                        wrapperGroup = new ArrayList<>();
                        groupByTypeMap.put(-1, wrapperGroup);
                        result.add(wrapperGroup);
                    } else {
                        wrapperGroup = groupByTypeMap.get(-1);
                    }

                    wrapperGroup.add(wrapper);
                }
            }
        }

        return result;
    }

    private TopBarViewModel createTopBarModel() {
        TopBarViewModel viewModel = new TopBarViewModel();
        viewModel.setLeftItem((TopBarItemVM) null);

        TopBarItemVM itemVM = new TopBarItemVM.TopBarTextItemVM(ResUtils.getString(R.string.message_tab_title_message));
        viewModel.setTitleItem(itemVM);

        // The new view model is passed through a CentralDataPivot token under
        // "intent_key_data_token" instead of in the intent itself.
        itemVM = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_people_plus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), AddFriendActivity.class);
                AddFriendActivityViewModel viewModel = new AddFriendActivityViewModel();
                //添加新友
                viewModel.loadRecommendations();
                intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(viewModel));
                getHostActivity().startActivity(intent);
                AccountManager.refreshUserInfo(ApplicationUtils.getAppContext());
            }
        });
        viewModel.setRightItem(itemVM);
        return viewModel;
    }

    /**
     * The four counts are summed in a long. The cast to int keeps only the low 32 bits if the sum
     * ever exceeds Integer.MAX_VALUE.
     */
    private void reloadMessageBadgeValue() {
        MessageManager messageManager = MessageManager.getInstance();
        long messageValues = 0;
        messageValues += messageManager.getUnreadCalendarMessagesCount();
        messageValues += messageManager.getUnreadDiscussMessagesCount();
        messageValues += messageManager.getUnreadFriendMessagesCount();
        messageValues += messageManager.getUnreadAssistantMessagesCount();

        Log.i(TAG, "leodebugreloadMessageBadgeValue: badgevalues = " + (int) messageValues);
        setUnreadBadgeCount((int) messageValues);
    }

    /**
     * Every item view model class placed in items needs an entry here mapping it to its view
     * class.
     */
    private HashMap createMultiTypeMap() {
        HashMap multiTypeMap = new HashMap();
        multiTypeMap.put(FeedMessageItemViewModel.class, FeedMessageItemView.class);
        multiTypeMap.put(EventMessageItemViewModel.class, EventMessageItemView.class);
        multiTypeMap.put(FriendMessageItemViewModel.class, FriendMessageItemView.class);
        multiTypeMap.put(DividerViewModel.class, DividerView.class);
        return multiTypeMap;
    }

    private void refreshTentativeFeed(EventMessageItemViewModel eventModel) {
        EventMessage eventMessage = eventModel.getWrappers().get(0).getEventMessage();
        // The clicked item's first message gets status 4 before the feed is built from it;
        // onRejectClick checks this value.
        eventMessage.setSelfAttendeeStatus(4);

        FeedMessageItemViewModel nextFeed = null;
        try {
            nextFeed = FeedMessageItemViewModel.createEventItem(eventMessage, FeedMessageItemViewModel.Type.LAST_TENTATIVE, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int index = findTentativeFeedIndex();
        if (index == -1) {
            // insert after the friend feed or the last event item
            int position = 0;
            // Scans from the end for the latest LAST_FRIEND feed or event item and inserts right
            // after it. EVENT_FEED and LAST_ACT_FEED are skipped outright, and other feed types
            // leave position at 0 while the scan goes on. If neither is found, position stays 0
            // and the feed goes to the top, ahead of any divider.
            for (int i = items.size() - 1; i >= 0; --i) {
                IViewModel viewModel = items.get(i);
                if (viewModel instanceof FeedMessageItemViewModel) {
                    FeedMessageItemViewModel feedModel = (FeedMessageItemViewModel) viewModel;
                    switch (feedModel.getType()) {
                        case EVENT_FEED:
                        case LAST_ACT_FEED:
                            continue;
                        case LAST_FRIEND:
                            position = i + 1;
                            break;
                        default:
                            break;
                    }

                    if (position > 0) {
                        break;
                    }
                } else if (viewModel instanceof EventMessageItemViewModel) {
                    position = i + 1;
                    break;
                }
            }

            if (nextFeed != null) {
                items.add(position, nextFeed);
                getAdapter().notifyItemInserted(position);
            }
        } else {
            // The old tentative feed is replaced in place. If building the new one failed, the old
            // one is only removed.
            items.remove(index);

            if (nextFeed != null) {
                items.add(index, nextFeed);
                getAdapter().notifyItemChanged(index);
            } else {
                getAdapter().notifyItemRemoved(index);
            }
        }

        refreshDecorations();
    }

    /**
     * Returns the position of the first LAST_TENTATIVE feed, or -1 if there is none.
     */
    private int findTentativeFeedIndex() {
        FeedMessageItemViewModel feedModel = null;

        for (IViewModel viewModel : items) {
            if (viewModel instanceof FeedMessageItemViewModel) {
                FeedMessageItemViewModel vm = (FeedMessageItemViewModel) viewModel;
                if (vm.getType() == FeedMessageItemViewModel.Type.LAST_TENTATIVE) {
                    feedModel = vm;
                    break;
                }
            }
        }

        if (feedModel != null) {
            return items.indexOf(feedModel);
        }
        return -1;
    }

    private void refreshDecorations() {
        updateBackgroundColor();
        updateDivider();
    }

    private void updateDivider() {
        if (!hasEventItems()) { //没有活动时，去掉分割线
            removeItem(createDividerModel());
        } else if (!items.contains(createDividerModel())) {
            insertItem(0, createDividerModel());    //有活动时，加上
        }
    }

    private void updateBackgroundColor() {
        // Gray is used only when there are event items and no feed items; an empty list and any
        // list with feeds get white.
        if (hasEventItems() && !hasFeedItems()) {
            backgroundColor = ResUtils.getColor(R.color.bg_gray);
        } else {
            backgroundColor = ResUtils.getColor(R.color.bg_white);
        }
    }

    private boolean hasFeedItems() {
        for (IViewModel item : items) {
            if (item instanceof FeedMessageItemViewModel) {
                return true;
            }
        }
        return false;
    }

    private boolean hasEventItems() {
        for (IViewModel item : items) {
            if (item instanceof EventMessageItemViewModel) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    private DividerViewModel createDividerModel() {
        return DividerViewModel.Factory.create();
    }

    @Override
    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void onExpired(FriendMessageItemViewModel item) {
        MessageManager.getInstance().markFriendMessagesRead(null);

        int count = 0;
        for (IViewModel viewModel : items) {
            if (viewModel instanceof FriendMessageItemViewModel) {
                if (((FriendMessageItemViewModel) viewModel).isHandled()) {
                    count += 1;
                }
            }
        }

        // The count is taken before this item is marked, so it includes the item only if it was
        // already handled. The badge then drops by that count.
        item.setHandled(true);
        item.release();
        onBadgeCountChanged(-count);
    }

    @Override
    public void onCalendarClick(CalendarEventModel calendarEventModel) {
        final CalendarEventModel eventModel = CalendarManager.getInstance().getEventByKey(calendarEventModel.uid, calendarEventModel.originalTime);
        if (eventModel != null) {
            DetailActivity.start(getMainActivity(), eventModel, CalendarInstance.fromEventModel(eventModel), EnterDirection.RIGHT2LEFT);
        }
    }

    @Override
    public void onRejectClick(EventMessageItemViewModel item) {
        getMainActivity().showCentralProgress("");
        CalendarManager.getInstance().refuseEvent(item.getCalendarEvent(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                getMainActivity().dismissCentralProgress();
                int selfStatus = item.getWrappers().get(0).getEventMessage().getSelfAttendeeStatus();
                // 4 is also the status that refreshTentativeFeed writes, after onDetailClick has
                // already lowered the badge. Skipping the decrement for it keeps such an item from
                // being counted down twice.
                if (selfStatus != 4) {
                    onBadgeCountChanged(-1);
                }

                item.removeWrapper();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getMainActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorDialog(getListUi().getActivity(), error);
            }
        });
    }

    @Override
    public void onAcceptClick(EventMessageItemViewModel item) {
        Log.i(TAG, "mark I know");
        MessageManager.getInstance().markMessageProcessed(item.getWrappers().get(0).getEventMessage().getMessageId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onFailure(HttpRequestError error) {

            }
        });
        // The badge drops at once; the request's outcome is not used.
        onBadgeCountChanged(-1);
    }

    @Override
    public void onDetailClick(EventMessageItemViewModel item) {
        CalendarEventModel eventModel = CalendarManager.getInstance().getEvent(item.getWrappers().get(0).getEventMessage().getEventId());

        if (eventModel != null) {
            CalendarManager.getInstance().tentativeEventQuietly(eventModel, null);

            // refreshTentativeFeed runs only if the item was still in the list, but the badge is
            // lowered whenever the event was found.
            int index = removeItem(item);
            if (index != -1) {
                refreshTentativeFeed(item);
            }
            onBadgeCountChanged(-1);
        }
    }

    @Override
    public void onApply(FriendMessageItemViewModel item) {
        getMainActivity().showCentralProgress("");
        // The item is marked handled and the badge is lowered before the request, and a failure
        // undoes neither. The check keeps a second tap from lowering the badge again.
        if (!item.isHandled()) {
            item.setHandled(true);
            onBadgeCountChanged(-1);
        }
        ContactRequest.acceptFriend(item.getEntity().getSenderId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                getMainActivity().dismissCentralProgress();
                item.setButtonType(FriendMessageItemViewModel.ButtonType.ACCEPTED);
                // The row is refreshed only if the item is still in the list when the response
                // arrives.
                int index = items.indexOf(item);
                if (index != -1) {
                    getAdapter().notifyItemChanged(index);
                }

                MessageManager.getInstance().markMessageProcessed(item.getEntity().getId());

                SyncManager.processResponse(response, null);
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getMainActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorDialog(getListUi().getActivity(), error);
            }
        });
    }

    @Override
    public void onDismiss(EventMessageItemViewModel item) {
        if (removeItem(item) != -1) {
            boolean hasEvents = false;
            for (IViewModel viewModel : items) {
                if (viewModel instanceof EventMessageItemViewModel) {
                    hasEvents = true;
                    break;
                }
            }

            if (!hasEvents) {
                if (createDividerModel() != null) {
                    // Finds the divider only by equality with what create() returns. It is dropped
                    // here once no event item remains.
                    int index = items.indexOf(createDividerModel());
                    if (index != -1) {
                        items.remove(index);
                        getAdapter().notifyItemRemoved(index);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(EventMessageItemViewModel item) {
        CalendarEventModel calendarEvent = item.getCalendarEvent();
        getMainActivity().showCentralProgressNow("");
        // reloadMessages does nothing while this flag is set, so incoming broadcasts do not
        // recompute the badge until the posted removal and -1 have run. Both callbacks clear the
        // flag; on success it is cleared only inside the posted runnable.
        getMessageModel().setLoading(true);
        CalendarManager.getInstance().acceptEvent(calendarEvent, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                onCalendarClick(calendarEvent);
                getMainActivity().dismissCentralProgress();
                // Removal, the badge change and clearing the loading flag run together on the main
                // thread, after the detail screen has been started.
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        removeItem(item);
                        onBadgeCountChanged(-1);
                        getMessageModel().setLoading(false);
                    }
                });
            }

            @Override
            public void onFailure(HttpRequestError error) {
                HttpErrorHandler.showErrorDialog(getListUi().getActivity(), error);
                getMainActivity().dismissCentralProgress();
                getMessageModel().setLoading(false);
            }
        });
    }
}
