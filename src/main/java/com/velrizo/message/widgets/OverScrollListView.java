/*
 * A ListView that always allows over-scroll and caps how far it goes past either end at a fixed
 * density-scaled distance. The view works out the cap once at construction and swaps it in for
 * whatever limit the framework passes to overScrollBy.
 */
package com.velrizo.message.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that may be pulled past its ends by up to 60dp and springs back.
 */
public class OverScrollListView extends ListView {
    private static final int MAX_OVER_SCROLL_DP = 60;

    private int maxOverScrollY;

    public OverScrollListView(Context context) {
        super(context);
        init(context);
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The 60dp limit is converted to pixels once; at a density of 2.0 it becomes 120 pixels.
        maxOverScrollY = (int) (MAX_OVER_SCROLL_DP * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The maxOverScrollY the framework passes is ignored and the stored pixel limit is used in
        // its place, for touch drags and for other over-scrolls alike; the horizontal limit passes
        // through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, this.maxOverScrollY, isTouchEvent);
    }
}
