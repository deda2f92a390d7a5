/*
 * Displays one activity row in an official account list from an ActItemViewModel and opens the
 * detail screen when the row is tapped. createView inflates the layout, finds the child views, and
 * sets the click listener and the background. bindViewModel then links the model back to this view
 * and copies its strings into the views. onUiRefresh repeats that bind.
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
import com.velrizo.officialaccount.vm.ActItemViewModel;

public class ActItemView implements IView<ActItemViewModel> {
    private View rootView;
    private LinearLayout container;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView imageView;
    private TextView dateView;
    private TextView footerView;
    private ActItemViewModel viewModel;
    private TextView extraLabelView;

    public ActItemView(Context context) {
    }

    @Override
    public IView createView(Context context,ViewGroup container) {
        // Must run before bindViewModel, since binding writes into the views found here.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_act_list_item, container, false);
        bindViews();
        setupClick();
        setupBackground();
        return this;
    }

    /**
     * Ripple background on Lollipop and later, plain white drawable on older versions.
     */
    private void setupBackground() {
        if (BuildUtils.IS_LOLLIPOP) {
            ViewUtils.setRippleBackground(rootView);
        } else {
            rootView.setBackgroundResource(R.drawable.bg_white);
        }
    }

    /**
     * The listener fetches the model at click time, so a model must be bound before the row is
     * tapped.
     */
    private void setupClick() {
        ViewUtils.setClickListenerOrClear(rootView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewModel().openDetail();
            }
        });
    }

    private void bindViews() {
        container = (LinearLayout) rootView.findViewById(R.id.act_list_item_container_layout);
        titleView = (TextView) rootView.findViewById(R.id.act_list_item_title_view);
        subtitleView = (TextView) rootView.findViewById(R.id.act_list_item_sub_title_view);
        imageView = (ImageView) rootView.findViewById(R.id.act_list_item_image);
        footerView = (TextView) rootView.findViewById(R.id.act_list_item_footer_view);
        dateView = (TextView) rootView.findViewById(R.id.act_list_item_time_view);
        extraLabelView = (TextView) rootView.findViewById(R.id.act_list_item_extra_label_view);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(ActItemViewModel viewModel) {
        this.viewModel = viewModel;
        viewModel.setView(this);
        // titleView shows the model's time (relative day or full date) and subtitleView the
        // formatted start time. imageView loads the suffixed head image value, dateView shows the
        // date label, and footerView shows the activity title held in the model's subtitle.
        ViewUtils.setTextIfChanged(titleView, viewModel.getTime());
        ViewUtils.setTextIfChanged(subtitleView, viewModel.getDateText());

        // A new stroked background is built on each bind from 1dp, 0.5dp and the moment info
        // color.
        subtitleView.setBackgroundDrawable(
                ViewUtils.createRoundedRectStroke(
                        UnitUtils.dipToPx(1.0),
                        UnitUtils.dipToPx(0.5),
                        ResUtils.getColor(R.color.moment_info_bg)
                )
        );

        ImageLoader.getInstance().displayImage(viewModel.getFormattedTitle(), imageView, ImageConfig.getImageLoadingOptions());
        ViewUtils.setTextIfChanged(dateView, viewModel.getDateLabel());

        // A null or empty label hides the view, which covers rows with no participants.
        boolean haveExtraLabelText = !TextUtils.isEmpty(viewModel.getExtraLabel());
        if (haveExtraLabelText) {
            ViewUtils.setVisibilityIfChanged((View) extraLabelView, View.VISIBLE);
            ViewUtils.setTextIfChanged(extraLabelView, viewModel.getExtraLabel());
        } else {
            ViewUtils.setVisibilityIfChanged((View) extraLabelView, View.GONE);
        }

        ViewUtils.setTextIfChanged(footerView, viewModel.getSubtitle());
    }

    /**
     * Before the first bind there is no model, so a refresh does nothing.
     */
    @Override
    public void onUiRefresh() {
        if (this.viewModel != null) {
            bindViewModel(this.viewModel);
        }
    }

    public ActItemViewModel getViewModel() {
        return viewModel;
    }
}
