/*
 * Shows tentative event messages as a paged list: each page is read from MessageManager on a
 * DBAsyncTask, wrapped, checked for schedule conflicts, and passed to handlePageResponse, which
 * turns each wrapper into its own EventMessageItemViewModel row. Later pages use the last shown
 * message as a cursor. onResume, which the local message-changed broadcast also triggers,
 * re-queries as many messages as are shown and replaces that range of rows in place. A divider is
 * kept at the top while event rows exist, and the accept, reject and dismiss callbacks update the
 * shared items list.
 */
package com.velrizo.message.vm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.list.ListUI;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.PageLoadingListMultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.message.MessageManager;
import com.velrizo.message.model.CalendarMessageConflictionQueryHelper;
import com.velrizo.message.model.CalendarMessageWrapper;
import com.velrizo.message.vm.abs.BasePageLoadingListViewModel;
import com.velrizo.message.widget.ContentEmptyView;
import com.velrizo.message.widget.EventMessageItemView;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.EventMessage;
import com.velrizo.moment.model.ReloadablePagingListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 待定消息分页列表ViewModel
 */
public class TentativeMessagePagingListViewModel extends BasePageLoadingListViewModel<ReloadablePagingListResponse<List<CalendarMessageWrapper>>, ListUI> implements EventMessageItemViewModel.CalendarMessageItemHandler {

    /**
     * Also the paging threshold: a page that returns fewer wrappers than this marks the list as
     * having no more data.
     */
    public static final int PAGE_SIZE = 10; //每页加载的消息数
    /**
     * Created lazily by getConflictionQueryHelper, so read it through that getter rather than
     * through the field.
     */
    public CalendarMessageConflictionQueryHelper conflictionQueryHelper; //查询消息日程冲突的工具
    /**
     * Kept so that onRelease can unregister the same instance that the constructor registered.
     */
    private BroadcastReceiver messageChangedReceiver; //消息变更广播接收器



    // ------------------------ 构造方法 --------------------------

    public TentativeMessagePagingListViewModel() {
        // Used by the base class's end-of-list hint once markNoMoreData has been called.
        this.noMoreText = "已显示全部待定日程";
        // Pairs with the unregister in onRelease; without that call the receiver stays registered.
        registerMessageChangedReceiver();
    }
    // ------------------------ 初始化方法(或初始化) --------------------------

    private void registerMessageChangedReceiver() {
        messageChangedReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                // Broadcasts that arrive while no UI is attached are ignored, not queued, so such
                // changes are picked up only by a later onResume call.
                if (isUiAttached()) {
                    onResume();
                }
            }
        };
        // Registered through LocalBroadcastManager on the application context, so only in-process
        // broadcasts with this exact action string reach it.
        LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).registerReceiver(
                messageChangedReceiver,
                new IntentFilter("MessageChangedNotification")
        );
    }

    @Override
    protected void loadInitialData() {
        loadMessages();
    }

    // ------------------------ 查询 部分 --------------------------

    private void loadMessages() {
        // The cursor is read before the task starts, so the background thread does not read items;
        // it is null while no event row exists yet.
        final EventMessage lastEventMessage = getLastEventMessage();
        new DBAsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // PAGE_SIZE is passed as the limit, and the cursor is the last message already
                // shown.
                List<EventMessage> messages = MessageManager.getInstance().getTentativeMessages(lastEventMessage, PAGE_SIZE);
                final List<CalendarMessageWrapper> wrappers = new ArrayList<>();
                for (EventMessage message : messages) {
                    wrappers.add(new CalendarMessageWrapper(message));
                }
                // The page response is built only in the helper's completion callback, so rows are
                // added after the conflict query for these wrappers has finished.
                getConflictionQueryHelper().queryConflictions(wrappers, new Runnable() {
                    @Override
                    public void run() {
                        handlePageResponse(new ReloadablePagingListResponse<List<CalendarMessageWrapper>>(wrappers, 0));
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Scans backward because trailing entries may not be event rows, then takes the first wrapper
     * of the last event row. Each row built by handlePageResponse holds exactly one wrapper.
     */
    private EventMessage getLastEventMessage() {
        if (items.isEmpty()) {
            return null;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            IViewModel viewModel = items.get(i);
            if (viewModel instanceof EventMessageItemViewModel) {
                return ((EventMessageItemViewModel) viewModel).getWrappers().get(0).getEventMessage();
            }
        }
        return null;
    }

    /**
     * Ends paging when a page comes back short. For example, 7 wrappers is below the PAGE_SIZE of
     * 10, so markNoMoreData is called; a full page of 10 leaves paging open.
     */
    private void ensureMinimumItems(List<CalendarMessageWrapper> wrappers) {
        if (wrappers.size() < PAGE_SIZE) {
            markNoMoreData();
        }
    }

    // ------------------------ 显示 部分 --------------------------

    @Override
    protected void loadNextPage() {
        // Waits 500 ms and then runs loadMessages on the main thread, which computes the cursor
        // there before starting the database task.
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                loadMessages();
            }
        }, 500);
    }

    @Override
    protected void handlePageResponse(ReloadablePagingListResponse<List<CalendarMessageWrapper>> response) {
        // The adapter's loading state is reset only while a UI is attached.
        if (isUiAttached()) {
            ((PageLoadingListMultiTypeAdapter) getAdapter()).resetLoadingState();
        }
        List<IViewModel> newPageItems = new ArrayList<>();
        List<CalendarMessageWrapper> wrappers = response.getData();
        for (CalendarMessageWrapper wrapper : wrappers) {
            List<CalendarMessageWrapper> calendarMessageWrappers = new ArrayList<>(1);
            calendarMessageWrappers.add(wrapper);
            // Each row gets a one-element wrapper list, which getLastEventMessage relies on when
            // it takes get(0) as the row's message.
            newPageItems.add(EventMessageItemViewModel.create(calendarMessageWrappers, this));
        }
        switch (response.getLoadType()) {
            case NORMAL_PAGING:
                items.addAll(newPageItems);
                release();
                break;

            case RELOAD:
                int fromPage = response.getFromPage();
                int toPage = response.getToPage();
                // fromPage and toPage are item indexes set by onResume from the first and last
                // event rows. If rows were dismissed after onResume captured a lastIndex of 5 and
                // only 4 items remain, the reload is dropped and the divider and paging checks
                // below are skipped.
                if (toPage > items.size() - 1) {
                    return;
                }
                // Replaces the old rows in place. With items [divider, e1, e2, e3] and range 1..3,
                // rows 1 to 3 are removed and the fresh rows are inserted at index 1, which keeps
                // the divider at 0.
                items.subList(fromPage, toPage + 1).clear();
                items.addAll(fromPage, newPageItems);
                release();
                break;
        }
        // When no event row is left after the update, the whole list, divider included, is cleared
        // and the page-size check is not made.
        if (hasEventItems()) {
            ensureTentativeDivider();
            ensureMinimumItems(wrappers);
        } else {
            items.clear();
            release();
        }
    }

    /**
     * contains and removeItem are given a freshly created DividerViewModel, so whether the
     * existing divider is found depends on how DividerViewModel defines equality.
     */
    private void ensureTentativeDivider() {
        if (!hasEventItems()) {
            removeItem(createDividerViewModel());
        } else if (!items.contains(createDividerViewModel())) {
            // Inserted at index 0 so that the divider sits above all event rows.
            insertItem(0, createDividerViewModel());
        }
    }

    private boolean hasEventItems() {
        for (IViewModel viewModel : items) {
            if (viewModel instanceof EventMessageItemViewModel) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Map<Class, Class> createItemViewMap() {
        Map<Class, Class> map = new HashMap<>();
        map.put(EventMessageItemViewModel.class, EventMessageItemView.class);
        map.put(DividerViewModel.class, DividerView.class);
        return map;
    }

    @Override
    public TopBarViewModel createTopBarViewModel() {
        // Built once and cached in topBarViewModel; the back icon forwards to the hosting
        // activity's onBackPressed.
        if (topBarViewModel == null) {
            topBarViewModel = TopBarViewModel.Factory.create(
                    R.drawable.icon_back_gray,
                    ResUtils.getString(R.string.tentative_events),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getListUi().getActivity2().onBackPressed();
                        }
                    },
                    null
            );
        }
        return topBarViewModel;
    }

    @Override
    public void onResume() {
        // The limit re-queries as many messages as are shown, so a reload never pulls in more rows
        // than were visible; with no event rows it falls back to one full page. For example, 23
        // event rows re-query 23 messages.
        int eventItems = countEventItems();
        final int limit = eventItems == 0 ? PAGE_SIZE : eventItems;
        final int firstIndex = Math.max(findFirstEventIndex(), 0); //让-1也变为0
        // Stays -1 when there are no event rows, so the RELOAD range becomes 0..-1:
        // handlePageResponse then removes nothing and inserts the new rows at index 0.
        final int lastIndex = findLastEventIndex();
        new DBAsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // A null cursor is what loadMessages passes before any event row exists, so this
                // reads from the start of the list.
                List<EventMessage> messages = MessageManager.getInstance().getTentativeMessages((EventMessage) null, limit);
                final List<CalendarMessageWrapper> wrappers = new ArrayList<>();
                for (EventMessage message : messages) {
                    wrappers.add(new CalendarMessageWrapper(message));
                }
                getConflictionQueryHelper().queryConflictions(wrappers, new Runnable() {
                    @Override
                    public void run() {
                        ReloadablePagingListResponse<List<CalendarMessageWrapper>> response
                                = new ReloadablePagingListResponse<>(wrappers, LoadType.RELOAD, 0);
                        response.setRange(firstIndex, lastIndex);
                        handlePageResponse(response);
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Returns -1 when no row is an event row.
     */
    private int findFirstEventIndex() {
        for (int i = 0; i <= items.size() - 1; i++) {
            if (items.get(i) instanceof EventMessageItemViewModel) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 when there are none, and onResume passes that on as the end of the reload range.
     */
    private int findLastEventIndex() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof EventMessageItemViewModel) {
                return i;
            }
        }
        return -1;
    }

    private int countEventItems() {
        int count = 0;
        for (IViewModel viewModel : items) {
            if (viewModel instanceof EventMessageItemViewModel) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Integer getBackgroundColor() {
        return ResUtils.getColor(R.color.bg_gray);
    }


    /**
     * Returns a new instance on each call; ensureTentativeDivider shows how it is matched against
     * the list.
     */
    private DividerViewModel createDividerViewModel() {
        return DividerViewModel.Factory.create();
    }


    // ------------------------ 处理回调 部分 --------------------------

    @Override
    public void onDetailClick(EventMessageItemViewModel viewModel) {

    }

    @Override
    public void onAcceptClick(EventMessageItemViewModel viewModel) {

    }

    @Override
    public void onCalendarClick(CalendarEventModel eventModel) {
        // Looks the event up again by uid and original time so that the detail screen gets the
        // latest stored version; nothing opens if it is no longer found.
        CalendarEventModel newestEventModel = CalendarManager.getInstance().getEventByKey(eventModel.uid, eventModel.originalTime);
        if (newestEventModel != null) {
            DetailActivity.start(getListUi().getActivity2(), newestEventModel, CalendarInstance.fromEventModel(newestEventModel), EnterDirection.RIGHT2LEFT);
        }
    }

    @Override
    public void onItemClick(final EventMessageItemViewModel viewModel) {
        //从消息直接接受日程
        final CalendarEventModel eventModel = viewModel.getCalendarEvent();
        // The progress dialog is dismissed in both the success callback and the failure callback.
        getBaseActivity().showCentralProgress("");
        CalendarManager.getInstance().acceptEvent(eventModel, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // On success the detail screen opens first, then the progress is hidden. The row
                // is then removed through onDismiss on the main thread, which clears the list if
                // it was the last event row.
                onCalendarClick(eventModel);
                getBaseActivity().dismissCentralProgress();
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onDismiss(viewModel);
                    }
                });
            }

            @Override
            public void onFailure(HttpRequestError error) {
                HttpErrorHandler.showErrorDialog(getListUi().getActivity2(), error);
                getBaseActivity().dismissCentralProgress();
            }
        });
    }

    @Override
    public void onRejectClick(final EventMessageItemViewModel viewModel) {
        getBaseActivity().showCentralProgress("");
        CalendarManager.getInstance().refuseEvent(viewModel.getCalendarEvent(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                getBaseActivity().dismissCentralProgress();
                // Unlike accept, rejection keeps the row in items and only calls removeWrapper on
                // its view model.
                viewModel.removeWrapper();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getBaseActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorDialog(getListUi().getActivity2(), error);
            }
        });
    }

    @Override
    public void onDismiss(EventMessageItemViewModel viewModel) {
        // removeItem returns -1 when the row is not in the list, and then nothing else changes.
        // Otherwise, once no event row remains, the list is cleared, divider included.
        if (removeItem(viewModel) != -1) {
            for (IViewModel item : items) {
                if (item instanceof EventMessageItemViewModel) {
                    return;
                }
            }
            items.clear();
            release();
        }
    }

    public BaseActivity getBaseActivity() {
        return getListUi().getBaseActivity();
    }

    @Override
    public IView createView(Activity activity) {
        ContentEmptyView contentEmptyView = new ContentEmptyView(activity);
        // The empty view carries the text for having no tentative messages.
        contentEmptyView.bindViewModel(new ContentEmptyViewModel("没有待定消息哟"));
        return contentEmptyView;
    }

    /**
     * Created on first use and then shared by loadMessages and onResume.
     */
    public CalendarMessageConflictionQueryHelper getConflictionQueryHelper() {
        if (conflictionQueryHelper == null) {
            conflictionQueryHelper = new CalendarMessageConflictionQueryHelper();
        }
        return conflictionQueryHelper;
    }

    // ------------------------ 资源释放 部分 --------------------------

    @Override
    public void onRelease() {
        // Runs the base release first, then unregisters the receiver from the constructor. An
        // IllegalArgumentException from unregistering is logged, not thrown.
        super.onRelease();
        if (messageChangedReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).unregisterReceiver(messageChangedReceiver);
            } catch (IllegalArgumentException e) {
                CrashUtils.logExceptionWithMessage("取消广播时取消了未注册的广播", e);
            }
        }
    }
}
