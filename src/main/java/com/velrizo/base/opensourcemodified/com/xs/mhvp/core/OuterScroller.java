package com.velrizo.base.opensourcemodified.com.xs.mhvp.core;

/**
 * The outer view (a pager with a shared header) that the inner scrolling lists report to.
 */
public interface OuterScroller {
    /**
     * The inner list of the given page has scrolled its content by scrollY; negative while it is
     * pulled down past its start.
     */
    void onInnerScroll(int pagePosition, int scrollY);

    // 头部(含tab区域)的总高度, 内部列表在顶部留出同样的空间
    int getHeaderHeight();
}
