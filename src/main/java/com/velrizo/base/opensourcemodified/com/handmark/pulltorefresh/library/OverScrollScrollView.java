/*
 * The ScrollView counterpart of OverScrollListView. getMode is fixed to BOTH, so both ends bounce.
 * Edge glow and scrollbars are removed, and clipping is turned off on the container and the inner
 * ScrollView so children can draw past their bounds while bouncing. Tuning comes from
 * OverScrollConstants, and the indicator is TransparentLoadingLayout.
 */
package com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.lifecyclelistenable.ListenableScrollView;

public class OverScrollScrollView extends PullToRefreshScrollView {

	private static final String TAG = "xs[OverScrollSV]";

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return createScrollView(context, attrs);
	}

    @Override
	protected Mode getMode() {
		// 始终允许上下弹动
		return Mode.BOTH;
    }

    public OverScrollScrollView(Context context) {
		super(context);
        // Every constructor calls this after super, so the container never clips its children.
        initClipping();
	}

	public OverScrollScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initClipping();
	}

	public OverScrollScrollView(Context context, Mode mode) {
		super(context, mode);
        initClipping();
	}

	public OverScrollScrollView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
        initClipping();
	}

    private void initClipping() {
        setClipChildren(false);
    }

	@Override
	protected ListenableScrollView createScrollView(Context context, AttributeSet attrs) {
		// The parent builds the ScrollView; its edge glow, scrollbars and clipping are then
		// adjusted.
		ListenableScrollView scrollView = super.createScrollView(context, attrs);
		initScrollView(scrollView);

		return scrollView;
	}

	private void initScrollView(ScrollView scrollView) {
		// 移除系统的边框渐隐效果
		ViewUtils.removeScrollViewEdgeGlow(scrollView);

        applyScrollStyle(scrollView);
	}

    private void applyScrollStyle(ScrollView scrollView) {
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        // With clipToPadding off, content stays visible while it moves through the padding area.
        scrollView.setClipChildren(false);
        scrollView.setClipToPadding(false);
    }

    @Override
	protected void onAttachedToWindow() {
		// Only delegates, so attach behaviour is the parent's.
		super.onAttachedToWindow();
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
		// Ignores mode and attrs, so both ends get the same invisible layout.
		return new OverScrollConstants.TransparentLoadingLayout(context);
	}
}
