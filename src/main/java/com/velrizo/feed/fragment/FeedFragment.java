/*
 * Hosts a scrollable feed list with an input bar below it for text, voice recording and a
 * multimedia choice grid. Sending and feed data go through FeedFragmentViewModel, which the
 * fragment registers itself with and which calls back into the public show/hide/scroll methods.
 * Three enum state machines drive the UI: ViewState moves the keyboard, panel and content heights,
 * TextInputState swaps the send and add buttons, and VoiceInputState drives the recording hint
 * banner. Keyboard transitions are detected from root layout height changes, and the one-shot
 * pendingOnOpen and pendingOnClose runnables defer work until the matching callback fires. The
 * send mode from the view model greys out input when banned or rate-limited, and a timer counts
 * the limit down before handing control back to the view model.
 */
package com.velrizo.feed.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.AudioPlayer;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.interpolator.BestHighLevelDecelerateInterpolator;
import com.velrizo.base.style.BtnStyleVM;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.voice.VoiceProcessListener;
import com.velrizo.base.voice.VoiceProcessListenerAdapter;
import com.velrizo.base.voice.impl.Mp3Recorder;
import com.velrizo.base.widget.ChoicesDialog;
import com.velrizo.base.widget.CursorAutoVisibleEditText;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.MyRecyclerView;
import com.velrizo.base.widget.recyclerview.TransparentSpacingItemDecoration;
import com.velrizo.base.widget.recyclerview.scrollable.ScrollableGridLayoutManager;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.TipDialogViewModel;
import com.velrizo.detail.widget.ShareWayChoicePanel;
import com.velrizo.detail.widget.TipDialog;
import com.velrizo.editevent.view.VoiceInputButton;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.feed.vm.LargePicViewModel;
import com.velrizo.feed.widget.LargePicView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 动态列表的 Fragment
 */
public class FeedFragment extends BaseFragment implements IFragment<FeedFragmentViewModel> {

    public static final String logTag = "xs[FeedFragment]";
    /**
     * Number of columns in the multimedia choice grid.
     */
    public static final int SPAN_COUNT = 4;
    /**
     * 冷却时长
     */
    private static long INTERVAL_LIMIT_SECONDS = 31;
    private View rootView;
    private ViewGroup rootContainer;
    private ViewGroup recyclerContainer;
    private MyRecyclerView feedRecyclerView;
    private ViewGroup contentView;
    private View inputContainer;
    ChoicesDialog choicesDialog;

    private View addOtherTypeTouchArea;
    private View inputMaskView;

    /**
     * 输入框
     */
    private CursorAutoVisibleEditText inputEditText;
    private View multimediaSwitchView;
    private View multimediaPanel;
    private RecyclerView multimediaRecyclerView;
    /**
     * 发送文字的按钮
     */
    private View sendTextView;
    private View sendTextTouchArea;
    /**
     * 显示语音动画的容器
     */
    private View voiceInputContainer;
    /**
     * 语音输入的背景
     */
    private View voiceBgContainer;
    private VoiceInputButton voiceInputButton;
    /**
     * 按住说话的提示
     */
    private View pressHintView;
    private TextView voiceHintTextView;
    private View progressBarView;
    /**
     * One-shot actions run by the keyboard listener: pendingOnOpen from onKeyboardHidden and
     * pendingOnClose from onKeyboardShown, each nulled right after it runs, so only the latest
     * assignment takes effect.
     */
    private Runnable pendingOnOpen, pendingOnClose;
    private View emptyView;
    /**
     * 缓存输入法状态监听器
     */
    private KeyboardUtils.OnKeyboardStatusChangedListener keyboardStatusListener;
    /**
     * 是否正显示隐藏动画，避免多次触发
     */
    private boolean isProgressHiding;
    /**
     * Countdown text written by each recording countdown tick; it is shown only while in
     * ALERT_NEAR_LONGEST and is reset to null whenever the recording timers are cancelled.
     */
    private String voiceHintText;
    /**
     * 录音按钮被滑出去之前的输入状态
     */
    private VoiceInputState voiceStateBeforeOut;
    private TipDialog tipDialog;
    /**
     * Set when the tip dialog is shown and cleared by its dismiss listener; while true,
     * onKeyboardHidden skips its automatic scroll to the bottom.
     */
    private boolean isTipDialogShowing;
    /**
     * Seconds left in the send cooldown, decremented once per interval timer tick.
     */
    private long intervalRemaining;
    private Timer intervalTimer;
    private TimerTask intervalTask;
    private LargePicView largePicView;
    /**
     * Ensures recorder.warmUp runs at most once per fragment instance.
     */
    private boolean isRecordingStarted;
    private ShareWayChoicePanel shareWayPanel;
    private Mp3Recorder recorder;
    private VoiceProcessListener<File> voiceListener;
    private ObjectAnimator voiceHintAnimator;
    /**
     * These three states stay null until setupInputViews gives each its starting value.
     */
    private ViewState viewState;
    private TextInputState textInputState;
    private VoiceInputState voiceInputState;
    /**
     * 首次进入时延迟绑定数据
     */
    private boolean isInitialLoad = true;
    private FeedFragmentViewModel viewModel;
    /**
     * Last send mode applied to the UI; setting it to null forces the next setSendMode call to
     * apply its mode again.
     */
    private FeedFragmentViewModel.SendMode sendMode;

    @Deprecated
    public FeedFragment() {
    }

    @Override
    @Nullable
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a second call returns it without inflating again or
        // registering listeners twice.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        bindViews();
        setupInputViews();
        setupVoiceInput();
        bindListeners();
        // Binding may run here immediately, so bindViewModel must already have stored the view
        // model before the view is created; checkLoadingProgress relies on the same stored view
        // model.
        loadFeedData();
        checkLoadingProgress();
        return rootView;
    }

    /**
     * 未载入时显示进度条
     */
    private void checkLoadingProgress() {
        if (!getViewModel().hasLoadedItems()) {
            showProgressBar();
        }
    }

    private void loadFeedData() {
        // With scrolling enabled, adapter binding waits one second; isInitialLoad stays true
        // meanwhile, so any bindViewModel call in that window only stores the model and skips view
        // work.
        if (getViewModel().isScrollEnabled()) {
            isInitialLoad = true;
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    isInitialLoad = false;
                    // The delayed bind is skipped if the activity is no longer ready when the
                    // runnable fires.
                    if (isActivityReady()) {
                        bindViewModel(getViewModel());
                    }
                }
            }, 1000);
        } else {
            isInitialLoad = false;
            bindViewModel(getViewModel());
        }
    }

    /**
     * 初始化输入相关的视图状态
     */
    private void setupInputViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        feedRecyclerView.setLayoutManager(layoutManager);
        feedRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // On Lollipop and later a ripple wraps the blue rounded rectangle; older versions get a
        // pressed-state colour filter over the same shape.
        if (BuildUtils.IS_LOLLIPOP) {
            sendTextView.setBackgroundDrawable(ViewUtils.wrapWithRippleSelf(
                    ViewUtils.createRoundedRect(ResUtils.getColor(R.color.bg_btn_blue), BtnStyleVM.defaultCornerRadius)));
        } else {
            Drawable roundedRect = ViewUtils.createRoundedRect(ResUtils.getColor(R.color.bg_btn_blue), BtnStyleVM.defaultCornerRadius);
            sendTextView.setBackgroundDrawable(ImageUtils.createPressedColorFilterDrawable(roundedRect));
        }
        // The three states start as null, so each setter applies its starting look here even where
        // it skips repeats.
        setViewState(ViewState.BROWSING);
        setTextInputState(TextInputState.NO_TEXT);
        setVoiceInputState(VoiceInputState.INIT);
        ViewUtils.setVisibilityRestoringAlpha(inputMaskView, View.GONE);
        multimediaSwitchView.setBackgroundResource(R.drawable.icon_add_multimedia);
        setupMultimediaChoices();
    }

    private void setupMultimediaChoices() {
        // Scrolling is switched off so the choice grid stays fixed inside the panel.
        ScrollableGridLayoutManager gridLayoutManager = new ScrollableGridLayoutManager(getContext(), SPAN_COUNT);
        gridLayoutManager.setScrollEnabled(false);
        multimediaRecyclerView.setLayoutManager(gridLayoutManager);
        multimediaRecyclerView.addItemDecoration(new TransparentSpacingItemDecoration(0, UnitUtils.dipToPx(25.0)));
        // Sizes the panel to the stored keyboard height so that switching between keyboard and
        // panel keeps the layout height steady.
        syncKeyboardPanelHeight();
    }

    /**
     * 设置语音功能界面
     */
    private void setupVoiceInput() {
        recorder = new Mp3Recorder();
        voiceInputButton.setVoiceProcessor(recorder);
        // Tracks one recording: at the start it schedules a forced stop at 60 seconds and a
        // countdown from the 50th second, and every result, error or end cancels both.
        voiceListener = new VoiceProcessListenerAdapter<File>() {

            private static final long LONG_RECORD_LIMIT_MS = 60 * 1000;
            private static final long COUNTDOWN_MS = 10 * 1000;

            private long recordStartTime;
            private Runnable stopRunnable;
            private Timer countdownTimer;
            private Runnable countdownStarter;
            /**
             * 倒计时还剩多久
             */
            private long countdownRemaining;
            private boolean warned;

            // Created lazily and then reused, so cancelOnMainThread removes the very instance that
            // onStart posted.
            public Runnable getStopRunnable() {
                if (stopRunnable == null) {
                    stopRunnable = new Runnable() {
                        @Override
                        public void run() {
                            recorder.stop();
                        }
                    };
                }
                return stopRunnable;
            }

            private Runnable getCountdownStarter() {
                if (countdownStarter == null) {
                    countdownStarter = new Runnable() {
                        @Override
                        public void run() {
                            startCountdown();
                        }
                    };
                }
                return countdownStarter;
            }

            private void startCountdown() {
                // 10000 ms / 1000 ms gives 10, plus 1 makes 11; the first tick fires at once and
                // shows 10, later ticks show 9 down to 1, and the forced stop lands after the last
                // one.
                countdownRemaining = COUNTDOWN_MS / UnitUtils.secondsToMillis(1L) + 1;// 加1，为了避免第一次就直接抛出0
                // Passed as not user-triggered, so if the finger is outside the button the
                // out-of-area banner stays and this state is saved for when it returns.
                updateVoiceInputState(VoiceInputState.ALERT_NEAR_LONGEST, false);
                countdownTimer = new Timer(true);
                countdownTimer.schedule(createCountdownTask(), 0, UnitUtils.secondsToMillis(1L));
            }

            private TimerTask createCountdownTask() {
                return new TimerTask() {
                    @Override
                    public void run() {
                        // Timer ticks run on the timer's own thread, so each tick hops to the main
                        // thread before touching views.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                tickCountdown();
                            }
                        });
                    }
                };
            }

            private void tickCountdown() {
                countdownRemaining--;
                voiceHintText = String.format("录音时间还剩 %d 秒", countdownRemaining);
                // The text is always stored, but shown only in the countdown state; when the
                // finger slides out and back, the restored state shows the latest stored value.
                if (getVoiceInputState() == VoiceInputState.ALERT_NEAR_LONGEST) {
                    voiceHintTextView.setText(voiceHintText);
                }
            }

            @Override
            public void onStart() {
                // The output file and start time are set before the delayed stop and countdown
                // runnables are posted.
                createOutputFile(recorder);
                recordStartTime = System.currentTimeMillis();

                ThreadUtils.postToMainThreadDelayed(getStopRunnable(), LONG_RECORD_LIMIT_MS);
                ThreadUtils.postToMainThreadDelayed(getCountdownStarter(), LONG_RECORD_LIMIT_MS - COUNTDOWN_MS);
            }

            @Override
            public void onResult(File voiceFile) {
                cancelTimers();

                // A recording released outside the button is dropped without sending.
                if (getVoiceInputState() == VoiceInputState.ALERT_OUT) {
                    setVoiceInputState(VoiceInputState.NONE);
                    return;
                }

                // Integer division floors the seconds: 900 ms gives 0 and shows the too-short
                // alert, while 1500 ms sends a duration of 1.
                int recordDuration = (int) ((System.currentTimeMillis() - recordStartTime) / 1000L);
                if (recordDuration < 1) {
                    setVoiceInputState(VoiceInputState.ALERT_TOO_SHORT);
                    return;
                }
                getViewModel().sendVoice(voiceFile.getAbsolutePath(), recordDuration);
                setVoiceInputState(VoiceInputState.NONE);
            }

            @Override
            public void onError(String message) {
                cancelTimers();
                setVoiceInputState(VoiceInputState.NONE);
                // 警告一次录音失败的消息
                if (!warned) {
                    warned = true;
                    InformAlertDialog.show(getActivity(), message);
                } else {
                    ViewUtils.showShortToast(message);
                }
            }

            /**
             * 取消录音相关的定时器
             */
            private void cancelTimers() {
                // Removes the delayed stop and countdown starter if they have not fired yet, then
                // stops any running countdown timer.
                ThreadUtils.cancelOnMainThread(getStopRunnable());
                ThreadUtils.cancelOnMainThread(getCountdownStarter());
                if (countdownTimer != null) countdownTimer.cancel();
                voiceHintText = null;
            }

            @Override
            public void onEnd() {
                // Also called from onDestroy, so pending recording timers do not outlive the
                // fragment.
                cancelTimers();
            }
        };

        voiceInputButton.addProcessListener(voiceListener);
    }

    private static void createOutputFile(Mp3Recorder recorder) {
        recorder.createOutputFile();
    }

    /**
     * 获取子 View 的引用
     */
    private void bindViews() {
        // The layout root is cast to a ViewGroup because the content height math needs its height.
        rootContainer = (ViewGroup) rootView;
        contentView = (ViewGroup) rootView.findViewById(R.id.rl_solidatable_container);
        feedRecyclerView = (MyRecyclerView) rootView.findViewById(R.id.rv_feed_content);
        recyclerContainer = (ViewGroup) rootView.findViewById(R.id.fl_container_recycler_and_empty_view);

        // 输入栏部分
        inputContainer = rootView.findViewById(R.id.ll_input_container);
        inputEditText = (CursorAutoVisibleEditText) rootView.findViewById(R.id.et_feed_input);
        sendTextView = rootView.findViewById(R.id.tv_send_text);
        sendTextTouchArea = rootView.findViewById(R.id.fl_tv_send_text_touch_area);
        addOtherTypeTouchArea = rootView.findViewById(R.id.fl_v_add_other_type_touch_area);
        multimediaSwitchView = rootView.findViewById(R.id.v_switch_multimedia);
        inputMaskView = rootView.findViewById(R.id.fl_mask_input_touch);

        // 多媒体部分
        multimediaPanel = rootView.findViewById(R.id.rl_multimedia_panel);
        multimediaRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_multimedia_choices);

        // 录音相关
        voiceInputContainer = rootView.findViewById(R.id.fl_container_input_voice);
        voiceInputButton = (VoiceInputButton) rootView.findViewById(R.id.cc_btn_input_voice);
        voiceHintTextView = (TextView) rootView.findViewById(R.id.tv_hint_voice_inputing);
        pressHintView = rootView.findViewById(R.id.tv_hint_to_press);
        voiceBgContainer = rootView.findViewById(R.id.v_bg_container_input_voice);
    }

    /**
     * 设置交互事件
     */
    private void bindListeners() {
        // Keeps the soft keyboard from opening on its own; it opens only through the TEXT_INPUT
        // state.
        KeyboardUtils.setSoftInputAlwaysHidden(getActivity());
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-evaluates the state, so clearing the field after a send switches
                // back to the add button.
                if (TextUtils.isEmpty(s)) {
                    setTextInputState(TextInputState.NO_TEXT);
                } else {
                    setTextInputState(TextInputState.HAS_TEXT);
                }
            }
        });

        inputEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posted so the state switch runs after the current click has been handled.
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewState(ViewState.TEXT_INPUT);
                    }
                });
            }
        });

        ViewUtils.setClickListenerNoFast(sendTextTouchArea, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Editable text = inputEditText.getText();
                // Empty input is ignored; sendText also clears the field.
                if (!TextUtils.isEmpty(text)) sendText(text);
            }
        });
        ViewUtils.setClickListenerNoFast(addOtherTypeTouchArea, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppDebugLog.logFeedMultimedia("点击了多媒体选择Icon");
                // The multimedia icon toggles between the choice panel and plain browsing.
                if (viewState == ViewState.MULTIMEDIA_CHOOSE) {
                    // 换状态
                    setViewState(ViewState.BROWSING);
                } else {
                    setViewState(ViewState.MULTIMEDIA_CHOOSE);
                }
            }
        });
        keyboardStatusListener = new KeyboardUtils.OnKeyboardStatusChangedListener() {

            @Override
            public void onKeyboardShown() {
                // Restores full content height, runs the deferred pendingOnClose action, and drops
                // out of TEXT_INPUT into BROWSING.
                resetContentHeight();
                if (pendingOnClose != null) {
                    pendingOnClose.run();
                    pendingOnClose = null;
                }
                if (viewState == ViewState.TEXT_INPUT) {
                    FeedFragment.this.setViewState(ViewState.BROWSING);
                }
            }

            @Override
            public void onKeyboardHidden() {
                if (!isTipDialogShowing) {
                    scrollToBottomIfNeeded();
                }
                // Reapplies the stored keyboard height to the panel, then runs pendingOnOpen,
                // which resets the content height after a switch into TEXT_INPUT.
                syncKeyboardPanelHeight();
                if (pendingOnOpen != null) {
                    pendingOnOpen.run();
                    pendingOnOpen = null;
                }
                int currentContentHeight = contentView.getHeight();
                // A missing key falls back to the current content height, so the logged value is
                // never undefined.
                int keyboardHeight = SharedPreferencesManager.getDefaultPreferences().getInt("keyboard_height", currentContentHeight);
                int rootHeight = rootContainer.getHeight();
                AppDebugLog.logFeedMultimedia("onOpen() called with: currentContentHeight = [" + currentContentHeight + "]," +
                        " keyboardHeight = [" + keyboardHeight + "], rootHeight = [" + rootHeight + "]," +
                        " maxContentHeight = [" + ScreenUtils.getMaxContentHeight(getActivity()) + "]");
            }
        };
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Compares the new and old root heights on every layout pass and lets
                // KeyboardUtils decide which keyboard callback to fire.
                KeyboardUtils.notifyKeyboardStatus(bottom - top, oldBottom - oldTop, keyboardStatusListener);
                logKeyboardHeight();
            }
        });
        feedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reaching the top of the list and coming to rest asks the view model to show
                // older items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && feedRecyclerView.isAtStart()) {
                    getViewModel().showLoadingMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        feedRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸列表时收起键盘等
                setViewState(ViewState.BROWSING);
                return false;
            }
        });
        voiceInputButton.setOnTouchAreaSwitchListener(new VoiceInputButton.OnTouchAreaSwitchListener() {
            @Override
            public void onRecordStart() {
                setVoiceInputState(VoiceInputState.INPUTTING);
            }

            @Override
            public void onTouchEnd() {
            }

            @Override
            public void onEnterArea() {
                // Sliding back onto the button restores the state saved when the finger left, such
                // as the near-limit countdown; with none saved, plain recording is shown.
                if (voiceStateBeforeOut != null) {
                    setVoiceInputState(voiceStateBeforeOut);
                } else {
                    setVoiceInputState(VoiceInputState.INPUTTING);
                }
            }

            @Override
            public void onLeaveArea() {
                // Saves the current state so a return to the button can restore it; a release
                // while outside discards the recording in onResult.
                voiceStateBeforeOut = getVoiceInputState();
                setVoiceInputState(VoiceInputState.ALERT_OUT);
            }
        });

        // The mask consumes every touch, so the input under it cannot be used while it is visible
        // in the banned and cooldown modes.
        inputMaskView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 只是阻止事件传递
                return true;
            }
        });
    }

    @Deprecated
    private void logKeyboardHeight() {
        int currentContentHeight = contentView.getHeight();
        int keyboardHeight = SharedPreferencesManager.getDefaultPreferences().getInt("keyboard_height", currentContentHeight);
        int rootHeight = rootContainer.getHeight();
        AppDebugLog.logFeedMultimedia("checkJustKeyboardHeightChanged() called with: currentContentHeight = [" + currentContentHeight + "]," +
                " keyboardHeight = [" + keyboardHeight + "], rootHeight = [" + rootHeight + "]," +
                " maxContentHeight = [" + ScreenUtils.getMaxContentHeight(getActivity()) + "]");
    }

    private void syncKeyboardPanelHeight() {
        ViewGroup.LayoutParams layoutParams = multimediaPanel.getLayoutParams();

        // Copies the stored keyboard height into the panel's layout height; with no stored value
        // the current height is kept, and a layout pass is requested either way.
        int storedHeight = SharedPreferencesManager.getDefaultPreferences().getInt("keyboard_height", layoutParams.height);
        if (layoutParams.height != storedHeight) {
            layoutParams.height = storedHeight;
        }
        multimediaPanel.requestLayout();
    }

    public void showTipDialog(TipDialogViewModel viewModel) {
        // The dialog is built once and reused; its dismiss listener clears the showing flag
        // however it closes.
        if (tipDialog == null) {
            tipDialog = new TipDialog(getActivity());
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isTipDialogShowing = false;
                }
            });
        }
        isTipDialogShowing = true;
        tipDialog.bindViewModel(viewModel);
        tipDialog.show();
    }

    public void dismissTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    public void showShareWayPanel(ShareWayChoiceViewModel viewModel) {
        if (shareWayPanel == null) {
            shareWayPanel = new ShareWayChoicePanel(getActivity());
        }
        shareWayPanel.bindViewModel(viewModel);
        // 文字输入时先收起键盘，收起后再显示面板
        if (viewState == ViewState.TEXT_INPUT) {
            setViewState(ViewState.BROWSING);
            pendingOnClose = new Runnable() {
                @Override
                public void run() {
                    shareWayPanel.show();
                }
            };
        } else {
            shareWayPanel.show();
        }
    }

    public void showProgressBar() {
        // Inflated once into the list container with its hint text hidden; later calls only make
        // it visible again.
        if (progressBarView == null) {
            progressBarView = LayoutInflater.from(getActivity()).inflate(R.layout.widget_central_progress_bar, recyclerContainer, false);
            progressBarView.findViewById(R.id.tv_hint_of_progress_bar).setVisibility(View.GONE);
            recyclerContainer.addView(progressBarView);
        }
        ViewUtils.setVisibilityRestoringAlpha(progressBarView, View.VISIBLE);
    }

    /**
     * 延时一点关闭
     */
    public void hideProgress() {
        scheduleHideProgress(false);
    }

    /**
     * 当前帧就隐藏
     */
    public void hideProgressNow() {
        scheduleHideProgress(true);
    }

    private void scheduleHideProgress(boolean immediate) {
        // Nothing happens when there is no visible progress bar or a hide is already running.
        if (progressBarView == null || progressBarView.getVisibility() != View.VISIBLE) return;
        if (isProgressHiding) return;

        isProgressHiding = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                doHideProgressBar();
                // The hiding flag clears only after the fade has run its length, so repeated hide
                // calls during the fade are ignored.
                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isProgressHiding = false;
                    }
                }, getLongAnimDuration());
            }
        };
        if (immediate) {
            runnable.run();
        } else {
            // The delayed path waits the very long animation time before starting the fade.
            ThreadUtils.postToMainThreadDelayed(runnable, ResUtils.getInteger(R.integer.config_veryLongAnimTime));
        }
    }

    private void doHideProgressBar() {
        ViewUtils.animateVisibilityWithDuration(progressBarView, View.GONE, getLongAnimDuration());
    }

    private int getLongAnimDuration() {
        return ResUtils.getInteger(R.integer.config_longAnimTime);
    }

    public void showBrowsing() {
        setViewState(ViewState.BROWSING);
    }

    public void jumpToBottom() {
        feedRecyclerView.jumpToBottom();
    }

    public void setVoiceInputState(VoiceInputState state) {
        updateVoiceInputState(state, true);
    }

    public void updateVoiceInputState(VoiceInputState state, boolean isUserTriggered) {
        // Repeating the current state does nothing; ALERT_TOO_SHORT's auto-clear depends on this
        // check.
        if (state == voiceInputState) return;
        VoiceInputState oldState = voiceInputState;
        voiceInputState = state;
        // Ends a running fade-out from NONE so it cannot hide the banner after a new state has
        // shown it.
        if (state != VoiceInputState.NONE && voiceHintAnimator != null && voiceHintAnimator.isRunning()) {
            voiceHintAnimator.end();
        }
        switch (state) {
            case INPUTTING:
                voiceHintTextView.setText(R.string.hint_voice_inputing_plain);
                voiceHintTextView.setBackgroundResource(R.color.bg_banner_text_hint_plain);
                ViewUtils.setVisibilityRestoringAlpha(voiceHintTextView, View.VISIBLE);
                pressHintView.setVisibility(View.GONE);
                break;
            case ALERT_OUT:
                voiceHintTextView.setText(R.string.hint_voice_inputing_alert_out);
                voiceHintTextView.setBackgroundResource(R.color.bg_banner_text_hint_alert_red);
                ViewUtils.setVisibilityRestoringAlpha(voiceHintTextView, View.VISIBLE);
                pressHintView.setVisibility(View.GONE);
                break;
            case ALERT_TOO_SHORT:
                voiceHintTextView.setText(R.string.hint_voice_inputing_alert_too_short);
                voiceHintTextView.setBackgroundResource(R.color.bg_banner_text_hint_alert_red);
                ViewUtils.setVisibilityRestoringAlpha(voiceHintTextView, View.VISIBLE);
                pressHintView.setVisibility(View.GONE);
                // Clears the alert after the very long animation time, but only if no other state
                // has replaced it in between.
                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (voiceInputState == VoiceInputState.ALERT_TOO_SHORT) {
                            updateVoiceInputState(VoiceInputState.NONE, false);
                        }
                    }
                }, ResUtils.getInteger(R.integer.config_veryLongAnimTime));
                break;
            case ALERT_NEAR_LONGEST:
                // Only a countdown start while the finger is out counts as restored: the countdown
                // is saved for the return and the out-of-area banner is shown again.
                boolean isRestoredState = !isUserTriggered && oldState == VoiceInputState.ALERT_OUT;
                if (isRestoredState) {
                    // 手指已滑出按钮时，先保持滑出提示，滑回后再恢复此状态
                    voiceStateBeforeOut = state;
                    setVoiceInputState(VoiceInputState.ALERT_OUT);
                    break;
                }
                voiceHintTextView.setBackgroundResource(R.color.bg_banner_text_hint_alert_red);
                ViewUtils.setVisibilityRestoringAlpha(voiceHintTextView, View.VISIBLE);
                // The banner text is set only when countdown text exists; otherwise the current
                // text stays until the first tick.
                if (!TextUtils.isEmpty(voiceHintText))
                    ViewUtils.setTextIfChanged(voiceHintTextView, voiceHintText);
                break;
            case NONE:
                // 录音结束的状态
                voiceHintAnimator = ViewUtils.animateVisibilityWithDuration(voiceHintTextView, View.GONE, ResUtils.getInteger(R.integer.config_veryLongAnimTime));
                pressHintView.setVisibility(View.VISIBLE);
                break;
            case INIT:
                // 初始化的状态
                ViewUtils.setVisibilityRestoringAlpha(voiceHintTextView, View.GONE);
                pressHintView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    public VoiceInputState getVoiceInputState() {
        return voiceInputState;
    }

    private ChoicesDialog getChoicesDialog() {
        if (choicesDialog == null) {
            choicesDialog = new ChoicesDialog(getBaseActivity());
        }
        return choicesDialog;
    }

    @Deprecated
    public void showChoices(ChoicesDialog.ChoiceViewModel vm) {
        getChoicesDialog().setChoices(vm);
        getChoicesDialog().show();
    }

    /**
     * The multimedia adapter is set only once, on the first opening of the choice panel.
     */
    public void bindMultimediaAdapter() {
        if (multimediaRecyclerView.getAdapter() == null) {
            multimediaRecyclerView.setAdapter(getViewModel().getMultimediaAdapter());
        }
    }

    private void setViewState(ViewState state) {
        // Repeated states are ignored; oldViewState lets each case pick its transition.
        if (state == viewState) return;
        ViewState oldViewState = viewState;
        viewState = state;

        switch (state) {
            case BROWSING:
                ViewUtils.setVisibilityRestoringAlpha(multimediaPanel, View.GONE);
                hideKeyboard();
                inputEditText.hideCursor();
                break;
            case TEXT_INPUT:
                // Coming from a panel, the content is first shrunk to the root height minus the
                // panel height, and pendingOnOpen restores full height once the keyboard listener
                // reports back.
                if (isPanelState(oldViewState)) {
                    shrinkContentHeight();
                }
                pendingOnOpen = new Runnable() {
                    @Override
                    public void run() {
                        resetContentHeight();
                    }
                };
                ViewUtils.setVisibilityRestoringAlpha(multimediaPanel, View.GONE);
                KeyboardUtils.showKeyboard(inputEditText);
                break;
            case VOICE_INPUT:
                ViewUtils.setVisibilityRestoringAlpha(multimediaPanel, View.VISIBLE);
                inputEditText.hideCursor();
                // Posted so the scroll runs after the panel's visibility change has been laid out.
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottomIfNeeded();
                    }
                });
                // Only a switch from the multimedia grid slides the voice views in.
                if (oldViewState == ViewState.MULTIMEDIA_CHOOSE) {
                    animateMultimediaPanel(true);
                }
                break;
            case MULTIMEDIA_CHOOSE:
                bindMultimediaAdapter();
                final Runnable showPanel = new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.setVisibilityRestoringAlpha(multimediaPanel, View.VISIBLE);
                        ViewUtils.setVisibilityRestoringAlpha(multimediaRecyclerView, View.VISIBLE);
                    }
                };
                // Leaving text input pins the list to its current pixel height, hides the
                // keyboard, and defers showing the panel and unpinning the list to pendingOnClose.
                if (isTextInputState(oldViewState)) {
                    KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
                    fixListHeight();
                    pendingOnClose = new Runnable() {
                        @Override
                        public void run() {
                            showPanel.run();
                            resetListHeight();
                        }
                    };
                } else {
                    showPanel.run();
                }
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottomIfNeeded();
                    }
                });
                // From voice input the voice views slide out; from any other state they are hidden
                // at once.
                if (oldViewState == ViewState.VOICE_INPUT) {
                    animateMultimediaPanel(false);
                } else {
                    ViewUtils.setVisibilityRestoringAlpha(voiceInputContainer, View.GONE);
                    ViewUtils.setVisibilityRestoringAlpha(voiceBgContainer, View.GONE);
                }
                break;
            default:
                break;
        }
        // Typing is enabled only in TEXT_INPUT; every other state makes the field non-inputtable.
        if (state == ViewState.TEXT_INPUT) {
            inputEditText.setInputtable(true);
        } else {
            inputEditText.setInputtable(false);
        }
        // 切换动画
        animateSwitchRotation(state, oldViewState);
    }

    private void resetListHeight() {
        ViewGroup.LayoutParams layoutParams = feedRecyclerView.getLayoutParams();
        if (feedRecyclerView.getHeight() != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            feedRecyclerView.requestLayout();
        }
    }

    /**
     * Pins the list's layout height to its measured pixel height, so later height changes in its
     * container do not resize it.
     */
    private void fixListHeight() {
        ViewGroup.LayoutParams layoutParams = feedRecyclerView.getLayoutParams();
        int realHeight = feedRecyclerView.getHeight();
        if (contentView.getHeight() != realHeight) {
            layoutParams.height = realHeight;
            feedRecyclerView.requestLayout();
        }
    }

    /**
     * For a 2000 px root and a 700 px panel, the content height becomes 1300 px.
     */
    private void shrinkContentHeight() {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        int calculatedHeight = rootContainer.getHeight() - multimediaPanel.getLayoutParams().height;
        if (contentView.getHeight() != calculatedHeight) {
            layoutParams.height = calculatedHeight;
            contentView.requestLayout();
        }
    }

    private void resetContentHeight() {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        if (contentView.getHeight() != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.requestLayout();
        }
    }

    private void animateMultimediaPanel(boolean forward) {
        int from;
        int to;
        Interpolator interpolator;
        if (forward) {
            // With a 600 px panel, scrollY goes from -600 to 0 going forward, so the content
            // starts 600 px lower and slides up into place; going back reverses this.
            from = -multimediaPanel.getHeight();
            to = 0;
            interpolator = new BestHighLevelDecelerateInterpolator();
        } else {
            from = 0;
            to = -multimediaPanel.getHeight();
            interpolator = new BestHighLevelDecelerateInterpolator();
        }

        ObjectAnimator inputHintAnim = createScrollAnimator(from, to, voiceInputContainer, interpolator);
        ObjectAnimator voiceInputBgAnim = createScrollAnimator(from, to, voiceBgContainer, interpolator);
        inputHintAnim.start();
        voiceInputBgAnim.start();
    }

    @NonNull
    private static ObjectAnimator createScrollAnimator(int from, int to, final View view, Interpolator interpolator) {
        ObjectAnimator inputHintAnim = ObjectAnimator.ofInt(view, "scrollY", from, to);
        inputHintAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible when the animation starts, so views left GONE by an earlier state
                // still appear.
                ViewUtils.setVisibilityRestoringAlpha(view, View.VISIBLE);
            }
        });
        inputHintAnim.setInterpolator(interpolator);
        inputHintAnim.setDuration(ResUtils.getInteger(R.integer.config_mediumAnimTime));
        return inputHintAnim;
    }

    private void animateSwitchRotation(ViewState state, ViewState oldViewState) {
        boolean oldMultimediaState = oldViewState == ViewState.MULTIMEDIA_CHOOSE;
        boolean newMultimediaState = state == ViewState.MULTIMEDIA_CHOOSE;
        // The icon turns only when entering or leaving the multimedia state: 0 to -45 degrees on
        // entry and -45 to 0 on exit.
        if (oldMultimediaState != newMultimediaState) {
            int fromRotation = rotationFor(oldMultimediaState);
            int toRotation = rotationFor(newMultimediaState);
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(multimediaSwitchView, "rotation", fromRotation, toRotation);
            rotateAnim.setDuration(ResUtils.getInteger(R.integer.config_mediumAnimTime));
            rotateAnim.setInterpolator(new BestHighLevelDecelerateInterpolator());
            rotateAnim.start();
        }
    }

    private static int rotationFor(boolean isMultimediaState) {
        return isMultimediaState ? -45 : 0;
    }

    private static boolean isPanelState(ViewState oldViewState) {
        return oldViewState == ViewState.VOICE_INPUT || oldViewState == ViewState.MULTIMEDIA_CHOOSE;
    }

    private static boolean isTextInputState(ViewState oldViewState) {
        return oldViewState == ViewState.TEXT_INPUT;
    }

    private void hideKeyboard() {
        if (isActivityReady()) {
            KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    private void setTextInputState(TextInputState state) {
        textInputState = state;

        switch (state) {
            case NO_TEXT:
                ViewUtils.setVisibilityRestoringAlpha(sendTextTouchArea, View.GONE);
                ViewUtils.setVisibilityRestoringAlpha(addOtherTypeTouchArea, View.VISIBLE);
                break;
            case HAS_TEXT:
                // Outside text input the buttons are left as they are, so text kept from an
                // earlier edit does not show the send button.
                if (viewState == ViewState.TEXT_INPUT) {
                    ViewUtils.setVisibilityRestoringAlpha(sendTextTouchArea, View.VISIBLE);
                    ViewUtils.setVisibilityRestoringAlpha(addOtherTypeTouchArea, View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void sendText(CharSequence text) {
        getViewModel().sendText(text.toString());
        inputEditText.setText("");
    }

    private FeedFragmentViewModel getViewModel() {
        if (viewModel == null) {
            // A missing view model is logged but null is still returned, so callers must run only
            // after bindViewModel.
            CrashUtils.logException(new NullPointerException("FeedFragment View Model mustn't be not"));
        }
        return viewModel;
    }

    @Override
    public void bindViewModel(FeedFragmentViewModel viewModel) {
        // The model is stored and linked to this fragment even when views are not ready, so a
        // later call can finish the binding.
        this.viewModel = viewModel;
        viewModel.setFragment(this);
        // 可能相关的 View 还没处理好
        if (rootView == null || isInitialLoad) return;

        // A new adapter is attached and the list is scrolled to the bottom after layout; the same
        // adapter is only refreshed.
        if (feedRecyclerView.getAdapter() != getViewModel().getAdapter()) {
            feedRecyclerView.setAdapter(getViewModel().getAdapter());
            ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    feedRecyclerView.scrollToBottom();
                }
            });
        } else {
            feedRecyclerView.getAdapter().notifyDataSetChanged();
        }
        setSendMode(getViewModel().getSendMode());
    }

    private void setSendMode(FeedFragmentViewModel.SendMode sendMode) {
        // A pending-limit report from the view model does not cut short a running cooldown.
        if (sendMode == FeedFragmentViewModel.SendMode.PENDING_INTERVAL_LIMIT && this.sendMode == FeedFragmentViewModel.SendMode.INTERVAL_LIMITING) {
            return;
        }
        if (this.sendMode == sendMode) {
            // 避免重复设置
            return;
        }
        this.sendMode = sendMode;

        // Any mode change stops the cooldown timer; only INTERVAL_LIMITING starts a new one below.
        cancelIntervalTimer();
        switch (sendMode) {
            case NORMAL:
            case PENDING_INTERVAL_LIMIT:
                inputEditText.setBackgroundResource(R.drawable.shape_bg_feed_input);
                inputEditText.setTextColor(ResUtils.getColor(R.color.text_valid));
                ViewUtils.setVisibilityRestoringAlpha(inputMaskView, View.GONE);
                break;
            case BANNED:
            case INTERVAL_LIMITING:
                inputEditText.setBackgroundResource(R.drawable.shape_bg_feed_input_invalid);
                inputEditText.setTextColor(ResUtils.getColor(R.color._20_percent_black));
                // Restricted modes clear typed text, cover the input with the touch mask, and
                // leave text input.
                if (!inputEditText.getText().toString().equals("")) {
                    inputEditText.setText("");
                }
                ViewUtils.setVisibilityRestoringAlpha(inputMaskView, View.VISIBLE);
                setViewState(ViewState.BROWSING);
                break;
            default:
                break;
        }
        switch (sendMode) {
            case BANNED:
                inputEditText.setHint("当前为禁言模式");
                break;
            case NORMAL:
            case PENDING_INTERVAL_LIMIT:
                inputEditText.setHint("加入讨论");
                break;
            case INTERVAL_LIMITING:
                startIntervalLimit();
                break;
            default:
                break;
        }
    }

    private void startIntervalLimit() {
        intervalRemaining = INTERVAL_LIMIT_SECONDS;
        // Timer(true) runs its ticks on a daemon thread, and a new timer is made for each
        // cooldown.
        intervalTimer = new Timer(true);
        // The first tick fires at once, so starting at 31 the hint shows 30 and counts down to 1
        // over the following seconds.
        intervalTimer.schedule(createIntervalTask(), 0, UnitUtils.secondsToMillis(1L));
    }

    private TimerTask createIntervalTask() {
        return new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onIntervalTick();
                    }
                });
            }
        };
    }

    private void onIntervalTick() {
        intervalRemaining--;
        // At zero the local mode is reset to null, the view model gets the pending state, and the
        // refresh rebinds so setSendMode applies the normal input look.
        if (intervalRemaining <= 0) {
            cancelIntervalTimer();
            sendMode = null;
            getViewModel().setSendMode(FeedFragmentViewModel.SendMode.PENDING_INTERVAL_LIMIT);
            onUiRefresh();
        } else {
            showIntervalHint(intervalRemaining);
        }
    }

    private void showIntervalHint(long seconds) {
        String intervalHintTemplate = "%d秒后可以继续发送讨论";
        String format = String.format(intervalHintTemplate, seconds);
        inputEditText.setHint(format);
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    public void scrollToBottom() {
        feedRecyclerView.scrollToBottom();
    }

    public void scrollToBottomIfNeeded() {
        feedRecyclerView.scrollToBottomIfNeeded();
    }

    public void scrollFeedToTop(){
        feedRecyclerView.scrollToPosition(0);
    }

    public boolean canScrollFeed() {
        // Reports whether the list's bottom item is visible.
        return feedRecyclerView.isBottomItemVisible();
    }

    public int getFeedContentWidth() {
        // For a 1080 px list with 16 px padding on each side this gives 1048.
        return feedRecyclerView.getWidth() - feedRecyclerView.getPaddingLeft() - feedRecyclerView.getPaddingRight();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The view model is called without a null check, so it must already be bound.
        getViewModel().onActivityResult(requestCode, resultCode, data);
    }

    public void showLargePic(LargePicViewModel vm) {
        // The large picture view is built once and rebound with each new view model.
        if (largePicView == null) {
            largePicView = new LargePicView(getBaseActivity());
        }
        largePicView.bindViewModel(vm);

        largePicView.show();
    }

    public void showEmptyView() {
        // The texts are chosen once, on creation, from whether the feed is public; later calls
        // only fade the same view in.
        if (emptyView == null) {
            int layoutRes = R.layout.bg_empty_of_fragment_feed;
            emptyView = LayoutInflater.from(getActivity()).inflate(layoutRes, recyclerContainer, false);

            TextView mainTextView = (TextView) emptyView.findViewById(R.id.tv_text_line_1);
            TextView tipTextView = (TextView) emptyView.findViewById(R.id.tv_text_line_2);
            if (getViewModel() != null && !getViewModel().isPublicFeed()) {
                ViewUtils.setTextIfChanged(mainTextView, "日程相关的照片、语音、纪要");
                ViewUtils.setTextIfChanged(tipTextView, "可以保存在这里");
            } else {
                ViewUtils.setTextIfChanged(mainTextView, "还没有讨论哟");
                ViewUtils.setTextIfChanged(tipTextView, "快来发表第一条讨论吧");
            }

            recyclerContainer.addView(emptyView);
            // It is added invisible so the fade starts from hidden.
            emptyView.setVisibility(View.INVISIBLE);
        }
        ViewUtils.animateVisibilityWithDuration(emptyView, View.VISIBLE, ResUtils.getInteger(R.integer.config_longAnimTime));
    }

    public void hideEmptyView() {
        if (emptyView != null) ViewUtils.setVisibilityRestoringAlpha(emptyView, View.GONE);
    }

    public void startVoiceInput() {
        startRecording();
        // The recorder is warmed up before the voice panel is shown.
        setViewState(ViewState.VOICE_INPUT);
    }

    private void startRecording() {
        if (!isRecordingStarted) {
            isRecordingStarted = true;
            recorder.warmUp();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (largePicView != null) {
            largePicView.release();
        }
        cancelIntervalTimer();
        AudioPlayer.releaseInstance();
        if (viewModel != null) {
            viewModel.unregisterReceivers();
        }
        if (voiceListener != null) {
            // Cancels any recording stop, countdown starter or countdown timer still pending.
            voiceListener.onEnd();
        }
    }

    private void cancelIntervalTimer() {
        // The timer is cancelled but the field keeps it; startIntervalLimit always makes a fresh
        // one.
        if (intervalTimer != null) {
            intervalTimer.cancel();
        }
    }

    public void hideInputKeyboard() {
        KeyboardUtils.hideKeyboard(inputEditText);
    }

    /**
     * States of the recording hint banner, driven by VoiceInputButton callbacks and by the
     * recording listener.
     */
    private enum VoiceInputState {
        INPUTTING, ALERT_OUT, ALERT_TOO_SHORT, ALERT_NEAR_LONGEST, NONE, INIT
    }

    /**
     * Whether the input field has text; it decides between the send button and the add button.
     */
    private enum TextInputState {
        NO_TEXT, HAS_TEXT
    }

    /**
     * Which input surface is active below the feed list.
     */
    private enum ViewState {
        BROWSING, TEXT_INPUT, VOICE_INPUT, MULTIMEDIA_CHOOSE
    }
}
