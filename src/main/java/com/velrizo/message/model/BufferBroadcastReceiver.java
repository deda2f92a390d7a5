/*
 * Limits handleReceive to one delivery per five-second window. A broadcast that arrives more than
 * five seconds after the last delivery is handled at once. An earlier one is posted to the main
 * thread to run when the window ends, and any broadcasts arriving while that delivery is pending
 * are ignored.
 */
package com.velrizo.message.model;

import android.content.Context;
import android.content.Intent;

import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.utils.ThreadUtils;

/**
 * 优化缓存的BroadcastReceiver
 */

public abstract class BufferBroadcastReceiver extends BaseBroadcastReceiver {

    private static final long DEBOUNCE_INTERVAL_MS = 5 * 1000;
    /**
     * The starting value of -1 puts the first broadcast outside the window, so it runs
     * immediately.
     */
    private long lastReceiveTimeMillis = -1;
    private boolean pendingDelivery;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (!pendingDelivery) {
            long now = System.currentTimeMillis();
            if (now - lastReceiveTimeMillis > DEBOUNCE_INTERVAL_MS) {
                // 大于缓冲间隔，则直接发送，相当于发送第一个消息
                lastReceiveTimeMillis = now;
                handleReceive(context, intent);
            } else {
                // 否则，缓冲，直到超起缓冲间隔
                pendingDelivery = true;
                // Example: last delivery at 0 ms and a new broadcast at 2,000 ms gives a delay of
                // 0 + 5,000 - 2,000 = 3,000 ms, so it runs at 5,000 ms.
                long delayMillis = lastReceiveTimeMillis + DEBOUNCE_INTERVAL_MS - now;
                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pendingDelivery = false;
                        lastReceiveTimeMillis = System.currentTimeMillis();
                        handleReceive(context, intent);
                    }
                }, delayMillis);
            }
        }
    }

}
