/*
 * Content view model for an event's detail fragment. A CalendarEventViewModel built from the
 * model's event decides, per view mode, the empty text, the bottom-bar buttons, the completion
 * state, editability and the attendee-click behavior. It also keeps a list of summary feed items
 * built from feeds of type 4, shown through a lazily created adapter and updated by onSummaryOp.
 * onRefresh feeds the current event back in, which recomputes the mode and clears the cached edit
 * answer. The memo editor is launched with a request code, and its result is applied in
 * onActivityResult.
 */
package com.velrizo.detail.vm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.detail.activity.MemoEditActivity;
import com.velrizo.detail.model.EventDetailModel;
import com.velrizo.detail.vm.abs.DetailActivityVM;
import com.velrizo.detail.vm.abs.DetailContentFragmentVM;
import com.velrizo.detail.widget.SummaryAttachmentItemView;
import com.velrizo.feed.SendState;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.feed.vm.IFeedItemViewModel;
import com.velrizo.feed.vm.SummaryActivityViewModel;
import com.velrizo.feed.vm.SummaryFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.http.HttpCallback;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.FeedModel;

import java.util.ArrayList;
import java.util.List;

public class EventDetailContentFragmentVM extends DetailContentFragmentVM {
    /**
     * One list instance for the object's lifetime. It is changed in place with clear, addAll, add
     * and remove and never reassigned, because the adapter holds this same reference.
     */
    @Deprecated
    private List<SummaryFeedItemViewModel> summaryItems = new ArrayList<>();
    /**
     * Created on the first getAdapter call, which needs a fragment with a context.
     */
    @Deprecated
    private RecyclerView.Adapter adapter;
    private CalendarEventViewModel eventViewModel;

    public EventDetailContentFragmentVM(EventDetailModel model, DetailActivityVM activityVM) {
        super(model, activityVM);
        // Built once here. Later event changes reach it only through onRefresh.
        this.eventViewModel = new CalendarEventViewModel(model.getEventModel());
        // Items load during construction, and this already reads the activity VM's feed view
        // model.
        loadSummaryItems();
    }

    @Override
    public void onAttendeesClick() {
        // ACCEPTED shows the member info and LOCAL does nothing. NOT_ACCEPTED and READABLE open
        // all members.
        CalendarEventViewModel.ViewMode ret = getViewMode();

        switch (ret) {
            case ACCEPTED:
                showMemberInfo();
                break;
            case LOCAL:
                break;
            default:
                openAllMembers();
                break;
        }
    }

    /**
     * The handler is the activity's feed view model when one exists, and otherwise a wrapper that
     * blocks actions with a toast. Only feeds of type 4 become items, and they keep their feed
     * order: for feed types 4, 1, 4 this makes two items. getFeeds must not return null.
     */
    private void loadSummaryItems() {
        SummaryActivityViewModel.ConcreteHandler handler = getFeedViewModel();
        if (handler == null) {
            handler = new AlertIfNotAcceptedWrapperHandler();
        }

        List<FeedModel> feeds = getEvent().getFeeds();
        // With no feeds, the existing summaryItems are cleared.
        if (!feeds.isEmpty()) {
            List<SummaryFeedItemViewModel> items = new ArrayList<>();

            SendState state = SendState.BASE_ON_DATA_RECEIVED;
            for (FeedModel feed : feeds) {
                if (feed.getFeedType() == 4) {
                    // Each feed resolves its own send state from the same BASE_ON_DATA_RECEIVED
                    // starting point.
                    SendState itemState = state.resolveState(feed);
                    // The feed view model passed to each item comes straight from the activity VM
                    // and may be null, while the handler may be the wrapper.
                    items.add(new SummaryFeedItemViewModel(feed, feed.getBody().content,
                        itemState, FeedItemViewStyle.PLAIN, getActivityVM().getFeedViewModel(), handler));
                }
            }

            // clear and addAll keep the same list object that getAdapter hands to the adapter.
            summaryItems.clear();
            summaryItems.addAll(items);
        } else {
            summaryItems.clear();
        }
    }

    public SummaryActivityViewModel.ConcreteHandler getFeedViewModel() {
        return getActivityVM().getFeedViewModel();
    }

    public CalendarEventViewModel.ViewMode getViewMode() {
        return eventViewModel.getViewMode();
    }

    @Override
    public void onRefresh() {
        // Clears canEdit's cache, so the next canEdit call recomputes it for the updated event.
        eventViewModel.setEvent(getEvent());
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public String getEmptyText() {
        String ret;

        switch (getViewMode()) {
            case NOT_ACCEPTED:
                ret = ResUtils.getString(R.string.invite_u_to_join_event);
                break;
            default:
                ret = null;
                break;
        }

        return ret;
    }

    @Override
    public String getPriceSummary() {
        return null;
    }

    @Override
    public String getTimeText() {
        return formatTime();
    }

    private String formatTime() {
        return StringUtils.formatInstanceCompact(getInstance());
    }

    /**
     * Builds a new bar on each call and stores it in the inherited bottomBar field. ACCEPTED gets
     * invite, custom and discuss. READABLE gets custom and discuss. NOT_ACCEPTED gets decline then
     * accept. LOCAL stores and returns null.
     */
    @Override
    public BottomBarViewModel getBottomBar() {
        CalendarEventViewModel.ViewMode viewMode = getViewMode();

        switch (viewMode) {
            case ACCEPTED:
            case READABLE:

                bottomBar = new BottomBarViewModel(BottomBarViewModel.BottomBarStyle.ICON_TEXT_BUTTONS);

                // The inner switch exists so that only ACCEPTED gets the invite button before the
                // items that READABLE shares.
                switch (viewMode) {
                    case ACCEPTED:
                        BottomBarViewModel.IconTextButtonItemVM inviteItem = new BottomBarViewModel.IconTextButtonItemVM(
                            new TintDrawableResVM(R.drawable.icon_people_plus, Integer.valueOf(ResUtils.getColor(R.color.icon_blue))),
                            ResUtils.getString(R.string.invite_friend),
                            OnRippleEndClickListener.wrap(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onShare();
                                }
                            }));

                        bottomBar.addItem(inviteItem);
                        break;
                }

                // The optional custom item sits between invite and discuss.
                BottomBarViewModel.BottomBarItemVM custom = createBottomBarItem();
                if (custom != null) {
                    bottomBar.addItem(custom);
                }

                BottomBarViewModel.IconTextButtonItemVM discussItem = new BottomBarViewModel.IconTextButtonItemVM(
                    R.drawable.icon_discuss, "参与讨论",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivityVM().showFeedPage();
                        }
                    });

                bottomBar.addItem(discussItem);
                break;
            case NOT_ACCEPTED:
                bottomBar = new BottomBarViewModel(BottomBarViewModel.BottomBarStyle.FULL_COLOR_BUTTONS);

                BottomBarViewModel.FullColorButtonItemVM rejectItem = new BottomBarViewModel.FullColorButtonItemVM(
                    ResUtils.getString(R.string.event_detail_decline),
                    ResUtils.getColor(R.color.text_desc_gray),
                    ResUtils.getColor(R.color._95_percent_white),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeclineDialog();
                        }
                    });

                bottomBar.addItem(rejectItem);

                BottomBarViewModel.FullColorButtonItemVM acceptItem = new BottomBarViewModel.FullColorButtonItemVM(
                    ResUtils.getString(R.string.event_detail_accept),
                    ResUtils.getColor(R.color.text_white),
                    ResUtils.getColor(R.color._95_percent_main_blue),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            joinEvent();
                        }
                    });

                bottomBar.addItem(acceptItem);
                break;
            default:
                bottomBar = null;
                break;
        }

        return bottomBar;
    }

    /**
     * ACCEPTED returns the inherited value only when canEdit is true. READABLE always returns it,
     * and the other modes return null.
     */
    @Override
    public Boolean isCompleted() {
        Boolean ret = null;

        switch (getViewMode()) {
            case ACCEPTED:
                if (canEdit()) {
                    ret = super.isCompleted();
                }
                break;
            case READABLE:
                ret = super.isCompleted();
                break;
        }

        return ret;
    }

    /**
     * True for every mode except NOT_ACCEPTED, LOCAL and READABLE included, so this is a looser
     * check than canEdit.
     */
    @Override
    public boolean isEditable() {
        return getViewMode() != CalendarEventViewModel.ViewMode.NOT_ACCEPTED;
    }

    @Deprecated
    public RecyclerView.Adapter getAdapter() {
        if (adapter == null) {
            adapter = new SingleTypeAdapter<>(getFragment().getContext(), summaryItems, SummaryAttachmentItemView.class);
        }

        return adapter;
    }

    /**
     * INSERT first removes items with the same uid. If any such item is not older than the new
     * one, the insert is dropped and the method returns before the refresh post. Otherwise the new
     * item goes to index 0. RELOAD rebuilds the list from the event's feeds and notifies a full
     * change. DELETE removes items matching oldId and uses newId as the threshold.
     */
    @Override
    public void onSummaryOp(SummaryFeedItemViewModel vm, String oldId, String newId, FeedFragmentViewModel.SummaryOp op) {
        switch (op) {
            case INSERT:
                // Here the second argument is the new item's time rather than a reply id, so
                // existing copies are removed only when that time compares greater than theirs.
                if (!removeSummaryItems(vm.getModel().getUid(), vm.getModel().getTime())) {
                    return;
                }

                summaryItems.add(0, vm); // 放第一位

                if (isViewReady()) {
                    // After add at 0, indexOf finds the new item at position 0.
                    getAdapter().notifyItemInserted(summaryItems.indexOf(vm));
                }

                break;
            case RELOAD:
                loadSummaryItems();

                if (isViewReady()) {
                    getAdapter().notifyDataSetChanged();
                }
                break;
            case DELETE:
                if (!TextUtils.isEmpty(oldId)) {
                    removeSummaryItems(oldId, newId);
                }
                break;
        }

        // The refresh is posted to the main thread because onSummaryOp may be called from another
        // thread. It runs after every operation except a dropped insert.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getFragment().onUiRefresh();
            }
        });
    }

    /**
     * Walks the list backward so that each removal does not shift indices still to be visited.
     * Items with a null model are skipped. A matching uid is removed when newReplyId is empty, or
     * when it compares greater than the item's time. Otherwise the method returns false at once,
     * and matches already removed at higher indices stay removed. oldReplyId must not be null
     * because equals is called on it.
     */
    public boolean removeSummaryItems(String oldReplyId, String newReplyId) {
        for(int i = summaryItems.size() - 1; i >= 0; i--) {
            SummaryFeedItemViewModel model = summaryItems.get(i);

            if (model.getModel() == null) {
                continue;
            }

            if (oldReplyId.equals(model.getModel().getUid())) {
                if (!TextUtils.isEmpty(newReplyId)) {
                    if (DateTimeUtils.compareNullable(newReplyId, model.getModel().getTime()) > 0) {
                        removeSummaryItemAt(i);
                    } else {
                        return false;
                    }
                } else {
                    removeSummaryItemAt(i);
                }
            }
        }

        return true;
    }

    /**
     * An index of -1 is ignored. Each removal notifies the adapter, creating it if needed, when
     * the view is ready.
     */
    public void removeSummaryItemAt(int index) {
        // The list changes even when the view is not ready. Only the adapter notification is
        // skipped then.
        if (index != -1) {
            summaryItems.remove(index);
            if (isViewReady()) {
                getAdapter().notifyItemRemoved(index);
            }
        }
    }

    // 需要先判断一下frag是否准备好了
    private boolean isViewReady() {
        // When this is false, list changes happen without any adapter notification.
        return getFragment() != null && getFragment().isActivityReady();
    }

    @Deprecated
    public void openSummary() {
        getActivityVM().getFeedViewModel().openSummary();
    }

    public boolean isAcceptedOrReadable() {
        boolean ret;

        switch (getViewMode()) {
            case ACCEPTED:
            case READABLE:
                ret = true;
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    public boolean canEdit() {
        // Delegates to the cached answer, which is cleared only by onRefresh.
        return eventViewModel.canEdit();
    }

    public boolean hasMemo() {
        return !TextUtils.isEmpty(getMemoText());
    }

    /**
     * Creates the adapter if it does not exist yet, so a fragment with a context is needed.
     */
    public int getSummaryCount() {
        return getAdapter().getItemCount();
    }

    /**
     * Starts the memo editor with the current memo text under request code 11. The edited result
     * comes back through onActivityResult.
     */
    public void openMemoEditor() {
        MemoEditViewModel vm = new MemoEditViewModel();
        vm.setOriginalContent(getMemoText());
        MemoEditActivity.start(getFragment(), vm, memoRequestCode);
    }

    private static final int memoRequestCode = 11;

    /**
     * Acts only on request code 11 with RESULT_OK and a data token other than -1. The token takes
     * the MemoEditViewModel out of CentralDataPivot. Its original content is sent to
     * refreshFromServer, and then this VM is released. A missing intent, token or entry is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case memoRequestCode:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            int token = data.getIntExtra("intent_key_data_token", -1);
                            if (token != -1) {
                                // The cast throws ClassCastException if the token maps to an
                                // object of another type.
                                MemoEditViewModel vm = (MemoEditViewModel) CentralDataPivot.takeData(token);

                                if (vm != null) {
                                    getModel().refreshFromServer(vm.getOriginalContent());
                                    release();
                                }
                            }
                        }
                        break;
                }
                break;
        }
    }

    public FragmentActivity getHostActivity() {
        return getFragment().getActivity();
    }

    /**
     * Local events have no memo and return null. Other events need a non-null attachment.
     */
    public String getMemoText() {
        CalendarEventModel eventModel = getEvent();

        return eventModel.isLocal ? null : eventModel.attachment.getContent();
    }

    /**
     * Stands in for the feed view model when none exists while items load. Each call checks
     * getFeedViewModel again, so once a feed view model exists, calls are forwarded to it.
     * onFeedItemAction also requires ACCEPTED mode. When blocked, each method shows a toast, and
     * submitFeedItem returns null.
     */
    private class AlertIfNotAcceptedWrapperHandler implements SummaryActivityViewModel.ConcreteHandler {

        @Override
        public void onSaved(SummaryActivityViewModel vm) {
            if (getFeedViewModel() == null) {
                ViewUtils.showShortToast("您尚未加入日程，暂不能执行该操作");
                return;
            }
            getFeedViewModel().onSaved(vm);
        }

        @Override
        public IFeedItemViewModel submitFeedItem(SummaryActivityViewModel vm, FeedModel model, IFeedItemViewModel itemVM, HttpCallback callback) {
            if (getFeedViewModel() == null) {
                ViewUtils.showShortToast("您尚未加入日程，暂不能编辑该内容");
                return null;
            }
            return getFeedViewModel().submitFeedItem(vm, model, itemVM, callback);
        }

        @Override
        public void onFeedItemAction(SummaryFeedItemViewModel viewModel, FeedModel model) {
            if (getViewMode() != CalendarEventViewModel.ViewMode.ACCEPTED || getFeedViewModel() == null) {
                ViewUtils.showShortToast("您尚未加入日程，暂不能查看附件内容");
            } else {
                getFeedViewModel().onFeedItemAction(viewModel, model);
            }
        }
    }
}
