/*
 * Binds a member view model to a grid cell showing an avatar, a name and an optional marker icon;
 * createView inflates the cell, bindViewModel fills it, and a later onUiRefresh repeats the full
 * bind.
 */
package com.velrizo.attendee.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.attendee.vm.abs.MemberItemViewModel;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ViewUtils;

/**
 *成员按网格布局
 */

public class MemberGridItemView implements IView<MemberItemViewModel> {

    private MemberItemViewModel model;

    private View rootView;
    private ImageView photoView;
    private TextView nameView;
    private ImageView maybeIcon;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflateView(context,parent);
    }

    /**
     * The context is unused; views are created only when createView or inflateView runs, and they
     * must exist before binding.
     */
    public MemberGridItemView(Context context) {
    }

    public MemberGridItemView inflateView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_attendee_gridview, parent, false);
        photoView = (ImageView) rootView.findViewById(R.id.iv_attendee_photo);
        nameView = (TextView) rootView.findViewById(R.id.tv_attendee_name);
        maybeIcon = (ImageView)rootView.findViewById(R.id.iv_maybe);
        return this;
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(MemberItemViewModel model) {
        this.model = model;
        // getName() is the value handed to the image loader as the avatar source, while
        // getSubtitle() supplies the visible name.
        ZXImageLoader.displayImageWithOptions(model.getName(), photoView, ImageConfig.getAvatarFadeOptions());
        nameView.setText(model.getSubtitle());

        if(model.isHighlighted()){
            maybeIcon.setVisibility(View.VISIBLE);
        }else {
            maybeIcon.setVisibility(View.GONE);
        }
       // The model itself is the click listener, so taps go straight to the view model.
       ViewUtils.setClickListenerNoFast(rootView, model);
    }

    @Override
    public void onUiRefresh() {
        // Before the first bind the model is null, and a refresh then does nothing.
        if(model!=null)
            bindViewModel(model);
    }
}
