/*
 * Renders an invite-friend row with an icon, title, subtitle and a clickable container, filled
 * from InviteFriendItemViewModel. createView inflates and caches the children, bindViewModel
 * stores the model, registers this view on it and copies its values, and onUiRefresh replays that
 * bind with the stored model so the row shows the model's current values.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.InviteFriendItemViewModel;

public class InviteFriendItemView implements IView<InviteFriendItemViewModel> {

    private View rootView;
    private RelativeLayout container;
    private ImageView avatarView;
    private TextView titleView;
    private TextView subtitleView;
    private InviteFriendItemViewModel viewModel;

    public InviteFriendItemView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_invite_friend, parent, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        container = (RelativeLayout) rootView.findViewById(R.id.rl_item_invite_friend);
        avatarView = (ImageView) rootView.findViewById(R.id.image_view);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_sub_title);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(InviteFriendItemViewModel viewModel) {
        this.viewModel = viewModel;
        // The model is stored before the bind so onUiRefresh can repeat it, and the model is given
        // this view.
        viewModel.setView(this);

        // The icon is set from a resource id on every bind, unlike the texts.
        avatarView.setImageResource(viewModel.getIconRes());
        ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
        ViewUtils.setTextIfChanged(subtitleView, viewModel.getDesc());
        ViewUtils.setClickListenerNoFast(container, viewModel.getClickListener());
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
