/*
 * Delays delivery of the result so that onPostExecute runs no sooner than delayMillis after a
 * start time, however fast the background work finishes. The start time can be supplied, or it is
 * taken on the first execute. execute is routed through executeDelayed.
 */
package com.velrizo.calendar.utils;

import android.os.SystemClock;

import com.velrizo.base.utils.ThreadUtils;

public abstract class DBDelayedAsyncTask<Params, Progress, Result> extends DBAsyncTask<Params, Progress, Result>{

    private long delayMillis;
    /**
     * -1 means unset; a startTime passed in must come from SystemClock.elapsedRealtime so the
     * elapsed-time math stays valid.
     */
    private long startTime = -1;

    public DBDelayedAsyncTask(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public DBDelayedAsyncTask(long delayMillis, long startTime) {
        this.delayMillis = delayMillis;
        this.startTime = startTime;
    }

    @Override
    public DBAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeDelayed(params);
    }

    public DBDelayedAsyncTask<Params, Progress, Result> executeDelayed(final Params... params) {

        if (startTime == -1) {
            // Set only once, so later executions measure from the first start, not from their own.
            startTime = SystemClock.elapsedRealtime();
        }

        DBThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);

                long currentTime = SystemClock.elapsedRealtime();
                long elapsedTime = currentTime - startTime;
                // With a 500 ms delay, work taking 200 ms posts after 300 ms; work taking 800 ms
                // posts immediately (0).
                long remainingDelay = Math.max(0, delayMillis - elapsedTime);

                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                }, remainingDelay);
            }
        });

        return this;
    }
}
