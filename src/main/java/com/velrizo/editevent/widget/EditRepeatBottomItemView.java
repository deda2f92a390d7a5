/*
 * Footer row of the repeat editor: createView inflates the layout and finds the custom-repeat row,
 * and bindViewModel attaches the view model's click listener to that row only, not to the whole
 * item. createView must run before bindViewModel, since customRepeatLayout is null until then.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.mvvm.impl.OnClickListenerViewModel;
import com.velrizo.base.utils.ViewUtils;

public class EditRepeatBottomItemView extends IViewDefault<OnClickListenerViewModel> {
    private View customRepeatLayout;

    public EditRepeatBottomItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.widget_bottom_item_edit_repeat,
                viewGroup, false);
        customRepeatLayout = view.findViewById(R.id.ll_set_custom_repeat);
        return this;
    }

    @Override
    public void bindViewModel(OnClickListenerViewModel vm) {
        ViewUtils.setClickListenerNoFast(customRepeatLayout, vm.getClickListener());
    }
}
