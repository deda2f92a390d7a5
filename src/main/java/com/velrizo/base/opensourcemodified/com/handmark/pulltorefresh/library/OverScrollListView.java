/*
 * A pull-to-refresh list used only as a bouncing surface. It takes the ScrollAwareListView built
 * by the parent and strips dividers, scrollbars, fast scroll, selector highlight and edge glow. It
 * also replaces the loading indicator with TransparentLoadingLayout. Friction, scale factor and
 * scroll duration come from OverScrollConstants.
 */
package com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.listview.ScrollAwareListView;

public class OverScrollListView extends PullToRefreshListView {

	private static final String TAG = "xs[OverScrollLV]";

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		// Routes creation through createListView so the styling below applies to the view the
		// parent hosts.
		return createListView(context, attrs);
	}

	public OverScrollListView(Context context) {
		super(context);
	}

	public OverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverScrollListView(Context context, Mode mode) {
		super(context, mode);
	}

	public OverScrollListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected ScrollAwareListView createListView(Context context, AttributeSet attrs) {
		// The parent builds the list first; this class only adjusts it afterwards.
		ScrollAwareListView listView = super.createListView(context, attrs);
		initListView(listView);

		return listView;
	}

	private static void initListView(ListView listView) {
		// 移除系统的边框渐隐效果
		ViewUtils.removeListViewEdgeGlow(listView);

		applyListStyle(listView);
	}

	private static void applyListStyle(ListView listView) {
		// A cache colour hint of 0 is transparent. A null divider with height 0 leaves no gap
		// between rows.
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setFastScrollEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setHorizontalScrollBarEnabled(false);
		// A transparent selector hides the pressed and focused row highlight.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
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
