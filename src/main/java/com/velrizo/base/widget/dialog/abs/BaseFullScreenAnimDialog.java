/*
 * A full-screen dialog that fades a translucent ColorDrawable behind the content, raising its
 * alpha from 0 to 255 on show and lowering it from 255 to 0 on dismiss. dismiss does not close the
 * window at once. It sets dismissing, takes a fresh token and starts the fade, and the real
 * dismissal through finishDismiss runs only when that fade ends with the token still current. If
 * the content has no size when shown, the fade-in is held in pendingShow with the content parent
 * invisible, and it plays after the first size change. canShow lets the dialog be shown again
 * during a dismiss fade, and onPostShow then clears dismissing so the old fade's end is ignored.
 */
package com.velrizo.base.widget.dialog.abs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.TokenUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.sizesensitive.SizeSensitiveViewGroup;

public abstract class BaseFullScreenAnimDialog extends BaseFullScreenDialog {
    /**
     * An ARGB colour: black whose alpha byte is 0x40, which is 64 of 255.
     */
    public final static int BACKGROUND_COLOR = 0x40000000;
    public static final int DEFAULT_ANIM_DURATION = ResUtils.getInteger(R.integer.config_dialogAnimTime);
    private AnimatorListenerAdapter showAnimListener;

    private static final String TAG2 = "BaseFullScreenAnimD";

    // 半透明背景
    private ColorDrawable background;
    // 背景当前的调制透明度(0..255)
    private int backgroundAlpha = 0xff;
    // 动画插值器
    private TimeInterpolator interpolator;

    // 是否在正在dismissing
    private boolean dismissing;
    // dismiss标志位
    private int dismissToken;
    // 监听事件
    private OnDismissAnimStartListener animStartListener;
    // 是否等待显示
    private boolean pendingShow;

    public BaseFullScreenAnimDialog(Activity activity) {
        super(activity, R.style.Dialog_NoAnim);
    }

    @Override
    protected void initDialog(Activity activity, int themeResId) {
        super.initDialog(activity, themeResId);
        initBackground();
        // The content view must be a SizeSensitiveViewGroup, or the cast in listenContentSize
        // throws ClassCastException while the dialog is being built.
        listenContentSize();
    }

    // 尺寸确定后再播放等待中的显示动画
    private void listenContentSize() {
        final SizeSensitiveViewGroup contentView = (SizeSensitiveViewGroup) getContentView();
        contentView.setSizeChangedListener(new SizeSensitiveViewGroup.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // The callback is posted to the main thread, and it only acts when a show is
                // waiting, so size changes after the first one do nothing.
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingShow) {
                            pendingShow = false;
                            animateShow();
                            ViewUtils.setVisibilityRestoringAlpha(getContentParent(), View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    // 初始化dialog的背景
    protected void initBackground() {
        // 半透明的背景
        background = new ColorDrawable(BACKGROUND_COLOR);
        getContentParent().setBackgroundDrawable(background);
    }

    // 设置半透明背景的颜色
    public void setBackgroundColor(int color) {
        // setColor replaces the drawable's current alpha, so the tracked modulating alpha is
        // applied again afterwards.
        background.setColor(color);
        background.setAlpha(backgroundAlpha);
    }

    @Override
    public void dismiss() {
        // Ignored while the dialog is not showing or a fade-out is already running, so repeated
        // calls start only one animation.
        if (!isShowing() || dismissing) {
            return;
        }

        dismissing = true;
        // A new token for each dismissal lets an old animation's end callback recognise that it is
        // stale.
        dismissToken = TokenUtils.nextToken();
        animateDismiss();
    }

    @CallSuper
    protected void animateDismiss() {
        animateAlpha(1, 0, new AnimatorListenerAdapter() {
            // The token is captured when the listener is created, so dismissToken has to be set
            // before animateDismiss is called.
            private int token = dismissToken;

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (animStartListener != null) {
                    animStartListener.onDismissAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // For example, a dismissal with token 5 is interrupted by a new show, and a new
                // dismissal takes token 6. When the first fade ends it sees 5 != 6 and does
                // nothing; only the second fade finishes the dismissal.
                if (dismissing && token == dismissToken) {
                    dismissing = false;
                    finishDismiss();
                }
            }
        });
    }

    public void finishDismiss() {
        // Runs the superclass dismissal that this class's dismiss override held back, which leads
        // to AbsDialog's pre-dismiss and post-dismiss steps.
        super.dismiss();
    }

    @CallSuper
    @Override
    protected void onPreShow() {
        // A width or height under 1 px means the content has not been laid out yet, so the fade
        // waits for the size listener.
        if (getWrappedView().getWidth() < 1 || getWrappedView().getHeight() < 1) {
            pendingShow = true;
            ViewUtils.setVisibilityRestoringAlpha(getContentParent(), View.INVISIBLE);
        } else {
            animateShow();
        }
    }

    @CallSuper
    protected void animateShow() {
        // showAnimListener may be null, and then no listener is attached.
        animateAlpha(0, 1, showAnimListener);
    }

    private void animateAlpha(float fromAlpha, float toAlpha, AnimatorListenerAdapter animatorListenerAdapter) {
        // The factors become drawable alpha values: 1 gives 255 and 0 gives 0.
        int fromValue = (int) (0xff * fromAlpha);
        int toValue = (int) (0xff * toAlpha);
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(background, "alpha", fromValue, toValue);
        if (animatorListenerAdapter != null) {
            objectAnimator.addListener(animatorListenerAdapter);
        }
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Keeps backgroundAlpha in step with each frame, so a colour change in the middle
                // of a fade reapplies the current alpha.
                backgroundAlpha = (Integer) animation.getAnimatedValue();
            }
        });
        objectAnimator.setInterpolator(getInterpolator());
        // The start value is applied before the animator begins, so the first frame does not show
        // the alpha left from an earlier fade.
        backgroundAlpha = fromValue;
        background.setAlpha(fromValue);
        objectAnimator.setDuration(getAnimDuration()).start();
    }

    // 获取动画插值器
    protected final TimeInterpolator getInterpolator() {
        // Created on first use and then reused; subclasses choose the curve by overriding
        // createInterpolator.
        if (interpolator == null) {
            interpolator = createInterpolator();
        }
        return interpolator;
    }

    protected TimeInterpolator createInterpolator() {
        return new LinearInterpolator();
    }

    // 动画播放时间
    protected int getAnimDuration() {
        return DEFAULT_ANIM_DURATION;
    }

    // 设置动画消失时候的时候监听事件
    public void setOnDismissAnimStartListener(OnDismissAnimStartListener animStartListener) {
        this.animStartListener = animStartListener;
    }

    // 设置动画显示时候的监听事件
    public void setShowAnimListener(AnimatorListenerAdapter animListener) {
        showAnimListener = animListener;
    }

    @Override
    protected boolean canShow() {
        // While a fade-out runs, isShowing is still true, so AbsDialog.canShow would refuse; this
        // lets show interrupt the dismissal.
        return dismissing ? true : super.canShow();
    }

    @Override
    protected void onPostShow() {
        super.onPostShow();
        // Clearing the flag makes the interrupted fade-out's end callback skip finishDismiss.
        dismissing = false;
    }

    // 消失动画的监听事件
    public interface OnDismissAnimStartListener {
        void onDismissAnimStart();
    }
}
