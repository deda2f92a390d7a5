/*
 * Base screen that makes sure the application is initialized before it is created or resumed, and
 * fixes it to portrait with no title bar. Every start and finish gets a right-to-left page
 * transition. It also runs a one-shot callback on pause, drops back presses once the screen is no
 * longer alive, and reuses one alert dialog whose view model is swapped on each show.
 */
package com.velrizo.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.velrizo.base.activity.UmengStatIntegratedActivity;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.TopToast;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.main.WelcomeActivity;

/**
 * 封装与业务相关的基础Activity
 */
public class BaseActivity extends UmengStatIntegratedActivity {

    private AlertDialog alertDialog;
    private Runnable onPauseRunnable;

    /**
     * 返回该Activity自身
     */
    public BaseActivity getBaseActivity() {
        return this;
    }
    public Activity getActivity2(){return this;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the application is set up before any base-class or
        // subclass work.
        ensureAppInitialized();
        super.onCreate(savedInstanceState);
        Log.i("ActivityOnCreate",getClass().getSimpleName());
        // A window feature must be requested before setContentView, so subclasses should set their
        // content only after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void ensureAppInitialized() {
        // The class names are compared exactly, so only WelcomeActivity itself is exempt; a
        // subclass of it still triggers initialization.
        if (!getClass().getName().equals(WelcomeActivity.class.getName()) &&
                !ApplicationUtils.getZXApplication().isInitialized()) {
            ApplicationUtils.getZXApplication().initialize();
        }
    }

    /**
     * Each of the four start overrides applies the enter transition right after launching, so
     * every launch from this screen animates.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        applyEnterAnimation();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        applyEnterAnimation();
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        applyEnterAnimation();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        applyEnterAnimation();
    }

    @Override
    public void finish() {
        // Hides the keyboard of the focused view before the window goes away.
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        super.finish();
        if (shouldAnimateOnFinish()) {
            applyExitAnimation();
        }
    }

    /**
     * Subclasses return false here to close without the exit transition.
     */
    protected boolean shouldAnimateOnFinish() { return true; }

    private void applyEnterAnimation() {
        StyleUtils.overridePageTransition(this, EnterDirection.RIGHT2LEFT, true);
    }

    private void applyExitAnimation() {
        StyleUtils.overridePageTransition(this, EnterDirection.RIGHT2LEFT, false);
    }

    public void setOnPauseRunnable(Runnable rBlock) {
        onPauseRunnable = rBlock;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (onPauseRunnable != null) {
            // Cleared before it runs, so the callback fires for one pause only and may register a
            // new one for the next pause.
            Runnable block = onPauseRunnable;
            onPauseRunnable = null;
            block.run();
        }
    }

    @Override
    protected void onResume() {
        ensureAppInitialized();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // A back press on a screen that is no longer alive is dropped.
        if (isAlive()) super.onBackPressed();
    }

    /** 显示一个弹出框 */
    public void showAlertDialog(AlertDialogVM viewModel) {
        // One dialog per screen is created lazily and reused; each call replaces its view model
        // before showing it.
        if (alertDialog == null) {
            alertDialog = new AlertDialog(getBaseActivity());
        }

        alertDialog.setViewModel(viewModel);
        alertDialog.show();
    }

    /** 投递到主线程稍后执行。 */
    public void postRunnable(Runnable runnable) {
        ThreadUtils.postToMainThread(runnable);
    }

    /** 取消尚未执行的 {@link #postRunnable(Runnable)}。 */
    public void removeRunnable(Runnable runnable) {
        ThreadUtils.cancelOnMainThread(runnable);
    }

    public void showToast(String text) {
        TopToast.showToast(this, text);
    }

    public void showToastWithDuration(String text, int duration) {
        TopToast.showToastWithDuration(this, text, duration);
    }

}
