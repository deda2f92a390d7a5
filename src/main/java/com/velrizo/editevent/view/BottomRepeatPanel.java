/*
 * A panel that only shows a fixed "Repeat Panel" label in large blue text on black, and binding a
 * view model changes nothing.
 */
package com.velrizo.editevent.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.editevent.vm.BottomTimePickerPanelViewModel;

public class BottomRepeatPanel extends IViewDefault<BottomTimePickerPanelViewModel> {

    public BottomRepeatPanel(Context viewContext) {
        super(viewContext);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        AppCompatTextView tv = new AppCompatTextView(context);

        tv.setText("Repeat Panel");
        tv.setTextSize(80);
        tv.setTextColor(ResUtils.getColor(R.color.text_blue));
        tv.setBackgroundColor(Color.BLACK);
        // The label becomes the panel's root view. createView returns the panel itself.
        this.view = tv;

        return this;
    }

    /**
     * The time-picker view model is accepted but unused, so rebinding has no visible effect.
     */
    @Override
    public void bindViewModel(BottomTimePickerPanelViewModel viewModel) {

    }

}
