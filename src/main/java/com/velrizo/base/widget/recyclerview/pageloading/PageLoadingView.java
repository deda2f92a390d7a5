/*
 * Callbacks that PageLoadingHelper uses to obtain its loading-more and no-more view models, to
 * report list insertions and removals by position, and to signal loading-more state.
 */
package com.velrizo.base.widget.recyclerview.pageloading;

import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;
import com.velrizo.feed.vm.SimpleLoadingMoreViewModel;

public interface PageLoadingView {

    SimpleLoadingMoreViewModel getLoadingMoreViewModel();

    NoMoreTextHintViewModel getNoMoreTextHintViewModel();

    void hideNoMoreTextHint();

    /**
     * 设置当前页面为加载更多状态.
     */
    void showLoadingMore();

    /**
     * 恢复至非加载更多状态。
     */
    void hideLoadingMore();

    /**
     * 重置当前页面的加载更多状态.
     */
    void resetLoadMore();

    /**
     * @return 当前页面是否为加载状态.
     */
    boolean isLoadingMore();

    /**
     * The index refers to the helper's list as it stands after the change.
     */
    void notifyItemInserted(int index);

    void notifyItemRemoved(int index);

    void onLoadingMoreInserted();
}
