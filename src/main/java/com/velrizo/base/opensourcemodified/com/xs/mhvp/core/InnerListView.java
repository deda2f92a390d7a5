/*
 * List for one page of an outer pager: registerOuterScroller adds a transparent header view as
 * tall as the outer header, and a scroll listener then reports the list's offset, or a pull
 * distance through reportPull, to the outer scroller along with the page position. A custom empty
 * view sits in a FrameLayout header below that space. A DataSetObserver on the current adapter
 * shows or hides that empty view whenever the data changes.
 */
package com.velrizo.base.opensourcemodified.com.xs.mhvp.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.velrizo.base.widget.listview.ScrollAwareListView;

/**
 * List inside a MagicHeaderViewPager page: it starts with a transparent space as tall as the outer
 * header, reports its scrolling to the outer scroller, and shows a custom empty view below that
 * space while its adapter has no items.
 */
public class InnerListView extends ScrollAwareListView implements InnerScroller {
    private OuterScroller outerScroller;
    private int pagePosition;
    private View headerSpace;
    private FrameLayout emptyViewContainer;
    private ListAdapter adapter;

    /**
     * One shared observer instance, so setAdapter can unregister exactly what it registered on the
     * previous adapter.
     */
    private final DataSetObserver emptyObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    };

    public InnerListView(Context context) {
        super(context);
        init();
    }

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InnerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll callback reports the current offset; reportScroll drops it until an
                // outer scroller is registered.
                reportScroll(getListViewScrollY());
            }
        });
    }

    @Override
    public void registerOuterScroller(OuterScroller outerScroller, int pagePosition) {
        this.outerScroller = outerScroller;
        this.pagePosition = pagePosition;
        // A null scroller stops the reports but leaves any header space in place.
        if (outerScroller == null) {
            return;
        }
        // The space is added once; later calls only resize it, for example after the outer header
        // height changes.
        if (headerSpace == null) {
            headerSpace = new View(getContext());
            addHeaderView(headerSpace, null, false);
            // 空视图已先加入时, 移到透明头部之下
            if (emptyViewContainer != null) {
                // Header views are shown in the order they were added, so adding the empty
                // container again puts it after the space.
                removeHeaderView(emptyViewContainer);
                addHeaderView(emptyViewContainer, null, false);
            }
        }
        headerSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, outerScroller.getHeaderHeight()));
    }

    // 外层下拉的距离(负值), 报告为负的滚动
    public void reportPull(int pullScrollY) {
        reportScroll(pullScrollY);
    }

    private void reportScroll(int scrollY) {
        if (outerScroller != null) {
            outerScroller.onInnerScroll(pagePosition, scrollY);
        }
    }

    public void setCustomEmptyView(View emptyView) {
        if (emptyViewContainer == null) {
            emptyViewContainer = new FrameLayout(getContext());
            emptyViewContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            addHeaderView(emptyViewContainer, null, false);
        }
        emptyViewContainer.removeAllViews();
        emptyViewContainer.addView(emptyView);
        updateEmptyView();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering here keeps the old adapter's changes from switching this list's empty
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(emptyObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        // Applies the empty state of the new adapter at once instead of waiting for its next data
        // change.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyViewContainer != null && emptyViewContainer.getChildCount() > 0) {
            // A missing adapter counts as empty. Only the first child is shown or hidden; the
            // container stays in the list and wraps to nothing while that child is GONE.
            boolean empty = adapter == null || adapter.isEmpty();
            emptyViewContainer.getChildAt(0).setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
