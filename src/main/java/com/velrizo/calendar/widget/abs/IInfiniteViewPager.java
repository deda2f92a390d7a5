package com.velrizo.calendar.widget.abs;

import android.content.Context;

import com.velrizo.calendar.view.InfinitePagerAdapter;

/**
 * A pager of three rotating pages (previous, current, following) that looks endless. The hooks
 * report a selected side page (the move is about to happen), a finished rotation (user swipe or
 * programmatic, animated scroll) and refresh requests for a side page.
 */
public interface IInfiniteViewPager {

    void onCurrentPageSelected();

    InfinitePagerAdapter createAdapter(Context context);

    void onFollowingPageSelected();

    void onPreviousPageSelected();

    void onRotatedForward();

    void onRotatedBackward();

    void onRotatedForwardAnimated();

    void onRotatedBackwardAnimated();

    void onFollowingPageRefreshRequested();

    void onPreviousPageRefreshRequested();

    boolean isRotating();

    void resetCurrentPageDate();

    void refreshCurrentPage();

    void refreshFollowingPage();

    void refreshPreviousPage();

    void requestFollowingPageRefresh();

    void requestPreviousPageRefresh();

    void scrollToFollowingPage();

    void scrollToPreviousPage();
}
