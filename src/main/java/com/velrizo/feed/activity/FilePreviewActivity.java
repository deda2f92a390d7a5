/*
 * Screen that downloads a remote file into the app cache and then offers to open it with another
 * app. open() checks the URL, adds an http prefix and passes the name and URL as extras. initData
 * then picks DOWNLOADED if the cached file exists, or DOWNLOADING otherwise. Entering DOWNLOADING
 * starts an OkHttp request. Its callback holds the activity only weakly and posts progress to the
 * bar, switches to INTERRUPTED on error, and on success renames the file into place and switches
 * to DOWNLOADED once the bar animation completes. The running call is kept in a field so that
 * onDestroy, or a progress update on a dead activity, can cancel it.
 */
package com.velrizo.feed.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.opensourcemodified.com.zhy.okhttputils.ZXFileCallback;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.FileUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AnimProgressBar;
import com.velrizo.base.widget.BaseWebView;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.Call;

public class FilePreviewActivity extends BaseActivity {

    private static final String KEY_FILE_URL = "key_file_url";
    private static final String KEY_FILE_NAME = "key_file_name";
    private TopBar topBar;
    private View iconView;
    private TextView fileNameView;
    private View   downloadingContainer;
    private TextView progressText;
    private AnimProgressBar progressBar;
    private TextView actionButton;
    /**
     * Stays null until the first setViewMode call. Because setViewMode ignores a repeated mode, a
     * download starts only on a real transition into DOWNLOADING.
     */
    private ViewMode viewMode;
    private String fileUrl;
    public String fileName;
    /**
     * Download progress as a whole percent, set to -1 after a failed download.
     */
    private int    progress;
    /**
     * The running download. It is set to null on success, on error and after cancellation, so a
     * non-null value means a request may still be in flight.
     */
    public RequestCall call;
    private View progressContainer;

    /**
     * An invalid URL shows an alert dialog and no screen is started.
     */
    public static void open(Activity thisThis, String fileName, String fileUrl) {
        boolean validUrl = isValidUrl(thisThis, fileUrl);
        if (!validUrl) {
            return;
        }

        String addHttpPrefix = BaseWebView.addHttpPrefix(fileUrl);
        Intent intent = new Intent(thisThis, FilePreviewActivity.class);
        intent.putExtra(KEY_FILE_NAME, fileName);
        intent.putExtra(KEY_FILE_URL, addHttpPrefix);
        thisThis.startActivity(intent);
    }

    private static boolean isValidUrl(Activity thisThis, String fileUrl) {
        boolean validUrl = StringUtils.isWebUrl(fileUrl);
        if (!validUrl) {
            InformAlertDialog.show(thisThis, "文件地址不合法");
        }
        return validUrl;
    }

    /**
     * Builds the path cacheDir/<sanitised URL>/<name>, where only the last path segment of the
     * name is kept. For example, "docs/a.pdf" becomes "a.pdf". A name that reduces to "", "." or
     * ".." goes through StringUtils.sanitize instead.
     */
    private static String buildFilePath(String fileUrl, String fileName) {
        String parentPath = getDownloadDir(fileUrl);
        return parentPath + File.separator + normalizeName(fileName);
    }

    @NonNull
    private static String normalizeName(String fileName) {
        if (fileName == null) {
            return fileName;
        }
        String name = new File(fileName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return sanitizeName(fileName);
        }
        return name;
    }

    @NonNull
    private static String sanitizeName(String fileName) {
        return StringUtils.sanitize(fileName);
    }

    /**
     * Each URL gets its own cache subdirectory, so files with the same name from different URLs
     * are stored apart.
     */
    private static String getDownloadDir(String fileUrl) {
        return ApplicationUtils.getCacheDirPath() + File.separator + StringUtils.sanitize(fileUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        bindViews();
        setupClickListeners();
        setupViews();
        initData();
    }

    private void initData() {
        fileName = getIntent().getStringExtra(KEY_FILE_NAME);
        fileUrl = getIntent().getStringExtra(KEY_FILE_URL);

        iconView.setBackgroundResource(FileUtils.getFileIconResId(fileName));
        ViewUtils.setTextIfChanged(fileNameView, fileName);
        updateDownloadState(fileUrl, fileName);
    }

    private void updateDownloadState(String fileUrl, String fileName) {
        // A file already at the cache path counts as downloaded, and no request is made.
        boolean hasFile = fileExists(fileUrl, fileName);
        setViewMode(hasFile ? ViewMode.DOWNLOADED : ViewMode.DOWNLOADING);
    }

    /**
     * A mode equal to the current one returns early. DOWNLOADING hides the button, resets the bar
     * to 0, shows the downloading text and starts the request. INTERRUPTED and DOWNLOADED hide the
     * progress area and show the button with a retry or open label.
     */
    public void setViewMode(ViewMode viewMode) {
        if (viewMode != this.viewMode) {
            this.viewMode = viewMode;
        } else {
            return;
        }

        AppDebugLog.logDebug("change mode:" + viewMode.toString());
        switch (viewMode) {
            case DOWNLOADING:
                ViewUtils.setVisibilityIfChanged(actionButton, View.GONE);
                ViewUtils.setVisibilityIfChanged(downloadingContainer, View.VISIBLE);
                setDownloadProgress(0);
                showDownloadingText();
                startDownload();
                break;
            case INTERRUPTED:
                ViewUtils.setVisibilityIfChanged(downloadingContainer, View.GONE);
                ViewUtils.setVisibilityIfChanged(actionButton, View.VISIBLE);
                ViewUtils.setTextIfChanged(actionButton, "重新下载");
                break;
            case DOWNLOADED:
                ViewUtils.setVisibilityIfChanged(downloadingContainer, View.GONE);
                ViewUtils.setVisibilityIfChanged(actionButton, View.VISIBLE);
                ViewUtils.setTextIfChanged(actionButton, "用其他应用打开");
                break;
        }
    }

    public void setDownloadProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * The URL is checked again because it comes from intent extras. A bad URL leads to INTERRUPTED
     * and no request. The callback writes into the URL's cache directory, and onResponse later
     * moves the file to the path that fileExists checks.
     */
    private void startDownload() {
        //源文件地址
        String fileUrl = this.fileUrl;
        boolean validUrl = isValidUrl(this, fileUrl);
        if (!validUrl) {
            setViewMode(ViewMode.INTERRUPTED);
            return;
        }
        call = OkHttpUtils.get().url(fileUrl).build();
        MyZXFileCallback callback = new MyZXFileCallback(getDownloadDir(fileUrl), sanitizeName(fileName), new WeakReference<>(this));
        call.execute(callback);
    }

    /**
     * progress is a fraction from 0 to 1. For example, 0.375 is stored as 37 and also passed on
     * unchanged to the bar.
     */
    public void updateProgress(float progress) {
        this.progress = (int) (100 * progress);
        updateProgressBar(progress);
    }

    /**
     * If the activity is no longer alive, the download is cancelled here. A width below 1 means
     * the bar has not been laid out yet, and the minimum calculation below divides by that width.
     */
    private void updateProgressBar(float progress) {
        if (!isAlive()) {
            if (call != null) {
                call.cancel();
                call = null;
            }
            return;
        }

        if (progressBar.getWidth() < 1) {
            return;
        }
        int max = progressBar.getMax();
        int calcProgress = (int) (max * progress * 1.0f);
        // 进度条至少显示5dp的宽度
        int defaultProgress = max * UnitUtils.dipToPx(5.0) / (progressBar.getWidth() * 1);
        calcProgress = Math.max(calcProgress, defaultProgress);

        setDownloadProgress(calcProgress);
    }

    private void showDownloadingText() {
        ViewUtils.setTextIfChanged(progressText, "正在下载...");
    }

    /**
     * Called on every posted progress update and replaces the bar's listener each time, with the
     * total size formatted once per listener. onProgress receives a percent. For example, a total
     * of 2,000,000 bytes at 25 shows 500,000 bytes over the total.
     */
    private void handleDownloadingText(final long total) {
        progressBar.setOnProgressListener(new AnimProgressBar.OnProgressListener() {
            final String body = StringUtils.formatFileSize(total);

            @Override
            public void onProgress(int progress) {
                AppDebugLog.logDebug("handleDownloadingText() onProgress() called with: progress = [" + progress + "], total = [" + total + "]");
                String mid = StringUtils.formatFileSize((long) (total * progress / 100f));
                ViewUtils.setTextIfChanged(progressText, String.format("正在下载...(%s/%s)", mid, body));
            }
        });
    }

    private boolean fileExists(String fileUrl, String fileName) {
        String filePath = buildFilePath(fileUrl, fileName);
        File file = new File(filePath);
        return file.exists();
    }

    private boolean isDownloadable(String fileUrl, String fileName) {
        return true;
    }  //能否下载

    private void setupViews() {
        setupTopBar();
        setupButtonStyle();
        progressContainer.setScrollX(ScreenUtils.getScreenWidth());
    }

    private void setupButtonStyle() {
        int color = ResUtils.getColor(R.color.bg_btn_blue);
        actionButton.setBackgroundDrawable(ViewUtils.wrapWithRipple(ViewUtils.createRoundedRect(color, UnitUtils.dipToPx(3.0))));
    }

    private void setupTopBar() {
        TopBarViewModel vm = TopBarViewModel.Factory.create(R.drawable.icon_back_gray,
                "文件预览",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, null);
        topBar.bindViewModel(vm);
    }

    /**
     * A click in DOWNLOADING only records an exception, because setViewMode hides the button in
     * that mode. INTERRUPTED retries the download, and DOWNLOADED opens the file at its cache
     * path.
     */
    private void setupClickListeners() {
        ViewUtils.setClickListenerOrClear(actionButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode == null) {
                    return;
                }
                switch (viewMode) {
                    case DOWNLOADING:
                        CrashUtils.recordException(new IllegalArgumentException());
                        break;
                    case INTERRUPTED:
                        setViewMode(ViewMode.DOWNLOADING);
                        break;
                    default:
                        ViewUtils.openFile(FilePreviewActivity.this, buildFilePath(fileUrl, fileName));
                }
            }
        });
    }

    private void bindViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        iconView = findViewById(R.id.v_icon_file_type);
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        downloadingContainer = findViewById(R.id.ll_container_downloading);
        progressText = (TextView) findViewById(R.id.tv_download_progress);
        progressBar = (AnimProgressBar) findViewById(R.id.pb_file_downloading);
        progressContainer = findViewById(R.id.fl_custom_progress_bar);
        actionButton = (TextView) findViewById(R.id.tv_open_or_redownload_btn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further callbacks for a screen that is going away.
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    private enum ViewMode {
        DOWNLOADING,
        DOWNLOADED,
        INTERRUPTED;
    }

    /**
     * Static and holding a WeakReference, so a pending download does not keep a finished activity
     * reachable. getActivity returns null once the activity has been collected.
     */
    private static class MyZXFileCallback extends ZXFileCallback {
        private WeakReference<FilePreviewActivity> activityRef;

        private FilePreviewActivity getActivity() {
            return activityRef != null && activityRef.get() != null ? activityRef.get() : null;
        }

        public MyZXFileCallback(String destFileDir, String destFileName, WeakReference<FilePreviewActivity> activityRef) {
            super(destFileDir, destFileName);
            this.activityRef = activityRef;
        }

        /**
         * The previously posted runnable is removed before a new one is posted, so at most one
         * progress update waits in the queue and it always carries the latest values.
         */
        @Override
        public void inProgress(final float progress, long downloaded, final long total) {
            AppDebugLog.logDebug("inProgress() called with: progress = [" + progress + "], downloaded = [" + downloaded + "], total = [" + total + "]");
            final FilePreviewActivity activity = getActivity();
            if (activity != null) {
                activity.removeRunnable(pendingUpdate);
                pendingUpdate = new Runnable() {
                    @Override
                    public void run() {
                        activity.handleDownloadingText(total);
                        activity.updateProgress(progress);
                    }
                };
                activity.postRunnable(pendingUpdate);
            }
        }

        /**
         * The last runnable posted by inProgress, kept so the next update can remove it.
         */
        public Runnable pendingUpdate;

        /**
         * Does nothing if the activity is gone or no longer alive. Otherwise it shows the retry
         * state, marks progress as -1, drops the call, shows a toast and records the exception.
         * onResponse also calls it when the rename fails.
         */
        @Override
        public void onError(Call call, Exception e) {
            AppDebugLog.logDebug("onError() called with: call = [" + call + "], e = [" + e + "]");
            if (CrashUtils.isDebug()) {
                Throwable throwable = new IllegalArgumentException();
                CrashUtils.logMessage(throwable.getLocalizedMessage());
            }

            FilePreviewActivity activity = getActivity();
            if (activity != null) {
                if (!activity.isAlive()) {
                    return;
                }
                activity.setViewMode(ViewMode.INTERRUPTED);
                activity.progress = -1;
                activity.call = null;
                ViewUtils.showShortToast("下载失败，请检查网络后重试");
                CrashUtils.recordException(e);
            }
        }

        /**
         * The file arrives under its sanitised name and is renamed to buildFilePath, so that
         * fileExists finds it on the next visit. If the rename fails, the error path runs instead
         * of the success path.
         */
        @Override
        public void onResponse(File file) {
            AppDebugLog.logDebug("onResponse() called with: file = [" + file + "]");
            FilePreviewActivity activity = getActivity();
            if (activity != null) {
                activity.call = null;
                File file1 = new File(buildFilePath(activity.fileUrl, activity.fileName));
                boolean b = file.renameTo(file1);
                if (b) {
                    notifyDownloadComplete(activity);
                } else {
                    onError(null, new IllegalArgumentException("file move failed!"));
                }
            }
        }
    }

    /**
     * The switch to DOWNLOADED and the success toast are handed to runWhenComplete, so they happen
     * only once the progress bar reports completion rather than right away.
     */
    public static void notifyDownloadComplete(final FilePreviewActivity activity) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                activity.setViewMode(ViewMode.DOWNLOADED);
                ViewUtils.showShortToast("下载成功");
            }
        };
        AppDebugLog.logDebug("changeViewModeOnResponse() called with: isMax() = [" + activity.progressBar.isProgressComplete() + "]");
        activity.progressBar.runWhenComplete(runnable);
    }
}
