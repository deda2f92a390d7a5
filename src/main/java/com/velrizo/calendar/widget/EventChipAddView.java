/*
 * Displays a text chip with its own layout and a bordered, light blue background. It tags the
 * Android view with this wrapper and, once bound, with its view model, so code that holds only the
 * Android view can recover both.
 */
package com.velrizo.calendar.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.setting.vm.SimpleTextViewModel;
import com.velrizo.setting.widget.SimpleTextView;

public class EventChipAddView extends SimpleTextView {
    public EventChipAddView(Context context) {
        super(context);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.widget_event_chip_add;
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        IView iView = super.createView(context, parent);
        // Stores this wrapper on the Android view under id_for_iview, which lets click handlers
        // working from the raw view find it.
        getAndroidView().setTag(R.id.id_for_iview,this);
        setupBackground();
        return iView;
    }

    private void setupBackground(){
        int bgPri = ResUtils.getColor(R.color.blue_e8f3ff);
        int green = ResUtils.getColor(R.color.event_type_blue);
        // Passes the fill colour, 0.0F, 0.5 dp converted to pixels, and the event_type_blue colour
        // run through applyAlpha with 0.25.
        getAndroidView().setBackgroundDrawable(ViewUtils.createRoundedRectWithStroke(
                bgPri,0.0F,UnitUtils.dipToPx(0.5),XsColorUtils.applyAlpha(green,0.25))
        );
    }

    @Override
    public void bindViewModel(SimpleTextViewModel viewModel) {
        super.bindViewModel(viewModel);
        // Tags the view model after the superclass has bound it, so the tag always holds the model
        // most recently bound.
        getAndroidView().setTag(R.id.id_for_iviewmodel,viewModel);
    }
}
