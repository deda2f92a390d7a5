/*
 * Wraps an InnerListView in the pull-to-refresh base so the list can be dragged past its ends and
 * spring back. Friction, scale factor and animation duration come from OverScrollConstants, and
 * the same loading layout type is used for every mode. When the wrapper's own vertical scroll is
 * zero or negative, which is where a pull from the top leaves it, that value is passed on to the
 * inner list.
 */
package com.velrizo.base.opensourcemodified.com.xs.mhvp.integrated.ptr;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.ILoadingLayout;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.OverScrollConstants;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.velrizo.base.opensourcemodified.com.xs.mhvp.core.InnerListView;

/**
 * Bouncing wrapper around an InnerListView: a pull past the list's start is reported to the outer
 * scroller as a negative scroll.
 */
public class OverScrollInnerListView extends PullToRefreshAdapterViewBase<InnerListView> {

    public OverScrollInnerListView(Context context) {
        super(context);
    }

    public OverScrollInnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // The list is built from the attributes given to the wrapper, and its dividers, scroll bar
        // and selection highlight are removed.
        InnerListView listView = new InnerListView(context, attrs);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return listView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the top side is passed on. Zero is included, so the inner list also learns when the
        // pull has sprung back to rest, while positive values from a pull at the bottom are left
        // out.
        if (t <= 0) {
            getRefreshableView().reportPull(t);
        }
    }

    @Override
    protected float getFriction() {
        return OverScrollConstants.FRICTION;
    }

    @Override
    protected float getScaleFactor() {
        return OverScrollConstants.SCALE_FACTOR;
    }

    @Override
    protected int getPullToRefreshScrollDuration() {
        return OverScrollConstants.ANIMATION_DURATION_MS;
    }

    @Override
    protected ILoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new OverScrollConstants.TransparentLoadingLayout(context);
    }
}
