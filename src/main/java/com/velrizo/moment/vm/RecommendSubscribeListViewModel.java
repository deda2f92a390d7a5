/*
 * Builds the recommended official-account feed. Page 1 carries a banner, capped most-followed and
 * newest modules, a section title and a divider, then recommended account rows, while later pages
 * append only account rows. Data comes from loadCache (stored page-1 JSON) or from ActManager
 * requests, goes through parsePage and reaches handlePageResponse, which turns it into row view
 * models and inserts, appends or replaces a range of items. loadFirstPage and loadNextPage share
 * the page counter. onResume re-fetches the first page and any rows past the tenth account and
 * swaps them in place by index range.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.IUI;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.base.IViewModel;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.list.ListUI;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.banner.vm.BannerItemViewModel;
import com.velrizo.base.widget.banner.vm.BannerViewModel;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.PageLoadingListMultiTypeAdapter;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.message.vm.abs.BasePageLoadingListViewModel;
import com.velrizo.models.OfficialAccount;
import com.velrizo.moment.CacheUtils;
import com.velrizo.moment.model.HotestOfficialAccountModel;
import com.velrizo.moment.model.LatestOfficialAccountModel;
import com.velrizo.moment.model.RecommendSubscribePagingListData;
import com.velrizo.moment.model.ReloadablePagingListResponse;
import com.velrizo.officialaccount.activity.OfficialAccountActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendSubscribeListViewModel extends BaseMomentSecondaryListViewModel<ReloadablePagingListResponse<RecommendSubscribePagingListData>> {

    /**
     * Shared-preferences key for the raw JSON of page 1. It is written after network page-1
     * replies and read back by loadCache.
     */
    private static final String FIRST_PAGE_CACHE_KEY = "RecommendSubscribeListViewModelFirstPage";
    private static final int PAGE_SIZE = 10;
    /**
     * Caps the most-followed and newest modules at 3 rows each.
     */
    private static int MAX_MODULE_ITEMS = 3;
    /**
     * Next page to request. loadFirstPage and loadNextPage both read it and advance it only on a
     * matching reply.
     */
    private int page = 1;
    /**
     * A single shared divider instance is placed after each module on page 1, so the same object
     * can appear in items twice.
     */
    private static DividerViewModel moduleDivider = new DividerViewModel(UnitUtils.dipToPx(10.0), new int[]{0, UnitUtils.dipToPx(0.5), 0, UnitUtils.dipToPx(0.5)}, ResUtils.getColor(R.color.gray_ebecf0), ResUtils.getColor(R.color.gray_d9d9d9));
    /**
     * Set by any reply or failure; bindUi shows central progress only while it is false.
     */
    private boolean hasLoaded = false;

    public RecommendSubscribeListViewModel() {
        title = ResUtils.getString(R.string.recommend_account);
        noMoreText = ResUtils.getString(R.string.no_more_official_account);
        registerReceiver();
    }

    @Override
    protected void loadInitialData() {
        // The cached page 1 is handled first, then the network page 1. Both are page 1, so the
        // network reply clears the cached rows and replaces them.
        loadCache();
        loadFirstPage();
    }

    private void loadCache() {
        String paging = SharedPreferencesManager.getHttpDataCachePreferences().getString(FIRST_PAGE_CACHE_KEY, null);
        if (paging != null) {
            try {
                // The cached JSON is parsed as page 1 so that banners and modules are rebuilt
                // along with the accounts. A parse failure is logged and the list waits for the
                // network.
                RecommendSubscribePagingListData data = parsePage(new JSONObject(paging), 1);
                ReloadablePagingListResponse<RecommendSubscribePagingListData> response = new ReloadablePagingListResponse<>(data, BasePageLoadingListViewModel.LoadType.CACHE, 1);
                handlePageResponse(response);
            } catch (JSONException e) {
                e.printStackTrace();
                CrashUtils.logExceptionWithMessage("Load from cache出错", e);
            }
        }
    }

    private void loadFirstPage() {
        final int pageNo = page;
        ActManager.getRecommendedOfficialAccounts(PAGE_SIZE, page, 3, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The reply is used only if page still equals the page captured when the request
                // was made, so a stale reply for an already handled page is dropped.
                if (pageNo == RecommendSubscribeListViewModel.this.page) {
                    RecommendSubscribeListViewModel.this.page++;
                    RecommendSubscribePagingListData data = parsePage(jsonObject, pageNo);
                    if (data != null && data.getAccounts() != null) {
                        // The raw response goes to CacheUtils under the key that loadCache
                        // reads back.
                        CacheUtils.putCacheIfEligible(PAGE_SIZE, pageNo, 1, data.getAccounts().size(), FIRST_PAGE_CACHE_KEY,
                                jsonObject.toString());
                    }
                    ReloadablePagingListResponse<RecommendSubscribePagingListData> response = new ReloadablePagingListResponse<>(data, BasePageLoadingListViewModel.LoadType.NORMAL_PAGING, pageNo);
                    handlePageResponse(response);
                }
            }

            @Override
            public void onFailure(HttpRequestError error) {
                // No page advance on failure, so the next attempt requests the same page.
                hasLoaded = true;
                if (isUiAttached()) {
                    getListUi().getBaseActivity().dismissCentralProgress();
                    PageLoadingListMultiTypeAdapter adapter = (PageLoadingListMultiTypeAdapter) getAdapter();
                    adapter.finishLoadingMore();
                    HttpErrorHandler.showErrorDialog(getListUi().getActivity2(), error);
                }
            }
        });
    }

    /**
     * Only page 1 parses banners, hotest and latest; other pages leave those null, and
     * handlePageResponse's pageNo check skips the modules. Every page parses recommended.
     */
    private RecommendSubscribePagingListData parsePage(JSONObject object, int pageNo) {
        List<BannerItemViewModel> banners = null;
        List<OfficialAccount> hotAccounts = null;
        List<OfficialAccount> latestAccounts = null;
        if (pageNo == 1) {
            banners = parseBanners(object);
            hotAccounts = parseAccounts(object, "hotest");
            latestAccounts = parseAccounts(object, "latest");
        }
        List<OfficialAccount> accounts = parseAccounts(object, "recommended");
        return new RecommendSubscribePagingListData(banners, hotAccounts, latestAccounts, accounts);
    }

    /**
     * Returns null when object is null or has no banners array, and an empty list for an empty
     * array. Each banner opens the official account built from its activity_official_account
     * object when clicked.
     */
    private List<BannerItemViewModel> parseBanners(JSONObject object) {
        List<BannerItemViewModel> banners = null;
        if (object != null) {
            final JSONArray bannersArray = object.optJSONArray("banners");
            if (bannersArray != null) {
                banners = new ArrayList<>();
                for (int index = 0; index < bannersArray.length(); index++) {
                    JSONObject bannerObj = bannersArray.optJSONObject(index);
                    if (bannerObj != null) {
                        final String imageUrl = bannerObj.optString("image");
                        final OfficialAccount account = OfficialAccount.fromJson(bannerObj.optJSONObject("activity_official_account"));
                        BannerItemViewModel bannerVm = new BannerItemViewModel(imageUrl, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OfficialAccountActivity.start(getListUi().getBaseActivity(), account);
                            }
                        });
                        banners.add(bannerVm);
                    }
                }
            }
        }
        return banners;
    }

    @Override
    protected void handlePageResponse(ReloadablePagingListResponse<RecommendSubscribePagingListData> response) {
        int pageNo = response.getPageNo();
        BasePageLoadingListViewModel.LoadType loadType = response.getLoadType();
        RecommendSubscribePagingListData data = response.getData();
        hasLoaded = true;
        if (getListUi() != null) {
            PageLoadingListMultiTypeAdapter adapter = (PageLoadingListMultiTypeAdapter) getAdapter();
            getListUi().getBaseActivity().dismissCentralProgress();
            adapter.finishLoadingMore();
        }
        List<IViewModel> vms = new ArrayList<>();
        // Page-1 rows come in this order: banner if any, most-followed title plus up to three rows
        // and a divider, newest likewise, then the recommendation title and a line divider. With 2
        // hot and 5 latest accounts that is 1+1+2+1+1+3+1+1+1 = 12 rows before the accounts.
        if (pageNo == 1) {
            // 添加banner
            if (data.getBanners() != null && !data.getBanners().isEmpty()) {
                BannerViewModel banner = new BannerViewModel(data.getBanners(), 2.13f);
                vms.add(banner);
            }
            // 添加热门
            List<OfficialAccount> hotAccounts = data.getHotAccounts();
            if (hotAccounts != null && !hotAccounts.isEmpty()) {
                // 模块标题
                final RecommendModuleTitleViewModel hotTitle = new RecommendModuleTitleViewModel("最多关注", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OfficialAccountListViewModel officialAccountListViewModel= new OfficialAccountListViewModel("最多关注", new HotestOfficialAccountModel());
                        BaseListActivity.startActivity2(getListUi().getBaseActivity(), officialAccountListViewModel);
                    }
                });
                vms.add(hotTitle);
                for (int index = 0; index < hotAccounts.size(); index++) {
                    // Stops at index 3, so a module shows at most three rows even when more
                    // accounts arrive.
                    if (index == MAX_MODULE_ITEMS) {
                        break;
                    }
                    // Module rows use the subclass. countAccountItems, lastAccountIndex and
                    // tenthAccountIndex match the exact class, so these rows are excluded.
                    SimpleOfficialAccountItemViewModel simpleOfficialAccountItemViewModel = new SimpleOfficialAccountItemViewModel(hotAccounts.get(index));
                    vms.add(simpleOfficialAccountItemViewModel);
                }
                vms.add(moduleDivider);
            }
            // 添加最新
            List<OfficialAccount> latestAccounts = data.getLatestAccounts();
            if (latestAccounts != null && !latestAccounts.isEmpty()) {
                // 模块标题
                final RecommendModuleTitleViewModel latestTitle = new RecommendModuleTitleViewModel("最新入驻", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OfficialAccountListViewModel officialAccountListViewModel= new OfficialAccountListViewModel("最新入驻", new LatestOfficialAccountModel());
                        BaseListActivity.startActivity2(getListUi().getBaseActivity(), officialAccountListViewModel);
                    }
                });
                vms.add(latestTitle);
                for (int index = 0; index < latestAccounts.size(); index++) {
                    if (index == MAX_MODULE_ITEMS) {
                        break;
                    }
                    SimpleOfficialAccountItemViewModel simpleOfficialAccountItemViewModel = new SimpleOfficialAccountItemViewModel(latestAccounts.get(index));
                    vms.add(simpleOfficialAccountItemViewModel);
                }
                vms.add(moduleDivider);
            }
            // 添加热门推荐title
            RecommendModuleTitleViewModel recommendTitle = new RecommendModuleTitleViewModel("热门推荐", false);
            vms.add(recommendTitle);
            DividerViewModel moduleLineDivider = new DividerViewModel(UnitUtils.dipToPx(0.5), new int[]{UnitUtils.dipToPx(16.0), 0, 0, 0}, ResUtils.getColor(R.color.gray_d9d9d9), 0);
            vms.add(moduleLineDivider);
        }
        // parsePage always fills accounts from parseAccounts, which returns a list even when the
        // key is absent.
        List<OfficialAccount> accountList = data.getAccounts();
        for (int index = 0; index < accountList.size(); index++) {
            OfficialAccountItemViewModel vm = new OfficialAccountItemViewModel(accountList.get(index));
            vms.add(vm);
        }
        final int startIndex;
        switch (loadType) {
            case NORMAL_PAGING:
            case CACHE: {
                // Page 1, cached or fresh, clears items first, so the later network page 1
                // replaces cached rows instead of stacking on them.
                if (pageNo == 1) {
                    items.clear();
                    release();
                }
                items.addAll(vms);
                if (getListUi() != null && getListUi().getActivity2() != null) {
                    PageLoadingListMultiTypeAdapter adapter = (PageLoadingListMultiTypeAdapter) getAdapter();
                    // startIndex is the first appended row: 25 items after adding 10 gives 15.
                    startIndex = items.size() - vms.size();
                    adapter.notifyItemRangeInserted(startIndex, vms.size());
                }
                break;
            }
            case RELOAD:
                final int fromId = response.getFromPage();
                final int toId = response.getToPage();
                // If the range end is past the last item, the whole reply is dropped and
                // markNoMoreData is skipped too. For example, reloadFirstPage with fewer than ten
                // account rows passes items.size() as the end.
                if (toId > items.size() - 1) {
                    return;
                }
                // The inclusive index range is removed and the new rows inserted at its start;
                // this branch sends no adapter notification.
                items.subList(fromId, toId + 1).clear();
                items.addAll(fromId, vms);
                release();
                break;
            default:
                break;
        }
        if (getAdapter() == null) {
            return;
        }
        // 控制ui
        if (accountList.size() < PAGE_SIZE) {
            markNoMoreData();
        }
    }

    @Override
    protected void loadNextPage() {
        final int pageNo = page;
        // Requests the captured page. Because it is above 1, parsePage yields only recommended
        // accounts.
        ActManager.getRecommendedOfficialAccounts(PAGE_SIZE, pageNo, 0, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (pageNo == page) {
                    page++;
                    RecommendSubscribePagingListData data = parsePage(jsonObject, pageNo);
                    ReloadablePagingListResponse<RecommendSubscribePagingListData> response = new ReloadablePagingListResponse<>(data, BasePageLoadingListViewModel.LoadType.NORMAL_PAGING, pageNo);
                    handlePageResponse(response);
                }
            }

            @Override
            public void onFailure(HttpRequestError error) {
                hasLoaded = true;
                if (isUiAttached()) {
                    getListUi().getBaseActivity().dismissCentralProgress();
                    PageLoadingListMultiTypeAdapter adapter = (PageLoadingListMultiTypeAdapter) getAdapter();
                    adapter.finishLoadingMore();
                    HttpErrorHandler.showErrorDialog(getListUi().getActivity2(), error);
                }
            }
        });
    }

    @Override
    public void bindUi(IUI ui) {
        super.bindUi(ui);
        if (!hasLoaded) {
            getListUi().getBaseActivity().showCentralProgress("");
        }
    }

    @Override
    public void onResume() {
        // First the header rows and the first ten accounts are refetched, then any account rows
        // beyond the tenth. Both compute their index ranges from items as they stand now.
        reloadFirstPage();
        loadRemainingItems();
    }

    private void loadRemainingItems() {
        int itemCount = countAccountItems();
        // With the 12 header rows above and 23 accounts at indices 12..34, the tenth account sits
        // at 21, so fromIndex is 22 and toIndex 34. 23 accounts are requested, the first ten
        // dropped, and the other 13 replace rows 22..34.
        int fromIndex = tenthAccountIndex() + 1;
        int toIndex = Math.max(lastAccountIndex(), 0);
        if (itemCount > PAGE_SIZE) {
            // 加载剩余items
            ActManager.getRecommendedOfficialAccounts(itemCount, 1, 0, new HttpCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Parsing with a page number other than 1 skips banners and modules.
                    RecommendSubscribePagingListData data = parsePage(jsonObject, Integer.MAX_VALUE);
                    // A reply with fewer than PAGE_SIZE accounts has nothing past the first page
                    // and is ignored.
                    if (data.getAccounts().size() < PAGE_SIZE) {
                        return;
                    }
                    List<OfficialAccount> remainingAccounts = data.getAccounts();
                    data.setAccounts(remainingAccounts.subList(PAGE_SIZE, remainingAccounts.size()));
                    // Tagged as page 2 so handlePageResponse adds no header rows, and as RELOAD so
                    // it replaces rows fromIndex..toIndex.
                    ReloadablePagingListResponse<RecommendSubscribePagingListData> response = new ReloadablePagingListResponse<>(data, BasePageLoadingListViewModel.LoadType.RELOAD, 2);
                    response.setRange(fromIndex, toIndex);
                    handlePageResponse(response);
                }

                @Override
                public void onFailure(HttpRequestError error) {

                }
            });
        }
    }

    /**
     * 获取最后一个官方账号item的位置
     *
     * @return 如果找到'从后往前'的第一个匹配, 返回这个item的位置, 否则返回-1
     */
    private int lastAccountIndex() {
        final int listSize = items.size();
        for (int i = listSize - 1; i >= 0; i--) {
            // Exact class match, so SimpleOfficialAccountItemViewModel module rows are not counted
            // as account rows; the same holds in countAccountItems and tenthAccountIndex.
            if (items.get(i).getClass() == OfficialAccountItemViewModel.class) {
                return i;
            }
        }
        return -1;
    }

    private int countAccountItems() {
        int count = 0;
        for (IViewModel vm : items) {
            if (vm.getClass() == OfficialAccountItemViewModel.class) {
                count++;
            }
        }
        return count;
    }

    private void reloadFirstPage() {
        // endIndex covers the header rows and the first ten accounts. With no items it is 0, and
        // nothing is requested.
        final int endIndex = tenthAccountIndex();
        if (endIndex > 0) {
            ActManager.getRecommendedOfficialAccounts(PAGE_SIZE, 1, 3, new HttpCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    RecommendSubscribePagingListData data = parsePage(jsonObject, 1);
                    // The reply is parsed as page 1, so the rebuilt banner, modules and first
                    // accounts replace rows 0..endIndex, and it is cached the same way as
                    // loadFirstPage's reply.
                    ReloadablePagingListResponse<RecommendSubscribePagingListData> response = new ReloadablePagingListResponse<>(data, BasePageLoadingListViewModel.LoadType.RELOAD, 1);
                    if (data != null && data.getAccounts() != null) {
                        CacheUtils.putCacheIfEligible(PAGE_SIZE, 1, 1, data.getAccounts().size(), FIRST_PAGE_CACHE_KEY, jsonObject.toString());
                    }
                    response.setRange(0, endIndex);
                    handlePageResponse(response);
                }

                @Override
                public void onFailure(HttpRequestError error) {

                }
            });
        }
    }

    /**
     * Returns the index of the tenth exact-class account row, or items.size() when there are fewer
     * than ten. With 12 header rows and 23 accounts it returns 21.
     */
    private int tenthAccountIndex() {
        final int size = items.size();
        int index = 0, count = 0;
        for (; index < size; index++) {
            if (items.get(index).getClass() == OfficialAccountItemViewModel.class) {
                if (++count >= PAGE_SIZE) {
                    return index;
                }
            }
        }
        return index;
    }

    private BroadcastReceiver receiver;

    /**
     * Any local SubscribeAccountChangedNotification redraws all rows until onRelease unregisters
     * the receiver.
     */
    private void registerReceiver() {
        receiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                // Registered as the page is built, before its screen binds a list.
                if (getAdapter() != null) {
                    ((PageLoadingListMultiTypeAdapter) getAdapter()).notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter("SubscribeAccountChangedNotification");
        LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onRelease() {
        LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).unregisterReceiver(receiver);
    }

    /**
     * Entries for which OfficialAccount.fromJson returns null are skipped, and a missing key
     * yields an empty list rather than null.
     */
    private List<OfficialAccount> parseAccounts(JSONObject object, String key) {
        List<OfficialAccount> accounts = new ArrayList<>();
        JSONArray accountsArray = object.optJSONArray(key);
        if (accountsArray != null) {
            for (int index = 0; index < accountsArray.length(); index++) {
                OfficialAccount account = OfficialAccount.fromJson(accountsArray.optJSONObject(index));
                if (account != null) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }
}
