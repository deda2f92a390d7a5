package com.velrizo.base.opensourcemodified.com.xs.mhvp.core;

/**
 * A page (usually a fragment) holding an InnerScroller.
 */
public interface InnerScrollerContainer {
    void bindOuterScroller(OuterScroller outerScroller, int pagePosition);

    InnerScroller getInnerScroller();
}
