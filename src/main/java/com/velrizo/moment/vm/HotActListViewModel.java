/*
 * Drives a paged list of activities for one sort mode. A cache read and network pages both feed
 * handlePageResponse, which turns each ActInstance into a row whose type depends on displayType
 * and merges the rows into the shared items list. LoadType picks the merge path: cache and normal
 * pages append, or restart at page 1, while reloads on resume replace the leading range of rows.
 * pageIndex advances only when a reply for the current page arrives, and a short page stops
 * further paging.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.IUI;
import android.app.Activity;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.recyclerview.PageLoadingListMultiTypeAdapter;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.message.vm.abs.BasePageLoadingListViewModel.LoadType;
import com.velrizo.models.ActInstance;
import com.velrizo.moment.model.HotActModel;
import com.velrizo.moment.model.ReloadablePagingListResponse;
import com.velrizo.moment.widget.ContentEmptyWithButtonView;

import java.util.ArrayList;
import java.util.List;

public class HotActListViewModel extends BaseMomentSecondaryListViewModel<ReloadablePagingListResponse<List<ActInstance>>> {

    /**
     * SortByDay uses the day-style row; the other two values both use the participant-style row,
     * which carries a running rank number.
     */
    public enum ActDisplayType {
        /** 按时间展示 */
        SortByDay,
        /** 按热度展示 */
        SortByParticipant,
        /** 按类型展示 */
        SortByType
    }

    public static final int PAGE_SIZE = 10;

    private HotActModel hotActModel;
    /**
     * Next page to request, counted from 1; only the success callback in loadNextPage advances it.
     */
    private int pageIndex = 1;

    /** 数据展示类型，排序方式 */
    private ActDisplayType displayType;

    /** 数据是否加载完毕，数据为空有两种情况：一.从未加载过数据，二.确实请求过数据，但是数据为空 */
    private boolean loaded = false;

    public HotActListViewModel(String title, HotActModel hotActModel, ActDisplayType displayType) {
        this.title = title;
        this.hotActModel = hotActModel;
        this.displayType = displayType;
        noMoreText = ResUtils.getString(R.string.no_more_act);
    }

    @Override
    protected void loadInitialData() {
        // The cached page is handled as page 1 of type CACHE, so a network page 1 handled after it
        // clears and replaces those rows rather than appending to them.
        loadCache();
        loadNextPage();
    }

    @Override
    protected void handlePageResponse(ReloadablePagingListResponse<List<ActInstance>> response) {
        LoadType loadType = response.getLoadType();
        List<ActInstance> acts = response.getData();
        int pageNo = response.getPageNo();

        loaded = true;
        // Progress and load-more state are touched only while a UI is bound; the row data below is
        // updated either way.
        if (isUiAttached()) {
            getListUi().getBaseActivity().dismissCentralProgress();
            ((PageLoadingListMultiTypeAdapter) getAdapter()).finishLoadingMore();
        }

        List<IViewModel> newItems = new ArrayList<>();

        // 把活动转换为列表项
        for (int i = 0; i < acts.size(); i++) {
            final ActInstance instance = acts.get(i);
            switch (displayType) {
                case SortByDay:
                    newItems.add(ActSortByDayItemViewModel.createFromInstance(instance, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DetailActivity.start(getListUi().getBaseActivity(), instance);
                        }
                    }));
                    break;
                case SortByParticipant:
                case SortByType:
                    // The rank runs on across pages: on page 3, index 4 gives (3 - 1) * 10 + 4 + 1
                    // = 25.
                    newItems.add(ActSortByParticipantItemViewModel.createFromInstance(instance, (pageNo - 1) * PAGE_SIZE + i + 1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DetailActivity.start(getListUi().getBaseActivity(), instance);
                        }
                    }));
                    break;
            }
        }

        switch (loadType) {
            case CACHE:
            case NORMAL_PAGING:
                // Page 1 restarts the list and drops whatever rows were there, including earlier
                // cache rows.
                if (pageNo == 1) {
                    items.clear();
                    release();
                }
                items.addAll(newItems);

                // New rows sit at the tail, so with 10 rows present and 10 added, the inserted
                // range starts at 20 - 10 = 10.
                if (isUiAttached()) {
                    ((PageLoadingListMultiTypeAdapter) getAdapter()).notifyItemRangeInserted(items.size() - newItems.size(), newItems.size());
                }
                break;

            case RELOAD:
                // The from and to values are used as inclusive row indices into items. With range
                // 0..24 and 30 rows, rows 0 to 24 are removed and the fresh rows are inserted at
                // 0. If the end index is past the last row, as with 0..0 on an empty list, nothing
                // is removed and the rows are only inserted.
                int startToReplaceIndex = response.getFromPage();
                int endToReplaceIndex = response.getToPage();

                if (endToReplaceIndex <= items.size() - 1) {
                    items.subList(startToReplaceIndex, endToReplaceIndex + 1).clear();
                }
                items.addAll(startToReplaceIndex, newItems);

                release();
                break;
        }

        if (isUiAttached()) {
            // If the merged list holds no act rows, the empty view is shown and any leftover rows
            // are dropped.
            if (!containsActItems()) {
                // 新开始加载数据就没有数据
                getListUi().showView();
                items.clear();
                release();
            } else {
                getListUi().hideView();
            }

            // A short page of 0 to 9 rows, with PAGE_SIZE 10, marks the end of the data; this
            // check runs only while a UI is bound.
            if (acts.size() == 0 || acts.size() < PAGE_SIZE) {
                markNoMoreData();
            }
        }
    }

    @Override
    protected void loadNextPage() {
        hotActModel.requestPage(PAGE_SIZE, pageIndex, new HotActModel.RequestCallbackAdapter() {
            // Captured when the callback is created, before the request goes out. If two requests
            // for the same page are in flight, the first reply bumps pageIndex, and the second
            // sees a mismatch and is dropped.
            final int startPage = pageIndex;

            @Override
            public void onSuccess(List<ActInstance> data) {
                if (startPage == pageIndex) {
                    pageIndex++;
                    handlePageResponse(new ReloadablePagingListResponse<List<ActInstance>>(
                            data, LoadType.NORMAL_PAGING, startPage));
                }
            }

            @Override
            public void onError(String message) {
                // A failure also counts as loaded. pageIndex stays unchanged, so the next load
                // asks for the same page again.
                loaded = true;
                if (isUiAttached()) {
                    getListUi().getBaseActivity().dismissCentralProgress();
                    ((PageLoadingListMultiTypeAdapter) getAdapter()).finishLoadingMore();
                    InformAlertDialog.show(getListUi().getActivity2(), message);
                }
            }
        });
    }

    /** 加载缓存的数据 */
    private void loadCache() {
        hotActModel.loadCache(hotActModel.getCacheKey(), new HotActModel.RequestCallbackAdapter() {

            @Override
            public void onSuccess(List<ActInstance> data) {
                handlePageResponse(new ReloadablePagingListResponse<List<ActInstance>>(
                        data, LoadType.CACHE, 1));
            }
        });
    }

    @Override
    public IView createView(Activity activity) {
        // Builds the empty-state view that handlePageResponse shows when no act rows remain, using
        // the list UI's activity.
        ContentEmptyWithButtonView view = new ContentEmptyWithButtonView(getListUi().getActivity2());
        view.bindViewModel(new ContentEmptyWithButtonViewModel(ResUtils.getString(R.string.text_empty_acts)));
        return view;
    }

    /**
     * Both row types count as act rows, so non-act rows alone never make the list look non-empty.
     */
    private boolean containsActItems() {
        boolean contains = false;
        for (IViewModel item : items) {
            if (item instanceof ActSortByDayItemViewModel
                    || item instanceof ActSortByParticipantItemViewModel) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public void onResume() {
        // The reload asks for as many rows as are shown, in a single first-page request. For
        // example, 25 rows lead to requestPage(25, 1) and a reload of rows 0..24, while an empty
        // list asks for PAGE_SIZE.
        int countActItems = countActItems();
        if (countActItems == 0) {
            countActItems = PAGE_SIZE;
        }

        // With no act rows, the range ends at the last act row present when the reply arrives,
        // floored at 0, so an empty list yields the range 0..0 instead of -1.
        final int lastActItemIndex = findLastActItemIndex();

        hotActModel.requestPage(countActItems, 1, new HotActModel.RequestCallbackAdapter() {
            @Override
            public void onSuccess(List<ActInstance> data) {
                ReloadablePagingListResponse<List<ActInstance>> response = new ReloadablePagingListResponse<>(data, LoadType.RELOAD, 1);
                response.setRange(0, lastActItemIndex >= 0 ? lastActItemIndex : Math.max(findLastActItemIndex(), 0));
                handlePageResponse(response);
            }
        });

        // When the reload was enlarged past PAGE_SIZE, a standard first page is also requested;
        // its callback adds no handling here.
        if (countActItems > PAGE_SIZE) {
            hotActModel.requestPage(PAGE_SIZE, 1, new HotActModel.RequestCallbackAdapter() {});
        }
    }

    /**
     * Returns the index of the last row of either act type, or -1 when there is none.
     */
    private int findLastActItemIndex() {
        int lastActItemIndex = -1;
        for (int i = items.size() - 1; i >= 0; i--) {
            IViewModel viewModel = items.get(i);
            if (viewModel instanceof ActSortByDayItemViewModel
                    || viewModel instanceof ActSortByParticipantItemViewModel) {
                lastActItemIndex = i;
                break;
            }
        }
        return lastActItemIndex;
    }

    private int countActItems() {
        int count = 0;
        for (IViewModel item : items) {
            if (item instanceof ActSortByDayItemViewModel
                    || item instanceof ActSortByParticipantItemViewModel) {
                count++;
            }
        }
        return count;
    }
}
