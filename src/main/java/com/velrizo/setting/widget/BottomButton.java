/*
 * Renders a bottom text button with a divider, driven entirely by BottomButtonViewModel.
 * createView (or inflate) inflates the layout and caches the divider and label, so bindViewModel
 * must come after it; each bind rewrites the text, colors, background and click handler from the
 * model.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.BottomButtonViewModel;

public class BottomButton implements IView<BottomButtonViewModel> {
    private View rootView;
    private View divider;
    private TextView buttonText;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflate(context, parent);
    }

    public BottomButton(Context context) {
    }

    public BottomButton inflate(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_btn_cancel_at_bottom, parent, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        divider = rootView.findViewById(R.id.v_divider);
        buttonText = (TextView) rootView.findViewById(R.id.tv_btn);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(BottomButtonViewModel viewModel) {
        ViewUtils.setTextIfChanged(buttonText, viewModel.getText());
        // The text color is taken from getIconRes and the background fill from getLabelRes,
        // wrapped in a ripple for touch feedback.
        buttonText.setTextColor(viewModel.getIconRes());
        buttonText.setBackgroundDrawable(ViewUtils.wrapWithRipple(new ColorDrawable(viewModel.getLabelRes())));
        ViewUtils.setClickListenerNoFast(buttonText, viewModel.getClickListener());
        // The divider is shown only while the model reports enabled, and is removed from layout
        // otherwise.
        ViewUtils.setVisibilityRestoringAlpha(divider, viewModel.isEnabled()?View.VISIBLE:View.GONE);
    }

    @Override
    public void onUiRefresh() {

    }
}
