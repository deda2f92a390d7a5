/*
 * Extends ViewPager to advance pages on a timer, pause while the user is touching it, and settle
 * scroll conflicts with an ancestor. It also forces one fixed duration on every page animation by
 * swapping in a custom Scroller through reflection. A press cancels the pending timer message.
 * Release or cancel schedules it again, but only after startAutoScroll has set the auto-scrolling
 * flag. Each timer message moves to the next page and posts the following one, so the loop runs
 * until stopAutoScroll or a press removes it.
 */
package com.velrizo.base.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.velrizo.base.utils.CrashUtils;

import java.lang.reflect.Field;

public class BannerViewPager extends ViewPager {
    /**
     * Message code used for every timer message; cancelling removes only messages with this code.
     */
    private static final int AUTO_SCROLL_WHAT = 0x1001;

    private CustomScroller scroller;
    //是否被用户触摸了
    private boolean touching = false;

    //自动切换的时间，默认为5s
    private long autoScrollInterval = 5000;
    /**
     * Milliseconds that CustomScroller applies to every smooth scroll, whatever duration ViewPager
     * asks for.
     */
    private int scrollDuration = 750;

    //按下的位置
    private float downX, downY;

    //自动滚动定时器
    private AutoScrollHandler autoScrollHandler = new AutoScrollHandler();

    //自动滚动的标志位
    private boolean autoScrolling = false;

    public BannerViewPager(Context context) {
        super(context);
        init(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        replaceScroller();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pausing on press and resuming on release keeps the banner from moving under the user's
        // finger.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            //取消定时器
            cancelAutoScroll();
        } else if (ev.getAction() == MotionEvent.ACTION_UP ||
                ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            //开始定时器
            scheduleAutoScroll();
        }

        //处理滑动冲突时间
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = getSecureX(ev);
                downY = getSecureY(ev);
                // The request goes to the grandparent, not the direct parent, and is made on every
                // press so that the ancestor cannot steal the gesture before its direction is
                // known.
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
                requestFocus();
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getSecureX(ev);
                float y = getSecureY(ev);

                float dX = Math.abs(x - downX);
                float dY = Math.abs(y - downY);

                // Horizontal movement keeps the gesture here, and mostly vertical movement hands
                // it back. For example, pressing at (100,200) and moving to (130,210) gives dX 30
                // > dY 10, so the ancestor stays blocked.
                if (dX > dY) {
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        try {
            // Exceptions thrown by ViewPager's own handling are logged and the event is reported
            // as unhandled.
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            CrashUtils.logExceptionWithMessage("BannerViewPager touch", e);
            return false;
        }
    }

    /**
     * Takes effect the next time a timer message is posted.
     */
    public void setAutoScrollInterval(long millsSeconds) {
        this.autoScrollInterval = millsSeconds;
    }

    /**
     * Read by CustomScroller on each scroll, so the next animation uses the new value.
     */
    public void setScrollDuration(int millSeconds) {
        this.scrollDuration = millSeconds;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        scheduleAutoScroll();
    }

    /**
     * Removing any pending message first keeps at most one timer message in the queue.
     */
    private void scheduleAutoScroll() {
        if (autoScrolling) {
            cancelAutoScroll();
            autoScrollHandler.sendEmptyMessageDelayed(AUTO_SCROLL_WHAT, autoScrollInterval);
        }
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        cancelAutoScroll();
    }

    private void cancelAutoScroll() {
        autoScrollHandler.removeMessages(AUTO_SCROLL_WHAT);
    }


    private void scrollToNext() {
        // Stops the loop when there is no adapter, one page or fewer, or auto-scrolling was
        // stopped. In each of these cases no new message is posted.
        if (getAdapter() == null || getAdapter().getCount() <= 1 || !autoScrolling)
            return;

        int index = getCurrentItem();
        int count = getAdapter().getCount();

        // Wraps around at the end. With 5 pages, index 2 moves to 3 and index 4 moves to 0.
        if (index >= 0
                && index < count - 1) {
            setCurrentItem(index + 1);
        } else {
            setCurrentItem(0);
        }

        //重新放入消息
        autoScrollHandler.sendEmptyMessageDelayed(AUTO_SCROLL_WHAT, autoScrollInterval);
    }

    public boolean isTouching() {
        return touching;
    }

    /**
     * Reads ViewPager's private fields by name. If either lookup fails, the stock scroller stays
     * in place, the scroller field stays null, and scrollDuration has no effect.
     */
    private void replaceScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            // Reusing ViewPager's own static interpolator means only the duration changes, not the
            // easing.
            scroller = new CustomScroller(getContext(), (Interpolator) interpolatorField.get(null));
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 if reading the coordinate throws.
     */
    private float getSecureX(MotionEvent motionEvent) {
        float x = 0;
        try {
            x = motionEvent.getX();
        } catch (Exception ex) {
            CrashUtils.logExceptionWithMessage("BannerViewPager getSecureX()", ex);
        }
        return x;
    }

    private float getSecureY(MotionEvent motionEvent) {
        float y = 0;
        try {
            y = motionEvent.getY();
        } catch (Exception ex) {
            CrashUtils.logExceptionWithMessage("BannerViewPager getSecureY()", ex);
        }
        return y;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Clears ViewPager's private first-layout flag on each attach, so the layout that
            // follows re-attachment is not treated as the pager's first.
            Field field = ViewPager.class.getDeclaredField("mFirstLayout");
            field.setAccessible(true);
            field.set(this, false);
        } catch (Exception ex) {
            CrashUtils.logExceptionWithMessage("BannerViewPager onAttachedToWindow()", ex);
        }
    }

    class CustomScroller extends Scroller {

        public CustomScroller(Context context) {
            super(context);
        }

        public CustomScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Routes the four-argument form through the five-argument override so both use
            // scrollDuration.
            startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration argument is ignored in favour of scrollDuration.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the view, so scrollToNext runs on that
     * thread.
     */
    private class AutoScrollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_SCROLL_WHAT:
                    scrollToNext();
                    break;
            }
        }
    }
}
