/*
 * Scroller whose startScroll multiplies the requested duration by durationScale, which defaults to
 * 1.0, so durations stay as requested until setDurationScale changes it.
 */
package com.velrizo.editevent.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class CostumedDurationStroller extends Scroller {

    private double durationScale = 1.0;

    public CostumedDurationStroller(Context context) {
        super(context);
    }

    public CostumedDurationStroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @SuppressLint("NewApi")
    public CostumedDurationStroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public void setDurationScale(double scale) {
        this.durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to int: a 250 ms scroll at scale 1.5 runs 375 ms, and at 0.003
        // it becomes 0.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }
}
