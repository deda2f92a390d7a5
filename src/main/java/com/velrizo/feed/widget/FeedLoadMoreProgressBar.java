/*
 * Shows the feed's load-more row. createView inflates the layout into rootView, bindViewModel
 * tints it from the model's state, and getAndroidView returns that same view. createView must run
 * first, because the other two use rootView.
 */
package com.velrizo.feed.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.feed.vm.SimpleLoadingMoreViewModel;

public class FeedLoadMoreProgressBar implements IView<SimpleLoadingMoreViewModel> {
    private Context context;
    private android.view.View rootView;

    public FeedLoadMoreProgressBar(Context context) {
        this.context = context;
    }

    @Override
    public IView createView(Context context, ViewGroup group) {
        // The layout is inflated with the constructor's context, not the parameter. attachToRoot
        // is false, so the caller has to add the view to the group.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_feed_load_more_view, group, false);
        return this;
    }

    @Override
    public void bindViewModel(SimpleLoadingMoreViewModel simpleLoadingMoreViewModel) {

        // A state of 0 keeps the inflated background. Any other value is used directly as an ARGB
        // color, so 0xFF00FF00 paints the row opaque green.
        if (simpleLoadingMoreViewModel.getLoadingMoreState() != 0) {
            rootView.setBackgroundColor(simpleLoadingMoreViewModel.getLoadingMoreState());
        }
    }


    @Override
    public void onUiRefresh() {

    }

    @Override
    public android.view.View getAndroidView() {
        return rootView;
    }
}
