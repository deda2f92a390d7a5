/*
 * Per-frame loop. start posts this runnable with ViewCompat.postOnAnimation, and each run calls
 * onAnimationFrame and reposts itself while running is still set. The running flag and the last
 * posted view are shared by start, run and stop, so stop both ends the loop and removes any
 * pending post. Subclasses supply the frame work and the view to post on.
 */
package com.velrizo.base.widget.dragndrop;

import android.support.v4.view.ViewCompat;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Runs onAnimationFrame once per animation frame, posted on the target's animation view, from
 * start until stop or release. The target is held weakly; the frames end when it is gone.
 */
public abstract class UIAnimationRunnable<T> implements Runnable {
    protected final WeakReference<T> targetRef;
    private boolean running;
    private View postedView;

    public UIAnimationRunnable(T target) {
        targetRef = new WeakReference<>(target);
    }

    protected abstract void onAnimationFrame(T target);

    protected abstract View getAnimationView(T target);

    @Override
    public void run() {
        T target = targetRef.get();
        // A stop between frames, or a collected target, ends the loop here without reposting.
        if (!running || target == null) {
            running = false;
            return;
        }
        onAnimationFrame(target);
        // Checked again because onAnimationFrame may itself call stop.
        if (running) {
            postNextFrame(target);
        }
    }

    public void start() {
        T target = targetRef.get();
        // A start while already running is ignored, so a second chain of frames is not begun.
        if (running || target == null) {
            return;
        }
        running = true;
        postNextFrame(target);
    }

    public void stop() {
        running = false;
        if (postedView != null) {
            postedView.removeCallbacks(this);
            postedView = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void release() {
        stop();
        targetRef.clear();
    }

    private void postNextFrame(T target) {
        // Remembered so that stop removes the callback from the view it was posted on. The view is
        // asked for again on every frame.
        postedView = getAnimationView(target);
        ViewCompat.postOnAnimation(postedView, this);
    }
}
