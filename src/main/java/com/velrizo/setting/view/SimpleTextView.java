/*
 * Inflates a fixed simple-text layout and links itself to a SimpleTextViewModel without copying
 * any model data into widgets. bindViewModel and refreshView both just register again through
 * setViewModel.
 */
package com.velrizo.setting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.setting.vm.SimpleTextViewModel;

public class SimpleTextView implements IView{

	private View rootView;
	private SimpleTextViewModel viewModel;
	private TextView textView;
	
	@Override
	public void refreshView() {
		if (viewModel != null) {
        	setViewModel(viewModel);
    	}
	}

	@Override
	public void bindViewModel(IViewModel viewModel) {
		setViewModel((SimpleTextViewModel) viewModel);
	}

	public SimpleTextView(Context context){
		
	}
	
	@Override
	public View getAndroidView() {
		return this.rootView;
	}

	@Override
	public IView createView(Context context, ViewGroup parent) {
		this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_simple_text_view, parent, false);
		return this;
	}

	public void setViewModel(SimpleTextViewModel viewModel){
		this.viewModel = viewModel;
		// The model must be non-null, since setView is called on it right after it is stored.
		this.viewModel.setView(this);
	}
}
