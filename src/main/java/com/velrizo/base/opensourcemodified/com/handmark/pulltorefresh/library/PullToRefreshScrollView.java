/*
 * Pull-to-refresh container around a ListenableScrollView made by createScrollView; the two
 * readiness checks read the scroll offset to decide whether a pull may start at the top or at the
 * bottom.
 */
package com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.velrizo.base.widget.lifecyclelistenable.ListenableScrollView;

/**
 * Pull-to-refresh around a ListenableScrollView: pullable from the start while it is scrolled to
 * the top, from the end while it is scrolled to the bottom.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    protected ListenableScrollView createScrollView(Context context, AttributeSet attrs) {
        return new ListenableScrollView(context, attrs);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Any downward scroll, even 1 px, disables the start pull.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // With no child there is nothing to scroll, so the end counts as reached.
        if (child == null) {
            return true;
        }
        // The end bound is child height minus viewport height: a 2000 px child in an 800 px view
        // is ready from scrollY 1200, and a child shorter than the view gives a negative bound, so
        // it is always ready.
        return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
