/*
 * Supplies the two checks that PullToRefreshBase makes before it takes over a vertical drag. They
 * read the wrapped list's adapter, visible positions and child edges, and setAdapter lets callers
 * reach the list through the wrapper.
 */
package com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;

/**
 * PullToRefreshBase around an AbsListView: it may be pulled from the start while the first item is
 * fully shown, and from the end while the last one is.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        // With no adapter, no items or no laid-out children, the list counts as being at both
        // ends, so a pull either way is allowed.
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        // Child 0 is the first visible item. With paddingTop 8, a top of 8 is ready, but a top of
        // 7 (scrolled one pixel) is not.
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        // For a height of 1000 and paddingBottom 0, the last adapter position must be visible and
        // its child must end at or above 1000.
        int lastPosition = list.getCount() - 1;
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() >= lastPosition
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
