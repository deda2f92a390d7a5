/*
 * Shows a bottom panel with a grid of color swatches taken from ChooseCalendarColorDialogVM.
 * createContentView inflates the panel and finds the grid container, so it has to run before
 * bindViewModel, which either builds one horizontal row per model row or, when the grid shape is
 * unchanged, rebinds the existing swatch views in place. itemViews holds those swatch views by row
 * and column and is the state carried between binds.
 */
package com.velrizo.setting.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.dialog.BaseBottomPanel;
import com.velrizo.setting.vm.ChooseCalendarColorDialogVM;
import com.velrizo.setting.vm.ChooseCalendarColorItemViewModel;
import com.velrizo.setting.widget.include.ChooseCalendarColorItemView;

public class ChooseCalendarColorDialog extends BaseBottomPanel implements IView<ChooseCalendarColorDialogVM> {

    private View rootView;
    private ViewGroup container;

    private ChooseCalendarColorItemView[][] itemViews;

    public ChooseCalendarColorDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initDialog(Activity context, int gravity) {
        super.initDialog(context, gravity);
        setBackgroundColor(Color.TRANSPARENT);
        applyGravity();
    }

    @Override
    protected final void setWindowFullScreen() {
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout container) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.widget_choose_calendar_color, container, false);
        bindViews();
        return rootView;
    }

    @Override
    protected int getPanelHeight() {
        // Measured height of the inflated content, which is zero until it has been laid out.
        return rootView.getHeight();
    }

    private void bindViews() {
        container = (ViewGroup) rootView.findViewById(R.id.ll_root_container);
    }

    /**
     * Vertical gap added after every row, converted from 20dp once when the class loads.
     */
    private static final int spacing = UnitUtils.dipToPx(20);

    @Override
    public void bindViewModel(ChooseCalendarColorDialogVM viewModel) {
        ChooseCalendarColorItemViewModel[][] itemViewModels = viewModel.getItemViewModels();

        int rows = itemViewModels.length;
        // The column count is read from the first row, so the model grid needs at least one row;
        // later rows are not compared in the shape check.
        int columns = itemViewModels[0].length;

        // Rebuild the grid only when its shape changed, otherwise rebind the existing item views
        if (itemViews == null || itemViews.length != rows || itemViews[0].length != columns) {
            itemViews = new ChooseCalendarColorItemView[rows][columns];
            final int itemSize = ResUtils.getDimensionPixelSize(R.dimen.choose_calendar_color_item_size);
            container.removeAllViews();
            for (int row = 0; row < rows; row++) {
                final LinearLayout l = new LinearLayout(getActivity());

                final int columnCount = itemViewModels[row].length;
                for (int column = 0; column < columnCount; column++) {
                    // Null cells get no view and stay null in itemViews, which the rebind loop
                    // skips.
                    if (itemViewModels[row][column] != null) {
                        final ChooseCalendarColorItemView itemView = new ChooseCalendarColorItemView(getActivity()).createView(getActivity(), l);
                        itemViews[row][column] = itemView;
                        itemView.bindViewModel(itemViewModels[row][column]);
                        l.addView(itemView.getAndroidView(), new ViewGroup.LayoutParams(itemSize, itemSize));
                        // Weighted spaces share the leftover width: with 3 columns a row is
                        // swatch, space, swatch, space, swatch, and both spaces get equal halves,
                        // pinning the outer swatches to the edges.
                        if (column != columnCount - 1) {
                            l.addView(new Space(getActivity()), new LinearLayout.LayoutParams(0, 1, 1));
                        }
                    }
                }
                container.addView(l, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                container.addView(new Space(getActivity()), new ViewGroup.LayoutParams(1, spacing));
            }
        } else {
            for (int row = 0; row < itemViews.length; row++) {
                for (int column = 0; column < itemViews[row].length; column++) {
                    if (itemViews[row][column] != null) {
                        // Reuses each swatch view and only pushes the new cell model into it.
                        itemViews[row][column].bindViewModel(itemViewModels[row][column]);
                    }
                }
            }
        }
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        // Returns itself without inflating; the content view comes from createContentView.
        return this;
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void onUiRefresh() {

    }
}
