/*
 * Paging adapter that shares its items list with the base class and appends one footer row chosen
 * from the loading and noMore flags. Showing the last real item posts a request. That request sets
 * loading, which adds the loading row, and calls onLoadMore. resetLoading clears both flags so the
 * next page can be requested. finishLoading sets noMore, which swaps the loading row for the
 * optional no-more hint.
 */
package com.velrizo.base.widget.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;
import com.velrizo.base.widget.recyclerview.pageloading.PageLoadingHelper;
import com.velrizo.feed.vm.SimpleLoadingMoreViewModel;

import java.util.List;
import java.util.Map;

/**
 * ListMultiTypeAdapter that pages: showing the last item adds a loading row and asks for the next
 * page through onLoadMore; resetLoading takes the loading row away once the page has arrived, and
 * finishLoading replaces it by the "no more" hint for good.
 */
public abstract class PageLoadingListMultiTypeListAdapter extends ListMultiTypeAdapter<IViewModel> {
    private final List<IViewModel> items;
    private final SimpleLoadingMoreViewModel loadingMoreViewModel = new SimpleLoadingMoreViewModel();
    private NoMoreTextHintViewModel noMoreHintViewModel;
    /**
     * Bound to the main looper, so the posted request runs on the UI thread as a later message,
     * outside the layout that called getView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loading;
    private boolean noMore;
    /**
     * Set while a request is posted but not yet run, so repeated getView calls for the last row
     * post only one request.
     */
    private boolean loadRequested;

    public PageLoadingListMultiTypeListAdapter(Context context, List<IViewModel> items, Map viewModelViewMap) {
        super(context, items, PageLoadingHelper.registerViewModelMappings(viewModelViewMap));
        this.items = items;
    }

    // 加载下一页
    public abstract void onLoadMore();

    // null: 不显示"没有更多"
    public NoMoreTextHintViewModel getNoMoreHintViewModel() {
        return null;
    }

    // 当前页加载完成, 可以继续加载
    public void resetLoading() {
        loading = false;
        noMore = false;
        notifyDataSetChanged();
    }

    // 没有更多了
    public void finishLoading() {
        loading = false;
        noMore = true;
        notifyDataSetChanged();
    }

    private IViewModel getFooter() {
        if (loading) {
            return loadingMoreViewModel;
        }
        // An empty list gets no hint even when noMore is set.
        if (noMore && !items.isEmpty()) {
            if (noMoreHintViewModel == null) {
                // The result is asked for once and cached. A null answer is asked for again on
                // later calls and produces no footer row.
                noMoreHintViewModel = getNoMoreHintViewModel();
            }
            return noMoreHintViewModel;
        }
        return null;
    }

    @Override
    public int getCount() {
        // Adds one row when a footer applies. For example, 10 items while loading gives a count of
        // 11, the 11th being the loading row.
        return items.size() + (getFooter() == null ? 0 : 1);
    }

    @Override
    public IViewModel getItem(int position) {
        // Positions past the real items map to the footer, so the base getView binds the footer
        // model like any other item.
        return position < items.size() ? items.get(position) : getFooter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For an empty list items.size() - 1 is -1, so an empty list never starts a load from
        // here. The footer row sits at items.size() and never matches either.
        if (position == items.size() - 1 && !loading && !noMore && !loadRequested) {
            loadRequested = true;
            // Posted: the count must not change while the list lays out.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadRequested = false;
                    // If finishLoading was called between the post and this run, no load starts.
                    if (!noMore) {
                        loading = true;
                        notifyDataSetChanged();
                        onLoadMore();
                    }
                }
            });
        }
        return super.getView(position, convertView, parent);
    }
}
