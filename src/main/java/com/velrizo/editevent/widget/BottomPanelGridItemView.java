/*
 * Inflates one bottom-panel grid cell, sizes its root container to a quarter of the screen width
 * by 90 dp, and fills it from a ColorButtonViewModel. createView must run before bindViewModel,
 * because binding writes to the views that findViews looks up. The bound view model is kept and
 * handed this view through bindUi, so onUiRefresh can rebind it later.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.ColorButtonViewModel;

public class BottomPanelGridItemView extends IViewDefault<ColorButtonViewModel> {

    private View rootContainer;

    /**
     * Computed once when the class loads, so four items fill one screen-width row; a 1080 px wide
     * screen gives 270 px per item.
     */
    private static final int itemWidth = ScreenUtils.getScreenWidth() / 4;
    private static final int itemHeight = UnitUtils.dipToPx(90.0);

    private TextView label;

    private ColorButtonViewModel viewModel;

    public static final boolean ENABLED = true;

    public BottomPanelGridItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {

        view = LayoutInflater.from(context).inflate(R.layout.widget_grid_item_bottom_panel,parent,false);

        // Lookups must come first because applyLayout sizes rootContainer.
        findViews();

        applyLayout();

        return this;
    }

    private void applyLayout() {
        ViewUtils.setSize(rootContainer, itemWidth, itemHeight);
        rootContainer.setBackgroundResource(R.drawable.ripple_bg_transparent_no_limit);
    }

    private void findViews() {
        rootContainer = view.findViewById(R.id.fl_root_container);
        label = (TextView) view.findViewById(R.id.tv);
    }

    @Override
    public void bindViewModel(ColorButtonViewModel data) {
        this.viewModel = data;
        data.bindUi(this);

        ViewUtils.setTextIfChanged(label, data.getText());

        ViewUtils.setTextOrHide(label, data.getText());

        ViewUtils.setClickListenerOrClear(rootContainer, data.getClickListener());
    }

    @Override
    public void onUiRefresh() {
        // Does nothing until a view model has been bound at least once.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
