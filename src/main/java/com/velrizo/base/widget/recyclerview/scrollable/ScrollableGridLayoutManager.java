/*
 * A GridLayoutManager whose scrolling can be switched on and off at runtime. Scrolling on an axis
 * is allowed only when the flag is set and the grid's orientation supports that axis.
 */
package com.velrizo.base.widget.recyclerview.scrollable;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class ScrollableGridLayoutManager extends GridLayoutManager {

    /**
     * Defaults to false, so both axes report as not scrollable until setScrollEnabled(true) is
     * called.
     */
    private boolean scrollEnabled;

    public ScrollableGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScrollableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ScrollableGridLayoutManager(Context context, int spanCount, int orientation,
                                       boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both this flag and the parent's orientation check must pass.
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
