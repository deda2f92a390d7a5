/*
 * Shows a fixed placeholder in the moment list. createView inflates its layout into the inherited
 * view field, and bindViewModel ignores the model, so the view shows nothing that depends on data.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.moment.vm.EmptyViewInMomentViewModel;

public class EmptyViewInMomentView extends IViewDefault<EmptyViewInMomentViewModel> {
    public EmptyViewInMomentView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context)
                .inflate(R.layout.widget_empty_view_in_moment, parent, false);
        return this;
    }

    /**
     * No field depends on the model, so rebinding or refreshing leaves the view unchanged.
     */
    @Override
    public void bindViewModel(EmptyViewInMomentViewModel viewModel) {

    }
}
