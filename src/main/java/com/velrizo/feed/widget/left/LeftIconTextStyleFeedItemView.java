/*
 * Builds a feed card that puts an icon and a title above an embedded left-aligned text row and an
 * optional bottom action bar. createView inflates the layout, looks up the children, attaches the
 * click handler and paints the content background, so it must run before any bind. updateViewModel
 * records the new model, lets it bind back to this view, and pushes icon, title, nested text model
 * and bottom bar state into the children. onUiRefresh replays that with the current model.
 */
package com.velrizo.feed.widget.left;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IRecyclableView;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.DataBindingUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.feed.vm.abs.IconTextStyleFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemBottomBar;

public class LeftIconTextStyleFeedItemView implements IRecyclableView {
	private static final String TAG = "xs[LeftTextFeedIV]";

	@Override
	public IViewModel getViewModel() {
		return getIconTextViewModel();
	}

	@Override
	public void bindViewModel(IViewModel viewModel) {
		updateViewModel((IconTextStyleFeedItemViewModel)viewModel);
	}

	public LeftIconTextStyleFeedItemView(Context context) {
	}

	private View contentContainer;
	private View rootContainer;


	private void initListeners() {

		// The click goes to whichever model is bound when the tap happens, and is dropped while
		// none is bound.
		ViewUtils.setClickListenerNoFast(contentContainer, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIconTextViewModel() != null) {
					getIconTextViewModel().onItemClick();
				}
			}
		});
	}

	private void findViews() {
		rootContainer = itemView.findViewById(R.id.rl_root_container);
		contentContainer = itemView.findViewById(R.id.fl_container_content);
		iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
		titleView = (TextView) itemView.findViewById(R.id.tv_content_title);
		textItemView = (LeftTextFeedItemView) itemView.findViewById(R.id.cc_view_item_feed_text_left);
		bottomBar = (FeedItemBottomBar) itemView.findViewById(R.id.cc_item_bottom_bar);
	}

	@Override
	public IView createView(Context context, ViewGroup parent) {
		this.itemView = LayoutInflater.from(context).inflate(R.layout.widget_item_feed_icon_text_style_left, parent, false);
		findViews();
		initListeners();
		applyBackground();
		return this;
	}

	private void applyBackground() {

		// Corners are 3dp and the border 0.5dp, both converted to pixels for the screen density;
		// the white fill is wrapped in a ripple so the card shows touch feedback.
		float cornerRadius = UnitUtils.dipToPx(3.0);
		float[] radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius};
		int border = UnitUtils.dipToPx(0.5);
		GradientDrawable bg = ViewUtils.createRoundedRectFull(0xffffffff, radii, border, ResUtils.getColor(R.color.divider_gray_darker));

		Drawable wrapped = ViewUtils.wrapWithRippleSelf(bg);

		// 手动改背景图
		this.contentContainer.setBackgroundDrawable(wrapped);
	}

	@Override
	public View getAndroidView() {
		return this.itemView;
	}

	private ImageView iconView;
	private TextView titleView;
	private LeftTextFeedItemView textItemView;
	private FeedItemBottomBar bottomBar;
	private View itemView;

	private IconTextStyleFeedItemViewModel viewModel;

	public void updateViewModel(IconTextStyleFeedItemViewModel viewModel) {
		// The previous model is kept before the field is overwritten so both can go to
		// DataBindingUtils.unbindModel; a null model clears the field but leaves the children
		// showing their last content.
		final IconTextStyleFeedItemViewModel originalViewModel = this.viewModel;
		this.viewModel = viewModel;
		DataBindingUtils.unbindModel(this, originalViewModel, viewModel);

		if(viewModel != null) {
			viewModel.bindUi(this);
			// 图标的逻辑
			iconView.setImageResource(viewModel.getViewType());
			iconView.setBackgroundDrawable(ViewUtils.createRoundedRect(viewModel.getIndex(), UnitUtils.dipToPx(6.0)));

			ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
			// The embedded text row is bound to the sub-model this model exposes.
			textItemView.bindViewModel(viewModel.getTextViewModel());
			updateBottomBar(viewModel);
		}
	}

	private void updateBottomBar(IconTextStyleFeedItemViewModel viewModel) {
		// 显示底部操作区域
		if (viewModel.isBottomBarStyle()) {
			this.bottomBar.bindViewModel(viewModel.getBottomBarViewModel());
			ViewUtils.setVisibilityRestoringAlpha(this.bottomBar, View.VISIBLE);
		} else {
			ViewUtils.setVisibilityRestoringAlpha(this.bottomBar, View.GONE);
		}
	}

	@Override
	public void onUiRefresh() {
		if(viewModel != null) {
			this.updateViewModel(viewModel);
		}
	}

	public IconTextStyleFeedItemViewModel getIconTextViewModel() {
		return viewModel;
	}
}
