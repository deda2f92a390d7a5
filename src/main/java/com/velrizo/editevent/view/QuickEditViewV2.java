/*
 * Builds the quick-add event screen: a text box whose typing is parsed into a QuickEditViewModel,
 * a menu bar, a sliding time-picker panel, a sliding bottom panel that hosts a calendar chooser or
 * one of two grid panels, and a location dialog. Exactly one ViewMode is active at a time, and
 * every switch goes through requestViewMode and then changeViewMode. Leaving the old mode plays a
 * close animation or hides the keyboard first, and the next step waits in a pending Runnable that
 * the animation end or keyboard callback runs. While the shared transitioning or
 * keyboardOpenPending flag is set, new mode requests are refused. Keyboard visibility is worked
 * out from this view's own height changes, and bindViewModel pushes model state back into the
 * widgets.
 */
package com.velrizo.editevent.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.annotation.NoProguard;
import com.velrizo.base.interpolator.BestHighLevelDecelerateInterpolator;
import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ObjectsCompat;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.CursorAutoVisibleEditText;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenAnimDialog;
import com.velrizo.base.widget.lifecyclelistenable.ListenableFrameLayout;
import com.velrizo.base.widget.lifecyclelistenable.SizeChangedListener;
import com.velrizo.editevent.util.ImageSpanWithType;
import com.velrizo.editevent.view.preview.EventTimePreviewView;
import com.velrizo.editevent.vm.BottomTimePickerPanelViewModel;
import com.velrizo.editevent.vm.QuickEditMenuBarVM;
import com.velrizo.editevent.vm.QuickEditViewModel;
import com.velrizo.editevent.widget.ChooseCalendarView;
import com.velrizo.editevent.widget.QuickEditLocationDialog;
import com.velrizo.editevent.widget.QuickEditMenuBar;
import com.velrizo.editevent.widget.RecommendListView;
import com.velrizo.log.LogManager;
import com.velrizo.main.view.BottomPanelReplaceScrollHelper;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.models.LogRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IQuickEditView by returning itself from createView and getAndroidView, so the same
 * instance is both the panel object and its Android view.
 */
public class QuickEditViewV2 extends RelativeLayout implements IQuickEditView {

    private static final String LOG_TAG = "xs[QuickEditViewV2]";
    /**
     * Applied once in initDefaultState through ViewUtils.setMaxTextLength, so the input box
     * accepts at most 45 characters.
     */
    private static final int INPUT_MAX_LENGTH = 45;
    /**
     * Read from resources once, when the class loads, and shared by every slide animation of the
     * time and bottom panels.
     */
    private static final int ANIM_DURATION = ResUtils.getInteger(R.integer.config_mediumAnimTime);
    /**
     * 270dp converted to pixels once; it is the fixed height of the bottom panel container and of
     * each panel view, and the offset BottomPanelScrollHelper applies to the menu container.
     */
    private static final int PANEL_HEIGHT = UnitUtils.dipToPx(270.0);

    /**
     * Panel ids passed as viewModeData with OPERATING_BOTTOM_PANEL and unboxed in showPanel; any
     * other value matches no case there, so no panel view is shown.
     */
    public static final int PANEL_CALENDAR = 2;
    public static final int PANEL_FIRST_GRID = 3;
    public static final int PANEL_SECOND_GRID = 4;

    /**
     * Created on the first panel-to-panel swap in showPanelView and reused afterwards, with its
     * target view reset on every swap.
     */
    public BottomPanelReplaceScrollHelper replaceScrollHelper;
    /**
     * Created lazily by getBottomAnimInterpolator and shared by the time-panel and bottom-panel
     * show and hide animators.
     */
    private Interpolator bottomAnimInterpolator;


    /**
     * The modes of the screen's state machine; only changeViewMode assigns viewMode, and
     * requestViewMode is the gated way in.
     */
    @SuppressWarnings("WeakerAccess")
    public enum ViewMode {
        /** 普通状态，没有打开键盘，也没有底部面板 */
        IDLE,

        /** 正在文本输入状态 */
        TEXT_INPUTTING,

        /** 正在打开或查看或编辑或关闭一个底部的滚轮面板 */
        OPERATING_BOTTOM_PANEL,

        /** 正在打开或查看或编辑或关闭一个新的时间选择面板 */
        OPERATING_TIME_PANEL,

        /** 正在显示对话框 */
        SHOWING_DIALOG,
    }
    /**
     * Has no members, and SOURCE retention means it is dropped after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PanelType {}

    // 1, 控制面板视图状态
    private ViewMode viewMode = ViewMode.IDLE;
    /**
     * The argument of the current mode: the panel id for OPERATING_BOTTOM_PANEL, the selected tab
     * index for OPERATING_TIME_PANEL, and it must be null for TEXT_INPUTTING or changeViewMode
     * throws.
     */
    private Object viewModeData;
    /**
     * Set true by every panel, keyboard or dialog transition and cleared when its animation or
     * dialog callback ends; while it is true requestViewMode returns false without doing anything.
     */
    private boolean transitioning;

    // 2，控制键盘状态
    private boolean keyboardShown;
    /**
     * Set when the keyboard is asked to open while not yet shown, and cleared by either keyboard
     * callback; until then mode requests are refused so the keyboard open is not interrupted.
     */
    private boolean keyboardOpenPending;

    // 3，延迟操作控制逻辑
    private Runnable pendingInsertTask;
    /**
     * Holds the panel change that must wait for the keyboard to close; onKeyboardHidden posts it
     * 200 ms later and clears it.
     */
    private Runnable pendingKeyboardHideTask;
    /**
     * Run once, then cleared, at the end of the time panel's hide animation.
     */
    private Runnable pendingTimePanelAction;
    /**
     * Run once, then cleared, at the end of the bottom panel's hide animation, after the
     * container's children are removed.
     */
    private Runnable pendingBottomPanelAction;

    // 4，视图模型和其他内部
    private QuickEditViewModel viewModel;
    /**
     * The object the bottom panel animators drive, so one scrollY value moves the panel container
     * and the menu container together.
     */
    private BottomPanelScrollHelper bottomPanelScrollHelper;

    // 5，视图，内联部分
    private ViewGroup rootContainer;
    private VoiceInputView voiceInputView;
    private QuickEditMenuBar menuBar;
    // menu scroll
    private ViewGroup menuContainer;

    /**
     * Its size-changed listener starts the first show animation once the newly added picker panel
     * gives it a non-zero height.
     */
    private ListenableFrameLayout timePanelContainer;
    //底部的时间轮子
    public BottomTimePickersPanel timePickersPanel;

    /**
     * Both animators are built once and reused, so their scroll ranges keep the container height
     * measured the first time each was created.
     */
    private Animator timePanelShowAnimator;
    private Animator timePanelHideAnimator;

    // 5, 文本输入容器
    private CursorAutoVisibleEditText inputText;
    /**
     * Visible only while the input holds text, as kept by updateClearButton after every text
     * change.
     */
    private View clearButton;

    // 6, 位置推荐容器
    private RecommendListView locationRecommendList;

    // 7, 好友推荐容器
    private RecommendListView friendRecommendList;

    // 8, 底部滚轮容器
    private ListenableFrameLayout normalPanelContainer;
    // 底部面板当前的子部分
    private View currentPanelView;
    /**
     * The IView most recently passed to showPanelView; it is not cleared when the panel hides, so
     * refreshBottomPanel also checks the view mode before using it.
     */
    private IView currentPanel;
    /**
     * Show, hide and swap animators for the bottom panel, each created on first use and then
     * restarted with the same scroll range.
     */
    private Animator normalPanelShowAnimator;
    private Animator normalPanelHideAnimator;
    private Animator normalPanelReplaceAnimator;

    private BottomChooseCalendarPanel bottomCalendarPanel;
    /**
     * These three panels are built lazily by showPanel the first time their id is requested and
     * reused on later opens.
     */
    private ChooseCalendarView calendarView;
    private BottomGridPanel firstGridPanel;
    private BottomGridPanel secondGridPanel;

    // 9, 地图容器
    private QuickEditLocationDialog locationDialog;
    // 10, Hint
    private View hintView;
    private TextView inputHint;
    /**
     * Clicking it only hides the keyboard; the keyboard-hidden callback then moves TEXT_INPUTTING
     * to IDLE.
     */
    private View voiceInputSwitch;

    /**
     * Shown only when the view model reports the preview as visible, and rebound only then.
     */
    private EventTimePreviewView timePreviewView;

    // 键盘状态监听
    // onSizeChanged hands notifyKeyboardStatus (new height, old height), as the other callers of this
    // listener do: a view that shrinks (the keyboard opening) arrives as onKeyboardHidden, one that grows
    // back as onKeyboardShown
    private KeyboardUtils.OnKeyboardStatusChangedListener keyboardListener = new KeyboardUtils.OnKeyboardStatusChangedListener() {
        @Override
        public void onKeyboardShown() {
            // hidden
            QuickEditViewV2.this.onKeyboardHidden();
        }

        @Override
        public void onKeyboardHidden() {
            //show
            QuickEditViewV2.this.onKeyboardShown();
        }
    };

    /**
     * All three constructors funnel into initView, so inflation and the default state are the same
     * whichever one the layout system calls.
     */
    public QuickEditViewV2(Context context) {
        super(context);
        initView(context);
    }

    public QuickEditViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QuickEditViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The scroll helper is created before the layout is inflated, views are looked up before
     * listeners are bound, and the default state comes last because requestViewMode there uses
     * inputText.
     */
    private void initView(Context context) {
        bottomPanelScrollHelper = new BottomPanelScrollHelper();
        LayoutInflater.from(context).inflate(R.layout.view_edit_event_quick_edit, this, true);

        findViews();
        bindListeners();
        initDefaultState();
    }

    /**
     * On the first call the mode is IDLE, so the TEXT_INPUTTING request runs openKeyboard at once;
     * since keyboardShown is still false it sets keyboardOpenPending, and further requests are
     * refused until a keyboard callback. viewModel is still null here, so the menu bar refresh in
     * changeViewMode is skipped.
     */
    private void initDefaultState() {
        ViewUtils.setVisibilityRestoringAlpha(menuContainer, VISIBLE);
        ViewGroup.LayoutParams panelLayoutParams = normalPanelContainer.getLayoutParams();
        // Fixes the container height so the panel slide animations move over a known distance of
        // PANEL_HEIGHT.
        panelLayoutParams.height = PANEL_HEIGHT;

        requestViewMode(ViewMode.TEXT_INPUTTING);

        ViewUtils.setMaxTextLength(inputText, INPUT_MAX_LENGTH);
    }

    /**
     * Wires taps on the root and input back to text input, text changes to parsing, the clear
     * button to emptying the input, and the voice switch to hiding the keyboard.
     */
    private void bindListeners() {
        ViewUtils.setClickListenerNoFast(this.rootContainer, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the mode is already TEXT_INPUTTING with null data, changeViewMode returns
                // false and the tap does nothing.
                requestViewMode(ViewMode.TEXT_INPUTTING);
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Programmatic edits in syncInputWithViewModel and replaceSpan turn input watching
                // off, so only user edits and setText/insertText reach parseInput.
                if(QuickEditViewV2.this.viewModel != null &&
                        QuickEditViewV2.this.viewModel.isInputWatchEnabled()){
                    QuickEditViewV2.this.viewModel.parseInput(s);
                    // notify any databinding
                    QuickEditViewV2.this.viewModel.getEditEventVM().release();
                }
                // Runs on every change, watched or not, so the clear button always follows the
                // current text length.
                updateClearButton();
            }
        });

        ViewUtils.setClickListenerNoFast(clearButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Short-circuit: when already typing the text is cleared directly; otherwise it is
                // cleared only if the switch to text input was accepted rather than refused during
                // a transition.
                if (viewMode == ViewMode.TEXT_INPUTTING || requestViewMode(ViewMode.TEXT_INPUTTING))
                    inputText.setText(null);
            }
        });
        //底部的语音模式输入的监听
        ViewUtils.setClickListenerNoFast(voiceInputSwitch, new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(inputText);
            }
        });
        // The keyboard is opened only by the openKeyboard Runnable in changeViewMode, which tracks
        // keyboardOpenPending, not by focus changes in the widget.
        inputText.setAutoOpenKeyboard(false);

        ViewUtils.setClickListenerNoFast(inputText, new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestViewMode(ViewMode.TEXT_INPUTTING);
            }
        });

    }

    /**
     * The casts assume the inflated layout holds views of these exact types under these ids; a
     * mismatch fails with ClassCastException during construction.
     */
    private void findViews() {
        rootContainer = ((ViewGroup)findViewById(R.id.rl_root_container));
        voiceInputView = (VoiceInputView)findViewById(R.id.rl_quick_add_mic_container);

        menuBar = (QuickEditMenuBar)findViewById(R.id.cc_menu_bar);
        menuContainer = (ViewGroup)findViewById(R.id.fl_anim_container_menu);

        timePanelContainer = (ListenableFrameLayout)findViewById(R.id.fl_anim_container_time_panel);
        normalPanelContainer = (ListenableFrameLayout)findViewById(R.id.fl_anim_container_normal_panel);

        inputText = (CursorAutoVisibleEditText)findViewById(R.id.edit_event_quick_edit_input);
        clearButton = findViewById(R.id.edit_event_quick_edit_button_clear);
        locationRecommendList = (RecommendListView)findViewById(R.id.cc_location_rcmd);
        friendRecommendList = (RecommendListView)findViewById(R.id.cc_friend_rcmd);

        hintView = findViewById(R.id.edit_event_quick_edit_hint);
        inputHint = (TextView)findViewById(R.id.edit_event_quick_edit_input_hint);
        voiceInputSwitch = findViewById(R.id.edit_event_quick_edit_voice_input_switch);
        timePreviewView = (EventTimePreviewView)findViewById(R.id.event_time_preview_view);
    }


    /**
     * Same gate as the two-argument form, with null data as TEXT_INPUTTING requires.
     */
    public boolean requestViewMode(ViewMode viewMode) {
        return requestViewMode(viewMode, null);
    }


    /**
     * Dereferences viewModel, so it must be called only after bindViewModel.
     */
    public void refreshMenuBar() {
        bindMenuBar(viewModel.getMenuBar());
    }

    public void refreshTimePreview() {
        updateTimePreview(this.viewModel);
    }

    private void bindMenuBar(QuickEditMenuBarVM menuBarVM) {
        menuBar.bindViewModel(menuBarVM);
    }

    private boolean isSuppressed() {
        return false;
    }

    /**
     * Casts the view's context, so this view must be created with an Activity context or this
     * throws ClassCastException.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    private boolean hasInputText() {
        return !TextUtils.isEmpty(inputText.getText());
    }

    /**
     * Stores the model, registers this view with it, then reads the time panel index to decide
     * both this view's visibility and whether the widgets are resynced.
     */
    @Override
    public void bindViewModel(QuickEditViewModel viewModel) {
        this.viewModel = viewModel;
        viewModel.setView(this);

        // 面板将要显示、输入框为空且没有待填入的文本时，强制切换至文本输入状态。
        if (getVisibility() != this.viewModel.getTimePanelIndex() &&
                this.viewModel.getTimePanelIndex() == 0 &&
                !hasInputText() && this.viewModel.getPendingText() == null &&
                viewMode != ViewMode.TEXT_INPUTTING) {
            requestViewMode(ViewMode.TEXT_INPUTTING);
            Log.d(LOG_TAG, "强制切换了一次智能添加页的状态至文本输入状态。");
        }

        // 同步 UI 至数据模型。注意：一些设置 UI 数据的 API 会触发
        // inputText 的 addTextChangedListener 回调，从而引发其他业务逻辑。
        ViewUtils.setVisibilityRestoringAlpha(this, this.viewModel.getTimePanelIndex());

        // The index is also passed as this view's visibility value above; 0 equals View.VISIBLE,
        // so widgets are resynced only when the view is being shown.
        if (this.viewModel.getTimePanelIndex() == 0) {
            syncInputWithViewModel();
            updateClearButton();

            if (this.viewModel.getTimePanelIndex() != 0) {
                KeyboardUtils.hideKeyboard(inputText);
            }

            // The sub-views are bound to models owned by this view model, and the voice view gets
            // the view model as its default time provider.
            voiceInputView.bindViewModel(this.viewModel.getVoiceInputVM());
            locationRecommendList.bindViewModel(this.viewModel.getLocationRcmdVM());
            friendRecommendList.bindViewModel(this.viewModel.getFriendRcmdVM());
            voiceInputView.setDefaultTimeProvider(this.viewModel);

            updateHint();
            refreshTimePreview();
            refreshMenuBar();
            // Passes null so the picker is rebound with no preselected tab; nothing happens unless
            // the time panel is open.
            refreshTimePanel(null);

            refreshBottomPanel();
        }
    }

    /**
     * Grid panels are rebound to the model's reminder and repeat panels again, while any other
     * current panel, such as the calendar view, only gets onUiRefresh.
     */
    private void refreshBottomPanel() {
        if (viewMode == ViewMode.OPERATING_BOTTOM_PANEL && currentPanel != null) {
            if (currentPanel == firstGridPanel) {
                firstGridPanel.bindViewModel(viewModel.getReminderPanel());
            } else if (currentPanel == secondGridPanel) {
                secondGridPanel.bindViewModel(viewModel.getRepeatPanel());
            } else {
                currentPanel.onUiRefresh();
            }
        }
    }


    /**
     * Rebinds the picker only while the time panel is open and the picker exists, forwarding
     * initialIndex as the selected value, null included.
     */
    private void refreshTimePanel(@Nullable Integer initialIndex) {
        if (viewMode == ViewMode.OPERATING_TIME_PANEL && timePickersPanel != null) {
            BottomTimePickerPanelViewModel startEndPanel = viewModel.getTimePickerPanel();
            startEndPanel.setSelectedValue(initialIndex);
            timePickersPanel.bindViewModel(startEndPanel);
        }
    }



    public void updateClearButton() {
        ViewUtils.setVisibilityRestoringAlpha(clearButton, inputText.getText().length() > 0 ? VISIBLE : GONE);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean requestViewMode(ViewMode viewMode, Object data) {
        if(keyboardOpenPending || transitioning) { // animating, operation ignored.
            return false;
        }

        return changeViewMode(viewMode, data);
    }

    /**
     * Returns false for a repeated request with equal data; otherwise it commits the new mode,
     * starts closing the old one and opening the new one, refreshes the menu bar and hint, and
     * returns true.
     */
    public boolean changeViewMode(final ViewMode viewMode, final Object data) {
        if (this.viewMode == viewMode && ObjectsCompat.isEqual(this.viewModeData, data))
            return false;

        // The old mode is captured first because the new mode is stored before any animation runs,
        // so the deferred Runnables below see the new mode.
        final ViewMode initialViewMode = this.viewMode;
        this.viewModeData = data;
        this.viewMode = viewMode;
        // The cursor is shown only in text input, and every other mode forces the soft keyboard
        // hidden at the window level.
        ViewUtils.setCursorVisibleSafe(inputText, viewMode == ViewMode.TEXT_INPUTTING);
        if (viewMode != ViewMode.TEXT_INPUTTING)
            KeyboardUtils.setSoftInputAlwaysHidden(getActivity());

        switch (viewMode) {
            case IDLE:
                // Going idle only closes an open panel; from text input nothing is closed here,
                // because the keyboard is already forced hidden above.
                switch (initialViewMode) {
                    case OPERATING_BOTTOM_PANEL:
                        hideBottomPanel();
                        break;

                    case OPERATING_TIME_PANEL:
                        closeTimePanel();
                        break;
                }
                break;

            case TEXT_INPUTTING:
                if (data != null)
                    throw new IllegalArgumentException();

                // The mode is checked again inside because the Runnable may run later, after a
                // panel closes or a delay, by which time another mode may have been set.
                final Runnable openKeyboard = new Runnable() {
                    @Override
                    public void run() {
                        if (QuickEditViewV2.this.viewMode == ViewMode.TEXT_INPUTTING) {
                            if (!keyboardShown) {
                                keyboardOpenPending = true;
                            }
                            CursorAutoVisibleEditText editText = inputText;
                            editText.requestFocusAndOpenKeyboard();
                            ViewUtils.moveCursorToEnd(editText);
                        }
                    }
                };

                // The keyboard opens only after an open panel finishes its close animation, 100 ms
                // after a dialog closes, and at once from IDLE or any other mode.
                switch (initialViewMode) {
                    case OPERATING_BOTTOM_PANEL:
                        pendingBottomPanelAction = openKeyboard;
                        hideBottomPanel();
                        break;

                    case OPERATING_TIME_PANEL:
                        pendingTimePanelAction = openKeyboard;
                        closeTimePanel();
                        break;

                    case IDLE:
                        openKeyboard.run();
                        break;

                    case SHOWING_DIALOG:
                        ThreadUtils.postToMainThreadDelayed(openKeyboard, 100L);
                        break;

                    default:
                        openKeyboard.run();
                }
                break;

            case OPERATING_BOTTOM_PANEL:
            case OPERATING_TIME_PANEL:
            case SHOWING_DIALOG:
                // Set before any deferral, so requests made while the old panel or keyboard closes
                // are refused until the new panel finishes appearing.
                transitioning = true;

                final Runnable changePanel = new Runnable() {
                    @Override
                    public void run() {
                        switch (viewMode) {
                            case OPERATING_BOTTOM_PANEL:
                                // data must be a non-null Integer panel id here; unboxing null
                                // throws.
                                showPanel((Integer) data);
                                break;

                            case OPERATING_TIME_PANEL:
                                // Coming from another mode opens the picker with its slide
                                // animation; if the time panel is already open, only the selected
                                // tab changes and the transition ends at once.
                                if (initialViewMode != viewMode) {
                                    openTimePanel((Integer) data);
                                } else {
                                    refreshTimePanel((Integer) data);
                                    // JUST update
                                    transitioning = false;
                                }
                                break;

                            case SHOWING_DIALOG:
                                showLocationDialog();
                                break;
                        }
                    }
                };
                // Same mode runs at once, for example a switch from the calendar panel to a grid
                // panel, which uses the swap animation. Otherwise, from TEXT_INPUTTING with the
                // keyboard up to PANEL_CALENDAR, changePanel is stored as pendingKeyboardHideTask,
                // the keyboard hides, and 200 ms after that callback showPanel(2) runs.
                if (initialViewMode == viewMode || !deferUntilPanelClosed(initialViewMode, changePanel)) {
                    changePanel.run();
                }
                break;

            default:
                throw new IllegalArgumentException("What do you want?");
        }

        if (this.viewModel != null) {
            // Every accepted change clears the menu bar selection back to 0 and redraws the menu
            // and time preview.
            this.viewModel.getMenuBar().setSelected(0);
            refreshTimePreview();
            refreshMenuBar();
        }

        updateHint();
        return true;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public Object getViewModeData() {
        return viewModeData;
    }

    //需要先关闭当前面板或键盘时返回true，changePanel 会在关闭后执行
    private boolean deferUntilPanelClosed(ViewMode initialViewMode, Runnable changePanel) {
        boolean result = true;
        switch (initialViewMode) {
            case OPERATING_BOTTOM_PANEL:
                pendingBottomPanelAction = changePanel;
                hideBottomPanel();
                break;

            case OPERATING_TIME_PANEL:
                pendingTimePanelAction = changePanel;
                closeTimePanel();
                break;

            case TEXT_INPUTTING:
                //延迟键盘高度不对的情况
                if (keyboardShown) {
                    pendingKeyboardHideTask = changePanel;
                    hideKeyboard();
                    break;
                }

            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Hides the keyboard for whichever view in the activity has focus, not only inputText.
     */
    public void hideKeyboard() {
        View focused = getActivity().getCurrentFocus();
        KeyboardUtils.hideKeyboard(focused);
    }

    /**
     * Binds the picker to the model's panel with the tab defaulting to 0, then slides the
     * container in; the slide runs now if the container already has a height, otherwise once
     * layout gives it one.
     */
    private void openTimePanel(Integer initialIndex) {
        transitioning = true;

        final Runnable openTimePanel = new Runnable() {
            @Override
            public void run() {
                if (timePanelShowAnimator == null) {
                    // Starting at scrollY equal to minus the height shifts the content down out of
                    // view, and animating to 0 brings it up into place.
                    timePanelShowAnimator = ObjectAnimator.ofInt(timePanelContainer, "scrollY", -timePanelContainer.getHeight(), 0);
                    timePanelShowAnimator.setDuration(ANIM_DURATION);
                    timePanelShowAnimator.setInterpolator(getBottomAnimInterpolator());
                    timePanelShowAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            ViewUtils.setVisibilityRestoringAlpha(timePanelContainer, View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            transitioning = false;
                        }
                    });
                }
                timePanelShowAnimator.start();
            }
        };

        // first show
        if (timePickersPanel == null) {
            // On the first open the picker is added to a container that has no height yet, so the
            // slide waits for the size listener below.
            timePickersPanel = new BottomTimePickersPanel(getContext());
            timePanelContainer.addView(timePickersPanel.inflateView(getContext(),timePanelContainer).
                    getAndroidView());

            timePanelContainer.setOnSizeChangedListener(new SizeChangedListener() {
                Runnable pending = openTimePanel;

                @Override
                public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
                    // Fires only for the first change from zero height, then drops the Runnable so
                    // later resizes do not replay the slide.
                    if (oldHeight == 0 && h != 0 && pending != null) {
                        pending.run();
                        pending = null;
                    }
                }
            });
        }

        final BottomTimePickerPanelViewModel startEndPanel = viewModel.getTimePickerPanel();
        Integer value = initialIndex != null ? initialIndex : 0;
        startEndPanel.setSelectedValue(value);
        timePickersPanel.bindViewModel(startEndPanel);

        // Later opens find the container already laid out and start the slide straight away.
        if (timePanelContainer.getHeight() > 0) {
            openTimePanel.run();
        }
    }

    private void closeTimePanel() {
        transitioning = true;
        if(timePanelContainer != null && timePanelContainer.getVisibility() != View.VISIBLE){
        }

        if (timePanelHideAnimator == null) {
            // Slides from 0 to minus the height, moving the picker down out of view.
            timePanelHideAnimator = ObjectAnimator.ofInt(timePanelContainer, "scrollY", 0, -timePanelContainer.getHeight());
            timePanelHideAnimator.setDuration(ANIM_DURATION);
            timePanelHideAnimator.setInterpolator(getBottomAnimInterpolator());
            timePanelHideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    transitioning = false;

                    // transitioning is cleared before the pending action runs, so an action that
                    // starts a new transition can set it again.
                    if (pendingTimePanelAction != null) {
                        pendingTimePanelAction.run();
                        pendingTimePanelAction = null;
                    }
                }
            });
        }
        timePanelHideAnimator.start();
    }

    public Interpolator getBottomAnimInterpolator() {
        if (bottomAnimInterpolator == null) {
            bottomAnimInterpolator = new BestHighLevelDecelerateInterpolator();
        }
        return bottomAnimInterpolator;
    }


    /**
     * Each case builds its panel on first use, binds it to a model from the view model, and hands
     * it to showPanelView; the calendar gets a freshly created calendar model every time.
     */
    private void showPanel(int panel) {
        switch (panel) {
            case PANEL_CALENDAR:
                if (calendarView == null) {
                    calendarView = new ChooseCalendarView(getContext());
                    calendarView.inflate(getContext(), normalPanelContainer);
                }

                calendarView.bindViewModel(viewModel.getEditEventVM().createQuickCalendarVM());
                showPanelView(calendarView);
                break;

            case PANEL_FIRST_GRID:
                if (firstGridPanel == null) {
                    firstGridPanel = new BottomGridPanel(getContext());
                    firstGridPanel.createView(getContext(), normalPanelContainer);
                }

                firstGridPanel.bindViewModel(viewModel.getReminderPanel());
                showPanelView(firstGridPanel);
                break;

            case PANEL_SECOND_GRID:
                if (secondGridPanel == null) {
                    secondGridPanel = new BottomGridPanel(getContext());
                    secondGridPanel.createView(getContext(), normalPanelContainer);
                }

                secondGridPanel.bindViewModel(viewModel.getRepeatPanel());
                showPanelView(secondGridPanel);
                break;
        }
    }

    /**
     * With no panel attached it slides the whole container and menu up; with one already attached
     * it stacks the new panel and slides only that view, removing the old one when done.
     */
    private void showPanelView(IView panel) {
        transitioning = true;

        final Runnable show = new Runnable() {
            @Override
            public void run() {
                if (normalPanelShowAnimator == null) {
                    normalPanelShowAnimator = ObjectAnimator.ofInt(bottomPanelScrollHelper, "scrollY",
                            -normalPanelContainer.getHeight(), 0);
                    normalPanelShowAnimator.setDuration(ANIM_DURATION);
                    normalPanelShowAnimator.setInterpolator(getBottomAnimInterpolator());
                    normalPanelShowAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            ViewUtils.setVisibilityRestoringAlpha(normalPanelContainer, VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            transitioning = false;
                        }
                    });
                }
                normalPanelShowAnimator.start();
            }
        };

        // Records the panel as current before any animation, and forces FrameLayout params of full
        // width and PANEL_HEIGHT so it fits the container.
        currentPanelView = panel.getAndroidView();
        currentPanel = panel;
        if ((currentPanelView.getLayoutParams() == null)||
                !(currentPanelView.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            currentPanelView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    PANEL_HEIGHT));
        }
        ViewUtils.setSize(currentPanelView, ViewGroup.LayoutParams.MATCH_PARENT, PANEL_HEIGHT);
        // Children exist only while a panel is shown, because hideBottomPanel removes them all at
        // the end of its animation.
        boolean hasAttachedPanel = normalPanelContainer.getChildCount() > 0;
        if (!hasAttachedPanel) {
            normalPanelContainer.addView(currentPanelView);
            normalPanelContainer.setOnSizeChangedListener(new SizeChangedListener() {
                Runnable pending = show;

                @Override
                public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
                    // Same one-shot rule as the time panel: the slide runs on the first change
                    // from zero height only.
                    if (oldHeight == 0 && h != 0 && pending != null) {
                        pending.run();
                        pending = null;
                    }
                }
            });
            if (normalPanelContainer.getHeight() > 0) {
                show.run();
            }
        } else {
            // 两个底部面板的切换动画
            normalPanelContainer.addView(currentPanelView);
            // The new view was added on top of the old one and becomes the helper's target, which
            // the swap animator moves from minus the container height to 0.
            if (replaceScrollHelper == null) {
                replaceScrollHelper = new BottomPanelReplaceScrollHelper(null);
            }
            replaceScrollHelper.setView(currentPanelView);
            if (normalPanelReplaceAnimator == null) {
                normalPanelReplaceAnimator = ObjectAnimator.ofInt(replaceScrollHelper, "scrollY",
                        -normalPanelContainer.getHeight(), 0);
                normalPanelReplaceAnimator.setDuration(ANIM_DURATION);
                normalPanelReplaceAnimator.setInterpolator(new BestHighLevelDecelerateInterpolator());
                normalPanelReplaceAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // At the end the new panel's top margin is reset, every other child is
                        // removed, and the container scroll is reset to 0.
                        transitioning = false;
                        if (currentPanelView != null) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) currentPanelView.getLayoutParams();
                            params.topMargin = 0;
                            currentPanelView.requestLayout();
                        }
                        // Remove other View
                        for (int i = normalPanelContainer.getChildCount() - 1; i >= 0; i--) {
                            // Walks from the last index down so removeViewAt does not shift the
                            // indices still to be visited.
                            View child = normalPanelContainer.getChildAt(i);
                            if (child != currentPanelView) {
                                normalPanelContainer.removeViewAt(i);
                            }
                        }
                        normalPanelContainer.setScrollY(0);
                    }
                });
            }
            normalPanelReplaceAnimator.start();
        }
    }

    /**
     * Slides the container and menu back down; only at the end are the panels removed, the
     * transition cleared and any queued action run.
     */
    private void hideBottomPanel() {
        transitioning = true;
        if(normalPanelContainer != null &&
                normalPanelContainer.getVisibility() != View.VISIBLE){
        }

        if (normalPanelHideAnimator == null) {
            // The reverse of the show range, from 0 to minus the container height measured when
            // this animator is first created.
            normalPanelHideAnimator = ObjectAnimator.ofInt(bottomPanelScrollHelper, "scrollY", 0, -normalPanelContainer.getHeight());
            normalPanelHideAnimator.setDuration(ANIM_DURATION);
            normalPanelHideAnimator.setInterpolator(getBottomAnimInterpolator());
            normalPanelHideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing every child here is what makes the next showPanelView take the
                    // first-show path.
                    normalPanelContainer.removeAllViews();
                    transitioning = false;
                    //动画结束时执行
                    if (pendingBottomPanelAction != null) {
                        pendingBottomPanelAction.run();
                        pendingBottomPanelAction = null;
                    }
                }
            });
        }
        normalPanelHideAnimator.start();
    }


    /**
     * Shows the location dialog only when the input holds a location span; without one it clears
     * the flag and returns, leaving the mode at SHOWING_DIALOG.
     */
    private void showLocationDialog() {
        // ignored if no location span
        if(getLocationSpan() == null){
            transitioning = false;
            return;
        }

        //第一次进入时初始化
        transitioning = true;
        // Listeners are registered only when the dialog is first created: the show animation end
        // and dismiss clear transitioning, and the dismiss animation start sets it.
        if (locationDialog == null) {
            locationDialog = new QuickEditLocationDialog(getActivity());
            locationDialog.setShowAnimListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    transitioning = false;
                }
            });
            locationDialog.setOnDismissAnimStartListener(new BaseFullScreenAnimDialog.OnDismissAnimStartListener() {
                @Override
                public void onDismissAnimStart() {
                    transitioning = true;
                }
            });

            locationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    transitioning = false;
                    // After dismissal the mode returns to text input, and coming from
                    // SHOWING_DIALOG the keyboard opens 100 ms later.
                    requestViewMode(ViewMode.TEXT_INPUTTING);
                }
            });
        } else {
            // A reused dialog resumes its map, the counterpart of pauseAndDestroyMap in release.
            locationDialog.resumeMap();
        }
        // The model is bound before show so the dialog opens with its data in place.
        locationDialog.bindViewModel(viewModel.getLocationDialogVM());
        // show after populate data.
        locationDialog.show();
    }


    /**
     * The hint is hidden only while typing with non-empty text; in every other mode it shows, even
     * with text present.
     */
    @Deprecated
    public void updateHint() {
        int vis = VISIBLE;

        if (viewMode == ViewMode.TEXT_INPUTTING) {
            if (!TextUtils.isEmpty(inputText.getText())) {
                vis = GONE;
            }
        }

        ViewUtils.setVisibilityRestoringAlpha(hintView, vis);
    }

    /**
     * The preview view's visibility follows the model, and the preview is rebuilt from the event's
     * title, start, end and all-day flag only when visible and an event exists.
     */
    public void updateTimePreview(QuickEditViewModel vs) {
        int hintVis = vs.isPreviewVisible() ? VISIBLE : GONE;
        timePreviewView.setVisibility(hintVis);
        if (hintVis == VISIBLE) {
            // only update when visible
            if(vs.getEventModel() != null){
                CalendarEventModel eventModel = vs.getEventModel();
                vs.updateEventPreview(eventModel.title, eventModel.startTime, eventModel.endTime, eventModel.isAllDay);
                timePreviewView.bindViewModel(vs.getTimePreviewVM());
            }
        }
    }

    @Override
    public EditText getInputText() {
        return inputText;
    }

    /**
     * Appends to the current content and moves the cursor to the end; the text watcher fires, so
     * the new text is parsed when watching is enabled.
     */
    @Override
    public void setText(String text) {
        inputText.setText(inputText.getText().append(text));
        ViewUtils.moveCursorToEnd(inputText);
    }

    /**
     * Pending text from the model is consumed once, cleared before it is set, and parsed through
     * the text watcher; with none, only the cursor position is repaired with watching turned off.
     */
    private void syncInputWithViewModel() {
        // 1. 如果有待填入的文本，则将其放入输入框，并移动光标。
        if (viewModel.getPendingText() != null) {
            CharSequence newInput = viewModel.getPendingText();
            viewModel.setPendingText((CharSequence) null);

            inputText.setText(newInput);
            ViewUtils.moveCursorToEnd(inputText);
        }
        // 2. 否则，保证光标在文本内。
        else {
            viewModel.setInputWatchEnabled(false);
            int selStart = inputText.getSelectionStart();
            // getSelectionStart can be -1 with no selection or past the end; both are clamped to
            // the end, so text of length 5 with -1 gets selection 5.
            if(selStart < 0 || selStart > inputText.length()){
                selStart = inputText.length();
            }

            inputText.setSelection(selStart);
            viewModel.setInputWatchEnabled(true);
        }

    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return this;
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    /**
     * Rebinding the stored model resyncs every widget; before the first bind there is nothing to
     * refresh.
     */
    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    /**
     * The first layout from 0×0 is not a keyboard event, so only later height changes are reported
     * to KeyboardUtils.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d("xs[QuickEditViewV2]", "w = " + w + ", h = " + h + ", oldw = " + oldw +", oldh = " + oldh);
        if (oldw == 0 && oldh == 0) {
            onInitialSizeChanged();
        } else {
            KeyboardUtils.notifyKeyboardStatus(h, oldh, keyboardListener);
        }
    }

    private void onInitialSizeChanged() {

    }

    /**
     * Clears the opening flag so requests are accepted again, runs any text queued by insertText,
     * and while visible updates the dialog and returns an idle screen to typing.
     */
    private void onKeyboardShown() {
        keyboardShown = true;
        keyboardOpenPending = false;
        if (pendingInsertTask != null) {
            pendingInsertTask.run();
            pendingInsertTask = null;
        }

        if (getVisibility() == VISIBLE) {
            updateLocationDialogState(true);
            if (viewMode == ViewMode.IDLE)
                // keyboard show and view mode = TEXT_INPUTTING
                requestViewMode(ViewMode.TEXT_INPUTTING);
        }
    }

    /**
     * Acts only while the location dialog is showing: its bottom margin follows the keyboard, and
     * the menu selection is 4 with the keyboard up and 0 without.
     */
    private void updateLocationDialogState(boolean keyboard) {
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.setBottomMarginFlush(keyboard);
            viewModel.getMenuBar().setSelected(keyboard ? 4 : 0);
            refreshMenuBar();
        }
    }

    private void onKeyboardHidden() {
        keyboardShown = false;
        keyboardOpenPending = false;

        if (pendingKeyboardHideTask != null) {
            // The queued panel change runs 200 ms after the hide callback rather than immediately.
            ThreadUtils.postToMainThreadDelayed(pendingKeyboardHideTask, 200L);
            pendingKeyboardHideTask = null;
        }

        // The keyboard closing during text input leaves the screen idle; in a panel mode the mode
        // is left as it is.
        if (viewMode == ViewMode.TEXT_INPUTTING) {
            requestViewMode(ViewMode.IDLE);
        }

        updateLocationDialogState(false);
        if (getVisibility() == VISIBLE && viewModel.isDirty()) {
        }
    }

    /**
     * Every call with VISIBLE logs a QuickAdd calendar event, including repeated calls while
     * already visible.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        LogRequest.EventLogType type = LogRequest.EventLogType.QuickAdd;
        if (visibility == VISIBLE) {
            LogManager.logCalendarEvent(type);
        }
    }
      /**
       * Inserts at once while typing; otherwise it asks for text input and queues the insert for
       * the next keyboard-shown callback, and the insert is queued even if that request is
       * refused.
       */
      public void insertText(final String text) {
        Runnable insert = new Runnable() {
            @Override
            public void run() {
               setText(text);
            }
        };

        if(viewMode == ViewMode.TEXT_INPUTTING){
            insert.run();
        }else{
            requestViewMode(ViewMode.TEXT_INPUTTING);
            pendingInsertTask = insert;
        }
    }

     /**
     * 设置底部时间panel的selectedTab
     */
    public void setSelectedTimePanelIndex(Integer index) {
        // Only records the index while the time panel is open, so a later toggle with the same
        // data compares against the tab the user picked.
        if (viewMode == ViewMode.OPERATING_TIME_PANEL) {
            viewModeData = index;
        }
    }

    /**
     * 返回底部时间panel的selectedTab
     */
    @Nullable
    public Integer getSelectedTimePanelIndex() {
        // null unless the time panel is open and the picker has been created.
        return viewMode == ViewMode.OPERATING_TIME_PANEL &&
                timePickersPanel != null ?
                timePickersPanel.getSelectedTab() : null;
    }

    /**
     * 返回inputText中location的span对应的PoiModel
     */
    public PoiModel getLocationSpan() {
        // The first Location span in the input, or null if there is none.
        ImageSpanWithType span = getFirstSpanOfType(ImageSpanWithType.SpanType.Location);
        return span != null ? span.getLocation() : null;
    }

    /**
     * 返回inputText中contact的span对应的ContactEntity
     */
    @NonNull
    public List<ContactEntity> getContactSpans() {
        // Collects the contact of each Contact span into a new list, which is empty when no span
        // matches.
        List<ContactEntity> contactEntities =  new ArrayList<>();
        for(ImageSpanWithType span : getSpansOfType(ImageSpanWithType.SpanType.Contact)) {
            contactEntities.add(span.getContactEntity());
        }

        return contactEntities;
    }

    /**
     * 返回inputText中contactGroup的span对应的ContactGroupModel
     */
    @NonNull
    public List<ContactGroupModel> getContactGroupSpans() {
        List<ContactGroupModel> contactGroupModels =  new ArrayList<>();
        for(ImageSpanWithType span : getSpansOfType(ImageSpanWithType.SpanType.ContactGroup)) {
            contactGroupModels.add(span.getContactGroup());
        }

        return contactGroupModels;
    }

    /**
     * 返回intpuText中某个类型的Span
     */
    @NonNull
    public ImageSpanWithType[] getSpansOfType(ImageSpanWithType.SpanType spanType) {
        // Scans the whole text for ImageSpanWithType spans and returns a new array with only the
        // requested type, empty when none match.
        if(getInputText() != null){
            Editable editable = getInputText().getText();
            if(editable != null){
                List<ImageSpanWithType> spanList = new ArrayList<>();
                ImageSpanWithType[] spans = editable.getSpans(0,editable.length(),ImageSpanWithType.class);

                for(ImageSpanWithType span:spans){
                    if(span.getSpanType() == spanType){
                        spanList.add(span);
                    }
                }
                return spanList.toArray(new ImageSpanWithType[spanList.size()]);
            }
        }
        return null;
    }

    /**
     * 返回inputText中某个类型的第一个Span
     */
    private ImageSpanWithType getFirstSpanOfType(ImageSpanWithType.SpanType spanType) {
        ImageSpanWithType[] spans = getSpansOfType(spanType);
        // Needs a non-null array from getSpansOfType and returns its first entry, or null when it
        // is empty.
        if(spans.length >= 1){
            return spans[0];
        }

        return null;
    }

    /**
     * 用新的Location的SpanText替换inputText中原有的LocationSpan
     *
     * @param newLocationSpan 将要被插入的SpanText
     */
    public void setLocationSpan(ImageSpanWithType newLocationSpan) {
        // Replaces only an existing location span; a null argument or an input without one leaves
        // the text unchanged.
        if (newLocationSpan != null) {
            ImageSpanWithType originSpans = getFirstSpanOfType(ImageSpanWithType.SpanType.Location);
            if(originSpans != null){
                replaceSpan(newLocationSpan,originSpans);
            }
        }
    }

    /**
     * 删除inputText中某个Span
     */
    public void removeSpan(ImageSpanWithType span){
        // Passing null as the new span makes replaceSpan only detach the given one.
        replaceSpan(null,span);
    }


    /**
     * 用SpanText替换inputText中旧的SpanText
     *
     * @param spanToBeInserted 将要被插入的SpanText
     * @param spanToBeReplaced 将要被替换的SpanText
     */
    public void replaceSpan(ImageSpanWithType spanToBeInserted, ImageSpanWithType spanToBeReplaced) {
        // Reads the old span's range, puts the new span over the same range if given, removes the
        // old span, and resets the text with watching off so the change is not parsed again.
        Editable s = getInputText().getText();
        int start = s.getSpanStart(spanToBeReplaced);
        int end = s.getSpanEnd(spanToBeReplaced);

        // -1 means the span is not attached to this text, and then nothing changes.
        if(start != -1){
            if (spanToBeInserted != null) {
                s.setSpan(spanToBeInserted,start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            s.removeSpan(spanToBeReplaced);

            viewModel.setInputWatchEnabled(false);
            getInputText().setText(s);
            ViewUtils.moveCursorToEnd(getInputText());
            viewModel.setInputWatchEnabled(true);
        }
    }

        /**
     * 当底部按钮栏被点击的时候调用本方法，以实现底部面板的开关
     */
    public void toggleViewMode(ViewMode mode, Object data) {
        // The same mode with the same data object, compared by reference, closes back to text
        // input; for example a second tap with the id that opened a panel returns to typing.
        if (viewMode == mode && viewModeData == data) {
            requestViewMode(ViewMode.TEXT_INPUTTING);
        } else {
            requestViewMode(mode, data);
        }
    }

    /**
     * Pauses and destroys the dialog's map and unregisters the model's group receiver; both are
     * skipped when never created or bound.
     */
    public void release() {
        if (this.locationDialog != null) {
            locationDialog.pauseAndDestroyMap();
        }
        if(this.viewModel != null){
            viewModel.unregisterGroupReceiver();
        }
    }

    private class BottomPanelScrollHelper {

        @NoProguard
        public void setScrollY(int value) {
            normalPanelContainer.setScrollY(value);
            // The container height is PANEL_HEIGHT, so at value -PANEL_HEIGHT (panel hidden) the
            // menu scroll is 0, and at value 0 (panel shown) the menu is raised by the full panel
            // height.
            menuContainer.setScrollY(PANEL_HEIGHT + value);
        }

    }

}
