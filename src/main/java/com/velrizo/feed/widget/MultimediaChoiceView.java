/*
 * View holder for one multimedia choice: an icon on a rounded white ripple background above a
 * title, backed by an inflated layout. It is not an Android view itself; inflate or createView
 * must run first, and getAndroidView then returns the inflated root. bindViewModel fills the icon
 * and text from the view model, or hides the root while keeping its space when given null. Clicks
 * on the container go to the view model's listener.
 */
package com.velrizo.feed.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.feed.vm.MultimediaChoiceViewModel;

public class MultimediaChoiceView implements IView<MultimediaChoiceViewModel> {

	private View rootView;
	private View containerView;
	private ImageView iconView;
	private TextView textView;
	private MultimediaChoiceViewModel viewModel;

	@Override
	public IView createView(Context context, ViewGroup container) {
		return inflate(context, container);
	}

	/**
	 * The context is unused; inflate must run before any other call.
	 */
	public MultimediaChoiceView(Context context) {
	}

	public MultimediaChoiceView inflate(Context context, ViewGroup root){
		// Inflated with attach false, so the caller adds getAndroidView to a parent.
		rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_multimedia_choice, root, false);
		findViews();
		setupClickListener();
		setupBackground();
		return this;
	}

	private void setupBackground() {
		// White rounded rectangle with 12 dp corners behind the icon, wrapped in a ripple.
		Drawable drawable = ViewUtils.createRoundedRect(ResUtils.getColor(R.color.bg_white), UnitUtils.dipToPx(12.0));
		iconView.setBackgroundDrawable(ViewUtils.wrapWithRippleSelf(drawable));
	}

	private void setupClickListener() {
		ViewUtils.setClickListenerNoFast(containerView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are dropped while no view model is bound.
				if(viewModel != null){
					viewModel.getClickListener().onClick(v);
				}
			}
		});
	}

	private void findViews(){
		containerView = rootView.findViewById(R.id.ll_root_container);
		iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
		textView = (TextView) rootView.findViewById(R.id.tv_text);
	}

	@Override
	public View getAndroidView() {
		return rootView;
	}

	@Override
	public void bindViewModel(MultimediaChoiceViewModel viewModel) {
		this.viewModel = viewModel;
		if(viewModel == null){
			// INVISIBLE rather than GONE keeps the slot's space in its parent.
			ViewUtils.setVisibilityRestoringAlpha(rootView, View.INVISIBLE);
		}else{
			ViewUtils.setVisibilityRestoringAlpha(rootView, View.VISIBLE);
			// The view model's type is used directly as the drawable resource id.
			iconView.setImageResource(viewModel.getType());
			ViewUtils.setTextIfChanged(textView, viewModel.getTitle());
		}
	}

	/**
	 * Nothing to refresh; the view only changes through bindViewModel.
	 */
	@Override
	public void onUiRefresh() {

	}
}
