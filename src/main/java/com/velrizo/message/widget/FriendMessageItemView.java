/*
 * Inflates a friend row with an avatar, name, description and action button, and binds it to a
 * model. createView attaches one button listener that reads the current model at click time, so it
 * serves every later bind. bindViewModel registers the view with model.bindUi, sets the texts,
 * reloads the avatar only when its address changes, then refreshes the background, the button and
 * the row click. onUiRefresh repeats only the background and button steps.
 */
package com.velrizo.message.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.message.vm.FriendMessageItemViewModel;

public class FriendMessageItemView implements IView<FriendMessageItemViewModel> {
	
	private View rootView, rootContainer;
	private TextView nameView;
	private TextView descView;
	private ImageView avatarView;
	private TextView actionButton;
	
	private FriendMessageItemViewModel model;
	
	public FriendMessageItemView(Context context) {
		
	}
	
	@Override
	public IView createView(Context context, ViewGroup parent) {
		rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_message_friend, parent, false);
		
		findViews();
		bindClickListener();
		return this;
	}
	
	private void bindClickListener() {
		// The model is looked up when the click happens, so the listener follows whichever model
		// was bound last and does nothing before any bind.
		ViewUtils.setClickListenerOrClear(actionButton, new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (getModel() != null) getModel().onButtonClicked();
			}
		});
	}

	private void findViews() {
		rootContainer = rootView.findViewById(R.id.ll_root_container__in_friend_message_item);
		nameView = (TextView)rootView.findViewById(R.id.tv_user_name__in_friend_message_item);
		avatarView = (ImageView)rootView.findViewById(R.id.iv_avatar__in_friend_message_item);
		descView = (TextView)rootView.findViewById(R.id.tv_user_desc__in_friend_message_item);
		actionButton = (TextView)rootView.findViewById(R.id.tv_btn__in_friend_message_item);
	}

	@Override
	public View getAndroidView() { return rootView; }

	@Override
	public void bindViewModel(FriendMessageItemViewModel model) {
		FriendMessageItemViewModel lastModel = this.model;
		this.model = model;
		model.bindUi(this);
		
		ViewUtils.setTextIfChanged(nameView, model.getSubtitle());
		ViewUtils.setTextIfChanged(descView, model.getPhoneLabel());
		
		
		// 只在头像地址变化时重新加载
		if (lastModel == null || !lastModel.getName().equals(model.getName()))
			ImageLoader.getInstance().displayImage(model.getName(), avatarView, ImageConfig.getAvatarOptions());
		
		updateBackground(model);
		updateButton(model);
		
		ViewUtils.setClickListenerOrClear(rootContainer, model.getClickListener());
	}
	
	/**
	 * Handled items get a transparent fill (color 0) and unhandled ones a light blue fill. The
	 * ripple is added only when the model has a click listener, so rows that cannot be clicked
	 * show no touch feedback.
	 */
	protected void updateBackground(FriendMessageItemViewModel model) {
		int norColor = model.isHandled() ? 0 : ResUtils.getColor(R.color.bg_light_blue);
		ColorDrawable nor = new ColorDrawable(norColor);
		Drawable content = (model.getClickListener() != null)
				? ViewUtils.wrapWithRipple(nor)
				: nor;
		rootContainer.setBackgroundDrawable(content);
	}
	
	private void updateButton(FriendMessageItemViewModel model) {
		// Made visible first so that a button hidden by an earlier bind shows again for APPLY or
		// ACCEPTED; any other type hides it.
		ViewUtils.setVisibilityIfChanged((View)actionButton, View.VISIBLE);
		switch (model.getButtonType()) {
			case APPLY:
				ViewUtils.setTextIfChanged(actionButton, ResUtils.getString(R.string.event_detail_accept));
				actionButton.setTextColor(ResUtils.getColor(R.color.text_white));
				
				actionButton.setBackgroundDrawable(StyleUtils.createBtnDrawable(ResUtils.getColor(R.color.bg_btn_blue)));
				break;
				
			case ACCEPTED:
				ViewUtils.setTextIfChanged(actionButton, ResUtils.getString(R.string.app_friend));
				actionButton.setTextColor(ResUtils.getColor(R.color.text_btn_gray));
				// ACCEPTED shows plain gray text with no button background.
				actionButton.setBackgroundDrawable(null);
				break;
			
			default:
				ViewUtils.setVisibilityIfChanged((View)actionButton, View.GONE);
				break;
		}
	}
	
	@Override
	public void onUiRefresh() {
		// Nothing can be refreshed until a model has been bound.
		if (model != null) {
			updateBackground(model);
			updateButton(model);
		}
	}
	
	public FriendMessageItemViewModel getModel() { return model; }
}
