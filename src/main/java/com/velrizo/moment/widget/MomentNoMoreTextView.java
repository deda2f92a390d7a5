/*
 * Inflates a static end-of-feed text layout; binding changes nothing, so any view model, including
 * null, leaves it as inflated.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.moment.vm.MomentNoMoreTextViewModel;

/**
 * 时光流底部，【没有更多了】文字需要的控件
 */
public class MomentNoMoreTextView extends IViewDefault<MomentNoMoreTextViewModel> {

    public MomentNoMoreTextView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        view = LayoutInflater.from(context)
                .inflate(R.layout.widget_moment_no_more_text, viewGroup, false);
        return this;
    }

    @Override
    public void bindViewModel(MomentNoMoreTextViewModel viewModel) {

    }
}
