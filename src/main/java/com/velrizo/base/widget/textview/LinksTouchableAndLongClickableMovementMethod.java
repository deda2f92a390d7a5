/*
 * Adds long-press detection on top of the parent's span tracking. ACTION_DOWN posts one shared
 * runnable on a lazily created Handler, delayed by the timeout. ACTION_UP and ACTION_CANCEL remove
 * it, while ACTION_MOVE leaves it pending. If the runnable runs while a touch is in progress, the
 * listener asks the pressed span to recompute whether its coming click is suppressed. Every event
 * is then passed on to the parent.
 */
package com.velrizo.base.widget.textview;

import android.os.Handler;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class LinksTouchableAndLongClickableMovementMethod extends LinkTouchMovementMethod {

    private static final String TAG = "[xs]TouchLongClickMM";

    /**
     * Created on the first timer start; the no-argument Handler binds to the calling thread's
     * Looper.
     */
    private Handler handler;
    /**
     * Used only as a marker that a touch is in progress: set on down, cleared on up or cancel.
     */
    private MotionEvent downEvent;
    private Runnable longPressRunnable;

    private OnLongClickLisenter longClickListener;
    private long longPressTimeout;

    public LinksTouchableAndLongClickableMovementMethod() {
        this(ViewConfiguration.getLongPressTimeout());
    }

    public LinksTouchableAndLongClickableMovementMethod(int timeout) {
        setLongClickListener(new OnLongClickLisenter() {
            @Override
            public void onLongClick() {
                // pressedSpan is null when the down missed every span or the finger slid off one,
                // and the long press then does nothing.
                if (pressedSpan != null)
                    pressedSpan.updateClickSuppressed();
            }
        }, timeout);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setLongPressPending(false);
                downEvent = null;
                break;

            case MotionEvent.ACTION_DOWN:
                downEvent = event;
                setLongPressPending(true);
                break;

            case MotionEvent.ACTION_MOVE:
                break;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void onLongPress() {
        setLongPressPending(false);
        if (longClickListener != null) {
            longClickListener.onLongClick();
        }
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    private void setLongPressPending(boolean pending) {
        if (pending) {
            startLongPressTimer();
        } else {
            cancelLongPressTimer();
        }
    }

    private void startLongPressTimer() {
        getHandler().postDelayed(getLongPressRunnable(), longPressTimeout);
    }

    private void cancelLongPressTimer() {
        if (handler != null && longPressRunnable != null) {
            handler.removeCallbacks(longPressRunnable);
        }
    }

    private Runnable getLongPressRunnable() {
        // One runnable instance is reused so that removeCallbacks can find and drop every pending
        // post of it.
        if (longPressRunnable == null) {
            longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (downEvent != null) {
                        onLongPress();
                    }
                }
            };
        }
        return longPressRunnable;
    }


    private void setLongClickListener(OnLongClickLisenter listener, int timeout) {
        longClickListener = listener;
        longPressTimeout = timeout;
    }


    private interface OnLongClickLisenter {
        void onLongClick();
    }
}
