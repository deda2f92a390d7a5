/*
 * One row of a titled bottom choices panel: inflates its layout and, on each bind, copies the
 * text, text color and click listener from a ColorButtonViewModel onto the title view. createView
 * must run first, since binding uses titleText.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.ColorButtonViewModel;

public class WithTitleBottomChoicesPanelItemView extends IViewDefault<ColorButtonViewModel> {

    private TextView titleText;

    public WithTitleBottomChoicesPanelItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflateChoiceItem(context, parent);
    }

    public WithTitleBottomChoicesPanelItemView inflateChoiceItem(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.widget_item_with_title_bottom_choices_panel, parent, false);
        bindViews();

        return this;
    }

    private void bindViews() {
        titleText = (TextView) view.findViewById(R.id.tv_title_of_item);
    }

    @Override
    public void bindViewModel(ColorButtonViewModel viewModel) {
        ViewUtils.setTextIfChanged(titleText, viewModel.getText());
        // The color is applied on every bind, while the text is set only when it changes.
        titleText.setTextColor(viewModel.getTextColor());

        // The listener goes on the title text, so only that view responds to taps.
        ViewUtils.setClickListenerNoFast(titleText, viewModel.getClickListener());
    }
}
