/*
 * A size-change callback that makes one layout pass over a fixed set of views. It writes their
 * layout params directly and calls requestLayout for each view it resizes.
 */
package com.velrizo.detail.widget.share;

import android.view.View;

import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.widget.lifecyclelistenable.SizeChangedListener;

/**
 * 接受一组View,当第一次尺寸变化后,
 * 把其中可见的View的宽高
 * 都设置为屏幕宽度的三分之一
 */
@Deprecated
public class SolidifySizeOnSizeChangedListener implements SizeChangedListener {

    private View[] views;
    private boolean solidified;

    public SolidifySizeOnSizeChangedListener(View... views) {
        this.views = views;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldH) {
        // The flag is set before any view is touched, so every later callback returns at once even
        // if this pass resized nothing; a null array returns without setting it.
        if (views == null || solidified) {
            return;
        } else {
            solidified = true;
        }
        // Integer division: a 1080 px wide screen gives 360 px.
        int max = ScreenUtils.getScreenWidth() / 3;
        for (View v : views) {
            // Views already exactly that size are skipped, which avoids a needless requestLayout.
            if (v.getHeight() == max && v.getWidth() == max) {
                continue;
            }
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            v.getLayoutParams().height = max;
            v.getLayoutParams().width = max;
            v.requestLayout();
        }
    }
}
