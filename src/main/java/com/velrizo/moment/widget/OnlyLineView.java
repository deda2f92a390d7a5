package com.velrizo.moment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.moment.vm.OnlyLineViewModel;

public class OnlyLineView implements IView<OnlyLineViewModel> {

    private View rootView;

    public OnlyLineView(Context context) {

    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        return inflateLine(context, container);
    }

    /**
     * Reuses the timeline layout and keeps only its v_line child visible.
     */
    public OnlyLineView inflateLine(Context context, ViewGroup container) {
        rootView = LayoutInflater.from(context).inflate(R.layout.include_timeline, container, false);
        hideOtherChildren();
        return this;
    }

    /**
     * 隐藏除了线以外的元素
     */
    private void hideOtherChildren() {
        // Only direct children are checked. The root must be a ViewGroup or the cast fails.
        ViewGroup root = (ViewGroup) rootView;
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = root.getChildAt(i);
            if (child.getId() == R.id.v_line) continue;

            child.setVisibility(View.GONE);
        }
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(OnlyLineViewModel viewModel) {
        // The value of getHeight is used as the root's pixel height. Layout params exist only
        // if a non-null container was given at inflate. A relayout is requested only when the
        // height changes.
        if (rootView.getLayoutParams().height != viewModel.getHeight()) {
            rootView.getLayoutParams().height = viewModel.getHeight();
            rootView.requestLayout();
        }
    }

    @Override
    public void onUiRefresh() {

    }
}
