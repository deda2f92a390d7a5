/*
 * Inflates a layout holding a TextView with id tv, and binds a model's text and click listener to
 * it. Subclasses can swap the layout by overriding getLayoutRes. onUiRefresh rebinds the last
 * model; unlike the settings rows, this binding does not register the view on the model.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.SimpleTextViewModel;

public class SimpleTextView implements IView<SimpleTextViewModel> {

	private View rootView;
	protected TextView textView;


	private SimpleTextViewModel viewModel;

	public SimpleTextView(Context context) {
	}

	@Override
	public IView createView(Context context, ViewGroup parent) {
		rootView = LayoutInflater.from(context).inflate(getLayoutRes(), parent, false);
		textView = (TextView) rootView.findViewById(R.id.tv);
		return this;
	}
	/**
	 * Hook read by createView. Any layout an override returns must contain a TextView with id tv,
	 * because that is the only child looked up.
	 */
	public int getLayoutRes(){
		return R.layout.item_add_friend_simple_text;
	}

	@Override
	public View getAndroidView() {
		return rootView;
	}

	@Override
	public void bindViewModel(SimpleTextViewModel viewModel) {
		this.viewModel = viewModel;

		ViewUtils.setTextIfChanged(textView,viewModel.getText());
		ViewUtils.setClickListenerNoFast(textView,viewModel.getClickListener());
	}

	@Override
	public void onUiRefresh() {
		if(viewModel != null) {
			bindViewModel(viewModel);
		}
	}

}
