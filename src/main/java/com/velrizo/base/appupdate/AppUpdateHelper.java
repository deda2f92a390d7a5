/*
 * Checks a server for a newer app build, offers it in a dialog, downloads the package and starts
 * the system installer. checkUpdate filters requests through static flags, network state and a
 * one-day limit stored in preferences, then requestVersionInfo fetches the version data; when the
 * versionCode is newer it may start a download on Wi-Fi and shows the update dialog once an
 * activity is available. The one updateDialog switches between two view models, the offer
 * (updateDialogVM) and the progress view (progressDialogVM), and the download callbacks only touch
 * the dialog while the progress model is shown. All state is static and shared by every call, and
 * the dialog's dismiss listener is what clears requesting and resets the dialog fields.
 */
package com.velrizo.base.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.network.NetworkChangedBroadcastReceiver;
import com.velrizo.base.network.NetworkChangedListener;
import com.velrizo.base.opensourcemodified.com.zhy.okhttputils.ZXFileCallback;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.FileUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 自动检查升级
 */
public class AppUpdateHelper {
    private static final String TAG = "AppUpdateHelper";

    /**
     * One dialog holds both the offer and the progress view; it is created on the first offer and
     * set back to null by resetDialogState when dismissed.
     */
    private static AlertDialog updateDialog;
    private static AlertDialogVM updateDialogVM;
    /**
     * isUpdateDialogShowing compares the dialog's current model with this one by identity, so the
     * same instance must be the one passed to setViewModel.
     */
    private static AlertDialogVM progressDialogVM;
    private static DownloadingProgressView progressView;

    /**
     * True from the start of downloadApk until onError or onResponse; it blocks a second download
     * and makes "install now" show progress instead of installing a file that is still being
     * written.
     */
    private static boolean isDownloading;
    /**
     * Last recorded percentage, 0 to 100; kept so a newly inflated progress view starts from the
     * download's current value.
     */
    private static int progress = 0;
    /**
     * Set once the update dialog is dismissed; from then on only forced checks get past the
     * filters, for as long as the process lives, since it is not persisted.
     */
    private static boolean dismissed;
    private static boolean requesting;

    private static int requestCount;

    /**
     * Each connectivity change starts a non-forced check; the filters in checkUpdate drop most of
     * them.
     */
    private static final NetworkChangedListener networkListener = new NetworkChangedListener() {
        @Override
        public void onNetworkChanged(Context context, Intent intent) {
            checkUpdate(false);
        }
    };

    /**
     * 强制检查版本更新
     */
    @MainThread
    public static void checkUpdate() {
        checkUpdate(true);
    }

    /**
     * 检查版本更新
     *
     * @param force true-忽略本次会话已关闭更新对话框的状态
     */
    public static void checkUpdate(final boolean force) {
        // requesting stays true from here until onFailure, a null or not-newer response, or
        // dismissal of the dialog, so no second check starts while the dialog is open.
        if (requesting) {
            // 过滤：正在请求中
            return;
        }
        if (!force && dismissed) {
            // 过滤：非强制检查，且本次会话已关闭过更新对话框
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            // 过滤：当前无网络
            return;
        }

        // -1 means no request was ever recorded. Forced checks are limited too: a check 20 hours
        // after the stored time returns here, one after 25 hours goes on.
        long lastRequestTime = getLastRequestTime();
        long now = System.currentTimeMillis();
        if (lastRequestTime != -1 && now - lastRequestTime < UnitUtils.daysToMillis(1)) {
            // 过滤：距上一次请求间隔短于1天
            AppDebugLog.reportCrash("checkUpdate() blocked by lastRequestTime, " +
                    " with: lastRequestTime = [" + lastRequestTime + "], now = [" + now + "]");
            return;
        }

        // The time is saved before the request is sent, so a failed request still counts toward
        // the one-day limit.
        saveLastRequestTime(now);
        requesting = true;
        AppDebugLog.reportCrash("checkUpdate() called with: force = [" + force +
                "], sRequestCount = [" + ++requestCount + "]");

        requestVersionInfo(new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                AppDebugLog.reportCrash("onSuccess() called with: response = [" + response + "]");

                if (response == null) {
                    CrashUtils.logException(new IllegalArgumentException("HttpCallback " +
                            "response Json is null, with responseString =[" + mResponseString + "]"));
                    // Clearing the flag lets a later check run; the saved request time still holds
                    // it back for a day.
                    requesting = false;
                    return;
                }

                // The opt calls yield 0 or an empty string for missing keys, so a response without
                // versionCode is never treated as newer.
                final int versionCode = response.optInt("versionCode");
                final String versionName = response.optString("versionName");
                final String fileSize = response.optString("fileSize");
                final String time = response.optString("time");
                final String updateDesc = response.optString("updateDesc");
                final String md5 = response.optString("md5");
                final String url = response.optString("url");

                if (!isNewerVersion(versionCode)) {
                    AppDebugLog.reportCrash("CheckUpdate onSuccess() called: " +
                            "Server version(" + versionCode + ") is not later than" +
                            " current version(62).");
                    requesting = false;
                    return;
                }

                // On Wi-Fi the package is fetched right away unless a file with a matching md5
                // already exists; on other networks nothing downloads until the user taps "install
                // now".
                if (NetworkUtils.isWifiConnected(ApplicationUtils.getAppContext()) &&
                        !isApkReady(url, md5)) {
                    // 如果是WiFi环境且未下载新版安装包则自动下载
                    downloadApk(url, md5);
                }

                // The dialog needs an Activity, so building it waits for runWhenActivityReady; the
                // download above may already be running by then.
                ApplicationUtils.getZXApplication().runWhenActivityReady(new ZXApplication.ActivityNeededRunnable() {
                    @Override
                    public void onActivityReady(Activity activity) {
                        StringBuffer sb = new StringBuffer()
                                .append("版本：").append(versionName).append("\n")
                                .append("大小：").append(fileSize).append("\n")
                                .append("时间：").append(time).append("\n")
                                .append(updateDesc);

                        // The dialog and its dismiss listener are made once and reused by later
                        // checks until the listener's resetDialogState sets the field to null.
                        if (updateDialog == null) {
                            updateDialog = new AlertDialog(activity);
                            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    resetDialogState();
                                    dismissed = true;
                                    requesting = false;
                                }
                            });
                        }

                        // Not cancelable and not closed by outside touches, so only the buttons
                        // end the dialog and the dismiss listener runs through them.
                        updateDialogVM = new AlertDialogVM()
                                .setCancelable(false)
                                .setTitle("发现新版本")
                                .setCanceledOnTouchOutside(false)
                                .setMessage(sb);
                        AlertDialogVM.AlertDialogButtonVM btnVM1 = new AlertDialogVM.AlertDialogButtonVM("稍后安装", new AlertDialog.OnBtnClickWithInputListener() {
                            @Override
                            public void onClick(AlertDialog dialog, String input) {
                                updateDialog.dismiss();
                            }
                        });
                        btnVM1.setDismissOnClick(true);
                        updateDialogVM.setNegativeButton(btnVM1);
                        AlertDialogVM.AlertDialogButtonVM btnVM2 = new AlertDialogVM.AlertDialogButtonVM("立刻安装", new AlertDialog.OnBtnClickWithInputListener() {
                            @Override
                            public void onClick(AlertDialog dialog, String input) {
                                // Three cases: a verified file and no running download installs at
                                // once; no network shows the failure toast; otherwise the same
                                // dialog switches to the progress view and starts or joins the
                                // download.
                                if (!isDownloading && isApkReady(url, md5)) {
                                    installApk(new File(getApkPath(url)));
                                    updateDialog.dismiss();
                                } else if (!NetworkUtils.isNetworkConnected()) {
                                    showDownloadFailedToast();
                                    updateDialog.dismiss();
                                } else {
                                    showDownloadDialog(url, md5);
                                }
                            }
                        });
                        // Kept open on click so the dialog can switch to the progress view instead
                        // of closing.
                        btnVM2.setDismissOnClick(false);
                        updateDialogVM.setPositiveButton(btnVM2);

                        updateDialog.setViewModel(updateDialogVM);
                        updateDialog.show();
                    }
                });
            }

            @Override
            public void onFailure(HttpRequestError error) {
                // Only the flag is cleared; the saved request time still blocks a retry for a day.
                requesting = false;

            }
        });
    }

    /**
     * Returns -1 when no check has been recorded yet.
     */
    public static long getLastRequestTime() {
        return SharedPreferencesManager.getDefaultPreferences().getLong("last_request_app_update_time", -1L);
    }

    private static void saveLastRequestTime(long now) {
        SharedPreferencesManager.getDefaultPreferences().putLong("last_request_app_update_time", now);
    }

    /**
     * verifyMd5 deletes a file whose hash does not match, so this check also removes a partial or
     * stale download.
     */
    private static boolean isApkReady(String url, String md5) {
        File apkFile = new File(getApkPath(url));
        return apkFile.exists() && verifyMd5(apkFile, md5);
    }

    /**
     * View models and isDownloading are left as they are, so a download started before dismissal
     * keeps running.
     */
    private static void resetDialogState() {
        updateDialog = null;
        progressView = null;
        progress = 0;
    }

    /**
     * The "cancel update" button only returns the dialog to the offer view through
     * dismissUpdateDialog; nothing here stops the HTTP request.
     */
    private static void showDownloadDialog(String url, String md5) {
        progressDialogVM = new AlertDialogVM()
                .setCancelable(false)
                .setTitle("示例应用正在更新")
                .setCanceledOnTouchOutside(false)
                .setPositiveButtonText("取消更新", new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dialog, String input) {
                        dismissUpdateDialog();
                    }
                });

        // Inflated once per dialog, into its activity, and seeded with the stored progress so
        // reopening mid-download shows the current percent.
        if (progressView == null) {
            progressView = new DownloadingProgressView().inflateView(updateDialog.getActivity(), null);
        }
        progressView.setProgress(progress);

        progressDialogVM.setCustomView(progressView.getView());
        updateDialog.setViewModel(progressDialogVM);
        updateDialog.show();

        // If a download is already running this returns at once and the progress view simply
        // follows it.
        downloadApk(url, md5);
    }

    /**
     * Puts the offer model back on the dialog rather than closing it whenever updateDialogVM is
     * set.
     */
    public static void dismissUpdateDialog() {
        if (updateDialog != null) {
            if (updateDialogVM != null) {
                updateDialog.setViewModel(updateDialogVM);
            } else {
                // Never reach there
                updateDialog.dismiss();
            }
        }
    }

    private static void updateProgress(int progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    /**
     * Stores the value first so the next inProgress call compares against it, then updates the
     * view if one exists.
     */
    private static void setProgress(int newProgress) {
        progress = newProgress;
        updateProgress(progress);
    }

    private static void downloadApk(String url, final String md5) {
        if (isDownloading) {
            // 已经在下载了，不让。
            return;
        }
        isDownloading = true;
        // Resets the shared progress so the threshold check in inProgress starts from 0.
        setProgress(0);

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new ZXFileCallback(getDownloadDir(), getApkFileName(url)) {
                    @Override
                    public void inProgress(float progressInFloat, long networkSpeed, long total) {
                        // A fraction of 0.374 gives 37. The view changes only when the new value
                        // is more than one point above the stored one: 35 then 37 updates, 35 then
                        // 36 does not.
                        int newProgress = (int) (progressInFloat * 100);
                        if (newProgress - progress > 1) {
                            setProgress(newProgress);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        isDownloading = false;
                        // When the progress view is not on screen, as with a Wi-Fi download in the
                        // background, the error passes without a toast.
                        if (isUpdateDialogShowing()) {
                            dismissUpdateDialog();
                            showDownloadFailedToast();
                        }
                    }

                    @Override
                    public void onResponse(File file) {
                        AppDebugLog.reportCrash("下载成功，filePath = [" + file.getAbsolutePath() + "]");
                        isDownloading = false;
                        // Installs only while the user waits on the progress view and the hash
                        // matches; otherwise the file stays for a later "install now", and a
                        // mismatching file is deleted by verifyMd5.
                        if (isUpdateDialogShowing()) {
                            if (verifyMd5(file, md5)) {
                                installApk(file);
                            }
                            dismissUpdateDialog();
                        }
                    }
                });
    }

    public static void showDownloadFailedToast() {
        ViewUtils.showShortToast("更新安装包下载失败，请检查网络后重试");
    }

    /**
     * True only when the dialog is visible and showing the progress model, not the offer.
     */
    private static boolean isUpdateDialogShowing() {
        return updateDialog != null && updateDialog.isShowing() && updateDialog.getViewModel() == progressDialogVM;
    }

    private static String getDownloadDir() {
        return ApplicationUtils.getUpdatePath();
    }

    @NonNull
    private static String getApkFileName(String url) {
        // Hashing the URL gives each URL one fixed file name, so a new package URL never reuses an
        // older file.
        return StringUtils.md5(url) + ".apk";
    }

    private static String getApkPath(String url) {
        return getDownloadDir() + File.separator + getApkFileName(url);
    }

    private static boolean isNewerVersion(int versionCode) {
        // 62 为当前版本号
        return versionCode > 62;
    }

    /**
     * Returns false for a missing file; on a mismatch the file is deleted and the error recorded,
     * so the next isApkReady check leads to a fresh download.
     */
    private static boolean verifyMd5(File file, String md5) {
        if (file == null || !file.exists()) {
            return false;
        }
        String fileMd5 = FileUtils.getFileMd5(file);
        if (fileMd5.equals(md5)) {
            return true;
        }

        FileUtils.deleteFile(file);
        CrashUtils.recordException(new IllegalArgumentException("md5 check failed: " +
                "file Md5 = [" + fileMd5 + "], while server Md5 = [" + md5 + "]"));
        return false;
    }


    public static void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationUtils.getAppContext().startActivity(intent);
    }

    private static void requestVersionInfo(final HttpCallback callback) {
        // Sends device model, SDK level and the app's version code and name; userName is added
        // only when the account name is not null.
        GetBuilder builder = OkHttpUtils.get().url(
                Configuration.getInstance().getApiUrl() + "/android/version")
                .addParams("model", Build.MODEL)
                .addParams("Android_OS", Build.VERSION.SDK_INT + "")
                .addParams("zx_version_code", "62")
                .addParams("zx_version_name", "2.8.3");

        String name = AccountManager.getName(ApplicationUtils.getAppContext());
        if (name != null) {
            builder.addParams("userName", name);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onResponse(String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    // Turns each two-character backslash-n sequence in the raw text into a real
                    // newline, so line breaks in updateDesc show up in the dialog.
                    responseString = responseString.replace("\\n", "\n");
                }
                if (callback != null) {
                    callback.onSuccess(responseString);
                }
            }
        });
    }

    public static void registerNetworkListener() {
        // Removing first keeps the listener registered once even when this is called repeatedly.
        NetworkChangedBroadcastReceiver.removeListener(networkListener);
        NetworkChangedBroadcastReceiver.addListener(networkListener);
    }

    /**
     * Holds the inflated progress layout; setProgress writes the same number to the bar and to
     * both percent labels.
     */
    private static class DownloadingProgressView {
        private ProgressBar progressBar;
        private TextView percentText;
        private TextView percentText2;
        private View rootView;

        public DownloadingProgressView inflateView(Context context, ViewGroup parent) {
            // The parent argument is not used; the layout is inflated without a root and attached
            // later as the dialog's custom view.
            rootView = LayoutInflater.from(context)
                    .inflate(R.layout.widget_progress_bar_app_update, null);
            bindViews();
            return this;
        }

        private void bindViews() {
            progressBar = (ProgressBar) rootView.findViewById(R.id.pb_downloading);
            percentText = (TextView) rootView.findViewById(R.id.tv_progress_percent);
            percentText2 = (TextView) rootView.findViewById(R.id.tv_progress_percent_2);
        }

        public View getView() {
            return rootView;
        }

        public void setProgress(int newProgress) {
            progressBar.setProgress(newProgress);
            ViewUtils.setTextIfChanged(percentText, newProgress + "");
            ViewUtils.setTextIfChanged(percentText2, newProgress + "");
        }

    }
}
