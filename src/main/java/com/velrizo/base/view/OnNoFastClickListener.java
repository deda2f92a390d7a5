/*
 * Wraps a click listener and, when throttled, drops clicks that arrive within interval
 * milliseconds of the last click it let through; when not throttled it forwards every click. The
 * static wrap methods are the entry points, defaulting throttled to true and interval to
 * DEFAULT_INTERVAL.
 */
package com.velrizo.base.view;

import android.os.SystemClock;
import android.view.View;

public class OnNoFastClickListener implements View.OnClickListener {

    /**
     * 告诉外部默认的防快速点击间隔值
     */
    public static final long DEFAULT_INTERVAL = 400;

    /**
     * 告诉外部较长的防快速点击间隔值，为两倍{@link #DEFAULT_INTERVAL}。
     */
    public static final long LONG_INTERVAL = DEFAULT_INTERVAL * 2;
    private static final String TAG = "xs[OnNoFastClickListener]";
    private long interval;
    /**
     * Starting at -1 makes the first click's delta the time since boot plus one, so the first
     * click passes whenever that exceeds interval.
     */
    private long lastClickTime = -1;
    private View.OnClickListener listener;
    private boolean throttled;

    private OnNoFastClickListener(View.OnClickListener listener, boolean throttled) {
        this(listener, throttled, DEFAULT_INTERVAL);
    }

    public OnNoFastClickListener(View.OnClickListener listener, boolean throttled, long interval) {
        this.listener = listener;
        this.throttled = throttled;
        this.interval = interval;
    }

    @Override
    public final void onClick(View v) {
        if (throttled) {
            long now = SystemClock.elapsedRealtime();
            long delta = now - lastClickTime;
            // The comparison is strict: with interval 400 and an accepted click at 1000 ms, a
            // click at 1400 is dropped and one at 1401 passes. Dropped clicks do not move
            // lastClickTime.
            if (delta > interval) {
                lastClickTime = now;
                listener.onClick(v);
            }
        } else {
            listener.onClick(v);
        }
    }

    public static OnNoFastClickListener wrap(View.OnClickListener listener) {
        return wrap(listener, true);
    }

    public static OnNoFastClickListener wrap(View.OnClickListener listener, boolean throttled) {
        return wrap(listener, throttled, DEFAULT_INTERVAL);
    }

    public static OnNoFastClickListener wrap(View.OnClickListener listener, boolean throttled, long interval) {
        if (listener == null) {
            return null;
        }
        return new OnNoFastClickListener(listener, throttled, interval);
    }
}
