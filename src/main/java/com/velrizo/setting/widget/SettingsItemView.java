/*
 * Inflates a plain settings row (icon, title, description text with an optional trailing icon, and
 * a right arrow) and binds a view model into it. createView has to come before bindViewModel.
 * Binding stores the model and registers the view on it, so onUiRefresh can repeat the binding.
 * Whether the row looks and acts clickable depends only on whether the model supplies a click
 * listener.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.SettingsItemViewModel;

public class SettingsItemView implements IView<SettingsItemViewModel> {

	private View rootView;
	private View rootContainer;
	private ImageView icon;
	private TextView title;
	private View arrowIcon;
	private TextView desc;
	private ImageView descIcon;
	
	private SettingsItemViewModel viewModel;

	public SettingsItemView(Context context) {
		super();
	}

	@Override
	public IView createView(Context context, ViewGroup parent) {
		rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_settings, parent, false);
		initViews();
		return this;
	}

	private void initViews() {
		
		rootContainer = rootView.findViewById(R.id.rl_root_container__in_widget_item_settings);
		icon = (ImageView) rootView.findViewById(R.id.iv_icon__in_widget_item_settings);
		title = (TextView) rootView.findViewById(R.id.tv_title__in_widget_item_settings);
		arrowIcon = rootView.findViewById(R.id.iv_arrow_right__in_widget_item_settings);
		desc = (TextView) rootView.findViewById(R.id.tv_desc__in_widget_item_settings);
		descIcon = (ImageView) rootView.findViewById(R.id.iv_desc__in_widget_item_settings);
	}
	
	@Override
	public View getAndroidView() {
		return rootView;
	}

	@Override
	public void bindViewModel(SettingsItemViewModel viewModel) {
		this.viewModel = viewModel;
		// The view is handed to the model and the model is kept here, which is what onUiRefresh
		// relies on.
		this.viewModel.setView(this);
		icon.setImageResource(viewModel.getIconRes());
		ViewUtils.setTextIfChanged(title, viewModel.getTitle());
		ViewUtils.setTextIfChanged(desc, viewModel.getSubtitle());
		desc.setTextColor(viewModel.getDescColor());
		// getSubtitleColor is used as a drawable resource id for the description icon. Any value
		// below 1, for example 0, hides the icon with GONE, while a positive id shows the icon and
		// loads that image.
		if(viewModel.getSubtitleColor()<1){
			ViewUtils.setVisibilityRestoringAlpha(descIcon ,View.GONE);
		}else{
			ViewUtils.setVisibilityRestoringAlpha(descIcon ,View.VISIBLE);
			descIcon.setImageResource(viewModel.getSubtitleColor());
		}
		// With a listener, the row gets a ripple background. Without one, it is made non-clickable
		// and painted plain white, so a row that was earlier bound as clickable loses its touch
		// feedback.
		if(viewModel.getClickListener()!=null){
			ViewUtils.setClickListenerNoFast(rootContainer, viewModel.getClickListener());
			rootContainer.setBackgroundResource(R.drawable.ripple_bg_plain_list_item);
		} else {
			rootContainer.setClickable(false);
			rootContainer.setBackgroundColor(ResUtils.getColor(R.color.bg_white));
		}
		// isEnabled only controls whether the arrow is shown. It does not affect whether the row
		// accepts clicks.
		ViewUtils.setVisibilityRestoringAlpha(arrowIcon, viewModel.isEnabled()?View.VISIBLE:View.GONE);
	}

	@Override
	public void onUiRefresh() {
		if(viewModel != null) {
			bindViewModel(viewModel);
		}
	}
}
