/*
 * Renders a group title row holding one text view. createView delegates to inflate, which inflates
 * the layout and caches the title, so it must run before bindViewModel; binding only copies the
 * model's title, and onUiRefresh does nothing.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.GoogleGroupTitleViewModel;

public class GoogleGroupTitleView implements IView<GoogleGroupTitleViewModel> {

    private View rootView;
    private TextView titleView;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflate(context, parent);
    }

    public GoogleGroupTitleView(Context context) {
    }

    public GoogleGroupTitleView inflate(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_group_title_in_google, parent, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(GoogleGroupTitleViewModel viewModel) {
        // No reference to the model is kept, so later model changes show only after another bind.
        ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
    }

    @Override
    public void onUiRefresh() {

    }
}
