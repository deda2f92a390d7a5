/*
 * Static title shown above the activity notices; the layout alone supplies its content, since
 * binding and refresh do nothing.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.moment.vm.RecommendActTitleViewModel;

/**
 * 活动通知上边的标题
 */
public class RecommendActTitleView implements IView<RecommendActTitleViewModel> {

    private View rootView;

    public RecommendActTitleView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        // attachToRoot is false; the caller must add the returned view to the parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_recommend_act_title, parent, false);
        return this;
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(RecommendActTitleViewModel viewModel) {

    }

    @Override
    public void onUiRefresh() {

    }
}
