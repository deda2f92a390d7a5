/*
 * Builds and maintains the single scrolling list of the moments page. The list has a fixed head,
 * made of a recommended-accounts section and a today-information list, and a body rebuilt from
 * stored moments, which shows today's upcoming activities and then one block per official account.
 * The constructor fills the head and an empty body at once, then starts three loads whose
 * callbacks edit the shared items list in place and call release() to redraw. Moment loading runs
 * buildItems on a DBAsyncTask and swaps everything from twoItems onward through onDataReceived, so
 * twoItems must stay the first body entry. Login and moment-change local broadcasts trigger
 * reloads until onRelease unregisters them, and onResume reloads when the day has changed since
 * the last load.
 */
package com.velrizo.moment.vm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.base.IViewModel;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.list.BaseListViewModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.thirdparty.wechat.WechatShareWebUrlVM;
import com.velrizo.base.thirdparty.wechat.abs.AbsWechatShareVM;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.detail.vm.abs.DialogUIProvider;
import com.velrizo.detail.vm.share.ShareWayItemViewModel;
import com.velrizo.detail.vm.shareadapter.OfficialAccountShareFactory;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActInstance;
import com.velrizo.models.MomentModel;
import com.velrizo.models.OfficialAccount;
import com.velrizo.moment.widget.ActItemInMomentView;
import com.velrizo.moment.widget.EmptyViewInMomentView;
import com.velrizo.moment.widget.MomentMoreActView;
import com.velrizo.moment.widget.MomentNoMoreTextView;
import com.velrizo.moment.widget.MomentRecommendAccountItemView;
import com.velrizo.moment.widget.MomentRecommendAccountListView;
import com.velrizo.moment.widget.MomentSubscriptionCountView;
import com.velrizo.moment.widget.MomentTitleItemView;
import com.velrizo.moment.widget.MomentTodayInfoListView;
import com.velrizo.moment.widget.MomentTwoItemsView;
import com.velrizo.moment.widget.ShadowDividerView;
import com.velrizo.moment.widget.WithTitleBottomListPanel;
import com.velrizo.officialaccount.activity.OfficialAccountActivity;
import com.velrizo.setting.activity.MomentsActivity;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentPagerFragmentVM extends BaseListViewModel<MomentsActivity,RecyclerView.Adapter> {
    private MomentsActivity activity;

    private BaseBroadcastReceiver loginReceiver;
    private BroadcastReceiver momentChangedReceiver;

    /**
     * Created empty in initViews; buildItems appends whatever it holds right after the today
     * section's shadow divider and before the account blocks.
     */
    private List<IViewModel> extraItems;
    /**
     * One shared instance, added after the today section and again after each account block, so
     * the same object can appear several times in items.
     */
    private ShadowDividerViewModel shadowDivider;
    /**
     * Number of moments shown under each account title before a "more" entry is added instead of
     * the rest.
     */
    private static final int previewLimit = 2;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Time of the last moment load, set on the background thread. onResume compares its day with
     * today's to decide on a reload; it stays null until the first load task runs, which turns
     * that check off.
     */
    private ZXDate lastDate;

    /**
     * First entry of every rebuilt body. onDataReceived finds it by identity to cut off the old
     * body, so buildItems creates it only once and places it first on every rebuild.
     */
    public MomentTwoItemsViewModel twoItems;
    public MomentRecommendAccountListViewModel recommendAccountList;
    public MomentTitleItemViewModel todayTitleItem;
    public EmptyViewInMomentViewModel emptyViewModel;
    public DividerViewModel fullLineDivider;

    private WithTitleBottomListPanel bottomPanel;

    private static final boolean refreshEnabled=true;

    public MomentTitleItemViewModel recommendTitle;
    public MomentNoMoreTextViewModel noMoreText;

    /**
     * Resolved once when the class loads and shared by the share and close buttons of the account
     * panel.
     */
    private static final int validTextColor = ResUtils.getColor(R.color.text_valid);
    /**
     * initViews runs first so the head rows and a placeholder body, including twoItems, are
     * already in items before any load callback or broadcast can reach onDataReceived or
     * release().
     */
    public MomentPagerFragmentVM() {
        initViews();
        initData();
        registerReceivers();
    }
    public void registerReceivers(){
        registerMomentChangedReceiver();
        registerLoginReceiver();
    }

    /**
     * Registered on the app-wide LocalBroadcastManager, so it keeps firing until onRelease
     * unregisters it, whether or not a UI is attached.
     */
    private void registerLoginReceiver(){
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext());
        //登录状态变更广播
        loginReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                loadRecommendAccounts();
            }
        };
        // Only the recommended accounts depend on login state, so this broadcast reloads just that
        // section.
        IntentFilter filter = new IntentFilter("com.velrizo.action.login");
        manager.registerReceiver(loginReceiver,filter);
    }

    /**
     * The three loads are independent: each callback updates only its own part of items and then
     * redraws, so the order in which they finish does not matter.
     */
    private void initData() {
        loadRecommendAccounts();
        loadInfoData();
        loadMoments();
    }

    /**
     * 加载资讯数据
     */
    private void loadInfoData() {
        // A failed request is ignored, which leaves the today-info rows already shown, or none on
        // the first load.
        ActManager.getTodayInfo(new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                onInfoDataReceived(response);
            }

            @Override
            public void onFailure(HttpRequestError error) {

            }
        });

    }

    /**
     * 加载推荐的公众号数据
     */
    final void loadRecommendAccounts(){
        // Both outcomes end in finishRefreshing, so the title's refresh style is reset and the
        // list is redrawn even when the request fails. A failure keeps the current accounts or the
        // three placeholders.
        ActManager.getRecommendedOfficialAccountsAtHomePage(new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                AppDebugLog.logHint("onSuccess() called with: response = ["+response+"]");
                List<OfficialAccount> accounts = OfficialAccount.parseList(response, "recommended");
                updateRecommendAccounts(accounts);
                finishRefreshing();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                AppDebugLog.logHint("onFailure() called with: error = ["+error+"]");
                finishRefreshing();
            }
        });
    }
    /**
     * Moves the recommend title from its REFRESHING style back to REFRESH; with any other style
     * only the redraw through release() happens.
     */
    private void finishRefreshing() {
        if (recommendTitle!=null){
            if (recommendTitle.getStyle()== MomentTitleItemView.Style.REFRESHING){
                recommendTitle.setStyle(MomentTitleItemView.Style.REFRESH);
            }
        }
        release();
    }

    /**
     * Always true, so pull-to-refresh is offered on this list at all times.
     */
    @Override
    public boolean isSwipeRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * Created on first request and then reused; a pull-to-refresh reloads only the recommended
     * accounts, not the moments or the today information.
     */
    @Override
    public SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        if (refreshListener==null){
            refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadRecommendAccounts();
                }
            };
        }
        return refreshListener;
    }

    @Override
    public TopBarViewModel createTopBarViewModel() {
        if (topBarViewModel==null) {
            topBarViewModel = createTopBar();
        }
        return topBarViewModel;
    }
    /**
     * The back arrow closes the page through the list UI; the title is fixed text and the
     * right-side slot is left null.
     */
    private TopBarViewModel createTopBar() {
        return TopBarViewModel.Factory.create(R.drawable.icon_back_gray, "发现活动", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListUi().onBackPressed();
            }
        }, null);
    }

    /**
     * Head order is recommend title, full-width divider, recommended-account list, then the
     * today-info list. addInitialItems then appends a body built from no moments, so that twoItems
     * is present before any load finishes.
     */
    private void initViews() {
        initRecommendSection();
        extraItems = newItemList();
        // 今日资讯列表 (part of the fixed head): todayInfoItems is filled in place by updateTodayInfo
        MomentTodayInfoListViewModel todayInfoList = new MomentTodayInfoListViewModel();
        todayInfoList.setItems(todayInfoItems);
        items.add(todayInfoList);
        addInitialItems();
    }

    /**
     * With no moments the body comes out as twoItems, the today title, the empty view and the
     * no-more text.
     */
    private void addInitialItems() {
        items.addAll(buildItems(new ArrayList<MomentModel>()));
    }

    /**
     * Created once and reused, so every rebuild that finds no activity for today adds the same
     * instance.
     */
    public EmptyViewInMomentViewModel getEmptyViewModel() {
        if (emptyViewModel ==null){
            emptyViewModel = new EmptyViewInMomentViewModel();
        }
        return emptyViewModel;
    }

    private List<IViewModel> newItemList() {
        return new ArrayList<>();
    }

    /**
     * Created once and shared by every place that asks for it.
     */
    private DividerViewModel getFullLineDivider(){
        if (fullLineDivider ==null){
            fullLineDivider = DividerViewModel.Factory.create(DividerViewModel.Factory.Option.PLAIN_LINE_FULL);
        }
        return fullLineDivider;
    }

    /**
     * todayInfoItems is cleared and rebuilt as a 2dp divider, the info rows, then a 12dp divider. For
     * example, 3 info rows give 5 entries.
     */
    private void updateTodayInfo(List<MomentTodayInfoItemViewModel> items){
        todayInfoItems.clear();
        todayInfoItems.add(new DividerViewModel(UnitUtils.dipToPx(2.0), DividerViewModel.Orientation.HORIZONTAL));
        todayInfoItems.addAll(items);
        todayInfoItems.add(new DividerViewModel(UnitUtils.dipToPx(12.0), DividerViewModel.Orientation.HORIZONTAL));
    }
    /**
     * Shared by reference with the today-info list view model, so updateTodayInfo changes what
     * that row shows without replacing the row in items.
     */
    public final List<IViewModel> todayInfoItems = new ArrayList<IViewModel>();

    /**
     * Adds the first three head rows. The title's click listener reuses loadRecommendAccounts, the
     * same path as pull-to-refresh.
     */
    private void initRecommendSection(){
        recommendTitle = new MomentTitleItemViewModel("drawable://" + R.drawable.icon_recommend_section_title, "推荐您关注", null,
                MomentTitleItemView.Style.REFRESH, null, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click reloads only when no swipe refresh is already running, which avoids a
                // second request next to the one the swipe started.
                if (!getListUi().isRefreshing()){
                    loadRecommendAccounts();
                }
            }
        });
        items.add(recommendTitle);
        items.add(getFullLineDivider());
        recommendAccountList = new MomentRecommendAccountListViewModel();
        //推荐数据返回前先显示三个占位项
        MomentRecommendAccountItemViewModel placeholderVM = MomentRecommendAccountItemViewModel.Factory.getInstance();
        List<MomentRecommendAccountItemViewModel> placeholders = new ArrayList<>(3);
        placeholders.add(placeholderVM);
        placeholders.add(placeholderVM);
        placeholders.add(placeholderVM);
        recommendAccountList.setAccounts(placeholders);
        items.add(recommendAccountList);
    }

    /**
     * A change to the stored moments can affect both today's information and the moment body, so
     * this broadcast reloads both.
     */
    private void registerMomentChangedReceiver(){
        momentChangedReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                loadInfoData();
                loadMoments();
            }
        };
        IntentFilter filter = new IntentFilter("MomentChangedNotification");
        LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext())
                .registerReceiver(momentChangedReceiver,filter);
    }

    /**
     * Each call starts a new task whose onPostExecute passes the built list to onDataReceived.
     * When calls overlap, each one replaces the body as it finishes, so the last to finish decides
     * what is shown.
     */
    public void loadMoments() {
        new GetSubscriptionAsyncTask() {
            @Override
            protected void onPostExecute(Object result) {
                onItemsLoaded((List<IViewModel>) result);
            }

            protected void onItemsLoaded(List<IViewModel> result) {
                AppDebugLog.logTiming("get Moment onPostExecute");
                MomentPagerFragmentVM.this.onDataReceived(result);
            }
        }.execute();
    }

    /**
     * Keeps the head and replaces the body: everything from twoItems to the end is cleared and the
     * new list, which starts with twoItems again, is appended. For example, with a 4-row head and
     * a 10-row old body, items shrinks to 4 and then grows by the new body's size.
     */
    final void onDataReceived(List<IViewModel> dataList) {
        if (!items.isEmpty()) {
            int index = items.indexOf(twoItems);
            items.subList(index, items.size()).clear();
        }
        items.addAll(dataList);
        release();
        AppDebugLog.logTiming("onDataReceived finished!!");
    }

    /**
     * Serves here as a redraw trigger, not a teardown: it asks the attached list UI to refresh and
     * does nothing while no UI is attached.
     */
    @Override
    public void release() {
        if (getListUi()!=null) {
            getListUi().onUiRefresh();
        }
    }

    /**
     * Created once and reused, as the shared-instance field above requires.
     */
    private ShadowDividerViewModel getShadowDivider() {
        if (shadowDivider==null) {
            shadowDivider = new ShadowDividerViewModel();
        }
        return shadowDivider;
    }

    /**
     * Unregisters both local receivers; after this, login and moment-change broadcasts no longer
     * start reloads.
     */
    @Override
    public void onRelease() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext());
        if (momentChangedReceiver!=null) {
            manager.unregisterReceiver(momentChangedReceiver);
        }
        if (loginReceiver!=null){
            manager.unregisterReceiver(loginReceiver);
        }
    }

    /**
     * Reloads moments when the page comes back on a different day than the last load, so the today
     * section does not keep the previous day's activities. Before the first load lastDate is null
     * and nothing happens.
     */
    @Override
    public void onResume() {
        if (lastDate!=null){
            if (lastDate.getDay()!=new ZXDate().getDay()){
                loadMoments();
            }
        }
    }

    /**
     * Maps each view model class to the view class that draws it. Every row type this class puts
     * directly into items has an entry here.
     */
    @Override
    protected RecyclerView.Adapter createAdapter(Activity activity) {
        Map<Class<?>,Class<?>> mappings = new HashMap<Class<?>, Class<?>>();
        mappings.put(MomentTitleItemViewModel.class, MomentTitleItemView.class);
        mappings.put(MomentRecommendAccountItemViewModel.class, MomentRecommendAccountItemView.class);
        mappings.put(DividerViewModel.class, DividerView.class);
        mappings.put(MomentSubscriptionCountViewModel.class, MomentSubscriptionCountView.class);
        mappings.put(ActItemInMomentViewModel.class, ActItemInMomentView.class);
        mappings.put(MomentTodayInfoListViewModel.class,MomentTodayInfoListView.class);
        mappings.put(MomentRecommendAccountListViewModel.class,MomentRecommendAccountListView.class);
        mappings.put(ShadowDividerViewModel.class, ShadowDividerView.class);
        mappings.put(MomentTwoItemsViewModel.class,MomentTwoItemsView.class);
        mappings.put(MomentNoMoreTextViewModel.class,MomentNoMoreTextView.class);
        mappings.put(EmptyViewInMomentViewModel.class, EmptyViewInMomentView.class);
        mappings.put(MomentMoreActViewModel.class, MomentMoreActView.class);
        // The adapter is handed the same items list that the init methods and onDataReceived edit
        // in place, and release() then asks the UI to redraw.
        return new MultiTypeAdapter<IViewModel>(getListUi().getActivity2(),items,mappings);
    }

    /**
     * A null or empty result returns early and keeps the previous accounts or the placeholders.
     * The min(size, 3) capacity is only a starting size: every account becomes an entry, so 5
     * accounts give 5 entries.
     */
    private void updateRecommendAccounts(List<OfficialAccount> accounts) {
        if (accounts==null || accounts.isEmpty()) {
            return;
        }
        List<MomentRecommendAccountItemViewModel> list = new ArrayList<MomentRecommendAccountItemViewModel>(Math.min(accounts.size(), 3));
        for (OfficialAccount account : accounts) {
            MomentRecommendAccountItemViewModel vm = MomentRecommendAccountItemViewModel.Factory.create(account);
            list.add(vm);
        }
        recommendAccountList.setAccounts(list);
        release();
    }

    /**
     * A missing or empty "information" array leaves the current todayInfoItems untouched.
     */
    private void onInfoDataReceived(JSONObject response) {
        AppDebugLog.logHint("onInfoDataReceived() called with: response = ["+response+"]");
        // optJSONArray yields null when the key is missing or is not an array, and that case
        // returns early too.
        JSONArray dataArray = response.optJSONArray("information");
        if (null == dataArray || dataArray.length() < 1) {
            return;
        }
        List<ActInstance> list = new ArrayList<ActInstance>();
        for (int i = 0, length = dataArray.length(); i < length; i++) {
            JSONObject object = dataArray.optJSONObject(i);
            ActInstance item = new ActInstance(object);
            list.add(item);
        }
        // Entries are ordered by OfficialAccount.sortByAccountPriority before they become rows, so
        // the rows follow that order rather than the response order.
        OfficialAccount.sortByAccountPriority(list);
        List<MomentTodayInfoItemViewModel> itemViewModels = new ArrayList<>();
        for (ActInstance instance:list){
            itemViewModels.add(MomentTodayInfoItemViewModel.Factory.createFromActInstance(instance));
        }
        updateTodayInfo(itemViewModels);
        release();
    }

    @Override
    public Integer getBackgroundColor() {
        return ResUtils.getColor(R.color.bg_gray);
    }

    /**
     * Synchronized because it runs on the main thread from the constructor and on the task's
     * background thread, and both paths lazily create and share twoItems, todayTitleItem, the
     * empty view and noMoreText. The result is twoItems, the today title, today's activities or
     * the empty view, a shadow divider, extraItems, the account blocks, and the no-more text.
     */
    private synchronized List<IViewModel> buildItems(List<MomentModel> models) {
        List<IViewModel> items = new ArrayList<IViewModel>();

        if (twoItems==null){
            twoItems = new MomentTwoItemsViewModel(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MomentPagerFragmentVMV1.openHotActsPage(getListUi().getActivity2());
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MomentPagerFragmentVMV1.openRecommendSubscribePage(getListUi().getActivity2());
                }
            });
        }
        items.add(twoItems);

        if (todayTitleItem ==null){
            todayTitleItem = new MomentTitleItemViewModel(R.drawable.icon_today_subscription,"今日关注活动");
        }
        items.add(todayTitleItem);

        // Sorts the caller's list in place by activity start, earliest first, so both the today
        // section and each account block run in time order.
        Collections.sort(models, new Comparator<MomentModel>() {
            public int compare(MomentModel lhs, MomentModel rhs) {
                return compareByStart(lhs, rhs);
            }

            public int compareByStart(MomentModel lhs, MomentModel rhs) {
                return (int) (lhs.getActivityStart() - rhs.getActivityStart());
            }
        });
        // Keeps only activities that start on today's day. Default-timezone ones are kept at any
        // time and placed after the others; the rest are kept only while their start is still
        // ahead of now. At 10:00, a 09:00 start is dropped, a 14:00 start is kept, and a
        // default-timezone one for today follows the 14:00 item.
        List<MomentModel> todayActs = new ArrayList<MomentModel>();
        ZXDate todayStart = new ZXDate();
        int todayDay = todayStart.getJulianDay();
        // Scratch date that the loop below resets to each model's start.
        ZXDate activityDate = new ZXDate();
        long now = todayStart.getTimeInSeconds();
        List<MomentModel> defaultActivities = new ArrayList<MomentModel>();
        for (MomentModel model : models) {
            activityDate.setTimeInSeconds(model.getActivityStart());
            if (activityDate.getJulianDay() == todayDay) {
                if (model.isDefaultTimezone()) {
                    defaultActivities.add(model);
                } else if (model.getActivityStart() > now) {
                    todayActs.add(model);
                }
            }
        }
        todayActs.addAll(defaultActivities);

        if (todayActs.isEmpty()) {
            items.add(getEmptyViewModel());
        } else {
            for (MomentModel model : todayActs) {
                ActItemInMomentViewModel vm = ActItemInMomentViewModel.createFromMoment(model, true, todayStart, activityDate);
                items.add(vm);
            }
        }
        //添加分割线
        items.add(getShadowDivider());

        items.addAll(extraItems);

        // Account blocks are built from every model, not only from today's.
        if (!models.isEmpty()) {
            // LinkedHashMap keeps accounts in order of first appearance in the sorted list, so the
            // account with the earliest activity comes first.
            Map<String, MomentItemBlock> blocks = new LinkedHashMap<String, MomentItemBlock>();
            for (MomentModel model : models) {
                String accountId = String.valueOf(model.getAccountId());
                MomentItemBlock block = blocks.get(accountId);
                if (block == null) {
                    block = new MomentItemBlock(ActManager.getOfficialAccount(model.getAccountId()), new ArrayList<MomentModel>());
                    blocks.put(accountId, block);
                }

                block.models.add(model);
            }

            for (final MomentItemBlock block : blocks.values()) {
                // The title shows the account's full count even when fewer items follow it. With 5
                // moments this gives a title showing 5, the first 2 items, a "more" entry and a
                // divider; 2 moments give the title, both items and a divider.
                int validCount = block.models.size();
                MomentTitleItemViewModel titleItem = MomentTitleItemViewModel.createActivityCountItem(block.account, validCount, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAccountActionPanel(block.account);
                    }
                });
                items.add(titleItem);
                if (validCount > previewLimit) {
                    // Narrows the block to a view of its first previewLimit models, after the full
                    // count has already been taken above.
                    block.models = block.models.subList(0, previewLimit);
                }

                for (MomentModel model : block.models) {
                    ActItemInMomentViewModel vm = ActItemInMomentViewModel.createFromMoment(model, false, todayStart, activityDate);
                    items.add(vm);
                }

                if (validCount > previewLimit) {
                    items.add(new MomentMoreActViewModel(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OfficialAccountActivity.start(getListUi().getActivity2(), block.account);
                        }
                    }));
                }
                items.add(getShadowDivider());
            }
        }

        // Drops the shadow divider that closed the last section and ends with the no-more text.
        // With no account blocks and an empty extraItems, that divider is the one after the today
        // section. The body has at least four entries here, so the index is never negative.
        int index = items.size()-1;
        items.remove(index);//移除尾部分割线
        if (noMoreText == null){
            noMoreText = new MomentNoMoreTextViewModel();
        }
        items.add(noMoreText);

        return items;
    }

    /**
     * The bottom panel is created once and reused, but each call binds a new choices view model
     * titled with the account name. Its buttons share to a chat, share to the Moments timeline,
     * unfollow, or close, and both share buttons use the same share view model built for this
     * account.
     */
    private void showAccountActionPanel(final OfficialAccount account) {
        if (bottomPanel==null) {
            bottomPanel = new WithTitleBottomListPanel(getListUi().getActivity2());
        }

        final WechatShareWebUrlVM shareVM = OfficialAccountShareFactory.createAccountShareVM(account);
        final WithTitleBottomChoicesPanelVM vm = new WithTitleBottomChoicesPanelVM(account.getName(),null);
        vm.setChoices(Arrays.asList(new ColorButtonViewModel[]{
                new ColorButtonViewModel("分享到微信",validTextColor,
                        new OnAccountShareItemClickListener(false,shareVM,vm)),
                new ColorButtonViewModel("分享到朋友圈",validTextColor,
                        new OnAccountShareItemClickListener(true, shareVM, vm)),
                new ColorButtonViewModel("取消关注", ResUtils.getColor(R.color.text_red), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The central progress is shown before the request. Both callbacks dismiss
                        // it only while the UI is still attached, since the page may be gone when
                        // the reply arrives.
                        getListUi().getBaseActivity().showCentralProgress("");
                        ActManager.unfollowAccount(account.getAccountId(), new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                if (isUiAttached()) {
                                    getListUi().getBaseActivity().dismissCentralProgress();
                                    // On success the panel closes; a failure leaves it open and
                                    // shows the error dialog.
                                    vm.getDialog().dismiss();
                                }
                            }

                            @Override
                            public void onFailure(HttpRequestError error) {
                                if (isUiAttached()) {
                                    getListUi().getBaseActivity().dismissCentralProgress();
                                    HttpErrorHandler.showErrorDialog(getListUi().getActivity2(), error);
                                }
                            }
                        });
                    }
                }),
                new ColorButtonViewModel("关闭", validTextColor, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vm.getDialog().dismiss();
                    }
                })
        }));
        bottomPanel.bindViewModel(vm);
        bottomPanel.show();
    }

    /**
     * Inner class so that onClick can reach getListUi(). The flag selects the Moments timeline
     * (true) or a chat (false), and the panel view model is passed as the DialogUIProvider for the
     * share call.
     */
    class OnAccountShareItemClickListener implements View.OnClickListener{
        boolean shareToMoments;
        AbsWechatShareVM shareVM;
        DialogUIProvider dialogProvider;

        public OnAccountShareItemClickListener(boolean shareToMoments, AbsWechatShareVM shareVM, DialogUIProvider dialogProvider) {
            this.shareToMoments = shareToMoments;
            this.shareVM = shareVM;
            this.dialogProvider = dialogProvider;
        }

        @Override
        public void onClick(View vv) {
            ShareWayItemViewModel.Factory.shareToWechat(getListUi().getActivity2(),shareToMoments,shareVM,null,dialogProvider);
        }
    }

    /**
     * Groups one account's moments in time order; models is narrowed to its first previewLimit
     * entries after the count has been read.
     */
    private static class MomentItemBlock {
        OfficialAccount account;
        List<MomentModel> models;

        public MomentItemBlock(OfficialAccount account, List<MomentModel> models) {
            this.account = account;
            this.models = models;
        }
    }

    /**
     * Runs the moment query and builds the view models on the worker thread, leaving only the list
     * swap to the onPostExecute that loadMoments supplies.
     */
    abstract class GetSubscriptionAsyncTask extends DBAsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            return loadItems(params);
        }

        protected List<IViewModel> loadItems(Object... params) {
            AppDebugLog.logTiming("start get Moment");
            // lastDate is set before the query and its start-of-day seconds select the moments, so
            // onResume's day check refers to the day that was actually loaded.
            lastDate = new ZXDate();
            List<MomentModel> momentModels = ActManager.getMoments(lastDate.startOfDaySeconds());
            return buildItems(momentModels);
        }
    }

}
