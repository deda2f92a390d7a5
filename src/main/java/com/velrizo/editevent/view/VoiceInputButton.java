/*
 * Press-and-hold voice input button that drives a VoiceProcessor through three states. A long
 * press on the press area moves IDLE to PRESSING; the internal state listener then vibrates and,
 * 150 ms later if still pressing, starts the processor and shows the looping wave and the volume
 * view. While pressing, finger moves are tested against the ellipse inscribed in the press area
 * and crossings are reported to the OnTouchAreaSwitchListener. Release moves to PROCESSING,
 * delayed so the press lasts at least 500 ms, which stops the processor; the processor's result or
 * error returns the button to IDLE. setVoiceProcessor must be called exactly once before use, or
 * getVoiceProcessor throws.
 */
package com.velrizo.editevent.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.velrizo.R;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.SystemUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.voice.VoiceProcessListener;
import com.velrizo.base.voice.VoiceProcessListenerAdapter;
import com.velrizo.base.voice.VoiceProcessor;
import com.velrizo.base.widget.TouchEventControllableView;
import com.velrizo.base.widget.volume.VolumeRespViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速录入语音按钮封装：
 * 实现按压、响应和上滑等手势，<b>并</b>使用指定的 {@link VoiceProcessor} 处理语音数据和通知回调。
 */
public class VoiceInputButton extends RelativeLayout {

    private static final String TAG = "xs[VoiceInputButton]";

    /**
     * Shortest press in milliseconds: a release 200 ms after touch-down defers PROCESSING by 300
     * ms.
     */
    private static final long minPressDuration = 500; // 按压至少持续的时间，不可中断

    // 自定义的一个 组合 View 的 根布局
    private View circlesContainer;

    // 用来显示音量大小的辅助类
    private VolumeRespViewHelper volumeHelper;

    // 麦克风外圈
    private View micStroke;

    // 显示音量大小的 View
    private View volumeView;

    /**
     * The touch target: it gets the long-press and touch listeners, and its size defines the
     * active ellipse.
     */
    private TouchEventControllableView pressArea;

    // 语音信息的识别
    private VoiceProcessor voiceProcessor;

    // 当前按钮的状态
    private ViewMode viewMode;

    // 触摸区域的监听，语音话筒入口区域
    private OnTouchAreaSwitchListener touchAreaListener;

    // 用以判断，是否在一个 激活的区域的 标志
    private boolean inTouchArea;

    // 麦克风外圈的波纹动画
    Animation waveAnimation;

    // 按钮的状态
    public enum ViewMode {
        IDLE, PRESSING, PROCESSING
    }

    // 可以监听 View 显示状态的 改变的接口
    public interface OnViewStateChangedListener {
        void onViewModeChanged(ViewMode viewMode);
    }

    // 触摸区域的监听接口
    public interface OnTouchAreaSwitchListener {
        /** 当前按下的时候，触发此方法 */
        void onRecordStart();
        /** 手指移出区域的时候，触发此方法 */
        void onLeaveArea();
        /** 手指移入区域的时候，触发此方法 */
        void onEnterArea();
        /** 当前松开的时候，触发此方法 */
        void onTouchEnd();
    }

    /** 网络不可用时的提示文案 */
    private String badNetworkText;

    // 对外的状态监听，为了外部方便的监听，可以采取，addStateListener 的方法来实现
    private List<OnViewStateChangedListener> stateListeners = new ArrayList<OnViewStateChangedListener>();

    /**
     * Registered first, in bindTouch, so it reacts to each mode change before any outside state
     * listener.
     */
    private OnViewStateChangedListener stateListener = new OnViewStateChangedListener() {
        @Override
        public void onViewModeChanged(ViewMode newMode) {
            switch (newMode) {
                // PROCESSING stops the processor and falls through to IDLE so the wave and volume
                // view are hidden in both states.
                case PROCESSING:
                    getVoiceProcessor().stop();
                    // 处理中也需要隐藏波纹和音量
                case IDLE:
                    micStroke.setVisibility(INVISIBLE);
                    micStroke.clearAnimation();
                    volumeView.setVisibility(INVISIBLE);
                    break;
                case PRESSING:
                    // 一开始就调用的话，可能会被其他的操作覆盖
                    SystemUtils.vibrate(150);
                    ThreadUtils.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Re-checked because the finger may have lifted during the 150 ms; in
                            // that case recording never starts.
                            if (viewMode == ViewMode.PRESSING) {
                                getVoiceProcessor().start();
                                micStroke.setVisibility(VISIBLE);
                                micStroke.startAnimation(waveAnimation);
                                volumeView.setVisibility(VISIBLE);
                            }
                        }
                    }, 150);
                    break;
                default:
            }
        }
    };

    public VoiceInputButton(Context context) {
        super(context);
        init();
    }

    public VoiceInputButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceInputButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VoiceInputButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Steps run in this order because resetViews uses the views found first, and waveAnimation
        // is only needed once a press can happen.
        inflate(getContext(), R.layout.widget_button_voice_input, this);

        // 1、查找绑定控件
        findViews();

        // 2、重置控件的状态
        resetViews();

        // 3、绑定触摸事件监听器
        bindTouch();

        // 4、初始化动画对象
        initAnimation();
    }

    private void resetViews() {
        volumeView.setVisibility(INVISIBLE);
        micStroke.setVisibility(INVISIBLE);

        // viewMode is null before this, so it becomes IDLE; no state listener is registered yet,
        // so no processor call happens.
        setViewShowMode(ViewMode.IDLE);
    }

    private void initAnimation() {
        waveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.mic_stroke_wave_appear);
        waveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                micStroke.setVisibility(VISIBLE); // preparing for further animation effects
                micStroke.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting the same animation on each end loops the wave for as long as the
                // state stays PRESSING.
                if (isPressing()) {
                    micStroke.startAnimation(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 获取到 当前的 VoiceProcessor 的 实例对象，私有方法，不对外开放<br/>
     */
    private VoiceProcessor getVoiceProcessor() {
        // Throws IllegalArgumentException when no processor has been set.
        ensureProcessor();
        return voiceProcessor;
    }

    /**
     * 关联当前界面与事件逻辑：
     * 1、长按、按下抬起、滑动（大小圈）
     * 2、语音识别与录入
     *
     */
    private void bindTouch() {
        // Entering PRESSING is allowed only from IDLE, so a long press during PROCESSING is
        // ignored.
        pressArea.setLongClickListenerWithTimeout(new TouchEventControllableView.OnLongClickFalseListener() {
            @Override
            public void onLongClick() {

                // The network check only applies when alert text has been set; with no text, a
                // press goes ahead regardless of connectivity.
                boolean enableTip = !TextUtils.isEmpty(badNetworkText);

                if (!NetworkUtils.isNetworkConnected() && enableTip) {
                    // Reads the field directly, bypassing the ensureProcessor check in
                    // getVoiceProcessor.
                    voiceProcessor.handleError(badNetworkText);
                } else if (viewMode == ViewMode.IDLE) {
                    setViewShowMode(ViewMode.PRESSING);
                    notifyPressStart();
                }
            }
        }, 160);

        pressArea.setOnTouchFalseListener(new TouchEventControllableView.OnTouchFalseListenerAdapter() {
            private long downTime;

            @Override
            public void onTouchDown(MotionEvent event) {
                super.onTouchDown(event);
                // Press start time, used on release to enforce minPressDuration.
                downTime = System.currentTimeMillis();

            }

            @Override
            public void onTouchMove(MotionEvent event) {
                // Area tracking only runs during a press, so moves before the long press fires
                // send no enter or leave events.
                if (viewMode == ViewMode.PRESSING) {
                    updateTouchArea(event.getX(), event.getY());
                }

                // 不让父 View 拦截后续的触摸事件
                pressArea.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onTouchUp(MotionEvent event) {
                // A release while pressing goes to PROCESSING; any other release, such as one
                // before the long press fired, returns to IDLE, which does nothing when already
                // IDLE.
                if (isPressing()) {
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            setViewShowMode(ViewMode.PROCESSING);
                        }
                    };
                    long upTime = System.currentTimeMillis();
                    if (upTime - downTime < minPressDuration) {
                        // Waits out the rest of the 500 ms so PROCESSING never follows PRESSING
                        // too quickly.
                        ThreadUtils.postToMainThreadDelayed(r, minPressDuration - (upTime - downTime));
                    } else {
                        r.run();
                    }
                } else {
                    setViewShowMode(ViewMode.IDLE);
                }
                // Touch-end is reported on every release, whatever the state was.
                notifyTouchUp();
            }
        });

        volumeHelper = new VolumeRespViewHelper(volumeView)
                .setMaxScale(1.7096775f);

        // Added after resetViews, so the initial IDLE set in init does not reach it.
        addStateListener(stateListener);

        // An empty click listener still makes the container clickable, so it consumes taps that
        // land on it.
        circlesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void findViews() {
        circlesContainer = findViewById(R.id.rl_circles_container);
        micStroke = findViewById(R.id.iv_quick_add_mic_stroke);
        pressArea = (TouchEventControllableView) findViewById(R.id.v_btn_voice_input_to_press);
        volumeView = findViewById(R.id.v_mic_volume_in_quick_edit);
    }

    /**
     * 设置语音输入按钮的语音处理器（{@link VoiceProcessor}），注意只能设置一次。
     * 语音的回调监听，依赖于 当前这个 接口的处理
     */
    public void setVoiceProcessor(VoiceProcessor voiceProcessor) {
        // A second call throws IllegalArgumentException; passing null leaves the button unset, so
        // a later call still succeeds.
        ensureProcessorUnset();
        this.voiceProcessor = voiceProcessor;
        if (voiceProcessor != null) attachProcessor();
    }

    private void attachProcessor() {
        // 预览模式下，不需要加载语音功能
        if (!isInEditMode()) {
            VoiceProcessListenerAdapter listener = new VoiceProcessListenerAdapter() {

                @Override
                public void onVolumeChanged(double volume) {
                    updateVolume(volume);
                }

                @Override
                public void onResult(Object resultInfo) {
                    // Result and error both return to IDLE, which hides the wave and volume view
                    // through the state listener.
                    setViewShowMode(ViewMode.IDLE);
                }

                @Override
                public void onError(String errMsg) {
                    setViewShowMode(ViewMode.IDLE);
                }
            };
            getVoiceProcessor().addListener(listener);
        }
    }

    private boolean isPressing() {
        return viewMode == ViewMode.PRESSING;
    }

    private void notifyTouchUp() {
        if (touchAreaListener != null) {
            touchAreaListener.onTouchEnd();
        }
    }

    private void notifyPressStart() {
        if (touchAreaListener != null) {
            // Marks the finger as inside at press start, so the first move compares against
            // inside; a stale false from an earlier press would otherwise fire onEnterArea at
            // once.
            inTouchArea = true; // 这一句非常重要，关系到后面的某些状态，千万别漏啊
            touchAreaListener.onRecordStart();
        }
    }

    private void updateTouchArea(float x, float y) {
        if (touchAreaListener != null) {
            boolean isTouchInside = isInsideArea(x, y);
            // XOR is true only when the point crosses the boundary, so each crossing fires once:
            // inside then outside calls onLeaveArea, and staying outside calls nothing.
            if (inTouchArea ^ isTouchInside) {
                inTouchArea = isTouchInside;
                if (isTouchInside) {
                    touchAreaListener.onEnterArea();
                } else {
                    touchAreaListener.onLeaveArea();
                }
            }
        }
    }

    // 判断触摸点是否在按压区域的内切椭圆内
    private boolean isInsideArea(float x, float y) {
        int realW = pressArea.getWidth();
        int realH = pressArea.getHeight();
        int centerX = realW / 2;
        int centerY = realH / 2;
        float dx = x - centerX;
        float dy = y - centerY;
        // Inside when 4dx²/W² + 4dy²/H² ≤ 1, with the boundary counted as inside. For a 200 by 100
        // area, (150,50) gives 0.25 (inside), (200,50) gives 1.0 (inside) and the corner (0,0)
        // gives 2.0 (outside).
        boolean isTouchInside = !(dx * dx / realW / realW * 4 + dy * dy / realH / realH * 4 > 1.0f);

        return isTouchInside;
    }

    private void updateVolume(double volume) {
        volumeHelper.updateVolume(volume);

    }

    private void setViewShowMode(ViewMode viewMode) {
        // Duplicate modes are dropped; listeners run synchronously in the order they were added.
        if (viewMode != this.viewMode) {
            this.viewMode = viewMode;
            for (OnViewStateChangedListener listener : stateListeners) {
                listener.onViewModeChanged(viewMode);
            }
        }
    }

    /**
     * Adds a listener that is notified whenever the view mode of the button changes.
     */
    public void addStateListener(OnViewStateChangedListener listener) {
        // Null is ignored; adding the same listener twice notifies it twice.
        if (listener != null) stateListeners.add(listener);
    }

    /**
     * Removes a listener added by {@link #addStateListener(OnViewStateChangedListener)}.
     */
    public void removeStateListener(OnViewStateChangedListener listener) {
        // Removes one occurrence of the listener.
        if (listener != null) stateListeners.remove(listener);
    }

    /**
     * A method called to simplify calling {@link VoiceInputButton#getVoiceProcessor() getVoiceProcessor()}.
     */
    public void addProcessListener(VoiceProcessListener listener) {
        // Throws IllegalArgumentException when no processor has been set yet.
        getVoiceProcessor().addListener(listener);
    }

    /**
     * A method called to simplify calling {@link VoiceInputButton#getVoiceProcessor() getVoiceProcessor()}.
     */
    public void removeProcessListener(VoiceProcessListener listener) {
        getVoiceProcessor().removeListener(listener);
    }

    public void setOnTouchAreaSwitchListener(OnTouchAreaSwitchListener listener) {
        // Optional; the notify helpers do nothing while it is null.
        this.touchAreaListener = listener;
    }

    private void ensureProcessor() {
        if (this.voiceProcessor == null)
            throw new IllegalArgumentException("Voice Input Button must have a Voice Processor inside! Don't forget to call setVoiceProcessor(VoiceProcessor)!");
    }

    private void ensureProcessorUnset() {
        if (this.voiceProcessor != null)
            throw new IllegalArgumentException("Voice Input Button's Voice Processor has been set, and can be set only once.");
    }

    /**
     * Set hint information to display when network error happens.
     */
    public void setBadNetworkAlertText(String msg) {
        // A null or empty text turns off the network check in the long-press handler.
        badNetworkText = msg;
    }
}
