/*
 * Builds the main hot-activities list. Page 1 carries a header made of a banner, three filter
 * buttons, a divider and a recommended title, and every page adds picture rows for recommended
 * activities. The first page is shown from a JSON string cached in shared preferences. Network
 * pages from ActManager.getRecommendedActivities are then parsed into HotActsPagingListData and
 * merged through handlePageResponse, with page-1 replies offered to CacheUtils for the cache. On
 * resume, one request sized to the picture rows already shown reloads page 1, replacing the header
 * and those rows.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.IUI;
import android.view.View;

import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.base.IViewModel;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.list.ListUI;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.banner.vm.BannerItemViewModel;
import com.velrizo.base.widget.banner.vm.BannerViewModel;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.PageLoadingListMultiTypeAdapter;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.message.vm.abs.BasePageLoadingListViewModel.LoadType;
import com.velrizo.models.ActInstance;
import com.velrizo.moment.CacheUtils;
import com.velrizo.moment.activity.HotActsGroupedByTimeActivity;
import com.velrizo.moment.activity.HotActsGroupedByTypeActivity;
import com.velrizo.moment.model.HotActSortByParticipantModel;
import com.velrizo.moment.model.HotActsPagingListData;
import com.velrizo.moment.model.ReloadablePagingListResponse;
import com.velrizo.moment.vm.secondary.ActPictureTypeItemViewModel;
import com.velrizo.moment.vm.secondary.HotActFilterBtnGroupViewModel;
import com.velrizo.moment.vm.secondary.HotActFilterBtnViewModel;
import com.velrizo.moment.vm.secondary.HotActsGroupedByTimeActivityVM;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门活动ViewModel
 */
public class HotActsViewModel extends BaseMomentSecondaryListViewModel<ReloadablePagingListResponse<HotActsPagingListData>> {
    /**
     * Shared-preferences key for the raw JSON of the first page; loadCache reads it and CacheUtils
     * is given it for writing.
     */
    private static final String CACHE_KEY_FIRST_PAGE = "HotActsViewModelFirstPage";
    private static final int PAGE_SIZE = 10;

    private int pageIndex = 1;

    /** 数据是否加载完毕，数据为空有两种情况：一.从未加载过数据，二.确实请求过数据，但是数据为空 */
    private boolean loaded = false;


    public HotActsViewModel() {
        title = "热门活动";
        noMoreText = ResUtils.getString(R.string.no_more_act);
    }

    @Override
    protected void loadInitialData() {
        // loadCache reads preferences synchronously, so the cached page is handled before the
        // network request is even sent. Network page 1 then clears and replaces those rows.
        loadCache();    // 加载缓存数据
        loadNextPage();     // 加载下一页
    }

    @Override
    protected void handlePageResponse(ReloadablePagingListResponse<HotActsPagingListData> response) {
        HotActsPagingListData data = response.getData();
        int pageNo = response.getPageNo();
        LoadType loadType = response.getLoadType();

        loaded = true;
        // With no list UI bound, the progress and load-more updates are skipped.
        if (getListUi() != null) {
            getListUi().getBaseActivity().dismissCentralProgress();
            ((PageLoadingListMultiTypeAdapter) getAdapter()).finishLoadingMore();
        }

        List<IViewModel> newItems = new ArrayList<>();

        // 添加顶部数据
        if (pageNo == 1) {
            // Page 1 rebuilds the four header rows, so after a fresh first page the picture rows
            // start at index 4.
            List<BannerItemViewModel> bannerItems = new ArrayList<>();
            List<ActInstance> banners = data.getBanners();
            List<String> imageUrls = data.getImageUrls();
            // Banners and image URLs are paired by index, so getImageUrls must hold at least as
            // many entries as getBanners.
            for (int i = 0; i < banners.size(); i++) {
                final ActInstance banner = banners.get(i);
                bannerItems.add(new BannerItemViewModel(imageUrls.get(i), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DetailActivity.start(getListUi().getBaseActivity(), banner);
                    }
                }));
            }
            newItems.add(new BannerViewModel(bannerItems, 2.13F));

            List<HotActFilterBtnViewModel> btnItems = new ArrayList<>();

            // 按时间分类界面
            btnItems.add(new HotActFilterBtnViewModel(R.drawable.icon_activity_time, "按时间", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotActsGroupedByTimeActivity.start(getListUi().getActivity2(), new HotActsGroupedByTimeActivityVM(new ZXDate()));
                }
            }));

            // 热门活动界面
            btnItems.add(new HotActFilterBtnViewModel(R.drawable.icon_activity_hot, "按热度", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入活动列表页面
                    HotActSortByParticipantModel model = new HotActSortByParticipantModel();
                    // Opens the generic activity list backed by a new
                    // HotActSortByParticipantModel, so ranks there are numbered across pages.
                    BaseListActivity.startActivity2(getListUi().getBaseActivity(), new HotActListViewModel("按热度", model, HotActListViewModel.ActDisplayType.SortByParticipant));
                }
            }));

            // 全部活动分类界面
            btnItems.add(new HotActFilterBtnViewModel(R.drawable.icon_activity_type, "按分类", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotActsGroupedByTypeActivity.start(getListUi().getActivity2());
                }
            }));
            newItems.add(new HotActFilterBtnGroupViewModel(UnitUtils.dipToPx(88.0), btnItems));

            // 添加分割线
            int margin = UnitUtils.dipToPx(0.5);
            newItems.add(new DividerViewModel(UnitUtils.dipToPx(10.0), new int[]{0, margin, 0, margin}, ResUtils.getColor(R.color.gray_ebecf0), ResUtils.getColor(R.color.gray_d9d9d9)));

            // 推荐活动标题
            newItems.add(new RecommendActTitleViewModel());
        }

        // 添加所有活动
        List<ActInstance> acts = data.getRecommended();
        // Each recommended activity becomes one picture row; on page 1 these follow the header
        // rows.
        for (int i = 0; i < acts.size(); i++) {
            final ActInstance instance = acts.get(i);
            newItems.add(ActPictureTypeItemViewModel.create(instance, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailActivity.start(getListUi().getBaseActivity(), instance);
                }
            }));
        }

        switch (loadType) {
            case NORMAL_PAGING:
            case CACHE:
                // Page 1 clears and releases all rows before adding, so the header is never
                // duplicated and a network page 1 replaces cached rows.
                if (pageNo == 1) {
                    items.clear();
                    release();
                }
                items.addAll(newItems);

                // The inserted range starts at the old size: 14 rows plus 10 new gives a start of
                // 24 - 10 = 14. Notifying needs both a list UI and its activity.
                if (getListUi() != null && getListUi().getActivity2() != null) {
                    ((PageLoadingListMultiTypeAdapter) getAdapter()).notifyItemRangeInserted(items.size() - newItems.size(), newItems.size());
                }

                break;

            case RELOAD:
                // From and to are inclusive row indices that cover header and picture rows alike.
                // With 4 headers and 20 pictures, the range 0..23 is removed and replaced by the
                // rebuilt header and pictures.
                int startToReplaceIndex = response.getFromPage();
                int endToReplaceIndex = response.getToPage();

                // When the end index is past the last row, the reload is dropped: nothing is
                // replaced, and the method returns before the no-more-data check.
                if (endToReplaceIndex <= items.size() - 1) {
                    items.subList(startToReplaceIndex, endToReplaceIndex + 1).clear();
                    items.addAll(startToReplaceIndex, newItems);
                    release();
                    break;
                }
                return;
        }

        // A page holding fewer than PAGE_SIZE recommended activities marks the end of the data.
        if (acts.size() == 0 || acts.size() < PAGE_SIZE) {
            markNoMoreData();
        }
    }

    @Override
    protected void loadNextPage() {
        // Captured before the request. The reply is applied only if pageIndex still equals it, so
        // a second reply for an already handled page is dropped.
        final int startPage = pageIndex;
        ActManager.getRecommendedActivities(PAGE_SIZE, pageIndex, new HttpCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                if (startPage == pageIndex) {
                    pageIndex++;

                    HotActsPagingListData activities = new HotActsPagingListData(data, startPage);
                    // The raw JSON is passed along with PAGE_SIZE, the fetched page, the page-1
                    // argument and the row count, so CacheUtils can decide whether to store it
                    // under the first-page key.
                    CacheUtils.putCacheIfEligible(PAGE_SIZE, startPage, 1, activities.getRecommended().size(), CACHE_KEY_FIRST_PAGE, data.toString());

                    handlePageResponse(new ReloadablePagingListResponse<HotActsPagingListData>(activities, LoadType.NORMAL_PAGING, startPage));
                }
            }

            @Override
            public void onFailure(HttpRequestError e) {
                // A failure still counts as loaded, so bindUi won't show the progress again.
                // pageIndex is left as is, so the same page is requested again.
                loaded = true;
                if (isUiAttached()) {
                    getListUi().getBaseActivity().dismissCentralProgress();
                    ((PageLoadingListMultiTypeAdapter) getAdapter()).finishLoadingMore();
                    HttpErrorHandler.showErrorDialog(getListUi().getActivity2(), e);
                }
            }
        });
    }

    /** 加载缓存的数据 */
    private void loadCache() {
        // 读取缓存的第一页数据
        String firstPageData = SharedPreferencesManager.getHttpDataCachePreferences().getString(CACHE_KEY_FIRST_PAGE, null);
        // With no cached string, the list stays empty until the network page arrives. A malformed
        // string is logged and skipped.
        if (firstPageData != null) {
            try {
                JSONObject object = new JSONObject(firstPageData);
                handlePageResponse(new ReloadablePagingListResponse<HotActsPagingListData>(new HotActsPagingListData(object, 1), LoadType.CACHE, 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void bindUi(IUI listUi) {
        super.bindUi(listUi);
        // The central progress appears only when no response or error has been handled yet; a
        // handled cached page also sets loaded and suppresses it.
        if (!loaded) {
            getListUi().getBaseActivity().showCentralProgress("");
        }
    }

    @Override
    public void onResume() {
        // The reload is sized by counting picture rows only: 20 picture rows lead to
        // getRecommendedActivities(20, 1).
        int countPictureItems = countPictureItems();
        // Computed before the count fallback. With no picture rows (none loaded yet, or only the
        // header rows), the range ends at the last row present when the reply arrives, floored at
        // 0, so an empty list gives the range 0..0.
        final int lastPictureItemIndex = findLastPictureItemIndex();
        if (countPictureItems == 0) {
            countPictureItems = PAGE_SIZE;
        }
        ActManager.getRecommendedActivities(countPictureItems, 1, new HttpCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                // The reply is parsed as page 1, so handlePageResponse rebuilds the header
                // together with the picture rows.
                HotActsPagingListData activities = new HotActsPagingListData(data, 1);
                ReloadablePagingListResponse<HotActsPagingListData> response = new ReloadablePagingListResponse<>(activities, LoadType.RELOAD, 1);
                response.setRange(0, lastPictureItemIndex >= 0 ? lastPictureItemIndex : Math.max(items.size() - 1, 0));

                // The reload reply goes through the same cache check with PAGE_SIZE, even when the
                // request asked for more rows.
                CacheUtils.putCacheIfEligible(PAGE_SIZE, 1, 1, activities.getRecommended().size(), CACHE_KEY_FIRST_PAGE, data.toString());
                handlePageResponse(response);
            }

            // A failed reload leaves the current rows unchanged.
            @Override
            public void onFailure(HttpRequestError e) {}
        });

        // When the reload was enlarged, a standard PAGE_SIZE first page is also fetched, only to
        // offer it to the cache.
        if (countPictureItems > PAGE_SIZE) {
            ActManager.getRecommendedActivities(PAGE_SIZE, 1, new HttpCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    HotActsPagingListData activities = new HotActsPagingListData(data, 1);
                    CacheUtils.putCacheIfEligible(PAGE_SIZE, 1, 1, activities.getRecommended().size(), CACHE_KEY_FIRST_PAGE, data.toString());
                }

                @Override
                public void onFailure(HttpRequestError e) {}
            });
        }
    }

    /**
     * Returns the index of the last picture row, or -1 when there are only header rows or no rows
     * at all.
     */
    private int findLastPictureItemIndex() {
        int lastPictureItemIndex = -1;
        for (int i = items.size() - 1; i >= 0; i--) {
            IViewModel viewModel = items.get(i);
            if (viewModel instanceof ActPictureTypeItemViewModel) {
                lastPictureItemIndex = i;
                break;
            }
        }
        return lastPictureItemIndex;
    }

    /**
     * Counts picture rows only, leaving the header rows out.
     */
    private int countPictureItems() {
        int count = 0;
        for (IViewModel item : items) {
            if (item instanceof ActPictureTypeItemViewModel) {
                count++;
            }
        }
        return count;
    }

}
