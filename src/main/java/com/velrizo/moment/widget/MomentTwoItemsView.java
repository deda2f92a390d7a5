/*
 * Inflates a two-column button layout and, on bind, gives the left and right ripple overlays the
 * click listeners supplied by the view model. The image and text views are looked up once in
 * createView; bindViewModel touches only the click listeners.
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
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.MomentTwoItemsViewModel;

/**
 * 朋友圈：两列按钮View
 */
public class MomentTwoItemsView extends IViewDefault<MomentTwoItemsViewModel> {

    private ImageView leftImage, rightImage;
    private TextView leftText, rightText;
    private View leftRipple, rightRipple;
    // --------- extras ---------

    public MomentTwoItemsView(Context context) {
        super(context);
    }


    @Override
    public IView createView(Context context, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and adding the view
        // stays the caller's job.
        view = LayoutInflater.from(context).inflate(R.layout.widget_moment_two_items, parent, false);
        // initViews reads from view, so it has to run after the inflate above.
        initViews();
        initExtras();
        return this;
    }

    private void initExtras() {
    }

    private void initViews() {
        leftImage = (ImageView) view.findViewById(R.id.iv_left);
        rightImage = (ImageView) view.findViewById(R.id.iv_right);
        leftText = (TextView) view.findViewById(R.id.tv_left);
        rightText = (TextView) view.findViewById(R.id.tv_right);
        leftRipple = view.findViewById(R.id.v_ripple_left);
        rightRipple = view.findViewById(R.id.v_ripple_right);
    }

    @Override
    public void bindViewModel(MomentTwoItemsViewModel viewModel) {
        // Listeners go on the ripple overlays rather than the images or labels; each bind replaces
        // the previous listeners.
        ViewUtils.setClickListenerNoFast(leftRipple, viewModel.getLeftClickListener());
        ViewUtils.setClickListenerNoFast(rightRipple, viewModel.getRightClickListener());
    }
}
