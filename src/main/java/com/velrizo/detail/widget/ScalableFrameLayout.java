/*
 * A frame layout that draws its content scaled about its centre while its measured size and
 * position stay unchanged; only drawing changes. setScale stores the factor and invalidates so
 * that the next draw uses it. The default of 1 draws the content as is.
 */
package com.velrizo.detail.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;

import com.velrizo.base.widget.lifecyclelistenable.ListenableFrameLayout;

public class ScalableFrameLayout extends ListenableFrameLayout {

    private float scale = 1f;

    public ScalableFrameLayout(Context context) {
        super(context);
    }

    public ScalableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScalableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void draw(Canvas canvas) {
        // Shifting by half the shrink first keeps the content centred. For example, width 200 at
        // scale 0.5 shifts by 50, so the scaled content, 100 wide, spans 50 to 150.
        canvas.translate(getWidth() * (1 - scale) / 2, getHeight() * (1 - scale) / 2);
        canvas.scale(scale, scale);
        super.draw(canvas);
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }
}
