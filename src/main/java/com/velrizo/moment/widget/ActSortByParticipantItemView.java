/*
 * Renders an activity row in a list ranked by participation: poster, rank badge, title, time,
 * optional location, publisher, participant count and a coloured price label. createView inflates
 * and caches the child views. bindViewModel stores the model, registers this view on it and
 * decides per bind whether the rank and location are shown. onUiRefresh reruns the bind with the
 * stored model. Every conditional view has its visibility set in both branches, so a rebind never
 * leaves over a state from an earlier model.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.ActSortByParticipantItemViewModel;

/**
 * 活动按参与人气排序item的view
 */
public class ActSortByParticipantItemView implements IView<ActSortByParticipantItemViewModel> {
    /**
     * Last bound model; null until the first bind, which onUiRefresh checks.
     */
    private ActSortByParticipantItemViewModel viewModel;
    private View rootView;
    private ImageView imageView;
    private TextView rankView;
    private TextView titleView;
    private TextView timeView;
    private TextView locationView;
    private TextView publisherView;
    private TextView priceView;
    private TextView participantsView;

    public ActSortByParticipantItemView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        // attachToRoot is false; the caller adds the returned root.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_act_sort_by_participant, parent, false);

        bindViews();

        return this;
    }

    private void bindViews() {
        imageView = (ImageView) rootView.findViewById(R.id.iv_act_img);
        rankView = (TextView) rootView.findViewById(R.id.tv_act_rank);
        titleView = (TextView) rootView.findViewById(R.id.tv_act_title);
        timeView = (TextView) rootView.findViewById(R.id.tv_act_time);
        locationView = (TextView) rootView.findViewById(R.id.tv_act_location);
        publisherView = (TextView) rootView.findViewById(R.id.tv_act_publisher);
        priceView = (TextView) rootView.findViewById(R.id.tv_act_price);
        participantsView = (TextView) rootView.findViewById(R.id.tv_act_participants);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(ActSortByParticipantItemViewModel viewModel) {
        this.viewModel = viewModel;
        viewModel.setView(this);

        ZXImageLoader.displayImageWithOptions(viewModel.getDisplayName(), imageView, ImageConfig.getPosterFadeOptions());

        // The type value doubles as the rank: a value below 4 is shown as the badge text, so type
        // 2 shows "2". A value of 4 or more hides the badge with INVISIBLE, which keeps its space
        // so the following views do not shift. Values of zero or below also pass the check and are
        // shown.
        if (viewModel.getType() < 4) {
            ViewUtils.setVisibilityRestoringAlpha(rankView, View.VISIBLE);
            ViewUtils.setTextIfChanged(rankView, String.valueOf(viewModel.getType()));
        } else {
            ViewUtils.setVisibilityRestoringAlpha(rankView, View.INVISIBLE);
        }

        ViewUtils.setTextIfChanged(titleView, viewModel.getSubtitle());
        ViewUtils.setTextIfChanged(timeView, viewModel.getTimeLine());

        // TextUtils.isEmpty treats null and "" alike. Either one collapses the location with GONE
        // so it takes no space; otherwise the view is made visible again and filled.
        if (TextUtils.isEmpty(viewModel.getLocation())) {
            ViewUtils.setVisibilityRestoringAlpha(locationView, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(locationView, View.VISIBLE);
            ViewUtils.setTextIfChanged(locationView, viewModel.getLocation());
        }

        ViewUtils.setTextIfChanged(publisherView, viewModel.getPublisher());
        ViewUtils.setTextIfChanged(participantsView, viewModel.getParticipantCount());
        ViewUtils.setTextIfChanged(priceView, viewModel.getPrice());

        // The price label is red when the activity is free and blue otherwise. It is restyled with
        // a 1dp radius on every bind, so a rebind to a model with the other free state switches
        // the colour.
        int color = viewModel.isFree() ? ResUtils.getColor(R.color.red_e81554) : ResUtils.getColor(R.color.event_type_blue);
        StyleUtils.applyBtnStyle(priceView, color, UnitUtils.dipToPx(1.0));

        // The row root takes the click handler.
        ViewUtils.setClickListenerNoFast(rootView, viewModel.getClickListener());
    }

    /**
     * Does nothing until a model has been bound; after that it repeats the full bind.
     */
    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
