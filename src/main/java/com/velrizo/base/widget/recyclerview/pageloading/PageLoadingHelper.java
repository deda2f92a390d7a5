/*
 * Keeps a trailing loading-more item and a trailing no-more hint in a list of view models passed
 * in by the caller. It reports each insertion and removal to a PageLoadingView by position. Both
 * view models are fetched lazily from the view and cached, then found in the list with contains
 * and indexOf. The loadMoreEnabled flag gates the loading-more item: endLoadMore clears the flag
 * and appends the hint, and enableLoadMore sets it again and removes the hint.
 */
package com.velrizo.base.widget.recyclerview.pageloading;

import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.commonitem.NoMoreTextHintView;
import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;
import com.velrizo.feed.vm.SimpleLoadingMoreViewModel;
import com.velrizo.feed.widget.FeedLoadMoreProgressBar;

import java.util.List;
import java.util.Map;

/**
 * 分页加载辅助类。
 */
public class PageLoadingHelper {

    /**
     * Stored as given; each add and remove made here is followed by a matching notify call on
     * view.
     */
    private final List<IViewModel> items;
    private PageLoadingView view;
    private SimpleLoadingMoreViewModel loadingMoreViewModel;
    private boolean loadMoreEnabled = true;

    private NoMoreTextHintViewModel noMoreTextHintViewModel;

    /**
     * @param items 列表数据源。
     */
    public PageLoadingHelper(List<IViewModel> items, PageLoadingView view) {
        this.items = items;
        this.view = view;
    }

    public void showLoadingMoreIfNeeded() {
        // Nothing is appended to an empty list or after endLoadMore.
        if (!loadMoreEnabled || getItems().isEmpty())
            return;

        if (!getItems().contains(getLoadingMoreViewModel())) {
            // 尚未显示加载更多时才显示，避免重复显示。
            view.showLoadingMore();
            insertLoadingMoreItem();
        }
    }

    /**
     * 在列表的最后一项显示加载更多
     */
    private void insertLoadingMoreItem() {
        // The item goes at the end, so its position is the new size minus one, e.g. index 10 after
        // appending to ten items.
        int position = addLoadingMoreViewModel();
        view.notifyItemInserted(position);
        view.onLoadingMoreInserted();
    }

    private SimpleLoadingMoreViewModel getLoadingMoreViewModel() {
        if (loadingMoreViewModel == null) {
            loadingMoreViewModel = view.getLoadingMoreViewModel();
        }
        return loadingMoreViewModel;
    }

    private List<IViewModel> getItems() {
        return items;
    }

    private int addLoadingMoreViewModel() {
        getItems().add(getLoadingMoreViewModel());
        return getItems().size() - 1;
    }

    protected NoMoreTextHintViewModel getNoMoreTextHintViewModel() {
        if (noMoreTextHintViewModel == null) {
            noMoreTextHintViewModel = view.getNoMoreTextHintViewModel();
        }
        return noMoreTextHintViewModel;
    }

    public void removeLoadingMoreItem() {
        // If the loading-more model was never fetched, there is nothing to search for.
        if (loadingMoreViewModel != null) {
            int position = getItems().indexOf(loadingMoreViewModel);
            if (position != -1) {
                getItems().remove(position);
                view.notifyItemRemoved(position);
            }
        }
    }

    public final void endLoadMore() {
        loadMoreEnabled = false;
        // The flag is cleared even for an empty list, where no hint is appended.
        if (!getItems().isEmpty()) {
            showNoMoreTextHint();
        }
    }

    private void showNoMoreTextHint() {
        if (getNoMoreTextHintViewModel() != null) {
            // 如果已有“没有更多”提示，就先去除
            int index = getItems().indexOf(getNoMoreTextHintViewModel());
            // Example: [a, hint, b] becomes [a, b] with removal at 1, then [a, b, hint] with
            // insertion at 2.
            if (index != -1) {
                getItems().remove(index);
                view.notifyItemRemoved(index);
            }
            // 在列表末尾显示“没有更多”提示
            getItems().add(getNoMoreTextHintViewModel());
            view.notifyItemInserted(getItems().size() - 1);
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void enableLoadMore() {
        // Acts only on a false-to-true change, and reads the field directly, so a hint model never
        // fetched is not searched for.
        if (!loadMoreEnabled) {
            loadMoreEnabled = true;
            // 重新允许加载更多时，去除“没有更多”提示
            if (noMoreTextHintViewModel != null) {
                int index = getItems().indexOf(noMoreTextHintViewModel);
                if (index != -1) {
                    getItems().remove(index);
                    view.notifyItemRemoved(index);
                }
            }
        }
    }

    /**
     * Adds the two item view model classes with their view classes to the caller's map and returns
     * that same map.
     */
    public static Map<Class, Class> registerViewModelMappings(Map<Class, Class> mapping) {
        mapping.put(SimpleLoadingMoreViewModel.class, FeedLoadMoreProgressBar.class);
        mapping.put(NoMoreTextHintViewModel.class, NoMoreTextHintView.class);
        return mapping;
    }
}
