package com.velrizo.calendar.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.vm.DraggingEditButtonViewModel;

/**
 * Shows a small inflated button whose oval background is built from the bound view model.
 * createView returns this wrapper instead of the inflated view.
 */
public class DraggingEditButton extends IViewDefault<DraggingEditButtonViewModel> {
    public DraggingEditButton(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.widget_btn_dragging_edit, viewGroup, false);
        initViews();
        return this;
    }

    private void initViews() {

    }

    @Override
    public void bindViewModel(DraggingEditButtonViewModel viewModel) {
        int type = viewModel.getIndex();
        // The white button colour, a 4 dp size converted to pixels, and the view model's index are
        // passed as the three arguments to ViewUtils.createOval.
        GradientDrawable gradientDrawable = ViewUtils.createOval(ResUtils.getColor(R.color.bg_btn_white), UnitUtils.dipToPx(4.0), type);
        view.setBackgroundDrawable(gradientDrawable);
    }
}
