/*
 * Display styles a feed item can take; AbsCompoundFeedItemViewModel tests for BOTTOM_BAR.
 */
package com.velrizo.feed.widget;

public enum FeedItemViewStyle {
    PLAIN,
    BOTTOM_BAR;
}
