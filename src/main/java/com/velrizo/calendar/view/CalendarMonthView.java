/*
 * Shows months as an endless three-page pager whose pages come from CalendarMonthViewAdapter. Page
 * selections are passed to the controller as will-move calls and finished rotations as did-move
 * calls, for the previous or following month. An animated rotation re-dates the page on that side
 * and closes it if it is opened. setCalendarViewController hands the controller on to the adapter,
 * so createAdapter must have run before it.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.view.abs.ICalendarView;

public class CalendarMonthView extends InfiniteViewPager implements ICalendarView {

    private CalendarViewController controller;
    private CalendarMonthViewAdapter adapter;

    public CalendarMonthView(Context context) {
        super(context);
    }

    public CalendarMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCalendarViewController(CalendarViewController controller) {
        this.controller = controller;
        this.adapter.setCalendarViewController(controller);
    }

    @Override
    public void onDetach() {
        this.endRotation();
    }

    @Override
    public void refresh() {
        // Refreshes by re-dating the previous and then the following page (the center page is
        // left as it is) instead of redrawing the pages directly.
        this.refreshPreviousPage();
        this.refreshFollowingPage();
    }

    @Override
    public InfinitePagerAdapter createAdapter(Context context) {
        this.adapter = new CalendarMonthViewAdapter(context, this);
        return this.adapter;
    }

    @Override
    public void onPreviousPageSelected() {
        this.controller.willMoveToPreviousMonth();
    }

    @Override
    public void onFollowingPageSelected() {
        this.controller.willMoveToFollowingMonth();
    }

    @Override
    public void onRotatedBackward() {
        this.controller.didMoveToPreviousMonth();
    }

    @Override
    public void onRotatedForward() {
        this.controller.didMoveToFollowingMonth();
    }

    @Override
    public void onPreviousPageRefreshRequested() {
        // Any call fails. Neighbor pages are re-dated through refreshPreviousPage and
        // refreshFollowingPage instead.
        throw new IllegalStateException();
    }

    @Override
    public void onFollowingPageRefreshRequested() {
        throw new IllegalStateException();
    }

    @Override
    public void onRotatedBackwardAnimated() {
        this.refreshPreviousPage();
        this.adapter.reloadPreviousPage();
    }

    @Override
    public void onRotatedForwardAnimated() {
        this.refreshFollowingPage();
        this.adapter.reloadNextPage();
    }

    @Override
    public void onCurrentPageSelected() {
        // Without a controller, nothing is refreshed.
        if (controller != null) {
            this.controller.refreshViews();
        }
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    @Override
    public boolean isShowing() {
        return isRotating();
    }
}
