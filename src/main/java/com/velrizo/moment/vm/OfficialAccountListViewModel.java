/*
 * Shows a paged list of official accounts from an OfficialAccountModel, with one
 * OfficialAccountItemViewModel row per account. loadCache feeds cached accounts in as page 1, and
 * loadNextPage requests PAGE_SIZE accounts for the current page. Both end in handlePageResponse,
 * which appends rows, replaces all rows for page 1, or swaps an index range for RELOAD replies.
 * The page counter advances only when a reply matches the page it was asked for, so later replies
 * for an already handled page are dropped. onResume refreshes every shown row in one request, and
 * a local broadcast redraws the list until onRelease unregisters it.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.IUI;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.list.ListUI;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.recyclerview.PageLoadingListMultiTypeAdapter;
import com.velrizo.message.vm.abs.BasePageLoadingListViewModel;
import com.velrizo.models.OfficialAccount;
import com.velrizo.moment.model.OfficialAccountModel;
import com.velrizo.moment.model.ReloadablePagingListResponse;

import java.util.ArrayList;
import java.util.List;

public class OfficialAccountListViewModel extends BaseMomentSecondaryListViewModel<ReloadablePagingListResponse<List<OfficialAccount>>> {
    public static final int PAGE_SIZE = 10;
    /**
     * Next page to request, starting at 1. It is raised only in loadNextPage's success branch, and
     * each request captures it so stale replies can be detected.
     */
    private int page = 1;
    /**
     * Set by any reply or error; bindUi shows the central progress only while this is still false.
     */
    private boolean hasLoaded = false;
    private OfficialAccountModel model;
    private IView view;

    public OfficialAccountListViewModel(String title, OfficialAccountModel model) {
        this.title = title;
        this.model = model;
        noMoreText = ResUtils.getString(R.string.no_more_official_account);
        registerReceiver();
    }

    @Override
    protected void loadInitialData() {
        // The cache is asked first so stored rows can show before the network page. The cache
        // callback clears items before passing its accounts on as page 1.
        loadCache();
        loadNextPage();
    }

    @Override
    protected void handlePageResponse(ReloadablePagingListResponse<List<OfficialAccount>> response) {
        BasePageLoadingListViewModel.LoadType loadType = response.getLoadType();
        int pageNo = response.getPageNo();
        List<OfficialAccount> list = response.getData();
        hasLoaded = true;
        if (getListUi() != null) {
            getListUi().getBaseActivity().dismissCentralProgress();
            resetPaging();
        }
        List<OfficialAccountItemViewModel> accounts = new ArrayList<>();
        for (OfficialAccount account : list) {
            OfficialAccountItemViewModel model = new OfficialAccountItemViewModel(account);
            accounts.add(model);
        }
        switch (loadType) {
            case CACHE:
            case NORMAL_PAGING: {
                // Page 1 from either cache or network replaces everything, so a network page 1
                // arriving after cached rows does not duplicate them.
                if (pageNo == 1) {
                    items.clear();
                    release();
                }
                items.addAll(accounts);
                if (getListUi() != null) {
                    PageLoadingListMultiTypeAdapter adapter = (PageLoadingListMultiTypeAdapter) getAdapter();
                    // Appended rows sit at the end. For example, 17 items after adding 7 gives
                    // startIndex 10 and a 7-row insertion notice.
                    int startIndex = items.size() - accounts.size();
                    adapter.notifyItemRangeInserted(startIndex, accounts.size());
                }
                break;
            }
            case RELOAD: {
                // getFromPage and getToPage are used as item indices: old rows in that inclusive
                // range are removed and the new rows inserted at startIndex. If the range end lies
                // past the last item, removal is skipped but insertion still happens; with empty
                // items and range 0..0 the rows are simply inserted at 0.
                int startIndex = response.getFromPage();
                int endIndex = response.getToPage();
                if (endIndex <= items.size() - 1) {
                    items.subList(startIndex, endIndex + 1).clear();
                }
                items.addAll(startIndex, accounts);
                release();
                break;
            }
        }

        // 控制ui
        if (getListUi() != null) {
            // hasAccountItems uses instanceof, so subclass rows count too. With no such rows,
            // showView runs and the list is emptied.
            if (hasAccountItems()) {
                getListUi().hideView();
            } else {
                getListUi().showView();
                items.clear();
                release();
            }
            // A reply shorter than PAGE_SIZE is taken as the last page: 7 accounts stop further
            // paging, while exactly 10 do not.
            if (list.size() < PAGE_SIZE) {
                markNoMoreData();
            }
        }
    }

    private boolean hasAccountItems() {
        // 遍历判断有无官方账号item
        for (IViewModel item : items) {
            if (item instanceof OfficialAccountItemViewModel) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载下一页
     */
    @Override
    protected void loadNextPage() {
        model.requestPage(PAGE_SIZE, page, new OfficialAccountModel.RequestCallback() {
            final int pageNo = page;

            @Override
            public void onSuccess(List<OfficialAccount> accounts) {
                // Only the reply to the current page is used. If two requests for page 2 are in
                // flight, the first success moves page to 3 and the second reply is ignored.
                if (pageNo == page) {
                    page++;
                    handlePageResponse(new ReloadablePagingListResponse<>(accounts, BasePageLoadingListViewModel.LoadType.NORMAL_PAGING, pageNo));
                }
            }

            @Override
            public void onError(String errorMessage) {
                // page is not advanced on error, so the next load asks for the same page again.
                hasLoaded = true;
                if (isUiAttached()) {
                    getListUi().getBaseActivity().dismissCentralProgress();
                    PageLoadingListMultiTypeAdapter adapter = (PageLoadingListMultiTypeAdapter) getAdapter();
                    adapter.finishLoadingMore();
                    InformAlertDialog.show(getListUi().getActivity2(), errorMessage);
                }
            }
        });
    }

    /**
     * 第一次加载缓存
     */
    private void loadCache() {
        model.loadCache(model.getCacheKey(), new OfficialAccountModel.RequestCallback() {
            @Override
            public void onSuccess(List<OfficialAccount> accounts) {
                items.clear();
                handlePageResponse(new ReloadablePagingListResponse<>(accounts, BasePageLoadingListViewModel.LoadType.CACHE, 1));
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    private BroadcastReceiver receiver;

    /**
     * 刷新数据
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
        // Pairs with the registration made in the constructor; without this call the receiver
        // stays registered with the app-wide LocalBroadcastManager.
        LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).unregisterReceiver(receiver);
    }

    @Override
    public IView createView(Activity activity) {
        return view;
    }

    @Override
    public void bindUi(IUI ui) {
        super.bindUi(ui);
        // Progress shows only while neither a reply nor an error has arrived; handlePageResponse
        // and onError dismiss it.
        if (!hasLoaded) {
            getListUi().getBaseActivity().showCentralProgress("");
        }
    }

    @Override
    public void onResume() {
        // Re-requests every shown account as one page of page 1, then replaces rows 0 through the
        // last account row. For example, 23 accounts ending at index 22 means one request of size
        // 23 replacing rows 0..22. With no accounts, PAGE_SIZE is used and the range ends at the
        // last account row present when the reply arrives, clamped to 0.
        int accountItemCount = countAccountItems();
        final int lastAccountIndex = lastAccountIndex();
        requestFirstNAccount(accountItemCount == 0 ? PAGE_SIZE : accountItemCount, lastAccountIndex);
        // reloadFirstPage runs only when more than PAGE_SIZE account rows are shown.
        if (accountItemCount > PAGE_SIZE) {
            reloadFirstPage();
        }
    }

    /**
     * 获取最后一个官方账号item的位置
     *
     * @return 如果找到'从后往前'的第一个匹配, 返回这个item的位置, 否则返回-1
     */
    private int lastAccountIndex() {
        final int listSize = items.size();
        // Scans from the end, so the first match is the last account row; subclass rows match too
        // through instanceof.
        for (int i = listSize - 1; i >= 0; i--) {
            if (items.get(i) instanceof OfficialAccountItemViewModel) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 计算adapter中本类item的个数
     */
    private int countAccountItems() {
        int count = 0;
        for (IViewModel vm : items) {
            if (vm instanceof OfficialAccountItemViewModel) {
                count++;
            }
        }
        return count;
    }

    /**
     * 一页n个加载前n个官方账号数据
     *
     * @param pageSize 标识一页的大小
     */
    private void requestFirstNAccount(int pageSize, final int lastAccountIndex) {
        model.requestPage(pageSize, 1, new OfficialAccountModel.RequestCallbackAdapter() {
            @Override
            public void onSuccess(List<OfficialAccount> list) {
                // Tagged as page 1 with RELOAD so that handlePageResponse replaces the index range
                // instead of appending.
                ReloadablePagingListResponse<List<OfficialAccount>> response = new ReloadablePagingListResponse<>(list, BasePageLoadingListViewModel.LoadType.RELOAD, 1);
                response.setRange(0, lastAccountIndex >= 0 ? lastAccountIndex : Math.max(lastAccountIndex(), 0));
                handlePageResponse(response);
            }
        });
    }

    /**
     * 刷新第一页
     */
    private void reloadFirstPage() {
        model.requestPage(PAGE_SIZE, 1, new OfficialAccountModel.RequestCallbackAdapter() {

        });
    }
}
