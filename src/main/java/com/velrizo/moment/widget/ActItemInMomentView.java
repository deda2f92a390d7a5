/*
 * Shows one activity entry in a moment list: the layout is inflated and its child views cached,
 * then bindViewModel copies a poster image, three text lines and a click handler from an
 * ActItemInMomentViewModel into them. Binding depends on the cached views, so createView or
 * inflateView must run before bindViewModel.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.ActItemInMomentViewModel;

/**
 * 活动item的view
 *
 */
public class ActItemInMomentView extends IViewDefault<ActItemInMomentViewModel> {
    private ImageView posterImage;
    private TextView titleView;
    private TextView timeView;
    private TextView publisherView;
    private View rootContainer;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflateView(context, parent);
    }

    public ActItemInMomentView(Context context) {
        super(context);
    }

    /**
     * Inflates with attachToRoot false, so the parent only supplies layout params and the caller
     * adds the view itself. The root goes into the inherited view field, and returning this lets
     * createView hand back the same object.
     */
    public ActItemInMomentView inflateView(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context)
                .inflate(R.layout.widget_act_item_in_moment, parent, false);
        bindViews();
        return this;
    }

    /**
     * Each cast assumes the id refers to that widget type in the layout; a mismatch throws
     * ClassCastException here, during inflation rather than during binding.
     */
    private void bindViews() {
        rootContainer = view.findViewById(R.id.rl_root_container);
        posterImage = (ImageView) view.findViewById(R.id.iv_poster);
        titleView = (TextView) view.findViewById(R.id.tv_act_title);
        timeView = (TextView) view.findViewById(R.id.tv_act_time);
        publisherView = (TextView) view.findViewById(R.id.tv_act_publisher);
    }

    /**
     * The view model gets a reference to this view before any field is filled. The publisher label
     * is filled from getFee, and the click handler goes on the root container so the whole row
     * responds.
     */
    @Override
    public void bindViewModel(final ActItemInMomentViewModel viewModel) {
        viewModel.setView(this);

        ZXImageLoader.displayImageWithOptions(viewModel.getLocation(), posterImage, ImageConfig.getImageLoadingOptions());

        ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
        ViewUtils.setTextIfChanged(timeView, viewModel.getTime());
        ViewUtils.setTextIfChanged(publisherView, viewModel.getFee());

        ViewUtils.setClickListenerNoFast(rootContainer, viewModel.getClickListener());
    }
}
