/*
 * Builds the moment timeline rows for a pager fragment. Construction starts a background fetch of
 * moments from the start of today. It also registers a local receiver that repeats the fetch on
 * each moment-changed broadcast. updateItems turns each result into a flat row list grouped by
 * day, then release asks the bound fragment to refresh. getAdapter lazily wraps that same list in
 * a multi-type adapter, static helpers open the hot, recommended and subscribed activity pages,
 * and unregister detaches the receiver.
 */
package com.velrizo.moment.vm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.base.IUI;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.feed.vm.DayDividerViewModel;
import com.velrizo.models.MomentModel;
import com.velrizo.moment.fragment.MomentPagerFragmentV1;
import com.velrizo.moment.model.MySubscribeAccountModel;
import com.velrizo.moment.widget.ContentEmptyWithButtonView;
import com.velrizo.moment.widget.MomentDayDividerView;
import com.velrizo.moment.widget.OnlyLineView;
import com.velrizo.moment.widget.TimelineWrapperView;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MomentPagerFragmentVMV1 implements IViewModel {

    /**
     * Set by bindUi. It may still be null when the first fetch finishes, because loading starts in
     * the constructor.
     */
    private MomentPagerFragmentV1 fragment;
    /**
     * Cleared and refilled in place on every load, so the list object handed to the adapter stays
     * the same one.
     */
    private List<IViewModel> items = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private DividerViewModel dividerViewModel;
    private OnlyLineViewModel onlyLineViewModel;
    private BroadcastReceiver receiver;
    private final LocalBroadcastManager broadcastManager =
            LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext());
    /**
     * Date captured when the latest fetch started; null until a fetch has run.
     */
    private ZXDate date;

    public MomentPagerFragmentVMV1() {
        loadMoments();
        registerReceiver();
    }

    @Override
    public void bindUi(IUI ui) {
        setFragment((MomentPagerFragmentV1)ui);
    }

    @Override
    public IUI getUi() {
        return getFragment();
    }

    private void registerReceiver() {
        // Any matching broadcast rebuilds all rows rather than patching the changed moment.
        receiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                loadMoments();
            }
        };
        IntentFilter filter = new IntentFilter("MomentChangedNotification");
        broadcastManager.registerReceiver(receiver, filter);
    }

    public void loadMoments() {
        new GetMomentsAsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                onMomentsLoaded((List<MomentModel>)o);
            }

            protected void onMomentsLoaded(List<MomentModel> moments) {
                AppDebugLog.logTiming("get Moment onPostExecute");
                updateItems(moments);
                super.onPostExecute(moments);
            }
        }.execute();
    }

    /**
     * Rows for a day are buffered until the day index changes, then flushed with all-day entries
     * before timed ones. Example: moments [day1 timed A, day1 all-day B, day2 timed C] give
     * Divider, OnlyLine, DayDivider(day1), B, A, DayDivider(day2), C. Only consecutive moments are
     * grouped, so a day that reappears later in the input gets a second divider.
     */
    private void updateItems(List<MomentModel> moments) {
        if (!items.isEmpty()) {
            items.clear();
        }
        // 如果当前moment 不为空，则添加到list
        if (moments.size() > 0) {
            // 添加顶部分割线
            items.add(getDividerViewModel());
            items.add(getOnlyLineViewModel());

            // Sentinel for no day yet. When the first moment's day index differs from it, the
            // flush adds the still-empty buffers and then the first day divider.
            int lastDayIndex = -1;
            List<IViewModel> tempAllDayEvents = new ArrayList<>();
            List<IViewModel> tempTimeEvents = new ArrayList<>();

            // 添加计划项
            for (int i = 0; i < moments.size(); ++i) {
                MomentModel moment = moments.get(i);
                // Timestamps are multiplied by the long literal 1000L, turning seconds into
                // milliseconds in long arithmetic.
                int dayIndex = DateTimeUtils.toDayIndex(moment.getTimestamp()*1000L);
                if (lastDayIndex != dayIndex) {
                    // Flushing before adding the new divider keeps the buffered entries under the
                    // previous day's divider.
                    items.addAll(tempAllDayEvents);
                    items.addAll(tempTimeEvents);
                    items.add(new DayDividerViewModel(dayIndex));
                    lastDayIndex = dayIndex;
                    tempAllDayEvents.clear();
                    tempTimeEvents.clear();
                }

                // Separate buffers put a day's all-day rows before its timed rows, whatever their
                // input order.
                if (moment.isAllDay()) {
                    tempAllDayEvents.add(new TimelineWrapperViewModel(
                            TimelineWrapperViewModel.TimeStyle.ALLDAY,
                            moment.getTimestamp()*1000L,
                            new MomentActItemViewModelV1(moment)));
                } else {
                    tempTimeEvents.add(new TimelineWrapperViewModel(
                            TimelineWrapperViewModel.TimeStyle.TIME,
                            moments.get(i).getTimestamp()*1000L,
                            new MomentActItemViewModelV1(moment)));
                }
            }
            // 添加之前没有add的全天 moment 活动
            items.addAll(tempAllDayEvents);
            // 添加之前没有add的非全天 moment 活动
            items.addAll(tempTimeEvents);
        }
        // Runs on both branches, so an empty result still refreshes the fragment, which then sees
        // isEmpty() as true.
        release();
        AppDebugLog.logTiming("onDataReceived finished!!");
    }

    public void setFragment(MomentPagerFragmentV1 fragment) {
        this.fragment = fragment;
    }

    public MomentPagerFragmentV1 getFragment() {
        return fragment;
    }

    @Override
    public void release() {
        if (getFragment() != null) {
            getFragment().onUiRefresh();
        }
    }

    public RecyclerView.Adapter getAdapter() {
        if (adapter == null) {
            createAdapter();
        }
        return adapter;
    }

    /**
     * Maps each view-model class to the view class that renders it. A bound fragment is needed for
     * the adapter's context.
     */
    private void createAdapter() {
        Map resource = new HashMap<>();
        resource.put(DividerViewModel.class, DividerView.class);
        resource.put(OnlyLineViewModel.class, OnlyLineView.class);
        resource.put(DayDividerViewModel.class, MomentDayDividerView.class);
        resource.put(TimelineWrapperViewModel.class, TimelineWrapperView.class);
        adapter = new MultiTypeAdapter(getFragment().getContext(), items, resource);
    }

    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Cached so every reload reuses the same divider and line instances. Their heights are given
     * in dp and converted to pixels.
     */
    private DividerViewModel getDividerViewModel() {
        if (dividerViewModel == null) {
            dividerViewModel = new DividerViewModel(UnitUtils.dipToPx(72.0));
        }
        return dividerViewModel;
    }

    public OnlyLineViewModel getOnlyLineViewModel() {
        if (onlyLineViewModel == null) {
            onlyLineViewModel = new OnlyLineViewModel(UnitUtils.dipToPx(6.0));
        }
        return onlyLineViewModel;
    }

    /**
     * Inner, not static, so fetchMoments can write the outer date field. Each use supplies its own
     * onPostExecute.
     */
    abstract class GetMomentsAsyncTask extends DBAsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchMoments(params);
        }

        protected List<MomentModel> fetchMoments(Object... params) {
            AppDebugLog.logTiming("start get Moment");
            date = new ZXDate();
            return ActManager.getMoments(date.startOfDaySeconds());
        }
    }

    /**
     * The instance openers use the bound fragment's activity and need bindUi to have run; the
     * static versions accept any activity.
     */
    public void openHotActs() {
        openHotActsPage(getFragment().getActivity());
    }

    public static void openHotActsPage(Activity activity) {
        BaseListActivity.startActivity2(activity, new HotActsViewModel());
    }

    public void openRecommendSubscribe() {
        openRecommendSubscribePage(getFragment().getActivity());
    }

    public static void openRecommendSubscribePage(Activity activity) {
        BaseListActivity.startActivity2(activity,
                new RecommendSubscribeListViewModel());
    }

    public void openMySubscribe() {
        openMySubscribePage(getFragment().getActivity());
    }

    /**
     * createView is overridden to return a ContentEmptyWithButtonView carrying the empty-subscribe
     * hint and button texts. Its button opens the recommended subscription page.
     */
    public static void openMySubscribePage(final Activity activity) {
        BaseListActivity.startActivity2(activity,
                new OfficialAccountListViewModel("我关注的活动号",
                        new MySubscribeAccountModel()) {
            @Override
            public IView createView(final Activity activity) {
                ContentEmptyWithButtonView emptyWithButton =
                        new ContentEmptyWithButtonView(activity);
                emptyWithButton.bindViewModel(new ContentEmptyWithButtonViewModel(
                        ResUtils.getString(R.string.text_empty_subscribe_hint),
                        ResUtils.getString(R.string.text_empty_subscribe_button),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openRecommendSubscribePage(activity);
                            }
                        }));
                return emptyWithButton;
            }
        });
    }

    public ZXDate getDate() {
        return date;
    }

    /**
     * Pairs with the registration in the constructor. Without it the receiver stays registered and
     * keeps triggering reloads.
     */
    public void unregister() {
        broadcastManager.unregisterReceiver(receiver);
    }
}
