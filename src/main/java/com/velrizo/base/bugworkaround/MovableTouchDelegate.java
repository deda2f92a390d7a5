/*
 * TouchDelegate that forwards a gesture to delegateView when it starts inside touchArea, and keeps
 * forwarding that gesture's move, up and cancel events. Once the finger leaves touchArea widened
 * by the touch slop on each side, the forwarded event is moved to a point outside the view so the
 * delegate sees it as outside. touchingInside carries the result of ACTION_DOWN to the later
 * events of the same gesture.
 */
package com.velrizo.base.bugworkaround;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 把按下于热区内的触摸事件转发给目标View；
 * 移出扩展后的热区时，把事件坐标移到目标View之外。
 */
public class MovableTouchDelegate extends TouchDelegate {

    /**
     * Single-bit masks 1, 2, 4 and 8; this class does not read them.
     */
    public static final int FLAG_BIT_1 = 0x1;
    public static final int FLAG_BIT_2 = 0x1 << 1;
    public static final int FLAG_BIT_3 = 0x1 << 2;
    public static final int FLAG_BIT_4 = 0x1 << 3;
    private View delegateView;
    private boolean touchingInside;
    private int touchSlop;
    /**
     * Copy of the bounds grown by the slop: bounds (0,0,100,100) with slop 16 gives
     * (-16,-16,116,116).
     */
    private Rect slopArea;
    private Rect touchArea;

    /**
     * Creates a new touch delegate for the specified area. Any touches in this area will be
     * dispatched to the specified delegate view.
     *
     * @param bounds The bounds (in the child's coordinate system) to delegate.
     * @param delegateView The child view that will receive delegated touch events.
     */
    public MovableTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);
        // touchArea keeps the caller's Rect object, so changing it later moves the hot zone;
        // slopArea is a copy made here and does not follow.
        touchArea = bounds;
        touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        slopArea = new Rect(bounds);
        slopArea.inset(-touchSlop, -touchSlop);
        this.delegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        boolean trackEvent = false;
        boolean insideSlop = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchArea.contains(x, y)) {
                    touchingInside = true;
                    trackEvent = true;
                } else {
                    touchingInside = false;
                    trackEvent = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                trackEvent = touchingInside;
                // Between touchArea and slopArea the event is still forwarded at its real
                // position; only beyond slopArea is it moved.
                if (trackEvent && !slopArea.contains(x, y)) {
                    insideSlop = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchingInside = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel is forwarded when the gesture was tracked, then tracking ends.
                trackEvent = touchingInside;
                touchingInside = false;
                break;
            default:
                trackEvent = false;
                break;
        }
        if (trackEvent) {
            // With slop 16 the event is placed at (-32,-32).
            if (!insideSlop) {
                // 移出扩展热区时，把事件移到目标View之外
                event.setLocation(-(touchSlop * 2), -(touchSlop * 2));
            }
            return delegateView.dispatchTouchEvent(event);
        }

        // Untracked events return false so the parent view handles them itself.
        return false;
    }
}
