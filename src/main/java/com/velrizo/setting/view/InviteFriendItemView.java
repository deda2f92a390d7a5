/*
 * Displays one invite-friend list row: an avatar from a drawable resource, a title, a subtitle,
 * and a click listener on the whole row container. createView inflates the layout and looks up the
 * widgets. setViewModel writes to those widgets without null checks, so it can only run after
 * createView. bindViewModel and refreshView both render through setViewModel.
 */
package com.velrizo.setting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.InviteFriendItemViewModel;

public class InviteFriendItemView implements IView{


	private View rootView;
	private InviteFriendItemViewModel viewModel;
	private TextView titleView;
	private TextView subtitleView;
	private ImageView avatarView;
	private RelativeLayout container;
	
	@Override
	public void refreshView() {
		if (viewModel != null) {
        setViewModel(viewModel);
    }
	}

	@Override
	public void bindViewModel(IViewModel viewModel) {
		setViewModel((InviteFriendItemViewModel) viewModel);
	}
	
	public InviteFriendItemView(Context context){
		
	}

	@Override
	public View getAndroidView() {
		return this.rootView;
	}

	@Override
	public IView createView(Context context, ViewGroup container) {
		this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_item_invitefriend, container, false);
		initViews();
		return this;
	}

	private void initViews(){
		container = (RelativeLayout) this.rootView.findViewById(R.id.item_container);
		avatarView = (ImageView) this.rootView.findViewById(R.id.avatar_iv);
		titleView = (TextView) this.rootView.findViewById(R.id.title);
		subtitleView = (TextView) this.rootView.findViewById(R.id.subtitle);
	}
	
	/**
	 * 设置view的viewModel
	 */
	public void setViewModel(InviteFriendItemViewModel viewModel){
		this.viewModel = viewModel;
		this.viewModel.setView(this);
		
		// getIconResId must return a valid drawable resource id, because it is passed straight to
		// setImageResource.
		avatarView.setImageResource(viewModel.getIconResId());
		ViewUtils.setTextIfChanged(titleView,viewModel.getTitle());
		ViewUtils.setTextIfChanged(subtitleView, viewModel.getSubtitle());
		
		// The listener goes on the RelativeLayout container rather than on a child, so a tap
		// anywhere in the row triggers it.
		ViewUtils.setClickListenerOrClear(container, viewModel.getClickListener());
	}
}
