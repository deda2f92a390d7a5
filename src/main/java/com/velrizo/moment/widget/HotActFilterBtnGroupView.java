/*
 * Builds a row of filter buttons entirely in code, inside a LinearLayout. Every button gets a
 * fixed square size, and zero-width spacers of equal weight sit before, between and after the
 * buttons, so the free width is split evenly around them. Each bindViewModel removes the old
 * children and builds the row again from the button models. createView must run first, since
 * binding uses the container and its context.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrizo.base.IView;
import com.velrizo.moment.vm.secondary.HotActFilterBtnGroupViewModel;
import com.velrizo.moment.vm.secondary.HotActFilterBtnViewModel;

public class HotActFilterBtnGroupView implements IView<HotActFilterBtnGroupViewModel> {
    /**
     * No orientation is set, and a LinearLayout defaults to horizontal, so the children line up in
     * a row.
     */
    private LinearLayout container;

    public HotActFilterBtnGroupView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        container = new LinearLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public View getAndroidView() {
        return container;
    }

    @Override
    public void bindViewModel(HotActFilterBtnGroupViewModel viewModel) {
        // Clearing first makes a rebind replace the buttons instead of appending to them.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // The child order is spacer, then button plus spacer for each model. Three buttons produce
        // four spacers and seven children. The buttons sit at equal distances, and with no buttons
        // only a single spacer remains.
        container.addView(createSpacer(getContext()));

        int btnSize = viewModel.getButtonSize();

        for (HotActFilterBtnViewModel btnViewModel : viewModel.getButtons()) {
            // The container is passed only so the inflated layout gets matching params. The view
            // is attached afterwards with square params of btnSize on each side, which replace the
            // inflated ones.
            HotActFilterBtnView btnView = new HotActFilterBtnView(getContext()).inflateView(getContext(), container);
            btnView.bindViewModel(btnViewModel);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(btnSize, btnSize);
            container.addView(btnView.getAndroidView(), lp);
            container.addView(createSpacer(getContext()));
        }
    }

    private Context getContext() {
        return container.getContext();
    }

    /**
     * Width 0 with weight 1 makes the spacer take an equal share of the leftover width; its 1px
     * height keeps it effectively invisible.
     */
    private static View createSpacer(Context context) {
        View spacer = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 1, 1);
        spacer.setLayoutParams(lp);
        return spacer;
    }

    @Override
    public void onUiRefresh() {

    }
}
