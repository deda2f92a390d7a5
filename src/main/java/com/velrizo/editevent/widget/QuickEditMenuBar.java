/*
 * A rounded white bar with a thin grey stroke, plus a 1dp elevation on Lollipop and later, that
 * styles itself in every constructor. Binding its view model sets its visibility from the model's
 * selected value. A fresh adapter from the model is installed only when that value is VISIBLE;
 * otherwise the existing adapter stays untouched while the bar is hidden. onUiRefresh repeats the
 * whole bind with the stored model.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.ISelfAndroidView;
import com.velrizo.base.IView;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.recyclerview.impl.RefreshRecyclableLinearLayout;
import com.velrizo.editevent.vm.QuickEditMenuBarVM;

public class QuickEditMenuBar extends RefreshRecyclableLinearLayout implements ISelfAndroidView<QuickEditMenuBarVM> {
    private QuickEditMenuBarVM viewModel;

    public QuickEditMenuBar(Context context) {
        super(context);
        updateViews();
    }

    public QuickEditMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateViews();
    }

    public QuickEditMenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateViews();
    }

    private void updateViews() {
        // The bar acts as its own container, so the styling in createView applies to this view.
        createView(getContext(), this);
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        RefreshRecyclableLinearLayout rootContainer = ((RefreshRecyclableLinearLayout) container);

        {
            int bgWhiteColor = ResUtils.getColor(R.color.bg_white);
            int dividerGrayColor = ResUtils.getColor(R.color.divider_gray_full);
            int roundedRadius = UnitUtils.dipToPx(10.0);
            int strokeWidth = UnitUtils.dipToPx(0.5);
            // The background is a 10dp rounded rectangle filled white, with a 0.5dp stroke in the
            // divider grey.
            rootContainer.setBackgroundDrawable(ViewUtils.createRoundedRectWithStroke(bgWhiteColor, roundedRadius, strokeWidth, dividerGrayColor));
            if (BuildUtils.IS_LOLLIPOP) {
                rootContainer.setElevation(UnitUtils.dipToPx(1.0));
            }
        }
        return this;
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    @Override
    public void bindViewModel(QuickEditMenuBarVM viewModel) {
        this.viewModel = viewModel;
        viewModel.bindUi(this);

        // getSelected is used directly as a View visibility constant.
        ViewUtils.setVisibilityRestoringAlpha(this, viewModel.getSelected());
        if (viewModel.getSelected() == View.VISIBLE) {
            // A new adapter is created on each bind that finds the bar visible, including each
            // onUiRefresh.
            ViewUtils.setRefreshAdapter(this, viewModel.createAdapter(getContext()));
        }
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
