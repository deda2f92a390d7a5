/*
 * Shows one description cell. It inflates a layout with four text views and copies the model's
 * title, subtitle, tip and desc into them. inflateView (or createView) must run before
 * bindViewModel, since binding writes to the views found there.
 */
package com.velrizo.detail.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.detail.vm.getupearly.GetupEarlyPunchInSuccessDescItemVM;

public class GetupEarlyPunchInSuccessDescItemView implements IView<GetupEarlyPunchInSuccessDescItemVM> {

    private View rootView;
    private TextView titleText;
    private TextView largeContentText;
    private TextView smallContentText;
    private TextView invalidContentText;

    @Override public IView createView(Context context, ViewGroup container) {
        return inflateView(context, container);
    }

    public GetupEarlyPunchInSuccessDescItemView(Context context) {

    }

    /**
     * Inflated with attachToRoot false, so the caller adds getAndroidView to the container.
     * Passing the container still gives the root layout params of that container's type.
     */
    public GetupEarlyPunchInSuccessDescItemView inflateView(Context context, ViewGroup container) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_getup_early_success_desc, container, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.tv_title_of_desc);
        largeContentText = (TextView) rootView.findViewById(R.id.tv_large_content_of_desc);
        smallContentText = (TextView) rootView.findViewById(R.id.tv_small_content_of_desc);
        invalidContentText = (TextView) rootView.findViewById(R.id.tv_invalid_content_of_desc);
    }

    @Override public View getAndroidView() {
        return rootView;
    }

    /**
     * The model must be non-null. Each rebind overwrites all four texts from the new model.
     */
    @Override public void bindViewModel(GetupEarlyPunchInSuccessDescItemVM viewModel) {
        ViewUtils.setTextIfChanged(this.titleText, viewModel.getTitle());
        ViewUtils.setTextIfChanged(this.largeContentText, viewModel.getSubtitle());
        ViewUtils.setTextIfChanged(this.smallContentText, viewModel.getTip());
        ViewUtils.setTextIfChanged(this.invalidContentText, viewModel.getDesc());
    }

    @Override public void onUiRefresh() {
    }
}
