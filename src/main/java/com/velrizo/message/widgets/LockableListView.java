/*
 * Adds a switch to a ListView: while off, the list neither starts a touch gesture nor intercepts
 * its children's touches, and while on it behaves as a plain ListView.
 */
package com.velrizo.message.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可以锁定状态的 ListView
 */
public class LockableListView extends ListView {

    public static int defaultCount = 3;
    private boolean scrollingEnabled = true; // 默认可以滚动

    public LockableListView(Context context) {
        super(context);
    }

    public LockableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置能否滚动
     */
    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    /**
     * 锁定滚动时不处理按下事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false for a down event while locked means the list does not take this gesture,
        // so Android sends it none of that gesture's later events; every other action still goes
        // to the ListView.
        boolean shouldReturn = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollingEnabled) {
                    return super.onTouchEvent(event);
                }
                break;

            default:
                return super.onTouchEvent(event);

        }
        //如果scrolling可用，交给父类处理，否则交给shouldReturn
        return shouldReturn;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //1. 如果锁住了滚动，则不拦截触摸事件
        //2. 其余情况，判断父类行为
        boolean propergate = false;
        // Not intercepting while locked leaves the child rows free to receive the touches.
        if (!scrollingEnabled) {
            return propergate;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
