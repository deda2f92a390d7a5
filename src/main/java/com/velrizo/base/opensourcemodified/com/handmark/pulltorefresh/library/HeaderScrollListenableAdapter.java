/*
 * Tracks where one chosen header row sits while a list scrolls, and reports it together with the
 * pull-to-refresh container's offset to an OnListScrollChangedHandler. Both the list's scroll
 * listener and the container's scroll-changed listener lead into onListScrolled. That method finds
 * the header row's child view, computes its offset and calls the handler. onListScrolled
 * dereferences listView, and pullToRefresh as well once a header view and handler exist, so both
 * are expected to be attached before scrolling. Subclasses pick the header through getHeaderModel.
 */
package com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.AbsListView;

import com.velrizo.base.ISelfAndroidView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.widget.listview.BaseListView;
import com.velrizo.base.widget.listview.ListMultiTypeAdapter;

import java.util.List;
import java.util.Map;

/**
 * <p>提供了可以感知滚动事件的{@link AbsListView.OnScrollListener}机制。</p>
 */
public abstract class HeaderScrollListenableAdapter<T extends ISelfAndroidView> extends ListMultiTypeAdapter<IViewModel> {

    /**
     * The same list reference handed to the superclass, so getHeaderPosition's indexOf sees the
     * adapter's current items.
     */
    protected final List<IViewModel> viewModels;

    public HeaderScrollListenableAdapter(Context context, List<IViewModel> dataList, Map<Class, Class> templateMap) {
        super(context, dataList, templateMap);
        this.viewModels = dataList;
    }

    private BaseListView listView;
    /**
     * Only onScroll matters here; scroll-state changes are ignored.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            onListScrolled();
            AppDebugLog.logNotice("onScroll() called with: " + "view = [" + view + "], firstVisibleItem = [" + firstVisibleItem + "], visibleItemCount = [" + visibleItemCount + "], totalItemCount = [" + totalItemCount + "]");
        }
    };
    private final PullToRefreshBase.OnScrollChangedListener scrollChangedListener = new PullToRefreshBase.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            onListScrolled();
            AppDebugLog.logNotice("onScrollChanged() called with: " + "v = [" + v + "], scrollX = [" + scrollX + "], scrollY = [" + scrollY + "], oldScrollX = [" + oldScrollX + "], oldScrollY = [" + oldScrollY + "]");
        }
    };
    private PullToRefreshBase pullToRefresh;
    /**
     * Cached child view of the header row. It is looked up again only when it is missing or no
     * longer has a parent.
     */
    private T headerItem;
    /**
     * Returns the header's top when its position falls within firstVisibleItem to firstVisibleItem
     * + visibleItemCount exclusive, and its negative height otherwise. It requires headerItem to
     * be non-null.
     */
    private int computeHeaderOffset(int firstVisibleItem, int visibleItemCount) {
        int headerIndex = getHeaderPosition();
        // Example: with firstVisibleItem 5 and visibleItemCount 4, positions 5 to 8 count as
        // visible, so a header at 7 reports its top and one at 9 reports its negative height.
        if (headerIndex >= firstVisibleItem && headerIndex < firstVisibleItem + visibleItemCount) {
            return headerItem.getAndroidView().getTop();
        } else { // 头部不可见
            return -headerItem.getAndroidView().getHeight();
        }
    }

    /**
     * Refreshes the cache only when the header is inside the visible range. If the cached view is
     * detached while the header is off screen, the old view stays cached and its height is still
     * used.
     */
    private void updateHeaderView(int firstVisibleItem, int visibleItemCount) {
        if (headerItem == null || headerItem.getAndroidView().getParent() == null) {
            int headerIndex = getHeaderPosition();
            if (headerIndex >= firstVisibleItem && headerIndex < firstVisibleItem + visibleItemCount) {
                // ListView children are indexed from the first visible position, so header
                // position 7 with firstVisibleItem 5 is child 2.
                headerItem = (T) listView.getChildAt(headerIndex - firstVisibleItem);
            }
        }
    }

    private int getHeaderPosition() {
        // ListView positions count the added header views before adapter items, so the model's
        // index is shifted by that count.
        return listView.getHeaderViewsCount() + viewModels.indexOf(getHeaderModel());
    }

    private void onListScrolled() {
        int firstVisibleItem = listView.getFirstVisiblePosition();
        // The child count serves as the visible-item count, matching the range test in the two
        // helpers.
        int visibleItemCount = listView.getChildCount();

        updateHeaderView(firstVisibleItem, visibleItemCount);

        if (headerItem != null) {
            int headerOffset = computeHeaderOffset(firstVisibleItem, visibleItemCount);
            if (scrollHandler != null) {
                // The container's scrollY is negated before it is passed as listOffset.
                scrollHandler.onScrolled(headerOffset, -pullToRefresh.getScrollY());
            }
        }
    }

    @Override
    @CallSuper
    public void attachListView(BaseListView listView) {
        this.listView = listView;
        this.listView.addOnScrollListener(scrollListener);
    }

    @Override
    @CallSuper
    public void detachListView(BaseListView listView) {
        // The identity check means detaching a different list leaves the current registration in
        // place.
        if (this.listView == listView) {
            this.listView.removeOnScrollListener(scrollListener);
            this.listView = null;
        }
    }

    @CallSuper
    public void attachPullToRefresh(PullToRefreshAdapterViewBase pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
        this.pullToRefresh.addOnScrollChangedListener(scrollChangedListener);
    }

    @CallSuper
    public void detachPullToRefresh(PullToRefreshAdapterViewBase pullToRefresh) {
        if (this.pullToRefresh == pullToRefresh) {
            this.pullToRefresh.removeOnScrollChangedListener(scrollChangedListener);
            this.pullToRefresh = null;
        }
    }

    /**
     * 获取需要监听的Header项视图模型。
     */
    public abstract IViewModel getHeaderModel();

    private OnListScrollChangedHandler scrollHandler;

    /**
     * 设置ListView的滚动处理器
     */
    public void setScrollHandler(OnListScrollChangedHandler scrollHandler) {
        this.scrollHandler = scrollHandler;
    }

    /**
     * Null until the header row has first been located in the visible range.
     */
    public T getHeaderView() {
        return headerItem;
    }

    /**
     * {@link HeaderScrollListenableAdapter}的ListView滚动事件处理器
     */
    public interface OnListScrollChangedHandler {

        /**
         * 列表滚动事件的最终回调方法。
         *
         * @param headerOffset Header可见时为其top值，不可见时为其高度的负值。
         * @param listOffset   ListView总偏移量
         */
        void onScrolled(int headerOffset, int listOffset);
    }
}
