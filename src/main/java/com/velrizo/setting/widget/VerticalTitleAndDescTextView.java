/*
 * Shows a title above a description, each in its own colour from the model, and makes the text
 * block clickable through the model's listener. The layout is inflated into the inherited view
 * field, so createView must precede bindViewModel. This binding keeps no reference to the model.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.VerticalTitleAndDescTextViewModel;

public class VerticalTitleAndDescTextView extends IViewDefault<VerticalTitleAndDescTextViewModel> {
	
    private TextView title;
    private TextView desc;

    private View textsContainer;

	public VerticalTitleAndDescTextView(Context context) {
		super(context);
	}

	@Override
	public IView createView(Context context, ViewGroup parent) {

		view = LayoutInflater.from(context).inflate(R.layout.widget_vertical_title_and_desc_text, parent, false);

		initViews();

		return this;
	}

	private void initViews() {

		textsContainer = view.findViewById(R.id.ll_texts_container);
		title = (TextView) view.findViewById(R.id.tv_title);
		desc = (TextView) view.findViewById(R.id.tv_desc);

	}

	@Override
	public void bindViewModel(VerticalTitleAndDescTextViewModel viewModel) {
		ViewUtils.setTextIfChanged(title, viewModel.getTitle());
		title.setTextColor(viewModel.getTitleColor());
		ViewUtils.setTextIfChanged(desc, viewModel.getDescription());
		desc.setTextColor(viewModel.getDescriptionColor());
		// The listener goes on the texts container rather than the root. It is applied on every
		// bind, so each new model's listener, or its absence, is passed on.
		ViewUtils.setClickListenerOrClear(textsContainer, viewModel.getClickListener());
	}

}
