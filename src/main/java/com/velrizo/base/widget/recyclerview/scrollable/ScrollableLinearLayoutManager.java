/*
 * A LinearLayoutManager whose scrolling can be switched on and off at runtime. Scrolling on an
 * axis is allowed only when the flag is set and the orientation supports that axis.
 */
package com.velrizo.base.widget.recyclerview.scrollable;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class ScrollableLinearLayoutManager extends LinearLayoutManager {

    /**
     * Defaults to false, so scrolling stays off until setScrollEnabled(true) is called.
     */
    private boolean scrollEnabled;

    public ScrollableLinearLayoutManager(Context context) {
        super(context);
    }

    public ScrollableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ScrollableLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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
