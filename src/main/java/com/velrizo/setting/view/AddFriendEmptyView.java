/*
 * Inflates a fixed add-friend empty-state layout and links itself to its AddFriendEmptyViewModel,
 * but fills no widget from the model. bindViewModel and refreshView both go through setViewModel,
 * which only records the model and registers this view on it.
 */
package com.velrizo.setting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.setting.vm.AddFriendEmptyViewModel;

public class AddFriendEmptyView implements IView{

	private AddFriendEmptyViewModel viewModel;
	private View rootView;
	
	@Override
	public void refreshView() {
		if (viewModel != null) {
        setViewModel(viewModel);
    }
	}

	@Override
	public void bindViewModel(IViewModel viewModel) {
		setViewModel((AddFriendEmptyViewModel) viewModel);
	}
	
	public AddFriendEmptyView(Context context){
		
	}

	@Override
	public View getAndroidView() {
		return this.rootView;
	}

	@Override
	public IView createView(Context context, ViewGroup container) {
		this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_add_friend_empty_view, container, false);
		return this;
	}

	/**
	 * 设置viewModel
	 */
	public void setViewModel(AddFriendEmptyViewModel viewModel){
		// The model must be non-null, since setView is called on it straight away.
		this.viewModel = viewModel;
		this.viewModel.setView(this);
	}
}
