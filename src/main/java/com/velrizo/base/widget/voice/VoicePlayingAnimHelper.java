/*
 * startAnim and stopAnim both go through obtain, which reuses the view's SoundBarsDrawable
 * background or installs a new one, and applies the style's colour before starting or stopping it.
 * The drawable drives its bars from a repeating linear 0 to 1 animator and redraws itself on every
 * frame. A null view is ignored by both calls.
 */
package com.velrizo.base.widget.voice;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Shows three sound bars as the view's background: rising and falling while a voice plays, still
 * and at full height when stopped.
 */
public class VoicePlayingAnimHelper {
    private static final int BAR_COUNT = 3;
    /**
     * Length of one full rise-and-fall cycle of each bar, in milliseconds.
     */
    private static final long CYCLE_MS = 900;

    public enum ColorStyle {
        BLUE(0xFF3D8AF7),
        WHITE(0xFFFFFFFF);

        private final int color;

        ColorStyle(int color) {
            this.color = color;
        }
    }

    public static void startAnim(View view, ColorStyle style) {
        if (view == null) {
            return;
        }
        SoundBarsDrawable drawable = obtain(view, style);
        drawable.start();
    }

    public static void stopAnim(View view, ColorStyle style) {
        if (view == null) {
            return;
        }
        SoundBarsDrawable drawable = obtain(view, style);
        drawable.stop();
    }

    /**
     * Reusing the existing background keeps one drawable per view, so a later stopAnim cancels the
     * animator that startAnim began.
     */
    private static SoundBarsDrawable obtain(View view, ColorStyle style) {
        SoundBarsDrawable drawable;
        if (view.getBackground() instanceof SoundBarsDrawable) {
            drawable = (SoundBarsDrawable) view.getBackground();
        } else {
            drawable = new SoundBarsDrawable();
            view.setBackground(drawable);
        }
        drawable.setColor(style.color);
        return drawable;
    }

    private static class SoundBarsDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private ValueAnimator animator;
        private float phase;

        void setColor(int color) {
            paint.setColor(color);
            invalidateSelf();
        }

        void start() {
            // A second start while the animator runs is ignored, so no extra animator is created.
            if (animator != null && animator.isRunning()) {
                return;
            }
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(CYCLE_MS);
            // Repeats until stop cancels it; the phase wraps from 1 back to 0 on each cycle.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            animator.start();
        }

        void stop() {
            if (animator != null) {
                animator.cancel();
                // Clearing the animator is what makes draw show all bars at full height.
                animator = null;
            }
            phase = 0f;
            invalidateSelf();
        }

        /**
         * Each bar's height follows a triangle wave, shifted by a third of the cycle per bar; a
         * stopped drawable shows all bars at full height.
         */
        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Bars and gaps have equal widths: three bars and two gaps make five slots, so bounds
            // 50 px wide give 10 px slots, with bars starting at 0, 20 and 40.
            float slot = bounds.width() / (float) (BAR_COUNT * 2 - 1);
            for (int i = 0; i < BAR_COUNT; i++) {
                float fraction = 1f;
                if (animator != null) {
                    float p = (phase + i / (float) BAR_COUNT) % 1f;
                    // Triangle wave between 0.3 and 1: at p = 0.25 the fraction is 0.3 + 0.7 * 0.5
                    // = 0.65, and bar 1 at phase 0 has p = 1/3, giving about 0.77.
                    fraction = 0.3f + 0.7f * (p < 0.5f ? p * 2 : (1 - p) * 2);
                }
                float barHeight = bounds.height() * fraction;
                float left = bounds.left + slot * i * 2;
                canvas.drawRect(left, bounds.bottom - barHeight, left + slot, bounds.bottom, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
