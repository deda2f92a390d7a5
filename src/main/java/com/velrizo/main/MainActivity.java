/*
 * Hosts the app's two bottom tabs, a calendar view and a message list, and ties login state, voice
 * input, clipboard parsing, notification jumps and location upkeep to them. onCreate finds the
 * views, wires the voice button, registers the login, logout and download receivers, opens the tab
 * named in the launch intent, runs the logged-in setup and may open an event detail from a
 * notification. Each window focus gain may show the calendar-view or voice tutorial, then checks
 * the clipboard, parsing new text in the background and offering a found event in a banner. Voice
 * and clipboard results both go to the calendar view model's event editor. The instance field and
 * the messages view model feed the unread badge through syncFrom and onUiRefresh.
 */
package com.velrizo.main;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.crashlytics.android.Crashlytics;
import com.youzan.sdk.YouzanSDK;
import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.contact.LocalContactHelper;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.lbs.model.AMapModel;
import com.velrizo.base.lbs.model.LocationCacheModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.notification.AppNotificationManager;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ClipboardUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.MapUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.voice.VoiceProcessListenerAdapter;
import com.velrizo.base.voice.model.RecognizeAndNlpResult;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.calendar.CalendarFragment;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.calendar.vm.CalendarFragmentViewModel;
import com.velrizo.calendar.vm.CalendarTitleViewModel;
import com.velrizo.contact.ContactManager;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.log.LogManager;
import com.velrizo.main.bean.RecognizeResult;
import com.velrizo.main.view.VoiceInputNewViewInMain;
import com.velrizo.main.widget.CalendarViewModeBtnTutorialDialog;
import com.velrizo.main.widget.VoiceBtnInMainTutorialDialog;
import com.velrizo.message.fragment.MessagesFragment;
import com.velrizo.message.vm.MessagesFragmentViewModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.moment.CacheUtils;
import com.velrizo.nlp.DefaultTimeProvider;
import com.velrizo.nlp.NaturalLanguageProcessor;
import com.velrizo.nlp.NaturalLanguageProcessorCallback;
import com.velrizo.push.PushService;
import com.velrizo.setting.activity.LoginAndRegisterActivity;
import com.velrizo.setting.widget.PasteDialog;
import com.velrizo.sync.SyncCallback;
import com.velrizo.sync.SyncManager;
import com.velrizo.systembar.SystemBarTintManager;
import com.velrizo.weather.WeatherManager;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, IActivity, IViewModel {
    public static final String LOG_TAG = "xs[Main activity]";

    /**
     * Read in onCreate: PAGE_MESSAGE opens the message tab; any other value, including a missing
     * extra (DEFAULT_PAGE_INDEX, 0), opens the calendar tab.
     */
    public static final String EXTRA_FIRST_ENTER_PAGE_INDEX = "first_enter_page_index";

    public static final int PAGE_CALENDAR = 0;
    public static final int PAGE_MESSAGE = 1;

    public static final String EXTRA_FIRST_ENTER_MESSAGE_PAGE_INDEX = "first_enter_message_page_index";

    /**
     * Tag under which selectTab adds the messages fragment to the fragment manager.
     */
    public static final String MESSAGE_FRAGMENT_TAG = "message_fragment";
    private FragmentManager fragmentManager;

    public static final int DEFAULT_PAGE_INDEX = 0;

    // 主页面的容器
    RelativeLayout mCalendarTab, mMessageTab, mainContainer;

    // 底部Tab按钮：图标，标题和未读数量
    ImageView mCalendarTabIcon, mMessageTabIcon;
    TextView mCalendarTabTitle, mMessageTabTitle, mUnreadMessageNumber;

    // 当前选中的Tab
    private TabItem mTab;

    // 主页面的Fragment容器
    private ViewGroup mFragmentContainer, mDraggingCanvasContainer;

    private View mClipboardEventContainer, mDismissClipboardButton;

    /**
     * Casts the given UI to MainActivity, so any other IUI implementation throws
     * ClassCastException here.
     */
    @Override
    public void bindUi(IUI ui) {
        setInstance((MainActivity) ui);
    }

    /**
     * Delegates to syncFrom, which also needs a MainActivity; the cast fails for any other view
     * model.
     */
    @Override
    public void bindViewModel(IViewModel viewModel) {
        syncFrom((MainActivity) viewModel);
    }

    /**
     * Returns whatever setInstance last stored, which is this activity after onCreate runs
     * syncFrom(this).
     */
    @Override
    public IUI getUi() {
        return getInstance();
    }


    /**
     * Window for the double-press exit in onBackPressed: a second press within 2000 ms leaves, a
     * later one shows the toast again.
     */
    public static final int BACK_PRESS_INTERVAL_MS = 2000;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    long lastBackPressTime = 0;

    // 语音输入按钮
    private VoiceInputNewViewInMain voiceInputView;

    /**
     * Which bottom tab is current; selectTab compares against it to skip work when the same tab is
     * chosen again.
     */
    private static enum TabItem {
        Calendar, Message
    }


    /**
     * Set through setInstance; onUiRefresh reads its messagesViewModel to redraw the unread badge.
     */
    private MainActivity instance;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * True while clipboard text is being parsed; it blocks a second parse from starting and is
     * cleared on every outcome of resolveClipboardText.
     */
    private boolean resolvingClipboardEvent;

    private CalendarFragment calendarFragment;
    private MessagesFragment messagesFragment;

    /**
     * Created with the activity because initLayout and initVoiceInput hand it to views before the
     * calendar fragment exists.
     */
    private CalendarFragmentViewModel calendarViewModel = new CalendarFragmentViewModel();
    /**
     * Created with the activity so onResume, onLoggedOut and onDestroy can use it even if the
     * message tab was never opened.
     */
    private MessagesFragmentViewModel messagesViewModel = new MessagesFragmentViewModel();


    /**
     * Handles the local login broadcast: restarts logging and then runs the same setup onCreate
     * runs for an already logged-in user.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "---->loginReceiver");

            resetLog();

            onLoggedIn();
        }
    };

    private void resetLog() {
        LogManager.launch();
    }

    /**
     * Handles the local logout broadcast by tearing down push, caches, notifications and the
     * messages view model state.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoggedOut();
        }
    };

    // 下载APK完成的广播
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // Installs a downloaded package: the id defaults to -1 when the extra is missing, and
        // DownloadManager returns a null Uri for an unknown or failed download, which ends the
        // handler without starting anything.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "-->DOWNLOAD COMPLETE.");

            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri apkUri = downloadManager.getUriForDownloadedFile(downloadId);
            if (apkUri == null) {
                return;
            }

            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the intent may be started from a receiver context; the
            // read grant lets the installer open the download Uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            startActivity(install);
        }
    };

    /**
     * The login and logout receivers go to the LocalBroadcastManager, the download receiver to
     * this context. All three are unregistered in onDestroy.
     */
    private void registerReceivers() {
        // Uses the application context so the manager is not tied to this activity's context.
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        // 注册登录的广播
        IntentFilter loginFilter = new IntentFilter("com.velrizo.action.login");
        localBroadcastManager.registerReceiver(loginReceiver, loginFilter);

        // 注册注销登录的广播
        IntentFilter logoutFilter = new IntentFilter("com.velrizo.action.logout");
        localBroadcastManager.registerReceiver(logoutReceiver, logoutFilter);

        // 注册下载APK的广播
        IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the activity context, not the local manager, because DOWNLOAD_COMPLETE is
        // sent by the system.
        registerReceiver(downloadReceiver, downloadFilter);
    }

    private void findViews() {
        // Must run before initVoiceInput and initLayout, which dereference the views found here.
        fragmentManager = getSupportFragmentManager();

        mainContainer = (RelativeLayout) findViewById(R.id.rl_main_container);
        mFragmentContainer = (ViewGroup) findViewById(R.id.fl_fragment_container);

        // 找出两个图标View对象
        mCalendarTabIcon = (ImageView) findViewById(R.id.tv_main_bottom_tab_calendar_icon);
        mMessageTabIcon = (ImageView) findViewById(R.id.iv_main_bottom_tab_message_icon);

        // 找出两个标题View对象
        mCalendarTabTitle = (TextView) findViewById(R.id.tv_main_bottom_tab_calendar_title);
        mMessageTabTitle = (TextView) findViewById(R.id.tv_main_bottom_tab_message_title);

        // 找出未读消息红色数量View对象
        mUnreadMessageNumber = (TextView) findViewById(R.id.tv_main_unread_message_number);

        // 找出底部Tab容器
        mCalendarTab = (RelativeLayout) findViewById(R.id.rl_main_bottom_tab_calendar);
        mMessageTab = (RelativeLayout) findViewById(R.id.rl_main_bottom_tab_message);

        // 找出语音按钮
        voiceInputView = (VoiceInputNewViewInMain) findViewById(R.id.mic_button_container);

        mClipboardEventContainer = findViewById(R.id.ll_container_clipboard_event_detected);
        mDismissClipboardButton = findViewById(R.id.iv_dismiss_detected_clipboard_event);
        mDraggingCanvasContainer = (ViewGroup) findViewById(R.id.fl_dragging_canvas_container);
    }

    /**
     * Number of upcoming focus gains to ignore; dismissVoiceTutorial adds one so the focus gain
     * after the tutorial closes does not re-run the tutorial and clipboard checks.
     */
    private int skipFocusCount;

    /**
     * Runs the tutorial and clipboard checks on each focus gain, except losses of focus, skipped
     * gains counted by skipFocusCount, and cases where the login screen is due instead.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            return;
        } else if (skipFocusCount > 0) {
            -- skipFocusCount;
            return;
        }

        // When login is required, onResume opens the login screen, so tutorials and clipboard
        // checks wait until the user is logged in.
        if (shouldShowLogin()) {
            return;
        }

        // Posted rather than run inline so the checks happen after the current focus change
        // finishes. The calendar tutorial goes first; if it reports showing, isGuiding makes the
        // voice tutorial and clipboard check return early.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                showCalendarViewTutorialIfNeeded();
                showVoiceTutorialIfNeeded();
                checkClipboardEvent();
            }
        });
    }

    /**
     * Logged-in setup, called from onCreate and from the login broadcast; it returns at once for a
     * logged-out user, so calling it at startup is harmless.
     */
    private void onLoggedIn() {
        if (!AccountManager.isLoggedIn(MainActivity.this)) {
            // 未登录状态
            return;
        }

        // 已经登录

        Log.d(LOG_TAG, "On Login");

        // 同步本地通信录数据
        LocalContactHelper.syncLocalContacts(null);

        // Pairs with stopPushService in onLoggedOut and in onDestroy for a logged-in user.
        PushService.startPushService(this);

        // The title shows a loading state from here until two seconds after the sync reports
        // completion, then switches to LOADED on the main thread.
        calendarViewModel.getTitleViewModel().setLoadingState(CalendarTitleViewModel.LoadingState.LOADING);
        calendarViewModel.getTitleViewModel().release();
        SyncManager.startSync(new SyncCallback() {
            @Override
            public void onCompleted() {
                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        calendarViewModel.getTitleViewModel().setLoadingState(CalendarTitleViewModel.LoadingState.LOADED);
                        calendarViewModel.getTitleViewModel().release();
                    }
                }, 2000L);
            }
        });

        // Crashlytics 跟踪用户信息
        if (CrashUtils.isCrashlyticsEnabled()) {
            // Tags crash reports with the account name and the user id as a string, only when
            // crash reporting is enabled.
            Crashlytics.setUserName(AccountManager.getName(ApplicationUtils.getAppContext()));
            Crashlytics.setUserIdentifier(String.valueOf(AccountManager.getUserId(ApplicationUtils.getAppContext())));
        }
    }

    /**
     * Undoes onLoggedIn's effects: push stops, cached user data and notifications are cleared, and
     * the shop session ends.
     */
    private void onLoggedOut() {
        // 停止推送
        PushService.stopPushService(this);

        // 清除用户信息缓存
        CacheUtils.clearCache();

        AppNotificationManager.cancelAllNotifications(ApplicationUtils.getAppContext());

        // 结束有赞商城
        YouzanSDK.userLogout(ApplicationUtils.getAppContext());

        // 消息未读的数量
        if (messagesViewModel != null ) {

            // setActive is posted to the main thread because this may run from a broadcast on any
            // thread the manager uses; onResume sets it back from login state.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    messagesViewModel.setActive(false);
                }
            });
        }
    }

    /**
     * Order matters: views are found before voice input and layout use them, receivers are
     * registered before a login broadcast could arrive, and the tab is chosen before
     * handleJumpIntent may switch to the message tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViews();
        initVoiceInput();
        initLayout();
        registerReceivers();

        ViewUtils.setClickListenerNoFast(mCalendarTab, this);
        ViewUtils.setClickListenerNoFast(mMessageTab, this);

        // Maps the extra to a tab; for example an extra of 1 (PAGE_MESSAGE) opens messages, while
        // 0, a missing extra or any unknown number opens the calendar.
        TabItem item;
        switch (getIntent().getIntExtra(EXTRA_FIRST_ENTER_PAGE_INDEX, DEFAULT_PAGE_INDEX)) {
            case PAGE_MESSAGE:
                item = TabItem.Message;
                break;
            default:
                item = TabItem.Calendar;
                break;
        }
        selectTab(item);

        // Runs the logged-in setup for a user who was already logged in at launch, since no login
        // broadcast will come for them.
        onLoggedIn();

        // Points instance at this activity and draws the unread badge from the messages view
        // model.
        syncFrom(this);

        // 从通知打开时可能要跳转到详情页
        handleJumpIntent(getIntent());
    }

    /**
     * Shows the voice tutorial once: the preference flag is written by dismissVoiceTutorial, and
     * nothing is shown while another tutorial is up.
     */
    private void showVoiceTutorialIfNeeded() {
        if (isGuiding()) {
            return;
        }

        if (!SharedPreferencesManager.getDefaultPreferences().getBoolean("main_voice_btn_gduided", false)) {
            // 显示语音功能的教程
            showVoiceTutorial();
        }
    }

    /**
     * Built lazily and reused, so showVoiceTutorial and dismissVoiceTutorial add and remove the
     * same listener object on the voice button.
     */
    public VoiceProcessListenerAdapter<RecognizeAndNlpResult> getVoiceListener() {
        if (voiceListener == null) {
            voiceListener = new VoiceProcessListenerAdapter<RecognizeAndNlpResult>() {

                @Override
                public void onStart() {
                    // Starting to speak only hides the tutorial overlay; the done flag is saved
                    // later by dismissVoiceTutorial on result, error or stop.
                    voiceTutorialDialog.dismissTutorial();
                    AppDebugLog.logObjectQuiet((Object) "beforeStart() called with: ");
                }

                @Override
                public void onVolumeChanged(double v) {
                    AppDebugLog.logObjectQuiet((Object) ("onVolumeChanged() called with: volumePercent = [" + v + "]"));
                }

                @Override
                public void onResult(RecognizeAndNlpResult recognizeAndNlpResult) {
                    AppDebugLog.logObjectQuiet((Object) ("onCompletion() called with: data = [" + recognizeAndNlpResult + "]"));
                    dismissVoiceTutorial();
                }

                @Override
                public void onError(String s) {
                    dismissVoiceTutorial();
                    AppDebugLog.logObjectQuiet((Object) ("onError() called with: errorInfo = [" + s + "]"));
                }

                @Override
                public void onEnd() {
                    AppDebugLog.logObjectQuiet((Object) "onDestroy() called with: ");
                }

                @Override
                public void onStop() {
                    dismissVoiceTutorial();
                }

            };
        }
        return voiceListener;
    }

    /**
     * Non-null only while the voice tutorial is set up; dismissVoiceTutorial clears it, and
     * isVoiceGuiding reads it.
     */
    public VoiceBtnInMainTutorialDialog voiceTutorialDialog;

    public VoiceProcessListenerAdapter<RecognizeAndNlpResult> voiceListener;

    /**
     * On the first call it switches the voice button to long-press only and attaches the voice
     * listener, so the first real voice use ends the tutorial.
     */
    private void showVoiceTutorial() {
        // 第一次使用语音功能
        if (voiceTutorialDialog == null) {
            voiceTutorialDialog = new VoiceBtnInMainTutorialDialog(this);
            voiceTutorialDialog.setIconClickListener(findViewById(R.id.iv_bottom_btn_add_event_on_tabs));
            voiceInputView.setOnlyAllowLongPress(true);
            voiceInputView.addVoiceListener(getVoiceListener());
        }
        voiceTutorialDialog.show();
    }

    /**
     * Ends the voice tutorial for good: closes the dialog, restores normal presses on the voice
     * button, detaches the listener and saves the done flag.
     */
    private void dismissVoiceTutorial() {
        if (voiceTutorialDialog != null) {
            voiceTutorialDialog.dismiss();
            voiceTutorialDialog = null;
            // The closed dialog returns focus to the window; skipping that one focus gain stops
            // onWindowFocusChanged from re-running the checks straight away.
            ++ skipFocusCount;
        }

        if (voiceInputView != null) {
            voiceInputView.setOnlyAllowLongPress(false);
            if (voiceListener != null) {
                voiceInputView.removeVoiceListener(voiceListener);
            }
        }

        SharedPreferencesManager.getDefaultPreferences()
                .putBoolean("main_voice_btn_gduided", true);
    }

    /**
     * Request code 2 is the one onActivityResult matches to treat the result as coming back from
     * login.
     */
    private void startLoginActivity() {
        Intent i = new Intent();
        i.setClass(this, LoginAndRegisterActivity.class);
        startActivityForResult(i, 2);
    }

    /**
     * Clears the notification and message named in the intent (both default to -1), then, for a
     * logged-in user, opens the event detail the notification points to.
     */
    private void handleJumpIntent(Intent intent) {
        int notificationId = intent.getIntExtra("intent_key_need_cancel_notification_id", -1);
        long messageId = intent.getLongExtra("intent_key_cancel_message_id", -1);
        AppDebugLog.logAlarm("checkJump2DetailIfNeed() called with: notificationId = [" + notificationId + "], messageId = [" + messageId + "]");
        AppNotificationManager.cancelNotificationAndMessage(this, notificationId, messageId);

        if (AccountManager.isLoggedIn(this)) {
            NotificationJumpType jumpType = null;
            try {
                // The jump type is read from the activity's current intent; a failed cast or read
                // is logged as a crash report and leaves jumpType null, so no jump happens.
                jumpType = (MainActivity.NotificationJumpType) getIntent().getSerializableExtra(
                        "intent_key_notification_jump_type");
            } catch (Exception e) {
                CrashUtils.logExceptionWithMessage("jumpType解析失败", e);
            }

            if (jumpType != null) {
                long eventId = intent.getLongExtra("intent_key_event_id", -1);
                String eventUid = intent.getStringExtra("intent_key_event_uid");

                long eventOriginalTime = intent.getLongExtra("intent_key_event_original_time", -1);

                AppDebugLog.logGetuiPush("checkJumpIfNeed() called with: " + "eventId = [" + eventId + "]" + ", jumpType = [" + jumpType + "]");

                switch (jumpType) {
                    case LOCAL_EVENT:
                        // Local events are found by database id; -1 means the extra was missing,
                        // which is only logged.
                        if (eventId != -1) {
                            CalendarEventModel eventModel = CalendarManager.getInstance().getEvent(eventId);
                            if (eventModel != null) {
                                DetailActivity.start(this, eventModel, CalendarInstance.fromEventModel(eventModel), EnterDirection.BOTTOM2TOP);
                            }
                        } else {
                            AppDebugLog.logGetuiPush("eventId = [" + eventId + "]");
                        }
                        break;
                    case FEED:
                    case VIEW_INVITE_EVENT:
                    case ACCEPT_INVITE_EVENT:
                        // Shared events need both a non-empty uid and an original time other than
                        // -1; a lookup miss breaks out of the outer switch, so the message tab is
                        // not selected.
                        if (!TextUtils.isEmpty(eventUid) && eventOriginalTime != -1) {
                            final CalendarEventModel eventModel = CalendarManager.getInstance().getEventByKey(eventUid, eventOriginalTime);
                            if (eventModel == null) {
                                AppDebugLog.logGetuiPush("uid = [" + eventUid + "], originalTime = [" + eventOriginalTime + "], eventModel is Empty.");
                                break;
                            }

                            switch (jumpType) {
                                case ACCEPT_INVITE_EVENT:
                                    // Accepting shows a blocking progress indicator that both
                                    // callbacks dismiss; on success the event is fetched again by
                                    // uid and original time so the detail page shows the accepted
                                    // copy.
                                    getBaseActivity().showCentralProgress("正在接受日程邀请");
                                    CalendarManager.getInstance().acceptEvent(eventModel, new HttpCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            CalendarEventModel acceptedModel = CalendarManager.getInstance().getEventByKey(eventModel.uid, eventModel.originalTime);

                                            DetailActivity.start(getBaseActivity(),
                                                    acceptedModel, CalendarInstance.fromEventModel(acceptedModel),
                                                    EnterDirection.RIGHT2LEFT);

                                            getBaseActivity().dismissCentralProgress();
                                        }

                                        @Override
                                        public void onFailure(HttpRequestError error) {
                                            HttpErrorHandler.showErrorDialog(getInstance().getActivity2(), error);
                                            getBaseActivity().dismissCentralProgress();
                                        }
                                    });
                                    break;
                                case VIEW_INVITE_EVENT:
                                    // The null show mode is cast so the call picks the overload
                                    // that takes a ShowMode.
                                    DetailActivity.start(this, eventModel, CalendarInstance.fromEventModel(eventModel), (DetailActivity.ShowMode) null, EnterDirection.BOTTOM2TOP);
                                    break;
                                case FEED:
                                    DetailActivity.start(this, eventModel, CalendarInstance.fromEventModel(eventModel), DetailActivity.ShowMode.MULTIPLE_RIGHT, EnterDirection.BOTTOM2TOP);
                                    break;
                            }

                            // After any shared-event jump the message tab is selected behind the
                            // opened detail page.
                            selectTab(TabItem.Message);
                        } else {
                            AppDebugLog.logGetuiPush("uid = [" + eventUid + "], originalTime = [" + eventOriginalTime + "]");
                        }

                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Value stored in the notification intent extra read by handleJumpIntent; FRIEND reaches the
     * default case and causes no jump.
     */
    public enum NotificationJumpType {
        LOCAL_EVENT,
        FEED,
        ACCEPT_INVITE_EVENT,
        VIEW_INVITE_EVENT,
        FRIEND,
    }

    /**
     * Makes the status bar transparent, gives the clipboard banner a blue ripple background, and
     * hands the dragging canvas container to the calendar view model.
     */
    private void initLayout() {
        SystemBarTintManager.setStatusBarTint(this, Color.TRANSPARENT);

        mClipboardEventContainer.setBackgroundDrawable(ViewUtils.wrapWithRipple(
                new ColorDrawable(ResUtils.getColor(R.color.bg_blue))));

        calendarViewModel.setContainerView(mDraggingCanvasContainer);
    }

    @Override
    protected boolean shouldAnimateOnFinish() {
        // 设置False就可以关闭关闭效果
        return false;
    }

    /**
     * 处理Activity背后启动的Activity返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 (login) with result code 3 acts here, and only when the log-upload
        // flag is on; it calls the base back press directly, which skips the double-press check in
        // onBackPressed.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 从登录页返回
            case 2:
                switch (resultCode) {
                    case 3:
                        if (Configuration.getInstance().isLogUploadEnabled()) {
                            super.onBackPressed();
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 语音按钮初始化操作
     */
    private void initVoiceInput() {
        // 设置语音按钮的回调接口
        voiceInputView.setOnResultListener(new VoiceInputNewViewInMain.onResultListener() {

            // A recognized utterance opens the event editor filled from the result and hides any
            // clipboard suggestion still on screen.
            @Override
            public void onResult(RecognizeAndNlpResult result) {
                sendVoiceResult(result);
                ViewUtils.setVisibilityRestoringAlpha(mClipboardEventContainer, View.GONE);
            }

            @Override
            public void onNoResult() {
                // No result opens the event editor empty rather than dropping the input.
                onVoiceCanceled();
            }
        });

        // Starts the repeating location chain described on scheduleLocationUpdate; the first run
        // is posted with no delay.
        requestLocationOnce();

        // The calendar view model supplies the default time used when parsing what was spoken.
        voiceInputView.setDefaultTimeProvider(calendarViewModel);

        ViewUtils.setClickListenerNoFast(mDismissClipboardButton, OnRippleEndClickListener.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.setVisibilityRestoringAlpha(mClipboardEventContainer, View.GONE);
            }
        }));
    }

    /**
     * Delay 0 still posts to the main thread, so the first request runs after onCreate returns.
     */
    private void requestLocationOnce() {
        scheduleLocationUpdate(0);
    }

    /**
     * Each run starts one location request, then schedules the next run five minutes later,
     * whatever the result. The chain stops once this activity is destroyed.
     */
    private void scheduleLocationUpdate(long delayMillis) {
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked on each run so the chain ends after the activity is destroyed; otherwise
                // every run would schedule another.
                if (isMarkedDestroyed()) {
                    return;
                }
                new AMapModel().startLocation(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        // Only valid fixes are used; each one updates the weather location, is
                        // sent to the server, whose reply is only logged, and is cached on the
                        // account as the fallback used in clipboard parsing.
                        if (MapUtils.isLocationValid(location)) {
                            WeatherManager.getInstance().saveLocation(location.getLatitude(),
                                    location.getLongitude(), location.getCity(), location.getDistrict());
                            UserRequest.collectLocation(location.getLatitude(), location.getLongitude(),
                                    new HttpCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            Log.d(LOG_TAG, "onSuccess() called with: " + "response = [" + response + "]");
                                        }

                                        @Override
                                        public void onFailure(HttpRequestError error) {
                                            Log.d(LOG_TAG, "onFailure() called with: " + "error = [" + error + "]");
                                        }
                                    });

                            LocationCacheModel locationCache = new LocationCacheModel(location.getLatitude(),
                                    location.getLongitude(), location.getCity());

                            AccountManager.setLocationCache(
                                    ApplicationUtils.getAppContext(), locationCache);
                        }
                    }
                });

                // Scheduled right after the request starts, not in its callback, so runs stay five
                // minutes apart even if a fix never arrives.
                scheduleLocationUpdate(UnitUtils.minutesToMillis(5L));
            }
        }, delayMillis);
    }

    /**
     * 用户输入了一个日程
     */
    private void sendVoiceResult(RecognizeAndNlpResult result) {
        // Relies on calendarFragment, which selectTab creates the first time the calendar tab is
        // shown.
        calendarFragment.getViewModel().openEditEventWithVoice(result);
    }

    /**
     * 用户确定不在输入语音
     */
    private void onVoiceCanceled() {
        // Also relies on calendarFragment having been created by selectTab.
        calendarFragment.getViewModel().openEditEvent();
    }

    /**
     * On each resume: opens login when shouldShowLogin holds, tells the calendar view it is
     * visible, and makes the messages view model active only for a logged-in user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "onResume: LeoDebug MainActivity");

        if (shouldShowLogin()) {
            startLoginActivity();
        }

        if (calendarFragment != null) {
            calendarFragment.onFragmentShow();
        }

        if (messagesViewModel != null) {
            messagesViewModel.setActive(isLoggedIn());
        }
    }

    private boolean isLoggedIn() {
        return AccountManager.isLoggedIn(getApplicationContext());
    }

    /**
     * True only when no account is logged in and the configuration's log-upload flag is on; both
     * conditions gate the login screen and the focus checks.
     */
    private boolean shouldShowLogin() {
        return !isLoggedIn() && Configuration.getInstance().isLogUploadEnabled();
    }

    public CalendarViewModeBtnTutorialDialog calendarViewModeTutorialDialog;

    /** 公众号关注流程中弹出的粘贴对话框。 */
    private PasteDialog pasteDialog;

    public void setPasteDialog(PasteDialog pasteDialog) {
        this.pasteDialog = pasteDialog;
    }

    /**
     * Shows the calendar view tutorial once; the done flag is saved only when its button is
     * clicked.
     */
    private void showCalendarViewTutorialIfNeeded() {
        if (isGuiding()) {
            return;
        }

        if (!SharedPreferencesManager.getDefaultPreferences().getBoolean("calendar_view_switch_gduided", false)) {
            // 显示日历视图切换的教程
            showCalendarViewTutorial();
        }
    }

    private void showCalendarViewTutorial() {
        if (calendarViewModeTutorialDialog == null) {
            calendarViewModeTutorialDialog = new CalendarViewModeBtnTutorialDialog(getActivity2());
            calendarViewModeTutorialDialog.syncRootHeight(mainContainer);
            // The click saves the done flag, closes and forgets the dialog so
            // isCalendarViewGuiding turns false, then opens the view-mode choices the tutorial
            // points at.
            calendarViewModeTutorialDialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferencesManager
                            .getDefaultPreferences()
                            .putBoolean("calendar_view_switch_gduided", true);

                    if (calendarViewModeTutorialDialog != null) {
                        calendarViewModeTutorialDialog.dismiss();
                        calendarViewModeTutorialDialog = null;
                    }

                    switchCalendarViewMode();
                }
            });
        }
        calendarViewModeTutorialDialog.show();
    }

    /**
     * Parses the clipboard at most once per distinct text: it returns while a tutorial shows,
     * while a parse is running, for empty text and for text equal to the last one saved.
     */
    private void checkClipboardEvent() {

        if (isGuiding()) {
            AppDebugLog.logClipboardEvent("checkClipboardEvent() called with: " + "isGuiding() = [" + isGuiding() + "]");
            return;
        }

        if (resolvingClipboardEvent) {
            AppDebugLog.logClipboardEvent("checkClipboardEvent() called with: " + "mResolvingEventInClipboard = [" + resolvingClipboardEvent + "]");
            return;
        }

        String clipboardText = ClipboardUtils.getPasteText();
        if (TextUtils.isEmpty(clipboardText)) {
            AppDebugLog.logClipboardEvent("checkClipboardEvent() called with: " + "clipboardText = [" + clipboardText + "]");
            return;
        }

        // Null when nothing has been saved, so the first non-empty clipboard text always counts as
        // new.
        String lastClipboardText = SharedPreferencesManager.getDefaultPreferences()
                .getString("last_clipboard_text", null);

        if (StringUtils.equalsSafely(lastClipboardText, clipboardText)) {
            AppDebugLog.logClipboardEvent("checkClipboardEvent() called with: " + "clipboardText = [" + clipboardText + "], " + "lastClipboardText = [" + lastClipboardText + "]");
            return;
        }

        // The flag and the saved text are set before parsing starts, so focus changes during the
        // parse, and later ones with the same text, do not parse it again.
        resolvingClipboardEvent = true;
        SharedPreferencesManager.getDefaultPreferences().putString("last_clipboard_text", clipboardText);


        resolveClipboardText(clipboardText);
    }

    /**
     * Two steps: a background task asks the processor whether the text is a schedule, then on the
     * main thread a positive answer triggers an online parse whose result becomes the clipboard
     * banner.
     */
    private void resolveClipboardText(final String text) {

        new DBAsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Runs off the main thread; the returned Boolean reaches onPostExecute as an
                // Object and is cast back there.
                return checkIsSchedule(params);
            }

            @Override
            protected void onPostExecute(Object object) {
                handleScheduleResult((Boolean) object);
            }

            // Creates the processor on first use and loads contacts into it, so names in the text
            // can be matched; later calls reuse it with those same contacts.
            protected Boolean checkIsSchedule(Object... params) {
                if (naturalLanguageProcessor == null) {
                    naturalLanguageProcessor = new NaturalLanguageProcessor();
                    naturalLanguageProcessor.setContacts(ContactManager.getContacts(1));
                }
                return naturalLanguageProcessor.isSchedule(text);
            }

            protected void handleScheduleResult(Boolean isSchedule) {
                super.onPostExecute(isSchedule);
                // Not a schedule ends the attempt at once by clearing the busy flag; the text
                // stays saved, so it is not tried again.
                if (!isSchedule) {
                    resolvingClipboardEvent = false;
                } else {
                    // The online parse uses the current time from the default time provider and
                    // the cached location name, or the default location when none is cached.
                    naturalLanguageProcessor.parseOnline(text,
                            DefaultTimeProvider.Factory.getInstance().getCurrentTime(),
                            AccountManager.getLocationCacheOrDefault().getName(),
                            new NaturalLanguageProcessorCallback() {
                                @Override
                                public void onSuccess() {
                                    showClipboardEvent(new RecognizeAndNlpResult(
                                            new RecognizeResult(true, text, null, null),
                                            naturalLanguageProcessor.getResult()));
                                    // The banner is shown before the busy flag clears; success and
                                    // failure both clear it so the next new clipboard text can be
                                    // checked.
                                    resolvingClipboardEvent = false;
                                }

                                @Override
                                public void onFailure() {
                                    resolvingClipboardEvent = false;
                                }
                            });
                }
            }

        }.execute();
    }

    /**
     * Shared by all clipboard parses and filled lazily on the background thread in
     * checkIsSchedule.
     */
    private NaturalLanguageProcessor naturalLanguageProcessor;

    private void showClipboardEvent(final RecognizeAndNlpResult result) {
        // clicking mClipboardEventContainer will create a new event

        ViewUtils.setVisibilityRestoringAlpha(mClipboardEventContainer, View.VISIBLE);

        // The click listener is replaced each time, so a click always uses the latest parsed
        // result; it opens the editor as a voice result would and hides the banner.
        ViewUtils.setClickListenerNoFast(mClipboardEventContainer, OnRippleEndClickListener.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVoiceResult(result);
                ViewUtils.setVisibilityRestoringAlpha(mClipboardEventContainer, View.GONE);
            }
        }));
    }

    /**
     * True while either tutorial dialog is showing; both tutorials and the clipboard check wait
     * while it holds.
     */
    private boolean isGuiding() {
        return isVoiceGuiding() || isCalendarViewGuiding();
    }

    private boolean isVoiceGuiding() {
        return voiceTutorialDialog != null && voiceTutorialDialog.isShowing();
    }

    private boolean isCalendarViewGuiding() {
        return calendarViewModeTutorialDialog != null && calendarViewModeTutorialDialog.isShowing();
    }

    /**
     * Only stores the new intent; handleJumpIntent runs in onCreate, so a new intent is not acted
     * on here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        AppDebugLog.logAlarm("onNewIntent() called with: " + "intent = [" + intent + "]");
        super.onNewIntent(intent);

        setIntent(intent);
    }

    /**
     * Undoes registerReceivers, with each receiver removed from where it was registered, and stops
     * push only when logged in, matching where onLoggedIn started it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(loginReceiver);
        localBroadcastManager.unregisterReceiver(logoutReceiver);
        unregisterReceiver(downloadReceiver);
        if (AccountManager.isLoggedIn(this)) {
            PushService.stopPushService(this);
        }
        if (messagesViewModel != null) {
            messagesViewModel.onRelease();
        }

        if (calendarFragment != null) {
            calendarFragment.onFragmentHide();
        }
    }

    /**
     * Example: a press at t=0 shows the toast; one at t=1500 ms exits; one at t=2500 ms is more
     * than 2000 ms later, so it shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime > BACK_PRESS_INTERVAL_MS) {
            Toast.makeText(this, getString(R.string.press_back_again_to_quit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the current calendar tab opens the view-mode choices; tapping the message tab
        // while logged out shows a toast and opens login instead.
        switch (v.getId()) {
            case R.id.rl_main_bottom_tab_calendar:
                if (mTab == TabItem.Calendar) {
                    if (calendarFragment != null) {
                        switchCalendarViewMode();
                    }
                    break;
                }

                // On this one device model the switch waits the configured maximum ripple
                // animation time; other models switch at once.
                if (Build.MODEL.equals("HUAWEI NXT-AL10")) {
                    ThreadUtils.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectTab(TabItem.Calendar);
                        }
                    }, ResUtils.getInteger(R.integer.config_maxRippleAnimTime));
                } else {
                    selectTab(TabItem.Calendar);
                }
                break;
            case R.id.rl_main_bottom_tab_message:
                if (!AccountManager.isLoggedIn(getApplicationContext())) {
                    Toast.makeText(this, getString(R.string.main_activity_login_to_get_more_service), Toast.LENGTH_SHORT).show();
                    startLoginActivity();
                } else {
                    selectTab(TabItem.Message);
                }
                break;
        }
    }

    /**
     * Requires calendarFragment; both callers reach it only after the calendar tab has been shown.
     */
    private void switchCalendarViewMode() {
        calendarFragment.showChoicesDialog2();
    }

    private TabItem sWantTabItem;

    /**
     * 底部的Tab显示哪个
     */
    private void selectTab(TabItem item) {
        // The message tab is a real fragment added or shown through a transaction, while the
        // calendar is a plain view added to the container and toggled by visibility; choosing the
        // current tab again changes nothing but mTab.
        switch (item) {
            case Message:
                if (mTab != item) {
                    sWantTabItem = TabItem.Message;

                    mCalendarTabIcon.setImageResource(R.drawable.icon_event);
                    mMessageTabIcon.setImageResource(R.drawable.icon_message_selected);

                    mMessageTabTitle.setAlpha(1.0f);
                    mCalendarTabTitle.setAlpha(0.4f);

                    // 切换Fragment
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    Log.i(LOG_TAG, "setTab: show fragment");

                    hideTabs(transaction);

                    // The fragment is created once, bound to the shared messages view model and
                    // added under MESSAGE_FRAGMENT_TAG; later visits just show it.
                    if (messagesFragment == null) {
                        messagesFragment = new MessagesFragment<>();
                        messagesViewModel.setMainActivity(this);
                        messagesFragment.bindViewModel(messagesViewModel);
                        Bundle bundle = new Bundle();
                        messagesFragment.setArguments(bundle);
                        transaction.add(R.id.fl_fragment_container, messagesFragment, MESSAGE_FRAGMENT_TAG);
                    } else {
                        transaction.show(messagesFragment);
                    }

                    // executePendingTransactions makes the add or show take effect now rather than
                    // on a later main-thread pass.
                    transaction.commit();
                    messagesFragment.reloadMessages();
                    fragmentManager.executePendingTransactions();

                    // The dragging canvas belongs to the calendar view and is hidden while
                    // messages show.
                    ViewUtils.setVisibilityRestoringAlpha(mDraggingCanvasContainer, View.GONE);
                }
                break;
            case Calendar:
                if (mTab != item) {
                    sWantTabItem = TabItem.Calendar;

                    mCalendarTabIcon.setImageResource(R.drawable.icon_event_selected);
                    mMessageTabIcon.setImageResource(R.drawable.icon_message);

                    mCalendarTabTitle.setAlpha(1.0f);
                    mMessageTabTitle.setAlpha(0.4f);

                    // 切换Fragment
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    hideTabs(transaction);

                    // This transaction only hides the messages fragment; the calendar view is
                    // shown through its visibility below.
                    transaction.commit();

                    // First visit inflates the calendar view, binds it to the shared view model
                    // and adds it filling the container; later visits make it visible again.
                    if (calendarFragment == null) {
                        calendarFragment = new CalendarFragment(this).inflateView(this, mFragmentContainer);
                        calendarFragment.bindViewModel(calendarViewModel);
                        mFragmentContainer.addView(calendarFragment.getAndroidView(),  new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        ViewUtils.setVisibilityRestoringAlpha(calendarFragment.getAndroidView(), View.VISIBLE);
                    }

                    ViewUtils.setVisibilityRestoringAlpha(mDraggingCanvasContainer, View.VISIBLE);
                }

                break;
            default:
                break;
        }
        // Set on every call, including a repeat of the current tab, so onClick sees the tab just
        // chosen.
        mTab = item;
    }

    /**
     * 将首页的两个功能页面隐藏
     */
    private void hideTabs(FragmentTransaction transaction) {
        // The calendar view is made INVISIBLE rather than GONE, so it keeps its layout while
        // hidden; the messages fragment is hidden through the transaction.
        if (calendarFragment != null) {
            ViewUtils.setVisibilityRestoringAlpha(calendarFragment.getAndroidView(), View.INVISIBLE);
        }
        if (messagesFragment != null) {
            transaction.hide(messagesFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Both this and gotoMessageTab just select the message tab, with no login check.
     */
    public void showMessageTab() {
        selectTab(TabItem.Message);
    }

    public void gotoMessageTab() {
        selectTab(TabItem.Message);
    }

    /**
     * Adopts the given view model, points it back at this activity and shows its unread count,
     * capped at 99; for example 150 shows "99", and 0 or less hides the badge.
     */
    private void updateUnreadBadge(MessagesFragmentViewModel messagesViewModel) {
        this.messagesViewModel = messagesViewModel;
        messagesViewModel.setMainActivity(this);

        int count = this.messagesViewModel.getUnreadBadgeCount();
        if (count <= 0) {
            mUnreadMessageNumber.setVisibility(View.INVISIBLE);
        } else {
            if (count > 99) {
                count = 99;
            }
            mUnreadMessageNumber.setVisibility(View.VISIBLE);
            mUnreadMessageNumber.setText(count + "");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public MainActivity getInstance() {
        return instance;
    }

    public void setInstance(MainActivity instance) {
        this.instance = instance;
    }

    /**
     * Points the given activity's instance at this one and takes over its messages view model for
     * the badge; onCreate calls it with this.
     */
    public void syncFrom(MainActivity mainActivity) {
        mainActivity.setInstance(this);

        updateUnreadBadge(mainActivity.messagesViewModel);
    }

    /**
     * Redraws the unread badge from instance's messages view model, if both are set.
     */
    @Override
    public void onUiRefresh() {
        Log.i(LOG_TAG, "refresh: start");

        if (instance != null && instance.messagesViewModel != null) {
            updateUnreadBadge(instance.messagesViewModel);
        }

        Log.i(LOG_TAG, "refresh: end");
    }

    /**
     * Releasing this view model only refreshes the badge.
     */
    @Override
    public void release() {
        onUiRefresh();
    }
}
