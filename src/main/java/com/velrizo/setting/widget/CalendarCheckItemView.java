/*
 * Renders one checkable row as a tappable title with a radio icon at its end and an optional color
 * dot before it. bindViewModel lays out the dot and padding from the model's color, sets the
 * title, then calls updateCheckIcon; a tap flips the model's checked value, redraws the icon and
 * notifies the model's listener. The checked field caches the last drawn state, so the icon is
 * only reset when the state changes.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.util.Direction;
import com.velrizo.base.utils.ObjectsCompat;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.GoogleItemViewModel;

public class CalendarCheckItemView extends IViewDefault<GoogleItemViewModel> {
    private GoogleItemViewModel viewModel;
    private View dot;
    private TextView titleView;
    /**
     * Last state drawn by updateCheckIcon; null means no icon, and it starts as null.
     */
    private Boolean checked;

    public CalendarCheckItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.widget_item_calendar_check, parent, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        dot = view.findViewById(R.id.v_dot);
        titleView = (TextView) view.findViewById(R.id.tv_title_and_checkbox);
    }

    @Override
    public void bindViewModel(GoogleItemViewModel viewModel) {
        this.viewModel = viewModel;


        // Without a color the dot is hidden and the title starts 16dp in; with one, the dot is
        // filled with that color and the title moves to 56dp to clear it.
        if (viewModel.getColor() == null) {

            ViewUtils.setVisibilityRestoringAlpha(dot, View.GONE);
            ViewUtils.setPaddingDirection(titleView, Direction.Left, UnitUtils.dipToPx(16));

        } else {

            ViewUtils.setVisibilityRestoringAlpha(dot, View.VISIBLE);
            dot.setBackgroundDrawable(ViewUtils.createSolidRect(viewModel.getColor()));

            ViewUtils.setPaddingDirection(titleView, Direction.Left, UnitUtils.dipToPx(56));
        }

        ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
        updateCheckIcon(viewModel);
        ViewUtils.setClickListenerNoFast(titleView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleItemViewModel viewModel = CalendarCheckItemView.this.viewModel;
                // A null checked state marks a row with no radio, so taps do nothing; the listener
                // gets a null button because no compound button exists here.
                if (viewModel.getChecked() != null) {
                    boolean newIsCheck = !viewModel.getChecked();
                    viewModel.setChecked(newIsCheck);
                    updateCheckIcon(viewModel);
                    if (viewModel.getCheckedListener() != null) {
                        viewModel.getCheckedListener().onCheckedChanged(null, newIsCheck);
                    }
                }
            }
        });
    }

    public void updateCheckIcon(GoogleItemViewModel vm) {
        Boolean isChecked = vm.getChecked();
        // Compares boxed values, so null, true and false are three distinct states; when nothing
        // changed, the drawables are left as they are.
        if (!ObjectsCompat.isEqual(checked, isChecked)) {
            checked = isChecked;
            if (isChecked == null) {
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else if (isChecked == Boolean.TRUE) {
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_radio_check_on, 0);
            } else {
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_radio_check_off, 0);
            }
        }
    }
}
