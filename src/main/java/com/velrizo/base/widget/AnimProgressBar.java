/*
 * A ProgressBar that animates each progress change instead of jumping to it. setProgress starts a
 * linear animation from the current value through the superProgress property, and values set while
 * an animation runs are queued, keeping only the latest one, which starts when the current
 * animation ends. setSuperProgress is the per-frame step that updates the real progress and
 * notifies the listener. Hiding or detaching the view cancels the animation, which drops any
 * queued value, and runWhenComplete lets callers act once progress reaches the maximum.
 */
package com.velrizo.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.velrizo.R;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;

public class AnimProgressBar extends ProgressBar {

    /**
     * Posted to the main thread when an animation that ends at the maximum finishes without being
     * cancelled.
     */
    private Runnable endAction;
    private OnProgressListener progressListener;
    private boolean animating;
    /**
     * -1 means nothing is queued; a queued value is replaced by each later setProgress call during
     * the same animation.
     */
    private int pendingProgress = -1;
    public ObjectAnimator progressAnimator;

    public AnimProgressBar(Context context) {
        super(context);
    }

    public AnimProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public AnimProgressBar(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Example: from 0, setProgress(30) animates 0 to 30; calls with 60 and then 80 during that
     * animation leave 80 queued, so the next animation runs 30 to 80 and 60 is never shown.
     */
    @Override
    public synchronized void setProgress(int progress) {
        // In the layout editor the value is set directly, with no animation.
        if (isInEditMode()) {
            setSuperProgress(progress);
        } else {
            AppDebugLog.logFileFeed((Object) ("setProgress() called with: " + "progress = [" + progress + "]"));
            if (!animating) {
                // A value equal to the current progress starts no animation and leaves animating
                // false.
                if (progress != getProgress()) {
                    animating = true;
                    animateTo(progress);
                }
            } else {
                pendingProgress = progress;
            }
        }
    }

    /**
     * Called by the animator on every frame through the superProgress property name, so renaming
     * this method would break the animation.
     */
    public void setSuperProgress(int progress) {
        AppDebugLog.logFileFeed((Object) ("progressbar: setSuperProgress() called with: "
                + "progress = [" + progress + "]"));
        super.setProgress(progress);

        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    private void animateTo(final int progress) {
        // Each animation starts from the current progress, so a chained animation continues from
        // where the previous one stopped.
        progressAnimator = ObjectAnimator.ofInt(this, "superProgress", getProgress(), progress);
        progressAnimator.setDuration(ResUtils.getInteger(R.integer.config_mediumAnimTime));
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            // Kept per animation so a cancel reported before onAnimationEnd stops both the
            // chaining and the end action.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AppDebugLog.logFileFeed((Object) (
                        "progressbar: onAnimationEnd() called with: animation = [" + animation + "], mNextProgress = [" + pendingProgress + "]"));
                // A cancelled animation discards the queued value and clears animating, so the
                // next setProgress starts fresh.
                if (pendingProgress != -1 && !cancelled) {
                    int nextProgress = pendingProgress;
                    pendingProgress = -1;
                    animateTo(nextProgress);
                } else {
                    pendingProgress = -1;
                    animating = false;
                }

                // progress here is the target of this animation, so the end action fires only
                // after a run whose target equals getMax().
                if (!cancelled && progress == getMax() && endAction != null) {
                    ThreadUtils.postToMainThread(endAction);
                }
            }
        });
        progressAnimator.start();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming invisible or gone stops the animation; VISIBLE leaves a running one alone.
        if (visibility == INVISIBLE || visibility == GONE) {
            cancelAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    private void cancelAnimation() {
        if (progressAnimator != null) {
            if (progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }
        }
    }

    /**
     * @return true if the progress bar has reached the final position;
     * false if it is transitioning or not complete
     */
    public boolean isProgressComplete() {
        // Compares the value currently drawn, so during an animation toward the maximum this is
        // still false.
        return getProgress() == getMax();
    }

    /**
     * @param action if progress is complete, run the action synchronously; otherwise run it when complete.
     */
    public void runWhenComplete(Runnable action) {
        // Only one pending action is kept; a later call before completion replaces the earlier
        // one.
        if (isProgressComplete()) {
            action.run();
        } else {
            endAction = action;
        }
    }

    public AnimProgressBar setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public interface OnProgressListener {

        void onProgress(int progress);
    }
}
