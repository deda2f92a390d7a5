/*
 * Implements the voice-input button on the main screen. A tap reports "no result", and a long
 * press runs an animated transition while a speech-recognition processor records. Control moves
 * through ShowMode values set by setViewShowMode. A long press enters PRESSING_ANIM, which starts
 * the animators and the processor, and the last animator moves the view to PRESSING. Lifting the
 * finger moves it to PROCESSING, which stops the processor. The processor's result or error
 * callback moves it to PROCESSED_ANIM; 500 ms later PROCESSED delivers the result to
 * onResultListener, and 800 ms after that the view returns to IDLE. The cancel button and the
 * cancelled flag cut this chain short, and pendingResult carries the outcome between the callback
 * and delivery.
 */
package com.velrizo.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.SystemUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.voice.VoiceProcessListener;
import com.velrizo.base.voice.VoiceProcessListenerAdapter;
import com.velrizo.base.voice.impl.RecognizeAndNlpVoiceProcessor;
import com.velrizo.base.voice.model.RecognizeAndNlpResult;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TouchEventControllableView;
import com.velrizo.base.widget.volume.VolumeRespViewHelper;
import com.velrizo.contact.ContactManager;
import com.velrizo.main.bean.RecognizeResult;
import com.velrizo.nlp.DefaultTimeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceInputNewViewInMain extends FrameLayout implements IView {
    public static final String LOG_TAG = "xs[VoiceInputInMain]";
    public static final String NETWORK_ERROR = "网络连接发生异常";
    /**
     * Duration of the short second stage, in which the dark circle grows from 21dp to BUTTON_SIZE
     * between 72 ms and 96 ms after the long press.
     */
    private static final int SMALL_ANIM_DURATION = 24;
    /**
     * Computed once when the class loads. The squared button, the dark circle's starting size and
     * the restored add-button size all share this value, so they match in pixels.
     */
    public static final int BUTTON_SIZE = UnitUtils.dipToPx(36.0);

    /**
     * Maps raw error strings from the processor to the text shown in the dialog. getErrorMessage
     * turns a null error into the empty-string key so that it also finds an entry; an unknown
     * error is shown unchanged.
     */
    private static final Map<String, String> HINT_MESSAGES = new HashMap<String, String>();

    static {
        HINT_MESSAGES.put(NETWORK_ERROR, ResUtils.getString(R.string.network_error_voice_input));
        HINT_MESSAGES.put("", "语音识别出现异常，请检查网络和录音权限后重试");
        HINT_MESSAGES.put("启动录音失败", "启动录音失败，请检查录音权限后重试");
    }

    /**
     * Declared in the order of a normal session: IDLE, long press (PRESSING_ANIM then PRESSING),
     * release (PROCESSING), recognition done (PROCESSED_ANIM, then PROCESSED), then back to IDLE.
     */
    private enum ShowMode {IDLE, PRESSING_ANIM, PRESSING, PROCESSING, PROCESSED_ANIM, PROCESSED}

    private View mainContent;
    private View inputingHintContainer;
    private View processingHint;
    private View cancelButton;
    private List<Animator> animators;
    private View crossView;
    View volumeView;
    View pressingBtn;
    private View touchDelegateView;
    TouchEventControllableView addButton;
    TouchEventControllableView addButtonDark;
    private View pressingBtnGroup;
    /**
     * Reset to false on each touch down and set to true by the cancel button. While true, touch-up
     * is ignored, taps do nothing, and entering IDLE removes a pending PROCESSED callback.
     */
    private boolean cancelled;
    private boolean onlyAllowLongPress;
    private ShowMode showMode;
    private RecognizeAndNlpVoiceProcessor voiceProcessor;
    /**
     * Created lazily by getRecognizedAnimPlaceHolderRunnable and set to null by
     * cancelProcessedRunnable, so each new session posts a fresh instance.
     */
    private Runnable processedAnimPlaceHolderRunnable;
    /**
     * Holds the outcome from onResult or onError until PROCESSED hands it to resultListener; it is
     * then cleared.
     */
    private RecognizeAndNlpResult pendingResult;
    private onResultListener resultListener;
    //用于声音波动动画
    VolumeRespViewHelper volumeRespViewHelper;
    VoiceProcessListener<RecognizeAndNlpResult> volumeChangedCallback;
    private List<TouchEventControllableView.OnLongClickFalseListener> onLongClickFalseListeners = new ArrayList<>();

    public VoiceInputNewViewInMain(Context context) {
        super(context);
        init();
    }

    public VoiceInputNewViewInMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceInputNewViewInMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public VoiceInputNewViewInMain(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The layout must be inflated before findViews looks up the child views. setViewShowMode(IDLE)
     * runs last so that the views and the processor it may touch already exist.
     */
    private void init() {
        setClipChildren(false);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_voice_input_in_main, this);
        findViews();
        setupListeners();
        initVoiceProcessor();
        setViewShowMode(ShowMode.IDLE);
    }

    private void findViews() {
        volumeView = findViewById(R.id.v_mic_volume_in_main);
        mainContent = findViewById(R.id.rl_main_content_of_voice_input_in_main);
        inputingHintContainer = findViewById(R.id.ll_voice_inputing_hint_container);
        processingHint = findViewById(R.id.tv_hint_processing);
        cancelButton = findViewById(R.id.iv_add_event_cancel);
        pressingBtn = findViewById(R.id.v_pressing_btn);
        addButton = (TouchEventControllableView) findViewById(R.id.iv_bottom_btn_add_event_on_tabs);
        touchDelegateView = findViewById(R.id.fl_btn_add_touch_delegate);
        addButtonDark = (TouchEventControllableView) findViewById(R.id.iv_bottom_btn_add_event_on_tabs_dark);
        crossView = findViewById(R.id.v_bottom_btn_add_cross);
        pressingBtnGroup = findViewById(R.id.rl_pressing_btn_group_copy);
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The processor is released before returning to IDLE. Because cancelled is set
                // first, IDLE also cancels any queued switch to PROCESSED.
                voiceProcessor.release();
                cancelled = true;
                setViewShowMode(ShowMode.IDLE);
            }
        });
        volumeRespViewHelper = new VolumeRespViewHelper(volumeView).setMaxScale(1.6071428F);

        // The long press fires after 160 ms of holding. It starts the press sequence first and
        // then tells every listener added through addLongClickListener.
        addButton.setLongClickListenerWithTimeout(new TouchEventControllableView.OnLongClickFalseListener() {
            @Override
            public void onLongClick() {
                startPressing();
                Log.d(LOG_TAG, "on Add btn onLongClick");
                for (TouchEventControllableView.OnLongClickFalseListener onLongClickFalseListener : onLongClickFalseListeners) {
                    onLongClickFalseListener.onLongClick();
                }
            }
        }, 160);

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In long-press-only mode a tap is ignored entirely, so onNoResult is not called.
                if (onlyAllowLongPress) {
                    return;
                }
                // A tap counts only while idle and not just cancelled. It reports no result and
                // briefly shows the selected state for the platform's medium animation time.
                if (!cancelled && showMode == ShowMode.IDLE) {
                    if (resultListener != null) {
                        resultListener.onNoResult();
                    }
                    addButton.setSelected(true);
                    addButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addButton.setSelected(false);
                        }
                    }, getResources().getInteger(R.integer.config_mediumAnimTime));

                    Log.d(LOG_TAG, "on Add btn onClick");
                }
            }
        });
        addButton.setOnTouchFalseListener(new TouchEventControllableView.OnTouchFalseListenerAdapter() {
            @Override
            public void onTouchDown(MotionEvent event) {
                // Every new touch clears a cancellation left over from an earlier session.
                cancelled = false;
            }

            @Override
            public void onTouchUp(MotionEvent event) {
                // After the cancel button was pressed, releasing the finger must not restart
                // processing on a session that was already reset.
                if (cancelled) {
                    return;
                }
                // Only a release during the press animation or recording stops input. A release in
                // any other mode, such as a plain tap while IDLE, changes nothing here.
                if (showMode == ShowMode.PRESSING_ANIM || showMode == ShowMode.PRESSING) {
                    setViewShowMode(ShowMode.PROCESSING);
                    Log.d(LOG_TAG, "on Add btn ActionUp");

                }
            }
        });
        ViewUtils.setTouchDelegate(touchDelegateView, addButton);
    }

    /**
     * Without a connection, no animation or recording starts. NETWORK_ERROR is handed to the
     * processor's error handling instead; it is also a key in HINT_MESSAGES, so getErrorMessage
     * can show the network resource string for it.
     */
    private void startPressing() {
        if (NetworkUtils.isNetworkConnected()) {
            setViewShowMode(ShowMode.PRESSING_ANIM);
        } else {
            voiceProcessor.handleError(NETWORK_ERROR);
        }
    }

    private void showErrorDialog(String errorMessage, View.OnClickListener onClickListener) {
        String message = getErrorMessage(errorMessage);
        // The view's context must be an Activity, because the dialog is shown through a cast to
        // Activity.
        InformAlertDialog.show((Activity) getContext(),
                message,
                onClickListener);
    }

    @NonNull
    private String getErrorMessage(String errorMessage) {
        String message;
        if (errorMessage == null) {
            errorMessage = "";
        }
        message = HINT_MESSAGES.get(errorMessage);
        if (message == null) {
            message = errorMessage;
        }
        return message;
    }

    public void addVoiceListener(VoiceProcessListener<RecognizeAndNlpResult> voiceProcessListener) {
        voiceProcessor.addListener(voiceProcessListener);
    }

    public void removeVoiceListener(VoiceProcessListener<RecognizeAndNlpResult> voiceProcessListener) {
        voiceProcessor.removeListener(voiceProcessListener);
    }

    public void setDefaultTimeProvider(DefaultTimeProvider defaultTimeProvider) {
        voiceProcessor.setTimeProvider(defaultTimeProvider);
    }

    //通过当前因子，更新被控制元素的尺寸
    private void updateVolume(double newVolume) {
        volumeRespViewHelper.updateVolume(newVolume);
    }

    /**
     * Ends recording through the processor without changing showMode; the processor's own
     * callbacks drive the later modes.
     */
    public void stopVoiceInput() {
        voiceProcessor.stop();
    }


    /**
     * The previous mode is saved before the new one is stored. PROCESSING needs it, and the
     * animator listeners read showMode to learn whether the finger was lifted mid-animation.
     */
    private void setViewShowMode(ShowMode showMode) {
        ShowMode pre = this.showMode;
        this.showMode = showMode;
        switch (showMode) {
            case IDLE:
                addButton.setVisibility(View.VISIBLE);
                addButtonDark.setVisibility(GONE);
                mainContent.setVisibility(GONE);
                pressingBtnGroup.setVisibility(GONE);
                addButton.setVisibility(View.VISIBLE);
                crossView.setVisibility(VISIBLE);
                // For a cancelled session, removing the queued PROCESSED runnable keeps a late
                // result from reaching resultListener after the view has already reset.
                if (cancelled) {
                    cancelProcessedRunnable();
                }
                break;
            case PRESSING_ANIM:
                startPressingAnimations();
                // Recording starts at the same moment as the animations, not when they finish.
                voiceProcessor.start();
                break;
            case PRESSING:
                addButton.setVisibility(GONE);
                mainContent.setVisibility(VISIBLE);
                inputingHintContainer.setVisibility(VISIBLE);
                processingHint.setVisibility(View.GONE);
                break;
            case PROCESSING:
                // When released during the press animation, each animator that is running is
                // ended; end() jumps it to its final values and fires its end listeners. If
                // pressingSizeAnimator is ended this way, its end listener sees showMode ==
                // PROCESSING and calls this method again with pre == PROCESSING. That inner call
                // skips this loop, shows the processing hint and stops the processor. The outer
                // call then breaks, so the hint swap and stop are not repeated. Animators still
                // waiting out their start delay are not running, so they play on normally.
                if (pre == ShowMode.PRESSING_ANIM) {
                    boolean shortTime = false;
                    for (Animator animator : animators) {
                        if (animator.isRunning()) {
                            shortTime = true;
                            animator.end();
                        }
                    }
                    if (shortTime) {
                        break;
                    }
                }
                // Swaps the recording hint for the processing hint. Stopping the processor then
                // lets it produce a result or error.
                inputingHintContainer.setVisibility(GONE);
                processingHint.setVisibility(VISIBLE);

                voiceProcessor.stop();
                break;
            case PROCESSED_ANIM:
                scheduleProcessedAnim();
                break;

            case PROCESSED:
                // A result with no recognize part is dropped without calling either listener
                // method. Either way the view still returns to IDLE after 800 ms.
                if (pendingResult != null && pendingResult.getRecognizeResult() != null) {
                    if (pendingResult.getRecognizeResult().isRecognized()) {
                        if (resultListener != null) {
                            resultListener.onResult(pendingResult);
                        }
                    } else {
                        if (resultListener != null) {
                            resultListener.onNoResult();
                        }
                    }
                    // Cleared so that a later session cannot deliver the same result twice.
                    pendingResult = null;
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setViewShowMode(ShowMode.IDLE);
                    }
                }, 800);
        }
    }

    /**
     * The same instance is reused until cancelProcessedRunnable clears it, so removeCallbacks can
     * find exactly what scheduleProcessedAnim posted.
     */
    public Runnable getRecognizedAnimPlaceHolderRunnable() {
        if (processedAnimPlaceHolderRunnable == null) {
            processedAnimPlaceHolderRunnable = new Runnable() {
                @Override
                public void run() {
                    setViewShowMode(ShowMode.PROCESSED);
                }
            };
        }
        return processedAnimPlaceHolderRunnable;
    }

    private void scheduleProcessedAnim() {
        // Waits 500 ms in PROCESSED_ANIM before delivering the result in PROCESSED.
        postDelayed(getRecognizedAnimPlaceHolderRunnable(), 500);
    }

    private void cancelProcessedRunnable() {
        // If the view is detached, getHandler() is null and nothing is removed. The field is then
        // kept as well.
        if ((getHandler() != null) && processedAnimPlaceHolderRunnable != null) {
            getHandler().removeCallbacks(processedAnimPlaceHolderRunnable);
            processedAnimPlaceHolderRunnable = null;
        }
    }

    public void setOnResultListener(onResultListener onResultListener) {
        resultListener = onResultListener;
    }

    public interface onResultListener {
        void onResult(RecognizeAndNlpResult recognizeAndNlpResult);

        void onNoResult();
    }

    /**
     * Builds and starts nine animators with staggered start delays, stored in animators so
     * PROCESSING can end the running ones early. Measured from the long press, the timeline is:
     * square 0–72 ms, dark circle appears 72–96, grows 96–432, fill 240–528, cross fades 336–456,
     * pressing button 360–624, and dark expand and content fade 480–624. pressingSizeAnimator
     * finishes last and moves the view to PRESSING.
     */
    private void startPressingAnimations() {
        if (animators == null) {
            animators = new ArrayList<Animator>();
        } else {
            animators.clear();
        }
        // The button's current width and height are read before any stage changes the layout.
        final int animInitWidth = addButton.getWidth();
        final int animInitHeightA = addButton.getHeight();
        final int animInitHeightB = BUTTON_SIZE;
        /******  第一阶段动画
         * 开始长按
         */
        //角Button变为是方正
        final int animTimeA = 72;
        // Animates the width from its current value down to the height, so a wide button becomes
        // square; the end listener then pins both sides to BUTTON_SIZE.
        Animator squareAnimator = ObjectAnimator.ofInt(new ViewSizeHelper(addButton), "width", animInitWidth, animInitHeightA);
        squareAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        squareAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewGroup.LayoutParams layoutParams = addButton.getLayoutParams();
                layoutParams.width = layoutParams.height = BUTTON_SIZE;
                addButton.requestLayout();
            }
        });
        squareAnimator.setDuration(animTimeA).setStartDelay(0);
        squareAnimator.start();
        /****** 第二阶段动画
         * 深色圆形显示，取代原Button
         */
        int animTimeB = SMALL_ANIM_DURATION;
        Animator darkShowAnimator = ObjectAnimator.ofInt(new ViewSizeHelper(addButtonDark), "size", UnitUtils.dipToPx(21.0), animInitHeightB);
        darkShowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        darkShowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                addButtonDark.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The device vibrates once, at about 96 ms, when the dark circle reaches full
                // button size.
                SystemUtils.vibrate(150L);
            }
        });
        darkShowAnimator.setDuration(animTimeB).setStartDelay(72);
        darkShowAnimator.start();

        /******  第二阶段动画
         * 深色圆形继续扩大
         */
        int animTimeC = 336;
        ObjectAnimator darkGrowAnimator = ObjectAnimator.ofInt(new ViewSizeHelper(addButtonDark), "size", animInitHeightB, UnitUtils.dipToPx(60.0));
        darkGrowAnimator.setInterpolator(new AccelerateInterpolator());
        darkGrowAnimator.setDuration(animTimeC).setStartDelay(96);
        darkGrowAnimator.start();
        /******  第三阶段动画
         * 开始填充原Button下去，为了保证Button范围内平滑地填充，
         * 尺寸一定要测量到对角线才不会出现填充不完全的死角
         */
        int startTimeD = 240;
        // The end size is twice the screen diagonal, so the filling button covers the whole screen
        // from any position. For a 1080×1920 screen the diagonal is (int) sqrt(1166400 + 3686400)
        // = 2202, giving 4404 px. The alpha values 0, 1, 1 reach full opacity by the midpoint and
        // hold it.
        PropertyValuesHolder phFill = PropertyValuesHolder.ofInt("size", BUTTON_SIZE, getScreenHalfVerticalDiagnal() * 2);
        PropertyValuesHolder phaFill = PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f);
        ObjectAnimator fillAnimator = ObjectAnimator.ofPropertyValuesHolder(new ViewSizeHelper(addButton), phFill, phaFill);
        fillAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fillAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                addButton.setBackgroundResource(R.drawable.main_add_button_rounded_background);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                addButton.setAlpha(1f);
            }
        });
        fillAnimator.setDuration(288).setStartDelay(startTimeD);
        fillAnimator.start();
        /******  第四阶段动画
         * 叉消失
         */
        int crossAnimTime = 120;
        // Turns the cross by 90 degrees while fading it out. The end listener restores rotation
        // and alpha but leaves the view INVISIBLE; IDLE makes it visible again.
        PropertyValuesHolder ph = PropertyValuesHolder.ofFloat("rotation", 0, 90);
        PropertyValuesHolder pha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        ObjectAnimator objectAnimatorCross = ObjectAnimator.ofPropertyValuesHolder(crossView, ph, pha);
        objectAnimatorCross.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                crossView.setRotation(0);
                crossView.setAlpha(1f);
                crossView.setVisibility(INVISIBLE);
            }
        });
        objectAnimatorCross.setDuration(crossAnimTime).setStartDelay(336);
        objectAnimatorCross.start();
        /******  第五阶段动画
         * 深色圆扩大并渐变透明度
         */
        int startTimeE = 48 * 10;
        // This stage expands only to one diagonal, half the fill size, while the alpha pulses 0.4,
        // 1, 0.4.
        int i = getScreenHalfVerticalDiagnal();
        PropertyValuesHolder phExpand = PropertyValuesHolder.ofInt("size", UnitUtils.dipToPx(45.0), i);
        PropertyValuesHolder phaExpand = PropertyValuesHolder.ofFloat("alpha", 0.4f, 1f, 0.4f);
        ObjectAnimator darkExpandAnimator = ObjectAnimator.ofPropertyValuesHolder(new ViewSizeHelper(addButtonDark), phExpand, phaExpand);
        darkExpandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        darkExpandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The dark circle is hidden and its size and alpha are reset to the starting 21dp
                // and 1. The next long press then starts from the same state.
                addButtonDark.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = addButtonDark.getLayoutParams();
                layoutParams.width = UnitUtils.dipToPx(21.0);
                layoutParams.height = UnitUtils.dipToPx(21.0);
                addButtonDark.setAlpha(1f);
            }
        });
        darkExpandAnimator.setDuration(144).setStartDelay(startTimeE);
        darkExpandAnimator.start();
        /******  第六阶段动画
         * 内容框渐显示
         * Button恢复原背景和大小后隐藏
         */
        int startTimeF = 48 * 10;
        ObjectAnimator contentAlphaAnimator = ObjectAnimator.ofFloat(mainContent, "alpha", 0.0f, 1.0f);
        contentAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mainContent.setVisibility(View.VISIBLE);
                volumeView.setVisibility(View.GONE);
                // If the finger was already lifted when the content fades in, the processing hint
                // is shown instead of the recording hint.
                if (showMode == ShowMode.PRESSING_ANIM) {
                    inputingHintContainer.setVisibility(View.VISIBLE);
                    processingHint.setVisibility(View.GONE);
                } else {
                    inputingHintContainer.setVisibility(View.GONE);
                    processingHint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the add button's normal background and BUTTON_SIZE, then hides it; IDLE
                // shows it again for the next session.
                addButton.setBackgroundResource(R.drawable.selector_main_add_btn_bg);
                ViewGroup.LayoutParams layoutParams = addButton.getLayoutParams();
                layoutParams.width = BUTTON_SIZE;
                layoutParams.height = BUTTON_SIZE;
                addButton.setVisibility(View.GONE);
            }
        });
        contentAlphaAnimator.setDuration(144).setStartDelay(startTimeF);
        contentAlphaAnimator.start();
        /******  第七阶段动画
         * 按压按钮渐显示并扩大
         */
        int startTimeG = 360;
        int pressingEndSize = UnitUtils.dipToPx(90.0);
        Animator pressingAlphaAnimator = ObjectAnimator.ofFloat(pressingBtn, "alpha", 0.0f, 1.0f);
        pressingAlphaAnimator.setInterpolator(new AccelerateInterpolator());
        pressingAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                pressingBtnGroup.setVisibility(View.VISIBLE);
            }
        });
        pressingAlphaAnimator.setDuration(120).setStartDelay(startTimeG);
        pressingAlphaAnimator.start();
        int startTimeH = 360;
        int pressingStartSize = UnitUtils.dipToPx(69.0);

        Animator pressingSizeAnimator = ObjectAnimator.ofInt(new ViewSizeHelper(pressingBtn), "size", pressingStartSize, pressingEndSize);
        pressingSizeAnimator.setInterpolator(new AccelerateInterpolator());
        pressingSizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                volumeView.setVisibility(View.VISIBLE);
                // As the final animation, this moves the view to PRESSING if the finger is still
                // down. If the mode is already PROCESSING, it re-enters PROCESSING with pre ==
                // PROCESSING, so the hint swap and processor stop happen now.
                if (showMode == ShowMode.PRESSING_ANIM) {
                    setViewShowMode(ShowMode.PRESSING);
                } else if (showMode == ShowMode.PROCESSING) {
                    setViewShowMode(ShowMode.PROCESSING);
                }
            }
        });
        pressingSizeAnimator.setDuration(264).setStartDelay(startTimeH);
        pressingSizeAnimator.start();
        // Kept in start order. PROCESSING iterates this list only to end the animators that are
        // running.
        animators.add(squareAnimator);
        animators.add(darkShowAnimator);
        animators.add(darkGrowAnimator);
        animators.add(fillAnimator);
        animators.add(objectAnimatorCross);
        animators.add(darkExpandAnimator);
        animators.add(contentAlphaAnimator);
        animators.add(pressingAlphaAnimator);
        animators.add(pressingSizeAnimator);


    }

    /**
     * Returns the full screen diagonal, sqrt(width² + height²), in pixels.
     */
    private static int getScreenHalfVerticalDiagnal() {
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        return (int) Math.sqrt(width * width + height * height);
    }

    public void setOnlyAllowLongPress(boolean onlyAllowLongPress) {
        this.onlyAllowLongPress = onlyAllowLongPress;
    }

    /**
     * The view is its own IView and Android view, so both methods return this. The view-model
     * hooks do nothing.
     */
    @Override
    public IView createView(Context context, ViewGroup parent) {
        return this;
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    @Override
    public void bindViewModel(IViewModel viewModel) {

    }

    @Override
    public void onUiRefresh() {

    }

    private void initVoiceProcessor() {
        // The processor is built with the application context, so it does not hold a reference to
        // this view's Activity.
        voiceProcessor = new RecognizeAndNlpVoiceProcessor(ApplicationUtils.getAppContext());
        // The contact list is set in a task posted to the main thread, so it runs after this
        // method returns rather than during construction.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                voiceProcessor.setContacts(ContactManager.getContacts(1));
            }
        });
        // The first listener on the processor. It feeds volume levels to the scaling helper and
        // turns results and errors into pendingResult plus a move to PROCESSED_ANIM.
        volumeChangedCallback = new VoiceProcessListenerAdapter<RecognizeAndNlpResult>() {
            @Override
            public void onVolumeChanged(double volumePercent) {
                Log.d(LOG_TAG, "onVolumeChanged() volumePercent = " + volumePercent);
                updateVolume(volumePercent);
            }

            @Override
            public void onResult(RecognizeAndNlpResult recognizeAndNlpResult) {
                pendingResult = recognizeAndNlpResult;
                setViewShowMode(ShowMode.PROCESSED_ANIM);
            }

            @Override
            public void onError(final String error) {
                Log.d("xs", "Speech Error:" + error);
                // After an error, the session is not finished until the dialog button is pressed.
                // The click builds an unrecognized result carrying the raw error, so PROCESSED
                // calls onNoResult.
                showErrorDialog(error, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecognizeResult result = new RecognizeResult(false, null, null, error);
                        pendingResult = new RecognizeAndNlpResult(result, null);
                        setViewShowMode(ShowMode.PROCESSED_ANIM);
                    }
                });
            }
        };
        addVoiceListener(volumeChangedCallback);
    }

    /**
     * Listeners added here run after startPressing each time the add button's 160 ms long press
     * fires, in the order they were added.
     */
    public void addLongClickListener(TouchEventControllableView.OnLongClickFalseListener onLongClickFalseListener) {
        onLongClickFalseListeners.add(onLongClickFalseListener);
    }
}
