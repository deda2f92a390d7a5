package com.velrizo.base.opensourcemodified.com.xs.mhvp.core;

/**
 * A scrolling list inside a page of an OuterScroller.
 */
public interface InnerScroller {
    /**
     * outerScroller may be null, then nothing is reported.
     */
    void registerOuterScroller(OuterScroller outerScroller, int pagePosition);
}
