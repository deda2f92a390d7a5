/*
 * Tracks lifecycle milestones and holds back work until they are reached. The first window focus
 * gain runs the runnable held by runAfterFocus and starts scheduleAnimationCallbacks. From
 * Lollipop on, the animation gate opens 100 ms after both first focus and onEnterAnimationComplete
 * have happened, whichever comes second; below Lollipop it opens after animDuration.
 * markAnimAvailable opens the gate and runs the actions queued by runOrDeferAnimAction.
 */
package com.velrizo.base.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.velrizo.R;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <h3>见名知义</h3>
 * 基于{@link AppCompatActivity}进行拓展的活动，
 * 记录销毁状态、首次获得窗口焦点与入场动画完成的时机。
 */
public class LifeTimeEnhancedActivity extends AppCompatActivity {

    protected boolean paused;
    private boolean destroyed;
    private boolean focusHandled;

    /*首次获得窗口焦点之前暂存的回调*/
    private Runnable pendingRunnable;

    public boolean isMarkedDestroyed() {
        return destroyed;
    }

    @Override protected void onDestroy() {
        // Set before super.onDestroy, so code a subclass runs after calling super.onDestroy sees
        // the activity as destroyed.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * 活动执行了{@link AppCompatActivity#finish()}或者 onDestroy() 之后，
     * 活动不可操作。
     *
     * @return true 代表可以操作， false 代表活动是不可操作。
     */
    public boolean isAlive() {
        // Checking both covers finish having been called and an activity destroyed without
        // finishing, as on a configuration change.
        return !isFinishing() && !isMarkedDestroyed();
    }


    /**
     * <h3>见名知义</h3>
     * 窗口焦点改变回调。首次获得焦点时，调用 {@link #onFocusGained()}，
     * 通过 {@link #scheduleAnimationCallbacks()} 安排动画回调，
     * 并执行 {@link #runAfterFocus(Runnable)} 暂存的回调。
     **/
    @CallSuper
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !focusHandled) {
            // Set before the calls below because tryNotifyAnimReady, reached through
            // scheduleAnimationCallbacks, needs focusHandled to be true.
            focusHandled = true;
            onFocusGained();
            AppDebugLog.logActivityLifecycle("onWindowFocusChanged() called with: hasFocus = ["
                    + hasFocus + "], now = [" + SystemClock.elapsedRealtime() + "]");
            scheduleAnimationCallbacks();

            // runAfterFocus now takes its immediate branch; clearing afterwards makes the runnable
            // run once.
            if (pendingRunnable != null) {
                runAfterFocus(pendingRunnable);
                pendingRunnable = null;
            }
        }
    }

    /**
     * 保证在 {@link #onWindowFocusChanged(boolean)} 后，才启动回调，
     * 标识界面布局已经加载成功。
     *
     * @param runnable 回调
     */
    public void runAfterFocus(Runnable runnable) {
        if (focusHandled) {
            runnable.run();
        } else {
            // Only one runnable is held, so a second call before first focus replaces the earlier
            // one.
            pendingRunnable = runnable;
        }
    }

    public void scheduleAnimationCallbacks() {
        // 判断是否支持某项特性，也就是判断是否Android5.0之上
        if (BuildUtils.IS_LOLLIPOP) {
            // Posts only if onEnterAnimationComplete has already fired; otherwise that callback
            // posts it later.
            tryNotifyAnimReady();
        }
        if (!BuildUtils.IS_LOLLIPOP) {
            // Below Lollipop there is no enter-animation callback to wait for, so the gate opens
            // after a fixed animDuration.
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override public void run() {
                    postAnimReadyDelayed();
                }
            }, 1);
        }
    }

    private boolean enterAnimationComplete;
    private void tryNotifyAnimReady() {
        // Each caller sets one of these flags before calling, so the post comes from whichever of
        // first focus and enter-animation completion arrives second.
        if (focusHandled && enterAnimationComplete) {
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override public void run() {
                    markAnimAvailable();
                }
            }, 100);
        }
    }

    private void postAnimReadyDelayed() {
        AppDebugLog.logActivityLifecycle("postOnEnterAnimationCompleteBelowLollipop() called with: ");
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override public void run() {
                markAnimAvailable();
            }
        }, animDuration);
    }

    /**
     * -1 means the gate is not yet open; elapsedRealtime is never negative, so a real opening time
     * cannot be mistaken for it.
     */
    private long animAvailableStartTime = -1;
    final long animDuration;

    {
        // The long animation time resource plus 200 ms, e.g. a resource value of 400 gives 600 ms.
        animDuration = ResUtils.getInteger(R.integer.config_longAnimTime) + 200;
    }

    /**
     * 存放动画预备之前所有的动画启动请求。
     */
    private final List<Runnable> pendingAnimActions = new ArrayList<>();

    /** 动画可用之前暂存请求，可用之后直接执行 */
    @MainThread public void runOrDeferAnimAction(Runnable action) {
        AppDebugLog.logActivityLifecycle("executeAnimAction() called with: " +
                "mAnimAvailableStartTime = [" + animAvailableStartTime + "]" + ", now = [" + SystemClock.elapsedRealtime() + "]");

        // Until markAnimAvailable runs, actions queue in call order; after that they run at once
        // on the caller's stack.
        if (animAvailableStartTime == -1) {
            pendingAnimActions.add(action);
        } else {
            action.run();
        }
    }

    /** 回调移除 */
    @MainThread public void removeAnimAction(Runnable action) {
        if (action != null) {
            // Only affects actions still queued; an action that has already run is not undone.
            pendingAnimActions.remove(action);
        }
    }

    protected void onFocusGained() {
    }

    @Override public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        AppDebugLog.logActivityLifecycle("onEnterAnimationComplete: run() called with: " + "now = [" + SystemClock.elapsedRealtime() + "]");
        if (!enterAnimationComplete) {
            enterAnimationComplete = true;
            tryNotifyAnimReady();
        }

    }

    public void markAnimAvailable() {
        // Set at once, so new actions run directly from now on, while queued ones run 1 ms later
        // in the post below.
        animAvailableStartTime = SystemClock.elapsedRealtime();
        AppDebugLog.logActivityLifecycle("mAnimAvailableStartTime set() called with: " +
                "mAnimAvailableStartTime = " + animAvailableStartTime + "]");

        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override public void run() {
                if (!pendingAnimActions.isEmpty()) {
                    // Copying and clearing before the loop lets an action call removeAnimAction
                    // without changing the list being iterated.
                    List<Runnable> copy = new ArrayList<>();
                    copy.addAll(pendingAnimActions);
                    pendingAnimActions.clear();
                    for (Runnable action : copy) {
                        action.run();
                    }
                }

            }
        }, 1);

    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppDebugLog.logActivityLifecycle("onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppDebugLog.logActivityLifecycle("onResume() called with: ");
    }

    @Override protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override protected void onStart() {
        super.onStart();
        AppDebugLog.logActivityLifecycle("onStart() called with: ");
    }

}
