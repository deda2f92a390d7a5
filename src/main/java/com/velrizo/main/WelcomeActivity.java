/*
 * Splash screen shown on app start: it draws a full-screen splash image, initializes the database
 * in a background DBAsyncTask, and then opens MainActivity once the work is done and a minimum
 * display time has passed. onCreate picks the path. When the app was not started from the launcher
 * and the database copy succeeded, it skips the splash and jumps straight away if the app is
 * already initialized. jumpRunnable is the only place this activity starts MainActivity and
 * finishes itself.
 */
package com.velrizo.main;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.calendar.utils.DBAsyncTask;

/**
 * 打开应用时，显示在前面的Activity
 */

public class WelcomeActivity extends BaseActivity {

    /**
     * Minimum time in milliseconds, counted from the start of the database task, before
     * MainActivity is opened.
     */
    private static final long SPLASH_DURATION = 2000;

    /**
     * Set when the database task starts and read both on the background thread and in
     * onPostExecute to measure elapsed time.
     */
    private long startTime;

    public WelcomeActivity() {
    }

    /**
     * True only for an ACTION_MAIN intent; any other action, or none, counts as a launch from
     * elsewhere.
     */
    public boolean isLaunchedFromLauncher() {
        Intent intent = getIntent();
        String action = intent.getAction();
        return Intent.ACTION_MAIN.equals(action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash and database task are skipped only when both conditions hold; a launcher
        // start, or a failed database copy, always takes the full path below.
        if (!isLaunchedFromLauncher() && ApplicationUtils.getZXApplication().isDBCopySuccess()) {
            boolean isAppInitialized = ApplicationUtils.getZXApplication().isInitialized();

            // In this branch only a record is written; no splash is shown and no database task is
            // started.
            if (!isAppInitialized) {
                AppDebugLog.logRecord("WelcomeActivity, this = [" + WelcomeActivity.this + "] : 2");
            } else {
                //如果当前应用已经初始化正常, 则可以直接跳转到主页.
                jumpRunnable.run();
                AppDebugLog.logRecord("WelcomeActivity, this = [" + WelcomeActivity.this + "] : 3");
            }
        } else {
            //正常初始化流程:
            showSplashImage();
            startDatabaseUpgrade();

            AppDebugLog.logRecord("WelcomeActivity, this = [" + WelcomeActivity.this + "] : 1");
        }
    }

    // 显示启动页图片
    private void showSplashImage() {
        ImageView imageView = new AppCompatImageView(this);
        Drawable drawable = ResUtils.getDrawable(getSplashImageRes());
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        int[] screenSize = ScreenUtils.getScreenSize();

        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1] - ScreenUtils.getStatusBarHeight();

        // Compares aspect ratios by cross-multiplying to avoid division: a true result means the
        // image is relatively wider than the screen area, so CENTER_CROP trims its sides.
        if (drawableWidth * screenHeight > screenWidth * drawableHeight) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // Equal or taller images go here. For example, a 720x1440 drawable on a 1080x1920 area
            // gives 720*1920 = 1382400, which is not greater than 1080*1440 = 1555200, so the
            // matrix path is used.
            fitImageMatrix(imageView, screenWidth, screenHeight, drawableWidth, drawableHeight);
        }

        imageView.setImageDrawable(drawable);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(imageView, layoutParams);
    }

    private static int getSplashImageRes() {
        int resId;
        // The switch is on the constant 0, so it always selects the default splash drawable.
        switch (0) {
            case 1:
                resId = R.drawable.splash_yyb;
                break;

            default:
                resId = R.drawable.splash;
                break;

        }
        return resId;
    }

    private void startDatabaseUpgrade() {
        // Uses elapsedRealtime, which is unaffected by wall-clock changes, so the delay arithmetic
        // below cannot go negative from a clock adjustment.
        startTime = SystemClock.elapsedRealtime();

        DBAsyncTask<Object, Object, Object> startupTask = new DBAsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                AppDebugLog.logRecord("WelcomeActivity, this = [" + WelcomeActivity.this + "] : doInBackground() called start");
                // The database work runs off the main thread; onPostExecute runs on the main
                // thread only after it returns.
                ApplicationUtils.getZXApplication().initDatabase();
                long t = SystemClock.elapsedRealtime() - startTime;
                AppDebugLog.logRecord("WelcomeActivity, this = [" + WelcomeActivity.this + "] :doInBackground() called end, with: cost time = [" + t + "]");
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                MobclickAgent.onResume(WelcomeActivity.this);

                // 这个延时保证是够SPLASH_DURATION
                long t = SystemClock.elapsedRealtime() - startTime;
                // Tops the wait up to SPLASH_DURATION: if initialization took 500 ms, delayMs is
                // 1500; if it took 2500 ms, delayMs is -500 and the jump happens at once. A delay
                // of exactly 0 is still posted rather than run inline.
                long delayMs = getSplashDuration() - t;
                if (delayMs < 0) {
                    jumpRunnable.run();
                } else {
                    ThreadUtils.postToMainThreadDelayed(jumpRunnable, delayMs);
                }
            }


        };

        startupTask.execute();

        showCentralProgressDelayed("正在为您升级数据库", 8000);
    }


    public Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent;
            // Decided at run time from the current intent, not when the runnable was created.
            if (isLaunchedFromLauncher()) {
                //正常启动 和普通进入一样开始执行MainActivity..
                AppDebugLog.logRecord("WelcomeActivity, this = [" + WelcomeActivity.this + "] : WelcomeActivity is from main!");
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                //getIntent()是刚被开启的Activity的Intent.
                AppDebugLog.logRecord("WelcomeActivity, this = [" + WelcomeActivity.this + "] : WelcomeActivity is from other place!");
                // A copy of the incoming intent keeps its action, data and extras, so MainActivity
                // receives what was sent here; CLEAR_TOP is applied in both branches.
                intent = new Intent(getIntent());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            intent.setClass(WelcomeActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            // Follows startActivity and finish so the fade transition replaces the default one.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    };

    private void fitImageMatrix(ImageView imageView, int screenWidth, int screenHeight, int drawableWidth, int drawableHeight) {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix(imageView.getMatrix());

        float dstWidth = screenWidth;
        // Scales the image to the full screen width and keeps its ratio. For a 720x1440 drawable
        // on a 1080x1920 area, dstHeight is 2160, so dstTop is -240: the image is bottom-aligned
        // and its top 240 px fall off screen.
        float dstHeight = 1f * screenWidth * drawableHeight / drawableWidth;
        float dstTop = screenHeight - dstHeight;
        float dstLeft = 0;
        float dstRight = dstLeft + dstWidth;
        float dstBottom = screenHeight;

        RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF dst = new RectF(dstLeft, dstTop, dstRight, dstBottom);
        // FILL maps src exactly onto dst; since dst already has the drawable's aspect ratio, the
        // image is not distorted.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        imageView.setImageMatrix(matrix);
    }

    @Override
    protected boolean isAppReady() {
        // Overrides the BaseActivity hook with the application's initialized flag.
        return ApplicationUtils.getZXApplication().isInitialized();
    }

    private static long getSplashDuration() {
        return SPLASH_DURATION;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppDebugLog.logRecord("WelcomeActivity, this = [" + WelcomeActivity.this + "] : onResume() called.");

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppDebugLog.logRecord("WelcomeActivity, this = [" + this + "] : onResume() called.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppDebugLog.logRecord("WelcomeActivity, this = [" + this + "] : onDestroy() called.");
    }
}
