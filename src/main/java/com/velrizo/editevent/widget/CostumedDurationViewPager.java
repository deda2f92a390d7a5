/*
 * ViewPager whose page-change animation speed can be scaled and whose swiping can be switched off.
 * At construction its private scroller is replaced by reflection with a CostumedDurationStroller
 * built on the pager's own interpolator, and setScrollDurationFactor then sets that scroller's
 * scale.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.velrizo.base.utils.CrashUtils;

import java.lang.reflect.Field;

public class CostumedDurationViewPager extends ViewPager {

    private CostumedDurationStroller scroller = null;
    private boolean scrollable = true;

    public CostumedDurationViewPager(Context context) {
        super(context);
        initScroller();
    }

    public CostumedDurationViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initScroller();
    }

    /**
     * Reads the support ViewPager's private mScroller and static sInterpolator fields; if either
     * step fails the exception is logged, scroller stays null and setScrollDurationFactor does
     * nothing.
     */
    private void initScroller() {
        try {
            final Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            final Field sInterpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolatorField.setAccessible(true);

            scroller = new CostumedDurationStroller(getContext(), (Interpolator) sInterpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            CrashUtils.logExceptionWithMessage("初始化定制持续时间ViewPager出错", e);
        }
    }

    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            scroller.setDurationScale(factor);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, neither method takes the event, so touches pass on to children and
        // page swipes are ignored.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    public void setIsScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
