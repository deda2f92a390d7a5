/*
 * Inflates the "more activities" entry of the moment feed and leaves its click handling to the
 * view model. The inflated layout is stored in the inherited view field. Binding registers this
 * view with the model and attaches the model's listener to the root container.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.MomentMoreActViewModel;

public class MomentMoreActView extends IViewDefault<MomentMoreActViewModel> {

    private View rootContainer;

    public MomentMoreActView(Context context) {
        super(context);
    }

    /**
     * 创建View
     */
    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        view = LayoutInflater.from(context)
                .inflate(R.layout.widget_more_act_in_moment, viewGroup, false);
        bindViews();
        return this;
    }

    /**
     * 绑定子view
     */
    private void bindViews() {
        rootContainer = view.findViewById(R.id.rl_root_container);
    }

    /**
     * 为viewModel绑定Ui
     */
    @Override
    public void bindViewModel(final MomentMoreActViewModel model) {
        // Registering first lets the model reach this view before the listener can fire.
        model.setView(this);
        // The listener comes from the model, so each bind replaces whatever a previous model
        // attached.
        ViewUtils.setClickListenerNoFast(rootContainer, model.getClickListener());
    }

}
