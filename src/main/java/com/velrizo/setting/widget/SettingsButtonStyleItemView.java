/*
 * Inflates a settings row with an icon, a title, a warning marker, a text button and a centre
 * background image, and copies a view model's values into those child views. createView must run
 * before bindViewModel, because binding writes to the children that initViews looks up.
 * bindViewModel keeps the model and registers this view on it through setView. onUiRefresh then
 * re-runs the same binding from that stored model, and does nothing if no model was ever bound.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.SettingsButtonStyleItemViewModel;

public class SettingsButtonStyleItemView implements IView<SettingsButtonStyleItemViewModel> {

	private View rootView;
	private View rootContainer;
	private ImageView icon;
	private TextView title;
	private View warningIcon;
	private TextView button;
	private ImageView centerBgImage;
	
	private SettingsButtonStyleItemViewModel viewModel;

	public SettingsButtonStyleItemView(Context context) {
		super();
	}

	@Override
	public IView createView(Context context, ViewGroup parent) {
		rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_button_style_settings, parent, false);
		initViews();
		return this;
	}

	private void initViews() {
		
		rootContainer = rootView.findViewById(R.id.rl_root_container__in_widget_item_settings);
		icon = (ImageView) rootView.findViewById(R.id.iv_icon__in_widget_item_settings);
		title = (TextView) rootView.findViewById(R.id.tv_title__in_widget_item_settings);
		warningIcon = rootView.findViewById(R.id.v_icon_warning);
		button = (TextView) rootView.findViewById(R.id.tv_btn__in_widget_item_settings);
		centerBgImage = (ImageView) rootView.findViewById(R.id.iv_bg_center);
	}
	
	@Override
	public View getAndroidView() {
		return rootView;
	}

	@Override
	public void bindViewModel(SettingsButtonStyleItemViewModel viewModel) {
		this.viewModel = viewModel;
		// The model gets a back reference to this view, and the field above keeps the model so
		// onUiRefresh can rebind without arguments.
		this.viewModel.setView(this);
		icon.setImageResource(viewModel.getIconRes());
		ViewUtils.setTextIfChanged(title, viewModel.getTitle());
		// isChecked drives the warning marker: true shows it, false removes it from the layout
		// with GONE.
		ViewUtils.setVisibilityRestoringAlpha(warningIcon, viewModel.isChecked()?View.VISIBLE:View.GONE);
		ViewUtils.setTextIfChanged(button, viewModel.getSubtitle());
		button.setTextColor(viewModel.getTextColor());
		// The same listener goes on both the button and the whole row container, so a tap on
		// either reaches it.
		ViewUtils.setClickListenerNoFast(button, viewModel.getClickListener());
		ViewUtils.setClickListenerNoFast(rootContainer, viewModel.getClickListener());
		// A style of 0 strips the button's background and makes it non-clickable, so the button
		// does not consume touches and they reach the row container instead.
		if(viewModel.getStyle()==0){
			 button.setBackgroundDrawable(null);
			 button.setClickable(false);
		}else {
			// Any non-zero style value is handed to createRoundedRect with a 4 dp corner radius,
			// and the shape is wrapped in a ripple.
			Drawable dr = ViewUtils.wrapWithRippleSelf(ViewUtils.createRoundedRect(viewModel.getStyle(), UnitUtils.dipToPx(4.0)));
			 button.setBackgroundDrawable(dr);
			 button.setClickable(true);
		}
		// getState is used as a drawable resource id. Values of 0 or below clear the image, so a
		// rebind without a state does not leave an earlier picture showing.
		if(viewModel.getState()>0)
			centerBgImage.setImageResource(viewModel.getState());
		else
			centerBgImage.setImageDrawable(null);
	}

	@Override
	public void onUiRefresh() {
		if(viewModel != null) {
			bindViewModel(viewModel);
		}
	}
}
