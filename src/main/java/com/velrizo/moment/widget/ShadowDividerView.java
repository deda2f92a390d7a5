/*
 * Shows a shadow-style divider inflated from a fixed layout; binding does nothing, so every
 * instance looks the same whatever model it gets.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.moment.vm.ShadowDividerViewModel;

public class ShadowDividerView extends IViewDefault<ShadowDividerViewModel> {
    public ShadowDividerView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflateShadow(context, parent);
    }

    public ShadowDividerView inflateShadow(Context context, ViewGroup parent) {
        // attachToRoot is false; the parent only supplies layout params.
        this.view = LayoutInflater.from(context).inflate(R.layout.widget_divider_shadow, parent, false);
        return this;
    }

    @Override
    public void bindViewModel(ShadowDividerViewModel viewModel) {

    }
}
