/*
 * A ViewPager over an InfinitePagerAdapter that always returns to the middle of its three pages,
 * so paging seems endless in both directions. When a swipe or animated scroll settles on a side
 * page, the idle-state handler rotates the adapter's content, fires the subclass's rotated
 * callback, jumps back to the center without animation and re-dates the side page whose content
 * was recycled. animateScrolling marks scrolls started by scrollToFollowingPage or
 * scrollToPreviousPage; these skip the page-selected callbacks and use the animated rotated
 * callbacks instead.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.widget.abs.IInfiniteViewPager;

public abstract class InfiniteViewPager extends ViewPager implements IInfiniteViewPager {

    private static final String TAG = "InfiniteViewPager";

    private static final boolean DEBUG = false;

    private boolean mIsRotating = false;

    private boolean animateScrolling = false;

    private boolean followingViewDisabled = false;

    private boolean previousViewDisabled = false;

    private int selectedPosition;

    public InfiniteViewPager(Context context) {
        super(context);

        init(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Runs from the constructors, so createAdapter executes before any subclass field
     * initializers; a subclass may only assign fields there that are declared without
     * initializers.
     */
    protected void init(Context context) {
        addPageChangeListener();
        setupAdapter(context);

        ViewUtils.setRippleBackground(this);
    }

    private void addPageChangeListener() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
                AppDebugLog.logDebug("onPageSelected() called with: i = [" + i + "]");
                // Recorded so the idle handler below knows which page the scroll settled on.
                selectedPosition = i;

                // Programmatic scrolls skip the will-move callbacks; their follow-up runs from the
                // animated rotated callbacks when the scroll is idle.
                if (animateScrolling) {
                    AppDebugLog.logDebug("onPageSelected() called with: animateScrolling = [" + animateScrolling + "]");
                    return;
                }


                if (selectedPosition == InfinitePagerAdapter.PAGE_POSITION_LEFT) {
                    AppDebugLog.logDebug("onPageSelected() called with: selectedPosition = [InfinitePagerAdapter.PAGE_POSITION_LEFT]");

                    setRotating(true);
                    onPreviousPageSelected();
                } else if (selectedPosition == InfinitePagerAdapter.PAGE_POSITION_RIGHT) {
                    AppDebugLog.logDebug("onPageSelected() called with: selectedPosition = [InfinitePagerAdapter.PAGE_POSITION_RIGHT]");

                    setRotating(true);
                    onFollowingPageSelected();
                } else {
                    onCurrentPageSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                AppDebugLog.logDebug("onPageScrollStateChanged() called with: state = [" + i + "]");
                // Nothing rotates until the scroll has settled.
                if (i != SCROLL_STATE_IDLE) {
                    return;
                }

                // Settling on the right page means moving forward. Position 2 gives
                // ROTATE_FORWARD, which shifts the content left so the page the user sees becomes
                // the center content.
                int rotateOp;
                switch (selectedPosition) {
                    case InfinitePagerAdapter.PAGE_POSITION_LEFT:
                        rotateOp = InfinitePagerAdapter.ROTATE_BACKWARD;
                        break;
                    case InfinitePagerAdapter.PAGE_POSITION_CENTER:
                        rotateOp = InfinitePagerAdapter.ROTATE_NONE;
                        break;
                    case InfinitePagerAdapter.PAGE_POSITION_RIGHT:
                        rotateOp = InfinitePagerAdapter.ROTATE_FORWARD;
                        break;
                    default:
                        rotateOp = InfinitePagerAdapter.ROTATE_NONE;
                }

                final InfinitePagerAdapter adapter = (InfinitePagerAdapter) getAdapter();

                AppDebugLog.logDebug("onPageScrollStateChanged() called with: rotateOp = [" + rotateOp + "]");

                switch (rotateOp) {
                    case InfinitePagerAdapter.ROTATE_NONE:
                        break;
                    default:
                        switch (rotateOp) {
                            case InfinitePagerAdapter.ROTATE_FORWARD:
                                adapter.shiftPagesLeft();
                                break;
                            case InfinitePagerAdapter.ROTATE_BACKWARD:
                                adapter.shiftPagesRight();
                                break;
                        }
                }

                // The rotated callbacks run after the shift, so they see the new content
                // arrangement, but before the pager returns to the center.
                switch (rotateOp) {
                    case InfinitePagerAdapter.ROTATE_FORWARD:
                        if (animateScrolling) {
                            onRotatedForwardAnimated();
                        } else {
                            onRotatedForward();
                        }
                        break;

                    case InfinitePagerAdapter.ROTATE_BACKWARD: {
                        if (animateScrolling) {
                            onRotatedBackwardAnimated();
                        } else {
                            onRotatedBackward();
                        }
                        break;
                    }
                }

                // Jumping back without animation keeps the same content on screen, because the
                // shift already moved it into the center page. After a forward rotation, the right
                // page holds the recycled old left content, which the refresh below re-dates.
                setCurrentItem(InfinitePagerAdapter.PAGE_POSITION_CENTER, false);


                switch (rotateOp) {
                    case InfinitePagerAdapter.ROTATE_FORWARD: {
                        refreshFollowingPage();
                        break;
                    }
                    case InfinitePagerAdapter.ROTATE_BACKWARD: {
                        refreshPreviousPage();
                        break;
                    }
                }

                // Cleared last so isRotating stays true through every callback above.
                setRotating(false);
                animateScrolling = false;
            }
        });
    }

    private void setupAdapter(Context context) {
        setAdapter(createAdapter(context));
        // Starts on the middle page so there is a page to swipe to on each side.
        setCurrentItem(InfinitePagerAdapter.PAGE_POSITION_CENTER, false);
    }

    /**
     * @param disabled true 禁止向后翻页 / false 容许向后翻页
     */
    public void setScrollToFollowingViewDisabled(boolean disabled) {
        this.followingViewDisabled = disabled;
    }

    /**
     * @param disabled true 禁止向前翻页 / false 容许向前翻页
     */
    public void setScrollToPreviousViewDisabled(boolean disabled) {

        this.previousViewDisabled = disabled;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Negative directions point toward the previous page and positive toward the following
        // one; disabling one side makes only that direction report that no scroll is possible.
        if ((previousViewDisabled && direction < 0) || (followingViewDisabled && direction > 0)) {
            return false;
        }

        return super.canScrollHorizontally(direction);
    }

    @Override
    @CallSuper
    public void scrollToFollowingPage() {
        // Set before setCurrentItem so the resulting onPageSelected sees the flag and skips the
        // will-move callbacks.
        this.animateScrolling = true;
        setCurrentItem(InfinitePagerAdapter.PAGE_POSITION_RIGHT, true);
    }

    @Override
    @CallSuper
    public void scrollToPreviousPage() {
        this.animateScrolling = true;
        setCurrentItem(InfinitePagerAdapter.PAGE_POSITION_LEFT, true);
    }

    public void startRotation() {
        ((InfinitePagerAdapter) getAdapter()).refreshPages();
    }
    public void endRotation() {
        ((InfinitePagerAdapter) getAdapter()).resetPageDates();
    }

    @Override
    public void refreshCurrentPage() {
        ((InfinitePagerAdapter) getAdapter()).refreshCenterPage();
    }

    @Override
    public void resetCurrentPageDate() {
        ((InfinitePagerAdapter) getAdapter()).resetCenterPageDate();
    }

    /**
     * refreshPreviousPage and refreshFollowingPage reset the side pages' dates through the
     * adapter; the idle handler calls one of them after each rotation.
     */
    @Override
    public void refreshPreviousPage() {
        ((InfinitePagerAdapter) getAdapter()).resetLeftPageDate();
    }

    @Override
    public void refreshFollowingPage() {
        ((InfinitePagerAdapter) getAdapter()).resetRightPageDate();
    }

    /**
     * The request methods only forward to the subclass's refresh-requested hooks.
     */
    @Override
    public void requestFollowingPageRefresh() {
        onFollowingPageRefreshRequested();
    }

    @Override
    public void requestPreviousPageRefresh() {
        onPreviousPageRefreshRequested();
    }

    /**
     * The idle handler clears this flag at the end of every settle, whoever set it.
     */
    public void setRotating(boolean rotating) {
        AppDebugLog.logDebug("setRotating() called with: rotating = [" + rotating + "]");
        mIsRotating = rotating;
    }

    @Override
    public boolean isRotating() {
        AppDebugLog.logDebug("isRotating() called with: mIsRotating = [" + mIsRotating + "]");
        return mIsRotating;
    }

    public abstract void setCalendarViewController(CalendarViewController controller);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }
}
