/*
 * Drives the message list of one calendar event. FeedModel records from FeedFragmentModel become
 * item view models, which sit in the shared `items` list with day dividers, one trailing spacer
 * divider and an optional loading row at the top; each change is reported to a lazily built
 * MultiTypeAdapter. Outgoing text, voice, image and summary posts are built as maps and wrapped in
 * a FeedModel. Each one shows at once in SENDING state and stays in `feedItemMap` until the model
 * reports success or failure. The class is also the callback target of the item view models
 * (clicks, tips, sharing, likes, file preview, voice playback order, summary editing). `bindUi`
 * must attach the fragment before the adapter or load methods run, because most paths go through
 * `getFragment()`.
 */
package com.velrizo.feed.vm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.FileUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.SystemUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.ChoicesDialog;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.feed.widget.FeedLoadMoreProgressBar;
import com.velrizo.feed.vm.SimpleLoadingMoreViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.detail.model.ActDetailModel;
import com.velrizo.detail.model.abs.DetailModel;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.TipDialogViewModel;
import com.velrizo.detail.vm.abs.DetailActivityVM;
import com.velrizo.detail.vm.shareadapter.FeedShareFactory;
import com.velrizo.feed.SendState;
import com.velrizo.feed.activity.FilePreviewActivity;
import com.velrizo.feed.activity.SummaryActivity;
import com.velrizo.feed.fragment.FeedFragment;
import com.velrizo.feed.model.FeedFragmentModel;
import com.velrizo.feed.model.SummaryTemplate;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.feed.widget.MultimediaChoiceView;
import com.velrizo.feed.widget.TipFeedItemView;
import com.velrizo.feed.widget.left.DayDividerFeedItemView;
import com.velrizo.feed.widget.left.LeftIconTextStyleFeedItemView;
import com.velrizo.feed.widget.left.LeftImageFeedItemView;
import com.velrizo.feed.widget.left.LeftTextFeedItemView;
import com.velrizo.feed.widget.left.LeftVoiceFeedItemView;
import com.velrizo.feed.widget.left.SimplifiedTextFeedItemView;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.FeedModel;
import com.velrizo.setting.activity.PersonalProfileActivity;
import com.velrizo.setting.vm.PersonalProfileViewModel;
import com.velrizo.utils.ZXDate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements every item handler interface, so each created item view model is handed `this` and
 * routes its clicks and state questions back here.
 */
public class FeedFragmentViewModel implements IViewModel
        , FileFeedItemViewModel.ConcreteHandler
        , IFeedItemViewModel.ConcreteHandler
        , IFeedItemViewModel.TipStateProvider
        , ImageFeedItemViewModel.ConcreteHandler
        , SummaryActivityViewModel.ConcreteHandler,VoiceFeedItemViewModel.ConcreteHandler {
    private static final String TAG = "xs[FeedFVM]";
    /**
     * Created on first use. While an older page is being fetched it sits at position 0 and is
     * removed again when a PREVIOUS load arrives.
     */
    private SimpleLoadingMoreViewModel loadingMoreViewModel;
    /**
     * Holds the file returned by SystemUtils.takePhoto until the CAMERA_REQUEST result comes back;
     * it is then sent and cleared.
     */
    private File cameraFile;
    /**
     * One shared spacer instance. `attachDivider` finds it by `indexOf`, so the same object must
     * be reused for it to move to the end instead of multiplying.
     */
    private DividerViewModel dividerViewModel;
    /**
     * Stays null until `getSendMode` first asks the model. The only change made in this class is
     * PENDING_INTERVAL_LIMIT to INTERVAL_LIMITING in `resumeSending`.
     */
    private SendMode sendMode;
    private FeedItemViewStyle itemViewStyle;
    private FeedFragmentModel model;
    private FeedFragment fragment;
    private RecyclerView.Adapter addMenuAdapter;
    /**
     * The voice row currently playing. `setPlaying` uses it to mark the previous row as read when
     * playback moves on.
     */
    private VoiceFeedItemViewModel currentVoiceModel;
    /**
     * Cache of the last result of `isTipShown`; every call to that method overwrites it, and
     * `refreshIfActChanged` compares against it.
     */
    private boolean lastInstanceFlag;
    private ChoicesDialog.ChoiceViewModel photoChoices;
    /**
     * Besides its name, this flag also gates merging of consecutive text posts into simplified
     * rows in `createItemViewModel` and `replaceSimplifiedText`.
     */
    private boolean canEdit = true;
    private boolean scrollEnabled = true;
    /**
     * Supplies the detail model read by `isTipShown` and the content fragment view model that
     * receives summary operations.
     */
    private DetailActivityVM detailVM;

    @Override
    public void bindUi(IUI ui) {
        // The cast throws ClassCastException if the UI is not a FeedFragment.
        setFragment((FeedFragment) ui);
    }

    @Override
    public IUI getUi() {
        return getFragment();
    }

    /**
     * Sent to the content fragment view model through `updateSummary`: INSERT when a summary row
     * is built, DELETE when one is removed; RELOAD is not sent from this class.
     */
    public enum SummaryOp{
        INSERT,RELOAD,DELETE
    }

    /**
     * Drops any dialog progress first, then shows the in-list progress bar.
     */
    public void refresh() {
        getFragment().dismissProgress();
        getFragment().showProgressBar();
    }

    public void resetView() {
        getFragment().dismissProgress();
    }

    /**
     * Used both when starting the picker or camera and in the `onActivityResult` switch, so the
     * two sides stay in step.
     */
    public interface RequestCode {
        int GALLERY_REQUEST = 1;
        int CAMERA_REQUEST = 2;
    }

    public FeedFragmentViewModel(CalendarEventModel model, boolean canEdit, DetailActivityVM detailVM) {
        this.canEdit = canEdit;
        this.detailVM = detailVM;
        // `initModel` runs before the fragment is bound. It must not touch the UI; it only
        // prepares the list, the row style and the FeedFragmentModel that calls back into `this`.
        initModel(model);
    }

    /**
     * Built once from `getMultimediaChoices()`. It needs the fragment context, so `bindUi` must
     * have run first.
     */
    public RecyclerView.Adapter getMultimediaAdapter() {
        if (addMenuAdapter == null) {
            addMenuAdapter = new SingleTypeAdapter<>(getFragment().getContext(),
                    getMultimediaChoices(),
                    MultimediaChoiceView.class);
        }
        return addMenuAdapter;
    }

    private void initModel(CalendarEventModel model) {
        // The list must exist before `createAdapter`, because the adapter is given this same list
        // object.
        items = new ArrayList<>();
        // Imported events render their rows with the BOTTOM_BAR style; all others use PLAIN.
        itemViewStyle = model.isImported() ? FeedItemViewStyle.BOTTOM_BAR : FeedItemViewStyle.PLAIN;
        this.model = new FeedFragmentModel(model, this);
    }

    private void createAdapter() {
        Map<Class, Class> viewTypeMap = buildViewTypeMap();
        // The adapter reads the live `items` list directly. Every change to `items` must therefore
        // be followed by the matching notify call, or the RecyclerView and the list drift apart.
        adapter = new MultiTypeAdapter<>(getContext(), items, viewTypeMap);
        observeAdapter();
    }

    /**
     * Set once a PREVIOUS load comes back empty; from then on `showLoadingMore` does nothing.
     */
    private boolean reachedStart;

    private List<IViewModel> items;
    /**
     * Ten times `DateTimeUtils.secondsPerMinute`, so ten minutes expressed in seconds;
     * `shouldMerge` compares creation times in seconds against it.
     */
    private static final int MERGE_TIME_WINDOW = (int) (10L * DateTimeUtils.secondsPerMinute);
    /**
     * Height of the trailing spacer in dp; `getDivider` converts it to pixels.
     */
    private static final int DIVIDER_HEIGHT_DP = 14;

    /**
     * Merges only when all of these hold: merging is enabled, a previous feed exists, both feeds
     * are type 0, both have the same publisher, both fall on the same day index, and the second is
     * at most the window later. For example, with the window at 600 s, posts 599 s apart merge and
     * posts 601 s apart do not. A `next` earlier than `prev` gives a negative gap, which passes
     * the last check.
     */
    private static boolean shouldMerge(boolean enableMerge, FeedModel prev, FeedModel next) {
        boolean xSimplified = enableMerge && prev != null;
        if (xSimplified) {
            // `next` must be non-null here, since its type is read without a check.
            xSimplified &= prev.getType() == 0 && next.getType() == 0;
            xSimplified &= prev.getPublisherId() == next.getPublisherId();
        }
        if (xSimplified) {
            String prevDateTime = prev.getCreatedAt();
            String nextDateTime = next.getCreatedAt();
            int prevDay = DateTimeUtils.parseDayIndex(prevDateTime);
            int nextDay = DateTimeUtils.parseDayIndex(nextDateTime);
            xSimplified &= prevDay == nextDay;
        }

        if (xSimplified) {
            // Millisecond timestamps are divided to seconds and cast to int before subtracting.
            int prevInSec = (int) (DateTimeUtils.parseMillis(prev.getCreatedAt()) / 1000);
            int nextInSec = (int) (DateTimeUtils.parseMillis(next.getCreatedAt()) / 1000);
            xSimplified &= nextInSec - prevInSec <= MERGE_TIME_WINDOW;
        }
        return xSimplified;
    }

    /**
     * Set by the first `loadFeedList` that runs with an attached view. It lets an empty list count
     * as "really empty" instead of "still loading".
     */
    private boolean hasLoaded;

    public void observeAdapter() {
        // Every structural change re-evaluates the empty or progress state. Plain range changes
        // skip it because they cannot change the item count.
        getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyState();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyState();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                updateEmptyState();
            }
        });
    }

    protected boolean isViewAttached() {
        // Both the fragment and its activity must be ready before the list or adapter is touched
        // in any load or remove path.
        return getFragment() != null && getFragment().isActivityReady();
    }

    private void updateEmptyState() {
        // Posted to the main thread, so it runs after the notification that triggered it finishes.
        // Attachment is checked again when it runs, because the view may be gone by then.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    // Three outcomes: rows present hides the empty view and progress; no rows
                    // after a load shows the empty view; no rows before any load keeps the
                    // progress bar.
                    if (getAdapter().getItemCount() > 0) {
                        getFragment().hideEmptyView();
                        getFragment().hideProgress();
                    } else {
                        if (hasLoaded) {
                            getFragment().showEmptyView();
                            getFragment().hideProgressNow();
                        } else {
                            getFragment().showProgressBar();
                        }
                    }
                }
            }
        });
    }

    private Context getContext() {
        return getFragment().getContext();
    }

    private List<MultimediaChoiceViewModel> multimediaChoices;

    @Deprecated
    private void deprecatedNoop() {

    }

    /**
     * Created lazily and reused, so `items.contains` and `indexOf` can find the row later by
     * identity.
     */
    private SimpleLoadingMoreViewModel getLoadingMoreViewModel() {
        if (loadingMoreViewModel == null) {
            loadingMoreViewModel = new SimpleLoadingMoreViewModel();
        }
        return loadingMoreViewModel;
    }

    private MultiTypeAdapter adapter;

    /**
     * Does nothing if the loading row was never created or is not in the list. The removal index
     * is read while the row is still present.
     */
    private void removeLoadingMore() {
        if (loadingMoreViewModel != null) {
            if (items.contains(loadingMoreViewModel)) {
                getAdapter().notifyItemRemoved(items.indexOf(loadingMoreViewModel));
                items.remove(loadingMoreViewModel);
            }
        }
    }

    private FeedFragmentModel getModel() {
        return model;
    }

    /**
     * Maps each outgoing FeedModel to its row so send-state callbacks can find it.
     * `sendFeedWithCallback` adds entries; SUCCESS and FAILED remove them.
     */
    private Map<FeedModel, IFeedItemViewModel> feedItemMap;

    private void updateSendState(FeedModel model, final SendState sendState) {
        IFeedItemViewModel itemViewModel = getFeedItemMap().get(model);
        if (itemViewModel != null) {
            // SUCCESS has no break and falls into FAILED. A success first moves the voice file,
            // then both outcomes drop the map entry; SENDING keeps the entry.
            switch (sendState) {
                case SUCCESS:
                    updateVoiceModel(model, itemViewModel);
                case FAILED:
                    getFeedItemMap().remove(model);
            }
            // The state is set at once. `release()` is posted after the `config_veryLongAnimTime`
            // integer resource, in milliseconds.
            itemViewModel.setSendState(sendState);
            final IFeedItemViewModel finalViewModel = itemViewModel;
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    finalViewModel.release();
                }
            }, ResUtils.getInteger(R.integer.config_veryLongAnimTime));
        }
    }

    /**
     * Finds the first type-3 (voice) row after the given row. The loop stops before the last
     * position, which after a FOLLOWING load holds the spacer divider. Returns -1 if the row is
     * not in the list or no later voice row exists.
     */
    private static int findNextVoiceIndex(IFeedItemViewModel itemViewModel, List<IViewModel> items) {
        int index = items.indexOf(itemViewModel);
        if (index >= 0) {
            for (int i = index + 1; i < items.size() - 1; i++) {
                IViewModel viewModel = items.get(i);
                if (viewModel instanceof IFeedItemViewModel) {
                    IFeedItemViewModel feedItemViewModel = (IFeedItemViewModel) viewModel;
                    if (feedItemViewModel.getModel().getType() == 3) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Created on first use.
     */
    private Map<FeedModel, IFeedItemViewModel> getFeedItemMap() {
        if (feedItemMap == null) {
            feedItemMap = new HashMap<>();
        }
        return feedItemMap;
    }

    public void setFragment(FeedFragment fragment) {
        this.fragment = fragment;
    }

    public FeedFragment getFragment() {
        return fragment;
    }

    public MultiTypeAdapter getAdapter() {
        // Built lazily. It needs the fragment context, so it must not be reached before `bindUi`.
        if (adapter == null) {
            createAdapter();
        }
        return adapter;
    }

    public void showLoadingMore() {
        // Runs only when older history may still exist and no loading row is shown. `contains` on
        // a still-null field is false, so the first call goes through.
        if (!reachedStart && !items.contains(loadingMoreViewModel)) {
            items.add(0, getLoadingMoreViewModel());
            getAdapter().notifyItemInserted(0);
            getFragment().scrollFeedToTop();
            // After 650 ms the model is asked for the previous page. The result comes back through
            // `loadFeeds` with PREVIOUS, which removes this row. `new Handler()` binds to the
            // calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getModel().loadPreviousFeeds();
                }
            }, 650);
        }
    }

    @NonNull
    protected Map<Class, Class> buildViewTypeMap() {
        Map<Class, Class> viewTypeMap = new HashMap<>();
        viewTypeMap.put(TextFeedItemViewModel.class, LeftTextFeedItemView.class);
        viewTypeMap.put(SimplifiedTextFeedItemViewModel.class, SimplifiedTextFeedItemView.class);
        viewTypeMap.put(ImageFeedItemViewModel.class, LeftImageFeedItemView.class);
        viewTypeMap.put(VoiceFeedItemViewModel.class, LeftVoiceFeedItemView.class);
        viewTypeMap.put(TipFeedItemViewModel.class, TipFeedItemView.class);
        viewTypeMap.put(SummaryFeedItemViewModel.class, LeftIconTextStyleFeedItemView.class);
        viewTypeMap.put(FileFeedItemViewModel.class, LeftIconTextStyleFeedItemView.class);
        viewTypeMap.put(DayDividerViewModel.class, DayDividerFeedItemView.class);
        viewTypeMap.put(SimpleLoadingMoreViewModel.class, FeedLoadMoreProgressBar.class);
        viewTypeMap.put(DividerViewModel.class, DividerView.class);
        return viewTypeMap;
    }

    /**
     * Only type-3 rows are voice rows. For them the local recording is moved over to the sent
     * model; other types are left alone.
     */
    private void updateVoiceModel(FeedModel model, IFeedItemViewModel itemViewModel) {
        switch (model.getType()) {
            case 3:
                VoiceFeedItemViewModel voiceFeedItemViewModel = (VoiceFeedItemViewModel) itemViewModel;
                voiceFeedItemViewModel.migrateLocalFile(model);
                break;
        }
    }

    public void sendText(String text) {
        // A blank message hides the keyboard and shows an alert instead of sending.
        if (StringUtils.isBlank(text)) {
            KeyboardUtils.hideKeyboard(getFragment().getActivity().getCurrentFocus());
            InformAlertDialog.show(getFragment().getActivity(), "不能发送空白内容");
        } else {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> data = new HashMap<>();
            // The type appears twice: inside the JSON string stored under "data", and at the top
            // level of the outgoing map.
            data.put("type", 0);
            data.put("text", text);
            map.put("data", new JSONObject(data).toString());
            map.put("type", 0);
            sendMapData(map);
        }
    }

    /**
     * The recorded file path given as `videoPath` becomes "url". "text" carries the
     * `feed_not_supported_in_current_version_text` string next to it.
     */
    public void sendVoice(String videoPath, int duration) {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        data.put("type", 3);
        data.put("text", ResUtils.getString(R.string.feed_not_supported_in_current_version_text));
        data.put("url", videoPath);
        data.put("duration", duration);
        map.put("data", new JSONObject(data).toString());
        map.put("type", 3);
        sendMapData(map);
    }

    private void sendFeed(FeedModel feedModel) {
        sendFeedWithCallback(feedModel, null);
    }

    /**
     * The row is inserted locally in SENDING state before the model sends. If the view is not
     * attached, `loadFeed` returns null, nothing is tracked, and the send still happens.
     */
    private void sendFeedWithCallback(FeedModel feedModel, HttpCallback callback) {
        List<IViewModel> viewModels = loadFeed(feedModel, FeedFragmentModel.Direction.FOLLOWING, SendState.SENDING);
        if (viewModels != null && !viewModels.isEmpty()) {
            // The first feed row of the batch is taken, skipping any day divider or spacer that
            // `loadFeed` added.
            IFeedItemViewModel feedItemViewModel = findFirstItem(viewModels);
            getFeedItemMap().put(feedModel, feedItemViewModel);
        }
        getModel().sendFeed(feedModel, callback);
    }

    private void resumeSending() {
        // Only PENDING_INTERVAL_LIMIT changes, to INTERVAL_LIMITING, followed by a UI refresh;
        // every other mode is left as is.
        if (sendMode == SendMode.PENDING_INTERVAL_LIMIT) {
            setSendMode(SendMode.INTERVAL_LIMITING);
            release();
        }
    }

    @Override
    public void onMoreClicked(FeedModel feedModel, IFeedItemViewModel itemViewModel) {
        sendItemWithCallback(feedModel, itemViewModel, null);
    }

    public void sendItemWithCallback(FeedModel model, IFeedItemViewModel itemViewModel, HttpCallback callback) {
        // The creation time is reset to now, so the resent row sorts at the bottom under today's
        // day divider and merges against current neighbours.
        model.setCreatedAt(new ZXDate().formatDateTime());
        removeItem(itemViewModel);
        sendFeedWithCallback(model, callback);
    }

    public void removeItem(IFeedItemViewModel feedItemViewModel) {
        // Unknown rows are ignored. `removeItemAt` returns the position now held by whatever
        // followed the removed row, which `replaceSimplifiedText` needs to re-check merging.
        int index = items.indexOf(feedItemViewModel);
        if (index != -1) {
            index = removeItemAt(index, feedItemViewModel);
            replaceSimplifiedText(canEdit, index, items, getAdapter());
            // Removing a summary row also tells the content fragment view model to DELETE it by
            // uid and public id.
            if(feedItemViewModel instanceof SummaryFeedItemViewModel && feedItemViewModel.getModel() != null) {
                updateSummary(null, feedItemViewModel.getModel().getUid(), feedItemViewModel.getModel().getPublicId(), SummaryOp.DELETE);
            }
        }
    }

    /**
     * The item type serves as the day key here, matching `DayDividerViewModel(getItemType())`. If
     * neither neighbouring feed row shares the day, the row's divider goes too. For example, in
     * [Div5, A5, Div6, B6, spacer], removing B finds the divider at 2, clears 2..3 and returns 2.
     * Removing A instead has next day 6, so it is alone; the divider at 0 is cleared with it and 0
     * is returned.
     */
    private int removeItemAt(int index, IFeedItemViewModel feedItemViewModel) {
        IFeedItemViewModel prevItem = findLastItem(items.subList(0, index));
        IFeedItemViewModel nextItem;
        // When the row is the last entry there is no next neighbour.
        if (index + 1 > items.size() - 1) {
            nextItem = null;
        } else {
            nextItem = findFirstItem(items.subList(index + 1, items.size()));
        }
        boolean prevIsSameGroup = prevItem != null && prevItem.getItemType() == feedItemViewModel.getItemType();
        boolean nextIsSameGroup = nextItem != null && nextItem.getItemType() == feedItemViewModel.getItemType();
        boolean isSingle = !nextIsSameGroup && !prevIsSameGroup;
        int dividerIndex = -1;
        // The scan starts at the row itself and walks back to its nearest matching day divider.
        for (int i = index; i >= 0; i--) {
            IViewModel viewModel = items.get(i);
            if (viewModel instanceof DayDividerViewModel) {
                DayDividerViewModel dayDividerViewModel = (DayDividerViewModel) viewModel;
                if (dayDividerViewModel.getDay() == feedItemViewModel.getItemType()) {
                    dividerIndex = i;
                    break;
                }
            }
        }

        if (isSingle && dividerIndex != -1) {
            items.subList(dividerIndex, index + 1).clear();
            // The list is changed either way; notifications go out only while attached.
            if (isViewAttached()) {
                getAdapter().notifyItemRangeRemoved(dividerIndex, index - dividerIndex + 1);
            }
            // The returned position becomes the divider's former slot, so the caller looks at the
            // first row after the removed block.
            index = dividerIndex;
        } else {
            items.remove(index);
            if (isViewAttached()) {
                getAdapter().notifyItemRemoved(index);
            }
        }
        return index;
    }

    @Override
    public void release() {
        // A UI refresh through the fragment; does nothing while no fragment is bound.
        if (getFragment() != null) {
            getFragment().onUiRefresh();
        }
    }

    public List<IViewModel> loadFeeds(List<FeedModel> feedModels, FeedFragmentModel.Direction direction) {
        // Each feed's row state comes from its own data through
        // `BASE_ON_DATA_RECEIVED.resolveState`.
        return loadFeedList(feedModels, direction, SendState.BASE_ON_DATA_RECEIVED);
    }

    public List<IViewModel> loadFeed(FeedModel feedModel, FeedFragmentModel.Direction direction, SendState sendState) {
        List<FeedModel> models = new ArrayList<>();
        models.add(feedModel);
        return loadFeedList(models, direction, sendState);
    }

    /**
     * The load pipeline: build rows, add day dividers, move the spacer, insert, then scroll or
     * vibrate. Returns the inserted view models, or null when not attached or when the input is
     * empty. When not attached nothing changes, not even `hasLoaded`.
     */
    public List<IViewModel> loadFeedList(List<FeedModel> feedModels
            , FeedFragmentModel.Direction direction
            , SendState itemState) {
        if (!isViewAttached()) {
            return null;
        }
        hasLoaded = true;
        if (direction == FeedFragmentModel.Direction.PREVIOUS) {
            // Any PREVIOUS result, even an empty one, ends the loading-row phase.
            removeLoadingMore();
        }
        if (feedModels != null && !feedModels.isEmpty()) {
            FeedModel prev = null;
            // For appends, `prev` starts as the last existing feed, so the first new text can
            // merge with what is already shown. Prepends start with no predecessor.
            if (direction == FeedFragmentModel.Direction.FOLLOWING) {
                IFeedItemViewModel lastItem = findLastItem(items);
                if (lastItem != null) {
                    prev = lastItem.getModel();
                }
            }
            List<IFeedItemViewModel> itemViewModels = new ArrayList<>();
            for (FeedModel feedModel : feedModels) {
                IFeedItemViewModel itemViewModel = createItemViewModel(prev, itemState.resolveState(feedModel), feedModel);
                if (itemViewModel != null) {
                    itemViewModels.add(itemViewModel);
                    // `prev` advances only past feeds that produced a row, so type-10 feeds, which
                    // yield null, never act as a merge partner.
                    prev = feedModel;
                }
            }
            List<IViewModel> processItems = processItems(itemViewModels, direction, items, getAdapter());
            // Read before insertion, so it describes the list as it was before the new rows
            // arrived.
            boolean canScroll = getFragment().canScrollFeed();
            attachDivider(processItems, items, direction);
            insertItems(direction, processItems);
            postLoad(canScroll, isSelfOnly(itemViewModels), processItems, direction);
            return processItems;
        } else {
            // An empty older page means history is exhausted. An empty newer page only matters
            // when the list has nothing at all.
            if (direction == FeedFragmentModel.Direction.PREVIOUS) {
                reachedStart = true;
            } else {
                if (getAdapter().getItemCount() == 0) {
                    showEmptyState();
                }
            }
            return null;
        }
    }

    /**
     * Chooses the row class by feed type: 1 image, 3 voice, 2 file, 11 tip, 4 summary (also
     * reported as INSERT), 10 no row. Any other type is text, built as a simplified row when it
     * merges with the previous feed. Every non-null row gets `this` as its tip state provider.
     */
    @Nullable
    public IFeedItemViewModel createItemViewModel(FeedModel prevFeedModel
            , SendState itemState
            , FeedModel feedModel) {
        IFeedItemViewModel itemViewModel;
        switch (feedModel.getType()) {
            case 1:
                itemViewModel = new ImageFeedItemViewModel(feedModel
                        , getFragment().getFeedContentWidth()
                        , itemState
                        , getItemViewStyle(), this);
                break;
            case 3:
                itemViewModel = new VoiceFeedItemViewModel(feedModel, itemState, getItemViewStyle(), this);
                break;
            case 2:
                // Type-2 feeds must carry file info, since its name is read here without a check.
                itemViewModel = FileFeedItemViewModel.create(feedModel
                        , feedModel.getFileInfo().name
                        , itemState
                        , getItemViewStyle()
                        , this
                        , this
                );
                break;
            case 11:
                itemViewModel = new TipFeedItemViewModel(feedModel, itemState);
                break;
            case 4:
                // Type-4 feeds must carry a summary, since its title is read directly.
                SummaryFeedItemViewModel model = (SummaryFeedItemViewModel) (itemViewModel = new SummaryFeedItemViewModel(feedModel,feedModel.getSummary().title, itemState,
                        FeedItemViewStyle.PLAIN, this, this));
                updateSummary(model, null, null, SummaryOp.INSERT);
                break;
            case 10:
                itemViewModel = null;
                break;
            default:
                // Merging is allowed only when `canEdit` is true; with editing off every text post
                // gets a full row.
                boolean xSimplified = shouldMerge(canEdit, prevFeedModel, feedModel);
                if (xSimplified) {
                    itemViewModel = new SimplifiedTextFeedItemViewModel(feedModel,
                            itemState,
                            this);
                } else {
                    itemViewModel = new TextFeedItemViewModel(feedModel,
                            itemState,
                            getItemViewStyle(), this);
                }
                break;
        }
        if(itemViewModel!=null) {
            itemViewModel.setTipStateProvider(this);
        }
        return itemViewModel;
    }

    /**
     * For prepends, the first existing day divider is removed first; a new one is recreated at the
     * seam only if the days differ. For example, old [Div6, X6…] plus new [A5, B6] gives [Div5,
     * A5, Div6, B6] in front of [X6…]. With new [A6, B6] the result is [Div6, A6, B6], so a single
     * day-6 group remains.
     */
    private static List<IViewModel> processItems(List<IFeedItemViewModel> itemViewModels
            , FeedFragmentModel.Direction direction
            , List<IViewModel> oldItems
            , MultiTypeAdapter adapter) {
        removeDayDivider(direction, oldItems, adapter);
        List<IViewModel> newItems = buildWithDayDividers(itemViewModels, direction, oldItems);
        applyDayDividers(newItems, direction, oldItems);
        return newItems;
    }

    private static void applyDayDividers(List<IViewModel> newItems
            , FeedFragmentModel.Direction direction
            , List<IViewModel> oldItems) {
        // A prepended batch always gets a leading divider. An appended batch gets one only when
        // the list had no feed rows before; otherwise the seam check in `buildWithDayDividers`
        // covers it.
        if (direction == FeedFragmentModel.Direction.PREVIOUS) {
            insertFirstDayDivider(newItems);
        } else {
            // FOLLOWING
            if (findFirstItem(newItems) != null) {
                IFeedItemViewModel old = findLastItem(oldItems);
                if (old == null) {
                    insertFirstDayDivider(newItems);
                }
            }
        }
    }

    private static void removeDayDivider(FeedFragmentModel.Direction direction, List<IViewModel> oldItems, MultiTypeAdapter adapter) {
        if (direction == FeedFragmentModel.Direction.PREVIOUS) {
            removeDayDividerOnce(oldItems, adapter);
        }
    }

    private static void insertFirstDayDivider(List<IViewModel> items) {
        for (int i = 0; i < items.size(); i++) {
            IViewModel viewModel = items.get(i);
            if (viewModel instanceof IFeedItemViewModel) {
                IFeedItemViewModel feedItemViewModel = (IFeedItemViewModel) viewModel;
                items.add(i, new DayDividerViewModel(feedItemViewModel.getItemType()));
                return;
            }
        }
    }

    /**
     * Removes only the first day divider found and notifies the adapter, so it must run before the
     * new rows are inserted at the top.
     */
    private static void removeDayDividerOnce(List<IViewModel> items, RecyclerView.Adapter adapter) {
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                IViewModel viewModel = items.get(i);
                if (viewModel instanceof DayDividerViewModel) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * A junction row (the old first row for prepends, the old last row for appends) is added
     * temporarily so a day change at the seam gets its divider. It is removed again before
     * returning. For example, appending [C6, D7] after Y6 gives [Y6, C6, Div7, D7], which returns
     * [C6, Div7, D7].
     */
    private static List<IViewModel> buildWithDayDividers(List<IFeedItemViewModel> newItems
            , FeedFragmentModel.Direction direction
            , List<IViewModel> oldItems) {
        List<IViewModel> viewModels = new ArrayList<>();
        if (!newItems.isEmpty()) {
            List<IFeedItemViewModel> items = new ArrayList<>();
            IFeedItemViewModel junction = null;
            switch (direction) {
                case PREVIOUS:
                    IFeedItemViewModel first = findFirstItem(oldItems);
                    items.addAll(newItems);
                    junction = first;
                    if (junction != null) {
                        items.add(junction);
                    }
                    break;
                case FOLLOWING:
                    IFeedItemViewModel last = findLastItem(oldItems);
                    junction = last;
                    if (junction != null) {
                        items.add(junction);
                    }
                    items.addAll(newItems);
                    break;
            }

            Map<Integer, Integer> daySwitchPosMap = new LinkedHashMap<>();
            // Walks from the end down to position 1, so the map's keys are in descending order.
            // The LinkedHashMap keeps that order, and inserting at the higher positions first
            // leaves the lower keys valid. For [a5, b6, c6, d7], the map is {3:7, 1:6}: inserting
            // at 3 and then at 1 gives [a5, Div6, b6, c6, Div7, d7].
            for (int i = items.size() - 1; i > 0; i--) {
                IFeedItemViewModel prev = items.get(i - 1);
                IFeedItemViewModel next = items.get(i);
                if (next.getItemType() == prev.getItemType()) {
                    continue;
                }
                daySwitchPosMap.put(i, next.getItemType());
            }
            viewModels.addAll(items);
            for (Map.Entry<Integer, Integer> entry : daySwitchPosMap.entrySet()) {
                viewModels.add(entry.getKey(), new DayDividerViewModel(entry.getValue()));
            }
            if (junction != null) {
                viewModels.remove(junction);
            }
        }
        return viewModels;
    }


    /**
     * Skips dividers, the spacer and the loading row; returns null when the list has no feed row.
     */
    private static IFeedItemViewModel findLastItem(List<IViewModel> items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            IViewModel viewModel = items.get(i);
            if (viewModel instanceof IFeedItemViewModel) {
                return (IFeedItemViewModel) viewModel;
            }
        }
        return null;
    }

    /**
     * Same as `findLastItem`, scanning forward.
     */
    private static IFeedItemViewModel findFirstItem(List<IViewModel> items) {
        for (int i = 0; i < items.size(); i++) {
            IViewModel viewModel = items.get(i);
            if (viewModel instanceof IFeedItemViewModel) {
                return (IFeedItemViewModel) viewModel;
            }
        }
        return null;
    }

    /**
     * The string is sent unchanged as "data" with type 4; `onSaved` passes the JSON produced by
     * SummaryTemplate.
     */
    public void sendRawData(String data) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", data);
        map.put("type", 4);
        sendMapData(map);
    }

    public DividerViewModel getDivider() {
        if (dividerViewModel == null) {
            // Converted from dp to pixels once, on first use.
            dividerViewModel = new DividerViewModel(UnitUtils.dipToPx(DIVIDER_HEIGHT_DP), 0);
        }
        return dividerViewModel;
    }

    /**
     * On appends, the spacer is taken out of its old position and added at the end of the new
     * batch, so it stays the last row. Prepends leave it in place.
     */
    private List<IViewModel> attachDivider(List<IViewModel> processItems, List<IViewModel> oldItems, FeedFragmentModel.Direction direction) {
        if (direction == FeedFragmentModel.Direction.FOLLOWING) {
            int pos = oldItems.indexOf(getDivider());
            if (pos != -1) {
                oldItems.remove(pos);
                getAdapter().notifyItemRemoved(pos);
            }
            processItems.add(getDivider());
        }
        return processItems;
    }

    private void insertItems(FeedFragmentModel.Direction direction, List<IViewModel> processItems) {
        if (direction == FeedFragmentModel.Direction.FOLLOWING) {
            items.addAll(processItems);
            // The start position is the new size minus the batch size; for example, 10 old rows
            // and 4 new ones notify 4 inserts starting at 10.
            getAdapter().notifyItemRangeInserted(items.size() - processItems.size(), processItems.size());
        } else {
            items.addAll(0, processItems);
            getAdapter().notifyItemRangeInserted(0, processItems.size());
        }
    }

    /**
     * `sameSize` means the batch is now the whole list, as on a first load into an empty list, and
     * jumps without animation. An append that is not a first load may scroll smoothly or vibrate.
     * For example, 5 feeds into an empty list plus the spacer makes 6 of 6, so the list jumps to
     * the bottom.
     */
    private void postLoad(boolean canScroll, boolean isSelfOnly, List<IViewModel> processItems, FeedFragmentModel.Direction direction) {
        boolean sameSize = isSameSize(processItems, items);
        maybeScroll(sameSize);
        final boolean append = isAppendNeeded(direction, sameSize);
        scrollOnLoad(append, canScroll, isSelfOnly);
        vibrateOnNew(append, canScroll, isSelfOnly);
    }

    private void showEmptyState() {
        updateEmptyState();
    }

    private static boolean isAppendNeeded(FeedFragmentModel.Direction direction, boolean sameSize) {
        return direction == FeedFragmentModel.Direction.FOLLOWING && !sameSize;
    }

    private static boolean isSameSize(List<? extends IViewModel> processItems, List<IViewModel> items) {
        // False for a null or empty batch, so such loads never jump.
        return processItems != null && !processItems.isEmpty() && processItems.size() == items.size();
    }

    private void scrollOnLoad(boolean append, boolean canScroll, boolean isSelfOnly) {
        // Scrolls when the batch is the user's own single post, or when it was appended and the
        // list could scroll before insertion.
        if (isSelfOnly || append && canScroll) {
            getFragment().scrollToBottom();
        }
    }

    private void maybeScroll(boolean sameSize) {
        if (sameSize) {
            getFragment().jumpToBottom();
        }
    }

    private void vibrateOnNew(boolean append, boolean canScroll, boolean isSelfOnly) {
        if (append) {
            // Vibrates only for appended batches that did not scroll: the list could not scroll
            // before and the batch is not the user's own post.
            if (!canScroll && !isSelfOnly) {
                SystemUtils.vibrate(new long[]{10, 300, 200, 300});
            }
        }
    }

    /**
     * True only for a batch of exactly one row whose publisher id equals the signed-in account id;
     * larger batches never count.
     */
    private static boolean isSelfOnly(List<IFeedItemViewModel> itemViewModels) {
        return itemViewModels.size() == 1
                && itemViewModels.get(0).getModel().getPublisherId()
                == AccountManager.getUserId(ApplicationUtils.getAppContext());
    }

    /**
     * Called by the model on a successful send; the matching row leaves the tracking map.
     */
    public void onSendSuccess(FeedModel feedModel) {
        updateSendState(feedModel, SendState.SUCCESS);
    }

    /**
     * Called by the model on a failed send; the row is marked and leaves the tracking map.
     */
    public void onSendFailed(FeedModel feedModel) {
        updateSendState(feedModel, SendState.FAILED);
    }

    /**
     * Marks a tracked row as sending again; its map entry is kept.
     */
    public void onSending(FeedModel feedModel) {
        updateSendState(feedModel, SendState.SENDING);
    }

    public void pickImage() {
        Intent intent = SystemUtils.createPickImageIntent();
        // The result arrives in `onActivityResult` under GALLERY_REQUEST.
        getFragment().startActivityForResult(intent, FeedFragmentViewModel.RequestCode.GALLERY_REQUEST);
    }

    /**
     * The choice list is built once: photo picker, camera, voice, and a summary entry for events
     * that are not imported. It is then padded with nulls up to 5 entries. The padding check runs
     * on every call but adds nothing after the first, since the size is already 5. For example, an
     * imported event gets 3 choices and 2 nulls.
     */
    public List<MultimediaChoiceViewModel> getMultimediaChoices() {
        if (multimediaChoices == null) {
            multimediaChoices = new ArrayList<>();
            MultimediaChoiceViewModel pickPhotoViewModel = new MultimediaChoiceViewModel(
                    R.drawable.icon_add_photo,
                    "照片",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pickImage();
                        }
                    }
            );
            multimediaChoices.add(pickPhotoViewModel);

            MultimediaChoiceViewModel takePhotoViewModel = new MultimediaChoiceViewModel(
                    R.drawable.icon_add_camera,
                    "拍照",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            takePhoto();
                        }
                    }
            );
            multimediaChoices.add(takePhotoViewModel);
            MultimediaChoiceViewModel voiceChoiceViewModel = new MultimediaChoiceViewModel(
                    R.drawable.icon_add_voice,
                    "发送语音",
                    OnRippleEndClickListener.wrap(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFragment().startVoiceInput();
                        }
                    }));
            multimediaChoices.add(voiceChoiceViewModel);
            if(!getModel().getEvent().isImported()) {
                MultimediaChoiceViewModel viewModel = new MultimediaChoiceViewModel(
                        R.drawable.icon_add_minutes,
                        "会议纪要",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSummary();
                            }
                        }
                );
                multimediaChoices.add(viewModel);
            }
        }
        int toAdd = 5 - multimediaChoices.size();
        if (toAdd > 0) {
            for (int i = 0; i < toAdd; i++) {
                multimediaChoices.add(null);
            }
        }
        return multimediaChoices;
    }

    public void openSummary() {
        // A fresh summary gets no feed model, only the event title. Setting the handler routes
        // `onSaved` and `submitFeedItem` back here. If the template returns null, the activity is
        // still started with null.
        SummaryActivityViewModel viewModel = SummaryTemplate.createViewModel(null, getModel().getEvent().title);
        if(viewModel != null) {
            viewModel.setHandler(this);
        }
        SummaryActivity.start(getFragment().getActivity(), viewModel);
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled results are ignored, as are request codes other than the two defined here.
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri;
            switch (requestCode) {
                case FeedFragmentViewModel.RequestCode.GALLERY_REQUEST:
                    // The gallery result needs both the intent and its data URI; without them
                    // nothing is sent.
                    if (data != null) {
                        imageUri = data.getData();
                        if (imageUri != null) {
                            sendImageUri(imageUri);
                        }
                    }
                    break;
                case FeedFragmentViewModel.RequestCode.CAMERA_REQUEST:
                    // The camera result carries no data. The path stored by `takePhoto` is used,
                    // and only if that file really exists.
                    if (cameraFile != null && cameraFile.exists()) {
                        sendImagePath(cameraFile.getAbsolutePath());

                        // 停止 cameraFile 引用
                        cameraFile = null;
                    }
                    break;
            }
        }
    }

    private void sendImageUri(Uri imageUri) {
        // The URI is turned into a file path through FileUtils before the image is sent.
        if (imageUri == null) {
            Log.w(TAG, "warning: image uri is null.");
        } else {
            sendImagePath(FileUtils.getPath(imageUri));
        }
    }

    /**
     * Fixed list of amounts handed to the tip dialog as the choices offered.
     */
    private static final List<Integer> TIP_AMOUNTS = Arrays.asList(200, 500, 1000, 5000, 10000, 20000);

    /**
     * Adds the publisher, the creation time and read=1 to the outgoing map. "data" stays a JSON
     * string while "publisher" is a nested JSONObject. After queuing it scrolls to the bottom and
     * may switch the send mode.
     */
    private void sendMapData(Map<String, Object> map) {
        Map<String, Object> pub = new HashMap<>();
        Context context = ApplicationUtils.getAppContext();
        pub.put("id", AccountManager.getUserId(context));
        pub.put("name", AccountManager.getName(context));
        pub.put("avatar", AccountManager.getAvatarUrl(context));
        map.put("publisher", new JSONObject(pub));
        map.put("created_at", new ZXDate().formatDateTime());
        map.put("read", 1);
        // This one FeedModel is shown locally, sent by the model, and used as the `feedItemMap`
        // key for later send-state callbacks.
        FeedModel feedModel = new FeedModel(new JSONObject(map));
        sendFeed(feedModel);

        getFragment().scrollToBottom();

        // Called after every send, so a pending interval limit becomes active once something has
        // been sent.
        resumeSending();
    }

    @Override
    public void onLargePicRequested(LargePicViewModel largePicViewModel) {
        getFragment().showLargePic(largePicViewModel);
    }

    /**
     * Built once; its three items each log a message and start the camera, the gallery picker or
     * voice input.
     */
    @Deprecated
    @NonNull
    public ChoicesDialog.ChoiceViewModel getPhotoChoices() {
        if (photoChoices == null) {
            photoChoices = new ChoicesDialog.ChoiceViewModel();

            ChoicesDialog.ChoiceItemViewModel takePhotoViewModel =
                    new ChoicesDialog.ChoiceItemViewModel("拍照", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e(TAG, "去拍照");
                            takePhoto();
                        }
                    });
            photoChoices.addItem(takePhotoViewModel);

            ChoicesDialog.ChoiceItemViewModel galleryViewModel =
                    new ChoicesDialog.ChoiceItemViewModel("从相册选取", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e(TAG, "从相册选取");
                            pickImage();
                        }
                    });
            photoChoices.addItem(galleryViewModel);

            ChoicesDialog.ChoiceItemViewModel voiceViewModel =
                    new ChoicesDialog.ChoiceItemViewModel("发送语音", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e(TAG, "打开语音输入板");
                            getFragment().startVoiceInput();
                        }
                    });
            photoChoices.addItem(voiceViewModel);
        }
        return photoChoices;
    }

    private void takePhoto() {
        // The camera needs mounted external storage; otherwise a toast is shown and `cameraFile`
        // keeps its old value.
        if (!FileUtils.isExternalStorageMounted()) {
            Toast.makeText(getContext(), "SD卡不存在，暂不支持拍照", Toast.LENGTH_SHORT).show();
        } else {
            cameraFile = SystemUtils.takePhoto(null, getFragment(), FeedFragmentViewModel.RequestCode.CAMERA_REQUEST);
        }
    }

    public void unregisterReceivers() {
        // Forwards to the model.
        getModel().unregisterReceivers();
    }

    /**
     * After a removal, the first feed row at or after `index` is checked. If it is a simplified
     * row that no longer merges with the feed row before it, it becomes a full text row with the
     * same model, state and handler, in PLAIN style. For example, removing A at 10:00 from [A,
     * B(simplified, 10:03)] leaves B with no partner, so B gets a full row.
     */
    private void replaceSimplifiedText(boolean enableMerge
            , int index
            , List<IViewModel> items
            , MultiTypeAdapter adapter) {
        if (!enableMerge) {
            return;
        }
        // `index` equals the size when the removed block was at the end; nothing follows to
        // re-check.
        if (index >= items.size()) {
            return;
        }
        List<IViewModel> viewModels =
                items.subList(index, items.size());
        IFeedItemViewModel feedItemViewModel = findFirstItem(viewModels);
        if (feedItemViewModel instanceof SimplifiedTextFeedItemViewModel) {
            SimplifiedTextFeedItemViewModel viewModel =
                    (SimplifiedTextFeedItemViewModel) feedItemViewModel;
            FeedModel next = viewModel.getModel();
            List<IViewModel> prevViewModels = items.subList(0, index);
            IFeedItemViewModel prevItemViewModel = findLastItem(prevViewModels);
            if (prevItemViewModel == null || !shouldMerge(enableMerge, prevItemViewModel.getModel(), next)) {
                IFeedItemViewModel itemViewModel = new TextFeedItemViewModel(viewModel.getModel(),
                        viewModel.getSendState(),
                        FeedItemViewStyle.PLAIN, viewModel.getHandler());
                itemViewModel.setTipStateProvider(this);
                items.remove(index);
                items.add(index, itemViewModel);
                // Reported as a change at the same position; the adapter picks up the new row
                // class from the replaced list entry.
                adapter.notifyItemChanged(index);
            }
        }
    }

    public enum SendMode {
        NORMAL, BANNED, PENDING_INTERVAL_LIMIT, INTERVAL_LIMITING
    }

    @Override
    public void onChoiceSelected(ChoicesDialog.ChoiceViewModel choiceViewModel) {
        getFragment().showChoices(choiceViewModel);
    }

    @Override
    public void onDetailClicked(FeedModel feedModel) {
        getModel().markFeedRead(feedModel);
    }

    @Override
    public void enqueue(VoiceFeedItemViewModel voiceFeedItemViewModel) {
        int index = findNextVoiceIndex(voiceFeedItemViewModel, items);
        if (index > 0) {
            VoiceFeedItemViewModel feedItemViewModel = (VoiceFeedItemViewModel) items.get(index);
            feedItemViewModel.setReadState(VoiceFeedItemViewModel.ReadState.READING);
            feedItemViewModel.release();
        }
    }

    @Override
    public void onCommentClicked(final FeedModel feedModel) {
        // TipDialog shows the first value as the avatar and the second as the name
        TipDialogViewModel viewModel = new TipDialogViewModel(feedModel.getPublisherAvatar()
                , feedModel.getPublisherName(), TIP_AMOUNTS
                , new TipDialogViewModel.OnTipPayCommitListener() {
            @Override
            public void onCommit(int topUp) {
                payTip(feedModel, topUp);
            }
        });
        getFragment().showTipDialog(viewModel);
    }

    private void payTip(FeedModel feedModel, int topUp) {
        // Progress is shown before the model call. It is dismissed when the base activity pauses
        // (through the on-pause runnable) and also whenever `showMessage` runs.
        getFragment().showProgress("");
        getFragment().getBaseActivity().setOnPauseRunnable(new Runnable() {
            @Override
            public void run() {
                getFragment().dismissProgress();
            }
        });
        getModel().rewardFeed(feedModel, topUp);
    }

    @Override
    public void onRepostClicked(final FeedModel feedModel) {
        ShareWayChoiceViewModel shareWayChoiceViewModel =
                FeedShareFactory.createFeedShareChoice(getModel().getEvent(), feedModel);
        getFragment().showShareWayPanel(shareWayChoiceViewModel);
    }

    @Override
    public void onLoveToggled(FeedModel feedModel, final FeedItemBottomBarViewModel loveState) {
        getModel().toggleLove(feedModel,
                new FeedFragmentModel.SwitchLoveCallback() {
                    @Override
                    public void onSwitched() {
                        loveState.refresh();
                        loveState.release();
                    }
                });
    }

    @Override
    public void onEntryUpdated(String uid, String originalUserId, long personalId) {
        PersonalProfileViewModel viewModel = new PersonalProfileViewModel(getModel().getEvent().uid, getModel().getEvent().originalTime, personalId, getModel().getEvent().isImported(),
                originalUserId, uid);
        PersonalProfileActivity.launch(getContext(), viewModel);
    }

    private void sendImagePath(String path) {
        // `getImageBounds` returns width at [0] and height at [1]. "size" is the file length in
        // bytes, which `File.length` reports as 0 for a missing file.
        int[] dims = FileUtils.getImageBounds(path);
        int width = dims[0];
        int height = dims[1];
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        data.put("type", 1);
        data.put("text", ResUtils.getString(R.string.feed_not_supported_in_current_version_text));
        data.put("url", path);
        data.put("name", FileUtils.getFileName(path));
        data.put("width", width);
        data.put("height", height);
        data.put("size", new File(path).length());
        map.put("data", new JSONObject(data).toString());
        map.put("type", 1);
        sendMapData(map);
    }

    /**
     * Clears any progress dialog before showing the toast, so it also ends the progress started by
     * `payTip`.
     */
    public void showMessage(String message) {
        getFragment().dismissProgress();
        ViewUtils.showShortToast(message);
    }

    public void setEditable(boolean editable) {
        // Affects only rows built later; rows already shown are not rebuilt.
        canEdit = editable;
    }

    public SendMode getSendMode() {
        // Resolved from the model once, then cached until `setSendMode` replaces it.
        if (sendMode == null) {
            sendMode = getModel().resolveSendMode();
        }
        return sendMode;
    }

    public void setSendMode(SendMode sendMode) {
        this.sendMode = sendMode;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public FeedItemViewStyle getItemViewStyle() {
        return itemViewStyle;
    }

    public boolean hasLoadedItems() {
        return hasLoaded;
    }

    @Override
    public VoiceFeedItemViewModel getPlayingViewModel() {
        return currentVoiceModel;
    }

    /**
     * When playback moves to a different row, the previous one is marked READ and redrawn. Passing
     * null clears the current row the same way; passing the same row changes nothing.
     */
    @Override
    public void setPlaying(VoiceFeedItemViewModel viewModel) {
        VoiceFeedItemViewModel prevModel = currentVoiceModel;
        currentVoiceModel = viewModel;
        if (prevModel != null && prevModel != viewModel) {
            prevModel.setReadState(VoiceFeedItemViewModel.ReadState.READ);
            prevModel.release();
        }
    }

    public void refreshIfActChanged() {
        // The cached flag must be read before `isTipShown`, because that call overwrites it.
        boolean lastTipShown = lastInstanceFlag;
        boolean tipShown = isTipShown();
        if (tipShown != lastTipShown) {
            release();
        }
    }

    @Override
    public boolean isTipShown() {
        // True only when the detail model is an ActDetailModel whose ActInstance is non-null and
        // has rewards open. Every call records its result in `lastInstanceFlag`.
        DetailModel detailModel = getDetailVM().getDetailModel();
        boolean isTipShown = false;
        if (detailModel instanceof ActDetailModel) {
            ActInstance actInstance = ((ActDetailModel) detailModel).getActInstance();
            if (actInstance != null) {
                isTipShown = actInstance.isOpenReward();
            }
        }
        lastInstanceFlag = isTipShown;
        return isTipShown;
    }

    public boolean isPublicFeed() {
        // Uses the event's imported flag.
        return getModel().getEvent().isImported();
    }

    public void setDetailVM(DetailActivityVM detailVM) {
        this.detailVM = detailVM;
    }

    public DetailActivityVM getDetailVM() {
        return detailVM;
    }

    public void updateSummary(SummaryFeedItemViewModel model, String feedId, String publicId, FeedFragmentViewModel.SummaryOp op) {
        // Forwards to the content fragment view model. INSERT passes the row and null ids; DELETE
        // passes null for the row and the feed's uid and public id.
        getDetailVM().getContentFragmentVM().onSummaryOp(model, feedId, publicId, op);
    }

    @Override
    public void onFileClicked(FileFeedItemViewModel fileFeedItemViewModel,
                              FeedModel feedModel) {
        // The preview gets the file's name and URL from the feed's file info.
        FilePreviewActivity.open(getFragment().getActivity(), feedModel.getFileInfo().name,
                feedModel.getFileInfo().url);
    }

    @Override
    public void onSaved(SummaryActivityViewModel viewModel) {
        // A new summary is serialized by SummaryTemplate and sent as type-4 raw data.
        sendRawData(SummaryTemplate.toJson(viewModel));
    }

    @Override
    public IFeedItemViewModel submitFeedItem(final SummaryActivityViewModel viewModel, final FeedModel feedModel, final IFeedItemViewModel feedItemViewModel, final HttpCallback callback) {
        // An unpublished summary goes through the resend path and returns its new tracked row,
        // which is null if nothing was tracked. A published one is edited through the model, and
        // this method returns null at once. In both paths the caller's callback gets the HTTP
        // outcome.
        IFeedItemViewModel feedItem = null;
        if(!feedModel.isPublished()) {
            sendItemWithCallback(feedModel, feedItemViewModel, callback);
            feedItem = getFeedItemMap().get(feedModel);
        } else {
            getModel().editFeedWithCallback(feedModel, new HttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Only after the edit succeeds, the old row is removed by id and the edited
                    // feed is appended at the bottom in SUCCESS state.
                    removeFeed(feedModel);
                    loadFeed(feedModel, FeedFragmentModel.Direction.FOLLOWING, SendState.SUCCESS);
                    if(callback != null) {
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    if(callback != null) {
                        callback.onFailure(error);
                    }
                }
            });
        }
        AppDebugLog.logMarker("edit() called with: " + "feedItemViewModel = [" + feedItem + "]");
        return feedItem;
    }

    @Override
    public void onFeedItemAction(SummaryFeedItemViewModel feedItemViewModel, FeedModel feedModel) {
        // The keyboard is hidden first, then the editor opens for the existing feed. The row is
        // attached to the editor's view model so a later save can find it.
        KeyboardUtils.hideKeyboard(getFragment().getActivity().getCurrentFocus());

        SummaryActivityViewModel viewModel = SummaryTemplate.createViewModel(feedModel, getModel().getEvent().title);
        if(viewModel != null) {
            viewModel.setHandler(this);
            viewModel.setFeedItem(feedItemViewModel);
        }
        SummaryActivity.start(getFragment().getActivity(), viewModel);
    }

    public void removeFeed(FeedModel feedModel) {
        // Scans from the end and removes only the newest row with the same id, then stops. Every
        // row model's id must be non-null here, since `equals` is called on it.
        for(int i = items.size() - 1; i >= 0; i--) {
            IViewModel viewModel = items.get(i);
            if(viewModel instanceof IFeedItemViewModel) {
                IFeedItemViewModel feedItemViewModel = (IFeedItemViewModel) viewModel;
                if(feedItemViewModel.getModel() != null && feedItemViewModel.getModel().getId().equals(feedModel.getId())) {
                    removeItem(feedItemViewModel);
                    return;
                }
            }
        }

    }


}
