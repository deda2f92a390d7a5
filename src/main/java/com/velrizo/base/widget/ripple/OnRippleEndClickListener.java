/*
 * Wraps a click listener so its callback is delayed by the ripple animation time, letting the
 * ripple finish first. Repeated clicks during the wait are ignored. Instances come only from the
 * static wrap methods, which choose between delayed and immediate delivery.
 */
package com.velrizo.base.widget.ripple;

import android.view.View;

import com.velrizo.R;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;

public class OnRippleEndClickListener implements View.OnClickListener {

    private static final String TAG = "xs[OnRippleEndClickL]";

    private View.OnClickListener wrappedListener;
    private boolean animating;
    private boolean rippleEnabled;

    private OnRippleEndClickListener(View.OnClickListener wrappedListener, boolean rippleEnabled) {
        this.wrappedListener = wrappedListener;
        this.rippleEnabled = rippleEnabled;
    }

    @Override
    public final void onClick(final View view) {

        if (rippleEnabled) {
            // Clicks arriving while a delayed call is pending are dropped, so one ripple gives at
            // most one callback.
            if (animating)
                return;
            animating = true;
            // The wrapped listener runs after the config_mediumRippleAnimTime delay, and the flag
            // is then reset for the next click.
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    wrappedListener.onClick(view);
                    animating = false;
                }
            }, ResUtils.getInteger(R.integer.config_mediumRippleAnimTime));
        } else {
            wrappedListener.onClick(view);
        }
    }

    /**
     * 相当于调用 {@link #wrap(View.OnClickListener, boolean)},
     * 第二个参数的值为 true，即等待水波纹动画结束后再回调
     */
    public static OnRippleEndClickListener wrap(View.OnClickListener wrapped) {
        return wrap(wrapped, true);
    }

    /**
     * @param wrapped       需要包装的 OnClickListener
     * @param waitRippleEnd 是否等待水波纹动画结束后再回调
     */
    public static OnRippleEndClickListener wrap(View.OnClickListener wrapped, boolean waitRippleEnd) {
        // A null listener yields null rather than a wrapper.
        if (wrapped == null)
            return null;

        // The delay is used only when requested and BuildUtils.IS_LOLLIPOP is true; otherwise
        // clicks pass straight through.
        boolean ripple = waitRippleEnd && BuildUtils.IS_LOLLIPOP;
        return new OnRippleEndClickListener(wrapped, ripple);
    }
}
