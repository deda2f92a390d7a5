/*
 * Inflates a layout holding one text view and shows the model's empty text in it. A model bound
 * before inflation is only stored, then applied by rebindModel once the views exist, so
 * bindViewModel and createView may be called in either order.
 */
package com.velrizo.message.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.message.vm.ContentEmptyViewModel;

public class ContentEmptyView implements IView<ContentEmptyViewModel> {
	
	private ContentEmptyViewModel model;
	private View rootView;
	private TextView textView;
	
	public ContentEmptyView(Context context) {
		
	}
	
	@Override
	public IView createView(Context context, ViewGroup parent) {
		return inflateView(context, parent);
	}
	
	public ContentEmptyView inflateView(Context context, ViewGroup parent) {
		this.rootView = LayoutInflater.from(context).inflate(R.layout.widget_content_empty, parent, false);
		findViews();
		// Applies a model that arrived before the layout existed; without this step its text would
		// never appear.
		rebindModel();
		
		return this;
	}
	
	private void rebindModel() {
		if (model != null) bindViewModel(model);
	}
	
	private void findViews() {
		textView = (TextView)rootView.findViewById(R.id.tv_text);
	}

	@Override
	public View getAndroidView() { return rootView; }

	@Override
	public void bindViewModel(ContentEmptyViewModel model) {
		this.model = model;
		// Before inflation only the model is kept; the text is set later by rebindModel.
		if (rootView != null) {
			ViewUtils.setTextIfChanged(textView, model.getEmptyText());
		} 
	}

	@Override
	public void onUiRefresh() {
		
	}

}
