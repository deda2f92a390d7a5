package com.velrizo.base.opensourcemodified.com.xs.mhvp.core;

/**
 * A pager adapter that hands the outer scroller to the pages it creates.
 */
public interface OuterPagerAdapter {
    void setOuterScroller(OuterScroller outerScroller);
}
