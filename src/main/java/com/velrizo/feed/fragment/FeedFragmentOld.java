/*
 * Runs a chat-style feed screen: a message list, a text box whose send button turns into a
 * voice-input toggle when the box is empty, a hold-to-record voice panel, and overlays for login
 * and voice tips. Every action and all data go through a FeedFragmentViewModel, which must be
 * bound before the view is created. onCreateContentView finds the views, sets their first states,
 * wires the recorder and listeners, then binds the view model now or one second later. Three state
 * machines control the screen: ViewState for keyboard and voice panel, TextInputState for the send
 * button icon, and VoiceInputState for the recording alert bar. A send mode from the view model
 * locks or unlocks input and can run a 30-second countdown.
 */
package com.velrizo.feed.fragment;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.AudioPlayer;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.KeyboardUtils.OnKeyboardStatusChangedListener;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.voice.VoiceProcessListener;
import com.velrizo.base.voice.impl.Mp3Recorder;
import com.velrizo.base.widget.ChoicesDialog;
import com.velrizo.base.widget.ChoicesDialog.ChoiceViewModel;
import com.velrizo.base.widget.CursorAutoVisibleEditText;
import com.velrizo.base.widget.MyRecyclerView;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.TipDialogViewModel;
import com.velrizo.detail.widget.ShareWayChoicePanel;
import com.velrizo.detail.widget.TipDialog;
import com.velrizo.editevent.view.VoiceInputButton;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.feed.vm.FeedFragmentViewModel.SendMode;
import com.velrizo.feed.vm.LargePicViewModel;
import com.velrizo.feed.widget.LargePicView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen-state fields are changed only from main-thread callbacks, so none of them is
 * synchronized.
 */
public class FeedFragmentOld extends BaseFragment implements IFragment<FeedFragmentViewModel> {
    public static final String LOG_TAG = "xs[FeedFragment]";
    private View attachButton;
    private View moreButton;
    private View bannedMaskView;
    private FeedFragmentViewModel viewModel;
    /**
     * 登录提示、语音提示等浮层视图的容器。
     */
    private ViewGroup overlayContainer;

    MyRecyclerView messageList;
    CursorAutoVisibleEditText inputEditText;

    private View sendButton;
    private View voiceTipView;
    private View loginHintView;
    /**
     * Set by startRecording and cleared in onFinish and onCancel.
     */
    private boolean recordingStarted;

    ChoicesDialog choicesDialog;
    /**
     * Set before a tip dialog is shown and cleared by that dialog's dismiss listener.
     */
    boolean tipDialogShowing;
    TipDialog tipDialog;
    private LargePicView largePicView;
    TextView voiceAlertView;
    VoiceInputState voiceInputState;
    /**
     * Holds the voice state that was showing when the finger moved off the record button, so
     * onMoveIn can bring it back.
     */
    VoiceInputState pendingVoiceState;
    OnKeyboardStatusChangedListener keyboardListener;

    /**
     * 整个视图的根布局。
     */
    private ViewGroup rootContainer;
    private ShareWayChoicePanel sharePanel;
    private ViewState viewState;
    private TextInputState textInputState;
    private View rootView;
    private View toolbarView;
    private View voicePanel;
    private VoiceInputButton voiceInputButton;
    private VoiceProcessListener<File> voiceListener;
    private Mp3Recorder recorder;
    private ObjectAnimator hintAnimator;
    private View voiceIdleView;
    /**
     * Stays null until bindViewModel first calls setSendMode. onCountdownTick also sets it back to
     * null so the next mode is always applied.
     */
    private SendMode sendMode;
    private Timer intervalTimer;
    /**
     * 在 UI 主线程中使用，无需考虑并发。
     */
    private long remainingSeconds;
    /**
     * The countdown shows 30 down to 1 and ends on the 31st tick. The first tick runs at once and
     * lowers 31 to 30.
     */
    private static long INTERVAL_LIMIT_SECONDS = 31L;
    private TimerTask countdownTask;
    /**
     * Prevents overlapping flashLoginHint runs. It stays true until the hint's fade-out has had
     * time to finish.
     */
    boolean hintShowing;
    /**
     * 为 true 时暂不绑定视图模型，等待首次延时加载
     */
    boolean initialLoadPending = true;

    @Deprecated
    public FeedFragmentOld() {
    }

    @Nullable
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. bindViews fills the fields that every later step reads, and loadFeed
        // and showLoginHintIfNeeded call getViewModel, which throws if no view model has been
        // bound yet.
        rootView = inflater.inflate(R.layout.layout_new_feed_fragment, container, false);
        bindViews();
        initViewStates();
        initVoiceRecorder();
        bindListeners();
        loadFeed();
        showLoginHintIfNeeded();
        return rootView;
    }

    private void showLoginHintIfNeeded() {
        if (!getViewModel().isLoggedIn()) {
            showLoginHint();
        }
    }

    private void loadFeed() {
        // During a cache load, binding waits 1000 ms. Until then initialLoadPending makes any
        // bindViewModel call only store the view model without touching views.
        if (getViewModel().isLoadingFromCache()) {
            initialLoadPending = true;
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    initialLoadPending = false;
                    FeedFragmentOld.this.bindViewModel(getViewModel());
                }
            }, 1000L);
        } else {
            initialLoadPending = false;
            bindViewModel(getViewModel());
        }
    }

    private void initViewStates() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        messageList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // viewState and textInputState start as null, so these calls always pass the same-state
        // guards. The BROWSING branch hides any keyboard and cursor left from earlier.
        setViewState(ViewState.BROWSING);
        setTextInputState(TextInputState.NO_TEXT);
        setVoiceInputState(VoiceInputState.INIT);
        ViewUtils.setVisibilityIfChanged(bannedMaskView, View.GONE);
    }

    private void initVoiceRecorder() {
        recorder = new Mp3Recorder();
        voiceInputButton.setVoiceProcessor(recorder);
        // Turns recorder events into voice alert states. onFinish hands the file to the view
        // model, and onCancel stops the recorder and closes the tip UI.
        voiceListener = new VoiceProcessListener<File>() {
            @Override
            public void onFinish(File recordingFile) {
                recordingStarted = false;
                if (recordingFile != null) {
                    getViewModel().sendVoice(recordingFile);
                    hideVoiceTip();
                } else {
                    Log.e(LOG_TAG, "创建语音录音器失败");
                }
            }

            @Override
            public void onTooShort() {
                setVoiceInputState(VoiceInputState.ALERT_TOO_SHORT);
            }

            @Override
            public void onStart() {
                setVoiceInputState(VoiceInputState.INPUTING);
            }

            @Override
            public void onProgress(int currentAudioLength, int maxAudioLength, int remainingSeconds) {
                // This remainingSeconds is the recorder's parameter, not the interval-countdown
                // field. For example, 9 gives the text "剩余 9 秒" and switches to the near-longest
                // alert.
                if (remainingSeconds < 10) {
                    voiceAlertText = "剩余 " + remainingSeconds + " 秒";
                    setVoiceInputState(VoiceInputState.ALERT_NEAR_LONGEST);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(LOG_TAG, "录音失败：" + e.toString());
            }

            @Override
            public void onSaved(String filePath) {
                Log.d("xs", "录音文件，地址：" + filePath + " 大小：" + new File(filePath).length() + " b");
            }

            @Override
            public void onCancel() {
                recordingStarted = false;
                hideVoiceTip();
                stopRecorder(recorder);
                dismissTipDialog();
            }
        };
        voiceInputButton.setVoiceProcessListener(voiceListener);
    }

    private static void stopRecorder(Mp3Recorder recorder) {
        recorder.stop();
    }

    private void bindViews() {
        rootContainer = (ViewGroup) rootView;
        messageList = (MyRecyclerView) rootView.findViewById(R.id.rv_feed_list);
        inputEditText = (CursorAutoVisibleEditText) rootView.findViewById(R.id.et_chat_input);
        sendButton = rootView.findViewById(R.id.rl_chat_send_btn);
        attachButton = rootView.findViewById(R.id.rl_chat_attach_btn);
        moreButton = rootView.findViewById(R.id.rl_chat_more_btn);
        toolbarView = rootView.findViewById(R.id.cl_chat_toolbar);
        voicePanel = rootView.findViewById(R.id.rl_chat_voice_panel);
        voiceInputButton = (VoiceInputButton) rootView.findViewById(R.id.btn_feed_voice_input);
        voiceAlertView = (TextView) rootView.findViewById(R.id.tv_feed_voice_alert);
        voiceIdleView = rootView.findViewById(R.id.ll_chat_voice_idle);
        bannedMaskView = rootView.findViewById(R.id.v_feed_banned_mask);
        overlayContainer = (ViewGroup) rootView.findViewById(R.id.fl_feed_overlay_container);
    }

    private void bindListeners() {
        // The keyboard is hidden at startup so the screen opens in browsing mode.
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows the voice icon on the send button, and any text shows the
                // send icon. Clearing the box after sending switches the icon back.
                if (s != null) {
                    if (!s.toString().equals("")) {
                        setTextInputState(TextInputState.HAS_TEXT);
                    } else {
                        setTextInputState(TextInputState.NO_TEXT);
                    }
                }
            }
        });
        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any mode other than NORMAL, PENDING_INTERVAL_LIMIT included, leaves the view
                // state as it is.
                if (sendMode != SendMode.NORMAL) {
                    return;
                }
                setViewState(ViewState.TEXT_INPUT);
            }
        });
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendMode != SendMode.NORMAL) {
                    return;
                }
                getViewModel().onAttachClick();
                setViewState(ViewState.BROWSING);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button does two jobs. With text it sends; with an empty box it opens
                // the voice panel.
                if (textInputState == TextInputState.HAS_TEXT) {
                    sendMessage(inputEditText.getText());
                } else {
                    setViewState(ViewState.VOICE_INPUT);
                }
            }
        });
        keyboardListener = new OnKeyboardStatusChangedListener() {
            @Override
            public void onStatusChanged(boolean shown) {
                if (shown) {
                    scrollToLast();
                }
            }
        };
        // 软键盘弹起、收起监听
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A root whose bottom edge moves up is taken as the soft keyboard opening, so the
                // screen switches to text input.
                if (bottom < oldBottom) {
                    setViewState(ViewState.TEXT_INPUT);
                }
            }
        });
        // 用户滚动消息列表监听
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        setViewState(ViewState.BROWSING);
                        break;
                }
            }
        });
        // 如果用户在列表上有点击事件，则隐藏软键盘
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setViewState(ViewState.BROWSING);
                // Returning false lets the list still get the touch, so it keeps scrolling while
                // the keyboard is closed.
                return false;
            }
        });
        voiceInputButton.setOnTouchAreaSwitchListener(new VoiceInputButton.OnTouchAreaSwitchListener() {
            @Override
            public void onTouchStart() {
                setVoiceInputState(VoiceInputState.INPUTING);
            }

            @Override
            public void onMoveOut() {
                // Saves the current state, which may be ALERT_NEAR_LONGEST, before showing the
                // move-out warning.
                pendingVoiceState = getVoiceInputState();
                setVoiceInputState(VoiceInputState.ALERT_OUT);
            }

            @Override
            public void onTouchEnd() {

            }

            @Override
            public void onMoveIn() {
                if (pendingVoiceState != null)
                    setVoiceInputState(pendingVoiceState);
                else
                    setVoiceInputState(VoiceInputState.INPUTING);
            }
        });
        bannedMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 拦截点击事件
                return true;
            }
        });
    }

    public void showTipDialog(TipDialogViewModel vm) {
        // The dialog is built once and reused. Its dismiss listener keeps tipDialogShowing in step
        // with what is on screen.
        if (tipDialog == null) {
            tipDialog = new TipDialog(getActivity());
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    tipDialogShowing = false;
                }
            });
        }

        tipDialogShowing = true;

        tipDialog.setViewModel(vm);
        tipDialog.show();
    }

    public void dismissTipDialog() {
        if (tipDialog != null ){
            tipDialog.dismiss();
        }
    }

    //======分享功能

    public void showSharePanel(ShareWayChoiceViewModel vm) {
        if (sharePanel == null) {
            sharePanel = new ShareWayChoicePanel(getActivity());
        }
        sharePanel.setViewModel(vm);
        sharePanel.show();
    }

    public void showLoginHint() {
        // Inflated and added to the overlay only once, with its login button hidden. Later calls
        // only make it visible again.
        if (loginHintView == null) {
            loginHintView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_new_feed_login_hint, overlayContainer, false);
            loginHintView.findViewById(R.id.tv_feed_login_btn).setVisibility(View.GONE);
            overlayContainer.addView(loginHintView);
        }

        ViewUtils.setVisibilityIfChanged(loginHintView, View.VISIBLE);
    }

    public void flashLoginHint() {
        // Does nothing unless the hint is on screen and no flash is running. After the long delay
        // the hint fades out over the short duration, and only then can it flash again.
        if (loginHintView != null && loginHintView.getVisibility() == View.VISIBLE && !hintShowing) {
            hintShowing = true;
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoginHint();
                    ThreadUtils.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hintShowing = false;
                        }
                    }, getHintDuration());
                }
            }, ResUtils.getInteger(R.integer.milliseconds_long_time));
        }
    }

    public void hideLoginHint() {
        // Fades the hint out over the short duration. getHintDuration is also the wait
        // flashLoginHint uses before clearing hintShowing.
        ViewUtils.animateVisibility(loginHintView, View.GONE, getHintDuration());
    }

    final int getHintDuration() {
        return ResUtils.getInteger(R.integer.milliseconds_short_time);
    }

    public void setVoiceInputState(VoiceInputState state) {
        setVoiceInputState(state, true);
    }

    public void setVoiceInputState(VoiceInputState state, boolean animated) {
        // Setting the current state again does nothing, except for ALERT_NEAR_LONGEST, so repeated
        // INPUTING calls do not reset the alert.
        if (state == voiceInputState && state != VoiceInputState.ALERT_NEAR_LONGEST) return;
        VoiceInputState prevState = voiceInputState;
        voiceInputState = state;
        if (state != VoiceInputState.NONE) {
            // Ending a running fade puts its final value in place at once, so it cannot finish
            // later on top of the visibility this state sets. NONE starts its own fade, so it
            // leaves the animator running.
            if (hintAnimator != null && hintAnimator.isRunning()) {
                hintAnimator.end();
            }
        }
        switch (state) {
            case NONE:
                // The returned animator is kept so that a later state change can end it.
                hintAnimator = ViewUtils.animateVisibility(voiceAlertView, View.GONE, ResUtils.getInteger(R.integer.milliseconds_long_time));
                voiceIdleView.setVisibility(View.VISIBLE);
                break;
            case ALERT_OUT:
                voiceAlertView.setText(R.string.voice_track_render);
                voiceAlertView.setBackgroundResource(R.color.bg_voice_alert_warning);
                ViewUtils.setVisibilityIfChanged(voiceAlertView, View.VISIBLE);
                voiceIdleView.setVisibility(View.GONE);
                break;
            case ALERT_TOO_SHORT:
                voiceAlertView.setText(R.string.chat_voice_too_short);
                voiceAlertView.setBackgroundResource(R.color.bg_voice_alert_warning);
                ViewUtils.setVisibilityIfChanged(voiceAlertView, View.VISIBLE);
                voiceIdleView.setVisibility(View.GONE);
                // Goes back to NONE after the long delay, but only if no other state has taken
                // over by then. A recording started within that time therefore keeps its alert.
                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (voiceInputState == VoiceInputState.ALERT_TOO_SHORT) {
                            setVoiceInputState(VoiceInputState.NONE, false);
                        }
                    }
                }, ResUtils.getInteger(R.integer.milliseconds_long_time));
                break;
            case INIT:
                ViewUtils.setVisibilityIfChanged(voiceAlertView, View.GONE);
                voiceIdleView.setVisibility(View.VISIBLE);
                break;
            case INPUTING:
                voiceAlertView.setText(R.string.chat_voice_alert_inputing);
                voiceAlertView.setBackgroundResource(R.color.bg_voice_alert_inputing);
                ViewUtils.setVisibilityIfChanged(voiceAlertView, View.VISIBLE);
                voiceIdleView.setVisibility(View.GONE);
                break;
            case ALERT_NEAR_LONGEST:
                // When this state arrives without animation straight after ALERT_OUT, the warning
                // stays up. The near-longest state is stored for onMoveIn to restore when the
                // finger comes back.
                boolean isReturning = !animated && prevState == VoiceInputState.ALERT_OUT;
                if (isReturning) {
                    pendingVoiceState = state;
                    setVoiceInputState(VoiceInputState.ALERT_OUT);
                    break;
                }
                voiceAlertView.setBackgroundResource(R.color.bg_voice_alert_warning);
                ViewUtils.setVisibilityIfChanged(voiceAlertView, View.VISIBLE);
                // The text comes from the latest onProgress call. Because the same-state guard
                // lets this state through, each call can change the text.
                if (!TextUtils.isEmpty(voiceAlertText))
                    ViewUtils.setTextIfChanged(voiceAlertView, voiceAlertText);
                break;
        }
    }

    public VoiceInputState getVoiceInputState() {
        return voiceInputState;
    }

    String voiceAlertText;

    private ChoicesDialog getChoicesDialog() {
        // Created on first use and reused, so its setChoices replaces the previous choices.
        if (choicesDialog == null) {
            choicesDialog = new ChoicesDialog(getBaseActivity());
        }
        return choicesDialog;
    }

    public void showChoices(ChoiceViewModel vm) {
        getChoicesDialog().setChoices(vm);
        getChoicesDialog().show();
    }

    private void setViewState(ViewState state) {
        // Repeat calls for the same state return early. Scroll and touch events can call this
        // often without re-hiding the keyboard every time.
        if (state == viewState) return;
        viewState = state;
        switch (state) {
            case TEXT_INPUT:
                ViewUtils.setVisibilityIfChanged(voicePanel, View.GONE);
                KeyboardUtils.showKeyboard(inputEditText);
                break;
            case BROWSING:
                ViewUtils.setVisibilityIfChanged(voicePanel, View.GONE);
                hideCurrentFocusKeyboard();
                inputEditText.hideCursor();
                break;
            case VOICE_INPUT:
                ViewUtils.setVisibilityIfChanged(voicePanel, View.VISIBLE);
                hideCurrentFocusKeyboard();
                inputEditText.hideCursor();
                // The scroll is posted so it runs after the voice panel has been shown and the
                // list laid out again.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToLast();
                    }
                });
                break;
        }
    }

    private void hideCurrentFocusKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
    }

    private void setTextInputState(TextInputState state) {
        if (state == textInputState) return;
        textInputState = state;
        switch (state) {
            case NO_TEXT:
                // Both states hide the voice panel, so typing or clearing text always closes it.
                ViewUtils.setBackgroundResOrRipple(sendButton, R.drawable.icon_chat_voice_input);
                ViewUtils.setVisibilityIfChanged(voicePanel, View.GONE);
                break;
            case HAS_TEXT:
                ViewUtils.setBackgroundResOrRipple(sendButton, R.drawable.icon_chat_sending);

                ViewUtils.setVisibilityIfChanged(voicePanel, View.GONE);
                break;
        }
    }

    private void sendMessage(CharSequence text) {
        Log.d(LOG_TAG, "发送：" + text.toString());
        getViewModel().sendText(text.toString());
        // Clearing the box fires the text watcher, which sets NO_TEXT and brings the voice icon
        // back.
        inputEditText.setText("");
    }

    final FeedFragmentViewModel getViewModel() {
        // Throws when no view model has been bound. Callers that run before binding must check
        // viewModel directly, as refresh does.
        if (viewModel == null) throw new NullPointerException("FeedFragment View Model mustn't be not");
        return viewModel;
    }

    @Override
    public void bindViewModel(FeedFragmentViewModel vm) {
        viewModel = vm;
        // The view model is stored even before the view exists or while the delayed load is
        // pending. Only the view work is skipped.
        if (rootView == null || initialLoadPending) return;
        // A new adapter is set, and a scroll to the last message is posted to run after the list
        // lays it out. The same adapter is only told its data changed.
        if (messageList.getAdapter() != getViewModel().getAdapter()) {
            messageList.setAdapter(getViewModel().getAdapter());
            ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    messageList.scrollToLast();
                }
            });
        } else {
            messageList.getAdapter().notifyDataSetChanged();
        }
        setSendMode(getViewModel().getSendMode());
    }

    private void setSendMode(SendMode mode) {
        // A pending limit cannot cut short a countdown that is running. Only onCountdownTick ends
        // it, by first setting sendMode to null.
        if (mode == SendMode.PENDING_INTERVAL_LIMIT && sendMode == SendMode.INTERVAL_LIMITING) return;
        if (sendMode == mode) return;
        sendMode = mode;
        // Every mode change stops any running countdown before the new mode is applied.
        cancelCountdown();
        switch (mode) {
            case NORMAL:
            case PENDING_INTERVAL_LIMIT:
                inputEditText.setBackgroundResource(R.drawable.bg_edit_rect_white_corner_selector);
                inputEditText.setTextColor(ResUtils.getColor(R.color.text_color_dark));
                ViewUtils.setVisibilityIfChanged(bannedMaskView, View.GONE);
                break;
            case INTERVAL_LIMITING:
            case BANNED:
                inputEditText.setBackgroundResource(R.drawable.shape_edit_text_gray);
                inputEditText.setTextColor(ResUtils.getColor(R.color.gray_dark));
                // Locked modes throw away any draft, lay a mask over input that takes every touch,
                // and return to browsing.
                if (!inputEditText.getText().toString().equals("")) {
                    inputEditText.setText("");
                }
                ViewUtils.setVisibilityIfChanged(bannedMaskView, View.VISIBLE);
                setViewState(ViewState.BROWSING);
                break;
        }

        switch (mode) {
            case NORMAL:
            case PENDING_INTERVAL_LIMIT:
                inputEditText.setHint("加入讨论");
                break;
            case BANNED:
                inputEditText.setHint("当前为禁言模式");
                break;
            case INTERVAL_LIMITING:
                // The countdown hint replaces the hint text, so this mode sets no fixed hint.
                startIntervalCountdown();
                break;
        }
    }

    private void startIntervalCountdown() {
        remainingSeconds = INTERVAL_LIMIT_SECONDS;
        // A daemon timer, so it does not keep the process alive. cancelCountdown stops it.
        intervalTimer = new Timer(true) ;
        intervalTimer.schedule(createCountdownTask(), 0, UnitUtils.secondsToMillis(1L));
    }

    private TimerTask createCountdownTask() {
        return
                new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread does no work of its own. Each tick is passed to the
                        // main thread, so remainingSeconds is only touched there.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                onCountdownTick();
                            }
                        });
                    }
                };
    }

    final void onCountdownTick() {
        // Example: starting at 31, the first tick shows 30 and the 30th shows 1. The 31st tick
        // reaches 0, stops the timer and sets the view model to PENDING_INTERVAL_LIMIT. Setting
        // sendMode to null means refresh applies whatever mode the view model then reports.
        if (--remainingSeconds <= 0) {
            cancelCountdown();
            sendMode = null;
            getViewModel().setSendMode(SendMode.PENDING_INTERVAL_LIMIT);
            refresh();
        } else {
            showCountdownHint(remainingSeconds);
        }
    }

    private void showCountdownHint(long remainingSeconds) {
        String text = String.format("%d秒后可以继续发送讨论", remainingSeconds);
        inputEditText.setHint(text);
    }

    @Override
    public void refresh() {
        // Safe to call before binding. Without a view model it does nothing, whereas getViewModel
        // would throw.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    public void scrollToLast() {
        messageList.scrollToLast();
        Log.d(LOG_TAG, "UI scrollToLast");
    }

    public void scrollToTop() {
        messageList.scrollToPosition(0);
    }

    public boolean isAtBottom() {
        return messageList.isAtBottom();
    }

    public int getListWidth() {
        // The width available to list items, without padding. For example, a 1080-pixel list with
        // 32 pixels of padding on each side gives 1016.
        return messageList.getWidth() - messageList.getPaddingLeft() - messageList.getPaddingRight();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the view model, whatever its request code.
        getViewModel().onActivityResult(requestCode, resultCode, data);
    }

    public void showLargePic(LargePicViewModel vm) {
        if (largePicView == null) {
            largePicView = new LargePicView(getBaseActivity());
        }
        largePicView.setViewModel(vm);
        largePicView.display();
    }

    public void showVoiceTip() {
        // Does nothing once the fragment is no longer alive, so a late callback does not inflate
        // into a view that is gone.
        if (isFragmentAlive()) {
            if (voiceTipView == null) {
                voiceTipView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_new_feed_voice_tip, rootContainer, false);
                overlayContainer.addView(voiceTipView);
                // Added while hidden, so that the first call fades it in just as later calls do.
                voiceTipView.setVisibility(View.INVISIBLE);
            }
            ViewUtils.animateVisibility(voiceTipView, View.VISIBLE, ResUtils.getInteger(R.integer.milliseconds_short_time));
        }
    }

    public void hideVoiceTip() {
        if (voiceTipView != null) {
            ViewUtils.setVisibilityIfChanged(voiceTipView, View.GONE);
        }
    }

    public void startVoiceInput() {
        // Recording starts before the voice panel is shown. startRecording ignores the call if a
        // recording is already running.
        startRecording();
        setViewState(ViewState.VOICE_INPUT);
    }

    private void startRecording() {
        // Stops the recorder being started twice. The flag is reset in onFinish and onCancel.
        if (!recordingStarted) {
            recordingStarted = true;
            recorder.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the image viewer, timer, audio players and view model. It then runs the
        // recorder listener's cancel path, which stops the recorder, hides the voice tip and
        // dismisses the tip dialog.
        if (largePicView != null) {
            largePicView.release();
        }
        cancelCountdown();
        AudioPlayer.releaseAll();

        getViewModel().release();
        if (voiceListener != null) {
            voiceListener.onCancel();
        }
        Log.e(LOG_TAG, "onDestroy()");
    }

    private void cancelCountdown() {
        if (intervalTimer != null) {
            intervalTimer.cancel();
        }
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(inputEditText);
    }

    /**
     * Decides whether the keyboard or the voice panel is showing, or neither while browsing.
     */
    private enum ViewState {
        TEXT_INPUT, BROWSING, VOICE_INPUT
    }

    private enum TextInputState {
        NO_TEXT, HAS_TEXT
    }

    /**
     * States of the recording alert bar, changed by setVoiceInputState. INIT and NONE both show
     * the idle view, but only NONE fades the alert out.
     */
    public enum VoiceInputState {
        NONE,
        INIT,
        ALERT_OUT,
        INPUTING,
        ALERT_TOO_SHORT,
        ALERT_NEAR_LONGEST
    }
}
