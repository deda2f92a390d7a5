/*
 * Renders an activity row in a list sorted by day, with a poster, a short date, a title, a full
 * time line and a location. createView inflates the layout and caches its children. bindViewModel
 * stores the model, registers this view on it and fills every child. onUiRefresh replays
 * bindViewModel with the stored model, so a refresh after the model's values change re-reads all
 * of them.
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
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.ActSortByDayItemViewModel;

/**
 * 活动按天排序item的view
 */
public class ActSortByDayItemView implements IView<ActSortByDayItemViewModel> {
    /**
     * Last bound model; it is null until the first bindViewModel, and onUiRefresh checks for that.
     */
    private ActSortByDayItemViewModel viewModel;
    private View rootView;
    private ImageView imageView;
    private TextView shortTimeView;
    private TextView titleView;
    private TextView fullTimeView;
    private TextView locationView;

    public ActSortByDayItemView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        // attachToRoot is false; the caller adds the returned root to the list.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_act_sort_by_day, parent, false);

        bindViews();

        return this;
    }

    private void bindViews() {
        imageView = (ImageView) rootView.findViewById(R.id.iv_act_img);
        shortTimeView = (TextView) rootView.findViewById(R.id.tv_act_time_short);
        titleView = (TextView) rootView.findViewById(R.id.tv_act_title);
        fullTimeView = (TextView) rootView.findViewById(R.id.tv_act_time_full);
        locationView = (TextView) rootView.findViewById(R.id.tv_act_location);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(ActSortByDayItemViewModel viewModel) {
        this.viewModel = viewModel;
        viewModel.setView(this);

        // The poster loads with the fade options from ImageConfig rather than the plain loading
        // options.
        ZXImageLoader.displayImageWithOptions(viewModel.getDisplayName(), imageView, ImageConfig.getPosterFadeOptions());

        ViewUtils.setTextIfChanged(shortTimeView, viewModel.getDateText());
        ViewUtils.setTextIfChanged(titleView, viewModel.getSubtitle());
        ViewUtils.setTextIfChanged(fullTimeView, viewModel.getTimeLine());
        ViewUtils.setTextIfChanged(locationView, viewModel.getLocationLine());

        // The whole row root takes the click handler.
        ViewUtils.setClickListenerNoFast(rootView, viewModel.getClickListener());
    }

    /**
     * Before any model is bound this does nothing. Afterwards it repeats the full bind, including
     * setView and the image load.
     */
    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
