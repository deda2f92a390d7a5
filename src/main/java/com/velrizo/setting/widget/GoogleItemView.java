/*
 * Renders a row as a switch whose label is the model's title, with an optional color dot before
 * it. bindViewModel sets the dot, padding and title, writes the model's checked state into the
 * switch with its listener detached, then attaches a listener that writes user toggles back to the
 * model and forwards them to the model's listener.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.util.Direction;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.GoogleItemViewModel;

public class GoogleItemView implements IView<GoogleItemViewModel>{
    private View rootView;
    private GoogleItemViewModel viewModel;
    private View dot;
    private SwitchCompat switchView;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflate(context, parent);
    }

    public GoogleItemView(Context context) {
    }

    public GoogleItemView inflate(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_google, parent, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        dot = rootView.findViewById(R.id.v_dot);
        switchView = (SwitchCompat) rootView.findViewById(R.id.sc_is_selected);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(GoogleItemViewModel viewModel) {
        this.viewModel = viewModel;

        if (viewModel.getColor() == null) {

            ViewUtils.setVisibilityRestoringAlpha(dot, View.GONE);
            // The left padding, 16dp without a dot and 56dp with one, leaves room for the dot.
            ViewUtils.setPaddingDirection(switchView, Direction.Left, UnitUtils.dipToPx(16));

        } else {

            ViewUtils.setVisibilityRestoringAlpha(dot, View.VISIBLE);
            dot.setBackgroundDrawable(ViewUtils.createSolidRect(viewModel.getColor()));

            ViewUtils.setPaddingDirection(switchView, Direction.Left, UnitUtils.dipToPx(56));
        }

        ViewUtils.setTextIfChanged(switchView, viewModel.getTitle());

        // Detached first so setChecked below does not fire the previous listener and echo the
        // bound value back as a user change.
        switchView.setOnCheckedChangeListener(null);

        if (viewModel.getChecked() == null) {
            // With no checked state the switch is not set and its right padding becomes -45dp
            // instead of 14dp.
            ViewUtils.setPaddingDirection(switchView, Direction.Right, -UnitUtils.dipToPx(45));
        } else {
            ViewUtils.setPaddingDirection(switchView, Direction.Right, UnitUtils.dipToPx(14));
            switchView.setChecked(viewModel.getChecked());
        }

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoogleItemViewModel viewModel = GoogleItemView.this.viewModel;
                // The model is only updated when it holds a state, but its listener is notified on
                // every toggle.
                if (viewModel.getChecked() != null) {
                    viewModel.setChecked(isChecked);
                }
                if (viewModel.getCheckedListener() != null) {
                    viewModel.getCheckedListener().onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    @Override
    public void onUiRefresh() {

    }
}
