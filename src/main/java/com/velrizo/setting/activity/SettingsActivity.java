/*
 * Runs the settings screen: onCreate snapshots the four synced preference codes and loads their
 * label arrays. It then finds the views and builds a list of sections of row view models. Each
 * section is inflated into one container with dividers, and a logout button is added when logged
 * in. Choices from the option list and the dialogs are written to AccountManager at once and
 * redrawn by setting a subtitle and calling release(). settingsChanged records whether a push is
 * needed, and the save icon sends the four codes to the server before finishing. onResume redraws
 * the account header and binding rows from cached account data, then refetches user info and
 * redraws again on success. A local broadcast receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.velrizo.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.account.bean.BackendReminderSettingResponse;
import com.velrizo.account.callback.BackendReminderCallback;
import com.velrizo.account.enums.CalendarFirstWeekday;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.account.enums.DefaultAlarmTime;
import com.velrizo.account.enums.DefaultAllDayAlarmTime;
import com.velrizo.account.enums.EventAddWay;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.Utils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.WebViewActivity;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.base.widget.webview.WebViewActivityViewModel;
import com.velrizo.editevent.util.BindWXResultReceiver;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.moment.vm.MomentPagerFragmentVMV1;
import com.velrizo.setting.SettingsUtils;
import com.velrizo.setting.vm.AddFriendActivityViewModel;
import com.velrizo.setting.vm.BottomButtonViewModel;
import com.velrizo.setting.vm.MyContactGroupActivityVM;
import com.velrizo.setting.vm.MySharedCalendarListActivityVM;
import com.velrizo.setting.vm.SMSReminderSettingActivityVM;
import com.velrizo.setting.vm.SettingsButtonStyleItemViewModel;
import com.velrizo.setting.vm.SettingsItemViewModel;
import com.velrizo.setting.vm.VisibleCalendarListViewModel;
import com.velrizo.setting.widget.BottomButton;
import com.velrizo.setting.widget.OpenSMSReminderAlertDialog;
import com.velrizo.setting.widget.SettingsButtonStyleItemView;
import com.velrizo.setting.widget.SettingsItemView;
import com.velrizo.setting.widget.V7SingleChoiceDialog;
import com.velrizo.setting.zxing.activity.CaptureActivity;
import com.velrizo.sync.SyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used by the Log.d calls below.
     */
    public static final String TAG = "Setting Activity";
    /**
     * Item codes 0 to 3 are matched against the result code in onActivityResult, which tells which
     * option list returned.
     */
    public static final int ITEM_DEFAULT_VIEW = 0;
    public static final int ITEM_WEEK_START = 1;
    public static final int ITEM_DEFAULT_ALARM = 2;
    public static final int ITEM_ALL_DAY_ALARM = 3;
    /**
     * Intent extra that tells OptionListActivity which list to show; openReminderOptions passes 1
     * and openDefaultViewList passes ITEM_DEFAULT_VIEW.
     */
    public static final String LIST_EXTRA_KEY = "which_list";
    /**
     * Extra read back from the result Intent, holding the zero-based index the user picked.
     */
    public static final String ITEM_EXTRA_KEY = "which_item";
    /**
     * Set to true on the login Intent built by openLogin.
     */
    public static final String FROM_SETTING_KEY = "from_setting";
    /**
     * Flag passed to StyleUtils.overridePageTransition on every finish.
     */
    public static final boolean DEFAULT_FLAG = false;
    /**
     * Page opened by openFeedback in the in-app web view.
     */
    private static final String FEEDBACK_URL = "http://form.mikecrm.com/f.php?t=80VHbf";
    /**
     * 16dp spacer used before the first section, after every section and after the logout button.
     */
    private static final DividerViewModel
            SECTION_DIVIDER = new DividerViewModel(
            UnitUtils.dipToPx(16.0), new int[]{0, UnitUtils.dipToPx(0.5), 0, UnitUtils.dipToPx(0.5)},
            ResUtils.getColor(R.color.setting_background), ResUtils.getColor(R.color.divider_gray_full)
    );
    private static final DividerViewModel
            THIN_DIVIDER = new DividerViewModel(UnitUtils.dipToPx(0.5), ResUtils.getColor(R.color._15_percent_black));
    /**
     * 0.5dp line whose first padding value is 16dp, placed between rows of the same section.
     */
    private static final DividerViewModel
            INSET_DIVIDER = new DividerViewModel(UnitUtils.dipToPx(0.5), new int[]{
            UnitUtils.dipToPx(16.0), 0, 0, 0
    }, ResUtils.getColor(R.color.divider_white), 0);
    OpenSMSReminderAlertDialog openSmsReminderDialog;
    private TopBar topBar;
    /**
     * Kept as a field so refreshBindingStatus can rewrite its subtitle with the two alarm labels.
     */
    private SettingsItemViewModel reminderSettingItem;
    private SettingsItemViewModel backgroundItem;
    private SettingsItemViewModel weekStartItem;
    private SettingsItemViewModel eventAddWayItem;
    private SettingsItemViewModel smsReminderItem;
    /**
     * Created in initModels, asked to reload recommendations after a successful user info fetch,
     * and handed to AddFriendActivity through a CentralDataPivot token.
     */
    private AddFriendActivityViewModel addFriendViewModel;
    // 绑定手机号
    private SettingsButtonStyleItemViewModel bindPhoneItem;
    // 绑定谷歌
    private SettingsButtonStyleItemViewModel googleItem;
    // 绑定微信
    private SettingsButtonStyleItemViewModel wechatItem;
    private ViewGroup container;
    /**
     * Both dialogs are built on first use and reused, with the selection reset to the stored value
     * before each show.
     */
    private V7SingleChoiceDialog<CalendarFirstWeekday> weekStartDialog;
    private V7SingleChoiceDialog<EventAddWay> eventAddWayDialog;
    TextView accountNameView, accountDescView;
    RelativeLayout accountLayout;
    ImageView avatarView;
    /**
     * Resource label arrays, indexed by enum codes; the alarm arrays are indexed by code minus
     * one.
     */
    String[] defaultViewNames, weekStartNames, defaultAlarmNames, allDayAlarmNames;
    /**
     * Codes read once in loadSettings; onActivityResult compares current codes with these to
     * decide settingsChanged.
     */
    int initialDefaultView, initialWeekStart, initialDefaultAlarm, initialAllDayAlarm;
    /**
     * 监听微信绑定结果
     */
    BindWXResultReceiver bindWxReceiver;
    /**
     * True when the save icon should push the settings to the server before closing.
     */
    boolean settingsChanged = false;
    /**
     * Each inner list is one visual section; filled by buildSections and drawn in order by
     * addSections.
     */
    private List<List<? extends IViewModel>> sections = new ArrayList<>();
    public final SMSReminderSettingActivityVM smsReminderVm = new SMSReminderSettingActivityVM();
    /**
     * Reacts only to the "backend_reminder_cache" key by redrawing the SMS reminder row; onDestroy
     * unregisters it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            if (StringUtils.equalsSafely("backend_reminder_cache", s)) {
                refreshSmsReminderItem();
            }
        }
    };

    /**
     * Needs findViews and initModels to have run first, since it uses container, topBar and the
     * filled sections list.
     */
    private void buildContent() {
        setupTopBar();

        container.addView(createDivider(SECTION_DIVIDER));

        addSections();

        addLogoutSection();
    }

    /**
     * Checked once when the screen is built, so a login state change while the screen is open does
     * not add or remove the button.
     */
    private void addLogoutSection() {
        if (AccountManager.isLoggedIn(ApplicationUtils.getAppContext())) {
            addLogoutButton();
            container.addView(createDivider(SECTION_DIVIDER));
        }
    }

    /**
     * On tap, AccountManager.logout runs with a callback; once it completes, a local
     * "MomentChangedNotification" broadcast is sent and the screen closes. If logout returns
     * false, only a crash log message is written and the screen stays open.
     */
    private void addLogoutButton() {
        BottomButton button =
                new BottomButton(getActivity2()).inflate(getActivity2(), container);

        BottomButtonViewModel vm =
                new BottomButtonViewModel("退出登录", ResUtils.getColor(R.color.text_red), ResUtils.getColor(R.color.bg_white), false,
                        OnRippleEndClickListener.wrap(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!AccountManager.logout(getApplicationContext(), new SyncCallback() {
                                    @Override
                                    public void onCompleted() {
                                        Intent i = new Intent();
                                        i.setAction("MomentChangedNotification");
                                        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(i);

                                        finish();
                                    }
                                }))
                                    CrashUtils.logMessage("delete account in SP failed");
                            }
                        }));

        button.bindViewModel(vm);
        container.addView(button.getAndroidView());
    }

    /**
     * Makes a new DividerView on every call, because one Android view can have only one parent.
     */
    private View createDivider(DividerViewModel viewModel) {
        DividerView dividerView = new DividerView(this);
        dividerView.bindViewModel(viewModel);
        return dividerView.getAndroidView();
    }

    /**
     * The right-hand save icon is the only path that pushes settings; back only closes the screen.
     */
    private void setupTopBar() {
        TopBarViewModel viewModel = new TopBarViewModel();
        viewModel.setTitleItem(new TopBarItemVM.TopBarTextItemVM(ResUtils.getString(R.string.setting)));
        viewModel.setRightItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_save_blue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettingsAndExit();
            }
        }));
        topBar.bindViewModel(viewModel);
    }

    /**
     * The self contact is saved whenever the user is logged in. The push happens only if
     * settingsChanged is true and the user is logged in. Without a network the screen closes at
     * once; the values are already stored locally. Success and failure both dismiss the progress
     * and close, so a failed push is only logged.
     */
    private void saveSettingsAndExit() {
        if (AccountManager.isLoggedIn(getApplicationContext())) {
            AccountManager.saveSelfContact(getApplicationContext());
        }
        if (settingsChanged && AccountManager.isLoggedIn(getApplicationContext())) {
            if (!NetworkUtils.isNetworkConnected()) {
                finish();
                return;
            }
            showCentralProgress(ResUtils.getString(R.string.progress_message_uploading_settings));
            Map<String, String> map = new HashMap<>();
            // Each value is an enum code as a decimal string; for example a first weekday code of
            // 1 is sent as "1".
            map.put("defaultView", String.valueOf(AccountManager.getDefaultViewMode(getApplicationContext()).getCode()));
            map.put("firstWeekday", String.valueOf(AccountManager.getFirstWeekday(getApplicationContext()).getCode()));
            map.put("defaultAlarm", String.valueOf(AccountManager.getDefaultAlarmTime(getApplicationContext()).getCode()));
            map.put("allDayEventAlarm", String.valueOf(AccountManager.getAllDayTaskAlarmTime(getApplicationContext()).getCode()));
            UserRequest.pushSetting(map, new HttpCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dismissCentralProgress();
                    finish();
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    Log.d(TAG, "Failed in pushing setting :" + error.toString());
                    dismissCentralProgress();
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    private String getBoundPhone() {
        return AccountManager.getPhone(getApplicationContext());
    }

    /**
     * Closes without pushing, unlike the save icon; the finish override still plays the slide
     * transition.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Launches this screen from any activity with an explicit Intent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * LOADING and BOUND share the gray, unchecked look and differ only in subtitle. NOT_BOUND
     * falls to the default branch and gets the checked look with white text on the blue button
     * color. release() comes last so the bound view redraws with all four fields set.
     */
    private static void updateButtonState(SettingsButtonStyleItemViewModel viewModel, ButtonState state) {
        switch (state) {
            case LOADING:
                viewModel.setSubtitle("读取中...");
                viewModel.setChecked(false);
                viewModel.setTextColor(ResUtils.getColor(R.color.text_desc_gray));
                viewModel.setStyle(0);
                break;
            case BOUND:
                viewModel.setSubtitle("已绑定");
                viewModel.setChecked(false);
                viewModel.setTextColor(ResUtils.getColor(R.color.text_desc_gray));
                viewModel.setStyle(0);
                break;
            default:
                viewModel.setSubtitle("绑定");
                viewModel.setChecked(true);
                viewModel.setTextColor(ResUtils.getColor(R.color.text_white));
                viewModel.setStyle(ResUtils.getColor(R.color.bg_btn_blue));
                break;
        }
        viewModel.release();
    }

    /**
     * release() makes the bound row show the new subtitle.
     */
    private void setReminderSummary(String reminderDesc) {
        reminderSettingItem.setSubtitle(reminderDesc);
        reminderSettingItem.release();
    }

    /**
     * loadSettings must run before any change so the snapshot holds the values from when the
     * screen opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_main);
        loadSettings();
        findViews();
        initModels();
        buildContent();

        bindAccountClick();
        registerBindReceiver();

        onInit();
    }

    private void onInit() {
    }

    private void requestBackendReminder() {
        UserRequest.getBackendReminderInfo(new BackendReminderCallback(ApplicationUtils.getAppContext()) {

            @Override
            public void onSuccess2(BackendReminderSettingResponse response) {
            }

            @Override
            public void onFailure(HttpRequestError error) {
                Log.d(TAG, "onFailure() called with: error = [" + error + "]");
            }
        });
    }

    /**
     * Every section, the last one included, is followed by a section spacer, so the logout section
     * starts after a spacer.
     */
    private void addSections() {
        for (List<? extends IViewModel> viewModels : sections) {
            addSectionItems(container, viewModels);

            container.addView(createDivider(SECTION_DIVIDER));
        }
    }

    /**
     * Views are chosen by exact class comparison, so a subclass of either row model gets no view.
     * An unknown model still gets an inset divider after it unless it is last; for 3 models, 2
     * inset dividers are added. A null or empty list adds nothing here.
     */
    private void addSectionItems(ViewGroup container, List<? extends IViewModel> viewModels) {
        if (viewModels == null || viewModels.isEmpty())
            return;
        final int size = viewModels.size();
        for (int i = 0; i < size; ++i) {
            IViewModel viewModel = viewModels.get(i);
            IView view = null;
            if (viewModel.getClass() == SettingsItemViewModel.class) {
                view = new SettingsItemView(this).createView(this, container);
                view.bindViewModel(viewModel);
            } else if (viewModel.getClass() == SettingsButtonStyleItemViewModel.class) {
                view = new SettingsButtonStyleItemView(this).createView(this, container);
                view.bindViewModel(viewModel);
            }
            if (view != null) {
                container.addView(view.getAndroidView());
            }
            if (i != size - 1)
                container.addView(createDivider(INSET_DIVIDER));
        }
    }

    /**
     * Redraws from cached values first, then refetches user info and redraws again when it
     * succeeds. A fetch failure is only logged.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshBindingStatus();
        if (AccountManager.isLoggedIn(getApplicationContext())) {
            ImageLoader.getInstance().displayImage(AccountManager.getAvatarUrl(getApplicationContext()), avatarView,
                    ImageConfig.getAvatarFadeOptions());
            accountNameView.setText(AccountManager.getName(getApplicationContext()));
            // The phone line is shown only when a phone is cached; otherwise it is hidden.
            if (!TextUtils.isEmpty(getBoundPhone())) {
                accountDescView.setVisibility(View.VISIBLE);
                accountDescView.setText(getBoundPhone());
            } else {
                accountDescView.setVisibility(View.GONE);
            }
        } else {
            // When logged out, the header shows the default avatar and the not-logged-in text.
            avatarView.setImageResource(R.drawable.icon_avatar);
            accountNameView.setText(getString(R.string.have_not_login));
        }

        AccountManager.fetchUserInfo(ApplicationUtils.getAppContext(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                refreshBindingStatus();
                addFriendViewModel.loadRecommendations();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                HttpErrorHandler.logError(error);
            }
        });
    }

    /**
     * The SMS row reads "未开启" unless isDisabled() returns true. In that case it shows "剩余N条" when
     * text messages are enabled, with N parsed from getText() by Integer.valueOf, or "关闭"
     * otherwise. Integer.valueOf throws NumberFormatException if the text is not a number.
     */
    private void refreshSmsReminderItem() {
        refreshSmsReminderVm();
        String summary = "未开启";
        if (smsReminderVm.isDisabled()) {
            summary = smsReminderVm.isTextMessageEnabled() ?
                    String.format(Locale.getDefault(), "剩余%d条", Integer.valueOf(smsReminderVm.getText())) : "关闭";
        }
        smsReminderItem.setSubtitle(summary);
        smsReminderItem.release();
    }

    /**
     * @see RequestCode
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel that carries no data leaves every setting unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RequestCode.OPTION_LIST:
                if (resultCode == RESULT_CANCELED && data == null)
                    break;
                int selection = data.getIntExtra(ITEM_EXTRA_KEY, 0);
                // The result code, not RESULT_OK, tells which list answered: 0 default view, 1
                // week start, 2 default alarm, 3 all-day alarm.
                switch (resultCode) {
                    case ITEM_DEFAULT_VIEW:
                        // Index 2 is mapped to 3 before use, so picking the third entry uses
                        // defaultViewNames[3] and CalendarViewMode.fromCode(3).
                        if (selection == 2)
                            selection = 3;
                        updateDefaultView(defaultViewNames[selection]);
                        AccountManager.setDefaultViewMode(getApplicationContext(), CalendarViewMode.fromCode(selection));
                        break;
                    case ITEM_WEEK_START:
                        // The list index is zero-based while these codes start at 1; index 0
                        // becomes code 1.
                        AccountManager.setFirstWeekday(getApplicationContext(), CalendarFirstWeekday.fromCode(selection + 1));
                        setWeekStartSummary(weekStartItem);
                        weekStartItem.release();
                        break;
                    case ITEM_DEFAULT_ALARM:
                        AccountManager.setDefaultAlarmTime(getApplicationContext(), DefaultAlarmTime.fromCode(selection + 1));
                        break;
                    case ITEM_ALL_DAY_ALARM:
                        AccountManager.setAllDayTaskAlarmTime(getApplicationContext(), DefaultAllDayAlarmTime.fromCode(selection + 1));
                        break;
                }
                // Redraws the reminder summary and the other rows after any list change.
                refreshBindingStatus();
                // Recomputed from scratch against the snapshot, so picking a value and then
                // picking the original back sets it to false. This also overwrites a true set
                // earlier by the background branch when none of the four codes differ.
                settingsChanged = AccountManager.getDefaultAlarmTime(getApplicationContext()).getCode() != this.initialDefaultAlarm
                        || AccountManager.getDefaultViewMode(getApplicationContext()).getCode() != this.initialDefaultView
                        || AccountManager.getAllDayTaskAlarmTime(getApplicationContext()).getCode() != this.initialAllDayAlarm
                        || AccountManager.getFirstWeekday(getApplicationContext()).getCode() != this.initialWeekStart;

                Log.d(TAG, "Settings are changed: " + settingsChanged);
                break;
            // Any return from the background picker marks settings changed, whatever the result
            // code.
            case RequestCode.BACKGROUND:
                settingsChanged = true;
                break;
        }
    }

    /**
     * Must run before buildContent, which adds views to container and binds topBar.
     */
    private void findViews() {
        container = (ViewGroup) findViewById(R.id.ll_content_container);
        topBar = (TopBar) findViewById(R.id.cc_top_bar__in_settings);
        // user info
        accountLayout = (RelativeLayout) findViewById(R.id.rl_setting_account);
        avatarView = (ImageView) findViewById(R.id.iv_setting_avatar);
        accountNameView = (TextView) findViewById(R.id.tv_setting_account_name);
        accountDescView = (TextView) findViewById(R.id.tv_setting_account_user_desc);
    }

    private void initModels() {
        buildSections();
        addFriendViewModel = new AddFriendActivityViewModel();
    }

    /**
     * Clears sections first so a rebuild does not duplicate rows. It then builds six sections: web
     * and discover; phone, Google and WeChat binding; contacts; calendars; preferences; rating,
     * feedback and about.
     */
    private void buildSections() {
        sections.clear();

        List<IViewModel> viewModels = new ArrayList<>();
        // Built with -1 and no click listener, and set disabled.
        final SettingsItemViewModel websiteItem = new SettingsItemViewModel(R.drawable.icon_website, "网页版日历",
                "www.webcalendar.example", -1, null);
        websiteItem.setEnabled(false);
        viewModels.add(websiteItem);
        viewModels.add(new SettingsItemViewModel(
                R.drawable.icon_setting_find, "发现活动", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMoments();
            }
        }));
        sections.add(viewModels);

        viewModels = new ArrayList<>();
        SettingsButtonStyleItemViewModel bindPhone = new SettingsButtonStyleItemViewModel(R.drawable.icon_account_phone, "绑定手机",
                "null", 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhoneBinding();
            }
        });
        // Shows the LOADING look until onResume calls refreshBindingStatus.
        updateButtonState(bindPhone, ButtonState.LOADING);
        this.bindPhoneItem = bindPhone;
        viewModels.add(bindPhone);

        SettingsButtonStyleItemViewModel bindGoogle = new SettingsButtonStyleItemViewModel(R.drawable.icon_account_google,
                "谷歌日历", null, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGoogleBinding();
            }
        });
        updateButtonState(bindGoogle, ButtonState.LOADING);
        bindGoogle.setState(R.drawable.icon_google_bg);
        this.googleItem = bindGoogle;
        viewModels.add(bindGoogle);

        SettingsButtonStyleItemViewModel bindWechat = new SettingsButtonStyleItemViewModel(R.drawable.icon_account_wechat,
                "微信账号", null, 0, 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWechatBinding();
                    }
                });
        updateButtonState(bindWechat, ButtonState.LOADING);
        this.wechatItem = bindWechat;
        viewModels.add(bindWechat);
        sections.add(viewModels);

        viewModels = new ArrayList<>();
        viewModels.add(new SettingsItemViewModel(R.drawable.icon_people_plus, "添加联系人", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddFriend();
            }
        }));
        viewModels.add(new SettingsItemViewModel(R.drawable.icon_friendlist, ResUtils.getString(R.string.all_contacts),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFriendsList();
                    }
                }));
        // The groups row is added only when Configuration reports crash reporting enabled.
        if (Configuration.getInstance().isCrashReportEnabled()) {
            viewModels.add(new SettingsItemViewModel(R.drawable.icon_group, "我的群组", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyContactGroupActivityVM listViewModel = MyContactGroupActivityVM.create();
                    BaseListActivity.startActivity2(getActivity2(), listViewModel);
                }
            }));
        }

        sections.add(viewModels);

        viewModels = new ArrayList<>();
        viewModels.add(new SettingsItemViewModel(R.drawable.icon_visible, "可见日历", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVisibleCalendars();
            }
        }));

        viewModels.add(new SettingsItemViewModel(R.drawable.icon_sharing, ResUtils.getString(R.string.shared_calendar),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseListActivity.startActivity2(getActivity2(), new MySharedCalendarListActivityVM());
                    }
                }));
        viewModels.add(new SettingsItemViewModel(R.drawable.icon_official_account_48, "我关注的活动号", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMomentPager();
            }
        }));
        sections.add(viewModels);

        viewModels = new ArrayList<>();
        // The row is assigned to its field inside the add call, so the list and the field hold the
        // same model.
        viewModels.add(reminderSettingItem =
                new SettingsItemViewModel(R.drawable.icon_reminder, "提醒设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openReminderOptions();
                    }
                }));
        viewModels.add(backgroundItem = new SettingsItemViewModel(R.drawable.icon_bg,
                ResUtils.getString(R.string.browse_background_picture), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBackgroundPicker();
            }
        }));
        setBackgroundSummary(backgroundItem);
        viewModels.add(weekStartItem = (new SettingsItemViewModel(R.drawable.icon_week_start,
                ResUtils.getString(R.string.week_start), OnRippleEndClickListener.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseWeekStart();
            }
        })))
        );

        // Both choice rows get blue description text and are set disabled, while their click
        // listeners still open the dialogs.
        weekStartItem.setDescColor(ResUtils.getColor(R.color.text_blue));
        weekStartItem.setEnabled(false);

        setWeekStartSummary(weekStartItem);

        viewModels.add(eventAddWayItem = (new SettingsItemViewModel(R.drawable.icon_event_add_way,
                ResUtils.getString(R.string.event_add_way), OnRippleEndClickListener.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseEventAddWay();
            }
        })))
        );
        eventAddWayItem.setDescColor(ResUtils.getColor(R.color.text_blue));
        eventAddWayItem.setEnabled(false);
        setEventAddWaySummary(eventAddWayItem);

        sections.add(viewModels);

        viewModels = new ArrayList<>();

        // The rating row appears only if some activity resolves the market Intent; rateApp checks
        // again when tapped.
        if (isMarketAvailable()) {
            viewModels.add(new SettingsItemViewModel(R.drawable.icon_rate, "求好评", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateApp();
                }
            }));
        }

        viewModels.add(new SettingsItemViewModel(R.drawable.icon_feedback,
                "意见反馈", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeedback();
            }
        }));
        viewModels.add(new SettingsItemViewModel(R.drawable.icon_info, "关于朝夕", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAbout();
            }
        }));
        sections.add(viewModels);
    }

    private void openMomentPager() {
        MomentPagerFragmentVMV1.openMySubscribePage(getActivity2());
    }

    private void openSmsReminderSetting() {
        SMSReminderSettingActivity.start(getActivity2(), smsReminderVm);
    }

    /**
     * Shows an alert instead of crashing when no market app can handle the Intent.
     */
    private void rateApp() {
        Intent intent = createMarketIntent();
        if (isMarketAvailable())
            startActivity(intent);
        else
            InformAlertDialog.show(SettingsActivity.this, "您的手机未安装应用市场，暂无法进行评分");
    }

    /**
     * Queries the package manager with flags 0 and treats a null or empty result as no market app.
     */
    private boolean isMarketAvailable() {
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(createMarketIntent(), 0);
        return apps != null && !apps.isEmpty();
    }

    @NonNull
    private Intent createMarketIntent() {
        // The market URI is built from this app's own package name.
        String marketUrl = "market://details?id=" + getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(marketUrl));
        return marketIntent;
    }

    private void setBackgroundSummary(SettingsItemViewModel vm) {
        vm.setSubtitleColor(SettingsUtils.getBackgroundResId());
    }

    /**
     * Only Sunday gets its own label; Monday and any other value show the Monday label.
     */
    private static void setWeekStartSummary(SettingsItemViewModel vm) {
        String summary;
        switch (AccountManager.getFirstWeekday(ApplicationUtils.getAppContext())) {
            case Sunday:
                summary = ResUtils.getString(R.string.week_start_sunday);
                break;
            case Monday:
            default:
                summary = ResUtils.getString(R.string.week_start_monday);
        }

        vm.setSubtitle(summary);
    }

    /**
     * Only DETAIL_ADD shows "完整版"; INTELLIGENT_ADD and any other value show "智能版".
     */
    private static void setEventAddWaySummary(SettingsItemViewModel vm) {
        String summary;
        switch (AccountManager.getDefaultEventAddWay(ApplicationUtils.getAppContext())) {
            case DETAIL_ADD:
                summary = "完整版";
                break;
            case INTELLIGENT_ADD:
            default:
                summary = "智能版";
        }

        vm.setSubtitle(summary);
    }

    private void openAbout() {
        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    private void openFeedback() {
        Intent intent = new Intent();
        String url = ResUtils.getString(R.string.feedback_info);
        // Title comes from a string resource; the page comes from FEEDBACK_URL.
        WebViewActivity.start(this, new WebViewActivityViewModel(url, FEEDBACK_URL));
    }

    /**
     * Asks OptionListActivity for list 1; the pick comes back to onActivityResult under
     * OPTION_LIST.
     */
    private void openReminderOptions() {
        Intent intent = new Intent();
        intent.setClass(this, OptionListActivity.class);
        intent.putExtra(LIST_EXTRA_KEY, 1);
        startActivityForResult(intent, RequestCode.OPTION_LIST);
    }

    private void openBackgroundPicker() {
        Intent intent = new Intent();
        intent.setClass(this, SettingBackgroundActivity.class);
        startActivityForResult(intent, RequestCode.BACKGROUND);
    }

    /**
     * The label and value arrays are parallel: position 0 is Sunday and position 1 is Monday.
     */
    private void chooseWeekStart() {
        if (weekStartDialog == null) {
            CharSequence[] items = new CharSequence[]{ResUtils.getString(R.string.week_start_sunday), ResUtils.getString(R.string.week_start_monday)};
            CalendarFirstWeekday[] values = new CalendarFirstWeekday[]{CalendarFirstWeekday.Sunday, CalendarFirstWeekday.Monday};

            weekStartDialog = new V7SingleChoiceDialog<>(this);
            weekStartDialog.setTitle(ResUtils.getString(R.string.week_start))
                    .setItems(items)
                    .setValues(values)
                    .setOnCommitListener(new V7SingleChoiceDialog.OnCommitSelectionChangeListener<CalendarFirstWeekday>() {

                        @Override
                        public void onCommit(DialogInterface dialog, CalendarFirstWeekday value) {
                            saveWeekStart(value);
                        }
                    });
        }
        weekStartDialog.setSelected(
                AccountManager.getFirstWeekday(ApplicationUtils.getAppContext())
        );
        weekStartDialog.show();
    }

    /**
     * Stores the choice and updates the row at once, and marks the settings changed so that the
     * save icon sends it.
     */
    private void saveWeekStart(CalendarFirstWeekday firstWeekday) {
        AccountManager.setFirstWeekday(ApplicationUtils.getAppContext(), firstWeekday);
        settingsChanged = true;
        setWeekStartSummary(weekStartItem);
        weekStartItem.release();
    }

    /**
     * Unlike the week start, a new add-way choice does not set settingsChanged, since it is not
     * among the pushed fields.
     */
    private void chooseEventAddWay() {
        if (eventAddWayDialog == null) {

            CharSequence[] items = new CharSequence[]{"智能版", "完整版"};
            EventAddWay[] values = new EventAddWay[]{EventAddWay.INTELLIGENT_ADD, EventAddWay.DETAIL_ADD};
            eventAddWayDialog = new V7SingleChoiceDialog<>(this);
            eventAddWayDialog.setTitle(ResUtils.getString(R.string.event_add_way))
                    .setItems(items)
                    .setValues(values)
                    .setOnCommitListener(new V7SingleChoiceDialog.OnCommitSelectionChangeListener<EventAddWay>() {
                        @Override
                        public void onCommit(DialogInterface dialog, EventAddWay value) {
                            saveEventAddWay(value);
                        }
                    }
                    );
        }
        eventAddWayDialog.setSelected(
                AccountManager.getDefaultEventAddWay(ApplicationUtils.getAppContext())
        );
        eventAddWayDialog.show();
    }

    private void saveEventAddWay(EventAddWay eventAddWay) {
        AccountManager.setDefaultEventAddWay(ApplicationUtils.getAppContext(), eventAddWay);
        refreshEventAddWayItem();
    }

    private void refreshEventAddWayItem() {
        setEventAddWaySummary(eventAddWayItem);
        eventAddWayItem.release();
    }

    @Deprecated
    private void openDefaultViewList() {
        Intent intent = new Intent();
        intent.setClass(this, OptionListActivity.class);
        intent.putExtra(LIST_EXTRA_KEY, ITEM_DEFAULT_VIEW);
        startActivityForResult(intent, RequestCode.OPTION_LIST);
    }

    private void openVisibleCalendars() {
        BaseListActivity.startActivity2(getActivity2(), new VisibleCalendarListViewModel());
    }

    private void openScanner() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        startActivity(intent);
    }

    /**
     * The view model is stored in CentralDataPivot and only its token is put in the Intent. When
     * logged out it goes to login, which also closes this screen.
     */
    private void openAddFriend() {

        if (AccountManager.isLoggedIn(this)) {
            Intent intent = new Intent(this, AddFriendActivity.class);
            intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(addFriendViewModel));
            startActivity(intent);
        } else {
            openLogin();
        }
    }

    private void openFriendsList() {
        if (AccountManager.isLoggedIn(this)) {
            Intent intent = new Intent();
            intent.setClass(this, FriendsListActivity.class);
            startActivity(intent);
        } else {
            openLogin();
        }
    }

    /**
     * When logged out this shows an alert and stays, unlike openAddFriend, which goes to login.
     */
    private void openGoogleBinding() {
        if (checkLoggedIn()) {
            GoogleBindingActivity.start(this);
        }
    }

    /**
     * WeChat and Google rows count as bound when their cached value is non-empty; the phone row
     * needs a phone that passes Utils.isValidPhoneNumber. The alarm labels use code minus one, so
     * a default alarm code of 3 reads defaultAlarmNames[2]. The reminder subtitle puts the all-day
     * label first, joined with a full-width comma.
     */
    private void refreshBindingStatus() {
        String nickname = AccountManager.getWechatUserNickname(ApplicationUtils.getAppContext());

        if (!TextUtils.isEmpty(nickname)) {
            updateButtonState(wechatItem, ButtonState.BOUND);
        } else {
            updateButtonState(wechatItem, ButtonState.NOT_BOUND);
        }

        String boundPhone = AccountManager.getPhone(getApplicationContext());
        if (Utils.isValidPhoneNumber(boundPhone)) {
            updateButtonState(bindPhoneItem, ButtonState.BOUND);
        } else {
            updateButtonState(bindPhoneItem, ButtonState.NOT_BOUND);
        }

        String boundGoogle = AccountManager.getAssociatedGoogleAccount(ApplicationUtils.getAppContext());
        if (!TextUtils.isEmpty(boundGoogle)) {
            updateButtonState(googleItem, ButtonState.BOUND);
        } else {
            updateButtonState(googleItem, ButtonState.NOT_BOUND);
        }

        updateDefaultView(defaultViewNames[AccountManager.getDefaultViewMode(getApplicationContext()).getCode()]);
        String defaultAlarm = defaultAlarmNames[AccountManager.getDefaultAlarmTime(getApplicationContext()).getCode() - 1];
        String allDayAlarm = allDayAlarmNames[AccountManager.getAllDayTaskAlarmTime(getApplicationContext()).getCode() - 1];
        setReminderSummary(allDayAlarm + "，" + defaultAlarm);
        setBackgroundSummary(backgroundItem);
        backgroundItem.release();

        refreshEventAddWayItem();
    }

    /**
     * Only the account header is routed here; when logged out it opens login instead of the
     * account page.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_setting_account:
                if (!AccountManager.isLoggedIn(getApplicationContext())) {
                    openLogin();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, AccountActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void updateDefaultView(String viewName) {
    }

    /**
     * Sends account header clicks to onClick through ViewUtils.setClickListenerNoFast.
     */
    private void bindAccountClick() {
        ViewUtils.setClickListenerNoFast(accountLayout, this);
    }

    /**
     * The four codes read here are the baseline that settingsChanged is measured against.
     */
    private void loadSettings() {
        initialDefaultView = AccountManager.getDefaultViewMode(getApplicationContext()).getCode();
        initialWeekStart = AccountManager.getFirstWeekday(getApplicationContext()).getCode();
        initialDefaultAlarm = AccountManager.getDefaultAlarmTime(getApplicationContext()).getCode();
        initialAllDayAlarm = AccountManager.getAllDayTaskAlarmTime(getApplicationContext()).getCode();
        defaultViewNames = getResources().getStringArray(R.array.default_view_list);
        weekStartNames = getResources().getStringArray(R.array.week_start_list);
        defaultAlarmNames = getResources().getStringArray(R.array.default_alarm_time_list);
        allDayAlarmNames = getResources().getStringArray(R.array.all_day_event_alarm_time_list);
    }

    /**
     * Loads the cached backend reminder setting into the shared view model and redraws it.
     */
    private void refreshSmsReminderVm() {
        smsReminderVm.applyResponse(AccountManager.getBackendReminderSetting(ApplicationUtils.getAppContext()));
        smsReminderVm.release();
    }

    /**
     * Shows an alert but does not open login; callers decide what else to do.
     */
    private boolean checkLoggedIn() {
        boolean loggedIn = AccountManager.isLoggedIn(ApplicationUtils.getAppContext());
        if (!loggedIn)
            showAlert("你还未登陆");
        return loggedIn;
    }

    /**
     * If no WeChat nickname is cached and WeChat is installed, an auth request with scope
     * "snsapi_userinfo" is sent through ZXApplication.wxApi. If a nickname is cached, the
     * bound-account page opens instead. No result is handled in this method.
     */
    public void openWechatBinding() {
        if (checkLoggedIn()) {
            String nickname = AccountManager.getWechatUserNickname(this);
            if (TextUtils.isEmpty(nickname)) {
                if (Utils.isWeChatInstalled(this)) {
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "velrizo_wechat_bind";
                    ZXApplication.wxApi.sendReq(req);
                } else
                    Toast.makeText(SettingsActivity.this, "请安装微信", Toast.LENGTH_LONG).show();
            } else {
                Intent i = new Intent();
                i.setClass(SettingsActivity.this, BoundWxActivity.class);
                startActivity(i);
            }
        }
    }

    /**
     * An invalid or absent phone opens BindPhoneActivity with BIND_PHONE. onActivityResult has no
     * branch for that code, so the row updates on the next onResume.
     */
    public void openPhoneBinding() {
        if (checkLoggedIn()) {
            String boundPhone = AccountManager.getPhone(this);
            if (!Utils.isValidPhoneNumber(boundPhone)) {
                BindPhoneActivity.start(this, RequestCode.BIND_PHONE);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, BoundPhoneActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * When logged out, checkLoggedIn shows its alert and openLogin then also runs, closing this
     * screen.
     */
    public void openMoments() {
        if (checkLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(SettingsActivity.this, MomentsActivity.class);
            startActivity(intent);
        } else {
            openLogin();
        }
    }

    /**
     * Every close path, including openLogin and the logout callback, plays the bottom-to-top page
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        StyleUtils.overridePageTransition((Activity) this, EnterDirection.BOTTOM2TOP, DEFAULT_FLAG);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses LocalBroadcastManager, so only in-process broadcasts with the
     * "com.velrizo.wechat.bind.response" action reach the receiver. Any message it reports is
     * shown in an alert.
     */
    private void registerBindReceiver() {
        bindWxReceiver = new BindWXResultReceiver();
        bindWxReceiver.setResultListener(new BindWXResultReceiver.OnBindWXResult() {

            @Override
            public void showMessage(String msg) {
                InformAlertDialog.show(getBaseActivity(), msg);
            }
        });
        IntentFilter intentFilter = new IntentFilter("com.velrizo.wechat.bind.response");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(bindWxReceiver, intentFilter);
    }

    /**
     * The unregister is wrapped so a failure is logged instead of stopping onDestroy before the
     * preference listener is removed.
     */
    @Override
    protected void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bindWxReceiver);
        } catch (Exception e) {
            CrashUtils.logException(e);
        }
        AccountManager.unregisterPreferenceListener(ApplicationUtils.getAppContext(), preferenceListener);
        super.onDestroy();
    }

    /**
     * Starts login with FROM_SETTING_KEY set, applies a fade, then finishes this screen.
     */
    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginAndRegisterActivity.class);
        intent.putExtra(FROM_SETTING_KEY, true);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void showAlert(String message) {
        InformAlertDialog.show(this, message);
    }

    /**
     * Drives updateButtonState: LOADING is used while rows are built, then refreshBindingStatus
     * picks NOT_BOUND or BOUND.
     */
    private enum ButtonState {
        LOADING,
        NOT_BOUND,
        BOUND
    }

    /**
     * Request codes for startActivityForResult; only OPTION_LIST and BACKGROUND have branches in
     * onActivityResult.
     */
    private interface RequestCode {
        int OPTION_LIST = 0;
        int BACKGROUND = 1;
        int BIND_PHONE = 2;
    }

    /**
     * When the response is openable, it waits through runWhenActivityReady for an activity and
     * shows the SMS reminder dialog on it. Being static, it keeps no reference to this screen.
     * Failures are ignored.
     */
    @SuppressWarnings("unused")
    private static class ShowDialogBackendReminderCallback extends BackendReminderCallback {

        public ShowDialogBackendReminderCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess2(final BackendReminderSettingResponse response) {
            if (BackendReminderSettingResponse.isOpenable(ApplicationUtils.getAppContext(), response)) {
                ApplicationUtils.getZXApplication().runWhenActivityReady(new ZXApplication.ActivityNeededRunnable() {
                    @Override
                    public void onActivityReady(Activity activity) {
                        new OpenSMSReminderAlertDialog(activity).show();
                    }
                });
            }
        }

        @Override
        public void onFailure(HttpRequestError error) {
            /*
             * Ignore
             */
        }
    }
}
