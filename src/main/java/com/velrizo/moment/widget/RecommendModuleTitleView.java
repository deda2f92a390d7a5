/*
 * Header for a module such as followed official accounts or recommended activities, showing a
 * title and an optional "more" link. createView inflates the layout and looks up the title, more
 * text and more icon. bindViewModel stores the model, registers this view with it, sets the title
 * and shows or hides the more link according to the model.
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
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.RecommendModuleTitleViewModel;

/**
 * 关注的公众号、推荐活动
 */
public class RecommendModuleTitleView implements IView<RecommendModuleTitleViewModel> {

    private View rootView;
    private TextView titleText;
    private TextView moreText;
    private ImageView moreIcon;

    // ----------- extras ----------

    private RecommendModuleTitleViewModel viewModel;


    public RecommendModuleTitleView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_recommend_module_title, parent, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.tv_module_name);
        moreText = (TextView) rootView.findViewById(R.id.tv_module_more);
        moreIcon = (ImageView) rootView.findViewById(R.id.iv_module_more);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(RecommendModuleTitleViewModel viewModel) {
        this.viewModel = viewModel;

        // The model keeps a reference to this view through setView.
        viewModel.setView(this);

        titleText.setText(viewModel.getTitle());

        // The more text and icon are always shown or hidden together; only the text gets the click
        // listener. When hidden, a listener from an earlier bind stays on the text, but the view
        // is GONE and cannot be tapped.
        if (viewModel.isShowMore()) {
            moreText.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.VISIBLE);
            ViewUtils.setClickListenerNoFast(moreText, viewModel.getClickListener());
        } else {
            moreText.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUiRefresh() {

    }
}
