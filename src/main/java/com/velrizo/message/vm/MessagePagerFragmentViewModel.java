/*
 * Builds and maintains the message list: an empty-state view, calendar invitation groups at the
 * top, then single-line feed summaries for events, groups, calendars, friends and tentative
 * replies. Message data arrives through onMessageDataReceived, which rebuilds the shared items
 * list, recomputes the divider and background colour, and calls release so the list UI rebinds to
 * this view model. Click and dismiss callbacks from the item view models run calendar, contact and
 * message-manager requests, then edit items in place with matching adapter notifications. Badge
 * counts live in the MomentFragmentViewModel's badge array at index 0, so every handled, accepted
 * or rejected item adjusts that slot and calls its release. Nothing starts until a MessageModel is
 * set, because init returns early without one.
 */
package com.velrizo.message.vm;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.list.BaseListViewModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.contact.ContactRequest;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.message.MessageManager;
import com.velrizo.message.fragment.MessagePagerFragment;
import com.velrizo.message.model.CalendarMessageWrapper;
import com.velrizo.message.model.MessageModel;
import com.velrizo.message.vm.EventMessageItemViewModel.CalendarMessageItemHandler;
import com.velrizo.message.vm.FeedMessageItemViewModel.FeedMessageItemHandler;
import com.velrizo.message.vm.FeedMessageItemViewModel.Type;
import com.velrizo.message.vm.FriendMessageItemViewModel.FriendMessageItemHandler;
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
import com.velrizo.sync.SyncManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View model for the message pager page that also acts as the handler for the event, feed and
 * friend item view models it creates, so their clicks return here.
 */
public class MessagePagerFragmentViewModel extends BaseListViewModel<MessagePagerFragment, RecyclerView.Adapter> implements CalendarMessageItemHandler, FeedMessageItemHandler, FriendMessageItemHandler {
    private static final String TAG = "xs[InviteMessageFVM]";

    /**
     * Activity passed in by the constructor, used for progress dialogs, the adapter and starting
     * the detail screen.
     */
    private BaseActivity activity;
    /**
     * Source of message data and receivers; null until setMessageModel is called, and most methods
     * use it without a null check.
     */
    private MessageModel messageModel;
    /**
     * Owner of the badge array that this class adjusts at index 0 and refreshes with release.
     */
    private MomentFragmentViewModel momentViewModel;
    /**
     * Set only by updateBackgroundColor, so it stays null until the first items update.
     */
    private Integer backgroundColor;
    /**
     * Set to true by markVisibleFriendsRead.
     */
    private boolean scrolled;
    private boolean hasMore;

    private static final int PAGE_SIZE = 1000;

    /**
     * The constructor runs init, but the message model is still null here, so loading and receiver
     * registration happen later through setMessageModel.
     */
    public MessagePagerFragmentViewModel(BaseActivity activity, MomentFragmentViewModel momentViewModel) {
        this.activity = activity;
        this.momentViewModel = momentViewModel;

        init();
    }

    @Override
    public TopBarViewModel createTopBarViewModel() {
        return null;
    }

    @Override
    public void onResume() {
    }

    /**
     * Supplies the empty-state view, labelled with the message_no_feed string, for when the list
     * has no items.
     */
    @Override
    public IView createView(Activity activity) {
        final ContentEmptyView emptyView = new ContentEmptyView(activity);
        ContentEmptyViewModel emptyViewModel = new ContentEmptyViewModel(ResUtils.getString(R.string.message_no_feed));
        emptyView.setViewModel(emptyViewModel);
        return emptyView;
    }

    /**
     * Reloads messages and registers the model's receivers, or does nothing while no MessageModel
     * is set.
     */
    private void init() {
        if (getMessageModel() == null) {
            return;
        }
        reloadMessages();
        registerReceivers();
    }

    /**
     * Creates the multi-type adapter once and reuses it; it shares the items list, so changes to
     * items show after a notify call or a rebind.
     */
    @Override
    protected RecyclerView.Adapter createAdapter(Activity activity) {
        if (adapter == null) {
            HashMap<Class, Class> itemViewMap = createItemViewMap();
            adapter = new MultiTypeAdapter<>(getBaseActivity(), items, itemViewMap);
        }
        return adapter;
    }

    /**
     * Asks the model to reload, then rebinds the current items so the UI reflects the state at
     * once.
     */
    protected void reloadMessages() {
        getMessageModel().reloadMessages();
        release();
    }

    /**
     * Registers the four model receivers; onRelease undoes them with unregisterReceivers.
     */
    protected void registerReceivers() {
        getMessageModel().registerMessageChangedReceiver();
        getMessageModel().registerDiscussChangedReceiver();
        getMessageModel().registerFeedReadReceiver();
        getMessageModel().registerLogoutReceiver();
    }

    /**
     * Rebinds the list UI to this view model, which is how a rebuilt items list reaches the
     * screen; it does nothing while no list UI is attached.
     */
    @Override
    public void release() {
        if (getListUi() != null) {
            getListUi().bindViewModel(this);
        }
    }

    /**
     * Maps each item view model class to the view class the adapter inflates for it; an item of
     * any other class has no view here.
     */
    private HashMap<Class, Class> createItemViewMap() {
        HashMap<Class, Class> map = new HashMap<Class, Class>();
        map.put(FeedMessageItemViewModel.class, FeedMessageItemView.class);
        map.put(EventMessageItemViewModel.class, EventMessageItemView.class);
        map.put(FriendMessageItemViewModel.class, FriendMessageItemView.class);
        map.put(DividerViewModel.class, DividerView.class);
        return map;
    }

    /**
     * Every call returns DividerViewModel.Factory.getDefault(), and the divider is found in items
     * by contains, indexOf and removeItem against that result, so those lookups match through
     * equality with it.
     */
    @NonNull
    private DividerViewModel createDividerViewModel() {
        return DividerViewModel.Factory.getDefault();
    }

    /**
     * Rebuilds the whole list from a data snapshot, in a fixed order: invitation groups, unread
     * item, last entered event, last group message, last calendar message, friend summary, last
     * tentative reply, last act feed, then every event feed entry.
     */
    public void onMessageDataReceived(final MessageModel.MessageData data) {
        //非待定的EventMessage
        List<CalendarMessageWrapper> calendarMessageWrappers = data.getNonTentativeWrappers();

        EventMessage lastEventMessage = data.getLastEventMessage();
        EventMessage unreadEventMessage = data.getUnreadEventMessage();
        ContactGroupMessageModel lastContactGroupMessageModel = data.getLastContactGroupMessage();
        CalendarChannelMessageModel lastCalendarChannelMessageModel = data.getLastCalendarChannelMessage();
        MessageEntity friendMessages = data.getFriendMessage();
        EventMessage lastTentativeMessage = data.getLastTentativeMessage();
        EventMessage lastActFeedMessage = data.getLastActFeedMessage();
        List<EventMessage> eventFeedList = data.getEventFeedMessages();

        AppDebugLog.logEvent("onDataReceived() called with: " + "nonTentativeCalendarMessageWrappers.size() = [" + calendarMessageWrappers.size() + "]," +
                "friendMessages = [" + friendMessages + "], ");

        // When every part of the snapshot is empty the list is cleared; updateItems then sets the
        // white background and removes the divider, and release shows the empty list.
        if (calendarMessageWrappers.isEmpty() && friendMessages == null && lastContactGroupMessageModel == null && lastCalendarChannelMessageModel == null && lastEventMessage == null && lastTentativeMessage == null && lastActFeedMessage == null && eventFeedList.isEmpty() && unreadEventMessage == null) {
            items.clear();
            updateItems();
            release();
        } else {
            // Cleared first so no items from an earlier snapshot remain.
            items.clear();

            addEventItems(calendarMessageWrappers);
            // A JSONException from any factory stops the remaining feed items, but the items
            // already added stay and the list is still updated and rebound below.
            try {
                // Only the unread item and the event feed entries get this class as handler; the
                // other event summaries get null.
                FeedMessageItemViewModel unreadEventFeedItemViewModel = FeedMessageItemViewModel.createEventItem(unreadEventMessage, Type.IA, this);
                if (unreadEventFeedItemViewModel != null) {
                    items.add(unreadEventFeedItemViewModel);
                }

                FeedMessageItemViewModel lastEventFeedItemViewModel = FeedMessageItemViewModel.createEventItem(lastEventMessage, Type.LAST_ENTER_EVENT, null);
                if (lastEventFeedItemViewModel != null) {
                    items.add(lastEventFeedItemViewModel);
                }

                FeedMessageItemViewModel lastContactGroupFeedItemViewModel = FeedMessageItemViewModel.createGroupItem(lastContactGroupMessageModel, Type.LAST_GROUP_MESSAGE);
                if (lastContactGroupFeedItemViewModel != null) {
                    items.add(lastContactGroupFeedItemViewModel);
                }

                FeedMessageItemViewModel lastCalendarFeedItemViewModel = FeedMessageItemViewModel.createCalendarItem(lastCalendarChannelMessageModel, Type.LAST_CALENDAR_MESSAGE);
                if (lastCalendarFeedItemViewModel != null) {
                    items.add(lastCalendarFeedItemViewModel);
                }

                if (friendMessages != null) {
                    // The friend summary is built directly rather than through a factory; its
                    // count is the manager's unread friend count cast to int.
                    FeedMessageItemViewModel friendFeedItemViewModel = new FeedMessageItemViewModel(Type.LAST_FRIEND, ResUtils.getString(R.string.friend), buildFriendDesc(friendMessages), (int) MessageManager.getInstance().getUnreadFriendMessagesCount(), false, null, null);
                    items.add(friendFeedItemViewModel);
                }

                FeedMessageItemViewModel tentativeFeedItemViewModel = FeedMessageItemViewModel.createEventItem(lastTentativeMessage, Type.LAST_TENTATIVE, null);
                if (tentativeFeedItemViewModel != null) {
                    items.add(tentativeFeedItemViewModel);
                }

                FeedMessageItemViewModel actFeedItemViewModel = FeedMessageItemViewModel.createEventItem(lastActFeedMessage, Type.LAST_ACT_FEED, null);
                if (actFeedItemViewModel != null) {
                    items.add(actFeedItemViewModel);
                }

                for (EventMessage eventMessage : eventFeedList) {
                    // Each entry takes the ACT_FEED type when the message reports isActFeed,
                    // otherwise EVENT_FEED.
                    FeedMessageItemViewModel feedMessageItemViewModel = FeedMessageItemViewModel.createEventItem(eventMessage, eventMessage.isActFeed() ? Type.ACT_FEED : Type.EVENT_FEED, this);
                    if (feedMessageItemViewModel != null) {
                        items.add(feedMessageItemViewModel);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "解析FeedMessageData错误", e);
            }

            updateItems();
            release();
        }
    }

    /**
     * Colour is computed before the divider, and neither check counts the divider itself, so the
     * order between them does not change the result.
     */
    private void updateItems() {
        updateBackgroundColor();
        updateDivider();
    }

    /**
     * Keeps exactly one divider at index 0 while any invitation group exists, and removes it once
     * none remain.
     */
    private void updateDivider() {
        if (!hasEventItems()) {
            removeItem(createDividerViewModel());
        } else {
            if (!items.contains(createDividerViewModel())) {
                insertItem(0, createDividerViewModel());
            }
        }
    }

    /**
     * Gray only when the list has invitation groups but no feed items, white in every other case
     * including an empty list.
     */
    private void updateBackgroundColor() {
        if (hasEventItems() && !hasFeedItems()) {
            backgroundColor = ResUtils.getColor(R.color.bg_gray);
        } else {
            backgroundColor = ResUtils.getColor(R.color.bg_white);
        }
    }

    @Override
    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Linear scan; true on the first FeedMessageItemViewModel found.
     */
    private boolean hasFeedItems() {
        for (IViewModel viewModel : items) {
            if (viewModel instanceof FeedMessageItemViewModel) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan; true on the first EventMessageItemViewModel found, which is how the divider and
     * background decide whether invitation groups are shown.
     */
    private boolean hasEventItems() {
        for (IViewModel viewModel : items) {
            if (viewModel instanceof EventMessageItemViewModel) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the wrappers in place and appends one EventMessageItemViewModel per group to items,
     * without clearing or notifying.
     */
    public void addEventItems(List<CalendarMessageWrapper> calendarMessageWrappers) {
        //根据时间降序。
        sortByTime(calendarMessageWrappers);
        //根据状态降序。
        sortByStatus(calendarMessageWrappers);
        // Because both sorts are stable, groups come out with calendar type 0 first and newest
        // first within each type, and each group keeps that order.
        for (List<CalendarMessageWrapper> list : groupByCalendar(calendarMessageWrappers)) {
            EventMessageItemViewModel eventMessageItemViewModel = EventMessageItemViewModel.create(list, this);
            items.add(eventMessageItemViewModel);
        }
    }

    /**
     * Type 0 with status 2 and every non-zero type use the accept string; type 0 with any other
     * status uses the apply string; both are formatted with the sender name.
     */
    private static String buildFriendDesc(MessageEntity friendMessages) {
        String desc;
        switch (friendMessages.getType()) {
            case 0:
                if (friendMessages.getStatus() == 2) {
                    desc = String.format(ResUtils.getString(R.string.message_desc_friend_accept), friendMessages.getSenderName());
                } else {
                    desc = String.format(ResUtils.getString(R.string.message_desc_friend_apply), friendMessages.getSenderName());
                }
                break;
            default:
                desc = String.format(ResUtils.getString(R.string.message_desc_friend_accept), friendMessages.getSenderName());
                break;
        }
        return desc;
    }

    /**
     * Marks every unhandled friend item between the first and last visible positions as handled; a
     * negative first position is clamped to 0, and a last position below it skips the loop.
     */
    public void markVisibleFriendsRead() {
        scrolled = true;
        if (getListUi() != null) {
            int first = getListUi().getFirstVisiblePosition();
            int last = getListUi().getLastVisiblePosition();

            for (int i = Math.max(first, 0); i <= last; i++) {
                IViewModel viewModel = items.get(i);
                if (viewModel instanceof FriendMessageItemViewModel) {
                    FriendMessageItemViewModel friendViewModel = (FriendMessageItemViewModel) viewModel;
                    if (!friendViewModel.isHandled()) {
                        friendViewModel.setHandled(true);
                    }
                }
            }
        }
    }

    /**
     * Sorts newest first by negating the timestamp comparison; lists with fewer than two wrappers
     * are left untouched.
     */
    private void sortByTime(List<CalendarMessageWrapper> calendarMessageWrappers) {
        if (calendarMessageWrappers.size() > 1) {
            Collections.sort(calendarMessageWrappers, new Comparator<CalendarMessageWrapper>() {
                @Override
                public int compare(CalendarMessageWrapper lhs, CalendarMessageWrapper rhs) {
                    return -lhs.getEventMessage().getTimestamp().compareTo(rhs.getEventMessage().getTimestamp());
                }
            });
        }
    }

    //类型为0的消息各自成组，类型为1的合为一组，其余类型合为一组
    private static List<List<CalendarMessageWrapper>> groupByCalendar(List<CalendarMessageWrapper> items) {
        List<List<CalendarMessageWrapper>> lists = new ArrayList<List<CalendarMessageWrapper>>();

        // An empty input returns an empty list, so no invitation items are added.
        if (!items.isEmpty()) {
            List<Integer> calendarTypeList = new ArrayList<Integer>();
            List<Integer> statusList = new ArrayList<Integer>();
            statusList.add(1);
            Map<Integer, List<CalendarMessageWrapper>> groups = new HashMap<Integer, List<CalendarMessageWrapper>>();

            calendarTypeList.add(items.get(0).getEventMessage().getCalendarType());

            for (CalendarMessageWrapper inviteMessage : items) {
                int calendarType = inviteMessage.getEventMessage().getCalendarType();
                if (calendarType == 0) {
                    ArrayList<CalendarMessageWrapper> paddingWraps = new ArrayList<CalendarMessageWrapper>();
                    paddingWraps.add(inviteMessage);
                    lists.add(paddingWraps);
                } else {
                    // Only type 1 is in statusList, so it maps to key 0 and shares one group;
                    // every other non-zero type misses and lands in the shared group under key -1.
                    int index = statusList.indexOf(calendarType);
                    if (index > -1) {
                        if (groups.get(index) == null) {
                            List<CalendarMessageWrapper> temp = new ArrayList<CalendarMessageWrapper>();
                            groups.put(index, temp);
                            // A group is added to the result the moment it is created, so later
                            // members still reach it through the map.
                            lists.add(temp);
                        }
                        groups.get(index).add(inviteMessage);
                    } else {
                        List<CalendarMessageWrapper> temp;
                        if (groups.get(-1) == null) {
                            temp = new ArrayList<CalendarMessageWrapper>();
                            groups.put(-1, temp);
                            lists.add(temp);
                        } else {
                            temp = groups.get(-1);
                        }
                        temp.add(inviteMessage);
                    }
                }
            }
        }
        return lists;
    }

    /**
     * Moves calendar type 0 ahead of every other type; Collections.sort is stable, so the
     * newest-first order from sortByTime holds within each type.
     */
    private static void sortByStatus(List<CalendarMessageWrapper> calendarMessageWrappers) {
        final List<Integer> statusList = new ArrayList<Integer>();
        statusList.add(0);

        //类型为0的排在前面
        Collections.sort(calendarMessageWrappers, new Comparator<CalendarMessageWrapper>() {
            int leftStatus;
            int rightStatus;

            @Override
            public int compare(CalendarMessageWrapper lhs, CalendarMessageWrapper rhs) {
                leftStatus = lhs.getEventMessage().getCalendarType();
                rightStatus = rhs.getEventMessage().getCalendarType();
                // indexOf gives 0 for type 0 and -1 for any other type, so a type 0 left side
                // against type 2 gives -(0 - (-1)) = -1 and sorts first, while two equal ranks
                // give 0.
                return -(statusList.indexOf(leftStatus) - statusList.indexOf(rightStatus));
            }
        });
    }

    /**
     * Marks the first wrapper's message processed and lowers the badge by one at once, without
     * waiting for the request; both callbacks are empty, so a failure leaves the badge lowered.
     */
    @Override
    public void onAcceptClick(EventMessageItemViewModel item) {
        MessageManager.getInstance().markMessageProcessed(((CalendarMessageWrapper) item.getWrappers().get(0)).getEventMessage().getMessageId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onFailure(HttpRequestError error) {

            }
        });
        onBadgeCountChanged(-1);
    }

    /**
     * Marks the event tentative without prompting and swaps the invitation item for a tentative
     * feed item; the badge drops by one whenever the event is found, even if the item was no
     * longer listed.
     */
    @Override
    public void onDetailClick(EventMessageItemViewModel item) {
        CalendarEventModel event = CalendarManager.getInstance().getEvent(((CalendarMessageWrapper) item.getWrappers().get(0)).getEventMessage().getEventUid());
        if (event != null) {
            CalendarManager.getInstance().tentativeEventQuietly(event, null);
            if (removeItem(item) != -1) {
                updateTentativeFeed(item);
            }
            onBadgeCountChanged(-1);
        }
    }

    /**
     * Sets the message's self-attendee status to 4 and builds a LAST_TENTATIVE feed item from it,
     * then inserts it or replaces the existing one.
     */
    private void updateTentativeFeed(EventMessageItemViewModel item) {
        EventMessage changedEvent = ((CalendarMessageWrapper) item.getWrappers().get(0)).getEventMessage();
        changedEvent.setSelfAttendeeStatus(4);
        FeedMessageItemViewModel feedMessageItemViewModel = null;
        try {
            feedMessageItemViewModel = FeedMessageItemViewModel.createEventItem(changedEvent, Type.LAST_TENTATIVE, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int tentativeFeedIndex = findTentativeFeedIndex();
        if (tentativeFeedIndex == -1) {
            // Scans from the end for the insertion point: right after the last friend summary or
            // after the last invitation group, whichever the backward scan reaches first; feed
            // items of other types and the divider are passed over, and 0 is used if nothing
            // matches.
            int insertIndex = 0;
            // For example [divider, group, unread, LAST_FRIEND, EVENT_FEED] skips index 4, stops
            // at LAST_FRIEND at index 3 and inserts at 4.
            for (int i = items.size() - 1; i >= 0; i--) {
                IViewModel viewModel = items.get(i);
                if (viewModel instanceof FeedMessageItemViewModel) {
                    switch (((FeedMessageItemViewModel) viewModel).getType()) {
                        case LAST_FRIEND:
                            insertIndex = i + 1;
                            break;
                        case EVENT_FEED:
                        case LAST_ACT_FEED:
                            break;
                    }
                    if (insertIndex > 0) {
                        break;
                    }
                } else if (viewModel instanceof EventMessageItemViewModel) {
                    insertIndex = i + 1;
                    break;
                }
            }

            // If building the item failed, nothing is inserted and no notification is sent.
            if (feedMessageItemViewModel != null) {
                items.add(insertIndex, feedMessageItemViewModel);
                getAdapter().notifyItemInserted(insertIndex);
            }
        } else {
            // An existing tentative item is replaced at the same position, or only removed when
            // the new item could not be built, with the matching adapter notification for each
            // case.
            items.remove(tentativeFeedIndex);
            if (feedMessageItemViewModel != null) {
                items.add(tentativeFeedIndex, feedMessageItemViewModel);
                getAdapter().notifyItemChanged(tentativeFeedIndex);
            } else {
                getAdapter().notifyItemRemoved(tentativeFeedIndex);
            }
        }
        // Rerun because the removed invitation item may have been the last one, which changes the
        // divider and background.
        updateItems();
    }

    /**
     * Returns the position of the first LAST_TENTATIVE feed item, or -1 when there is none.
     */
    private int findTentativeFeedIndex() {
        for (IViewModel viewModel : items) {
            if (viewModel instanceof FeedMessageItemViewModel) {
                FeedMessageItemViewModel feedMessage = (FeedMessageItemViewModel) viewModel;
                if (feedMessage.getType() == Type.LAST_TENTATIVE) {
                    return items.indexOf(feedMessage);
                }
            }
        }
        return -1;
    }

    /**
     * Accepts the event behind a modal progress view while the model is marked loading and the
     * moment view model suspended; both success and failure clear these two flags, so any new exit
     * path has to clear them too.
     */
    @Override
    public void onItemClick(final EventMessageItemViewModel item) {
        final CalendarEventModel event = item.getCalendarEvent();
        getBaseActivity().showCentralProgress("");
        getMessageModel().setLoading(true);
        getMomentViewModel().setSuspended(true);
        CalendarManager.getInstance().acceptEvent(event, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Opens the detail screen before the item is removed; the list edits and flag
                // resets are posted to the main thread.
                onCalendarClick(event);
                getBaseActivity().dismissCentralProgress();
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        removeItem(item);
                        onBadgeCountChanged(-1);
                        getMessageModel().setLoading(false);
                        getMomentViewModel().setSuspended(false);
                    }
                });

            }

            @Override
            public void onFailure(HttpRequestError error) {
                HttpErrorHandler.showErrorDialog(getListUi().getActivity(), error);
                getBaseActivity().dismissCentralProgress();
                getMessageModel().setLoading(false);
                getMomentViewModel().setSuspended(false);
            }
        });
    }

    /**
     * Looks the event up again by uid and original time so the detail screen gets the manager's
     * current copy; nothing opens when it is not found.
     */
    @Override
    public void onCalendarClick(CalendarEventModel calendarEvent) {
        final CalendarEventModel model = CalendarManager.getInstance().getEventByKey(calendarEvent.uid, calendarEvent.originalTime);
        if (model != null) {
            DetailActivity.start(getBaseActivity(), model, CalendarInstance.fromEventModel(model), EnterDirection.RIGHT2LEFT);
        }
    }

    /**
     * Refuses the event; on success it removes the first wrapper from the item, and on failure
     * only shows the error dialog.
     */
    @Override
    public void onRejectClick(final EventMessageItemViewModel item) {
        getBaseActivity().showCentralProgress("");
        CalendarManager.getInstance().refuseEvent(item.getCalendarEvent(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                getBaseActivity().dismissCentralProgress();
                // A message whose self-attendee status is already 4, the value updateTentativeFeed
                // assigns, leaves the badge unchanged.
                int status = ((CalendarMessageWrapper) item.getWrappers().get(0)).getEventMessage().getSelfAttendeeStatus();
                if (status != 4) {
                    onBadgeCountChanged(-1);
                }
                item.removeWrapper();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getBaseActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorDialog(getListUi().getActivity(), error);
            }
        });
    }

    /**
     * Removes the item and, if no invitation group remains, also removes the divider with an
     * adapter notification; nothing changes when the item was not listed.
     */
    @Override
    public void onDismiss(EventMessageItemViewModel item) {
        if (removeItem(item) != -1) {
            for (IViewModel viewModel : items) {
                if (viewModel instanceof EventMessageItemViewModel) {
                    return;
                }
            }
            if (createDividerViewModel() != null) {
                int index = items.indexOf(createDividerViewModel());
                if (index != -1) {
                    items.remove(index);
                    getAdapter().notifyItemRemoved(index);
                }
            }
        }
    }

    /**
     * The first apply on an unhandled item marks it handled and lowers the badge before the
     * request, and onFailure does not restore either change.
     */
    @Override
    public void onApply(final FriendMessageItemViewModel item) {
        getBaseActivity().showCentralProgress("");

        if (!item.isHandled()) {
            item.setHandled(true);
            getMomentViewModel().getBadgeCounts()[0]--;
            getMomentViewModel().release();
        }

        ContactRequest.acceptFriend(item.getEntity().getSenderId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                getBaseActivity().dismissCentralProgress();
                item.setButtonType(FriendMessageItemViewModel.ButtonType.ACCEPTED);
                int index = items.indexOf(item);
                if (index != -1) {
                    getAdapter().notifyItemChanged(index);
                }
                MessageManager.getInstance().markMessageProcessed(item.getEntity().getMessageId());

                SyncManager.processResponse(data, null);
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getBaseActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorDialog(getListUi().getActivity(), error);
            }
        });
    }

    /**
     * Marks the friend messages read, then lowers the badge by the number of unhandled friend
     * items counted before this one is marked handled.
     */
    @Override
    public void onExpired(FriendMessageItemViewModel viewModel) {
        MessageManager.getInstance().markFriendMessagesRead(null);

        // For example, three friend items with two unhandled, including this one, lower the badge
        // by 2.
        int unreadCount = 0;
        for (IViewModel item : items) {
            if (item instanceof FriendMessageItemViewModel) {
                if (!((FriendMessageItemViewModel) item).isHandled()) {
                    unreadCount++;
                }
            }
        }

        viewModel.setHandled(true);
        viewModel.release();

        if (getMomentViewModel() != null) {
            getMomentViewModel().getBadgeCounts()[0] -= unreadCount;
            getMomentViewModel().release();
        }
    }

    /**
     * Only a false argument is stored, so once hasMore is false this method cannot set it back to
     * true.
     */
    public void setHasMore(boolean hasMore) {
        if (!hasMore) {
            this.hasMore = hasMore;
        }
    }

    /**
     * Adds count to the badge slot at index 0, where callers pass -1 for each handled invitation,
     * then refreshes the moment view model; it does nothing without one.
     */
    @Override
    public void onBadgeCountChanged(int count) {
        if (getMomentViewModel() != null) {
            getMomentViewModel().getBadgeCounts()[0] += count;
            getMomentViewModel().release();
        }
    }

    protected BaseActivity getBaseActivity() {
        return activity;
    }

    /**
     * Unregisters the receivers that registerReceivers added, when a message model is set.
     */
    @Override
    public void onRelease() {
        if (getMessageModel() != null) {
            getMessageModel().unregisterReceivers();
        }
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }

    /**
     * Each call runs init again, which reloads messages and registers receivers on the new model;
     * passing null only stores it.
     */
    public void setMessageModel(MessageModel messageModel) {
        this.messageModel = messageModel;
        init();
    }

    public MomentFragmentViewModel getMomentViewModel() {
        return momentViewModel;
    }

    public void setMomentViewModel(MomentFragmentViewModel momentViewModel) {
        this.momentViewModel = momentViewModel;
    }
}
