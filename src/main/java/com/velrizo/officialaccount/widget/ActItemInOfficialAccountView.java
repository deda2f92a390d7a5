/*
 * Shows one act entry in an official-account list: createView inflates the row layout, caches its
 * child views, and installs the click handler and background, and bindViewModel later copies the
 * view model's texts and image into those children. createView must run before bindViewModel,
 * because the cached views are null until then. Binding also registers this view on the view model
 * through setView, so the model can ask for onUiRefresh, which simply rebinds the stored model.
 * Clicks on the whole row are passed to the view model's onItemClick.
 */
package com.velrizo.officialaccount.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.officialaccount.vm.ActItemInOfficialAccountViewModel;

public class ActItemInOfficialAccountView implements IView<ActItemInOfficialAccountViewModel>{

    private ActItemInOfficialAccountViewModel viewModel;
    private View rootView;

    private TextView dateView;
    private TextView weekdayView;
    private ImageView actImageView;
    private LinearLayout dateContainer;
    private TextView timeView;
    private TextView locationView;
    private TextView titleView;

    /**
     * The context is ignored here; every view is built later in createView with the context passed
     * there.
     */
    public ActItemInOfficialAccountView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        // attachToRoot is false, so the container only supplies layout params; whoever calls
        // createView adds getAndroidView() to its parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_act_in_official_account, container, false);
        findViews();
        setupClickListener();
        applyBackground();
        return this;
    }

    /**
     * 设置条目背景
     */
    private void applyBackground() {
        if (BuildUtils.IS_LOLLIPOP) {
            ViewUtils.setRippleBackground(rootView);
        } else {
            rootView.setBackgroundResource(R.drawable.selector_bg_item_white);
        }
    }

    /**
     * 设置点击事件
     */
    private void setupClickListener() {
        ViewUtils.setClickListenerNoFast(rootView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the model at click time, so the row must be bound before it is clicked,
                // and binding a new model redirects later clicks to it.
                getViewModel().onItemClick();
            }
        });
    }

    /**
     * 查找子view对象
     */
    private void findViews() {
        dateContainer = ((LinearLayout) rootView.findViewById(R.id.ll_date_container__in_act_of_official_account));
        dateView = ((TextView) rootView.findViewById(R.id.tv_date__in_act_of_official_account));
        weekdayView = ((TextView) rootView.findViewById(R.id.tv_weekday__in_act_of_official_account));
        actImageView = ((ImageView) rootView.findViewById(R.id.iv_act_img__in_act_of_official_account));
        titleView = ((TextView) rootView.findViewById(R.id.tv_act_title__in_act_of_official_account));
        timeView = ((TextView) rootView.findViewById(R.id.tv_time__in_act_of_official_account));
        locationView = ((TextView) rootView.findViewById(R.id.tv_location__in_act_of_official_account));
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(ActItemInOfficialAccountViewModel data) {
        viewModel = data;
        viewModel.setView(this);

        ViewUtils.setTextIfChanged(dateView, viewModel.getStartTimeText());
        ViewUtils.setTextIfChanged(weekdayView, viewModel.getDateText());

        // A fresh outlined drawable in the event_type_blue colour is built on every bind, with
        // both sizes converted from dip to pixels.
        weekdayView.setBackgroundDrawable(ViewUtils.createRoundedRectStroke(UnitUtils.dipToPx(1.0), UnitUtils.dipToPx(.5), ResUtils.getColor(R.color.event_type_blue)));

        // The string returned by getTitleEllipsized is what the loader receives as the image URI,
        // shown with the poster fade options.
        ImageLoader.getInstance().displayImage(viewModel.getTitleEllipsized(), actImageView, ImageConfig.getPosterFadeOptions());

        ViewUtils.setTextIfChanged(timeView, viewModel.getDayText());
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the
        // location line; GONE removes its space from the layout, and a later bind with text makes
        // it visible again.
        boolean showLocation = !TextUtils.isEmpty(viewModel.getLocationText());
        if (showLocation) {
            ViewUtils.setVisibilityRestoringAlpha(locationView, View.VISIBLE);
            ViewUtils.setTextIfChanged(locationView, viewModel.getLocationText());
        } else {
            ViewUtils.setVisibilityRestoringAlpha(locationView, View.GONE);
        }
        ViewUtils.setTextIfChanged(titleView, viewModel.getSubtitle());
    }

    @Override
    public void onUiRefresh() {
        if (null != viewModel) {
            bindViewModel(viewModel);
        }
    }

    public ActItemInOfficialAccountViewModel getViewModel() {
        return viewModel;
    }
}
