/*
 * A single preset tip amount tile. createView inflates it and wraps its background for a pressed
 * alpha effect. bindViewModel shows the formatted amount and installs the view model itself as the
 * click listener, so createView must run before binding.
 */
package com.velrizo.detail.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.detail.vm.tip.TipPresetAmountViewModel;

/**
 *
 * 打赏dialog预设金额表单，一个表示item。<br/>
 */
public class TipPresetAmountView implements IView<TipPresetAmountViewModel>{

    public TipPresetAmountView(){}

    @Override
    public IView createView(Context context, ViewGroup container) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_tip_amount, container, false);
        amountView = (TextView) rootView.findViewById(R.id.tv_amount);

        backgroundView = rootView.findViewById(R.id.rl_root_container);
        // Wraps the existing layout background once per inflate, so presses change its alpha.
        backgroundView.setBackgroundDrawable(ImageUtils.createPressedAlphaDrawable(backgroundView.getBackground()));
        return this;
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(TipPresetAmountViewModel viewModel) {
        this.viewModel = viewModel;
        // The amount is shown through StringUtils.formatYuan.
        ViewUtils.setTextIfChanged(amountView,StringUtils.formatYuan(viewModel.getAmount()));
        // The view model is itself the View.OnClickListener; rebinding replaces it with the new
        // model.
        rootView.setOnClickListener(viewModel);
    }

    @Override
    public void onUiRefresh() {
        // Rebinds the current model; does nothing before the first bind.
        if( viewModel != null ){
            bindViewModel(viewModel);
        }
    }

    public TipPresetAmountViewModel getViewModel() {
        return viewModel;
    }

    private View rootView;
    private TextView amountView;
    private View backgroundView;

    private TipPresetAmountViewModel viewModel;
}
