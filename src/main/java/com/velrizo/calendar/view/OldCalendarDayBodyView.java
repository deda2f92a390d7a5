/*
 * A day-body pager that forwards page changes to a CalendarViewController. Selecting a side page
 * reports the coming day change, and settling reports the finished move. Animated scrolls re-date
 * both side pages and scroll the controller back to position 0. Its adapter is an anonymous
 * CalendarDayBodyViewAdapter whose createPageView returns null.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.calendar.CalendarViewController;

@Deprecated
public class OldCalendarDayBodyView extends InfiniteViewPager {

    /**
     * Set through setCalendarViewController; only onCurrentPageSelected checks it for null, so the
     * other callbacks need it set first.
     */
    private CalendarViewController calendarViewController;
    private CalendarDayBodyViewAdapter dayBodyAdapter;

    public OldCalendarDayBodyView(Context context) {
        super(context);
    }

    public OldCalendarDayBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCalendarViewController(CalendarViewController calendarViewController) {
        this.calendarViewController = calendarViewController;
        // dayBodyAdapter already exists here, because createAdapter ran during construction.
        this.dayBodyAdapter.setCalendarViewController(calendarViewController);
    }

    @Override
    public InfinitePagerAdapter createAdapter(Context ctx) {
        // Assigned while the superclass constructor runs init; the value survives because the
        // field has no initializer.
        dayBodyAdapter = new CalendarDayBodyViewAdapter(ctx){

            @Override
            public View createPageView(ViewGroup container, int position) {
                return null;
            }
        };
        return dayBodyAdapter;
    }

    @Override
    public void onCurrentPageSelected() {
        if (calendarViewController != null) {
            calendarViewController.refreshViews();
        }
    }

    @Override
    public void onFollowingPageSelected() {
        calendarViewController.willMoveToFollowingDay();
    }

    @Override
    public void onPreviousPageSelected() {
        calendarViewController.willMoveToPreviousDay();
    }

    @Override
    public void onRotatedForward() {
        calendarViewController.didMoveToFollowingDay();
        
    }

    @Override
    public void onRotatedBackward() {
        calendarViewController.didMoveToPreviousDay();
    }

    @Override
    public void onRotatedForwardAnimated() {
        refreshFollowingPage();
        refreshPreviousPage();
        // Both side pages are re-dated before the controller is scrolled back to position 0.
        scrollControllerToStart();
    }

    @Override
    public void onRotatedBackwardAnimated() {
        refreshFollowingPage();
        refreshPreviousPage();
        scrollControllerToStart();
    }

    private void scrollControllerToStart() {
        calendarViewController.scrollToPosition(0);
    }

    @Override
    public void onFollowingPageRefreshRequested() {
        refreshFollowingPage();
    }

    @Override
    public void onPreviousPageRefreshRequested() {
        refreshPreviousPage();
    }

    @Override
    public void scrollToFollowingPage() {
        // The adapter prepares the next day's page before the animated scroll reveals it.
        dayBodyAdapter.prepareFollowingPage();
        super.scrollToFollowingPage();
    }

    @Override
    public void scrollToPreviousPage() {
        dayBodyAdapter.preparePreviousPage();
        super.scrollToPreviousPage();
    }
}
