/*
 * Shows one shared central progress bar after a delay and dismisses it on request, on finish or on
 * destroy. Each show call first cancels any still-pending show, so only the latest request can
 * appear, with its message.
 */
package com.velrizo.base.activity;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.widget.TopToast;
import com.velrizo.base.widget.ZXCentralProgressBar;

public abstract class WithCentralProgressBarActivity extends LifeTimeEnhancedActivity {

    private Runnable pendingProgressTask;

    public void showCentralProgress(String message) {
        cancelPendingProgress();
        pendingProgressTask = createProgressRunnable(message);
        // The default delay is the long animation time resource, so work dismissed before it
        // elapses never shows the bar.
        ThreadUtils.postToMainThreadDelayed(pendingProgressTask, ResUtils.getInteger(R.integer.config_longAnimTime));
    }

    public void showCentralProgressDelayed(String message, int delay) {
        cancelPendingProgress();
        pendingProgressTask = createProgressRunnable(message);
        ThreadUtils.postToMainThreadDelayed(pendingProgressTask, delay);
    }

    public void showCentralProgressNow(String message) {
        cancelPendingProgress();
        createProgressRunnable(message).run();
    }

    private Runnable createProgressRunnable(final String message) {
        return new Runnable() {
            @Override public void run() {
                // Cleared when run, so a later cancelPendingProgress does not try to cancel a task
                // that has already run.
                pendingProgressTask = null;

                if (progressBar == null) {
                    // Created on first show and reused afterwards.
                    progressBar = new ZXCentralProgressBar(WithCentralProgressBarActivity.this);
                }

                progressBar.setMessage(message);
                progressBar.show();
            }
        };
    }

    public void dismissCentralProgress() {
        cancelPendingProgress();
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    private ZXCentralProgressBar progressBar;

    private void cancelPendingProgress() {
        if (pendingProgressTask != null) {
            ThreadUtils.cancelOnMainThread(pendingProgressTask);
            pendingProgressTask = null;
        }
    }

    @Override
    public void finish() {
        // Dismissed before super.finish, along with any top toast for this activity.
        dismissCentralProgress();
        TopToast.cancel(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        dismissCentralProgress();
        super.onDestroy();
    }

}
