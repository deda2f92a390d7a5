/*
 * ScrollView with a switch: while scrollingEnabled is false it neither intercepts touches from its
 * children nor accepts a gesture's first event.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean result;
        // getAction keeps pointer-index bits, so only a plain first-finger down matches the first
        // case. Returning false for that down while locked tells the framework this view does not
        // want the gesture, so its later events normally go elsewhere. Other actions reach
        // ScrollView unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollingEnabled) {
                    result = super.onTouchEvent(ev);
                } else {
                    result = scrollingEnabled;
                }
                break;
            default:
                result = super.onTouchEvent(ev);
                break;
        }
        return result;
    }
}
