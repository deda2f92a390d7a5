/*
 * View that passes each raw touch phase to an optional listener and runs its own long-press timer.
 * ACTION_DOWN stores the event and posts a delayed runnable on a Handler created on first use; UP
 * and CANCEL remove the runnable and clear the stored event. If the runnable fires while an event
 * is still stored, it cancels the check and calls the long-click listener. The delay comes from
 * whichever setter ran last.
 */
package com.velrizo.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TouchEventControllableView extends View {

    public static final String TAG = "xs[TouchView]";

    private Runnable longPressRunnable;
    private Handler handler;
    /**
     * Only tested for null: non-null means a press is in progress.
     */
    private MotionEvent currentEvent;

    private OnTouchFalseListener touchListener;
    private OnLongClickFalseListener longClickListener;
    /**
     * Delay in milliseconds before a held press counts as a long click; 0 until a setter runs.
     */
    private long longClickTimeout;

    public TouchEventControllableView(Context context) {
        super(context);
    }

    public TouchEventControllableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchEventControllableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchEventControllableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared without masking, so only single-pointer codes match and other
        // pointer actions reach no listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.w(TAG, "v_pressing_btn onTouch() ACTION_DOWN");
                if (touchListener != null) {
                    touchListener.onTouchDown(event);
                }
                currentEvent = event;
                setNeedRespondLongClick(true);
                break;
            case MotionEvent.ACTION_UP:
                Log.w(TAG, "v_pressing_btn onTouch() ACTION_UP");
                if (touchListener != null) {
                    touchListener.onTouchUp(event);
                }
                setNeedRespondLongClick(false);
                currentEvent = null;
                break;
            // A move does not cancel the long-press check, so a drag held past the timeout still
            // fires the long click.
            case MotionEvent.ACTION_MOVE:
                Log.w(TAG, "v_pressing_btn onTouch() ACTION_MOVE");
                if (touchListener != null) {
                    touchListener.onTouchMove(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.w(TAG, "v_pressing_btn onTouch() ACTION_CANCEL");
                if (touchListener != null) {
                    touchListener.onTouchCancel(event);
                }
                setNeedRespondLongClick(false);
                currentEvent = null;
                break;
        }
        // The event is always consumed.
        super.onTouchEvent(event);
        return true;
    }

    private void notifyLongClick() {
        if (longClickListener != null) {
            longClickListener.onLongClick();
        }
    }

    @Override
    public Handler getHandler() {
        // Replaces View's handler with one made on first use and bound to the calling thread's
        // Looper, so a check can be posted even when the view has no attached handler.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    private void setNeedRespondLongClick(boolean needRespond) {
        if (needRespond) {
            postLongClickCheck();
        } else {
            cancelLongClickCheck();
        }
    }

    private void postLongClickCheck() {
        getHandler().postDelayed(getLongPressRunnable(), longClickTimeout);
    }

    private void cancelLongClickCheck() {
        // Nothing to remove when no check was ever posted.
        if (handler != null && longPressRunnable != null) {
            handler.removeCallbacks(longPressRunnable);
        }
    }

    private Runnable getLongPressRunnable() {
        if (longPressRunnable == null) {
            longPressRunnable = new Runnable() {

                @Override
                public void run() {
                    // A press that ended before the delay has cleared currentEvent, so the
                    // callback does nothing; otherwise pending copies are removed before the
                    // listener runs.
                    if (currentEvent != null) {
                        setNeedRespondLongClick(false);
                        notifyLongClick();
                    }
                }
            };
        }
        return longPressRunnable;
    }

    public void setOnTouchFalseListener(OnTouchFalseListener listener) {
        touchListener = listener;
    }

    /**
     * timeout is in milliseconds.
     */
    public void setLongClickListenerWithTimeout(OnLongClickFalseListener l, int timeout) {
        longClickListener = l;
        longClickTimeout = timeout;
    }

    public void setOnLongClickFalseListener(OnLongClickFalseListener l) {
        longClickListener = l;
        // Uses the system's standard long-press timeout.
        longClickTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * Sets the timeout for long click.
     */
    public void setCustomTimeout(long timeout) {
        // Read when the check is posted, so a new value applies from the next press.
        longClickTimeout = timeout;
    }

    public interface OnTouchFalseListener {
        void onTouchDown(MotionEvent event);

        void onTouchMove(MotionEvent event);

        void onTouchUp(MotionEvent event);

        void onTouchCancel(MotionEvent event);
    }

    /**
     * Empty implementations so callers override only the phases they need.
     */
    public static abstract class OnTouchFalseListenerAdapter implements OnTouchFalseListener {

        @Override
        public void onTouchDown(MotionEvent event) {
        }

        @Override
        public void onTouchMove(MotionEvent event) {
        }

        @Override
        public void onTouchUp(MotionEvent event) {
        }

        @Override
        public void onTouchCancel(MotionEvent event) {
        }
    }

    public interface OnLongClickFalseListener {
        void onLongClick();
    }
}
