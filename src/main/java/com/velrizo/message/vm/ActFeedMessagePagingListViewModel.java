/*
 * Pages activity-feed messages out of the local database through MessageManager and shows them as
 * FeedMessageItemViewModel rows in the inherited items list. Each load runs in a DBAsyncTask,
 * marks the fetched messages as read and posts a ReloadablePagingListResponse back to
 * handlePageResponse on the main thread. Paging is keyed on the version of the last feed item in
 * items, so each page continues from where the list ends. onResume re-queries with that version
 * and replaces the span from the first to the last feed item.
 */
package com.velrizo.message.vm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.list.ListUI;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.PageLoadingListMultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.message.MessageManager;
import com.velrizo.message.vm.abs.BasePageLoadingListViewModel;
import com.velrizo.message.widget.ContentEmptyView;
import com.velrizo.message.widget.FeedMessageItemView;
import com.velrizo.models.EventMessage;
import com.velrizo.moment.model.ReloadablePagingListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ActFeedMessagePagingListViewModel extends BasePageLoadingListViewModel<ReloadablePagingListResponse<List<EventMessage>>, ListUI> {
    /**
     * Number of messages asked for per page; a page shorter than this ends paging in
     * updateLoadMoreState.
     */
    private static final int PAGE_SIZE = 10;

    public BaseActivity getBaseActivity() {
        return getListUi().getBaseActivity();
    }

    @Override
    public void onResume() {
        // Indexes are taken on the main thread before the task starts, so the reload span matches
        // the list at resume. With no feed items firstIndex is -1, which makes handlePageResponse
        // drop the reload; lastIndex is clamped to 0 so it is never negative.
        final int firstIndex = indexOfFirstFeedItem();
        final int lastIndex = Math.max(indexOfLastFeedItem(), 0);
        final long lastMessageId = getLastMessageId();
        new DBAsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // Runs in doInBackground; the response is posted back with runOnMainThread so
                // handlePageResponse changes items on the main thread.
                final List<EventMessage> messages = MessageManager.getInstance().getNewActDiscussMessages(lastMessageId);
                markAsRead(messages);
                final ReloadablePagingListResponse<List<EventMessage>> response = new ReloadablePagingListResponse<>(messages, LoadType.RELOAD, 0);
                // The span rides in the page fields: handlePageResponse reads getFromPage as the
                // first index and getToPage as the last, both inclusive.
                response.setRange(firstIndex, lastIndex);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handlePageResponse(response);
                    }
                });
                return null;
            }
        }.execute();
    }

    @Override
    protected void loadInitialData() {
        loadLocalMessages();
    }

    public ActFeedMessagePagingListViewModel() {
        noMoreText = "已显示全部活动讨论";
    }

    private void loadLocalMessages() {
        // Read on the main thread before the task runs; for a list whose last feed item has
        // version 120 the query is getActDiscussMessages(120, 10).
        final long lastMessageId = getLastMessageId();
        new DBAsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                final List<EventMessage> messages = MessageManager.getInstance().getActDiscussMessages(lastMessageId, PAGE_SIZE);
                markAsRead(messages);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handlePageResponse(new ReloadablePagingListResponse<List<EventMessage>>(messages, 0));
                    }
                });
                return null;
            }
        }.execute();
    }

    // Stores the newest version seen and notifies listeners that feed messages were read.
    private void markAsRead(List<EventMessage> messages) {
        // An empty page changes nothing and sends no broadcast.
        if (!messages.isEmpty()) {
            long lastVersion = AccountManager.getLastActMessageVersion(ApplicationUtils.getAppContext());
            long newVersion = messages.get(0).getVersion();
            // Only a higher version is saved and broadcast, so re-reading the same messages on
            // each resume sends no repeat notice; stored 50 and a first message of 52 saves 52,
            // while 50 again does nothing.
            if (newVersion > lastVersion) {
                AccountManager.setLastActMessageVersion(ApplicationUtils.getAppContext(), newVersion);
                Intent intent = new Intent();
                // Goes through LocalBroadcastManager, so only receivers registered in this app
                // process for this action string get it.
                intent.setAction("FeedMessageReadNotification");
                LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).sendBroadcast(intent);
            }
        }
    }

    private long getLastMessageId() {
        EventMessage genericMessage = getLastEventMessage();
        return genericMessage == null ? 0 : genericMessage.getVersion();
    }

    private EventMessage getLastEventMessage() {
        if (items.isEmpty()) {
            return null;
        }
        // Scans from the end, skips items that are not FeedMessageItemViewModel and returns the
        // message of the last feed item.
        for (int i = items.size() - 1; i >= 0; --i) {
            IViewModel vm = items.get(i);
            if (vm instanceof FeedMessageItemViewModel) {
                return ((FeedMessageItemViewModel) vm).getMessage();
            }
        }
        return null;
    }

    private void updateLoadMoreState(List<EventMessage> messages) {
        // A page of 7 messages is under PAGE_SIZE 10 and marks no more data; exactly 10 leaves
        // paging open even if nothing follows.
        if (messages.size() < PAGE_SIZE) {
            markNoMoreData();
        }
    }

    @Override
    protected void loadNextPage() {
        // Waits 500 ms on the main thread before loading; loadLocalMessages then reads the last
        // item's version and starts the background query.
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                loadLocalMessages();
            }
        }, 500);
    }

    @Override
    protected void handlePageResponse(ReloadablePagingListResponse<List<EventMessage>> response) {
        // The loading footer is finished only while a UI is attached, but items are updated either
        // way.
        if (isUiAttached()) {
            ((PageLoadingListMultiTypeAdapter) getAdapter()).finishLoadingMore();
        }
        List<IViewModel> vmList = new ArrayList<>();
        List<EventMessage> messages = response.getData();
        for (EventMessage message : messages) {
            FeedMessageItemViewModel eventItem = null;
            try {
                // A message whose createEventItem throws JSONException is logged and left out, so
                // fewer rows than messages can be added; updateLoadMoreState still counts the raw
                // messages.
                eventItem = FeedMessageItemViewModel.createEventItem(message, FeedMessageItemViewModel.Type.ACT_FEED, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (eventItem != null) {
                vmList.add(eventItem);
            }
        }
        // Load types other than these two cases leave items untouched but still reach
        // updateLoadMoreState.
        switch (response.getLoadType()) {
            case NORMAL_PAGING:
                items.addAll(vmList);
                release();
                break;
            case RELOAD:
                // replace the reloaded range of items with the new ones
                int startPos = response.getFromPage();
                int itemCount = response.getToPage();
                // A range with no start or ending past the last item drops the whole reload. The
                // early return also skips updateLoadMoreState.
                if (startPos < 0 || itemCount > (items.size() - 1)) {
                    return;
                }
                int endPos = itemCount;
                // subList's end is exclusive, hence endPos + 1: with feed items at 0..9 the span
                // 0..9 clears 10 items and the new rows are inserted from 0, so the list can grow
                // or shrink.
                items.subList(startPos, endPos + 1).clear();
                items.addAll(startPos, vmList);
                release();
                break;
        }
        updateLoadMoreState(messages);
    }


    private boolean hasFeedItem() {
        boolean has = false;
        for (IViewModel vm : items) {
            if (vm instanceof FeedMessageItemViewModel) {
                has = true;
                break;
            }
        }
        return has;
    }

    @Override
    protected Map<Class, Class> createItemViewMap() {
        Map<Class, Class> adapterMap = new HashMap<>();
        adapterMap.put(FeedMessageItemViewModel.class, FeedMessageItemView.class);
        adapterMap.put(DividerViewModel.class, DividerView.class);
        return adapterMap;
    }

    @Override
    public IView createView(Activity context) {
        ContentEmptyView contentEmptyView = new ContentEmptyView(context);
        ContentEmptyViewModel contentEmptyViewModel = new ContentEmptyViewModel("还没有活动讨论哟");
        contentEmptyView.bindViewModel(contentEmptyViewModel);
        return contentEmptyView;
    }

    @Override
    public TopBarViewModel createTopBarViewModel() {
        // Built once and cached in the inherited field; the back icon calls onBackPressed on the
        // list UI's activity.
        if (topBarViewModel == null) {
            topBarViewModel = TopBarViewModel.Factory.create(R.drawable.icon_back_gray, ResUtils.getString(R.string.act_feed), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListUi().getActivity2().onBackPressed();
                }
            }, null);
        }
        return topBarViewModel;
    }

    private int indexOfFirstFeedItem() {
        // Returns -1 when there is no feed item, a value onResume passes on as the reload start.
        for (int i = 0; i <= items.size() - 1; i++) {
            IViewModel vm = items.get(i);
            if (vm instanceof FeedMessageItemViewModel) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfLastFeedItem() {
        for (int i = items.size() - 1; i >= 0; --i) {
            IViewModel vm = items.get(i);
            if (vm instanceof FeedMessageItemViewModel) {
                return i;
            }
        }
        return -1;
    }

    private int countFeedItems() {
        int ret = 0;
        for (IViewModel vm : items) {
            if (vm instanceof FeedMessageItemViewModel) {
                ret++;
            }
        }
        return ret;
    }
}
